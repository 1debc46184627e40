/*
 * Exercises the option menu and the coin features reached from it under Robolectric, against the
 * server kept by ServerTest. It covers badges and navigation, the message conversation,
 * invitations and sharing, the demo and agreement pages, version checks and sign-out, daily
 * sign-in and its box, hiring, and recharge. Tests set app statics such as AppClass.newMessage and
 * MainActivity's update fields before building a screen, then use waitFor for the server's
 * asynchronous replies. They assert on both the views and server.state. The helpers at the end
 * find list rows, message texts and sign-in grid cells.
 */
package com.elsanex.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elsanex.client.android.bean.NewMessageBean;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.ui.fun.DirectEmployActivity;
import com.elsanex.client.android.ui.fun.EverydaySigninActivity;
import com.elsanex.client.android.ui.fun.TodayMoneyActivity;
import com.elsanex.client.android.ui.guide.DemoActivity;
import com.elsanex.client.android.ui.guide.OpenBoxActivity;
import com.elsanex.client.android.ui.menu.AboutSzdActivity;
import com.elsanex.client.android.ui.menu.InviteActivity;
import com.elsanex.client.android.ui.menu.OptionMenuActivity;
import com.elsanex.client.android.ui.menu.SZDAgreementActivity;
import com.elsanex.client.android.ui.menu.SZDMessageActivity;
import com.elsanex.client.android.ui.menu.SZDRuleActivity;
import com.elsanex.client.android.ui.user.HistoryBillActivity;
import com.elsanex.client.android.ui.user.RechangeActivity;
import com.elsanex.client.android.ui.user.UserInfoDisplay;
import com.elsanex.client.android.utils.FileOperate;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.wxapi.WXEntryActivity;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends ServerTest {
	@Before
	public void setUp() {
		// Storage reports mounted in every test, so code that checks the storage state before
		// writing files goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void menuOpensEachEntryAndShowsItsBadges() {
		// The badges are asserted straight after setup, so the counters and the update flag must
		// be in place before the menu is built.
		asUser("100001");
		AppClass.newMessage = new NewMessageBean();
		AppClass.newMessage.systemCount = 1;
		AppClass.newMessage.tmpIncludedCount = 2;
		MainActivity.hashNewUpdata = true;
		Activity menu = Robolectric.buildActivity(OptionMenuActivity.class).setup().get();
		View msgDot = menu.findViewById(R.id.option_menu_round_icon_tv);
		View billDot = menu.findViewById(R.id.option_menu_round_icon_bill_tv);
		assertEquals(View.VISIBLE, msgDot.getVisibility());
		assertEquals(View.VISIBLE, billDot.getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.option_menu_round_icon_updata_tv).getVisibility());

		// Each pair is a menu label and the activity it must start. getNextStartedActivity
		// consumes the recorded intent, so every click is checked against its own start and not an
		// earlier one.
		Object[][] entries = { { "使用演示", DemoActivity.class }, { "邀请好友", InviteActivity.class },
				{ "个人信息", UserInfoDisplay.class }, { "规则说明", SZDRuleActivity.class }, { "我的消息", SZDMessageActivity.class },
				{ "关于", AboutSzdActivity.class }, { "我的小票", HistoryBillActivity.class } };
		for (Object[] e : entries) {
			click(menu, (String) e[0]);
			assertEquals(((Class<?>) e[1]).getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		// opening the messages and the receipts clears their dots
		assertEquals(View.INVISIBLE, msgDot.getVisibility());
		assertEquals(View.INVISIBLE, billDot.getVisibility());
		// Opening the receipts entry resets the counter itself to 0, not just the dot's
		// visibility.
		assertEquals(0, AppClass.newMessage.tmpIncludedCount);
		// The same label-based click is used for the back entry; finishing the menu is the only
		// effect checked.
		click(menu, "返回");
		assertTrue(menu.isFinishing());
	}

	/**
	 * Loads the conversation, checks that an empty send is refused, then sends a real message and
	 * expects the reply row. The server's message list grows by exactly the message and its
	 * answer.
	 */
	@Test
	public void messagesShowTheConversationAndASentMessageComesBack() throws Exception {
		asUser("100001");
		ActivityController<SZDMessageActivity> c = Robolectric.buildActivity(SZDMessageActivity.class).setup();
		SZDMessageActivity a = c.get();
		final LinearLayout layer = (LinearLayout) a.findViewById(R.id.layerMsgMain);
		// The conversation arrives from the server after setup, so the test waits for the welcome
		// text instead of reading the layer at once.
		waitFor(() -> texts(layer).contains("欢迎使用！上传当日购物小票即可获得金币。"));
		assertNull(layer.getChildAt(0).findViewById(R.id.imgUserIcon)); // "3000": the system's side

		List<State.Msg> kept = server.state.user("100001").msgs;
		int before = kept.size();
		TextView edit = (TextView) a.findViewById(R.id.editSayMsg);
		a.findViewById(R.id.textSend).performClick(); // empty: refused, nothing sent or shown
		ShadowLooper.idleMainLooper();
		// Still the two rows loaded above, which shows the empty tap added nothing.
		assertEquals(2, layer.getChildCount());
		edit.setText("小票拍不清楚怎么办");
		a.findViewById(R.id.textSend).performClick();
		// The input is cleared as soon as the send is accepted, before any reply comes back.
		assertEquals("", edit.getText().toString());
		waitFor(() -> texts(layer).contains("收到，客服会尽快回复你。"));
		List<String> shown = texts(layer);
		// indexOf equal to lastIndexOf means the sent text appears exactly once, so the local row
		// and the server's copy are not both shown.
		assertEquals(shown.indexOf("小票拍不清楚怎么办"), shown.lastIndexOf("小票拍不清楚怎么办"));
		// The user's icon marks the user's own side, unlike the system row checked above.
		assertNotNull(layer.getChildAt(shown.indexOf("小票拍不清楚怎么办")).findViewById(R.id.imgUserIcon));
		assertEquals(before + 2, kept.size()); // the message and the stand-in's answer: the empty one was not sent
		// The first new entry is the user's own message, stored with the sender id 100001.
		assertEquals("100001", kept.get(before).sendMiniUser.userId);
		c.pause(); // stops the polling and closes the screen
		assertTrue(a.isFinishing());
	}

	/**
	 * No user is set up here, so the screen has to register one itself.
	 */
	@Test
	public void aMessageTypedWhileTheScreenRegistersIsKeptUntilAUserExists() throws Exception {
		SZDMessageActivity a;
		TextView edit;
		// Holding the state's monitor keeps the server from answering, so every step inside runs
		// before a user exists.
		synchronized (server.state) { // the stand-in holds its registration reply meanwhile
			a = Robolectric.buildActivity(SZDMessageActivity.class).setup().get();
			edit = (TextView) a.findViewById(R.id.editSayMsg);
			edit.setText("你好");
			a.findViewById(R.id.textSend).performClick();
		}
		// The refused send leaves the text in the box instead of clearing it, so it can be sent
		// once a user exists.
		assertEquals("你好", edit.getText().toString());
		waitFor(() -> new UserCtrl(app).getCurrentUserInfo() != null);
		// After registration a second tap sends the kept text, and the server records it under the
		// newly created user.
		a.findViewById(R.id.textSend).performClick();
		final State.User me = server.state.user(new UserCtrl(app).getCurrentUserInfo().userId);
		waitFor(() -> me.msgs.stream().anyMatch(m -> "你好".equals(m.messageContext)));
	}

	@Test
	public void inviteCopiesTheCodeAndSharesTheServersTextByTheRowTapped() throws Exception {
		asUser("100001");
		final InviteActivity a = Robolectric.buildActivity(InviteActivity.class).setup().get();
		// The code shown and later copied comes from the user's data on the server.
		assertEquals("邀请码：Ab12Cd", ((TextView) a.findViewById(R.id.invite_code_tv)).getText().toString());
		click(a, "复制邀请码");
		assertEquals("Ab12Cd", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		final String text = "购物小票千万不要扔,它还可以用来抽大奖，快来一起晒小票！";
		// SHARE_MSG is read by reflection and matches once the share text has arrived from the
		// server. The share rows are tapped only after that.
		waitFor(() -> text.equals(ReflectionHelpers.getField(a, "SHARE_MSG")));

		a.findViewById(R.id.invite_wechat_linear).performClick(); // WeChat missing: refused
		assertEquals("请确认安装了微信，或升级到最新版!", dialogText());
		// Installing a package named com.tencent.mm makes the WeChat presence check pass for the
		// taps that follow.
		ApplicationInfo wx = new ApplicationInfo();
		wx.packageName = "com.tencent.mm";
		PackageInfo p = new PackageInfo();
		p.packageName = wx.packageName;
		p.applicationInfo = wx;
		shadowOf(app.getPackageManager()).installPackage(p);

		a.findViewById(R.id.invite_wechat_linear).performClick();
		ShadowLooper.idleMainLooper();
		// The friend share records 2 in AppClass.isMedalShare before the result screen opens.
		assertEquals(2, AppClass.isMedalShare);
		// Robolectric only records started activities, so the recorded intent is replayed into
		// WXEntryActivity by hand to see its dialog text.
		Activity wxEntry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(InviteActivity.shareCommentMsg, text(wxEntry.findViewById(R.id.message_dialog_content_tv)));

		a.findViewById(R.id.invite_wechat_comment_linear).performClick();
		ShadowLooper.idleMainLooper();
		// Moments shares carry the server's text as the title, and the result screen reports
		// success.
		assertEquals(text, ShareSDK.getPlatform(WechatMoments.NAME).getLastShare().toMap().get("title"));
		wxEntry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("分享成功！", text(wxEntry.findViewById(R.id.message_dialog_content_tv)));

		a.findViewById(R.id.invite_qq_linear).performClick();
		ShadowLooper.idleMainLooper();
		// QQ shares use a fixed title with the server's text as the body, and the result appears
		// as a dialog instead of a WXEntryActivity.
		assertEquals("惊爆提醒", ShareSDK.getPlatform(QQ.NAME).getLastShare().toMap().get("title"));
		assertEquals(text, ShareSDK.getPlatform(QQ.NAME).getLastShare().toMap().get("text"));
		assertEquals(InviteActivity.shareCommentMsg, dialogText());
	}

	@Test
	public void howToSizesItsImagesAndTheAgreementLoadsItsPage() throws Exception {
		Activity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
		// Widths are fractions of AppClass.screenWidth truncated by the int cast. With a 320-pixel
		// screen, 320 * 0.8867 = 283.744 gives 283 and 320 * 0.42 = 134.4 gives 134.
		assertEquals((int) (AppClass.screenWidth * 0.8867), demo.findViewById(R.id.demo_image_hor_iv3).getLayoutParams().width);
		assertEquals((int) (AppClass.screenWidth * 0.42), demo.findViewById(R.id.demo_image_ver_iv8).getLayoutParams().width);
		click(demo, "返回");
		assertTrue(demo.isFinishing());

		Activity agreement = Robolectric.buildActivity(SZDAgreementActivity.class).setup().get();
		WebView web = (WebView) agreement.findViewById(R.id.webViewAgreement);
		assertEquals("file:///android_asset/html/szd_agreement.html", shadowOf(web).getLastLoadedUrl());
		// open throws if the asset is absent, so this proves the loaded page ships with the app.
		app.getAssets().open("html/szd_agreement.html").close();
	}

	@Test
	public void theAgreementKeepsItsPageWhenTheUserComesBack() {
		ActivityController<SZDAgreementActivity> c = Robolectric.buildActivity(SZDAgreementActivity.class).setup();
		WebView web = (WebView) c.get().findViewById(R.id.webViewAgreement);
		c.pause().stop().restart().start().resume(); // home, then back to it
		// A trip to the background and back must not destroy the WebView.
		assertFalse(shadowOf(web).wasDestroyCalled());
		click(c.get(), "返回");
		// Once back has made the screen finish, stopping it is what destroys the WebView; no
		// destroy() call on the controller is needed.
		c.pause().stop();
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void aboutOffersTheNewVersionThenDownloadsAndDeletesAFileThatIsNotThisApp() throws Exception {
		MainActivity.hashNewUpdata = true;
		// Fields are separated by ####. The dialog lists the parts after the first as its change
		// lines, so its first item is 拍照更清楚.
		MainActivity.updataMessage = "1.6####拍照更清楚####签到更稳定";
		MainActivity.updataVersion = "1.6";
		MainActivity.apkUri = "http://203.0.113.10/sai_zd/apk/szd.apk";
		Activity about = Robolectric.buildActivity(AboutSzdActivity.class).setup().get();
		View dot = about.findViewById(R.id.about_updata_round_tv);
		assertEquals(View.VISIBLE, dot.getVisibility());
		click(about, "检查更新");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本：1.6版", text(d.findViewById(R.id.message_updata_tile_tv)));
		assertEquals("拍照更清楚", text(((ViewGroup) d.findViewById(R.id.message_updata_content_linear)).getChildAt(0)
				.findViewById(R.id.updata_item_content_tv)));
		// Choosing to update clears the dot and the static flag at once, before the download
		// finishes.
		d.findViewById(R.id.message_updata_updata_tv).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, dot.getVisibility());
		assertFalse(MainActivity.hashNewUpdata);
		// The download target is szd plus the version plus .apk in the downLoad directory, so
		// version 1.6 gives szd1.6.apk.
		final File apk = FileOperate.mkdirSdcardFile("downLoad", "szd1.6.apk");
		// The served file is not this app's package, so the check fails with a toast, the file is
		// deleted and no installer activity is started.
		waitFor(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(apk.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aboutSaysLatestWhenTheVersionIsNotNewerAndSignOutClosesTheScreens() {
		// The menu is built first so that sign-out can be seen to finish it as well as the about
		// screen.
		Activity menu = Robolectric.buildActivity(OptionMenuActivity.class).setup().get();
		Activity about = Robolectric.buildActivity(AboutSzdActivity.class).setup().get();
		click(about, "检查更新");
		// Without a newer version the check only shows the current-version message and starts
		// nothing.
		assertEquals(about.getString(R.string.cur_new_version), dialogText());
		assertNull(shadowOf(app).getNextStartedActivity());

		click(about, "退出登录");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定退出登录?", text(d.findViewById(R.id.double_message_dialog_content_tv)));
		// Confirming the double dialog finishes every open screen, not just the one that asked.
		d.findViewById(R.id.double_message_dialog_comfirm_tv).performClick();
		assertTrue(menu.isFinishing());
		assertTrue(about.isFinishing());
	}

	@Test
	public void signInTodayAddsTheDaysCoinsOnce() throws Exception {
		asUser("100001");
		final EverydaySigninActivity a = Robolectric.buildActivity(EverydaySigninActivity.class).setup().get();
		// The grid is ready once the sign list has been cached for the user.
		waitFor(() -> new SaveSdcardData(app, "100001").getObj("sign_list") != null);
		// Drawable resource ids read through the shadow identify each cell's state: icon_sign_box
		// while open, icon_sign_ready after signing.
		assertEquals(R.drawable.icon_sign_box, cellMark(a, 0));
		cell(a, 0).performClick();
		waitFor(() -> "签到成功+5金币".equals(dialogText()));
		assertEquals(R.drawable.icon_sign_ready, cellMark(a, 0));
		// A repeat tap on a signed cell is refused with a toast, and sign_index stays at 0.
		cell(a, 0).performClick();
		assertEquals("已签到", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(0), new SaveSdcardData(app, "100001").getObj("sign_index"));
	}

	@Test
	public void aSecondSignInTheSameDayIsRefused() throws Exception {
		asUser("100001");
		EverydaySigninActivity a = Robolectric.buildActivity(EverydaySigninActivity.class).setup().get();
		waitFor(() -> new SaveSdcardData(app, "100001").getObj("sign_list") != null);
		ask("user!attendance.cy?chownId=100001"); // signed elsewhere while this grid still shows today open
		cell(a, 0).performClick();
		waitFor(() -> "今天已经签到过了，明天再来吧!".equals(dialogText()));
	}

	@Test
	public void theThirdDayOpensTheBoxWithItsCoins() throws Exception {
		asUser("100001");
		// Two sign-ins on two days, with the server clock moved forward 86400000 ms (one day)
		// after each, leave the third cell, index 2, due as the box.
		for (int day = 0; day < 2; day++) {
			ask("user!attendance.cy?chownId=100001");
			server.state.clockOffsetMillis += 86400000L;
		}
		final EverydaySigninActivity a = Robolectric.buildActivity(EverydaySigninActivity.class).setup().get();
		// The grid fills from the server's reply after setup, so the test waits for the box mark
		// to appear.
		waitFor(() -> cellMark(a, 2) == R.drawable.icon_sign_box);
		cell(a, 2).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent box = shadowOf(a).getNextStartedActivity();
		// The box reward travels as the string extra "15", and the box screen later shows the same
		// amount.
		assertEquals("15", box.getStringExtra(OpenBoxActivity.OPEN_BOX_KEY));

		ActivityController<OpenBoxActivity> c = Robolectric.buildActivity(OpenBoxActivity.class, box).setup();
		TextView btn = (TextView) c.get().findViewById(R.id.open_box_btn);
		btn.performClick();
		// Opening the box animates over time. The loop advances the main looper in 100 ms steps,
		// at most 40 times (4 s), until the result text appears.
		for (int i = 0; i < 40 && !btn.getText().toString().startsWith("哇"); i++)
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals("哇，获得15金币！", btn.getText().toString());
		// A second tap on the same button closes the box screen.
		btn.performClick();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void directEmployHiresForFiftyCoinsAndTodaysProfitListsTheEmployee() throws Exception {
		asUser("100001");
		final DirectEmployActivity a = Robolectric.buildActivity(DirectEmployActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.direct_employ_listview);
		waitFor(() -> row(list, "小红") != null);
		// The hire button opens a confirmation dialog, and the hire happens only after confirming
		// it.
		row(list, "小红").findViewById(R.id.employ_direct_item_resoult_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.double_message_dialog_comfirm_tv).performClick();
		waitFor(() -> "恭喜，你已成功雇佣小红!".equals(dialogText()));
		// The server now records 100001 as employer of user 100002, the listed candidate.
		assertEquals("100001", server.state.user("100002").employerId);
		// 450 coins after a 50-coin hire means the user started with 500; the delta 0 demands an
		// exact value.
		assertEquals(450, new UserCtrl(app).getCurrentUserInfo().userCurrentMlb, 0);

		final TodayMoneyActivity today = Robolectric.buildActivity(TodayMoneyActivity.class).setup().get();
		final ListView rows = (ListView) today.findViewById(R.id.today_listview);
		// The profit list appears only after its reply, so both visibility and the row are
		// awaited.
		waitFor(() -> rows.getVisibility() == View.VISIBLE && row(rows, "小红") != null);
		assertEquals("上交0金币", text(row(rows, "小红").findViewById(R.id.today_item_money_tv)));
	}

	@Test
	public void hiringIsRefusedWithTooFewCoinsOrMoreThanTenEmployees() throws Exception {
		UserInfoBean me = asUser("100001");
		// Coins drop to 30 and are saved through UserCtrl, fewer than the 50 a hire costs.
		me.userCurrentMlb = 30;
		new UserCtrl(app).updataUserInfo(me);
		final DirectEmployActivity a = Robolectric.buildActivity(DirectEmployActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.direct_employ_listview);
		waitFor(() -> row(list, "小红") != null);
		row(list, "小红").findViewById(R.id.employ_direct_item_resoult_btn).performClick();
		// The refusal comes before any confirmation, in the double dialog's content text.
		assertEquals(a.getString(R.string.employ_comfirm_gold_empty),
				text(ShadowDialog.getLatestDialog(), R.id.double_message_dialog_content_tv));
		// Coins are raised so only the employee count, 11 against the limit of 10, can cause the
		// second refusal.
		me.userCurrentMlb = 500;
		me.employeeCount = 11;
		row(list, "小红").findViewById(R.id.employ_direct_item_resoult_btn).performClick();
		assertEquals("你直接雇佣的雇员数已超过10个，不能再雇咯！", dialogText());
		// Neither refused tap changed the server: 100002 still has no employer.
		assertNull(server.state.user("100002").employerId);
	}

	@Test
	public void rechangeOpensWithTheFirstAmountChosen() {
		Activity a = Robolectric.buildActivity(RechangeActivity.class).setup().get();
		// The first amount's radio button is checked as soon as the screen opens.
		assertEquals(R.id.rechange_1_rb, ((RadioGroup) a.findViewById(R.id.rechange_radio_group)).getCheckedRadioButtonId());
		click(a, "返回");
		assertTrue(a.isFinishing());
	}

	/** The list's row showing name, after laying the list out. */
	private static View row(ListView list, String name) {
		// laidOut lays the list out so rows exist as child views. Only rows currently on screen
		// are searched, and null means no row shows the name.
		laidOut(list);
		for (int i = 0; i < list.getChildCount(); i++)
			if (shown(list.getChildAt(i), name) != null)
				return list.getChildAt(i);
		return null;
	}

	private static String text(View v) {
		// Message rows keep their text in a textMsg child, while plain TextViews are read
		// directly.
		return ((TextView) (v instanceof TextView ? v : v.findViewById(R.id.textMsg))).getText().toString();
	}

	/**
	 * Texts in child order, so list indexes match the layer's rows.
	 */
	private static List<String> texts(ViewGroup layer) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < layer.getChildCount(); i++)
			out.add(text(layer.getChildAt(i)));
		return out;
	}

	private static View cell(Activity a, int i) {
		// Cells 0 to 2 sit in the top row and 3 onwards in the centre row, three per row: i = 4
		// maps to child 1 of the centre row.
		return ((ViewGroup) a.findViewById(i < 3 ? R.id.every_day_sign_top_linear : R.id.every_day_sign_center_linear)).getChildAt(i % 3);
	}

	private static int cellMark(Activity a, int i) {
		android.graphics.drawable.Drawable d = cell(a, i).findViewById(R.id.every_day_sign_item_iv).getBackground();
		// The id the background was inflated from, or 0 when there is none, so tests can compare
		// against R.drawable ids.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}
}
