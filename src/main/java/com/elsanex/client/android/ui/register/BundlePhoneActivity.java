/*
 * Drives phone-number registration, or binding a phone to an existing account, in one screen: the
 * user requests an SMS code, then enters it with a password, and the screen sends either a bind or
 * a register request. The send-code reply stores the returned code in the shared static codePhone
 * and starts a countdown on the send button through delayHandler. onclickNext later compares the
 * typed code with codePhone. The mode flag isBundle comes from the intent extra that
 * startBundleRegisterActivity writes. On success the returned account is cached, LoginActivity is
 * closed through its static finisher and this screen finishes; LoginActivity can in turn close
 * this one through selfFinish.
 */
package com.elsanex.client.android.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.GetAllData;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.ShowToast;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.MessageDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册绑定手机
 * 
 *
 */
public class BundlePhoneActivity extends BaseActivity
{
	
	/**
	 * Static handle to the live instance, set in onCreate and cleared by selfFinish, so
	 * LoginActivity can close this screen after a login succeeds.
	 */
	private static BundlePhoneActivity self = null;
	private UserInfoBean user = null;
	
	private Button btnSend;
	private EditText etPhone;
	private EditText etCode;
	private EditText etPwd;
	private Button btnBundle;
	private TextView tvTitle;
	private TextView tvRegisterYet;
	
	/**获取当前的用户Bean对象*/
	private UserCtrl ctrl;
	
	//判断是否是更改或绑定的界面
	private static String isBundleKey="is_bundle_key";
	/**
	 * Stays false unless setupData finds a cached user and the intent carries true under
	 * isBundleKey; it picks the labels and which request onclickNext sends.
	 */
	private boolean isBundle=false;  //是否是绑定
	
	String phone;
	
