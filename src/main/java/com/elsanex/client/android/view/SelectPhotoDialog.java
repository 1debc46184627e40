/*
 * Offers a choice between picking a photo from the album or taking one with the camera, with a
 * cancel row that only closes the dialog. The caller supplies both actions through setInfo after
 * construction, because the constructor shows the dialog and that creates the views.
 */
package com.elsanex.client.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsanex.client.android.R;

/**
 * 选择照片
 *
 */
public class SelectPhotoDialog extends Dialog {

	/** 相册，相机，取消，标题*/
	private TextView tvSys,tvCamera,tvCancle,tvTitle;
	/** 相册、相机所在的整行 */
	private LinearLayout linearPhoto,linearCamera;
	
	
	public SelectPhotoDialog(Context context, int theme) {
		super(context, theme);
		show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_photo);
		tvSys = (TextView) findViewById(R.id.photo_select_item_sys_tv);
		tvCamera = (TextView) findViewById(R.id.photo_select_item_camera_tv);
		tvCancle = (TextView) findViewById(R.id.photo_select_item_cancle_tv);
		
		linearPhoto = (LinearLayout) findViewById(R.id.photo_select_item_photo_linear);
		linearCamera = (LinearLayout) findViewById(R.id.photo_select_item_camera_linear);
		tvTitle = (TextView) findViewById(R.id.photo_select_item_title_tv);
		tvCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * A tile of 1 swaps in an upload-photo title; any other value keeps the layout's title. Each
	 * listener goes on both the text and its whole row, so a tap anywhere on the row runs it; a
	 * null listener leaves that row without an action.
	 */
	public void setInfo(View.OnClickListener onclickSys , View.OnClickListener onclickCamera,int tile) {
		if (tile == 1) {
			tvTitle.setText("上传照片");
		}
		if (onclickSys != null) {
			tvSys.setOnClickListener(onclickSys);
			linearPhoto.setOnClickListener(onclickSys);
		}
		if (onclickCamera != null) {
			tvCamera.setOnClickListener(onclickCamera);
			linearCamera.setOnClickListener(onclickCamera);
		}
	}
	

}
