/*
 * Logs a user in with phone and password and leads to registration or password recovery. onCreate
 * finds the views and prefills the cached phone; a service extra hides the title bar and makes the
 * back key go to the home screen instead of closing. A successful reply uses isAllowBack and the
 * previously cached user to decide between simply closing this and BundlePhoneActivity or starting
 * the welcome screen and exiting, then caches the new account and sets
 * OffOnlineService.needOffline. The static self lets BundlePhoneActivity close this screen after
 * it registers or binds.
 */
package com.elsanex.client.android.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.GetAllData;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.service.OffOnlineService;
import com.elsanex.client.android.ui.guide.SZDWellcomeActivity;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.ShowToast;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.ProgressNetwork;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录界面
 * 
 *
 */
public class LoginActivity extends BaseActivity
{
	private EditText etPhone;
	private EditText etPwd;
	private RelativeLayout relativeTitle;
	
	/**
	 * Set in onCreate and cleared by slefFinish, which BundlePhoneActivity calls after a
	 * successful bind or register.
	 */
	private static LoginActivity self=null;
	
	private UserInfoBean user;
	
	private UserCtrl ctrl;

	private boolean isActivityRunning = true;

	/**
	 * False only when the intent has a service extra; then neither the title back button nor the
	 * back key closes this screen.
	 */
	private boolean isAllowBack = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		self = this;
		
		setupView();
		setupCache();//查询缓存,如果缓存中存在"账号"那么就显示在手机号码处
		
