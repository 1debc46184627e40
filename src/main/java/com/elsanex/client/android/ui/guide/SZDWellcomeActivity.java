/*
 * Runs the app's start screen: on first launch it shows a swipeable guide, otherwise a brief sign
 * screen, and then opens MainActivity. onCreate picks the screen from a saved flag, and the timed
 * messages 3 and then 2 on selfHandler drive the automatic move to the main screen. In the same
 * pass setupPlushData enables push and calls uplooadAllData, which either signs in the stored user
 * (reply to signHandler) or registers a new one (reply to handler). Both paths then start
 * postThread, whose execPost walks uriArray one request at a time, sharing userId, index and
 * listTask. Pausing clears isActivityRuning and finishes the screen, so timed messages still
 * queued do nothing.
 */
package com.elsanex.client.android.ui.guide;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.MainActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.MsgListBean;
import com.elsanex.client.android.bean.PrizeInfoBean;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.AllUri;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.service.OffOnlineService;
import com.elsanex.client.android.utils.FileOperate;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SZDWellcomeActivity extends BaseActivity implements AllUri {
	/**
	 * Set to true every time doShowMainisplay runs; it is static, so the value outlives this
	 * activity instance.
	 */
	private static boolean boolHomeActive = false;
	private static int APPLY_NUMBER = 0;
	private SaveSdcardData saveProperties;
	private AppClass selfApp;
	private UserCtrl userCtrl;
	private String userId;

	/**
	 * AppClass.exitApp is called before anything else, and this activity is only added to AppClass
	 * at the end of onCreate.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppClass.exitApp();
		selfApp = (AppClass) getApplication();
		saveProperties = new SaveSdcardData(this, properties_dir);
		
		// Runs before setupPlushData, which then decides between signing in and registering.
		getOldUserInfo();

		// A missing guide_first_show value means the guide layout and gesture detector are set up.
		// Otherwise message 3 is posted after 100 ms, which shows the sign layout and opens the
		// main screen 2000 ms later. Nothing shown here writes guide_first_show.
		if (saveProperties.getObj(guide_first_show) == null) {
			setContentView(R.layout.activity_guide_display);
			viewFlipperMain = (ViewFlipper) findViewById(R.id.viewFlipperMain);
			detector = new GestureDetector(this, onGestureEvent);
			viewFlipperMain.setDisplayedChild(0);
		} else {
			System.gc();
			selfHandler.sendEmptyMessageDelayed(3, 100);
		}
		selfHandler.sendEmptyMessageDelayed(0, 1000);

		setupPlushData();
		copyOldDataAndDelete();
		AppClass.addActivity(this);
	}
	
	/**
	 * Looks for a UserInfoBean in the old_user store; when one is found it is passed to
	 * StaticMethod.setOldUserData, and a null result is only logged.
	 */
	private void getOldUserInfo() {
		SaveSdcardData userSave = new SaveSdcardData(this, old_user);
		UserInfoBean userInfoBean = (UserInfoBean) userSave.getObj(old_user_info);
		if (userInfoBean != null) {
			LogUtils.logSignAcount("得到了上个版本的用户：" + userInfoBean.userId);
			StaticMethod.setOldUserData(this, userInfoBean);
		} else
			LogUtils.logSignAcount("没用上个版本的用户：");
	}

	private void copyOldDataAndDelete() {
		FileOperate.deleteSdcardDirectory(temp_dir, false);
	}

	/**
	 * Called on every focus gain and loss, so AppClass.ActivityHeight and ActivityWidth are
	 * refreshed each time.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		setupActivityParams();
	}

	/**
	 * 设置当前activity的显示窗口大小
	 */
	private void setupActivityParams() {
		// getWindowVisibleDisplayFrame gives the part of the window not covered by system
		// decorations such as the status bar, so the stored size is the usable area.
		Rect outRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		LogUtils.logView("activity-height:" + outRect.height());
		LogUtils.logView("activity-width:" + outRect.width());
		AppClass.ActivityHeight = outRect.height();
		AppClass.ActivityWidth = outRect.width();
	}

	/**
	 * 开启推送服务
	 */
	private void setupPlushData() {
		// Push is enabled before the registration id is read; uplooadAllData also accepts a null
		// id.
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();

		userCtrl = new UserCtrl(SZDWellcomeActivity.this);
		AppClass.UMID = UmengRegistrar.getRegistrationId(this);
		LogUtils.logService("友盟id:" + AppClass.UMID);
		uplooadAllData(AppClass.UMID);

		// OffOnlineService is started every time this screen is created.
		Intent serviceIntent = new Intent(this, OffOnlineService.class);

		startService(serviceIntent);
	}

	@Override
	public void finish() {
		Log.d("ttt", "finish--guide");
		super.finish();
	}

	/**
	 * 显示主界面
	 */
	private void doShowMainisplay() {
		// 跳转到Main界面
		boolHomeActive = true;
		// Up to three optional extras from the launching intent are forwarded; note that apk_url
		// is passed on under the key "url".
		Intent intentScanMain = new Intent(SZDWellcomeActivity.this, MainActivity.class);

		if (getIntent() != null) {
			String updataMsg = getIntent()
					.getStringExtra("updata_msg");
			if (updataMsg != null) {
				intentScanMain.putExtra("updata_msg", updataMsg);
			}

			String updataName = getIntent().getStringExtra(
					"version_name");

			if (updataName != null) {
				intentScanMain.putExtra("version_name", updataName);
			}

			String apkUrl = getIntent().getStringExtra("apk_url");

			if (apkUrl != null) {
				intentScanMain.putExtra("url", apkUrl);
			}
		}

		// finish runs after the start call, so Back from the main screen does not return here.
		AppClass.startActivity(intentScanMain, SZDWellcomeActivity.this);
		finish();
	}

	/**
	 * Stays null unless the guide layout was chosen in onCreate; onTouchEvent checks for this.
	 */
	private GestureDetector detector = null;
	private ViewFlipper viewFlipperMain = null;
	private int times = 0;
	private GestureDetector.OnGestureListener onGestureEvent = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		// A horizontal move of more than 80 px counts as a swipe and vertical movement is ignored.
		// For example, e1.x = 300 and e2.x = 150 gives 150 > 80, so the next page is shown unless
		// the last child is already displayed. Velocities are ignored and the method always
		// returns false.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			if (e1 == null || e2 == null) {
				return false;
			}
			if ((e1.getX() - e2.getX()) > 80) {
				// 避免在下一屏的时候多次响应手势
				if (viewFlipperMain.getDisplayedChild() != viewFlipperMain
						.getChildCount() - 1) {
					viewFlipperMain.setInAnimation(AnimationUtils.loadAnimation(SZDWellcomeActivity.this,
							R.animator.szd_fv_push_left_in));
					viewFlipperMain.setOutAnimation(AnimationUtils.loadAnimation(SZDWellcomeActivity.this, R.animator.szd_fv_push_left_out));
					viewFlipperMain.showNext();
				}
			}
			// Right swipes go back only when the current page is not the first, so page 0 never
			// wraps around.
			if (viewFlipperMain.getDisplayedChild() != 0) {
				if ((e2.getX() - e1.getX()) > 80) {
					viewFlipperMain.setInAnimation(AnimationUtils.loadAnimation(SZDWellcomeActivity.this,
							R.animator.szd_fv_push_right_in));
					viewFlipperMain.setOutAnimation(AnimationUtils.loadAnimation(SZDWellcomeActivity.this, R.animator.szd_fv_push_right_out));
					viewFlipperMain.showPrevious();
				}
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

	};

	/**
	 * Cleared in onPause so that delayed selfHandler messages arriving after the screen has left
	 * the foreground are dropped.
	 */
	boolean isActivityRuning = true;
	/**
	 * Message 3 swaps in the sign layout and schedules message 2 two seconds later; message 2
	 * opens the main screen.
	 */
	private Handler selfHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isActivityRuning)
				switch (msg.what) {
				case 2:
					doShowMainisplay();
					break;
				case 3:
					setContentView(R.layout.activity_guide_sign);
					LinearLayout guideSignLayout = (LinearLayout) findViewById(R.id.guide_sign_iv);
					selfHandler.sendEmptyMessageDelayed(2, 2000);
					break;
				}
		};
	};

	/**
	 * Same effect as onclickStartNow; the View argument is ignored.
	 */
	public void onClickBtnSkip(View view) {
		doShowMainisplay();
	}

	/**
	 * Touch events are routed to the guide's gesture detector only when it exists; on the sign
	 * screen they are not consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return detector != null ? detector.onTouchEvent(event) : false;
	}

	public void onclickStartNow(View v) {
		doShowMainisplay();
	}

	/**
	 * Finishing in onPause means this screen closes whenever it leaves the foreground, including
	 * just after it launches the main screen.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isActivityRuning = false;
		finish();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		AppClass.isLoginActivity = false;
	}

	public void initView() {
	};

	public void initCache() {
	};

	public void initData() {
	};

	/**
	 * Shape of the registration reply as parsed by JsonUtils in handler.
	 */
	public class ResUserBean {
		public String resultCode;
		public String resultMsg;
		public AddRes resultAddedData;
		public UserInfoBean resultData;
	}

	private class AddRes {
		public boolean update;
	}

	/**
	 * 用户每日登录后得到的结果
	 * */
	private class ResNumber {
		public String resultCode;
		public String resultMsg;
		public String resultInfo;
		public AddRes resultAddedData;
		public UserInfoBean resultData;
	}

	/**
	 * Result code 0000 with user data stores the user id and updates the user info. Result code
	 * 3001 calls StaticMethod.registerUser with this same handler, so its reply comes back here.
	 * The update flag is copied whenever resultAddedData is present, whatever the code.
	 */
	private Handler signHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtils.logSignAcount("每日登录结果:" + msg.obj);
			ResNumber resSign = JsonUtils.getObjFromeJSONObject(msg.obj,
					ResNumber.class);
			if (resSign != null) {
				if ("0000".equals(resSign.resultCode)) {
					if (resSign.resultData != null) {
						userId = resSign.resultData.userId;
						StaticMethod.setCurrentUserId(userId, SZDWellcomeActivity.this);
						userCtrl.updataUserInfo(resSign.resultData);
					}
				} else if ("3001".equals(resSign.resultCode)) {
					StaticMethod
							.registerUser(SZDWellcomeActivity.this, signHandler);
				}

				if (resSign.resultAddedData != null) {
					// 提示更新信息
					MainActivity.NEDD_UPDATA = resSign.resultAddedData.update;
				}
			}
		}
	};
	/**
	 * 责任链，提交数据给服务器
	 */
	private final int SYS_WHAT_FLAG = 10;
	/**
	 * Position in uriArray of the request execPost is sending; it is only ever increased, so the
	 * chain runs once per activity instance.
	 */
	private int index = 0;
	/**
	 * Form parameters for the current request; each branch of execPost rebuilds the list for the
	 * next URL in uriArray.
	 */
	private CopyOnWriteArrayList<NameValuePair> listTask = null;
	/**
	 * Order matters: execPost parses entry 0 as the prize list, 1 as the version check and 2 as
	 * the prize history.
	 */
	private String[] uriArray = { "http://203.0.113.1/sai_zd/service/lottery!leaf.cy",
			"http://203.0.113.1/sai_zd/service/app!version.cy?msg=android",
			"http://203.0.113.1/sai_zd/service/lottery!historyLeaf.cy" };
	/**
	 * SYS_WHAT_FLAG sends a GET for up to 30 messages for userId with this same handler as
	 * callback, so the reply arrives as message 1.
	 */
	private Handler systemNewMsgHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == SYS_WHAT_FLAG) {
				String uri = "http://203.0.113.1/sai_zd/service/msg!list.cy" + "?messageBaseType=5"
						+ "&chownId=" + userId + "&maxPageSize=30";
				NetWorkCore.doGet(uri, null, systemNewMsgHandler,
						SZDWellcomeActivity.this);
			} else if (msg.what == 1) {
				MessageResBean result = JsonUtils.getObjFromeJSONObject(
						msg.obj, MessageResBean.class);
				if (result != null && result.resultData != null) {
					SaveSdcardData save = new SaveSdcardData(
							SZDWellcomeActivity.this, userId);
					ArrayList<MsgListBean.MessageBean> leaf = result.resultData.leafData;
					if (leaf != null) {
						LogUtils.logOneself("访问了多少条新的消息:" + leaf.size());
						// The list order is flipped before it is saved under user_message in the
						// store named by userId.
						Collections.reverse(leaf);
						save.saveObj(user_message, leaf);
					}
				}
			}
		}

	};

	private class ResMessageBean {
		private MsgListBean resultData;
	}

	private class ResBean {
		public String resultCode;
		public SystemCount resultData;
	}

	private class SystemCount {
		public int systemCount;
	}

	/**
	 * Handles the registration reply: on result code 0000 with user data it keeps lockTime and
	 * userId, updates the user, starts the preload chain and then signs the new user in.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtils.logSignAcount("自动注册-用户信息:" + msg.obj);
			ResUserBean res = JsonUtils.getObjFromeJSONObject(msg.obj,
					ResUserBean.class);
			if (res != null && "0000".equals(res.resultCode)) {
				if (res.resultData != null) {
					MainActivity.userLockTime = res.resultData.lockTime;
					userId = res.resultData.userId;
					userCtrl.updataUserInfo(res.resultData);
					// This call and the one in uplooadAllData lie on separate branches of
					// uplooadAllData, so one launch takes only one of them.
					postThread.start();
					// 在线登录用户信息
					NetWorkCore.doGet(
							"http://203.0.113.1/sai_zd/service/user!signIn.cy" + "?chownId=" + userId + "&scope=3&"
									+ "appVersion=5"
									+ "&msg=Android", null, signHandler,
							SZDWellcomeActivity.this);

				}

				if (res.resultAddedData != null) {
					LogUtils.logMain("第一次注册，是否需要更新:" + res.resultAddedData.update);
					// 提示更新信息
					MainActivity.NEDD_UPDATA = res.resultAddedData.update;
				}
			}
		}
	};

	/**
	 * A stored current user leads to a sign-in request plus the preload thread. With no stored
	 * user, a registration request built from the device id is sent, and its reply goes to
	 * handler.
	 */
	private void uplooadAllData(String deveiceId) {
		if (userCtrl.getCurrentUserInfo() != null) {
			// 非第一次使用
			CopyOnWriteArrayList<NameValuePair> listTask = new CopyOnWriteArrayList<NameValuePair>();
			userId = userCtrl.getCurrentUserInfo().userId;
			listTask.add(new BasicNameValuePair("userId", userId));
			listTask.add(new BasicNameValuePair("scope", "1"));
			if (deveiceId == null) {
				NetWorkCore.doGet(
						"http://203.0.113.1/sai_zd/service/user!signIn.cy" + "?chownId=" + userId + "&scope=3&"
								+ "appVersion=5"
								+ "&msg=Android", null, signHandler,
						SZDWellcomeActivity.this);
			} else {
				// 在线登录用户信息
				NetWorkCore.doGet(
						"http://203.0.113.1/sai_zd/service/user!signIn.cy" + "?chownId=" + userId + "&scope=3&"
								+ "appVersion=5"
								+ "&msg=" + "Android", null, signHandler,
						SZDWellcomeActivity.this);
			}

			postThread.start();
		} else {
			// 第一次注册
			final String phoneCode = StaticMethod
					.getDeviceId(SZDWellcomeActivity.this);
			final String url = "http://203.0.113.1/sai_zd/service/user!register.cy" + "?userDeviceType=Android" + "&&"
					+ "appVersion=5" + "&"
					+ "userRegisterPhoneCode=" + phoneCode + "&msg="
					+ "Android";
			NetWorkCore.doGetNotNetwork(url, null, handler);
		}
		// In the registration branch the reply has not arrived yet, so this logs the userId held
		// before the call.
		LogUtils.logMain("userId:" + userId);
	}

	/**
	 * Runs the preload chain off the main thread with 10-second connect and read timeouts; the
	 * first request sends chownId and maxPageSize=30.
	 */
	private Thread postThread = new Thread() {
		public void run() {
			HttpClient clients = new DefaultHttpClient();
			clients.getParams()
					.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
							10000);
			clients.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					10000);
			HttpPost post = new HttpPost();
			post.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			listTask = new CopyOnWriteArrayList<NameValuePair>();
			listTask.add(new BasicNameValuePair("chownId", userId));
			listTask.add(new BasicNameValuePair("maxPageSize", "30"));
			execPost(post, clients);
		};
	};

	/** Post请求访问服务器 */
	private void execPost(HttpPost post, final HttpClient client) {
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(listTask,
					HTTP.UTF_8);
			post.setEntity(entity);
			// Each URL is passed through NetWorkCore.toServer before use, and the same HttpPost
			// object is reused for every request.
			post.setURI(new URI(NetWorkCore.toServer(uriArray[index])));
			HttpResponse resp = client.execute(post);
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String str = EntityUtils.toString(resp.getEntity(), CHARTSET_NAME);
				switch (index) {
				case 0:
					LogUtils.logMain("预加载抽奖列表:");
					PrizeRes resAuction = JsonUtils.getObjFromeJSONObject(str,
							PrizeRes.class);
					if (resAuction == null) {
						break;
					}
					if (resAuction.resultData == null
							|| resAuction.resultData.leafData == null) {
						break;
					}

					// The image list goes to loadPrizeImgHandler, which was created with the
					// activity, so image loading starts from that thread rather than from
					// postThread.
					Message auctionMsg = loadPrizeImgHandler.obtainMessage();
					auctionMsg.obj = resAuction.resultData.leafData;
					loadPrizeImgHandler.sendMessage(auctionMsg);

					SaveSdcardData saveGoods = new SaveSdcardData(this, fix_dir);
					saveGoods.saveObj(prize_list, resAuction.resultData.leafData);
					// Sets up the parameters for the next request, the version check.
					listTask.clear();
					listTask.add(new BasicNameValuePair("chownId", userId));
					break;

				case 1:
					// 版本更新
					LogUtils.logMain("版本更新结果:" + str);
					VersionBean res = JsonUtils.getObjFromeJSONObject(str,
							VersionBean.class);
					if (res == null) {
						return;
					}
					if ("0000".equals(res.resultCode) && res.resultData != null) {
						if (res.resultData.version == null)
							res.resultData.version = "1.0";
						if (res.resultData.msg == null)
							res.resultData.msg = "";

						// The server version is parsed as a double; a missing value becomes "1.0".
						// For example, a local 2.0 against "2.1" flags an update. Non-numeric text
						// throws NumberFormatException, which is caught below, and the chain
						// continues.
						if (AppClass.nowViersionCode < Double
								.parseDouble(res.resultData.version)) {
							MainActivity.hashNewUpdata = true;
							// message[0] is the text before the first "####", or the whole message
							// when there is none; for "Fix####More" it is "Fix".
							String[] message = res.resultData.msg.split("####");
							MainActivity.updataMessage = res.resultData.msg;
							MainActivity.updataVersion = message[0];
							MainActivity.apkUri = res.resultData.url;
						} else {
							MainActivity.hashNewUpdata = false;
						}
					}
					// Sets up the parameters for the prize-history request.
					listTask.clear();
					listTask.add(new BasicNameValuePair("chownId", userId));
					listTask.add(new BasicNameValuePair("maxPageSize", "30"));
					break;
				case 2:
					// 最新开奖
					LogUtils.logMain("预加载最新开奖:");
					PrizeRes goods = JsonUtils.getObjFromeJSONObject(str,
							PrizeRes.class);
					if (goods != null) {
						// Any code other than 0000 returns at once, so nothing is saved and no
						// further requests follow.
						if (!TextUtils.equals("0000", goods.resultCode)) {
							return;
						}

						SaveSdcardData savePrizeHistory = new SaveSdcardData(this,
								userId);

						if (goods.resultData != null) {
							LogUtils.logMain("预加载兑换列表的图片:");
							if (goods.resultData.leafData != null) {
								Message conMsg = loadPrizeImgHandler
										.obtainMessage();
								conMsg.obj = goods.resultData.leafData;
								loadPrizeImgHandler.sendMessage(conMsg);
							}

							savePrizeHistory.saveObj(prize_history_list,
									goods.resultData.leafData);
						}
					}
					listTask.clear();
					break;
				case 3:
					HelpCountBean help = JsonUtils.getObjFromeJSONObject(str,
							HelpCountBean.class);
					if (help == null || help.resultData == null) {
						return;
					}

					SaveSdcardData saveHelp = new SaveSdcardData(this, userId);
					saveHelp.saveObj(help_count, help.resultData.count);
					break;
				}

			} else {
				LogUtils.logMain("not ok");
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogUtils.logApplication("Exception");
		} catch (URISyntaxException | NumberFormatException e) {
			e.printStackTrace();
		}
		// Advances to the next URL whether or not this request succeeded.
		index++;
		if (index < uriArray.length) {
			execPost(post, client);
		}
	}

	private class VersionBean {
		private String resultCode;
		private String resultMsg;
		private VersionInfoBean resultData;
	}

	private class VersionInfoBean {
		private String version;
		private String msg;
		private String url;
	}

	private class MessageResBean {
		private MsgListBean resultData;
	}

	private class PrizeRes implements Serializable {
		private String resultCode;
		private String resultMsg;
		private PrizeListBean resultData;
	}

	private class PrizeListBean {
		private ArrayList<PrizeInfoBean> leafData;
	}

	private class HelpCountBean {
		private String resultCode;
		private String resultMsg;
		private CountBean resultData;
	}

	private class CountBean {
		private int count;
		private String freezeTime;
	}
	
	/**
	 * Receives a list of PrizeInfoBean and, for each one, loads only the first entry of
	 * lotteryImgs before the "###" separator.
	 */
	private Handler loadPrizeImgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			@SuppressWarnings("unchecked")
			ArrayList<PrizeInfoBean> list = (ArrayList<PrizeInfoBean>) msg.obj;

			if (list != null) {
				LogUtils.logMain("预加载抽奖列表的图片:" + list.size());
				for (PrizeInfoBean gb : list) {
					selfApp.loadImg
							.loadImg(gb.lotteryImgs.split("###")[0]);
				}
			}
		};
	};

	/**
	 * Tells AppClass that this activity is gone, matching the addActivity call in onCreate.
	 */
	protected void onDestroy() {
		super.onDestroy();
		AppClass.destory(this);
	}

}
