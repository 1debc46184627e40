/*
 * Home screen of the app. On creation it measures the screen, checks for a forced or periodic
 * update, offers a new user an invite-code dialog, and records that the guide has been shown.
 * Layout click callbacks open the photo, menu, goods-box and sign-in screens. The photo path
 * checks the daily limit and the lock time, then refreshes user info through the shared handler,
 * which stores lockTime in the static userLockTime for the next tap. Network results reach the UI
 * thread through Handlers, and isActivityRuning stops dialogs from appearing while the activity is
 * paused or finishing. Pressing back twice within two seconds closes every registered activity.
 */
package com.elsanex.client.android;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.AllUri;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.service.CheckUpdata;
import com.elsanex.client.android.ui.auction.GoodsBoxActivity;
import com.elsanex.client.android.ui.fun.EverydaySigninActivity;
import com.elsanex.client.android.ui.guide.SZDWellcomeActivity;
import com.elsanex.client.android.ui.menu.OptionMenuActivity;
import com.elsanex.client.android.ui.ticket.TakePhotoActivity;
import com.elsanex.client.android.utils.FileOperate;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.ShowToast;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.InputCodeDialog;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.ProgressNetwork;
import com.elsanex.client.android.view.UpdataDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends Activity implements AllUri
{
	/**
	 * Set only by the shared handler from a user-info response, and read by
	 * StaticMethod.isUserLock when the photo button is tapped; it is null until a response
	 * arrives.
	 */
	public static String userLockTime = null;
	/**
	 * NEDD_UPDATA selects the forced-update path in needUpdata. hashNewUpdata drives the periodic
	 * update prompt and also lights the message dot in onResume.
	 */
	public static boolean NEDD_UPDATA = false;
	public static String updataMessage = "";
	public static String updataVersion = "1.0";
	public static String apkUri = "http://download.app.example/sai_zd/apk/szd_compel_updata.apk";
	public static boolean hashNewUpdata = false;
	/**
	 * Holds the most recently created instance, so that the static selfFinish can finish it.
	 */
	private static MainActivity self = null;

	private UserCtrl ctrl;
	private ImageView ivMessage;
	private ImageView ivMessageCenter;
	private SaveSdcardData saveProperties, saveUser;
	/**
	 * Cleared in onPause and finish, and set again in onCreate and onResume; the network handlers
	 * check it before opening a dialog.
	 */
	private boolean isActivityRuning = true;

	/**
	 * Stays true until a home button is tapped. On exit it decides whether the onclickNothingExit
	 * event is logged.
	 */
	private boolean isNotOnclickEvent = true;

	private InputCodeDialog input = null;
	private ProgressNetwork progress = null;

	// 验证邀请码回调
	private Handler inputHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The progress dialog is dismissed first for every result, including failures.
			if (progress != null)
				progress.dismiss();
			// A what of 1 is treated as a response body to parse; any other value shows the
			// network-error dialog.
			switch (msg.what)
			{
			case 1:
				// 解析json
				Res res = JsonUtils.getObjFromeJSONObject(msg.obj, Res.class);
				if (res != null)
				{
					// Result code "0000" counts as success. The code then shows the reward
					// message, stores is_input_invite_code in this user's store so the dialog is
					// not offered again, and closes the input dialog. Any other code shows the
					// server's resultMsg instead.
					if ("0000".equals(res.resultCode))
					{
						// 输入成功
						new MessageDialog(MainActivity.this, 0).setViewInfoString(0, "邀请码验证成功，你和好友各获得200金币！", 0, null);
						// 保存状态
						if (saveUser != null)
							saveUser.saveObj(is_input_invite_code, "true");
						if (input != null)
							input.dismiss();
					} else
					if (isActivityRuning)
					{
						MessageDialog dialog = new MessageDialog(MainActivity.this, 0);
						dialog.setViewInfoString(0, res.resultMsg, 0, null);
					}
				}
				break;
			default:
				if (isActivityRuning)
				{
					MessageDialog dialog = new MessageDialog(MainActivity.this, 0);
					dialog.setNetworkExcepter();
				}
				break;
			}
		}
	};

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			LogUtils.logSignAcount("自动注册-用户信息:" + msg.obj);
			// This handler is shared by automatic registration and the profile refresh. An
			// unparsable response, or one with no resultData, leaves userLockTime and the stored
			// user unchanged.
			SZDWellcomeActivity.ResUserBean res = JsonUtils.getObjFromeJSONObject(msg.obj, SZDWellcomeActivity.ResUserBean.class);
			if (res != null && res.resultData != null)
			{
				userLockTime = res.resultData.lockTime;
				ctrl.updataUserInfo(res.resultData);
			}
		}
	};

	private Animation anim = null;
	private boolean isShowComplete = false;
	private boolean isFirstEvent = true;
	/**
	 * Window in milliseconds for the second back press: backHandler clears the waiting state once
	 * 2000 ms have passed.
	 */
	private final int BACK_TIME = 2000;
	private Handler backHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			isFirstEvent = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppClass.setupScreen(this);
		// Binds ivMessage and ivMessageCenter, which onResume uses, so it must run before the
		// first onResume.
		setupData();

		isActivityRuning = true;
		// ctrl must exist before any response reaches the shared handler, which calls
		// updataUserInfo on it.
		ctrl = new UserCtrl(this);
		// Loads the breathing animation that onResume starts on the message dot.
		showSignState();

		self = this;
		needUpdata();
		isNotOnclickEvent = true;
		isSdcardToast();
		saveProperties = new SaveSdcardData(this, properties_dir);
		// The guide_first_show flag is written as "true" on every creation of this screen.
		saveProperties.saveObj(guide_first_show, "true");
		// Registers with AppClass so that exitApp can finish this activity.
		AppClass.addActivity(this);
	}

	/**
	 * 判断sdcard 是否安装
	 */
	private void isSdcardToast()
	{
		// A missing sdcard only shows a notice; setup continues regardless.
		if (!FileOperate.sdcardExist())
			new MessageDialog(this, R.style.szd_dialog_02).setViewInfo(0, R.string.sdcard_not_toast, 0, null);
		// 判断是否有验证码
		UserInfoBean userInfo = new UserCtrl(this).getCurrentUserInfo();
		if (userInfo != null)
		{
			// The store is keyed by userId, so the invite-code flag is tracked separately for each
			// user.
			saveUser = new SaveSdcardData(this, userInfo.userId);
			// 新用户才能激活邀请码
			if (saveUser.getObj(is_input_invite_code) == null && TextUtils.isEmpty(userInfo.recommendedUserId) && StaticMethod.isNewUser(userInfo.createTime))
			{
				// Offered only when the flag is unset, the user has no recommender, and
				// StaticMethod.isNewUser accepts the creation time.
				this.input = new InputCodeDialog(this, 0);
				input.setViewInfo(new InputCodeDialog.TextComoleteListener()
				{
					@Override
					public void textComplete(String value)
					{
						// Requires exactly six ASCII letters or digits. For example, "ab12CD" is
						// sent, while "ab12C" or "ab12C!" only shows the error message.
						if (value.matches("[0-9A-Za-z]{6}"))
						{
							String url = INPUT_CODE_URI + "?chownId=";
							try
							{
								// If encoding throws, the raw value is appended unchanged.
								value = URLEncoder.encode(value, CHARTSET_NAME);
							} catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
							}
							// The URL is built by concatenation as
							// INPUT_CODE_URI?chownId=<userId>&recommendedId=<encoded code>; only
							// the code is URL-encoded.
							url += (userInfo.userId + "&recommendedId=" + value);
							// The request is issued before the progress dialog is created, and
							// inputHandler dismisses that dialog when the result arrives.
							NetWorkCore.doPost(url, null, inputHandler, MainActivity.this);
							progress = new ProgressNetwork(MainActivity.this, 0);
						} else
						{
							new MessageDialog(MainActivity.this, 0).setViewInfoString(0, "验证码不正确!只能是六位数字和字母", 0, null);
						}
					}
				}, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Skipping records the flag as well, so this user is not asked again.
						input.dismiss();
						saveUser.saveObj(is_input_invite_code, "true");
					}
				});
			}
		}
	}

	private void showSignState()
	{
		anim = AnimationUtils.loadAnimation(this, R.anim.breathe_alpha);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		isActivityRuning = false;
		MobclickAgent.onPause(this);
	}

	private void setupData()
	{
		ivMessage = (ImageView) findViewById(R.id.main_message_iv);
		ivMessageCenter = (ImageView) findViewById(R.id.main_message_center_iv);
		ivMessage.setClickable(true);

		String msg = this.getIntent().getStringExtra("updata_msg");
		if (msg != null)
		{
			String name = this.getIntent().getStringExtra("name");
		}
	}

	public void onClickBtnHomeSZD(View view)
	{
		MobclickAgent.onEvent(this, "onclickPhotoBtn");
		isNotOnclickEvent = false;
		UserInfoBean userInfo = new UserCtrl(MainActivity.this).getCurrentUserInfo();
		// With no stored user, registration starts through the shared handler, and the flow still
		// continues to the lock check and the photo screen.
		if (userInfo == null)
		{
			// 去注册用户
			StaticMethod.registerUser(MainActivity.this, handler);
		} else
		{
			LogUtils.logMain("晒单数:" + userInfo.theDayShowDetailCount);
			// A count of 5 or more shows the limit dialog and returns before the lock check,
			// navigation and refresh. For example, 5 stops here, while 4 continues.
			if (userInfo.theDayShowDetailCount >= 5)
			{
				if (isActivityRuning)
					new MessageDialog(this, R.style.szd_dialog_02).setViewInfo(0, R.string.szd_number_toast, 0, null);
				return;
			}
		}
		LogUtils.logMain("锁住时间:" + userLockTime);
		// userLockTime comes from the previous response, because the refresh below is only
		// requested after this check.
		if (StaticMethod.isUserLock(userLockTime))
		{
			MessageDialog dialog = new MessageDialog(this, R.style.szd_dialog_02);
			dialog.setViewInfoString(0, "此账号已被锁定，解锁时间:" + StaticMethod.formatDay(userLockTime), 0, null);
		} else
		{
			// 跳转拍照
			AppClass.doShowActivity(TakePhotoActivity.class, this);
		}
		// 刷新用户信息
		if (userInfo != null)
		{
			CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userInfo.userId));
			params.add(new BasicNameValuePair("scope", "1"));
			String url = PERSONAL_URI;
			// The response goes to the shared handler, which updates userLockTime and the stored
			// user in time for the next tap.
			NetWorkCore.doGet(url, params, handler, this);
		}

	}

	public void onClickBtnHomeUser(View view)
	{
	}

	public void onClickBtnHomeMenu(View view)
	{
		MobclickAgent.onEvent(this, "onclickMenuBtn");
		isNotOnclickEvent = false;
		AppClass.doShowActivity(OptionMenuActivity.class, this);
	}

	public void onClickBtnHomeShop(View view)
	{
		MobclickAgent.onEvent(this, "onclickGooxboxBtn");
		isNotOnclickEvent = false;
		// 跳转到我的夺宝
		AppClass.doShowActivity(GoodsBoxActivity.class, this);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		new SaveSdcardData(this, properties_dir);
		isActivityRuning = true;
		AppClass.setupScreen(this);
		MobclickAgent.onResume(this);
		LogUtils.logMain("new-msg:" + AppClass.newMessage);
		// The dot is updated only once a message summary exists; while newMessage is null, the
		// indicator is left as it is.
		if (AppClass.newMessage != null)
		{
			ivMessage.setClickable(true);
			// Shown when any source is pending. For example, systemCount 0, hashNewUpdata false
			// and tmpIncludedCount 2 still shows the animated dot.
			if (AppClass.newMessage.systemCount > 0 || hashNewUpdata || AppClass.newMessage.tmpIncludedCount > 0)// 显示提示小点
			{
				ivMessage.setBackgroundResource(R.drawable.main_message_selector);
				ivMessageCenter.setVisibility(View.VISIBLE);
				ivMessageCenter.startAnimation(anim);
			}

			// This is the exact complement of the condition above, so exactly one of the two
			// branches runs.
			if ((AppClass.newMessage.systemCount <= 0 && !hashNewUpdata && AppClass.newMessage.tmpIncludedCount <= 0))
			{
				ivMessage.clearAnimation();
				ivMessage.setBackgroundResource(R.drawable.main_setting_selector);
				ivMessageCenter.setVisibility(View.INVISIBLE);
				ivMessageCenter.clearAnimation();
			}

			// Resetting isShowComplete lets the forced-update button start a download again.
			isShowComplete = false;
		}

	}

	private void needUpdata()
	{
		// Forced path: the dialog cannot be cancelled, and its only action starts the APK
		// download.
		if (NEDD_UPDATA)
		{
			UpdataDialog dialog = new UpdataDialog(this, R.style.szd_dialog_02);
			// Relays download progress from CheckUpdata, passed in msg.what, to the dialog.
			final Handler h = new Handler()
			{

				@Override
				public void handleMessage(Message msg)
				{
					dialog.setProgress(msg.what);
				}

			};
			dialog.setViewInfo(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// isShowComplete stops repeated taps from starting a second download.
					if (!isShowComplete)
					{
						isShowComplete = true;
						String markUrl = APK_VERSION_URI;
						CheckUpdata.downLoadNewApk(apkUri, markUrl, MainActivity.this, h);
					}
				}
			});
			dialog.setCancelable(false);
		} else
		{
			if (hashNewUpdata)
			{
				// 按时间间隔提示更新
				SaveSdcardData save = new SaveSdcardData(this, properties_dir);
				Date date = (Date) save.getObj(update_date);
				Date nowDate = new Date();
				if (date == null || StaticMethod.isUpdataShow(date, nowDate))
				{
					if (hashNewUpdata)
					{
						Handler onclickHandler = new Handler()
						{
							@Override
							public void handleMessage(Message msg)
							{
								// A value above 90 keeps hashNewUpdata true; anything else clears
								// it, which onResume then reflects in the message dot.
								if (msg.what > 90)
									hashNewUpdata = true;
								else
									hashNewUpdata = false;
							}
						};
						CheckUpdata updata = new CheckUpdata(this, updataMessage, updataVersion, apkUri, true);
						updata.setOnclickHandler(onclickHandler);
						// The current date is saved as soon as the prompt is created, so the next
						// prompt waits a full interval whatever the user chooses.
						save.saveObj(update_date, nowDate);
					}
				}
			}

		}
	}

	/**
	 * JsonUtils fills these fields from response keys with the same names.
	 */
	public class Res
	{
		public String resultCode, resultData, resultMsg;
	}

	private class ResoultBean implements Serializable
	{
		public UserInfoBean resultData;
	}

	private class ResBean
	{
		public String resultCode;
		public SystemCount resultData;
	}

	private class SystemCount
	{
		public int systemCount, profitCount;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The repeat-count check ignores auto-repeat events while the key is held down.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (isFirstEvent)
			{
				ShowToast.show(this, getResources().getString(R.string.press_back_again));
				// Message 1, sent after BACK_TIME, re-arms isFirstEvent, so a second press must
				// come within 2000 ms.
				backHandler.sendEmptyMessageDelayed(1, BACK_TIME);
				isFirstEvent = false;
			} else
			{
				if (isNotOnclickEvent)
					MobclickAgent.onEvent(this, "onclickNothingExit");
				// 退出应用
				AppClass.exitApp();
				// selfFinish then finishes the instance stored in self, which may differ from this
				// one, and clears the reference.
				this.finish();
				selfFinish();
			}

		}
		// Back is always consumed, so the system never finishes this activity on the first press.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public static void selfFinish()
	{
		// self is cleared after its first use, so a later call only logs.
		if (self != null)
		{
			self.finish();
			self = null;
		} else
			LogUtils.logMain("self:" + self);
	}

	@Override
	public void finish()
	{
		// Clearing the flag before finishing makes pending handler callbacks skip their dialogs.
		isActivityRuning = false;
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes this activity from the AppClass list, so exitApp no longer touches it.
		AppClass.destory(this);
	}

	public void onclickFun(View v)
	{
		AppClass.doShowActivity(EverydaySigninActivity.class, this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// The window has been laid out by the time focus changes, so the visible frame can be
		// measured here. This runs on every focus gain and loss.
		setupActivityParams();
	}

	private void setupActivityParams()
	{
		Rect outRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		LogUtils.logView("activity-height:" + outRect.height());
		LogUtils.logView("activity-width:" + outRect.width());
		AppClass.ActivityHeight = outRect.height();
		AppClass.ActivityWidth = outRect.width();
	}
}
