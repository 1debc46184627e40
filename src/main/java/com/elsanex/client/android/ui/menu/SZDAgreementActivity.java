/*
 * Displays the agreement page bundled in the app's assets inside a WebView, with a progress view
 * shown from the start of loading until the page finishes. The WebView is set to fit the page to
 * the screen width with zoom turned off. It is destroyed in onStop, and only when the activity is
 * finishing.
 */
package com.elsanex.client.android.ui.menu;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.view.ProgressNetwork;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 晒账单协议
 * 
 * 
 */
public class SZDAgreementActivity extends BaseActivity {

	WebView webViewAgreement = null;
	AppClass selfApp = null;
	private ProgressNetwork progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selfApp = (AppClass) getApplicationContext();
		setContentView(R.layout.activity_agreement_display);
		doInitUI();
		PushAgent.getInstance(this).onAppStart();
		AppClass.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void doInitUI() {
		webViewAgreement = (WebView) findViewById(R.id.webViewAgreement);
		readHtmlFormAssets();
	}

	private void readHtmlFormAssets() {
		WebSettings webSettings = webViewAgreement.getSettings();

		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		// With overview mode on, the wide viewport lets the page lay out at its own width and then
		// scale down to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(false);
		// Created before loadUrl and dismissed only by onPageFinished in the client set below.
		progress = new ProgressNetwork(this, 0);
		webViewAgreement.loadUrl("file:///android_asset/html/szd_agreement.html");
		// The client is replaced, so the page loads inside this WebView, and each finished page
		// dismisses the progress view.
		webViewAgreement.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress.dismiss();
			}
		});
	}

	// 晒账单协议返回
	public void onClickAgreementBack(View view) {
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The WebView is destroyed and nulled on the stop of a finishing screen, so a screen the
		// user comes back to keeps its page. The null check keeps a later stop from destroying it again.
		if (webViewAgreement != null && isFinishing()) {
			webViewAgreement.destroy();
			webViewAgreement = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppClass.destory(this);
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
}
