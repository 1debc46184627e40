/*
 * Robolectric tests of the app's start, from the package manager's launch intent through
 * SZDWellcomeActivity to MainActivity. SZDWellcomeActivity shows the guide on a first launch and
 * the splash once storeUser has faked an earlier launch. Against ServerTest's StubServer, the
 * tests check device registration, sign-in, a forced update, the offline notice from
 * OffOnlineService, push notifications and crash reports. They also check that unreachable or
 * unparsable replies still lead to MainActivity. Time-based steps, such as the splash's two-second
 * delay, pass at once by advancing the main looper.
 */
package com.elsanex.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.service.OffOnlineService;
import com.elsanex.client.android.ui.auction.GoodsBoxActivity;
import com.elsanex.client.android.ui.fun.EverydaySigninActivity;
import com.elsanex.client.android.ui.guide.SZDWellcomeActivity;
import com.elsanex.client.android.ui.menu.OptionMenuActivity;
import com.elsanex.client.android.ui.register.LoginActivity;
import com.elsanex.client.android.ui.register.OffLineActivity;
import com.elsanex.client.android.ui.ticket.TakePhotoActivity;
import com.elsanex.client.android.utils.CatchException;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import stubserver.State;

/** From the launcher to the home screen, and the start-up jobs, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {
	@Before
	public void device() {
		// JUnit runs the superclass's @Before first, so app is already set when the telephony
		// shadow gets its device id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	// ---- jobs ----

	@Test
	public void firstLaunchShowsTheGuideWhichAFlingTurnsAndStartLeadsToMain() {
		Activity guide = launch();
		ViewFlipper flipper = (ViewFlipper) guide.findViewById(R.id.viewFlipperMain);
		assertEquals(0, flipper.getDisplayedChild());
		// A right-to-left fling moves the flipper forward one page; the reverse fling below moves
		// back.
		fling(guide, 600, 100);
		assertEquals(1, flipper.getDisplayedChild());
		fling(guide, 100, 600);
		assertEquals(0, flipper.getDisplayedChild());
		// click only finds shown views, so the flipper is moved back to page 1 before pressing the
		// start button.
		fling(guide, 600, 100);
		click(guide, app.getString(R.string.start_guide));
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void firstLaunchRegistersTheDeviceAndPreloadsTheDraws() throws Exception {
		launch();
		// Registration runs on a worker thread; the id appears in the app's storage once its reply
		// is handled.
		waitFor(() -> StaticMethod.getCurrentUserid(app) != null);
		String id = StaticMethod.getCurrentUserid(app);
		assertNotNull(server.state.user(id));
		assertEquals(id, new UserCtrl(app).getCurrentUserInfo().userId);
		// The draw history is saved under the new user's id, while the prize list checked next
		// uses a key shared by all users.
		waitFor(() -> new SaveSdcardData(app, id).getObj("prize_history_list") != null);
		assertNotNull(new SaveSdcardData(app, "fix").getObj("prize_list"));
		assertFalse(MainActivity.hashNewUpdata);
	}

	@Test
	public void laterLaunchShowsTheSplashSignsInAndReachesMainAfterTwoSeconds() throws Exception {
		// Read before launch: storeUser caches 0 coins, so a cached balance equal to the server's
		// shows that sign-in refreshed it.
		State.User known = server.state.user("100002");
		storeUser("100002", 0);
		Activity splash = launch();
		// 200 ms lets the splash's first callbacks run without reaching its two-second delay.
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertNotNull(splash.findViewById(R.id.guide_sign_iv));
		waitFor(() -> new UserCtrl(app).getCurrentUserInfo().userCurrentMlb == known.userCurrentMlb);
		// Signed in but still before the delay, so nothing has been started yet.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// 2100 ms passes the 2000 ms delay with a margin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLaunchBelowTheServersMinimumVersionForcesTheUpdateAndRunsItsDownload() throws Exception {
		server.state.seed.getAsJsonObject("version").addProperty("minVersion", 6);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the download's folder
		storeUser("100002", 0);
		Activity splash = launch();
		// NEDD_UPDATA is a static that the start check sets from the version reply; MainActivity
		// reads it when built below.
		waitFor(() -> MainActivity.NEDD_UPDATA);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// Built from the intent the splash started, as the system would.
		Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		Dialog d = null;
		// Keeps the last shown dialog that has the update button; if there is none, d stays null
		// and the next line fails.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown.findViewById(R.id.updata_dialog_linear) != null)
				d = shown;
		assertFalse(shadowOf(d).isCancelable());
		d.findViewById(R.id.updata_dialog_linear).performClick();
		// The toast means the installer's package check failed ('安装包校验失败').
		waitFor(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast())); // the stand-in's package is not the app's
		assertEquals(View.GONE, d.findViewById(R.id.updata_progress_pb).getVisibility());
		// After the failure the progress bar is hidden and the button works again, so the update
		// can be retried.
		assertTrue(d.findViewById(R.id.updata_dialog_linear).isClickable());
	}

	@Test
	public void aUserTheServerDoesNotKnowRegistersAgain() throws Exception {
		// 999999 is not a user the server knows, so sign-in fails and the app registers a new id.
		storeUser("999999", 0);
		launch();
		waitFor(() -> !"999999".equals(StaticMethod.getCurrentUserid(app)));
		String id = StaticMethod.getCurrentUserid(app);
		assertNotNull(server.state.user(id));
		assertEquals(id, new UserCtrl(app).getCurrentUserInfo().userId);
	}

	@Test
	public void homeButtonsStartTheirScreens() throws Exception {
		storeUser("100001", 0);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Labels must match exactly, the line break in the first one included.
		String[][] buttons = { { "拍小票\n赚金币", TakePhotoActivity.class.getName() }, { "金币抽奖", GoodsBoxActivity.class.getName() },
				{ "每日签到", EverydaySigninActivity.class.getName() } };
		for (String[] b : buttons) {
			click(main, b[0]);
			assertEquals(b[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// The message icon has no text for click to match, so it is clicked by id.
		main.findViewById(R.id.main_message_iv).performClick();
		assertEquals(OptionMenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theBadgeShowsWhenTheServerCountsNewMessages() throws Exception {
		storeUser("100001", 0);
		// Creates a system message for 100001 on the server, which the service's poll then counts.
		ask("msg!saveSysMsg.cy?chownId=100001&messageContext=hi");
		Robolectric.buildService(OffOnlineService.class).create();
		waitFor(() -> AppClass.newMessage != null && AppClass.newMessage.systemCount > 0);
		// Built only after the count has arrived, since the badge's visibility is read during
		// setup.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_message_center_iv).getVisibility());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesOnceOnlyToasts() {
		storeUser("100001", 0);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		back(main);
		assertEquals(app.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Waiting past the two-second window makes the next back toast again rather than leave.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		back(main);
		assertFalse(main.isFinishing());
		// The third press falls within two seconds of the second, so the activity finishes.
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void volumeKeysOnTheHomeScreenAreLeftToTheSystem() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// false means the activity did not consume the key, so the system handles the volume
		// change.
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void anotherDevicesLoginOpensTheOfflineNoticeWhichLeadsToLogin() throws Exception {
		storeUser("100001", 0);
		// A clientId unlike this device's makes the poll report a login elsewhere; the notice is
		// started through the application context, so it is read from shadowOf(app).
		server.state.user("100001").clientId = "another-phone";
		Robolectric.buildService(OffOnlineService.class).create();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent offline = shadowOf(app).getNextStartedActivity();
		assertEquals(OffLineActivity.class.getName(), offline.getComponent().getClassName());
		Activity notice = Robolectric.buildActivity(OffLineActivity.class, offline).setup().get();
		assertNotNull(shown(notice.getWindow().getDecorView(), app.getString(R.string.offline_toast)));
		notice.findViewById(R.id.message_dialog_linear).performClick();
		Intent login = shadowOf(notice).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is told it came from the offline notice through the service extra.
		assertNotNull(login.getStringExtra("service"));
	}

	@Test
	public void theOfflineServiceStopsPollingWhenDestroyed() throws Exception {
		// Destroyed at once; pollThreads finds the poller by its class, which must be nested in
		// OffOnlineService.
		Robolectric.buildService(OffOnlineService.class).create().destroy();
		waitFor(() -> pollThreads().isEmpty());
	}

	@Test
	public void aPushWithBuilderIdOneGetsTheCustomNotification() {
		launch();
		UMessage msg = new UMessage();
		// builder_id 1 selects the app's custom notification layout; deliver hands the message
		// straight to the app's handler.
		msg.builder_id = 1;
		msg.title = "开奖啦";
		msg.text = "你参与的蓝牙耳机已开奖";
		PushAgent.getInstance(app).deliver(app, msg);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(R.layout.notification_view, n.contentView.getLayoutId());
		// Inflates the RemoteViews to read the texts the notification would show.
		View shown = n.contentView.apply(app, null);
		assertEquals("开奖啦", ((TextView) shown.findViewById(R.id.notification_title)).getText().toString());
		assertEquals("你参与的蓝牙耳机已开奖", ((TextView) shown.findViewById(R.id.notification_text)).getText().toString());
	}

	@Test
	public void aCrashIsLoggedInTheAppFolderAndSentToTheServer() throws Exception {
		storeUser("100001", 0);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The app installs CatchException as the default handler when the Application is created.
		assertTrue(handler instanceof CatchException);
		// the handler's own work, short of ending the process
		Method handle = CatchException.class.getDeclaredMethod("handleException", Throwable.class);
		handle.setAccessible(true);
		assertEquals(true, handle.invoke(handler, new IllegalStateException("测试崩溃")));
		waitFor(() -> !server.state.crashLogs.isEmpty());
		assertTrue(server.state.crashLogs.get(0).contains("测试崩溃"));
		// The report carries the current user's id in the form 用户Id:<id>.
		assertTrue(server.state.crashLogs.get(0).contains("用户Id:100001"));
		// Exactly one log file written under the app's cache folder.
		File[] logs = new File(app.getCacheDir(), "fix/log").listFiles();
		assertEquals(1, logs.length);
	}

	// ---- error paths ----

	@Test
	public void withNoReplyAFirstLaunchStoresNoUserAndSkipStillLeadsToMain() throws Exception {
		// Binding and closing leaves a loopback port nothing listens on, so every request fails
		// fast with a refused connection.
		java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("elsanex.server", "http://127.0.0.1:" + closed.getLocalPort());
		Activity guide = launch();
		waitForReplies();
		assertNull(StaticMethod.getCurrentUserid(app));
		// Skipping the guide needs no network reply.
		click(guide, app.getString(R.string.skip_guide));
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aReplyTheClientCannotParseChangesNothing() throws Exception {
		badServer("<html>系统维护中</html>");
		// 12 coins, so a reply wrongly treated as a user would show in the balance checked below.
		storeUser("100001", 12);
		Activity splash = launch();
		Robolectric.buildService(OffOnlineService.class).create();
		waitForReplies();
		// Delta 0: the cached balance must stay exactly 12.
		assertEquals(12, new UserCtrl(app).getCurrentUserInfo().userCurrentMlb, 0);
		// The service's unparsable poll reply leaves the message counts unset.
		assertNull(AppClass.newMessage);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void successRepliesWithNoDataStillLeadToMain() throws Exception {
		// A success code with no resultData, which the client must tolerate.
		badServer("{\"resultCode\":\"0000\"}");
		storeUser("100001", 12);
		Activity splash = launch();
		waitForReplies();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// list() gives null when the log folder does not exist, so no crash handler wrote a log.
		assertNull(new File(app.getCacheDir(), "fix/log").list()); // no crash was logged
	}

	// ---- helpers ----

	/** The launcher's Activity, started from the package manager's launch intent. */
	private Activity launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher is no longer SZDWellcomeActivity.
		assertEquals(SZDWellcomeActivity.class.getName(), launch.getComponent().getClassName());
		// setup runs create, start, resume and makes the window visible.
		return Robolectric.buildActivity(SZDWellcomeActivity.class, launch).setup().get();
	}

	/** A user of an earlier launch: current, with its cached info, the guide already seen. */
	private void storeUser(String id, double coins) {
		UserInfoBean user = new UserInfoBean();
		user.userId = id;
		user.userCurrentMlb = coins;
		// Creation time is now, in the app's own date format.
		user.createTime = AppClass.dateFormat.format(new java.util.Date());
		StaticMethod.setOldUserData(app, user);
		// Marks the guide as seen, so a launch shows the splash instead.
		new SaveSdcardData(app, "properties").saveObj("guide_first_show", "true");
	}

	private static void fling(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Down, midway move and up at y=80 within 20 ms: a 500 px move that fast reads as a fling
		// to a gesture detector.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 80, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 80, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 80, 0));
		// Runs what the flipper posted, so the page change has happened when this returns.
		ShadowLooper.idleMainLooper();
	}

	private static void back(Activity a) {
		// Calls onKeyDown directly, so only the activity's own back handling runs, not the
		// dispatch path.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
