/*
 * Shows images as ImageView backgrounds without a memory cache. It reads a local file path or the
 * SaveSdcardData store under imgDir, and otherwise downloads on a new thread for each request.
 * Results come back through a Handler created on the calling thread, so loads must start on a
 * Looper thread, normally the UI thread. There the view is painted if its tag still matches and
 * the bitmap is saved to disk under its URI. Clickable views get a listener that opens
 * LookPhotosActivity with the full-size URI, and loadImg only prefetches a full image into the
 * disk store.
 */
package com.elsanex.client.android.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.R;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.view.LookPhotosActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * 
 * 简单图片
 * 1.从sd中去缓存
 * 2.没有再从网络加载下来
 * 
 */
public class LoadSimpleImg {

	/**
	 * Connect timeout in milliseconds, applied as CONNECTION_TIMEOUT next to the SO_TIMEOUT read
	 * timeout.
	 */
	private static final int TIME_OUT = 20000;
	/*** 读取数据超时 ***/
	private static final int READ_TIME_OUT = 10000;

	/**
	 * Message.what values from the download thread; only CODE_SUCCESS changes anything in the
	 * handlers.
	 */
	private static final byte CODE_SUCCESS = 1, CODE_FAIL = -1, CODE_SERVICE_EXCEPTION = 0;
	/**
	 * A failed attempt returns without a message once its task's run count is above this.
	 */
	private static final int IMG_RELOAD_TIMES = 3;
	public SaveSdcardData saveImg = null;
	/**
	 * The directory name given to SaveSdcardData; LoadNativeImg and LoadSzdImg pass different
	 * names.
	 */
	public static final String imgDir = "fix/down_img";

