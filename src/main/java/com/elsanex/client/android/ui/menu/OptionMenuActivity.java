/*
 * Shows the personal menu screen, with buttons that open the profile, bills, messages, rules,
 * demo, invite and about screens. Its unread markers are driven by shared state: the counts in
 * AppClass.newMessage, MainActivity.hashNewUpdata and a "first_message" flag saved per user
 * through SaveSdcardData. A static self reference lets other screens close the menu through
 * selfFinish. startMenu opens it with a "system" extra.
 */
package com.elsanex.client.android.ui.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.MainActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.ui.guide.DemoActivity;
import com.elsanex.client.android.ui.user.HistoryBillActivity;
import com.elsanex.client.android.ui.user.UserInfoDisplay;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.StaticMethod;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 个人信息主页
 * 
 * 
 */
public class OptionMenuActivity extends BaseActivity {

	private LinearLayout linearParent;
	private TextView tvRound;
	AppClass selfApp = null;

	private ScrollView scrollview = null;
	private TextView tvUpdata;

	SaveSdcardData save = null;

	// 监听手势
	private GestureDetector detector = null;
	private float startX = 0f;
	private TextView tvBill;
	/**
	 * Holds the most recently created instance. onDestroy clears it only when it still points at
	 * this instance, so destroying an older copy leaves a newer one reachable.
	 */
	private static OptionMenuActivity self = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selfApp = (AppClass) getApplicationContext();
		setContentView(R.layout.activity_option_menu_display);
		tvUpdata = (TextView) findViewById(R.id.option_menu_round_icon_updata_tv);
		tvRound = (TextView) findViewById(R.id.option_menu_round_icon_tv);
		scrollview = (ScrollView) findViewById(R.id.option_menu_scrollview);
		tvBill = (TextView) findViewById(R.id.option_menu_round_icon_bill_tv);
		// Without a current user id, save stays null, so the flag is neither read here nor written
		// when messages are opened.
		String id = StaticMethod.getCurrentUserid(this);
		if (id != null) {
			save = new SaveSdcardData(this, id);
			// The saved flag hides the message marker, but the check below runs afterwards, so a
			// positive systemCount shows the marker again.
			if (save.getObj("first_message") != null) {
				tvRound.setVisibility(View.INVISIBLE);
			}
		}
		// 判断消息
		if (AppClass.newMessage != null && AppClass.newMessage.systemCount > 0) {
			tvRound.setVisibility(View.VISIBLE);
		}
		self = this;
		linearParent = (LinearLayout) findViewById(R.id.option_menu_linear);
		PushAgent.getInstance(this).onAppStart();
		AppClass.addActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (MainActivity.hashNewUpdata) {
			tvUpdata.setVisibility(View.VISIBLE);
		} else {
			tvUpdata.setVisibility(View.INVISIBLE);
		}
		// When newMessage is null, tvBill keeps whatever visibility it already had.
		if (AppClass.newMessage != null) {
			if (AppClass.newMessage.tmpIncludedCount > 0) {
				tvBill.setVisibility(View.VISIBLE);
			} else {
				tvBill.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void onClickBtnBack(View view) {
		LogUtils.logApplication("onclick-back_menu");
		// Goes through selfFinish rather than finish, so the static reference is cleared as well.
		selfFinish();
	}

	public void onClickDemo(View v) {
		AppClass.doShowActivity(DemoActivity.class, this);
	}

	@Override
	public void initView() {

	}

	@Override
	public void initCache() {

	}

	public void onClickInviteFriend(View v) {
		AppClass.doShowActivity(InviteActivity.class, this);
	}

	@Override
	public void initData() {

	}

	public void onClickBtnUserInfo(View view) {
		AppClass.doShowActivity(UserInfoDisplay.class, this);
	}

	public void onclickRules(View view) {
		AppClass.doShowActivity(SZDRuleActivity.class, this);
	}

	/**
	 * The marker is hidden and the flag saved before launch, so a later onCreate keeps the marker
	 * hidden unless systemCount is positive. The extra "system" is passed as false.
	 */
	public void onClickBtnSZDMessage(View v) {
		tvRound.setVisibility(View.INVISIBLE);
		if (save != null) {
			save.saveObj("first_message", "hashNew");
		}
		Intent intent = new Intent(this, SZDMessageActivity.class);
		intent.putExtra("system", false);
		AppClass.startActivity(intent, this);
	}

	public void onClickBtnAboutSzd(View view) {
		AppClass.doShowActivity(AboutSzdActivity.class, this);
	}

	/**
	 * isOpenSystem is stored under the "system" extra; this class never reads that extra itself.
	 */
	public static void startMenu(Activity activity, boolean isOpenSystem) {
		Intent intent = new Intent(activity, OptionMenuActivity.class);
		intent.putExtra("system", isOpenSystem);
		AppClass.startActivity(intent, activity);
	}

	public static void selfFinish() {
		if (self != null) {
			self.finish();
			self = null;
		}
	}

	/**
	 * Zeroing tmpIncludedCount stops onResume from showing the bill marker again when the user
	 * returns.
	 */
	public void onClickBtnUserTicket(View view) {
		tvBill.setVisibility(View.INVISIBLE);
		if (AppClass.newMessage != null) {
			AppClass.newMessage.tmpIncludedCount = 0;
		}
		AppClass.doShowActivity(HistoryBillActivity.class, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppClass.destory(this);
		if (self == this) {
			self = null;
		}
	}
}
