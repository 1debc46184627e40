/*
 * Sends either a password or an SMS code to a phone number, chosen by the pwd extra that
 * startForgetActivity sets. onCreate finds the views, then initCache sets the title and button
 * text and prefills the phone extra. onclickSendNumber posts the number to one of two endpoints
 * and shows a progress view; handler dismisses it and reports the result, and on a confirmed
 * code-mode success stores the code in BundlePhoneActivity.codePhone.
 */
package com.elsanex.client.android.ui.register;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.ShowToast;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.ProgressNetwork;
import com.umeng.analytics.MobclickAgent;

/**
 * 忘记密码
 * 
 *
 */
public class ForgetPwdActivity extends BaseActivity
{

	private Button btnSend;
	private boolean isPwd = false;
	private EditText etPhone;
	private TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		// initCache writes into the views, so initView has to run first.
		initView();
		initCache();
		initData();
	}
	
	
	@Override
	public void initView() {
		tvTitle=(TextView) findViewById(R.id.forget_pwd_title_tv);
		etPhone=(EditText) findViewById(R.id.forget_phone_et);
		btnSend=(Button) findViewById(R.id.forget_send_btn);
	}

	@Override
	public void initCache() 
	{
		isPwd = getIntent().getBooleanExtra("pwd", false);
		if (isPwd) 
		{
			tvTitle.setText("忘记密码");
			btnSend.setText("发送密码到此手机");
		} else {
			tvTitle.setText("手动获取验证码");
			btnSend.setText("发送验证码到此手机");
		}
		String phone = getIntent().getStringExtra("phone");
		// An empty or missing phone extra leaves the field as the layout has it; LoginActivity
		// passes an empty string when nothing is cached.
		if(!TextUtils.isEmpty(phone))
		{
			etPhone.setText(phone);
		}
	}

	@Override
	public void initData() {
	}

	/**
	 * 发送手机号或找回密码
	 * @param v
	 */
	public void onclickSendNumber(View v)
	{
		if(!NetWorkCore.isNetworkAvailable(this))
		{
			MessageDialog dialog = new MessageDialog(this, 0);
			dialog.setNetworkExcepter();
			return;
		}
		String number = etPhone.getText().toString();
		// Only emptiness is checked here; the 11-digit pattern used by the other screens is not
		// applied.
		if(TextUtils.isEmpty(number))
		{
			ShowToast.show(this, "请输入手机号码!");
		}
		else
		{
			if(isPwd)
			{
				// The number is URI-encoded into the query string, the body is null and the reply
				// arrives in handler.
				NetWorkCore.doPost("http://203.0.113.10/sai_zd/service/user!getPasswd.cy?userLogginPhoneCode=" + Uri.encode(number), null, handler, this);
			}
			else
			{
				NetWorkCore.doPost("http://203.0.113.10/sai_zd/service/admin!putPhone.cy?msg=" + Uri.encode(number), null, handler, this);
			}
			// Kept so handler can dismiss it when a reply arrives.
			progress = new ProgressNetwork(this, 0);
		}
		
	}
	private ProgressNetwork progress = null;
	private Handler handler = new Handler() 
	{
		public void handleMessage(android.os.Message msg) 
		{
			LogUtils.logRegister("忘记密码:" + msg.obj);
			// Dismissed first, whatever the outcome.
			if (progress != null) 
			{
				progress.dismiss();
			}
			
			if (msg.what == 1) 
			{
				// A what of 1 with a body that fails to parse leaves no message once the progress
				// view is gone.
				final ResBean res = JsonUtils.getObjFromeJSONObject(msg.obj,ResBean.class);
				if (res != null) 
				{
					if ("0000".equals(res.resultCode)) 
					{
						
						final MessageDialog dialog = new MessageDialog(ForgetPwdActivity.this, 0);
						dialog.setViewInfoString(0,isPwd?"密码已经发送到你的手机,请注意查看!":"验证码已经发送，请注意查看!", 0,
								new View.OnClickListener() {
							
							@Override
							public void onClick(View v) 
							{
								// The code is copied only when the user confirms the dialog, only
								// in code mode and only when resultData is non-empty; password
								// mode stores nothing.
								dialog.dismiss();
								ForgetPwdActivity.this.finish();
								if(!ForgetPwdActivity.this.isPwd)
								{
									if(!TextUtils.isEmpty(res.resultData))
									{
										BundlePhoneActivity.codePhone = res.resultData;
									}
								}
							}
						});
						
					}
					else
					{
						MessageDialog dialog = new MessageDialog(ForgetPwdActivity.this, 0);
						dialog.setViewInfoString(0, res.resultMsg, 0, null);
					}
				}
				
			}
			else 
			{
				if(isActivityRunning)
				{
					MessageDialog dialog = new MessageDialog(ForgetPwdActivity.this, 0);
					dialog.setNetworkExcepter();
				}
			}
			
		};
	};

	/**
	 * Shape of the reply for both endpoints, filled by JsonUtils and read directly by handler.
	 */
	private class ResBean
	{
		private String resultCode;
		private String resultMsg;
		private String resultData;
		
	}
	

	public static void startForgetActivity(Context context,String phone,boolean isPwd)
	{
		Intent intent = new Intent(context,ForgetPwdActivity.class);
		// The extra keys must stay pwd and phone, which initCache reads.
		intent.putExtra("pwd", isPwd);
		intent.putExtra("phone", phone);
		context.startActivity(intent);
	}
	
	/**回退*/
	public void onClickForgetBack(View v) {
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isActivityRunning gates only the network-error dialog in handler.
		isActivityRunning=true;
		MobclickAgent.onResume(this);   
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isActivityRunning=false;
		MobclickAgent.onPause(this);     
	}
	private boolean isActivityRunning = true;
}
