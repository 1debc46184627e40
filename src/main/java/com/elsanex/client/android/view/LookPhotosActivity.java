/*
 * A full-screen image viewer, started by startLookNativePhoto with a path or URL string as an
 * extra. onCreate builds the shared SaveSdcardData cache. networkData then tries to decode a
 * cached file for that string into mZoomView, and otherwise calls loadRealImg. loadRealImg
 * downloads on a worker thread, caches the bitmap, and posts a Message to handler, which shows
 * mBitmap in basicZoomView. A tap on the image finishes the activity. onPause also finishes it,
 * recycles mBitmap and drops pending messages.
 */
package com.elsanex.client.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.polites.android.GestureImageView;
import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.http.AllUri;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class LookPhotosActivity extends BaseActivity implements AllUri {

	/**
	 * Static and recreated in each setupData. networkData reads it through the class name, and the
	 * worker thread saves into it.
	 */
	public static SaveSdcardData saveSdcard = null;

	/**
	 * The extra key written by startLookNativePhoto and read by networkData.
	 */
	private static String BITMAP_NATIVE_URI = "look_native_iv";

	private ProgressDialog progressDialog = null;

	private GestureImageView mZoomView;

	private GestureImageView basicZoomView;

	private String JSESSIONID = null;

	private Bitmap mBitmap = null;

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_look_photo);
		setupData();
		networkData();
		AppClass.addActivity(this);
	}

	private void setupData() {
		saveSdcard = new SaveSdcardData(this, down_img);

		mZoomView = (GestureImageView) findViewById(R.id.zoomView);
		basicZoomView = (GestureImageView) findViewById(R.id.look_zoom_basic_iv);

	}

	/**
	 * 加载本地或网络图片
	 */
	private void networkData() {
		Intent intent = getIntent();
		// The extra was put as a String, so reading it back as Serializable and casting holds.
		String impPath = (String) intent.getSerializableExtra(BITMAP_NATIVE_URI);
		LogUtils.logImg("本地传递图片:" + impPath);
		if (impPath != null) {
			// The string is mapped to a cache file. Null means no cached file or undecodable data,
			// and then the download path below runs.
			mBitmap = BitmapFactory.decodeFile(LookPhotosActivity.saveSdcard.getFilePath(impPath));
			if (mBitmap != null) {
				mZoomView.setImageBitmap(mBitmap);
				mZoomView.setOnClickListener(exit());
				return;
			}
		}

		if (impPath != null && !"".equals(impPath)) {
			// loadRealImg returns at once with mBitmap still unset. The image reaches the screen
			// later through handler, in basicZoomView.
			loadRealImg(impPath);
			mZoomView.setImageBitmap(mBitmap);
			mZoomView.setOnClickListener(exit());
		}

	}

	public static void startLookNativePhoto(Context context, String uri) {
		Intent intent = new Intent(context, LookPhotosActivity.class);
		intent.putExtra(BITMAP_NATIVE_URI, uri);
		context.startActivity(intent);
	}

	private void loadRealImg(final String imgUri) {
		if (imgUri != null) {
			// With no network a message dialog is shown and nothing is downloaded or posted.
			if (!NetWorkCore.isNetworkAvailable(this)) {

				new MessageDialog(this, R.style.szd_dialog_02).setViewInfo(0, R.string.network_exception, 0, null);
			} else {
				// 开启线程
				new Thread() {
					// Obtained once when the thread is built, filled in by run, and sent once at
					// its end.
					final Message msg = handler.obtainMessage();

					@Override
					public void run() {
						HttpClient httpClient = new DefaultHttpClient();
						HttpUriRequest request = new HttpGet(imgUri);
						try {
							HttpResponse execute = httpClient.execute(request);
							InputStream in = execute.getEntity().getContent();
							// On a non-200 status the body is read byte by byte and decoded as
							// text in CHARTSET_NAME, and the status goes into what. mBitmap is
							// left unchanged.
							if (HttpStatus.SC_OK != execute.getStatusLine().getStatusCode()) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								int temp;
								while ((temp = in.read()) != -1) {
									baos.write(temp);
								}
								msg.obj = baos.toString(CHARTSET_NAME);
								msg.what = execute.getStatusLine().getStatusCode();
								
								baos.close();
							} else {
								Bitmap bitmap = BitmapFactory.decodeStream(in);
								if(bitmap!=null){
									// Cached under the URL, so the next open decodes it from the
									// file without downloading. Shared only once saved, as
									// onPause recycles the shared one.
									saveSdcard.saveBitmap(bitmap, imgUri);
								}
								// Written on the worker thread before sendMessage, then read by
								// handler on the thread that created it.
								mBitmap = bitmap;
								msg.what = execute.getStatusLine().getStatusCode();
							}
						} catch (ClientProtocolException e) {
							// Protocol and IO failures are reported as what -1 with a fixed error
							// text, and mBitmap is left unchanged.
							msg.what = -1;
							msg.obj = "网络异常";
							e.printStackTrace();
						} catch (IOException e) {
							msg.what = -1;
							msg.obj = "网络异常";
							e.printStackTrace();
						} finally {
							httpClient.getConnectionManager().shutdown();
						}
						// Sits after the finally, so a message is posted whether the download
						// succeeded, returned an error status, or threw one of the caught
						// exceptions.
						handler.sendMessage(msg);
					}
				}.start();
			}
		}

	}

	private Handler handler = new Handler() {
		// The switch has no cases, so what and obj are ignored. Only a non-null mBitmap changes
		// the view.
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			}

			if (mBitmap != null) {
				mZoomView.setVisibility(View.GONE);
				basicZoomView.setVisibility(View.VISIBLE);
				basicZoomView.setImageBitmap(mBitmap);
				basicZoomView.setOnClickListener(exit());
			}
		};
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means the viewer never outlives being left. The bitmap is then
		// recycled and nulled, and pending handler messages are removed.
		finish();
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			System.gc();
			mBitmap = null;
		}
		handler.removeCallbacksAndMessages(null);

	}

	/**
	 * Each call logs and returns a new listener. A tap removes the activity from AppClass and
	 * finishes it.
	 */
	private View.OnClickListener exit() {
		LogUtils.logImg("exit");
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.logImg("OnClickListener");
				AppClass.destory(LookPhotosActivity.this);
				finish();
			}
		};
	}

	@Override
	public void finish() {
		super.finish();
		LogUtils.logImg("finish");
	}

	/**
	 * The BaseActivity hooks are left empty. Setup happens in onCreate.
	 */
	@Override
	public void initView() {

	}

	@Override
	public void initCache() {

	}

	@Override
	public void initData() {

	}

}
