/*
 * Shows a web page whose address arrives in the starting Intent, which startDetailUri builds.
 * setupView sets up the WebView and loads the address only when it begins with "http"; otherwise
 * the fallback layout stays visible. When a lottery id also arrives, a GET request sends it
 * together with the current user id, and the reply is only logged. The activity registers itself
 * with AppClass on create, removes itself on destroy, and reports resume and pause to the
 * analytics agent.
 */
package com.elsanex.client.android.ui.auction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.view.ProgressNetwork;
import com.umeng.analytics.MobclickAgent;

public class GoodsUriDetailActivity extends BaseActivity{

	private WebView webview;
	private RelativeLayout relative;
	/**
	 * Intent extra keys shared by startDetailUri, which writes them, and setupView, which reads
	 * them.
	 */
	private static final String uri_key = "uri_values_key";
	private static final String lottery_Id_key = "lottery_Id_key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail_uri);
		setupView();
		AppClass.addActivity(this);
	}
	
	public void onClickDetailBack(View v){
		finish();
	}
	/**
	 * 配置参数
	 */
	private void setupView() {
		webview = (WebView) findViewById(R.id.goods_detail_webview);
		relative = (RelativeLayout) findViewById(R.id.goods_detail_relative);
		WebSettings webSettings = webview.getSettings();
		// 自适应屏幕
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		// A wide viewport together with overview mode scales the page so that its full width fits
		// the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true); // 设置出现缩放工具
		webSettings.setBuiltInZoomControls(false); // 隐藏缩放按钮,这样可以整体缩放

		String uri = getIntent().getStringExtra(uri_key);
		// An empty address and a non-http address both show the fallback layout and leave the
		// WebView's visibility as the layout sets it.
		if(TextUtils.isEmpty(uri)){
			relative.setVisibility(View.VISIBLE);
		}else if(!uri.startsWith("http")){
			relative.setVisibility(View.VISIBLE);
		}else{
			webview.setVisibility(View.VISIBLE);
			relative.setVisibility(View.GONE);
			// Dismissed in onPageFinished once the page has loaded.
			final ProgressNetwork progress = new ProgressNetwork(this, 0);
			webview.setWebViewClient(new WebViewClient() {
				// Returning false lets this WebView follow links itself rather than handing them
				// to another app.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url){
					// 在本webview打开连接
					return false;
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					LogUtils.logConversion("加载开始");
					if (progress != null) {
						progress.dismiss();
					}
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					LogUtils.logConversion("加载完成了");
				}

			});
			webview.loadUrl(uri);
			LogUtils.logView(uri);
			
			// Receives the reply to the request below, which is only logged.
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					LogUtils.logConversion("统计详情:"+msg.obj);
				}
			};
			String lotteryId = getIntent().getStringExtra(lottery_Id_key);
			// The request is sent only with a non-empty lottery id, which is placed in the query
			// string next to the current user id.
			if(!TextUtils.isEmpty(lotteryId)){
				String url = "http://203.0.113.1/sai_zd/service/lottery!transferTo.cy?chownId="+StaticMethod.getCurrentUserid(this)+"&lotteryId="+lotteryId;
				NetWorkCore.doGet(url, null, handler, this);
			}
		}
	}

	/**
	 * 以http开头的连接在本界面的webview中打开
	 * @param context
	 * @param uri
	 */
	public static void startDetailUri(Context context, String uri,String lotteryId) {
		Intent intent = new Intent(context, GoodsUriDetailActivity.class);
		// An empty address is left out, so setupView reads null and shows the fallback; the
		// lottery id is added even when it is null.
		if(!TextUtils.isEmpty(uri)){
			intent.putExtra(uri_key, uri);
		}
		intent.putExtra(lottery_Id_key, lotteryId);
		context.startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the registry it joined in onCreate.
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
}
