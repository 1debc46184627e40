/*
 * Shows images as ImageView backgrounds. It checks an in-memory LruCache first, then local
 * storage, and finally downloads over HTTP on a shared thread pool. Each load first tags the view
 * with its key, and setTagUriImg paints only while the tag still equals that key, so a view
 * re-tagged for another image ignores a late result. The download task posts the decoded Bitmap to
 * a Handler made on the caller's thread. That handler caches the bitmap in memory, saves it
 * through saveImg and paints the view. The cache and the pool are built once in the constructor
 * and shared by every call on the instance.
 */
package com.elsanex.client.android.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.elsanex.client.android.R;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * 
 * 异步下载网络图片，在屏幕中看到的图片的uri一定要非常特殊
 * 
 * 
 */
public class LoadNativeImg {

	/**
	 * Connect timeout in milliseconds (20 s), applied as CONNECTION_TIMEOUT; READ_TIME_OUT is
	 * applied as the socket read timeout (SO_TIMEOUT).
	 */
	private static final int TIME_OUT = 20000;
	/*** 读取数据超时 ***/
	private static final int READ_TIME_OUT = 10000;

	/**
	 * Sent as Message.what by the download task; handleMessage acts only on CODE_SUCCESS, and the
	 * other two codes leave the view as it is.
	 */
	private static final byte CODE_SUCCESS = 1, CODE_FAIL = -1, CODE_SERVICE_EXCEPTION = 0;
	/**
	 * When a download task's own run count is above this, a failed attempt returns without sending
	 * any message.
	 */
	private static final int IMG_RELOAD_TIMES = 3;
	/**
	 * Keys are the same strings used as view tags; capacity and entry sizes are in KB. Only
	 * bitmaps decoded from a download are added here, not ones read from files or saveImg.
	 */
	private LruCache<String, Bitmap> lruCache = null;
	public SaveSdcardData saveImg = null;
	private Context context = null;
	public static final String imgDir = "img";
	/**
	 * Built in the constructor; every download started through this instance runs on it.
	 */
	private ExecutorService threadPoll = null;

	/**
	 * 设置背景图片
	 * 
	 * @param iv
	 * @param uri
	 */
	public final void looadNativeImg(ImageView iv, String uri) {
		// 第一级缓存从内存取，即lrucache,第二级从本地文件取
		if (uri == null) {
			// A null uri only resets the background; the view's tag is left as it was.
			iv.setBackgroundResource(R.drawable.white);
		} else {
			// Tagging before the lookups lets setTagUriImg accept this result.
			iv.setTag(uri);
			Bitmap bmp = getBitmapFromLruCache(uri);
			if (bmp != null) {
				setTagUriImg(iv, bmp, uri, uri, true);
			} else {
				// Here uri is read as a local file path; decodeFile returns null for a missing or
				// undecodable file. The result is not stored in lruCache, so the next call decodes
				// the file again.
				bmp = BitmapFactory.decodeFile(uri);
				if (bmp != null) {
					setTagUriImg(iv, bmp, uri, uri, true);
				} else {
					iv.setBackgroundResource(R.drawable.white);
				}
			}
		}
	}

	/**
	 * 队列中的图片
	 * 
	 * 
	 * @param thumUri
	 *            缩略图
	 *            <uri>
	 * @param basicUri
	 *            原图
	 *            <uri>
	 * @param iv
	 *            图片控件
	 * @param defaultImg
	 *            默认显示图片--主要针对更换图片的时候
	 */
	public final void loadPictureImg(String thumUri, String basicUri, ImageView iv, Bitmap defaultImg, boolean isClick) {
		// 先判断thumUri是否存在
		if (thumUri == null) {
			// The view is neither tagged nor changed, so it keeps whatever it showed before.
			LogUtils.logImg("下载图片的uri为null");
		} else {
			iv.setTag(thumUri);
			// 第一级缓存从内存取，即lrucache,第二级从sdcard取
			Bitmap bmp = getBitmapFromLruCache(thumUri);
			if (bmp != null) {
				// basicUri is only handed on to the click listener.
				setTagUriImg(iv, bmp, thumUri, basicUri, isClick);
			} else {
				bmp = saveImg.getCacheBitmap(thumUri);// 从sdcard得到
				if (bmp != null) {
					setTagUriImg(iv, bmp, thumUri, basicUri, isClick);
				} else {
					// On a miss in both caches, thumUri is downloaded and cached under its own key.
					downloadImg(thumUri, iv, defaultImg, isClick);
				}
			}
		}
	}