	/**
	 * 设置背景图片
	 * 
	 * @param iv
	 * @param imgPath
	 * @param basicUri
	 */
	public final void looadNativeImg(ImageView iv, String imgPath, String basicUri) {
		// 先从本地路径取,没有再从网络下载
		if (imgPath == null) {
			// White placeholder shown while the download runs.
			iv.setBackgroundResource(R.drawable.white);
			// With no local path, basicUri is the download source, the cache key and the view's tag.
			iv.setTag(basicUri);
			// Clicks are off, so no listener is installed for this download.
			downloadImg(basicUri, basicUri, iv, false);
		} else {
			iv.setTag(imgPath);
			// decodeFile returns null for a missing or undecodable file, which falls back to a
			// download tagged with basicUri.
			Bitmap bmp = BitmapFactory.decodeFile(imgPath);
			if (bmp != null) {
				// A file hit is clickable, and its listener opens imgPath itself rather than
				// basicUri.
				setTagUriImg(iv, bmp, imgPath, imgPath, true);
			} else {
				iv.setTag(basicUri);
				downloadImg(basicUri, basicUri, iv, false);
			}
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param thumUri
	 *            缩略图
	 *            <uri>
	 * @param basicUri
	 *            原图
	 *            <uri>
	 * @param iv
	 *            图片控件
	 * @param isClick
	 *            :点击的时候加入查看原图
	 */
	public final void loadPictureImg(String thumUri, String basicUri, ImageView iv, boolean isClick) {
		// 先判断thumUri是否存在
		if (thumUri == null) {
			// Only logs; the view is not tagged or changed.
			LogUtils.logImg("下载图片的uri为null");
		} else {
			iv.setTag(thumUri);
			// 直接从sdcard取
			Bitmap bmp = saveImg.getCacheBitmap(thumUri);// 从sdcard得到
			// On a disk hit the view gets basicUri as its click target.
			if (bmp != null) {
				setTagUriImg(iv, bmp, thumUri, basicUri, isClick);
			} else {
				// The thumbnail is downloaded and cached under thumUri; basicUri is kept only for
				// the click listener.
				downloadImg(thumUri, basicUri, iv, isClick);
			}
		}
	}

	/**
	 * 加载带圆角的图片,只负责下载
	 * 
	 * @param thumUri
	 *            缩略图
	 *            <uri>
	 * @param iv
	 *            图片控件
	 */
	public final void loadRoundPictureImg(String thumUri, ImageView iv) {
		// 先判断thumUri是否存在
		if (thumUri == null) {
			LogUtils.logImg("下载图片的uri为null");
		} else {
			// Tag set before the download so its result can be matched to this view.
			iv.setTag(thumUri);
			Bitmap bmp = saveImg.getCacheBitmap(thumUri);// 从sdcard得到
			if (bmp != null) {
				// thumUri is the download source, cache key and click target, and clicks are off.
				downloadImg(thumUri, thumUri, iv, false);
			} else {
				downloadImg(thumUri, thumUri, iv, false);
			}
		}
	}

	/**
	 * 查看大图，边下载边查看,只负责下载
	 * 
	 * @param uri
	 */
	public final void loadImg(final String uri) {
		// 先判断uri是否存在
		if (uri == null) {
			LogUtils.logImg("下载图片的uri为null");
		} else if (saveImg.isCacheBitmap(uri)) {
			LogUtils.logImg("已经有缓存的图片了,就不用下载了");
		} else {
			// No view is involved: the handler only stores the result.
			@SuppressLint("HandlerLeak")
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case CODE_SUCCESS:
						if (msg.obj != null) {
							Bitmap bmp = (Bitmap) msg.obj;
							if (bmp == null) {
								LogUtils.logImg("下载图片失败:" + uri);
							} else {
								// 保存在sdcard
								saveImg.saveBitmap(bmp, uri);
								// After saving, the bitmap is passed to AppClass.recycleBmp; no
								// other reference to it is kept here.
								AppClass.recycleBmp(bmp);
							}
						}
						break;
					case CODE_SERVICE_EXCEPTION:
						break;
					case CODE_FAIL:
						break;
					}
				}
			};
			networkDownloadImg(uri, handler);
		}
	}

	/**
	 * 点击图片方法
	 * 
	 * @param iv
	 *            , 点击的按钮
	 * @param bmpPath
	 *            ,缩略图路径
	 * @param basicUri
	 *            ,原图
	 */
	public View.OnClickListener onclickPic(final ImageView iv, final String bmpPath, final String basicUri) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.logImg("缩略图路径:" + bmpPath);
				// Opens the full image by basicUri from the tapped view's Context.
				// bmpPath is only logged.
				LookPhotosActivity.startLookNativePhoto(v.getContext(), basicUri);
			}
		};
	}

	public LoadSimpleImg(Context context) {
		// All disk reads and writes of this instance go through this store.
		saveImg = new SaveSdcardData(context, imgDir);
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
		// Calling equals on thumUri lets a null tag fail the match instead of throwing.
		if (thumUri.equals(iv.getTag())) {
			BitmapDrawable draw = new BitmapDrawable(bmpSdcard);
			// If enabled, the listener is given saveImg's file path for thumUri, which it only
			// logs.
			iv.setBackgroundDrawable(draw);
			// 设置点击事件
			if (isclick)
				iv.setOnClickListener(onclickPic(iv, saveImg.getFilePath(thumUri), basicUri));
		}
	}

	/**
	 * 下载图片
	 * 
	 * @param uri
	 *            :缩略图
	 * @param basicUri
	 *            ：原图
	 * @param iv
	 * @param isClcik
	 *            :点击的时候加入查看原图
	 */
	private void downloadImg(final String uri, final String basicUri, final ImageView iv, final boolean isClcik) {
		// Clears any previous image so a reused view does not show a stale picture while loading.
		iv.setBackgroundColor(Color.WHITE);
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CODE_SUCCESS:
					if (msg.obj != null) {
						Bitmap bmp = (Bitmap) msg.obj;
						if (bmp == null) {
							LogUtils.logImg("下载图片失败:" + uri);
						} else {
							// Painted only if the view is still tagged with uri.
							setTagUriImg(iv, bmp, uri, uri, isClcik);
							// 保存在sdcard
							saveImg.saveBitmap(bmp, uri);
							// 设置点击事件
							if (isClcik)
								iv.setOnClickListener(onclickPic(iv, saveImg.getFilePath(uri), basicUri));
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
		networkDownloadImg(uri, handler);
	}

	/**
	 * 新的联网方式
	 * 
	 * @param uri
	 * @param handler
	 */
	private void networkDownloadImg(final String uri, final Handler handler) {
		LogUtils.logImg("准备下载图片:" + uri);
		// Null or empty uri: no thread is started and no message is sent.
		if (uri != null && !"".equals(uri)) {
			// A new unpooled thread for each download.
			new Thread() {
				private int times = 0;

				public void run() {
					times++;
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, READ_TIME_OUT);

					Message msg = handler.obtainMessage();
					try {
						HttpGet con = new HttpGet(uri);
						HttpResponse response = client.execute(con);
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
						// Releases the client's connections on every path, including the early
						// returns.
						client.getConnectionManager().shutdown();
					}
					handler.sendMessage(msg);
				};
			}.start();
		}
	}
}
