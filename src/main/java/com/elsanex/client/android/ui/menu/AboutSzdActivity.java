/*
 * Shows the about screen: a marker for a pending update, an update action, a link to the agreement
 * screen and a sign-out confirmation. Update state lives in static fields on MainActivity.
 * onResume reads the update flag to show or hide the marker, and the handler given to CheckUpdata
 * clears it. A static reference to the live instance lets other screens close this one through
 * selfFinish.
 */
package com.elsanex.client.android.ui.menu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.MainActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.service.CheckUpdata;
import com.elsanex.client.android.view.DoubleMessageDialog;
import com.elsanex.client.android.view.MessageDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 关于晒账单
 * 
 * 
 */
public class AboutSzdActivity extends BaseActivity {

	private TextView tvVersion;
	private CheckUpdata updata = null;
	/**
	 * Set in onCreate and cleared by selfFinish, so selfFinish closes at most the most recently
	 * created instance and does nothing once it has already run.
	 */
	private static AboutSzdActivity aboutActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aboutActivity = this;
		setContentView(R.layout.activity_about_szd);
		tvVersion = (TextView) findViewById(R.id.about_updata_round_tv);
		PushAgent.getInstance(this).onAppStart();
		AppClass.addActivity(this);
	}

	public static void selfFinish() {
		if (aboutActivity != null) {
			aboutActivity.finish();
			aboutActivity = null;
		}
	}

	/**
	 * Connectivity is checked first. Only with a network and MainActivity.hashNewUpdata set does
	 * it build a CheckUpdata from the message, version and apk URI cached on MainActivity;
	 * otherwise it builds a message dialog with the matching string resource.
	 */
	public void onClickVersionUpdata(View v) {
		if (!NetWorkCore.isNetworkAvailable(this)) {
			MessageDialog dia = new MessageDialog(this, R.style.szd_dialog_02);
			dia.setViewInfo(0, R.string.network_exception, 0, null);
			return;
		}
		if (MainActivity.hashNewUpdata) {
			updata = new CheckUpdata(this, MainActivity.updataMessage,
					MainActivity.updataVersion, MainActivity.apkUri, true);
			// Acting on the update dialog then runs onclickHandler, which hides the marker and
			// clears the shared flag.
			updata.setOnclickHandler(onclickHandler);
		} else {
			MessageDialog dia = new MessageDialog(this, R.style.szd_dialog_02);
			dia.setViewInfo(0, R.string.cur_new_version, 0, null);
		}
	}

	/**
	 * The contents of msg are ignored; any message counts. Clearing MainActivity.hashNewUpdata
	 * also makes OptionMenuActivity.onResume hide its update marker later.
	 */
	private Handler onclickHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			tvVersion.setVisibility(View.INVISIBLE);
			MainActivity.hashNewUpdata = false;
		}
	};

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
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// updata is only assigned after an update click, so null here means no update dialog was
		// opened from this screen.
		if (updata != null) {
			updata.stop(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-read on every resume because the flag is static and can change while this screen is
		// in the background.
		if (MainActivity.hashNewUpdata) {
			tvVersion.setVisibility(View.VISIBLE);
		} else {
			tvVersion.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示晒账单协议
	 * 
	 * @param v
	 */
	public void onClickAgreement(View v) {
		AppClass.doShowActivity(SZDAgreementActivity.class, this);
	}

	public void onclickTest(View v) {
	}

	/**
	 * 晒账单返回
	 * 
	 * @param v
	 */
	public void onClickAboutBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppClass.destory(this);
	}

	/**
	 * The confirm listener dismisses the dialog, then closes MainActivity and OptionMenuActivity
	 * through their static selfFinish before calling AppClass.exitApp.
	 */
	public void onClickBtnSignout(View view) {
		final DoubleMessageDialog dialog = new DoubleMessageDialog(this,
				R.style.szd_dialog_02);
		dialog.setViewInfo(0, "确定退出登录?", 0, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				MainActivity.selfFinish();
				OptionMenuActivity.selfFinish();
				AppClass.exitApp();
			}
		}, null);
	}
}
