/*
 * Displays the rules page and, when opened through startActivityHistory, scrolls it so the
 * tvShouluTile title sits near the top. startActivityHistory puts a marker extra in the launch
 * intent; onWindowFocusChanged checks for it once the window has focus and laid-out positions
 * exist, then computes the scroll offset from the title's position in the window.
 */
package com.elsanex.client.android.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class SZDRuleActivity extends BaseActivity {

	private ScrollView scrollView;
	private TextView tvShouluTile;
	/**
	 * Intent extra key; only the presence of its value is checked, never its content.
	 */
	private static String IS_HISTORY_ENTER_KEY ="is_history_enter";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule_display);
		PushAgent.getInstance(this).onAppStart();
		
		AppClass.addActivity(this);
		
		scrollView = (ScrollView) findViewById(R.id.rules_scroll);
		tvShouluTile = (TextView) findViewById(R.id.rules_shoulu_title_tv);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Runs on every focus gain, so while the extra is present the page jumps back to the title
		// each time the window regains focus.
		if(hasFocus && getIntent().getStringExtra(IS_HISTORY_ENTER_KEY)!=null){
			
			int[] location = new int[2];
			tvShouluTile.getLocationInWindow(location);
			AppClass.setupScreen(this);
			// Offset is the title's window y minus AppClass.TILE_HEIGHT minus 50 dp; e.g. y 900,
			// TILE_HEIGHT 120 and density 2 give 900 - 120 - 100 = 680.
			scrollView.scrollTo(0, (int) (location[1] - AppClass.TILE_HEIGHT - 50.0F * AppClass.screenDensity));
			
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 返回响应事件
	 * 
	 * @param view
	 */
	public void onClickBtnBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppClass.destory(this);
		
	}

	public static void startActivityHistory(Context context) {
		Intent intent = new Intent(context, SZDRuleActivity.class);
		intent.putExtra(IS_HISTORY_ENTER_KEY, "istrue");
		context.startActivity(intent);
		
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
