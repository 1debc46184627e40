/*
 * Robolectric tests of account flows: invite code, user info and coin ledger, avatar cropping,
 * phone login, registration and binding, and password or code recovery. Each test runs real
 * activities against a test server whose state the tests read, and whose replies they hold by
 * locking server.state. Most tests create a fresh user, type into views, click, then poll with
 * waitFor for the asynchronous replies. They then assert on dialogs, toasts, started intents and
 * the server's user record. Assertions made without waitFor show that a check happens
 * synchronously, before any request.
 */
package com.elsanex.client.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.service.OffOnlineService;
import com.elsanex.client.android.ui.auction.GoodsBoxActivity;
import com.elsanex.client.android.ui.guide.SZDWellcomeActivity;
import com.elsanex.client.android.ui.register.BundlePhoneActivity;
import com.elsanex.client.android.ui.register.ForgetPwdActivity;
import com.elsanex.client.android.ui.register.LoginActivity;
import com.elsanex.client.android.ui.user.UserInfoDisplay;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.InputCodeDialog;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {
	/**
	 * A successful login clears this flag, as phoneLoginSwitchesToThatUserAndRecordsTheClientId
	 * asserts, so each test starts with it set.
	 */
	@Before
	public void setUp() {
		OffOnlineService.needOffline = true;
	}

	// ---- invite code ----

	@Test
	public void newUserEntersAFriendsCodeOnce() throws Exception {
		final State.User me = user(newUser("invite-a").userId);
		InputCodeDialog input = home();
		enterCode(input, "Ab12Cd");
		// The reply comes from a worker thread, so the dialog text is polled until the success
		// message shows.
		waitFor(() -> "邀请码验证成功，你和好友各获得200金币！".equals(dialogText()));
		// The server's record of this user now names 100001 as the referrer.
		assertEquals("100001", me.recommendedUserId);
		assertFalse(input.isShowing());
		assertNull(home()); // accepted: not offered again

		// the same user after the flag is lost: the stand-in refuses a second code
		new SaveSdcardData(app, me.userId).deleteObj("is_input_invite_code");
		enterCode(home(), "Xy34Zw");
		waitFor(() -> "你已经填写过邀请码了!".equals(dialogText()));
	}

	@Test
	public void inviteDialogIsForNewUsersAndRefusesAWrongShapedCode() throws Exception {
		asUser("100002"); // created before 2015-03-15
		assertNull(home());

		newUser("invite-b");
		InputCodeDialog input = home();
		// Five characters fail the six-character format check; the message is asserted without
		// waiting and the dialog stays open, so no reply was needed.
		enterCode(input, "Ab12C");
		assertEquals("验证码不正确!只能是六位数字和字母", dialogText());
		assertTrue(input.isShowing());
		// Cancel closes the dialog, and the assertion after it shows home does not reopen it.
		input.findViewById(R.id.input_code_dialog_cancle_tv).performClick();
		assertFalse(input.isShowing());
		assertNull(home()); // closed: stays closed
	}

	// ---- user info ----

	@Test
	public void userInfoShowsLedgerAndOnlyTheFirstRenameIsRewarded() throws Exception {
		UserInfoBean u = newUser("info-a");
		final State.User me = user(u.userId);
		UserInfoDisplay a = Robolectric.buildActivity(UserInfoDisplay.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.user_info_gold_detail_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // header, one row, footer
		View head = list.getAdapter().getView(0, null, list);
		// A new user's header shows the 100-coin balance from the single first-login row.
		assertEquals("100金币", text(head, R.id.user_gold_head_content_tv));
		assertRow(list, "首次登录", "+100金币", R.drawable.icon_user_info);
		head.performClick();
		// Tapping the header opens GoodsBoxActivity.
		assertEquals(GoodsBoxActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A user with no bound phone sees the not-registered text; tapping it opens
		// BundlePhoneActivity in bind mode.
		assertEquals(a.getString(R.string.not_register_txt), text(a, R.id.user_info_register_tv));
		a.findViewById(R.id.user_info_register_tv).performClick();
		Intent bind = shadowOf(a).getNextStartedActivity();
		assertEquals(BundlePhoneActivity.class.getName(), bind.getComponent().getClassName());
		assertTrue(bind.getBooleanExtra("is_bundle_key", false));

		// Before the first rename the name field carries a reward suffix.
		assertEquals(u.userName + "(修改有奖)", text(a, R.id.user_info_user_name_et));
		rename(a, "阿明");
		// The first rename asks for confirmation with the reward prompt; only confirming it sends
		// the change.
		assertEquals(app.getString(R.string.modify_praize), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_linear).performClick();
		// The rename is done once the server holds the new name and the ledger has grown from 3 to
		// 4 entries.
		waitFor(() -> "阿明".equals(me.userName) && list.getAdapter().getCount() == 4);
		assertRow(list, "修改昵称", "+50金币", R.drawable.icon_type_user_edit);
		assertEquals("阿明", text(a, R.id.user_info_user_name_et));

		// Counting dialogs before the second rename shows that no reward prompt appears.
		int dialogs = ShadowDialog.getShownDialogs().size();
		rename(a, "阿明二"); // no second reward
		waitFor(() -> "阿明二".equals(me.userName));
		// Waiting for every pending reply ensures a late dialog would be counted.
		waitForReplies();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// A blank name is refused locally with no wait.
		rename(a, " ");
		assertEquals(app.getString(R.string.name_not_empty), dialogText());
	}

	@Test
	public void avatarFromCameraOrGalleryIsCroppedRoundedAndUploaded() throws Exception {
		// Mounted storage sends the camera and crop files to the external root.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the system turns the camera's file:// output into a media content:// one when started
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		UserInfoBean u = newUser("info-b");
		final State.User me = user(u.userId);
		UserInfoDisplay a = Robolectric.buildActivity(UserInfoDisplay.class).setup().get();

		// Camera route: the chosen row starts ACTION_IMAGE_CAPTURE for a result.
		IntentForResult camera = pickPhoto(a, R.id.photo_select_item_camera_tv);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera returns no data; the activity crops the file it chose itself.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop input is the camera file, whose path contains takeHeadCamera.
		assertTrue(crop.intent.getData().getPath().contains("takeHeadCamera"));

		IntentForResult gallery = pickPhoto(a, R.id.photo_select_item_sys_tv);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// Gallery route: the picked content URI goes straight to the crop intent.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		// The crop is asked for a 240-pixel-wide output.
		assertEquals(240, crop.intent.getIntExtra("outputX", 0));
		// the system's crop writes its result where it was told
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A blank 240x240 JPEG is written where the crop intent's output URI points.
		ImageIO.write(new java.awt.image.BufferedImage(240, 240, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		try (FileOutputStream out = new FileOutputStream(((Uri) crop.intent.getParcelableExtra("output")).getPath())) {
			jpeg.writeTo(out);
		}
		// An empty result intent shows the activity reads the crop output from that file.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		assertNotNull(((ImageView) a.findViewById(R.id.user_info_head_iv)).getDrawable());
		// The avatar is cached under user_head.szd in the user's folder.
		assertTrue(new SaveSdcardData(app, u.userId).isCacheBitmap("user_head.szd"));
		waitFor(() -> me.userHeaderPic != null);
		// The bytes served at the uploaded picture's URL equal the cropped file exactly, so it is
		// sent without being re-encoded.
		assertArrayEquals(jpeg.toByteArray(), get(me.userHeaderPic.generalPicUrl));
	}

	@Test
	public void userInfoOpenedBeforeAnyUserKeepsTheLedgerOnceOneIsRegistered() throws Exception {
		ActivityController<UserInfoDisplay> c = Robolectric.buildActivity(UserInfoDisplay.class).setup();
		// Only waits until some user id becomes current.
		waitFor(() -> StaticMethod.getCurrentUserid(app) != null);
		// Pausing and resuming triggers the save the next line polls for.
		c.pause().resume();
		final SaveSdcardData save = new SaveSdcardData(app, StaticMethod.getCurrentUserid(app));
		// The ledger ends up cached under the new user's folder as detail_list.
		waitFor(() -> save.getObj("detail_list") != null);
	}

	@Test
	public void aCancelledCameraCropsNothingAndTheNameCanStillBeChanged() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		final State.User me = user(newUser("info-c").userId);
		UserInfoDisplay a = Robolectric.buildActivity(UserInfoDisplay.class).setup().get();
		// A cancelled camera result starts no crop.
		shadowOf(a).receiveResult(pickPhoto(a, R.id.photo_select_item_camera_tv).intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		// The rename still works after the cancel.
		rename(a, "阿明");
		ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_linear).performClick();
		waitFor(() -> "阿明".equals(me.userName));
	}

	// ---- phone login ----

	@Test
	public void phoneLoginSwitchesToThatUserAndRecordsTheClientId() throws Exception {
		newUser("login-a");
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// These are the phone and password that the later assertions tie to user 100001.
		logIn(a, "13800000001", "123456");
		// The login screen finishes only on success.
		waitFor(() -> a.isFinishing());
		assertEquals("100001", StaticMethod.getCurrentUserid(app));
		// The server records this device's UUID as the user's client id.
		assertEquals(StaticMethod.getUUid(app), user("100001").clientId);
		assertEquals("小明", new UserCtrl(app).getCurrentUserInfo().userName);
		assertFalse(OffOnlineService.needOffline);
	}

	@Test
	public void loginRefusesBadInputAndWrongCredentials() throws Exception {
		newUser("login-b");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String[][] cases = { { "16600000000", "123456", "该手机号未注册!" }, { "", "123456", "手机号码不能为空!" },
				{ "12800000001", "123456", "手机号码不正确!" },
				{ "13800000001", "12345", "密码不能小于6位!" }, { "13800000001", "654321", "密码错误!" },
				{ "13900000000", "123456", "该手机号未注册!" } };
		for (String[] c : cases) {
			logIn(a, c[0], c[1]);
			waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()) || c[2].equals(dialogText()));
		}
		// After every refused attempt, 100001 has no client id, is not the current user, and the
		// screen is still open.
		assertNull(user("100001").clientId);
		assertFalse("100001".equals(StaticMethod.getCurrentUserid(app)));
		assertFalse(a.isFinishing());
	}

	@Test
	public void serviceModeLoginRestartsTheApp() throws Exception {
		newUser("login-c");
		Intent i = new Intent(app, LoginActivity.class).putExtra("service", "offline");
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
		// In service mode the title bar is hidden.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.login_tile_relative).getVisibility());
		// Back sends the user to the home launcher instead of finishing the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(a.isFinishing());
		logIn(a, "13800000001", "123456");
		waitFor(() -> a.isFinishing());
		// A successful login in this mode starts SZDWellcomeActivity.
		assertEquals(SZDWellcomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("100001", StaticMethod.getCurrentUserid(app));
	}

	@Test
	public void aLoginOrCodeReplyAfterTheUserLeftShowsNoDialog() throws Exception {
		newUser("login-d");
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		final Dialog progress;
		synchronized (server.state) { // the stand-in holds its reply until the screen is gone
			// The wrong password guarantees an error reply, which must not show once the screen is
			// gone.
			logIn(c.get(), "13800000001", "654321");
			progress = ShadowDialog.getLatestDialog();
			c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			c.pause().stop().destroy();
		}
		// The progress dialog still closes, and no message dialog appears.
		waitFor(() -> !progress.isShowing());
		assertNull(dialogText());

		final ActivityController<BundlePhoneActivity> b = Robolectric.buildActivity(BundlePhoneActivity.class).setup();
		synchronized (server.state) {
			type(b.get(), R.id.bundle_phone_et, "13800000001"); // another user's: refused
			b.get().findViewById(R.id.bundle_send_btn).performClick();
			// The screen is finished and destroyed while the reply is held, so the reply arrives
			// afterwards.
			b.get().finish();
			b.pause().stop().destroy();
		}
		// The send button still resets to the resend text after the screen is destroyed.
		waitFor(() -> "重新发送".equals(text(b.get(), R.id.bundle_send_btn)));
		assertNull(dialogText());
	}

	// ---- register or bind a phone ----

	@Test
	public void bindingAPhoneSendsACodeCountsDownAndBinds() throws Exception {
		State.User me = user(newUser("bind-a").userId);
		// is_bundle_key true selects bind mode and the bind title.
		Intent i = new Intent(app, BundlePhoneActivity.class).putExtra("is_bundle_key", true);
		final BundlePhoneActivity a = Robolectric.buildActivity(BundlePhoneActivity.class, i).setup().get();
		assertEquals("绑定手机号", text(a, R.id.bundle_title_tv));
		TextView send = (TextView) a.findViewById(R.id.bundle_send_btn);
		type(a, R.id.bundle_phone_et, "13912345678");
		send.performClick();
		// The button is disabled as soon as it is clicked.
		assertFalse(send.isEnabled());
		waitFor(() -> BundlePhoneActivity.codePhone != null);
		// The server's four-digit code is exposed through the static codePhone.
		assertTrue(BundlePhoneActivity.codePhone.matches("\\d{4}"));
		assertEquals("(60)秒", send.getText().toString());
		// Advancing the main looper clock by 58 seconds takes the countdown from 60 to 2.
		ShadowLooper.idleMainLooper(58, TimeUnit.SECONDS);
		assertEquals("(2)秒", send.getText().toString());
		assertFalse(send.isEnabled());
		// After 59 seconds in total the button is enabled again with the resend text.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(send.isEnabled());
		assertEquals("重新发送", send.getText().toString());

		type(a, R.id.bundle_code_et, BundlePhoneActivity.codePhone);
		type(a, R.id.bundle_pwd_et, "abcdef");
		a.findViewById(R.id.bundle_register_btn).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
		// Both the server record and the local user info hold the bound phone.
		assertEquals("13912345678", me.userLogginPhoneCode);
		assertEquals("13912345678", new UserCtrl(app).getCurrentUserInfo().userLogginPhoneCode);
	}

	@Test
	public void registerChecksCodeAndPasswordAndRefusesABoundPhone() throws Exception {
		newUser("reg-a");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// From the login screen this link opens BundlePhoneActivity in register mode.
		click(login, "立即注册");
		final BundlePhoneActivity a = Robolectric.buildActivity(BundlePhoneActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		assertEquals("注册", text(a, R.id.bundle_title_tv));
		View send = a.findViewById(R.id.bundle_send_btn);
		type(a, R.id.bundle_phone_et, "13800000001");
		send.performClick();
		// A phone already bound to someone is refused, no code is issued and the button stays
		// enabled.
		waitFor(() -> "该手机号已被绑定!".equals(dialogText()));
		assertTrue(send.isEnabled());
		assertNull(BundlePhoneActivity.codePhone);

		type(a, R.id.bundle_phone_et, "14712345678");
		send.performClick();
		waitFor(() -> BundlePhoneActivity.codePhone != null);
		// The wrong code is code plus 1 modulo 10000, padded to four digits, so it always differs:
		// 9999 gives 0000.
		String code = BundlePhoneActivity.codePhone, wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
		String[][] cases = { { "", "abcdef", "请输入短信验证码!" }, { "12", "abcdef", "请输入正确的短信验证码!" },
				{ wrong, "abcdef", "请输入正确的短信验证码!" }, { code, "", "请输入正确的密码!" }, { code, "abc", "密码不能小于6位！" } };
		for (String[] c : cases) {
			type(a, R.id.bundle_code_et, c[0]);
			type(a, R.id.bundle_pwd_et, c[1]);
			a.findViewById(R.id.bundle_register_btn).performClick();
			// Each case is checked locally, since the toast is asserted without waiting.
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		type(a, R.id.bundle_pwd_et, "abcdef");
		a.findViewById(R.id.bundle_register_btn).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("14712345678", user(StaticMethod.getCurrentUserid(app)).userLogginPhoneCode);
		// Registering also finishes the login screen that opened the form.
		assertTrue(login.isFinishing());
	}

	@Test
	public void aPasswordWithSignsRegistersAsTypedAndLogsIn() throws Exception {
		newUser("reg-b");
		final BundlePhoneActivity a = Robolectric.buildActivity(BundlePhoneActivity.class).setup().get();
		type(a, R.id.bundle_phone_et, "13712345678");
		a.findViewById(R.id.bundle_send_btn).performClick();
		waitFor(() -> BundlePhoneActivity.codePhone != null);
		type(a, R.id.bundle_code_et, BundlePhoneActivity.codePhone);
		// The + and & must survive form encoding for the later login with the same text to
		// succeed.
		type(a, R.id.bundle_pwd_et, "pass+word&1");
		a.findViewById(R.id.bundle_register_btn).performClick();
		waitFor(() -> a.isFinishing());
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "13712345678", "pass+word&1");
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void anUnreadableCodeReplyLetsTheUserAskAgain() throws Exception {
		newUser("bind-b");
		// The server answers with something unreadable, and the flow must recover from it.
		badServer("busy");
		BundlePhoneActivity a = Robolectric.buildActivity(BundlePhoneActivity.class).setup().get();
		final TextView send = (TextView) a.findViewById(R.id.bundle_send_btn);
		type(a, R.id.bundle_phone_et, "13912345678");
		send.performClick();
		// An unreadable reply resets the button to resend and shows the network error dialog.
		waitFor(() -> "重新发送".equals(send.getText().toString()));
		assertTrue(send.isEnabled());
		assertEquals(app.getString(R.string.network_exception), dialogText());
	}

	// ---- forgotten password, code by hand ----

	@Test
	public void forgottenPasswordIsSentToABoundPhoneOnly() throws Exception {
		asUser("100001");
		UserInfoDisplay info = Robolectric.buildActivity(UserInfoDisplay.class).setup().get();
		// From user info the path runs login, then forgotten password, and the bound phone is
		// filled in.
		info.findViewById(R.id.user_info_register_tv).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		click(login, "忘记密码?");
		ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		assertEquals("忘记密码", text(a, R.id.forget_pwd_title_tv));
		assertEquals("13800000001", text(a, R.id.forget_phone_et));
		a.findViewById(R.id.forget_send_btn).performClick();
		waitFor(() -> "密码已经发送到你的手机,请注意查看!".equals(dialogText()));
		// Confirming the dialog closes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_linear).performClick();
		assertTrue(a.isFinishing());

		// Opened directly, the form starts with an empty phone, which is refused locally before an
		// unregistered one is refused by the server.
		Intent i = new Intent(app, ForgetPwdActivity.class).putExtra("pwd", true);
		ForgetPwdActivity b = Robolectric.buildActivity(ForgetPwdActivity.class, i).setup().get();
		b.findViewById(R.id.forget_send_btn).performClick();
		assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
		type(b, R.id.forget_phone_et, "13900000000");
		b.findViewById(R.id.forget_send_btn).performClick();
		waitFor(() -> "该手机号未注册!".equals(dialogText()));
	}

	@Test
	public void aCodeByHandBecomesTheVerifyCode() throws Exception {
		newUser("hand-a");
		BundlePhoneActivity bundle = Robolectric.buildActivity(BundlePhoneActivity.class).setup().get();
		type(bundle, R.id.bundle_phone_et, "13612345678");
		// With the phone already typed, this link opens ForgetPwdActivity in manual-code mode.
		click(bundle, "收不到短信? 手动获取");
		ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class, shadowOf(bundle).getNextStartedActivity()).setup().get();
		assertEquals("手动获取验证码", text(a, R.id.forget_pwd_title_tv));
		a.findViewById(R.id.forget_send_btn).performClick();
		waitFor(() -> "验证码已经发送，请注意查看!".equals(dialogText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_linear).performClick();
		assertTrue(a.isFinishing());
		// The admin reply for this phone contains, in quotes, the same code the bind screen now
		// holds.
		assertTrue(ask("admin!putPhone.cy?msg=13612345678").contains("\"" + BundlePhoneActivity.codePhone + "\""));
	}

	// ---- helpers ----

	/** The system's media provider, as far as starting a camera intent asks it (scan_file). */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A user the stand-in registers now (so created after 2015-03-15), made the app's current user. */
	private UserInfoBean newUser(String device) {
		// The device string is sent as the register parameter, and use makes the reply the current
		// user.
		return use(ask("user!register.cy?userRegisterPhoneCode=" + device));
	}

	/**
	 * The live server object, so assertions see changes made by earlier requests.
	 */
	private State.User user(String id) {
		return server.state.user(id);
	}

	/** Opens the home screen; the invite dialog it shows, or null. */
	private static InputCodeDialog home() {
		// Building MainActivity runs its startup, which may show the dialog; if several are
		// showing, the last one listed wins.
		Robolectric.buildActivity(MainActivity.class).setup();
		InputCodeDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof InputCodeDialog && d.isShowing())
				found = (InputCodeDialog) d;
		return found;
	}

	private static void enterCode(InputCodeDialog input, String code) {
		((TextView) input.findViewById(R.id.input_code_dialog_content_et)).setText(code);
		// Sets the text directly and confirms, with no key events.
		input.findViewById(R.id.input_code_dialog_comfirm_tv).performClick();
	}

	private static void rename(Activity a, String to) {
		// Clicking the field enters edit mode, and the edit icon submits the new name.
		a.findViewById(R.id.user_info_user_name_et).performClick();
		type(a, R.id.user_info_user_name_et, to);
		a.findViewById(R.id.user_info_user_name_eidt_iv).performClick();
	}

	private static IntentForResult pickPhoto(Activity a, int row) {
		// Opens the avatar dialog, checks its title, picks a row, checks that the dialog closed,
		// and returns the intent started for a result.
		a.findViewById(R.id.user_info_head_iv).performClick();
		Dialog select = ShadowDialog.getLatestDialog();
		assertEquals("更换头像", text(select, R.id.photo_select_item_title_tv));
		select.findViewById(row).performClick();
		assertFalse(select.isShowing());
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** The ledger's newest row (after the header). */
	private static void assertRow(ListView list, String label, String coins, int icon) {
		// Index 1 because index 0 is the header; the icon is compared by the resource id the
		// drawable was created from.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(label, text(row, R.id.gold_detail_content_tv));
		assertEquals(coins, text(row, R.id.gold_detail_values_tv));
		assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.gold_detail_img_iv)).getDrawable()).getCreatedFromResId());
	}

	private static void logIn(Activity a, String phone, String pwd) {
		type(a, R.id.login_phone_et, phone);
		type(a, R.id.login_password_et, pwd);
		// Clicks the view found by its visible text, not by id.
		click(a, "登录");
	}

	/**
	 * Sets text directly, with no key events or input filtering.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}
}