		AppClass.addActivity(this);
	}

	private void setupCache() 
	{
		ctrl = new UserCtrl(this);
		user = ctrl.getCurrentUserInfo();
		if (user != null) 
		{
			etPhone.setText(user.userLogginPhoneCode);//显示在手机号碼
		}
		// Any non-null service value, even an empty string, counts as present.
		String isService=getIntent().getStringExtra("service");
		if(isService==null)
		{
			isAllowBack=true;
			relativeTitle.setEnabled(true);
			relativeTitle.setClickable(true);
			relativeTitle.setVisibility(View.VISIBLE);
		}
		else 
		{   //隐藏标题栏,不允许返回
			relativeTitle.setVisibility(View.INVISIBLE);
			isAllowBack=false;
		}
	}

	/**
	 * 初始化控件
	 */
	private void setupView() 
	{
		etPhone=(EditText) findViewById(R.id.login_phone_et);
		etPwd=(EditText) findViewById(R.id.login_password_et);
		relativeTitle=(RelativeLayout) findViewById(R.id.login_tile_relative);
	}

	public void onClickLoginBack(View v)   //return
	{
		if(isAllowBack)
		{
			finish();
		}
	}
	
	/** 登 录 */
	public void onclickLogin(View v) 
	{
		if(!NetWorkCore.isNetworkAvailable(this))
		{
			MessageDialog dialog = new MessageDialog(this, R.style.szd_dialog_02);
			dialog.setNetworkExcepter();
			return;
		}
		String phone = etPhone.getText().toString();  //输入的手机号
		String pwd = etPwd.getText().toString();   //输入的密码
		// Same 11-digit pattern as BundlePhoneActivity; the password is not trimmed here, so
		// spaces count toward the 6-character minimum.
		if ("".equals(phone)) 
		{
			ShowToast.show(this, "手机号码不能为空!");
		} 
		else if(!phone.matches("1[3-9][0-9]{9}")) 
		{  
			ShowToast.show(this, "手机号码不正确!");
		}
		else if(pwd.length()<6)
		{
			ShowToast.show(this, "密码不能小于6位!");
		}
		else 
		{
			LogUtils.logService("uuid:"+StaticMethod.getUUid(this));
			GetAllData.getLoginPhone(this, handler,phone,pwd);
			// Kept so handler can dismiss it on any reply.
			progress = new ProgressNetwork(this, 0);
		}
	}
	
	/**立即注册   进入 绑定注册界面*/
	public void onclickLoginRegister(View v)
	{
		BundlePhoneActivity.startBundleRegisterActivity(this,false);  
	}
	
	/**忘记密码*/
	public void onclickForget(View v) 
	{  //ForgetPwdActivity
		// Falls back to an empty phone when nothing is cached, so ForgetPwdActivity leaves its
		// field blank.
		String phone = "";
		if (user != null) 
		{
			phone = user.userLogginPhoneCode;
		}
		// true opens ForgetPwdActivity in password mode.
		ForgetPwdActivity.startForgetActivity(this, phone, true); //第三个参数注册或者 找回的界面
	}
	
	
	/**登录返回的数据*/
	private Handler handler = new Handler() 
	{
		public void handleMessage(android.os.Message msg) 
		{
			if (progress != null) 
			{
				progress.dismiss();
			}
			LogUtils.logRegister("登陆账号" + msg.obj);
			if (msg.what == 1) 
			{
				ResLoginBean log = JsonUtils.getObjFromeJSONObject(msg.obj,ResLoginBean.class);
				if(log ==null)
				{
					if(isActivityRunning)
					{
						MessageDialog dialog = new MessageDialog(LoginActivity.this, R.style.szd_dialog_02);
						dialog.setNetworkExcepter();
					}
					return;
				}
				if ("0000".equals(log.resultCode)) 
				{  //登陆成功
					
					
					
					if (log.resultData != null) 
					{
						
						// The cached user is read before updataUserInfo below, so this asks
						// whether someone was logged in before this login. If so and back is
						// allowed, the register screen and this one just close; otherwise the
						// welcome screen starts and AppClass.exitApp runs.
						if(isAllowBack&&ctrl.getCurrentUserInfo() != null)
						{
							BundlePhoneActivity.selfFinish();
							finish();
						}
						else
						{
							startActivity(new Intent(LoginActivity.this, SZDWellcomeActivity.class));
							AppClass.exitApp();
						}
						
						ctrl.updataUserInfo(log.resultData);
						//登录成功后存储userId
						StaticMethod.setCurrentUserId(log.resultData.userId, LoginActivity.this);

						// needOffline is true exactly when this device's UUID differs from the
						// clientId in the reply; equal values give false.
						OffOnlineService.needOffline=(StaticMethod.getUUid(LoginActivity.this).equals(log.resultData.clientId))?false:true;
					}
				}
				else if(isActivityRunning)
				{
					MessageDialog dialog = new MessageDialog(LoginActivity.this, R.style.szd_dialog_02);
					dialog.setViewInfoString(0, log.resultMsg, 0, null);
				}
			}
			else 
			{
				if(isActivityRunning)
				{
					MessageDialog dialog = new MessageDialog(LoginActivity.this, R.style.szd_dialog_02);
					dialog.setNetworkExcepter();
				}
			}
			
		};
	};

	//登录
	public class ResLoginBean 
	{
		private String resultCode;
		private String resultMsg;
		private UserInfoBean resultData;
	}

	private ProgressNetwork progress = null;
	
	@Override
	public void initView() {
		
	}

	@Override
	public void initCache() {
		
	}

	@Override
	public void initData() 
	{
		
	}
	/**
	 * 用于绑定或者注册订制
	 */
	public static void slefFinish()
	{
		if(self!=null)
		{
			self.finish();
			self = null;
		}
	}
	public static String IS_OFF_KEY="is_off_key";
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Always returns false, whatever the key.
		if(keyCode == KeyEvent.KEYCODE_BACK )
		{
			if(!isAllowBack)
			{
				// In service mode the back key sends the user to the home screen instead of
				// finishing, so this screen stays in place.
				Intent intent = new Intent(Intent.ACTION_MAIN);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent.addCategory(Intent.CATEGORY_HOME);
		        startActivity(intent);
			}
			else
			{
				finish();
			}
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// As in BundlePhoneActivity, sets AppClass.isLoginActivity on every resume.
		AppClass.isLoginActivity=true;
		MobclickAgent.onResume(this);   
		isActivityRunning=true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);    
		isActivityRunning=false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppClass.destory(this);
	}
}
