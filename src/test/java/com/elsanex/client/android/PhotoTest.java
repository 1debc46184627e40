/*
 * Exercises receipt photos under Robolectric, from capture to review, against the server kept by
 * ServerTest. Both the camera and the gallery leave a file at the static
 * EditPhotoActivity.photoImgPath, which the preview screen reads when created. The tests then
 * cover the upload, the history and recycle lists, the full-screen viewer and its image cache, and
 * the rules and failure paths around them. Photos are real JPEGs built with ImageIO, and upload()
 * seeds server state by posting straight to the upload endpoint. Decoding is strict, so bad bytes
 * yield no bitmap.
 */
package com.elsanex.client.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanex.client.android.bean.CommentBean;
import com.elsanex.client.android.bean.PictureBean;
import com.elsanex.client.android.ui.menu.SZDRuleActivity;
import com.elsanex.client.android.ui.ticket.CameraSurfaceView;
import com.elsanex.client.android.ui.ticket.EditPhotoActivity;
import com.elsanex.client.android.ui.ticket.TakePhotoActivity;
import com.elsanex.client.android.ui.user.HistoryBillActivity;
import com.elsanex.client.android.ui.user.RecycleAcitivity;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.view.LookPhotosActivity;

import stubserver.State;

/** Receipt photos, from the home screen's photo button to the history, the recycle bin and the full view. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest extends ServerTest {
	/**
	 * click finds the home button by this exact text, line break included.
	 */
	private static final String PHOTO = "拍小票\n赚金币";

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device's decoder: no bitmap from bad data
	}

	// ---- jobs ----

	@Test
	public void photoButtonOpensTheCameraWhoseShotIsTurnedUprightForThePreview() throws Exception {
		// A user exists first, so the photo button goes straight to the camera.
		asUser("100001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, PHOTO);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TakePhotoActivity.class.getName(), next.getComponent().getClassName());

		TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, next).setup().get();
		CameraSurfaceView view = (CameraSurfaceView) take.findViewById(R.id.selfSurfaceView);
		// Robolectric has no real surface, so the holder callbacks are invoked by hand to open the
		// camera and start a 480x640 preview.
		view.surfaceCreated(view.getHolder()); // the device's surface comes up
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBX_8888, 480, 640);
		Camera camera = ReflectionHelpers.getField(view, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		// An orientation of 90 turns the landscape sensor image into a portrait preview.
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		click(take, "拍照");
		// The shot is taken only after autofocus; firing the callback with success true completes
		// it.
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		// Robolectric's camera hands over an empty picture: the preview opens, finds nothing to show and closes
		assertTrue(take.isFinishing());
		next = shadowOf(take).getNextStartedActivity();
		assertEquals(EditPhotoActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(EditPhotoActivity.class, next).setup().get().isFinishing());

		// a device camera's picture, landscape with EXIF "turn 90°", reaches the preview upright
		File shot = File.createTempFile("shot", ".jpg");
		Files.write(shot.toPath(), jpeg(640, 480, false));
		ExifInterface exif = new ExifInterface(shot.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Camera.PictureCallback deliver = ReflectionHelpers.getField(view, "callback");
		deliver.onPictureTaken(Files.readAllBytes(shot.toPath()), camera);
		Bitmap upright = BitmapFactory.decodeFile(EditPhotoActivity.photoImgPath);
		// Stored rotated, so width and height swap from 640x480 to 480x640.
		assertEquals(480, upright.getWidth());
		assertEquals(640, upright.getHeight());
		// Built without an intent: the preview reads the photoImgPath the callback has just
		// written.
		EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class).setup().get();
		assertFalse(edit.isFinishing());
		assertEquals(480, ((BitmapDrawable) edit.findViewById(R.id.edit_photo_view).getBackground()).getBitmap().getWidth());
	}

	@Test
	public void aGalleryPickIsScaledAndCompressedForThePreview() throws Exception {
		asUser("100001");
		TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
		click(take, "相册");
		IntentForResult pick = shadowOf(take).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		Uri picked = Uri.parse("content://media/external/images/media/12");
		// Noise keeps the 2400x1800 JPEG large, so the compression limit below has real work to
		// do.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(2400, 1800, true)));
		// Delivering the result by hand plays the gallery's reply with the registered uri.
		shadowOf(take).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		assertTrue(take.isFinishing());
		Intent next = shadowOf(take).getNextStartedActivity();
		assertEquals(EditPhotoActivity.class.getName(), next.getComponent().getClassName());
		File photo = new File(EditPhotoActivity.photoImgPath);
		// The kept file must be non-empty and at most 90 * 1024 = 92160 bytes.
		assertTrue(photo.length() > 0 && photo.length() <= 90 * 1024);
		Bitmap kept = BitmapFactory.decodeFile(photo.getPath());
		// Scaled below 2400 pixels wide while keeping 4:3; for example, 1200 wide needs 900 high,
		// since 1200 * 3 == 900 * 4.
		assertTrue(kept.getWidth() < 2400 && kept.getWidth() * 3 == kept.getHeight() * 4);
		EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, next).setup().get();
		assertEquals(kept.getWidth(), ((BitmapDrawable) edit.findViewById(R.id.edit_photo_view).getBackground()).getBitmap().getWidth());
		click(edit, "重拍");
		assertTrue(edit.isFinishing());
		// Retake finishes the preview and restarts the camera with isRestart as the string "true".
		assertEquals("true", shadowOf(edit).getNextStartedActivity().getStringExtra("isRestart"));
		TakePhotoActivity again = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
		click(again, "返回");
		assertTrue(again.isFinishing());
	}

	@Test
	public void uploadKeepsTheReceiptAndOpensTheHistoryWithItOnTop() throws Exception {
		// User 100002 has no uploads yet, so the new receipt is the only one on the server.
		asUser("100002");
		State.User me = server.state.user("100002");
		byte[] jpeg = jpeg(300, 400, false);
		final EditPhotoActivity edit = preview(jpeg);
		click(edit, "上传");
		// The upload answers asynchronously; the history screen starts only after its reply.
		waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
		assertEquals(HistoryBillActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(edit.isFinishing());

		assertEquals(1, me.comments.size());
		State.Comment c = me.comments.get(0);
		assertEquals("Android", c.commentDeviceType);
		// The server's copy, fetched by its URL, has the same bytes as the file sent, so nothing
		// re-encodes it on the way.
		assertArrayEquals(jpeg, get(c.commentPicture.generalPicUrl));
		// the history opens on the list the reply carried, and the photo is already in the image cache
		assertEquals(c.commentId, ((CommentBean) ((ArrayList<?>) new SaveSdcardData(app, "100002").getObj("history_list_embody")).get(0)).commentId);
		// The viewer cache under fix/down_img already holds the picture, so the history needs no
		// download for it.
		assertTrue(new SaveSdcardData(app, "fix/down_img").isCacheBitmap(c.commentPicture.generalPicUrl));
	}

	@Test
	public void historyShowsTheServersListWithEachStatusAndItsButtonsLeadOn() throws Exception {
		asUser("100001");
		// One valid JPEG and one body that is not an image; the second is marked 失败 and shows in
		// row 0, so the list is newest first.
		upload("100001", jpeg(100, 100, false));
		upload("100001", "不是图片".getBytes("UTF-8"));
		final HistoryBillActivity a = Robolectric.buildActivity(HistoryBillActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.history_bill_listview);
		// The adapter fills from the server's reply, so the test waits until both receipts are in
		// it.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View newest = row(a, R.id.history_bill_listview, 0);
		assertEquals("失败", text(newest, R.id.history_item_medal_reosult_iv));
		String created = server.state.user("100001").comments.get(1).createTime;
		// The screen formats the server's createTime with StaticMethod.formatDateT, and the test
		// does the same.
		assertEquals(StaticMethod.formatDateT(created), text(newest, R.id.history_item_time_tv));
		TextView passed = (TextView) row(a, R.id.history_bill_listview, 1).findViewById(R.id.history_item_medal_reosult_iv);
		assertEquals("通过", passed.getText().toString());
		// Passed receipts are labelled 通过 in the app's green.
		assertEquals(app.getResources().getColor(R.color.green), passed.getCurrentTextColor());
		assertEquals(2, ((ArrayList<?>) new SaveSdcardData(app, "100001").getObj("history_list_embody")).size());

		click(a, "回收站");
		assertEquals(RecycleAcitivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, "规则说明");
		assertEquals(SZDRuleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Row 1 is the older, passed receipt, comments.get(0); tapping it opens the viewer with
		// that picture's URL in look_native_iv.
		row(a, R.id.history_bill_listview, 1).performClick();
		Intent look = shadowOf(a).getNextStartedActivity();
		assertEquals(server.state.user("100001").comments.get(0).commentPicture.generalPicUrl, look.getStringExtra("look_native_iv"));
		click(a, "首页");
		assertTrue(a.isFinishing());
	}

	@Test
	public void recycleListsTheRejectedReceiptsAndARowExpandsItsRemark() throws Exception {
		asUser("100001");
		// A non-image upload ends up in the user's recycle list on the server, whose first entry
		// supplies the expected date and remark.
		upload("100001", "不是图片".getBytes("UTF-8"));
		State.Recycle rejected = server.state.user("100001").recycle.get(0);
		RecycleAcitivity a = Robolectric.buildActivity(RecycleAcitivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.recycle_expand_listview);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		View r = row(a, R.id.recycle_expand_listview, 0);
		// Dates here use StaticMethod.formatDate on checkedTime, unlike the history's formatDateT.
		assertEquals(StaticMethod.formatDate(rejected.checkedTime), text(r, R.id.recycle_item_date_tv));
		assertEquals(View.GONE, r.findViewById(R.id.recycle_item_content_linear).getVisibility());
		// The row is fetched again after each tap in case the list recreates its views. The button
		// toggles between 详情 and 收起 and shows or hides the remark.
		r.findViewById(R.id.recycle_item_resoult_btn).performClick();
		r = row(a, R.id.recycle_expand_listview, 0);
		assertEquals("收起", text(r, R.id.recycle_item_resoult_btn));
		assertEquals(View.VISIBLE, r.findViewById(R.id.recycle_item_content_linear).getVisibility());
		assertEquals(rejected.adminRemark, text(r, R.id.recycle_item_content_tv));
		r.findViewById(R.id.recycle_item_resoult_btn).performClick();
		assertEquals("详情", text(row(a, R.id.recycle_expand_listview, 0), R.id.recycle_item_resoult_btn));
		assertNotNull(new SaveSdcardData(app, "100001").getObj("recycle_list"));

		// A tap on the row itself, not on its button, opens the viewer on the rejected picture.
		row(a, R.id.recycle_expand_listview, 0).performClick();
		assertEquals(rejected.commentPic.generalPicUrl, shadowOf(a).getNextStartedActivity().getStringExtra("look_native_iv"));
	}

	@Test
	public void fullScreenPhotoIsDownloadedOnceThenShownFromTheCacheAndATapCloses() throws Exception {
		byte[] jpeg = jpeg(200, 300, false);
		upload("100001", jpeg);
		String url = server.state.user("100001").comments.get(0).commentPicture.generalPicUrl;
		Intent look = new Intent(app, LookPhotosActivity.class).putExtra("look_native_iv", url);
		LookPhotosActivity a = Robolectric.buildActivity(LookPhotosActivity.class, look).setup().get();
		final ImageView basic = (ImageView) a.findViewById(R.id.look_zoom_basic_iv);
		// The basic view becomes visible only when the download has finished.
		waitFor(() -> basic.getVisibility() == View.VISIBLE);
		assertEquals(300, ((BitmapDrawable) basic.getDrawable()).getBitmap().getHeight());
		// The download leaves the picture in the viewer cache keyed by its URL.
		assertTrue(new SaveSdcardData(app, "fix/down_img").isCacheBitmap(url));
		basic.performClick();
		assertTrue(a.isFinishing());

		server.stop(); // the cached copy needs no server
		// Without a server the second viewer shows the cached picture in zoomView straight away,
		// with no wait needed.
		a = Robolectric.buildActivity(LookPhotosActivity.class, look).setup().get();
		ImageView zoom = (ImageView) a.findViewById(R.id.zoomView);
		assertEquals(300, ((BitmapDrawable) zoom.getDrawable()).getBitmap().getHeight());
		zoom.performClick();
		assertTrue(a.isFinishing());
	}

	// ---- rules and error paths ----

	@Test
	public void photoButtonRegistersAUserFirstAndStopsAtFiveADayOrWhileLocked() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, PHOTO); // no user yet: one is registered, the camera opens
		assertEquals(TakePhotoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Registration finishes after the camera opens, so the test waits for the id and checks
		// the server knows that user.
		waitFor(() -> StaticMethod.getCurrentUserid(app) != null);
		assertNotNull(server.state.user(StaticMethod.getCurrentUserid(app)));

		// Five uploads for 100002 reach the daily limit, so the button refuses with
		// szd_number_toast and starts no camera.
		for (int i = 0; i < 5; i++)
			upload("100002", jpeg(50, 50, false));
		asUser("100002");
		click(main, PHOTO);
		assertEquals(app.getString(R.string.szd_number_toast), dialogText());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The lock is set only on the server, so the client learns it on its next refresh.
		server.state.user("100001").lockTime = "2099-01-01 00:00:00";
		asUser("100001");
		click(main, PHOTO); // the camera still opens, and the tap's refresh brings the lock
		assertNotNull(shadowOf(main).getNextStartedActivity());
		// The refresh started by the previous tap fills MainActivity.userLockTime.
		waitFor(() -> MainActivity.userLockTime != null);
		click(main, PHOTO);
		// The lock message is built with StaticMethod.formatDay from the server's lock time.
		assertEquals("此账号已被锁定，解锁时间:" + StaticMethod.formatDay("2099-01-01 00:00:00"), dialogText());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aRefusedOrFailedUploadShowsItsDialogAndStays() throws Exception {
		// A sixth upload is refused by the server, and the client shows the server's own text.
		for (int i = 0; i < 5; i++)
			upload("100002", jpeg(50, 50, false));
		asUser("100002");
		final EditPhotoActivity edit = preview(jpeg(300, 400, false));
		click(edit, "上传");
		waitFor(() -> "今天已经晒了5张小票了，明天再来吧!".equals(dialogText()));
		// With the server stopped, the next upload fails with the network message. In both cases
		// the preview stays open and starts nothing.
		server.stop();
		click(edit, "上传");
		waitFor(() -> app.getString(R.string.network_exception).equals(dialogText()));
		assertFalse(edit.isFinishing());
		assertNull(shadowOf(edit).getNextStartedActivity());
	}

	@Test
	public void emptyListsShowTheirEmptyViewsAndTheHistorysLinkToTheRules() throws Exception {
		asUser("100002");
		final HistoryBillActivity h = Robolectric.buildActivity(HistoryBillActivity.class).setup().get();
		final RecycleAcitivity r = Robolectric.buildActivity(RecycleAcitivity.class).setup().get();
		// Both caches are written once the empty replies arrive, so the empty views are checked
		// only after that.
		waitFor(() -> new SaveSdcardData(app, "100002").getObj("history_list_embody") != null
				&& new SaveSdcardData(app, "100002").getObj("recycle_list") != null);
		assertEquals(View.VISIBLE, h.findViewById(R.id.history_bill_empty_linear).getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.history_bill_listview).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.recycle_empty_relative).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.recycle_expand_listview).getVisibility());
		click(h, "查看收录规则"); // the rules, scrolled to the inclusion rules
		// Robolectric's setup does not give the window focus, so focus is delivered explicitly
		// before checking the scroll. A scrollY above 0 shows the screen moved past its top.
		SZDRuleActivity rules = Robolectric.buildActivity(SZDRuleActivity.class, shadowOf(h).getNextStartedActivity()).setup()
				.windowFocusChanged(true).get();
		assertTrue(rules.findViewById(R.id.rules_scroll).getScrollY() > 0);
		click(rules, "返回");
		assertTrue(rules.isFinishing());
	}

	@Test
	public void aTapFocusesWhereTappedAndAShotWithNoSdcardLeavesFocusingWorking() throws Exception {
		asUser("100001");
		TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
		CameraSurfaceView view = (CameraSurfaceView) take.findViewById(R.id.selfSurfaceView);
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBX_8888, 480, 640);
		Camera camera = ReflectionHelpers.getField(view, "camera");
		tapCentre(view); // the view's centre is the centre of the camera's area space
		// Camera focus areas use coordinates from -1000 to 1000 with 0 at the centre. A tap at the
		// view's middle therefore gives a rect centred on (0, 0).
		Rect focus = camera.getParameters().getFocusAreas().get(0).rect;
		assertEquals(0, focus.centerX());
		assertEquals(0, focus.centerY());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED); // no sdcard for the shot
		click(take, "拍照");
		shadowOf(camera).invokeAutoFocusCallback(true, camera); // the shot can't be kept
		// The failed save keeps the camera screen open, and a new tap can still request autofocus.
		assertFalse(take.isFinishing());
		tapCentre(view);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
	}

	@Test
	public void aGalleryPickThatCannotBeOpenedShowsItsDialogAndStays() throws Exception {
		asUser("100001");
		TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
		click(take, "相册");
		// A file in the cache dir that was never written cannot be opened, so the pick ends in the
		// dialog instead of the preview.
		Uri gone = Uri.fromFile(new File(app.getCacheDir(), "gone.jpg"));
		shadowOf(take).receiveResult(shadowOf(take).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(gone));
		assertEquals("未获取到图片,请选择系统图库打开!", dialogText());
		assertFalse(take.isFinishing());
		assertNull(shadowOf(take).getNextStartedActivity());
	}

	@Test
	public void aFailedRegistrationBeforeTheUploadDismissesItsProgress() throws Exception {
		EditPhotoActivity edit = preview(jpeg(300, 400, false)); // no user yet
		// badServer makes the server answer with this body the client cannot parse.
		badServer("<html>系统维护中</html>");
		click(edit, "上传");
		waitForReplies();
		// Registration could not parse its reply, yet the progress dialog is closed, not left
		// spinning.
		assertFalse(((Dialog) ReflectionHelpers.getField(edit, "progress")).isShowing());
		server.stop();
		// The address is published again after stopping, so the second try fails at the connection
		// and gives the network message.
		System.setProperty("elsanex.server", server.base());
		click(edit, "上传");
		waitFor(() -> app.getString(R.string.network_exception).equals(dialogText()));
		assertFalse(((Dialog) ReflectionHelpers.getField(edit, "progress")).isShowing());
	}

	@Test
	public void repliesTheClientCannotParseChangeNothing() throws Exception {
		asUser("100001");
		upload("100001", "不是图片".getBytes("UTF-8"));
		Robolectric.buildActivity(RecycleAcitivity.class).setup(); // caches the recycle list
		waitFor(() -> new SaveSdcardData(app, "100001").getObj("recycle_list") != null);
		// One cached history entry still in review (isIncluded 0, verifyStatus 0.5) is saved so
		// the test can see whether bad replies overwrite it.
		ArrayList<CommentBean> cached = new ArrayList<CommentBean>(); // a receipt still in review
		cached.add(new CommentBean());
		cached.get(0).isIncluded = 0;
		cached.get(0).verifyStatus = 0.5f;
		cached.get(0).commentPicture = new PictureBean();
		new SaveSdcardData(app, "100001").saveObj("history_list_embody", cached);
		// The returned counter tracks how many requests got the bad body.
		AtomicInteger answered = badServer("<html>系统维护中</html>");
		RecycleAcitivity r = Robolectric.buildActivity(RecycleAcitivity.class).setup().get();
		HistoryBillActivity h = Robolectric.buildActivity(HistoryBillActivity.class).setup().get();
		EditPhotoActivity edit = preview(jpeg(300, 400, false));
		click(edit, "上传");
		waitForReplies();
		// Three requests got the bad body, and none of them changed the screens, the caches or the
		// preview.
		assertEquals(3, answered.get());
		assertFalse(((Dialog) ReflectionHelpers.getField(edit, "progress")).isShowing());
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertFalse(edit.isFinishing());
		assertEquals(View.VISIBLE, r.findViewById(R.id.recycle_expand_listview).getVisibility());
		assertEquals(1, ((ArrayList<?>) new SaveSdcardData(app, "100001").getObj("recycle_list")).size());
		assertEquals(1, ((ListView) h.findViewById(R.id.history_bill_listview)).getAdapter().getCount());
		// The in-review entry kept from the cache is still shown, labelled 结果.
		assertEquals("结果", text(row(h, R.id.history_bill_listview, 0), R.id.history_item_medal_reosult_iv));
	}

	// ---- helpers ----

	/** A receipt photo sent for the user the way the app sends it (Base64 form field). */
	private void upload(String userId, byte[] photo) throws Exception {
		// Posts a form body to comment!save3.cy in the shape the app uses. MIME Base64 adds line
		// breaks and uses + / =, so the value is URL-encoded. Reading the input stream makes the
		// request complete, so the server state is updated when this returns.
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/sai_zd/service/comment!save3.cy").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("chownId=" + userId + "&uploadFileName=p.szd&uploadForString="
					+ URLEncoder.encode(Base64.getMimeEncoder().encodeToString(photo), "UTF-8")).getBytes("UTF-8"));
		}
		c.getInputStream().close();
	}

	/** The preview screen on a photo as the camera screen leaves it. */
	private EditPhotoActivity preview(byte[] jpeg) throws Exception {
		// The JPEG goes to a temp file and its path into the static photoImgPath, the same
		// hand-off the camera screen makes.
		File f = File.createTempFile("photo", ".szd");
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(jpeg);
		}
		EditPhotoActivity.photoImgPath = f.getPath();
		return Robolectric.buildActivity(EditPhotoActivity.class).setup().get();
	}

	/**
	 * Builds a w by h RGB JPEG with ImageIO, either one flat colour, which compresses small, or
	 * random pixels, which stay large.
	 */
	private static byte[] jpeg(int w, int h, boolean noise) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		// A fixed seed of 4 makes the noisy image identical on every run, so sizes are repeatable.
		Random r = new Random(4);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, noise ? r.nextInt(0xffffff) : 0x3aa655);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** A finger down on the middle of the view. */
	private static void tapCentre(View v) {
		// Only ACTION_DOWN is sent, at half the width and half the height, with zero times and
		// meta state; a camera tap above needs nothing more.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}

	/** Row i of the list, laid out as the screen shows it. */
	private static View row(Activity a, int listId, int i) {
		// laidOut lays the list out first so its children exist; i counts from the first row on
		// screen.
		return laidOut((ListView) a.findViewById(listId)).getChildAt(i);
	}
}