	/**
	 * SMS code returned by the server, written by the send-code handler here and by
	 * ForgetPwdActivity's code request, and compared with the typed code in onclickNext; being
	 * static it outlives this activity.
	 */
	public static String codePhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bundle_phone);
		
		self = this;
		
		// Views must be looked up before setupData sets their text and visibility.
		setupView();
		setupData();
		

		// Registered with AppClass here and removed again through AppClass.destory in onDestroy.
		AppClass.addActivity(this);
	}

	/*
	 * 根据是否为绑定界面设置标题与提示
	 */
	private void setupData() 
	{
		ctrl = new UserCtrl(this);
		user = ctrl.getCurrentUserInfo();
		// Without a cached user none of the mode setup runs: isBundle stays false even if the
		// intent asked for binding, and the views keep their layout defaults.
		if (user != null) 
		{
			isBundle=getIntent().getBooleanExtra(isBundleKey, false);  
			if (isBundle) 
			{  //绑定
				tvTitle.setText("绑定手机号");
				etPhone.setHint("请输入要绑定的手机号码");
				btnBundle.setText("绑定");
				tvRegisterYet.setVisibility(View.VISIBLE);
				// Only bind mode shows the already-registered link, which opens LoginActivity
				// through oncLogin.
				tvRegisterYet.setOnClickListener(oncLogin());
				
			} else {
				etPhone.setHint("请输入手机号码");
				btnBundle.setText("注册");
				tvTitle.setText("注册");
				tvRegisterYet.setVisibility(View.GONE);
			}
		}
	}

	private void setupView() 
	{
		btnSend=(Button) findViewById(R.id.bundle_send_btn);//发送验证码
		etPhone=(EditText) findViewById(R.id.bundle_phone_et);  
		etCode=(EditText) findViewById(R.id.bundle_code_et);  //验证码
		etPwd=(EditText) findViewById(R.id.bundle_pwd_et);     //密码
		btnBundle=(Button) findViewById(R.id.bundle_register_btn);
		
		tvTitle=(TextView) findViewById(R.id.bundle_title_tv);   //标题
		tvRegisterYet=(TextView) findViewById(R.id.bundle_register_yet_tv);  //已注册
		btnBundle.setClickable(true);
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

	/**回退*/
	public void onClickBundleBack(View v)
	{
		finish();
	}
	/**先判断网络是否连接着,没有网络时不发短信，出现网络异常的对话框*/
	/** 发送短信验证码*/
	public void onclickSend(View v)
	{
		// Both network checks return before reading any field, so nothing is sent and the button
		// state is untouched when offline.
		if(!NetWorkCore.isNetworkAvailable(this))
		{
			MessageDialog dialog = new MessageDialog(this, R.style.szd_dialog_02);
			dialog.setNetworkExcepter();
			return;
		}
			phone = etPhone.getText().toString();
			// The pattern must match the whole string: 11 digits, a leading 1 and a second digit
			// from 3 to 9; 13812345678 passes, while 12812345678 or a 10-digit number is rejected.
			if ("".equals(phone)) 
			{
				ShowToast.showLong(this, "手机号码不能为空!");
			} 
			else if(!phone.matches("1[3-9][0-9]{9}"))
			{
				ShowToast.showLong(this, "手机号码不正确!");
			}
			else 
			{
				// The button is disabled before the reply arrives so a second request cannot
				// start; handler re-enables it or hands it to the countdown.
				GetAllData.getPhoneCode(this, handler,phone);
				//设置不能再点击   手机号间隔60秒重复发送；短信
				btnSend.setEnabled(false);
				btnSend.setText("发送中...");
			}
	}
	
	/**先判断网络是不是连接着*/
	/**下一个(完成)按钮*/
	public void onclickNext(View v) 
	{
		if(!NetWorkCore.isNetworkAvailable(this))
		{
			MessageDialog dialog = new MessageDialog(this, R.style.szd_dialog_02);
			dialog.setNetworkExcepter();
			return;
		}
		// Checks run in this order and stop at the first failure: empty code, code not 4
		// characters, code different from codePhone, empty phone, then password. The phone is only
		// checked for emptiness here, not against the number pattern.
		String code=etCode.getText().toString();  //获取短信验证码
		phone=etPhone.getText().toString();
		if("".equals(code))
		{
			ShowToast.showLong(this, "请输入短信验证码!");
		}
		else if(code.length()!=4)
		{
			ShowToast.showLong(this, "请输入正确的短信验证码!");
		}
		else if(!code.equals(codePhone))
		{
			ShowToast.showLong(this, "请输入正确的短信验证码!");
		}
		else if(TextUtils.isEmpty(phone))
		{
			ShowToast.showLong(this, "请输入正确的手机号码!");
		}
		else
		{
			// The password is trimmed before the checks, so "  abc  " becomes "abc" and is
			// rejected as shorter than 6.
			String pwd=etPwd.getText().toString().trim();
			if("".equals(pwd))
			{
				ShowToast.showLong(this, "请输入正确的密码!");
			}
			else if(pwd.length()<6)
			{
				ShowToast.show(BundlePhoneActivity.this, "密码不能小于6位！");
			}
			else
			{
				// Both requests report to handlerBundle, which reads isBundle again to pick the
				// success toast.
				if (isBundle) 
				{   //绑定
					GetAllData.getBundlePhonePassword(this ,handlerBundle, pwd,phone);
				} else 
				{  //注册
					StaticMethod.registerUserPhone(this, handlerBundle, phone, pwd);
				}
			}
		}
	}
	
	/**
	 * Receives the send-code reply: a what of 1 carries the response body in obj, any other value
	 * means the request failed and the button is re-enabled as 重新发送.
	 */
	private Handler handler = new Handler() 
	{
		public void handleMessage(android.os.Message msg) 
		{
			LogUtils.logRegister(msg.obj);
			if(msg.what==1)
			{
				ResCodeBean res = JsonUtils.getObjFromeJSONObject(msg.obj,ResCodeBean.class);
				// A body that does not parse gets the network-error dialog, shown only while the
				// screen is in the foreground.
				if(res==null)
				{
					if(isActivityRunning)
					{
						MessageDialog dialog = new MessageDialog(BundlePhoneActivity.this, R.style.szd_dialog_02);
						dialog.setNetworkExcepter();
					}
					btnSend.setText("重新发送");
					btnSend.setEnabled(true);
					return;
				}
				btnSend.setEnabled(true);
				// On result code 0000 the returned resultData becomes the code to match; the
				// countdown starts at 60 and the button, enabled just above, is disabled again
				// until it ends.
				if("0000".equals(res.resultCode))
				{
					ShowToast.showLong(BundlePhoneActivity.this, "验证码已发送，请注意查看短信!");
					codePhone = res.resultData;
					second=60;
					delayHandler.sendEmptyMessage(second);
					btnSend.setEnabled(false);
				}
				else
				{
					btnSend.setText("重新发送");
					if(isActivityRunning)
					{
						MessageDialog dialog = new MessageDialog(BundlePhoneActivity.this, R.style.szd_dialog_02);
						dialog.setViewInfoString(0, res.resultMsg, 0, null);
					}
				}
			}
			else
			{
				btnSend.setText("重新发送");
				btnSend.setEnabled(true);
			}
		};
	};

	
	/**
	 * Shape of the send-code reply, filled by JsonUtils; handler reads the fields directly.
	 */
	public class ResCodeBean
	{
		private String resultCode;
		private String resultMsg;
		private String resultData;
	}
	
	/**
	 * 延迟消息,处理倒记时
	 */
	private byte second = 60;
	/**
	 * Each message's what is the number shown; second is then decremented and reposted after 1000
	 * ms as the next what. From 60 the button shows (60)秒 down to (1)秒; handling 1 drops second to
	 * 0, which restores 重新发送 and re-enables the button.
	 */
	private Handler delayHandler = new Handler() 
	{
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			btnSend.setText("("+msg.what+")"+"秒");
			second--;
			if(second<=0)
			{
				btnSend.setText("重新发送");
				btnSend.setEnabled(true);
			}
			else if(second>0)
			{
				delayHandler.sendEmptyMessageDelayed(second, 1000);
			}
		};
	};
	
	@Override

	protected void onDestroy() {
		super.onDestroy();
		AppClass.destory(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sets the shared AppClass.isLoginActivity flag each time the screen comes to the front.
		AppClass.isLoginActivity=true;
		MobclickAgent.onResume(this);   
		// isActivityRunning is true from creation and between onResume and onPause; the handlers
		// check it so dialogs are not opened while this screen is in the background.
		isActivityRunning=true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);     
		isActivityRunning=false;
	}
	private boolean isActivityRunning = true;

	/** 跳转绑定界面方法*/
	public static void startBundleRegisterActivity(Context context,boolean isBundle) 
	{
		// The mode travels as a boolean extra under isBundleKey, which setupData reads back.
		Intent intent = new Intent(context,BundlePhoneActivity.class);
		intent.putExtra(isBundleKey, isBundle);
		context.startActivity(intent);
	}
	public static void selfFinish()    
	{
		// The null check makes repeated calls harmless, and clearing self stops a second finish on
		// the same instance.
		if (self != null) {
			self.finish();
			self = null;
		}
	}

	

	/**
	 * Reply to bind and register; resultData carries the account that is cached on success.
	 */
	public class ResbundleBean 
	{
		private String resultCode;
		private String resultMsg;
		private UserInfoBean resultData;
	}

	private Handler handlerBundle = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			LogUtils.logRegister("绑定手机:"+msg.obj);
			if (msg.what == 1) 
			{
				// A body that fails to parse is dropped here with no message.
				ResbundleBean bundle = JsonUtils.getObjFromeJSONObject(msg.obj,ResbundleBean.class);
				if(bundle!=null)
				{
					if ("0000".equals(bundle.resultCode))
					{
						if (isBundle) 
						{   //绑定
							ShowToast.show(BundlePhoneActivity.this, "绑定成功!");
						}
						else
						{
							ShowToast.show(BundlePhoneActivity.this, "注册成功!");
						}
						//登录成功后存储userId
						StaticMethod.setCurrentUserId(bundle.resultData.userId, BundlePhoneActivity.this);
						// The returned account replaces the cached user after its userId is
						// stored; then the login screen is closed so the user does not land back
						// on it, and this screen finishes.
						ctrl.updataUserInfo(bundle.resultData);
						
						LoginActivity.slefFinish();
						finish();
					} 
					else 
					{
						if(isActivityRunning)
						{
							MessageDialog dialog = new MessageDialog(BundlePhoneActivity.this, R.style.szd_dialog_02);
							dialog.setViewInfoString(0, bundle.resultMsg, 0, null);
							
							
						}
					}
				}
				
			}
			else if(isActivityRunning)
			{
				// A what other than 1 means the request failed, and gets the network-error dialog
				// when in the foreground.
				MessageDialog dialog = new MessageDialog(BundlePhoneActivity.this, R.style.szd_dialog_02);
				dialog.setNetworkExcepter();
			}
			
		};
	};
	public void onclickMessage(View v) 
	{
		// Opens ForgetPwdActivity in code mode (false) with the typed phone; its success path
		// writes codePhone, so that code can then be entered here.
		String phone = etPhone.getText().toString();
		ForgetPwdActivity.startForgetActivity(this, phone, false);
	}
	
	public View.OnClickListener oncLogin()
	{
		return new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// Opens LoginActivity through AppClass, for users who already have an account.
				AppClass.doShowActivity(LoginActivity.class, BundlePhoneActivity.this);
			}
		};
	}
	
}
