/*
 * Recharge screen that only shows a radio group of amounts with the first option preselected and a
 * back button; the cache and data setup steps called from onCreate do nothing.
 */
package com.elsanex.client.android.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.UserInfoBean;

public class RechangeActivity extends BaseActivity{
	private RadioGroup radioGroup;
	private UserInfoBean userInfo=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechange);
		initView();
		initCache();
		initData();
	}
	
	public void onClickRechangeBack(View view){
		finish();
	}
	
	@Override
	public void initView() {
		radioGroup=(RadioGroup) findViewById(R.id.rechange_radio_group);
		// Preselects the first option so the group is never shown with no choice.
		radioGroup.check(R.id.rechange_1_rb);
	}

	@Override
	public void initCache() {
		
	}

	@Override
	public void initData() {
		
	}
	
	
}
