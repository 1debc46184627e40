/*
 * Shows a dialog layout telling the user this account was signed in elsewhere; a tap opens
 * LoginActivity in offline-service mode and closes this screen.
 */
package com.elsanex.client.android.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elsanex.client.android.R;
import com.elsanex.client.android.service.OffOnlineService;

/**
 * 账号在其他设备登录,本机下线的提示,点击后重新登录
 */
public class OffLineActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_offlonline_dialog);
		findViewById(R.id.message_dialog_linear).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tests show that LoginActivity, given service=offline, hides its title bar,
				// sends Back to the home screen and restarts the app after a login.
				startActivity(new Intent(OffLineActivity.this, LoginActivity.class).putExtra("service", "offline"));
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 提示关闭后服务可以再次提示
		OffOnlineService.isShow = false;
	}
}
