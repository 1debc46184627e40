/*
 * Holds process-wide state for the app: static screen metrics, layout ratios, validation patterns
 * and flags that activities read and write directly, plus a list of open activities so they can
 * all be closed at once. onCreate runs first in the process. It creates that list, reads the
 * installed version code, prepares storage directories and the image loader, installs the crash
 * catcher when debug display is off, and registers the Umeng push handlers. Activities are
 * expected to call addActivity when created, destory when leaving, and setupScreen to refresh the
 * screen fields; the static start helpers apply one shared slide transition.
 */
package com.elsanex.client.android;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elsanex.client.android.bean.NewMessageBean;
import com.elsanex.client.android.http.LoadSimpleImg;
import com.elsanex.client.android.utils.CatchException;
import com.elsanex.client.android.utils.FileOperate;
import com.elsanex.client.android.utils.LogUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.text.SimpleDateFormat;
import java.util.LinkedList;

/**
 * Application规则文件
 * 
 * AppClass
 * 
 */
public class AppClass extends Application
{

	/**
	 * When false, onCreate installs the CatchException handler; when true, that handler is left
	 * out.
	 */
	public static boolean IS_SHOW_DEBUG = false;

	// 头像大小
	public static final int headSize = 240;

	/**
	 * 屏幕的宽高
	 */
	public static int screenWidth = 320;
	/**
	 * These are defaults only, until setupScreen overwrites them with the display's pixel size.
	 */
	public static int screenHeight = 480;
	public static float baseWidth = 476F;
	public static float baseHeight = 768F;

	public static float curWidth = 200.0f;

	public static float goodHeightRate = 0.7209302f;
	public static float auctionHeightRate = 0.5420561f;
	public static float goodDetailRate = 0.76666665F;
	public static float auctionDetailRate = 0.52795935f;
	public static float btn_h_w = 0.5987f;

	/**
	 * 判断是否是登录界面
	 */
	public static boolean isLoginActivity = false;

	/**
	 * 值为null 代表不是详情活动没有注册登录 值不为null 代表跳转到登录界面
	 */
	public static String currentAuctionId = null;

	/**
	 * setupScreen sets this from the top of the visible window frame, but only when that top is
	 * neither 0 nor 200; otherwise the previous value, starting at 200, is kept.
	 */
	public static int TILE_HEIGHT = 200;

	/**
	 * Copied from DisplayMetrics.density by setupScreen, so it stays 1.0 until the first activity
	 * calls it.
	 */
	public static float screenDensity = 1.0f;

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	/**
	 * 要保存的文件地址
	 */
	public static final String DIR_NAME = "szd";
	// 默认图片的后缀
	public static String imgSuffix = ".szd";
	public static String headImgSuffix = ".jpg";
	public static String imgPngSuffix = ".share";
	public static final String ALARM_DATA_KEY = "alarm_data_key";
	public static final int todayCount = 15;
	// 当前的编译版本号
	public static final String currentServiceVersion = "&appVersion=5";
	// 拍照的界面距离上面的距离
	public static float scrollSpace = 200;
	// 当前屏幕大小
	public static int smallScreenWidth = 500;
	// 当前的应用初始化版本号
	public static int nowViersionCode = 1;

	// 判断更新的时间差 1=24小时 2=48小时 3=72小时
	public static final int UPDATE_TIMES = 3 * 24 * 60 * 60 * 1000;

	// 手机号验证
	public static final String PHONE_MATCHS = "1[3|5|7|8|][0-9]{9}";

	// 数字范围限制 小数点两位 输入两位
	public static final String DOUBLE_RULES = "^(([1-9]\\d{0,9})|0)(\\.\\d{1,2})?$";

	// 最大的曝光数
	public static final String MAX_DATA_SIZE = "30";

	// 友盟分享ID
	public static String UMID = null;
	public static byte isMedalShare = 10;

	// 用户的前面数字 排除该用户之外的用户的排名起始点
	public static final String MAX_SIZE = "50";

	// 已打开的活动列表
	private static LinkedList<Activity> listActivity;

	// 活动可见区域的高宽
	public static int ActivityHeight = 1280;
	/**
	 * ActivityHeight and ActivityWidth are overwritten with the visible frame size in
	 * MainActivity.setupActivityParams; 1280 and 720 are only starting values.
	 */
	public static int ActivityWidth = 720;

	public static boolean isAppRunning = true;
	/**
	 * 最新消息
	 */
	public static NewMessageBean newMessage = null;
	/**
	 * 当前服务的时间
	 */
	public static long currentServiceTime = 0l;

	/**
	 * A single shared SimpleDateFormat instance. That class keeps mutable parsing state, so
	 * callers must not use it from several threads at once.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * 友盟推送
	 */
	private PushAgent mPushAgent;

	/**
	 * Created in onCreate, so it is null before the Application has started.
	 */
	public LoadSimpleImg loadImg = null;
	public Activity activitySignInCallback = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Created before any activity can register; until then addActivity silently drops calls.
		listActivity = new LinkedList<Activity>();
		// 应用初始化版本号
		try {
			// Reads versionCode from the installed package. If the lookup throws
			// NameNotFoundException, nowViersionCode keeps its default of 1.
			PackageInfo info = this.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			nowViersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 创建文件目录
		FileOperate.initSdcardFileDir(this, DIR_NAME);
		FileOperate.initCacheFileDir(this);
		loadImg = new LoadSimpleImg(this);

		// The crash catcher is installed only in non-debug mode, so in debug mode the default
		// uncaught-exception behaviour stays in place.
		if (!IS_SHOW_DEBUG) {
			CatchException.getIntence().init(getApplicationContext());
		}
		setupPlush();
		LogUtils.logApplication("appclass--oncreate");

		// 以本地当前时间初始化
		currentServiceTime = System.currentTimeMillis();
	}

