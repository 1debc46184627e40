/*
 * Camera screen that takes a photo with CameraSurfaceView or lets the user pick one from the
 * system gallery. A picked image is read into memory, decoded with a sample size, written as a
 * compressed JPEG under "img", and passed on to EditPhotoActivity through the static photoImgPath.
 * This screen then finishes and the editor opens. The static self and selfSurfaceView fields let
 * selfFinish stop the preview and close the screen, whether from the back key, the back button or
 * outside code. A touch-down on the preview asks CameraSurfaceView to focus at the touched point.
 */
package com.elsanex.client.android.ui.ticket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.utils.CountTime;
import com.elsanex.client.android.utils.FileOperate;
import com.elsanex.client.android.utils.ImgOperate;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SZDPhotoProcessCtrl;
import com.elsanex.client.android.view.MessageDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class TakePhotoActivity extends BaseActivity implements View.OnTouchListener {
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Set in onCreate and setupView, and cleared by selfFinish, which uses them to close this
	 * screen from a static context.
	 */
	private static  TakePhotoActivity self = null;
	private static  CameraSurfaceView selfSurfaceView = null;

	boolean boolClickFocusAndTake = false;
	boolean boolClickFocus = false;

	/**
	 * Allows one shot per resume: set in onResume and onRestart, cleared after a shot and in
	 * onPause.
	 */
	private boolean isStart = true;
	/**
	 * True while the gallery is open, so onPause leaves the camera preview running.
	 */
	private boolean isSelectPhoto = false;
	@Override
	protected void onPause() {
		super.onPause();
		isStart = false;
		LogUtils.logAuction("onPause:"+isSelectPhoto);
		if (!isSelectPhoto) {
			if (selfSurfaceView!=null) {
				selfSurfaceView.stopPreview();
			}
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.logAuction("onCreate");
		self = this;
		setContentView(R.layout.activity_take_photo_display);
		setupView();
		isSelectPhoto = false;
		PushAgent.getInstance(this).onAppStart();
		AppClass.addActivity(self);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (selfSurfaceView != null) {
				// The view's laid-out height is read here because it is only reliable once the
				// window has focus.
				selfSurfaceView.imgViewHeight = selfSurfaceView.getHeight();
				LogUtils.logTakePhoto("图高:"+selfSurfaceView.getHeight());
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtils.logAuction("onRestart:"+isSelectPhoto);
		isStart = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.logAuction("onResume:"+isSelectPhoto);
		MobclickAgent.onResume(this);
		isStart = true;
	}

	private void setupView() {
		selfSurfaceView = (CameraSurfaceView) findViewById(R.id.selfSurfaceView);
		selfSurfaceView.setActivityFinish(this);
		selfSurfaceView.setOnTouchListener(this);
	}

	@Override
	public void initView() {
	}

	@Override
	public void initCache() {
	}

	@Override
	public void initData() {
	}

	public void onClickBtnTakePhoto(View v) {
		isSelectPhoto = false;
		selfSurfaceView.setVisibility(View.VISIBLE);
		// A second tap before the next resume is ignored, because the first tap has already
		// cleared isStart.
		if (isStart) {
			selfSurfaceView.takePhoto();
			isStart = false;
		}
	}

	public void onClickBtnSelectPhoto(View v) {
		isSelectPhoto = true;
		openSystemPhoto();
	}

	public void onClickBtnBack(View v) {
		LogUtils.logApplication("menu-onclick-back");
		selfFinish();
	}
	
	 public void nClickToAutoFocus(View v){
	 }

	private void openSystemPhoto() {
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		// Request code 0 matches the check in onActivityResult.
		startActivityForResult(i, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.logTakePhoto("选择图片比例:" + "onActivityResult:" + resultCode + "," + data + "," + requestCode);
		isSelectPhoto = false;
		CountTime.countStart("拍照处理");
		// When no data intent comes back, nothing happens and the camera screen stays open.
		if (data != null) {
			if (requestCode == 0) {
				Bitmap bitmapSend = null;
				File file = FileOperate.mkdirSdcardFile("img", System.currentTimeMillis() + AppClass.imgSuffix);
				Uri pickImage = data.getData();
				InputStream in = null; 
				try {
					in = getContentResolver().openInputStream(pickImage); 
				} catch (Exception e1) {
					e1.printStackTrace();
					showError(); 
					return;
				}
				BitmapFactory.Options option = new BitmapFactory.Options();
				// This first pass fills only outWidth and outHeight. The bytes are read once so
				// they can be decoded twice.
				option.inJustDecodeBounds = true;
				byte[] pictureByteArray = readBytes(in);
				BitmapFactory.decodeByteArray(pictureByteArray, 0, pictureByteArray.length, option);
				// 大图多缩小一级
				if (option.outWidth>2000 || option.outHeight >=2000) {
					option.inSampleSize = ImgOperate.calculateInSampleSizeMin(option) + 1;
				} else {
					option.inSampleSize = ImgOperate.calculateInSampleSizeMin(option);
				}
				option.inJustDecodeBounds = false;
				bitmapSend = BitmapFactory.decodeByteArray(pictureByteArray, 0, pictureByteArray.length, option);
					// If compression fails, an error dialog is shown, but the path is still handed
					// on and the editor opened.
					try {
							LogUtils.logTakePhoto("选择照片路径:" + file.getPath() + "," + SZDPhotoProcessCtrl.readPictureDegree(file.getPath()));
							ImgOperate.compress90K(file, bitmapSend, Bitmap.CompressFormat.JPEG);
					} catch (Exception e) {
						e.printStackTrace();
						showError();
					}
				// Must be set before the editor starts, because EditPhotoActivity reads it in
				// doInit.
				EditPhotoActivity.photoImgPath = file.getPath();
				this.finish();
				AppClass.doShowActivity(EditPhotoActivity.class, this);

				CountTime.countEnd("拍照处理");
				// The bitmap is recycled only after compression has written it to file.
				if (bitmapSend != null) {
					bitmapSend.recycle();
				}
				System.gc();
			} 
		} 
	}
	
	
	/**
	 * Reads in 1024-byte chunks until end of stream, then closes it. On IOException it returns the
	 * bytes read so far.
	 */
	private byte[] readBytes(InputStream inputStream) {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		int len = 0;
		try {
			while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
				byteBuffer.write(buffer, 0, len);
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteBuffer.toByteArray();	
	}
	
	private void showError(){
		final MessageDialog dialog = new MessageDialog(this,R.style.szd_dialog_02);
		dialog.setViewInfoString(0, "未获取到图片,请选择系统图库打开!", 0, null);
	}
	/**
	 * Stops the preview, clears both static fields, finishes and removes the screen from AppClass.
	 * When self is already null, it does nothing.
	 */
	public static void selfFinish(){
		if (self!=null) {
			if (selfSurfaceView != null) {
				selfSurfaceView.stopPreview();
				selfSurfaceView = null;
			}
			self.finish();
			AppClass.destory(self);
			self = null;
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (selfSurfaceView != null) {
				selfSurfaceView.onclickAutoFocus(event.getX(),event.getY());
			}
			break;

		default:
			break;
		}
		// Returning false lets the touch continue to the view's other handlers.
		return false;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press closes the screen; every key event returns true and is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			selfFinish();
		}
		return true;
	}
	
}
