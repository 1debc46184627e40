/*
 * Shows a guide screen of images whose sizes are scaled from the device width held in
 * AppClass.screenWidth. Three landscape images share one layout-params object and eight portrait
 * images share another, both set once in setupView during onCreate. The lifecycle methods register
 * the screen with AppClass on creation and release it on destroy, and pair analytics resume and
 * pause calls. The back handler simply finishes the activity.
 */
package com.elsanex.client.android.ui.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class DemoActivity extends BaseActivity {

	/** 图片 */
	private ImageView ivHor1, ivHor2, ivHor3;
	private ImageView ivVer1, ivVer2, ivVer3, ivVer4, ivVer5, ivVer6, ivVer7, ivVer8;

	/** 布局 */
	private LinearLayout.LayoutParams paramsHor, paramsVer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo);
		AppClass.setupScreen(this);

		// Notifies the push agent of an app start each time this screen is created.
		PushAgent.getInstance(this).onAppStart();

		// 获取控件
		setupView();

		// Paired with AppClass.destory in onDestroy, so the registration is released when the
		// screen goes away.
		AppClass.addActivity(this);
	}

	private void setupView() {
		ivHor1 = (ImageView) findViewById(R.id.demo_image_hor_iv1);
		ivHor2 = (ImageView) findViewById(R.id.demo_image_hor_iv2);
		ivHor3 = (ImageView) findViewById(R.id.demo_image_hor_iv3);

		// Width is 88.67% of the screen width and the height keeps a 0.5625 (16:9) ratio of the
		// unrounded width; for a 1080 px screen that gives 957 x 538.
		paramsHor = new LinearLayout.LayoutParams((int) (AppClass.screenWidth * 0.8867),
				(int) (AppClass.screenWidth * 0.8867 * 0.5625));
		// One params object is shared by all three views, so any later change to it resizes them
		// together.
		ivHor1.setLayoutParams(paramsHor);
		ivHor2.setLayoutParams(paramsHor);
		ivHor3.setLayoutParams(paramsHor);

		ivVer1 = (ImageView) findViewById(R.id.demo_image_ver_iv1);
		ivVer2 = (ImageView) findViewById(R.id.demo_image_ver_iv2);
		ivVer3 = (ImageView) findViewById(R.id.demo_image_ver_iv3);
		ivVer4 = (ImageView) findViewById(R.id.demo_image_ver_iv4);
		ivVer5 = (ImageView) findViewById(R.id.demo_image_ver_iv5);
		ivVer6 = (ImageView) findViewById(R.id.demo_image_ver_iv6);
		ivVer7 = (ImageView) findViewById(R.id.demo_image_ver_iv7);
		ivVer8 = (ImageView) findViewById(R.id.demo_image_ver_iv8);

		// Portrait images use 42% of the screen width with a 1.775 height ratio; for a 1080 px
		// screen, 453.6 truncates to 453 wide and 805 tall.
		paramsVer = new LinearLayout.LayoutParams((int) (AppClass.screenWidth * 0.42),
				(int) (AppClass.screenWidth * 0.42 * 1.775));

		ivVer1.setLayoutParams(paramsVer);
		ivVer2.setLayoutParams(paramsVer);
		ivVer3.setLayoutParams(paramsVer);
		ivVer4.setLayoutParams(paramsVer);
		ivVer5.setLayoutParams(paramsVer);
		ivVer6.setLayoutParams(paramsVer);
		ivVer7.setLayoutParams(paramsVer);
		ivVer8.setLayoutParams(paramsVer);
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

	@Override
	protected void onResume() {
		super.onResume();
		// Must stay paired with MobclickAgent.onPause below so each analytics session has both a
		// start and an end.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 后退按钮点击监听
	 * 
	 * @param view 被点击的控件
	 */
	public void onClickDemoBack(View view) {
		// Public with a single View parameter, which is the signature an XML onClick attribute
		// needs.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		LogUtils.logApplication("finish");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.logApplication("ondestory");
		AppClass.destory(this);
	}

}