	/**
	 * 友盟推送配置
	 */
	private void setupPlush()
	{
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(true);

		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			/**
			 * 自定义消息的回调方法
			 */
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg)
			{
				// Posts the handling to the main looper, so the logging runs on the UI thread
				// whichever thread delivers the callback.
				new Handler(getMainLooper()).post(new Runnable() {

					@Override
					public void run()
					{
						// 自定义消息的内容为msg.custom
						LogUtils.logApplication("自定义推送消息:"+msg.custom);
						
					}
				});

			}

			/**
			 * 自定义通知栏样式的回调方法
			 */
			@Override
			public Notification getNotification(Context context, UMessage msg)
			{
				LogUtils.logApplication("通知栏:"+msg.custom);
				// builder_id 1 builds a notification from the custom notification_view layout;
				// every other id, including 0, falls back to the handler's default notification.
				switch (msg.builder_id) {
				case 1:
					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							context);
					RemoteViews myNotificationView = new RemoteViews(
							context.getPackageName(),
							R.layout.notification_view);
					myNotificationView
							.setTextViewText(R.id.notification_title, msg.title);
					myNotificationView.setTextViewText(R.id.notification_text, msg.text);
					// The large icon bitmap and the small icon resource come from the inherited
					// getLargeIcon and getSmallIconId, which are given this same message.
					myNotificationView.setImageViewBitmap(
							R.id.notification_large_icon,
							getLargeIcon(context, msg));
					myNotificationView.setImageViewResource(
							R.id.notification_small_icon,
							getSmallIconId(context, msg));
					builder.setContent(myNotificationView);
					Notification mNotification = builder.build();
					// 确保通知使用自定义视图
					mNotification.contentView = myNotificationView;
					return mNotification;
				default:
					// 默认为0，若填写的builder_id并不存在，也使用默认。
					return super.getNotification(context, msg);
				}
			}
		};
		mPushAgent.setMessageHandler(messageHandler);

		/**
		 * 自定义行为的回调处理
		 */
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg)
			{
				// Tapping a notification with a custom action shows its msg.custom payload as a
				// long toast.
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
				LogUtils.logApplication("自定义通知栏打开动作:"+msg.custom);
			}
		};

		mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}
	/**
	 * 切换activity
	 * @param next
	 * @param old
	 */
	public static void doShowActivity(Class<?> next,Activity old){
		
		// Builds an explicit intent from old to next and leaves old open.
		// overridePendingTransition must follow startActivity directly to affect this transition.
		Intent intentActive=new Intent(old,next);
		old.startActivity(intentActive);
		old.overridePendingTransition(R.anim.szd_translate_right_to_l,
				R.anim.szd_translate_left_to_l);
	}
	/**
	 * 自定义activity切换动画
	 */
	public static void startActivity(Intent intent, Activity activity)
	{
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.szd_translate_right_to_l,
				R.anim.szd_translate_left_to_l);
	}

	/**
	 * 去掉activity切换动画的效果
	 * 
	 * @param intent
	 * @param activity
	 */
	public static void startActivityNoEffect(Intent intent, Activity activity)
	{
		activity.startActivity(intent);
		// Passing 0 for both animations turns off the enter and exit transition.
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * 获取屏幕的宽高 在所有活动中都有使用
	 * 
	 * @param activity
	 */
	public static void setupScreen(Activity activity)
	{
		// The visible display frame leaves out the system bars, so frame.top is the height taken
		// by the status bar.
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);

		// 排除 0 和 200 这两种异常值
		if (frame.top != 0 && frame.top != 200) {
			AppClass.TILE_HEIGHT = frame.top;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		// Fills metrics with the pixel size of the display in its current orientation, so rotation
		// changes the width and height written below.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenDensity = metrics.density;
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
	}

	/**
	 * 唤醒屏幕
	 * 
	 * @param context
	 *            context
	 */
	@SuppressWarnings("deprecation")
	public static void wakeUpAndUnlock(Context context)
	{
		// Turns off the keyguard through the deprecated KeyguardLock. It then acquires a wake lock
		// whose ACQUIRE_CAUSES_WAKEUP flag turns the screen on at the moment of acquire. The lock
		// is released right away, so it triggers the wake but holds nothing afterwards.
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
		// 解锁
		kl.disableKeyguard();
		// 获取电源管理器对象
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		@SuppressWarnings("deprecation")
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
		// 点亮屏幕
		wl.acquire();
		// 释放
		wl.release();
	}

	public static void addActivity(Activity ac)
	{
		// listActivity is null until onCreate runs, so earlier calls are ignored rather than
		// throwing.
		if (listActivity != null) {
			listActivity.add(ac);
		}
	}

	public static void exitApp()
	{
		// Finishes every registered activity but does not empty the list; entries leave it only
		// through destory, which MainActivity calls from onDestroy.
		for (Activity ac : listActivity) {
			ac.finish();
		}
	}

	/**
	 * 仅能关闭自己的activity
	 * 
	 * @param ac
	 */
	public static void destory(Activity ac)
	{
		// A null argument does nothing. Otherwise the activity is removed from the list before it
		// is finished.
		if (ac != null) {
			listActivity.remove(ac);
			ac.finish();
		}
	}

	/**
	 * 销毁bitmap
	 * 
	 * @param mBitmap
	 */
	public static void recycleBmp(Bitmap mBitmap)
	{
		// The guard makes repeated calls, or calls with null, harmless, because a bitmap is never
		// recycled twice.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}
}