	/**
	 * 点击图片方法
	 * 
	 */
	public View.OnClickListener onclickPic(final ImageView iv, Bitmap bmp, final String basicUri) {
		// The listener only logs basicUri when the view is tapped.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 原图地址在basicUri
				LogUtils.logImg("原图:" + basicUri);
			}
		};
	}

	public LoadNativeImg(Context context) {
		this.context = context;
		// Heap limit in KB. Example: a 64 MB heap gives 65536, logged as "64M".
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		LogUtils.logImg("系统分配内存:" + maxMemory / 1024 + "M");

		// One eighth of the heap. With 65536 KB this is 8192 KB, about 8 MB of decoded bitmaps
		// before least-recently-used entries are evicted.
		final int cacheSize = maxMemory / 8;
		lruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Each entry is charged its bitmap's size in KB, the unit of cacheSize.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
		saveImg = new SaveSdcardData(context, imgDir);
		// 8 core threads and up to 35 in all; extra threads idle out after 10000 seconds. When 35
		// threads are busy and the 3-slot queue is full, the oldest queued download is dropped
		// without a message, so its view keeps its placeholder.
		if (threadPoll == null) {
			/** 8--35个线程，空闲10000s超时，队列中3个等待，抛弃最老的任务 */
			threadPoll = new ThreadPoolExecutor(8, 35, 10000L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(3),
					new ThreadPoolExecutor.DiscardOldestPolicy());
		}
	}

	/**
	 * 在lruCache中缓存图片
	 * 
	 * @param key
	 * @param bitmap
	 */
	private void addBitmapToLruCache(String key, Bitmap bitmap) {
		// The first bitmap stored under a key is kept; a later one for the same key is ignored
		// while the entry exists. The get also marks the entry as recently used.
		if (getBitmapFromLruCache(key) == null) {
			lruCache.put(key, bitmap);
		}
	}

	/**
	 * 在lruCache中取图片
	 * 
	 * @param key
	 * @return
	 */
	private Bitmap getBitmapFromLruCache(String key) {
		return lruCache.get(key);
	}

	/**
	 * 直接设置控件的uri,图片
	 * 
	 * @param iv
	 * @param bmpSdcard
	 * @param thumUri
	 * @param basicUri
	 * @param isclick
	 */
	private void setTagUriImg(ImageView iv, Bitmap bmpSdcard, String thumUri, String basicUri, boolean isclick) {
		// Example: a view tagged "a" is reused and tagged "b"; when the download for "a" finishes,
		// the tags differ and nothing is painted.
		if (iv.getTag().equals(thumUri)) {
			BitmapDrawable draw = new BitmapDrawable(bmpSdcard);
			iv.setBackgroundDrawable(draw);
			// 设置点击事件
			if (isclick)
				iv.setOnClickListener(onclickPic(iv, bmpSdcard, basicUri));
		}
	}

	/**
	 * 下载图片
	 * 
	 * @param uri
	 * @param iv
	 * @param defaultImg
	 * @param isClcik
	 *            :点击的时候加入查看原图
	 */
	private void downloadImg(final String uri, final ImageView iv, Bitmap defaultImg, final boolean isClcik) {
		// The Handler binds to the Looper of the calling thread, so downloadImg must run on a Looper
		// thread (normally the UI thread). handleMessage then updates the view on that thread.
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs on the thread that created the handler, so the view can be touched here.
				switch (msg.what) {
				case CODE_SUCCESS:
					// msg.obj is null when decodeStream could not decode the response body.
					if (msg.obj != null) {
						Bitmap bmp = (Bitmap) msg.obj;
						if (bmp == null) {
							LogUtils.logImg("下载图片失败:" + uri);
						} else {
							// 加入lruCache
							addBitmapToLruCache(uri, bmp);
							// uri keys both lruCache and the sdcard copy. The view only changes
							// while its tag still equals it.
							setTagUriImg(iv, bmp, uri, uri, isClcik);
							// 保存在sdcard
							saveImg.saveBitmap(bmp, uri);
							// 设置点击事件
							if (isClcik)
								iv.setOnClickListener(onclickPic(iv, bmp, uri));
						}
					} else {
						LogUtils.logImg("下载图片失败!!" + uri);
					}
					break;
				case CODE_SERVICE_EXCEPTION:
					break;
				case CODE_FAIL:
					break;
				}
			}
		};
		/**
		 * 默认先显示原来的图片
		 */
		if (defaultImg != null) {
			// The default image is shown right away while the download runs; with a null
			// defaultImg the view keeps its current background.
			BitmapDrawable draw = new BitmapDrawable(defaultImg);
			iv.setBackgroundDrawable(draw);
		}
		networkDownloadImg(uri, handler);
	}

	/**
	 * 网络下载图片
	 * 
	 * @param uri
	 * @param handler
	 */
	private void networkDownloadImg(final String uri, final Handler handler) {
		LogUtils.logImg("准备下载图片:" + uri);
		// For a null or empty uri nothing is queued and no message is sent.
		if (uri != null && !"".equals(uri)) {
			// The Thread object is only used as a Runnable: a pool thread calls its run, and this
			// Thread is never started itself.
			threadPoll.execute(new Thread() {
				private int times = 0;

				public void run() {
					times++;
					// Each attempt uses a fresh client; the finally block shuts it down on every
					// path, including the early returns.
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, READ_TIME_OUT);

					Message msg = handler.obtainMessage();
					try {
						HttpGet con = new HttpGet(uri);
						HttpResponse response = client.execute(con);
						// Only a 200 response is decoded on this path.
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							msg.obj = BitmapFactory.decodeStream(response.getEntity().getContent());
							msg.what = CODE_SUCCESS;
						} else {
							LogUtils.logImg("状态码不正确:" + response.getStatusLine().getStatusCode());
							LogUtils.logImg("下载失败的图片:" + uri);
							InputStream in = response.getEntity().getContent();
							if (in != null) {
								msg.obj = BitmapFactory.decodeStream(in);
								msg.what = CODE_SUCCESS;
							} else {
								msg.what = CODE_SERVICE_EXCEPTION;
							}
						}
					} catch (ClientProtocolException e) {
						if (times > IMG_RELOAD_TIMES)
							return;
						Log.i("log_img", "ClientProtocolException");
						msg.what = CODE_FAIL;
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						if (times > IMG_RELOAD_TIMES)
							return;
						msg.what = CODE_FAIL;
						Log.i("log_img", "IOException");
					} finally {
						client.getConnectionManager().shutdown();
					}
					// After a caught exception msg.what is CODE_FAIL, which the handler ignores.
					handler.sendMessage(msg);
				};
			});
		}
	}
}
