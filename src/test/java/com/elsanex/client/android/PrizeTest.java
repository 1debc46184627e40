/*
 * Drives the prize screens of the app end to end under Robolectric against the stub server
 * inherited from ServerTest. The screens covered are the prize box, a draw's detail and product
 * page, the number grid for buying, the buyer list, the draw itself, claiming, sharing a win and
 * the record lists. Each test seeds or edits server.state, builds activities from the intents the
 * previous screen started, and waits on the screen or the state until the asynchronous replies
 * have landed. The private helpers at the end fetch a draw as the server lists it, open the detail
 * or join screens, locate grid buttons and list rows, and force paging and dialog input.
 */
package com.elsanex.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanex.client.android.bean.PrizeInfoBean;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.ui.auction.AllActorActivity;
import com.elsanex.client.android.ui.auction.AllPrizeRecordActivity;
import com.elsanex.client.android.ui.auction.GoodsBoxActivity;
import com.elsanex.client.android.ui.auction.GoodsUriDetailActivity;
import com.elsanex.client.android.ui.auction.JoinPrizeActivity;
import com.elsanex.client.android.ui.auction.MyPrizeRecordActivity;
import com.elsanex.client.android.ui.auction.PrizeDetailActivity;
import com.elsanex.client.android.ui.auction.PrizeHistoryActivity;
import com.elsanex.client.android.ui.register.BundlePhoneActivity;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.LookPhotosActivity;
import com.elsanex.client.android.view.RefreshListview;
import com.elsanex.client.android.wxapi.WXEntryActivity;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class PrizeTest extends ServerTest {
	// ---- the prize box ----

	@Test
	public void prizeBoxLoadsItsFirstPageOnAFirstRunThenEachTabAndTheNextPage() throws Exception {
		// The server holds two open draws before the loop adds ten, so the box has 12 in all, and
		// the first page shows 9 of them.
		asUser("100001");
		for (int i = 0; i < 10; i++) { // 12 open draws: two pages of 9
			State.Lottery l = new State.Lottery();
			// Id, name and creation time share one string, minutes 00 to 09, so every seeded id is
			// unique and each sorts older than the draw shown first.
			l.lotteryId = l.lotteryName = l.createTime = "2015-01-01 00:0" + i;
			l.lotteryImgs = server.base() + "/sai_zd/img/lottery/200001_0.png";
			server.state.lotteries.put(l.lotteryId, l);
		}
		GoodsBoxActivity a = Robolectric.buildActivity(GoodsBoxActivity.class).setup().get();
		final RefreshListview list = (RefreshListview) a.findViewById(R.id.goods_box_listview);
		// An adapter count of 11 is 9 draws plus the list's header and footer, so this waits for
		// exactly one full page.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9 + 2); // rows + header + footer
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the first run's spinner closed
		assertEquals("500", text(a, R.id.goods_box_surplus_gold_tv));
		assertEquals("10元话费", text(row(list, 0), R.id.prize_item_name_tv)); // newest first

		// The next page is asked for once while the server fails, then again; the count of 14 (12
		// plus header and footer) proves the retry still loaded the second page.
		loadMoreAfterAFailedLoad(list);
		waitFor(() -> list.getAdapter().getCount() == 12 + 2);
		assertEquals(12, GoodsBoxActivity.listPrize.size());

		// The centre tab reloads the list with one row, and the right tab fills listMyRecord; both
		// are static lists on GoodsBoxActivity, so earlier tests can leave data in them.
		a.findViewById(R.id.goods_box_type_center_btn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1 + 2);
		assertEquals("获奖号码：3", text(row(list, 0), R.id.history_prize_item_winner_number_tv));
		a.findViewById(R.id.goods_box_type_right_btn).performClick();
		waitFor(() -> GoodsBoxActivity.listMyRecord.size() == 1);

		row(list, 0).performClick(); // mine: opens the detail as a record of mine
		assertEquals("isMy", shadowOf(a).getNextStartedActivity().getStringExtra("is_my_record_key"));
		// No waitFor here: the second box must show a full page of 9 from what the first one
		// cached, before any reply arrives.
		GoodsBoxActivity again = Robolectric.buildActivity(GoodsBoxActivity.class).setup().get(); // the cache at once
		assertEquals(9 + 2, ((ListView) again.findViewById(R.id.goods_box_listview)).getAdapter().getCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void numbersBoughtFromTheFirstPrizeRowAreKeptInItsRowOnReturn() throws Exception {
		// The stub starts with two open draws, so the box holds 2 rows plus header and footer.
		asUser("100001");
		ActivityController<GoodsBoxActivity> box = Robolectric.buildActivity(GoodsBoxActivity.class).setup();
		final ListView list = (ListView) box.get().findViewById(R.id.goods_box_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 2);
		row(list, 0).performClick(); // 10元话费: 9 of its 10 numbers sold
		// The box is paused so that box.resume() below goes through its resume path, which is
		// where the test expects the row's count to be saved.
		box.pause();
		PrizeDetailActivity d = Robolectric.buildActivity(PrizeDetailActivity.class, shadowOf(box.get()).getNextStartedActivity()).setup().get();
		d.findViewById(R.id.prize_detail_join_btn).performClick();
		final JoinPrizeActivity j = Robolectric.buildActivity(JoinPrizeActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Number 10 is the last free one of the ten, so buying it lifts the row's purchased count
		// from 9 to 10, and the balance drops from 500 to 495.
		number(j, 10).performClick();
		j.findViewById(R.id.join_prize_buy_btn).performClick();
		waitFor(() -> "495".equals(text(j, R.id.join_prize_surplus_gold_tv)));
		box.resume(); // the row is saved as the detail left it
		// The saved list is read back under the "fix" file and "prize_list" key, the same store
		// the earlier history test writes by hand.
		assertEquals(10, ((List<PrizeInfoBean>) new SaveSdcardData(app, "fix").getObj("prize_list")).get(0).lotteryPurchasedCount);
	}

	// ---- a draw's detail and its product page ----

	@Test
	public void detailShowsTheDrawAndOpensItsProductPageWhichIsCounted() throws Exception {
		asUser("100001");
		// prize() fetches the draw as the server lists it, so the detail gets the same bean a list
		// tap would pass.
		PrizeDetailActivity a = detail(prize("200001"), false);
		assertEquals("蓝牙耳机", text(a, R.id.prize_detail_name_tv));
		assertEquals("￥199元", text(a, R.id.prize_detail_price_tv));
		assertEquals("18", text(a, R.id.prize_detail_count_surplus_tv));
		// Two pictures in the pager and two position dots must agree, one dot per picture.
		assertEquals(2, ((android.support.v4.view.ViewPager) a.findViewById(R.id.prize_detail_viewpager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.prize_detail_position_linear)).getChildCount());

		a.findViewById(R.id.prize_detail_detail_btn).performClick();
		Activity page = Robolectric.buildActivity(GoodsUriDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		WebView web = (WebView) page.findViewById(R.id.goods_detail_webview);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(server.base() + "/sai_zd/view/product/200001.html", shadowOf(web).getLastLoadedUrl());
		final State.Lottery l = server.state.lotteries.get("200001");
		// views is read by reflection from the stub's Lottery; it reaches 1 only after the product
		// page has asked the server to count the view.
		waitFor(() -> (Integer) ReflectionHelpers.getField(l, "views") == 1);
	}

	@Test
	public void tappingADetailPictureOpensItFullScreen() throws Exception {
		asUser("100001");
		PrizeDetailActivity a = detail(prize("200001"), false);
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.prize_detail_viewpager);
		// The picture becomes clickable only once its image download has finished, so clicking
		// earlier would start nothing.
		waitFor(() -> pager.getChildCount() > 0 && pager.getChildAt(0).hasOnClickListeners()); // its download arrived
		pager.getChildAt(0).performClick();
		Intent photo = shadowOf(a).getNextStartedActivity();
		assertEquals(LookPhotosActivity.class.getName(), photo.getComponent().getClassName());
		assertTrue(photo.getStringExtra("look_native_iv").startsWith(server.base() + "/sai_zd/img/lottery/200001_"));
	}

	@Test
	public void withNoUserTheDetailShowsItsPicturesAndTheHistoryItsCachedDraws() throws Exception {
		// With no asUser call, there is no current user; the detail must still lay out both
		// pictures from the bean alone.
		PrizeDetailActivity a = detail(prize("200001"), false);
		assertEquals(2, ((android.support.v4.view.ViewPager) a.findViewById(R.id.prize_detail_viewpager)).getAdapter().getCount());

		// The history list is seeded straight into the sdcard cache, and the screen is then
		// checked without any wait, so its first row has to come from that cache.
		new SaveSdcardData(app, "fix").saveObj("prize_history_list", new ArrayList<>(Arrays.asList(prize("200003"))));
		Activity history = Robolectric.buildActivity(PrizeHistoryActivity.class).setup().get();
		ListView hList = (ListView) history.findViewById(R.id.prizie_history_listview);
		assertEquals("获奖号码：3", text(hList.getAdapter().getView(0, null, hList), R.id.history_prize_item_winner_number_tv));
	}

	// ---- buying numbers ----

	@Test
	public void buyingANumberTakesItsCoinsAndShowsTheNewBalance() throws Exception {
		asUser("100001");
		PrizeDetailActivity d = detail(prize("200001"), false);
		d.findViewById(R.id.prize_detail_join_btn).performClick();
		final JoinPrizeActivity a = Robolectric.buildActivity(JoinPrizeActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		// The join screen shows a spinner while it loads the sold numbers; the grid is only read
		// after it closes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Number 2 already belongs to another buyer, which the grid marks with the gray selector;
		// background() compares the drawable's resource id.
		assertEquals(R.drawable.gray_btn_selector, background(number(a, 2))); // sold to another
		number(a, 3).performClick();
		// At 10 coins a number, one pick totals 10 and two picks total 20, so the balance goes
		// from 500 to 480.
		assertEquals("1个号  共10金币", text(a, R.id.join_prize_total_tv));
		click(a, "随机选号"); // another free number
		assertEquals("2个号  共20金币", text(a, R.id.join_prize_total_tv));
		a.findViewById(R.id.join_prize_buy_btn).performClick();
		waitFor(() -> "480".equals(text(a, R.id.join_prize_surplus_gold_tv)));
		assertEquals("成功购买2个号码，消耗20金币", dialogText());
		State.Lottery l = server.state.lotteries.get("200001");
		assertEquals("100001", l.owners.get(3));
		assertEquals(480, new UserCtrl(app).getCurrentUserInfo().userCurrentMlb, 0);
	}

	@Test
	public void buyingIsRefusedBeyondTheCoinsAndForANumberSoldMeanwhile() throws Exception {
		// User 100002 has 80 coins and numbers cost 10, so only a limited number of picks fit
		// before the shortfall dialog.
		asUser("100002"); // 80 coins, 10 a number
		final JoinPrizeActivity a = join(prize("200001"));
		// Nine clicks, from number 3 through 11; the last one is refused, which is why the total
		// stays at ten numbers.
		for (int n = 3; n <= 11; n++)
			number(a, n).performClick();
		assertEquals("亲,你的金币不足哦！", text(ShadowDialog.getLatestDialog(), R.id.double_toast_message_dialog_content_tv));
		assertEquals("10个号  共100金币", text(a, R.id.join_prize_total_tv)); // 2 held and 8 picked

		// Number 5 is marked as sold in the stub after it was picked, so the buy reaches the
		// server with a number that is already taken.
		server.state.lotteries.get("200001").owners.put(5, "100001"); // sold to another before the buy arrives
		a.findViewById(R.id.join_prize_buy_btn).performClick();
		waitFor(() -> "5号已被别人选购，请重新选择!".equals(dialogText()));

		server.state.lotteries.get("200001").owners.remove(5);
		// With 5 freed again but only 30 coins left, the same buy is now refused by the server for
		// coins rather than by the client.
		server.state.user("100002").userCurrentMlb = 30; // spent elsewhere meanwhile
		a.findViewById(R.id.join_prize_buy_btn).performClick();
		waitFor(() -> "金币不足，上传小票可以赚金币哦!".equals(dialogText()));
	}

	@Test
	public void aPurchaseReplyArrivingOnceTheScreenIsLeftOpensNoDialog() throws Exception {
		asUser("100001");
		PrizeDetailActivity d = detail(prize("200001"), false);
		d.findViewById(R.id.prize_detail_join_btn).performClick();
		ActivityController<JoinPrizeActivity> c = Robolectric.buildActivity(JoinPrizeActivity.class, shadowOf(d).getNextStartedActivity()).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		number(c.get(), 3).performClick();
		c.get().findViewById(R.id.join_prize_buy_btn).performClick();
		// The join screen is paused before the reply comes back; the balance of 490 (500 minus one
		// 10-coin number) shows the reply has been handled.
		c.pause();
		waitFor(() -> new UserCtrl(app).getCurrentUserInfo().userCurrentMlb == 490); // the reply is in
		assertNull(dialogText());
	}

	@Test
	public void theLastRowsPaddingLeavesTheOtherRowsSpacingAlone() throws Exception {
		asUser("100001");
		// n=24 maps to row (24-1)/6 = 3, child (24-1)%6 = 5, inside the padding of the last row;
		// numbers 19 and 20 are the only real ones there.
		JoinPrizeActivity a = join(prize("200001")); // 20 numbers: 21 to 24 pad the last row
		// The first button is taken before the padded row is built, so any layout params shared
		// with the padding would show their change here.
		View one = number(a, 1);
		number(a, 24);
		assertEquals(0, ((ViewGroup.MarginLayoutParams) one.getLayoutParams()).bottomMargin);
	}

	// ---- who joined ----

	@Test
	public void allActorsListsEachBuyerWithTheirNumbers() throws Exception {
		asUser("100001");
		// 200003 is a drawn draw, opened as history, that lists two buyers, the current user being
		// the second row.
		PrizeDetailActivity d = detail(prize("200003"), true);
		click(d, "查看所有参与者 >");
		Activity a = Robolectric.buildActivity(AllActorActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.all_actor_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(View.GONE, a.findViewById(R.id.all_actor_relative).getVisibility());
		View me = list.getAdapter().getView(1, null, list);
		assertEquals("小明", text(me, R.id.all_actor_item_name_tv));
		assertEquals("(我)", text(me, R.id.all_actor_item_city_tv));
		assertEquals("购买了1,3号", text(me, R.id.all_actor_item_number_tv));
	}

	// ---- the draw ----

	@Test
	public void theDrawWaitsForEveryNumberThenShowsTheWinningOne() throws Exception {
		asUser("100001");
		PrizeDetailActivity early = detail(prize("200001"), false);
		// 200001 still has unsold numbers, so tapping the circle must be refused without the
		// server drawing a winner.
		early.findViewById(R.id.prize_detail_auto_linear).performClick();
		assertEquals("亲，号码被选完才可开奖哦！", dialogText());
		assertNull(server.state.lotteries.get("200001").lotteryWinningNo);

		final State.Lottery l = server.state.lotteries.get("200002");
		// Selling number 10 and raising the count to 10 makes 200002 full, which is what lets the
		// draw start.
		l.owners.put(10, "100001"); // the last number sold
		l.lotteryPurchasedCount = 10;
		PrizeDetailActivity a = detail(prize("200002"), false);
		final FrameLayout circle = (FrameLayout) a.findViewById(R.id.prize_detail_auto_linear);
		circle.performClick();
		waitForReplies(); // the reply is in
		// Idling the main looper for 21 s runs past the 20 s roll, so the circle's last child
		// holds the final number.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)); // the numbers roll for 20 s
		assertEquals(l.lotteryWinningNo, ((TextView) circle.getChildAt(circle.getChildCount() - 1)).getText().toString());
	}

	// ---- claiming ----

	@Test
	public void theWinnerClaimsAWelfarePrizeOnce() throws Exception {
		asUser("100001");
		// 200003 is drawn with the current user as winner and is a welfare prize, so the join
		// button turns into the claim button.
		PrizeDetailActivity a = detail(prize("200003"), true);
		View claim = a.findViewById(R.id.prize_detail_join_btn);
		assertEquals("领奖", ((TextView) claim).getText().toString());
		assertTrue(claim.isClickable());
		claim.performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		// tap() idles the main looper after the click, since the dialog hands its fields over
		// through a Handler; the empty form is refused on the client.
		tap(form, R.id.edittext_goods_accept_dialog_comfirm_tv); // empty: refused
		assertEquals(app.getString(R.string.accept_prize_account), dialogText());
		fill(form, R.id.accept_goods_prize_acount__et, "6222000011112222", R.id.accept_goods_prize_name_et, "小明",
				R.id.accept_goods_prize_phone_et, "13800000001");
		form.findViewById(R.id.edittext_goods_accept_dialog_comfirm_tv).performClick();
		final State.Lottery l = server.state.lotteries.get("200003");
		waitFor(() -> app.getString(R.string.conver_accept_welfare).equals(dialogText()));
		// For a welfare prize the account number is stored in the claim's "address" field on the
		// stub.
		assertEquals("6222000011112222", l.claim.get("address"));
		assertEquals("小明", l.claim.get("consignee"));
		assertFalse(claim.isClickable());

		// performClick calls the listener even when the view is not clickable, so the second claim
		// still reaches the server, which refuses it.
		claim.performClick(); // a second claim is refused by the server
		form = ShadowDialog.getLatestDialog();
		fill(form, R.id.accept_goods_prize_acount__et, "1", R.id.accept_goods_prize_name_et, "小明", R.id.accept_goods_prize_phone_et,
				"13800000009");
		form.findViewById(R.id.edittext_goods_accept_dialog_comfirm_tv).performClick();
		waitFor(() -> "奖品已经领取过了".equals(dialogText()));
	}

	@Test
	public void claimsAskForABoundPhoneAndShowTheServersRefusalByPrizeType() throws Exception {
		UserInfoBean me = asUser("100001");
		// Making 200001 drawn with this user as winner turns it into a physical prize to claim,
		// whose form asks for an address.
		State.Lottery goods = server.state.lotteries.get("200001"); // drawn for me, a physical prize
		goods.lotteryWinningNo = "9";
		goods.lotteryWinnerId = "100001";
		PrizeInfoBean real = prize("200001");
		// An empty login phone makes the claim ask for a bound phone first; the saved user is
		// updated so the detail reads the change.
		me.userLogginPhoneCode = "";
		new UserCtrl(app).updataUserInfo(me);
		PrizeDetailActivity a = detail(real, true);
		a.findViewById(R.id.prize_detail_join_btn).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("领奖前请绑定手机号，方便客服联系你！", text(ask, R.id.double_message_dialog_content_tv));
		ask.findViewById(R.id.double_message_dialog_comfirm_tv).performClick();
		assertEquals(BundlePhoneActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		me.userLogginPhoneCode = "13800000001";
		new UserCtrl(app).updataUserInfo(me);
		a.findViewById(R.id.prize_detail_join_btn).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		fill(form, R.id.accept_prize_address_et, "北京市朝阳路1号", R.id.accept_prize_phone_et, "13800000001", R.id.accept_prize_name_et,
				"小明");
		form.findViewById(R.id.edittext_accept_dialog_comfirm_tv).performClick();
		waitFor(() -> app.getString(R.string.conver_accept_real).equals(dialogText()));
		assertEquals("北京市朝阳路1号", goods.claim.get("address"));

		PrizeInfoBean virtual = prize("200002"); // shown to me as mine, but the server knows no winner
		// Only the local bean names this user as winner; the stub's 200002 has no winner, so the
		// server's refusal is what gets shown.
		virtual.lotteryWinnerId = "100001";
		PrizeDetailActivity v = detail(virtual, true);
		v.findViewById(R.id.prize_detail_join_btn).performClick();
		form = ShadowDialog.getLatestDialog();
		// Twelve digits are typed, and the field keeps the first eleven.
		fill(form, R.id.edittext_dialog_content_et, "138000000012"); // a phone takes 11 digits at most
		assertEquals("13800000001", text(form, R.id.edittext_dialog_content_et));
		form.findViewById(R.id.edittext_dialog_comfirm_tv).performClick();
		waitFor(() -> "你不是本期的中奖者".equals(dialogText())); // the server's resultMsg, not the raw reply
	}

	// ---- sharing a win ----

	@Test
	public void sharingAWinToMomentsGivesItsCoinsOnce() throws Exception {
		asUser("100001");
		PrizeDetailActivity a = detail(prize("200003"), true);
		View share = a.findViewById(R.id.prize_detail_detail_btn);
		share.performClick();
		assertEquals("请确认安装了微信，或升级到最新版!", dialogText());
		// The share first fails because no WeChat package is installed; installing one in the
		// shadow package manager lets the second tap go through.
		PackageInfo wx = new PackageInfo(); // WeChat installed, as a device lists it
		wx.packageName = "com.tencent.mm";
		wx.applicationInfo = new ApplicationInfo();
		wx.applicationInfo.packageName = wx.packageName;
		shadowOf(app.getPackageManager()).installPackage(wx);
		share.performClick();
		// Idling the main looper runs the posted share; isMedalShare is a static on AppClass that
		// the test expects to be 3 after sharing a win.
		ShadowLooper.idleMainLooper();
		assertEquals(3, AppClass.isMedalShare);
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), back.getComponent().getClassName());
		Activity w = Robolectric.buildActivity(WXEntryActivity.class, back).setup().get();
		assertEquals("分享成功,获得50金币奖励！", text(w, R.id.message_dialog_content_tv));
		// 500 plus the 50-coin reward gives 550.
		waitFor(() -> new UserCtrl(app).getCurrentUserInfo().userCurrentMlb == 550);

		// The same return intent is replayed; the server grants nothing more, so the balance must
		// stay at 550 once the reply is in.
		Robolectric.buildActivity(WXEntryActivity.class, back).setup(); // shared again: no more coins
		waitForReplies();
		assertEquals(550, new UserCtrl(app).getCurrentUserInfo().userCurrentMlb, 0);
		assertFalse(detail(prize("200003"), true).findViewById(R.id.prize_detail_detail_btn).isClickable());
	}

	// ---- the records ----

	@Test
	public void recordsListTheDrawnOnesMarkingThoseTakenPartIn() throws Exception {
		asUser("100001");
		// 200002 is made drawn with another winner and a later activity time than 200003, so it
		// comes first in the record lists.
		State.Lottery other = server.state.lotteries.get("200002"); // drawn, without me
		other.lotteryWinningNo = "4";
		other.lotteryWinnerId = "100002";
		other.lotteryWinnerName = "小红";
		other.lastActiviTime = "2015-03-05 20:00:00";
		Activity all = Robolectric.buildActivity(AllPrizeRecordActivity.class).setup().get();
		final ListView list = (ListView) all.findViewById(R.id.all_prize_listview);
		waitFor(() -> list.getAdapter().getCount() == 2 + 2);
		// Row 0 (200002, without this user) hides the "mine" marker and row 1 (200003, which this
		// user joined) shows it.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.history_prize_item_my_tv).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.history_prize_item_my_tv).getVisibility());
		row(list, 1).performClick();
		assertTrue(shadowOf(all).getNextStartedActivity().getBooleanExtra("is_history_key", false));

		Activity mine = Robolectric.buildActivity(MyPrizeRecordActivity.class).setup().get();
		final ListView myList = (ListView) mine.findViewById(R.id.my_prize_listview);
		waitFor(() -> myList.getAdapter().getCount() == 1);
		// Only 200003 involves this user, so the personal record list holds one row.
		assertEquals("获奖者：小明", text(myList.getAdapter().getView(0, null, myList), R.id.history_prize_item_name_tv));

		Activity history = Robolectric.buildActivity(PrizeHistoryActivity.class).setup().get();
		final ListView hList = (ListView) history.findViewById(R.id.prizie_history_listview);
		waitFor(() -> hList.getAdapter().getCount() == 2);
		assertEquals("获奖号码：4", text(hList.getAdapter().getView(0, null, hList), R.id.history_prize_item_winner_number_tv));
	}

	@Test
	public void recordsLoadTheirNextPageOnAFirstRunAndAgainAfterAFailedLoad() throws Exception {
		asUser("100001");
		// Nine drawn draws plus the stub's drawn 200003 make 10, one more than a page of 9.
		for (int i = 0; i < 9; i++) { // 10 drawn: two pages of 9
			State.Lottery l = new State.Lottery();
			l.lotteryId = l.lotteryName = l.lastActiviTime = "2015-01-01 00:0" + i;
			l.lotteryWinningNo = "1";
			l.lotteryImgs = server.base() + "/sai_zd/img/lottery/200001_0.png";
			server.state.lotteries.put(l.lotteryId, l);
		}
		Activity a = Robolectric.buildActivity(AllPrizeRecordActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.all_prize_listview);
		waitFor(() -> list.getAdapter().getCount() == 9 + 2);
		loadMoreAfterAFailedLoad(list);
		waitFor(() -> list.getAdapter().getCount() == 10 + 2);
	}

	@Test
	public void pullingTheRecordsDownBringsTheNewlyDrawnOnes() throws Exception {
		asUser("100001");
		Activity all = Robolectric.buildActivity(AllPrizeRecordActivity.class).setup().get();
		// The first load is awaited before 200002 is drawn, so only the pull-down can bring it in.
		waitForReplies();
		// laidOut gives the list a size; without one, the touch events below would not reach any
		// list content.
		final ListView list = laidOut((ListView) all.findViewById(R.id.all_prize_listview));
		State.Lottery other = server.state.lotteries.get("200002"); // drawn since
		other.lotteryWinningNo = "4";
		other.lotteryWinnerId = "100002";
		other.lastActiviTime = "2015-03-05 20:00:00";
		// A drag at x=240 from y=100 down to y=700, released there: a 600-pixel pull down from the
		// top.
		for (int[] at : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 700 }, { MotionEvent.ACTION_UP, 700 } })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, at[0], 240, at[1], 0));
		// 2 drawn rows (200003 and 200002) plus header and footer.
		waitFor(() -> list.getAdapter().getCount() == 2 + 2);
	}

	// ---- helpers ----

	private static class ListRes {
		/**
		 * Mirrors the reply's JSON shape, resultData.leafData, so JsonUtils can map it onto the
		 * beans.
		 */
		Page resultData;

		static class Page {
			List<PrizeInfoBean> leafData;
		}
	}

	/** The draw as the lists send it to the current user. */
	private PrizeInfoBean prize(String id) throws Exception {
		// The open list is searched before the history list, and the first bean whose lotteryId
		// matches is returned; the chownId is the current user id, so the beans carry that user's
		// view.
		for (String action : new String[] { "lottery!leaf.cy", "lottery!historyLeaf.cy" })
			for (PrizeInfoBean p : JsonUtils.getObjFromeJSONObject(ask(action + "?chownId=" + StaticMethod.getCurrentUserid(app)),
					ListRes.class).resultData.leafData)
				if (p.lotteryId.equals(id))
					return p;
		// A draw missing from both lists fails the test, naming the id.
		throw new AssertionError(id);
	}

	private PrizeDetailActivity detail(PrizeInfoBean p, boolean history) {
		// history selects the history view of the detail, which the claim and share tests rely on.
		Intent i = new Intent(app, PrizeDetailActivity.class).putExtra("prize_info_key", p).putExtra("is_history_key", history);
		return Robolectric.buildActivity(PrizeDetailActivity.class, i).setup().get();
	}

	private JoinPrizeActivity join(PrizeInfoBean p) throws Exception {
		Intent i = new Intent(app, JoinPrizeActivity.class).putExtra("prize_join_info_key", p);
		JoinPrizeActivity a = Robolectric.buildActivity(JoinPrizeActivity.class, i).setup().get();
		// Returns only after the loading spinner has closed, so the grid is ready to read.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** The button of a number in the grid (6 a row). */
	private static View number(Activity a, int n) {
		ListView list = (ListView) a.findViewById(R.id.join_prize_listview);
		// Each grid row holds 6 buttons: n=10 gives row 9/6 = 1 and child 9%6 = 3. The row is
		// drawn fresh each call, with no convertView.
		View row = list.getAdapter().getView((n - 1) / 6, null, list);
		return ((ViewGroup) row).getChildAt((n - 1) % 6);
	}

	private static int background(View v) {
		// The resource id the background drawable was created from, which tests compare to
		// R.drawable values.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** A list row as the list's adapter draws it (position counts after any header). */
	private static View row(ListView list, int position) {
		// The list's header views come before the data rows in the adapter, so position 0 means
		// the first data row.
		int at = position + list.getHeaderViewsCount();
		return list.getAdapter().getView(at, null, list);
	}

	/** Scrolls the list to its end, which asks for the next page. */
	private static void loadMore(ListView list) {
		// onScroll with first visible 3 and n-3 visible reports the last item as visible; state 0
		// is SCROLL_STATE_IDLE, which is when the list asks for its next page.
		int n = list.getAdapter().getCount();
		((RefreshListview) list).onScroll(list, 3, n - 3, n);
		((RefreshListview) list).onScrollStateChanged(list, 0);
	}

	/** Asks for the next page while the server fails, then again once it is back. */
	private void loadMoreAfterAFailedLoad(ListView list) throws Exception {
		// The failing server answers with HTML instead of JSON, so the first page request fails.
		badServer("<html>系统维护中</html>");
		loadMore(list);
		// The failed reply must be handled before the server is restored, or the two requests
		// could overlap.
		waitForReplies();
		// elsanex.server is pointed back at the stub's base, so the second loadMore is answered
		// normally.
		System.setProperty("elsanex.server", server.base());
		loadMore(list);
	}

	/** Taps a dialog's button; the dialog hands its fields over through a Handler. */
	private static void tap(Dialog d, int id) {
		d.findViewById(id).performClick();
		// Idling runs the posted Handler message, so the dialog's result is handled before the
		// test checks it.
		ShadowLooper.idleMainLooper();
	}

	private static void fill(Dialog d, Object... idAndText) {
		// Takes ids and texts in pairs, id at even indexes and text at the next, so the argument
		// count must be even.
		for (int i = 0; i < idAndText.length; i += 2)
			((EditText) d.findViewById((Integer) idAndText[i])).setText((String) idAndText[i + 1]);
	}
}
