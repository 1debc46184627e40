/*
 * Loads images into a RoundImageView through setImageBitmap. It checks the SaveSdcardData store
 * under "fix/download_img" first and downloads on a new thread on a miss. One URI string serves as
 * the view tag, the disk key and the download source. The download thread posts its result to a
 * Handler on the calling thread, which paints the view only while the tag still matches and then
 * saves the bitmap. There is no memory cache and no click handling; a failed download leaves only
 * the white background.
 */
package com.elsanex.client.android.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.view.RoundImageView;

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
 * 加载网络图片，都是圆角
 * 
 * 
 */
public class LoadSzdImg implements AllUri {

	/**
	 * Connect timeout in milliseconds; READ_TIME_OUT is used as the socket read timeout.
	 */
	private static final int TIME_OUT = 20000;
	/*** 读取数据超时 ***/
	private static final int READ_TIME_OUT = 10000;

	/**
	 * Message.what values; only CODE_SUCCESS is acted on by the handler.
	 */
	private static final byte CODE_SUCCESS = 1, CODE_FAIL = -1, CODE_SERVICE_EXCEPTION = 0;
	private SaveSdcardData saveImg = null;

	public LoadSzdImg(Context context) {
		// Every disk lookup and save of this class uses this directory name.
		saveImg = new SaveSdcardData(context, "fix/download_img");
	}

	/**
	 * 加载带圆角的图片
	 * 
	 * @param baseUri
	 *            原图
	 *            <uri>
	 * @param iv
	 *            图片控件
	 */
	public final void loadPictureImg(String baseUri, RoundImageView iv) {
		// 先判断baseUri是否存在
		if (baseUri == null) {
			// A null uri only logs; the view is untouched.
			LogUtils.logImg("下载图片的uri为null");
		} else {
			// Tagged before any lookup so a later result can be matched to this view.
			iv.setTag(baseUri);
			// 直接从sdcard取
			Bitmap bmp = saveImg.getCacheBitmap(baseUri);// 从sdcard得到
			if (bmp != null) {
				setTagUriImg(iv, bmp, baseUri);
			} else {
				downloadImg(baseUri, iv);
			}
		}
	}

	/**
	 * 直接设置控件的uri,图片
	 * 
	 * @param iv
	 * @param bmp
	 * @param baseUri
	 */
	private void setTagUriImg(RoundImageView iv, Bitmap bmp, String baseUri) {
		// Calling equals on baseUri makes a null tag a non-match rather than an exception.
		if (baseUri.equals(iv.getTag())) {
			iv.setImageBitmap(bmp);
		}
	}

	/**
	 * 
	 * @param baseUri
	 *            ：原图
	 * @param iv
	 */
	private void downloadImg(final String baseUri, final RoundImageView iv) {
		// The placeholder is the background colour; the image itself goes in through
		// setImageBitmap.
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
							LogUtils.logImg("下载图片失败:" + baseUri);
						} else {
							// The bitmap is saved even if the view has moved on to another URI.
							setTagUriImg(iv, bmp, baseUri);
							// 保存在sdcard
							saveImg.saveBitmap(bmp, baseUri);
						}
					} else {
						LogUtils.logImg("下载图片失败!!" + baseUri);
					}
					break;
				case CODE_SERVICE_EXCEPTION:
					break;
				case CODE_FAIL:
					break;
				}
			}
		};
		networkDownloadImg(baseUri, handler);
	}

	/**
	 * 新的联网方式
	 * 
	 * @param uri
	 * @param handler
	 */
	private void networkDownloadImg(final String uri, final Handler handler) {
		LogUtils.logImg("准备下载图片:" + uri);
		// For a null or empty uri, no request is made and no message is sent.
		if (uri != null && !"".equals(uri)) {
			// A new thread for each download.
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
						Log.i("log_img", "ClientProtocolException");
						msg.what = CODE_FAIL;
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						msg.what = CODE_FAIL;
						Log.i("log_img", "IOException");
					}
					// It is also sent after a caught exception with CODE_FAIL, which the handler
					// ignores.
					handler.sendMessage(msg);
				};
			}.start();
		}
	}
}
