/*
 * Shows one prize draw passed in through the intent: its images in a pager, how many numbers are
 * bought and left, and either a control that starts the draw or, for finished draws, the winning
 * number with claim and share buttons. onCreate binds views, then initCache reads the intent and
 * chooses the mode, then initData fills the text; onResume recomputes the counts from the static
 * prizeInfo every time. Starting the draw posts a request while addHandler keeps dropping random
 * animated numbers into the frame; openHandler and testOpenPrize stop that loop, holding it for at
 * least minOpenTime before the result lands. Claiming opens a form dialog chosen by product type,
 * whose handler checks the "###"-joined fields and posts them; the reply handlers then grey out
 * the claim button.
 */
package com.elsanex.client.android.ui.auction;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.PrizeInfoBean;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.GetAllData;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.ui.register.BundlePhoneActivity;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.ScrollImgAdapter;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.AcceptGoodsPrizeEdittextDialog;
import com.elsanex.client.android.view.AcceptPrizeEdittextDialog;
import com.elsanex.client.android.view.DoubleMessageDialog;
import com.elsanex.client.android.view.EdittextDialog;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.ProgressNetwork;
import com.elsanex.client.android.view.ScrollImgIndex;
import com.elsanex.client.android.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * prizeInfo, countStart and winnerResoult are static, so they outlive any one instance and are
 * overwritten by each new launch of this screen.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class PrizeDetailActivity extends BaseActivity {

	private ViewPager viewpager;
	private LinearLayout linearIndex;
	private RelativeLayout relativeImg;
	private ProgressBar progressBar;
	private TextView tvName, tvPrice, tvCountStart, tvCountTotal, tvSurplues;
	/**
	 * Frame where the draw numbers animate; it also hosts tvOpen, which is removed while a draw
	 * runs and re-added by openFail.
	 */
	private FrameLayout autoView;
	private TextView tvOpen, tvToast;
	private UserInfoBean user;
	private Button btnDetail, btnJoin;

	private LinearLayout linearBottom;
	private TextView tvBottomSpace, tvB, tvTitle;
	
	private AppClass selfApp;
	private static final String PRIZE_INFO_KEY = "prize_info_key";
	private static final String IS_History_key = "is_history_key";
	/**
	 * True when started to show a finished draw; it switches the title, the circle's look and the
	 * bottom buttons, both in initCache and in updataView.
	 */
	private boolean isHistory;
	public static PrizeInfoBean prizeInfo = null;
	private static final String IS_My_Record_key = "is_my_record_key";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_detyail);
		// Handlers check this flag before showing dialogs, so it must be true before any request
		// can answer.
		isActivityRunning = true;
		AppClass.setupScreen(this);
		initView();
		initCache();
		initData();
		ShareSDK.initSDK(this);
	}

	@Override
	public void initView() {
		viewpager = (ViewPager) findViewById(R.id.prize_detail_viewpager);
		linearIndex = (LinearLayout) findViewById(R.id.prize_detail_position_linear);
		relativeImg = (RelativeLayout) findViewById(R.id.prize_detail_img_relative);
		progressBar = (ProgressBar) findViewById(R.id.prize_detail_progress);
		tvName = (TextView) findViewById(R.id.prize_detail_name_tv);
		tvPrice = (TextView) findViewById(R.id.prize_detail_price_tv);
		tvCountStart = (TextView) findViewById(R.id.prize_detail_count_start_tv);
		tvCountTotal = (TextView) findViewById(R.id.prize_detail_count_total_tv);
		tvSurplues = (TextView) findViewById(R.id.prize_detail_count_surplus_tv);
		autoView = (FrameLayout) findViewById(R.id.prize_detail_auto_linear);
		tvOpen = (TextView) findViewById(R.id.prize_detail_open_tv);
		tvToast = (TextView) findViewById(R.id.prize_detail_toast_tv);
		// The image area spans the screen width, and its height is that width times
		// goodDetailRate; for example a 720 px width and a rate of 0.75 give 540 px.
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) relativeImg.getLayoutParams();
		para.width = AppClass.screenWidth;
		para.height = (int) (AppClass.screenWidth * AppClass.goodDetailRate);
		relativeImg.setLayoutParams(para);
		// One LayoutParams object is shared by every number TextView that addHandler adds,
		// centring each one horizontally in autoView.
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		textColor=getResources().getColor(R.color.red_color_fliter);
		linearBottom = (LinearLayout) findViewById(R.id.prize_detail_bottom_linear);
		btnDetail = (Button) findViewById(R.id.prize_detail_detail_btn);
		btnJoin = (Button) findViewById(R.id.prize_detail_join_btn);
		tvBottomSpace = (TextView) findViewById(R.id.prize_detail_space_tv);
		// The spacer and the bottom line stay hidden unless initCache finds a finished draw that
		// the current user did not win.
		tvBottomSpace.setVisibility(View.GONE);
		tvB = (TextView) findViewById(R.id.prize_detail_bottom_line_tv);
		tvTitle = (TextView) findViewById(R.id.prize_detail_title_tv);
		tvB.setVisibility(View.GONE);
		// Cleared here so that no draw counts as running until onclickAutoPrize starts one.
		isRun = false;
		ivExpand=(ImageView)findViewById(R.id.prize_detail_expand_iv);
	}

	@Override
	public void initCache() {
		selfApp = (AppClass) getApplication();
		prizeInfo = (PrizeInfoBean) getIntent()
				.getSerializableExtra(PRIZE_INFO_KEY);
		// Without a bean there is nothing to show, so the rest of the setup is skipped.
		if (prizeInfo == null) {
			LogUtils.logPrize("null");
			return;
		}
		user=new UserCtrl(this).getCurrentUserInfo();
		if(user!=null){
			// The marker extra is present only when started with isMy true; then the prize number
			// is requested with a Handler that handles nothing, and the unread lottery count is
			// reset.
			if(getIntent().getStringExtra(IS_My_Record_key)!=null){//如果是通过我的记录进入详情
				GetAllData.getPrizeNumber(this, user.userId, prizeInfo.lotteryId,new Handler());
				if(AppClass.newMessage!=null){
					AppClass.newMessage.lotteryUnSelectCount=0;
				}
			}
		}
		isHistory =getIntent().getBooleanExtra(IS_History_key, false);
		// History mode: the circle cannot be tapped and shows the winning number in large red
		// text.
		if (isHistory) {
			tvTitle.setText("开奖信息");
			autoView.setClickable(false);
			autoView.setBackgroundResource(R.drawable.round_quan);
			tvOpen.setTextColor(getResources().getColor(
					R.color.red_color_fliter));
			tvOpen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			if (user != null) {
				// Only the winner gets the claim button; the share button works only while
				// lotteryShearCount is zero or less, otherwise it is greyed and has no listener.
				if (TextUtils.equals(user.userId, prizeInfo.lotteryWinnerId)) {
					btnJoin.setVisibility(View.VISIBLE);
					btnJoin.setText("领奖");
					btnJoin.setOnClickListener(onclickAcceptPrize());
					btnDetail.setText("分享有奖");
					if (prizeInfo.lotteryShearCount <= 0) {
						btnDetail.setClickable(true);
						btnDetail.setOnClickListener(onclickShare());
					} else {
						btnDetail.setClickable(false);
						btnDetail
								.setBackgroundResource(R.drawable.gray_btn_selector);
					}

				} else {
					// Non-winners lose the whole bottom bar and see the spacer and line instead;
					// with no logged-in user the bar keeps its layout defaults.
					tvB.setVisibility(View.VISIBLE);
					tvBottomSpace.setVisibility(View.VISIBLE);
					linearBottom.setVisibility(View.GONE);
				}
			}
			tvOpen.setText(prizeInfo.lotteryWinningNo + "");
		} else {
			// Live mode: winnerResoult is primed from the bean, and a draw with status 5 already
			// shows its number instead of the prompt.
			winnerResoult = prizeInfo.lotteryWinningNo;
			tvOpen.setVisibility(View.VISIBLE);
			if(prizeInfo.lotteryStatus==5){
				tvOpen.setText(prizeInfo.lotteryWinningNo);
			}else{
				// Once every number is sold the circle turns red, which signals that tapping it
				// can start the draw.
				if (prizeInfo.lotteryPurchasedCount >= prizeInfo.lotteryMaxNo) {
					autoView
							.setBackgroundResource(R.drawable.round_red);
					tvOpen.setTextColor(getResources().getColor(
							R.color.red_color_fliter));
				} else {
					tvOpen.setTextColor(getResources().getColor(
							R.color.black_fliter_all_txt));
				}
				tvOpen.setText("我来开奖");
			}
		}
		// Images arrive as one "###"-joined string; when it has more than one part the first part
		// is dropped, so "a###b###c" yields ["b", "c"], while a single part is kept as it is.
		String[] imgArray = prizeInfo.lotteryImgs.split("###");
		if (imgArray.length > 1) {
			String[] tempArray = new String[imgArray.length - 1];
			for (int i = 1; i < imgArray.length; i++) {
				tempArray[i - 1] = imgArray[i];
			}
			imgArray = tempArray;
		}
		viewpager.setAdapter(new ScrollImgAdapter(this, imgArray, selfApp));
		final ScrollImgIndex imgIndex = new ScrollImgIndex(imgArray.length,
				linearIndex, this);
		// Only page selection matters: it moves the highlighted dot of the index row.
		viewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int position) {

					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						imgIndex.select(position);
					}
				});

	}

	@Override
	public void initData() {
		tvName.setText(prizeInfo.lotteryName);
		tvPrice.setText("￥" + prizeInfo.lotteryMarketPrice + "元");
		progressBar.setMax(prizeInfo.lotteryMaxNo);
		tvCountStart.setText(prizeInfo.lotteryPurchasedCount + "");
		// Remaining is the absolute difference, so max 100 with 37 bought shows 63, and an
		// overshoot to 105 would show 5.
		tvSurplues.setText(Math.abs(prizeInfo.lotteryMaxNo
				- prizeInfo.lotteryPurchasedCount)
				+ "");
		progressBar.setProgress(prizeInfo.lotteryPurchasedCount);
		tvCountTotal.setText(prizeInfo.lotteryMaxNo + "");
		// The tip ends with a link whose href is just "1"; the link only marks the range that the
		// custom span replaces below.
		tvToast.setText(Html
				.fromHtml("1、上传当日小票可获得30金币。 2、用金币可购买号码参与抽奖 。3、购买号码数越多，中奖几率越高。4、本场次号码被全部购买后，即可开奖。<a  href=\"1\">展开</a>"));
		tvToast.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tvToast.getText();
		// Html.fromHtml gives a Spanned text; the copy is stripped of all spans and each URLSpan
		// range gets a MyURLSpan, so a tap runs local code instead of opening a URL and no
		// underline is drawn.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tvToast.getText();
			// 得到所有的链接地址信息
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			// 去掉系统自带的样式，效果是不显示下划线
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tvToast.setText(style);
		}
	}

	/**
	 * Clickable span for the tip's link: a click swaps the short tip for the full text resource.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			tvToast.setText(R.string.prize_detail_all);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(getResources().getColor(R.color.black_fliter));
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Entry point for other screens; isMy adds a marker string whose mere presence initCache
	 * checks.
	 */
	public static void startPrizeDetailActivity(PrizeInfoBean goods,
			Context context, boolean isHistory,boolean isMy) {
		Intent intent = new Intent(context, PrizeDetailActivity.class);
		intent.putExtra(PRIZE_INFO_KEY, goods);
		intent.putExtra(IS_History_key, isHistory);
		if(isMy){
			intent.putExtra(IS_My_Record_key, "isMy");
		}
		context.startActivity(intent);
	}

	public void onClickPrizeBack(View v) {
		finish();
	}

	/**
	 * Needs the network; opens the product page using the bean's productUrl and lotteryId.
	 */
	public void onclickPrizeDetail(View v) {
		if (!NetWorkCore.isNetworkAvailable(this)) {
			MessageDialog dialog = new MessageDialog(this, 0);
			dialog.setNetworkExcepter();
			return;
		}
		if (prizeInfo != null) {
			GoodsUriDetailActivity.startDetailUri(this, prizeInfo.productUrl,
					prizeInfo.lotteryId);
		}
	}

	/**
	 * Opens the buying screen with the same bean; that needs the network.
	 */
	public void onclickJoinPrize(View v) {
		if (!NetWorkCore.isNetworkAvailable(this)) {
			MessageDialog dialog = new MessageDialog(this, 0);
			dialog.setNetworkExcepter();
		} else {
			JoinPrizeActivity.startJoinPrizeActivity(this, prizeInfo);
		}
	}

	// 参与
	public void onclickItemAll(View v) {
		if (!NetWorkCore.isNetworkAvailable(this)) {
			MessageDialog dialog = new MessageDialog(this, 0);
			dialog.setNetworkExcepter();
		} else if (prizeInfo != null) {
			AllActorActivity.startAllActor(this, prizeInfo);
		}
	}

	// 开奖：号码全部被选完后才可开奖
	public void onclickAutoPrize(View v) {
		if (isRun || prizeInfo == null) {
			return;
		}
		// With, say, 80 of 100 numbers bought, this branch only tells the user to wait until all
		// are taken.
		if (prizeInfo.lotteryPurchasedCount < prizeInfo.lotteryMaxNo) {
			MessageDialog dialog = new MessageDialog(this, 0);
			dialog.setViewInfoString(0, "亲，号码被选完才可开奖哦！", 0, null);
		} else if (prizeInfo.lotteryPurchasedCount >= prizeInfo.lotteryMaxNo) {
			if (prizeInfo.lotteryStatus != 5) {
				if (!NetWorkCore.isNetworkAvailable(this)) {
					MessageDialog dialog = new MessageDialog(this, 0);
					dialog.setNetworkExcepter();
				} else {
					// Clearing the frame also detaches tvOpen, which openFail re-adds; message 0
					// starts the loop, so the first number shown is "0".
					autoView.removeAllViews();
					isRun = true;
					tvOpen.setVisibility(View.GONE);
					startTime = System.currentTimeMillis();
					GetAllData.getOpenPrize(prizeInfo.lotteryId, this,
							openHandler);
					addHandler.sendEmptyMessage(0);
				}
			}
		} else {
			MessageDialog dialog = new MessageDialog(this, 0);
			dialog.setViewInfoString(0, "亲，号码被选完才可开奖哦！", 0, null);
		}
	}

	/**
	 * Milliseconds between two animated numbers.
	 */
	private int addSpeed = 90;
	private Random random = new Random();
	public static int countStart = 0;
	private FrameLayout.LayoutParams params;
	private boolean isActivityRunning = true;
	/**
	 * Minimum time in ms the number animation runs before the result is shown, however fast the
	 * server answers.
	 */
	private int minOpenTime = 20000;
	private long startTime = 0;
	/**
	 * Receives the draw reply; what 1 means the request succeeded, and a resultCode of "0000"
	 * carries the winning number in resultData.
	 */
	private Handler openHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.logPrize("开奖结果:" + msg.obj);
			if (msg.what != 1) {// 网络不成功.catch异常
				isRun = false;
				// Dialogs are shown only while the activity is in the foreground, since onPause
				// clears this flag.
				if (isActivityRunning) {
					MessageDialog dialog = new MessageDialog(
							PrizeDetailActivity.this, 0);
					dialog.setNetworkExcepter();
					openFail();
					return;
				}
			}
			ResBean res = JsonUtils.getObjFromeJSONObject(
					msg.obj, ResBean.class);
			if (res == null) {
				if (isActivityRunning) {
					MessageDialog dialog = new MessageDialog(
							PrizeDetailActivity.this, 0);
					dialog.setNetworkExcepter();
					openFail();
				}
			} else {
				if ("0000".equals(res.resultCode)) {
					testOpenPrize(res.resultData);
				} else {
					openFail();
					if (isActivityRunning) {
						MessageDialog dialog = new MessageDialog(
								PrizeDetailActivity.this, 0);
						dialog.setViewInfoString(0,
								res.resultMsg, 0, null);
					}
				}
			}
		}

		// Stops the number loop and puts the centred prompt back; it relies on onclickAutoPrize
		// having detached tvOpen, because adding a view that still has a parent throws.
		private void openFail() {
			FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) tvOpen
					.getLayoutParams();
			par.gravity = Gravity.CENTER;
			tvOpen.setLayoutParams(par);
			tvOpen.setVisibility(View.VISIBLE);
			isRun = false;
			tvOpen.setText("我来开奖");
			autoView.addView(tvOpen);
		}
	};
	/**
	 * True while the number loop should keep scheduling itself; it also blocks a second draw from
	 * starting.
	 */
	private boolean isRun = false;
	private int textColor = 0;
	/**
	 * Size in sp of each animated number.
	 */
	private float textSize = 28;

	@SuppressWarnings("unused")
	private class ResBean {
		private String resultCode;
		private String resultMsg;
		private String resultData;
	}

	/**
	 * Delays the result so the animation lasts at least minOpenTime: a reply after 6000 ms waits
	 * 14000 ms more, and one after 25000 ms is shown at once.
	 */
	private void testOpenPrize(final String res) {
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// isRun is cleared before the final message is queued, so when the loop's next
				// message runs it does not schedule another.
				isRun = false;
				winnerResoult = res;
				prizeInfo.lotteryWinningNo=res;
				addHandler.sendEmptyMessageDelayed(ADD_LAST_RESOULT, addSpeed);
				// After the draw, tapping the circle only explains that it is finished and closes
				// the screen.
				autoView.setOnClickListener(onclickComplete());
			}
		};
		int delay = 0;
		// The absolute value keeps the elapsed time from going negative if the clock moved back.
		long subTime = Math.abs(System.currentTimeMillis() - startTime);
		if (subTime < minOpenTime) {
			delay = (int) (minOpenTime - subTime);
		}
		h.sendEmptyMessageDelayed(-1, delay);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Suppresses handler dialogs while in the background and closes the progress dialog shown
		// after sharing, which stays up until the activity is paused.
		isActivityRunning = false;
		if (progress != null) {
			progress.dismiss();
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityRunning = true;
		MobclickAgent.onResume(this);
		// Re-reads the shared bean each time, so counts and status changed on it while away show
		// up here.
		updataView();
	}

	private void updataView() {
		countStart = prizeInfo.lotteryPurchasedCount;
		tvCountStart.setText(countStart + "");
		progressBar.setProgress(countStart);
		tvSurplues
				.setText(Math.abs(prizeInfo.lotteryMaxNo - countStart) + "");
		if (prizeInfo.lotteryPurchasedCount >= prizeInfo.lotteryMaxNo) {
			if(!isHistory){
				autoView.setBackgroundResource(R.drawable.round_red);
			}
			tvOpen.setTextColor(getResources().getColor(
					R.color.red_color_fliter));
		} else {
			tvOpen.setTextColor(getResources().getColor(
					R.color.black_fliter_all_txt));
		}
		if (isHistory) {
			// In history mode the claim button is greyed for any status other than 4, including 5,
			// which is set after a successful claim.
			if (prizeInfo.lotteryStatus != 4) {
				btnJoin.setBackgroundResource(R.drawable.gray_btn_selector);
				btnJoin.setClickable(false);
			}
			if (prizeInfo.lotteryShearCount > 0) {
				btnDetail.setText("分享有奖");
				btnDetail.setBackgroundResource(R.drawable.gray_btn_selector);
				btnDetail.setClickable(false);
			}
		}
	}

	/**
	 * Text for the final animated number; testOpenPrize sets it from the server result.
	 */
	public static String winnerResoult = "";
	/**
	 * -1 cannot clash with the loop's values, which are 0 for the first message and 1 to
	 * lotteryMaxNo after that.
	 */
	private final static int ADD_LAST_RESOULT = -1;
	/**
	 * Each message adds a new TextView showing msg.what that falls top to bottom; the final
	 * message shows winnerResoult with an animation that stops in the middle, and all these views
	 * stay in autoView.
	 */
	private Handler addHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TextView tv = new TextView(PrizeDetailActivity.this);
			tv.setTextColor(textColor);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			tv.setLayoutParams(params);
			TranslateAnimation anim;
			if (msg.what == ADD_LAST_RESOULT) {
				tv.setText(winnerResoult);
				anim = (TranslateAnimation) AnimationUtils.loadAnimation(
						PrizeDetailActivity.this, R.anim.anim_top_to_middle);
				isRun = false;
			} else {
				tv.setText(msg.what + "");
				anim = (TranslateAnimation) AnimationUtils.loadAnimation(
						PrizeDetailActivity.this, R.anim.anim_top_to_bottom);
			}
			autoView.addView(tv);
			tv.startAnimation(anim);
			// The next number is random in 1 to lotteryMaxNo: with 50 numbers nextInt(50) gives 0
			// to 49, plus 1 gives 1 to 50. It needs lotteryMaxNo above zero, since nextInt throws
			// on zero.
			if (isRun) {
				addHandler.sendEmptyMessageDelayed(random
						.nextInt(prizeInfo.lotteryMaxNo) + 1, addSpeed);
			}
		}
	};

	/**
	 * The dialog's confirm button closes this screen after dismissing the dialog.
	 */
	private View.OnClickListener onclickComplete() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final MessageDialog dialog = new MessageDialog(
						PrizeDetailActivity.this, 0);
				dialog.setViewInfoString(0,
						"已经开奖咯，请在“最新开奖”界面查看!", 0, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								PrizeDetailActivity.this.finish();
							}
						});
			}
		};
	}

	// //////////////////////////////领奖//////////////////////////

	

	private ProgressNetwork progressDialog = null;
	private boolean isSuccessAccept=false;

	@SuppressWarnings("unused")
	public class ResAcceptBean {
		private String resultCode;
		private String resultMsg;
	}

	/**
	 * Shared reply handler for the address and welfare claim forms; on "0000" it sets status 5 so
	 * updataView keeps the claim button grey, then picks the message by productType.
	 */
	private Handler uploadAccepthandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.logAuction("兑换宝贝:"+msg.obj);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (msg.what == 1) {
				ResAcceptBean res = JsonUtils
						.getObjFromeJSONObject(msg.obj, ResAcceptBean.class);
				if (res != null) {
					if ("0000".equals(res.resultCode)) {
						prizeInfo.lotteryStatus=5;
						MessageDialog mess = new MessageDialog(
								PrizeDetailActivity.this,
								R.style.szd_dialog_02);
						isSuccessAccept=true;
						btnJoin.setBackgroundResource(R.drawable.gray_btn_selector);
						btnJoin.setClickable(false);
						if("welfare".equals(prizeInfo.productType)){
							mess.setViewInfo(0,R.string.conver_accept_welfare,R.string.confirm,null);
						}else if("virtual".equals(prizeInfo.productType)){
							mess.setViewInfo(0,R.string.conver_accept_virtual,R.string.confirm,null);
						}else{
							mess.setViewInfo(0,R.string.conver_accept_real,R.string.confirm,null);
						}
					} else {
						// Only the failure message depends on the foreground flag; the success
						// dialog is always created.
						if (isActivityRunning) {
							MessageDialog mess = new MessageDialog(
									PrizeDetailActivity.this,
									R.style.szd_dialog_02);
							mess.setViewInfoString(0,
									res.resultMsg, 0, null);
						}
					}
				}

			} else {
				MessageDialog dialog = new MessageDialog(
						PrizeDetailActivity.this, R.style.szd_dialog_02);
				dialog.setViewInfo(0,
						R.string.network_exception, 0, null);
			}
		}
	};
	/** 领取奖品 **/
	private void acceptPrize(String userId, final String auctionId) {
		final AcceptPrizeEdittextDialog dialog = new AcceptPrizeEdittextDialog(
				this, R.style.szd_dialog_02);
		Handler acceptHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LogUtils.logAuction("领奖:"+msg.obj);
				String[] resMsg = (msg.obj + "").split("###");
				if ("$$$".equals(resMsg[0])) {
					MessageDialog dialog = new MessageDialog(
							PrizeDetailActivity.this,
							R.style.szd_dialog_02);
					dialog.setViewInfo(0,
							R.string.accept_prize_address, 0, null);
				} else if ("$$$".equals(resMsg[1])
						|| resMsg[1].length() < 11) {
					MessageDialog dialog = new MessageDialog(
							PrizeDetailActivity.this,
							R.style.szd_dialog_02);
					dialog.setViewInfo(0,
							R.string.accept_prize_true_phone, 0, null);
				} else if ("$$$".equals(resMsg[2])) {
					MessageDialog dialog = new MessageDialog(
							PrizeDetailActivity.this,
							R.style.szd_dialog_02);
					dialog.setViewInfo(0,
							R.string.accept_prize_name, 0, null);
				} else {
					dialog.dismiss();
					// A progress dialog covers the post; uploadAccepthandler dismisses it when the
					// reply arrives.
					progressDialog = new ProgressNetwork(
							PrizeDetailActivity.this, R.style.szd_dialog_02);
					CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("settle.auctionId",
							auctionId));
					params.add(new BasicNameValuePair("chownId", userId));
					params.add(new BasicNameValuePair(
							"settle.consumptionRecodeAddress", resMsg[0]));
					params.add(new BasicNameValuePair(
							"settle.consumptionRecodePhone", resMsg[1]));
					params.add(new BasicNameValuePair(
							"settle.consumptionConsignee", resMsg[2]));
					NetWorkCore
							.doPost("http://203.0.113.10/app/service/lottery!settle.cy", params,
									uploadAccepthandler, PrizeDetailActivity.this);
				}
			}

		};
		dialog.setViewInfo(acceptHandler, R.string.prize_accept_tile);
	}

	

	// 领福利
	private void acceptGoodsPrize(final String nowUserid, final String auctionId) {
		final AcceptGoodsPrizeEdittextDialog dialog = new AcceptGoodsPrizeEdittextDialog(
				this, R.style.szd_dialog_02);
		Handler acceptHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LogUtils.logAuction("领奖红包:"+msg.obj);
				String[] resMsg = (msg.obj + "").split("###");
				if ("$$$".equals(resMsg[0])) {
					MessageDialog dialog = new MessageDialog(
							PrizeDetailActivity.this,
							R.style.szd_dialog_02);
					dialog.setViewInfo(0,
							R.string.accept_prize_account, 0, null);

				} else if ("$$$".equals(resMsg[1])) {
					MessageDialog dialog = new MessageDialog(
							PrizeDetailActivity.this,
							R.style.szd_dialog_02);
					dialog.setViewInfo(0,
							R.string.accept_prize_name_goods, 0, null);
				} else if ("$$$".equals(resMsg[2])
						|| resMsg[2].length() < 11) {
					MessageDialog dialog = new MessageDialog(
							PrizeDetailActivity.this,
							R.style.szd_dialog_02);
					dialog.setViewInfo(0,
							R.string.accept_prize_true_phone, 0, null);
				} else {
					dialog.dismiss();
					progressDialog = new ProgressNetwork(PrizeDetailActivity.this,
							R.style.szd_dialog_02);
					CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("settle.auctionId",
							auctionId));
					params.add(new BasicNameValuePair("chownId", nowUserid));
					params.add(new BasicNameValuePair(
							"settle.consumptionRecodeAddress", resMsg[0]));
					params.add(new BasicNameValuePair(
							"settle.consumptionConsignee", resMsg[1]));
					params.add(new BasicNameValuePair(
							"settle.consumptionRecodePhone", resMsg[2]));
					NetWorkCore
							.doPost("http://203.0.113.10/app/service/lottery!settle.cy", params,
									uploadAccepthandler, PrizeDetailActivity.this);
				}

			}
		};
		dialog.setViewInfo(acceptHandler, 0);
	}

	/**
	 * Reloads the user on each tap, requires the network and a bound phone, then routes by
	 * productType: "virtual" asks for a phone only, "welfare" uses the account form, and anything
	 * else uses the address form. A null productType does nothing.
	 */
	private View.OnClickListener onclickAcceptPrize() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				user = new UserCtrl(PrizeDetailActivity.this).getCurrentUserInfo();
				if (user == null) {
					return;
				}
				if (!NetWorkCore
						.isNetworkAvailable(PrizeDetailActivity.this)) {
					MessageDialog dialog = new MessageDialog(
							PrizeDetailActivity.this,
							R.style.szd_dialog_02);
					dialog.setViewInfo(0,
							R.string.network_exception, 0, null);
					return;
				}
				if (TextUtils
						.isEmpty(user.userLogginPhoneCode)) {// 未绑定手机号
					// Without a bound phone the user is offered the binding screen instead of the
					// claim form.
					final DoubleMessageDialog dialog = new DoubleMessageDialog(
							PrizeDetailActivity.this,
							R.style.szd_dialog_02);
					dialog.setViewInfo(0,
							"领奖前请绑定手机号，方便客服联系你！", 0, 0,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									BundlePhoneActivity
											.startBundleRegisterActivity(
													PrizeDetailActivity.this,
													true);

								}

							}, null);

				} else if (prizeInfo.productType!=null) {
					String goodsType = prizeInfo.productType;
					if ("virtual".equals(goodsType)) {
						acceptVirtualPrize(user.userId, prizeInfo.lotteryId);
					} else if ("welfare".equals(goodsType)) {
						acceptGoodsPrize(user.userId,
								prizeInfo.lotteryId);
					} else {
						acceptPrize(user.userId, prizeInfo.lotteryId);
					}
				}
			}
		};
	}

	
	/** 虚拟宝贝的兑换 */
	private void acceptVirtualPrize(String userId, String auctionId) {
		final EdittextDialog dialog = new EdittextDialog(this,
				R.style.szd_dialog_02);
		Handler virtualHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				String phone = msg.obj + "";
				if (phone.length() <= 10) {
					MessageDialog dialog = new MessageDialog(
							PrizeDetailActivity.this,
							R.style.szd_dialog_02);
					dialog.setViewInfo(0,
							R.string.accept_prize_true_phone, 0, null);
				} else {
					progressDialog = new ProgressNetwork(
							PrizeDetailActivity.this, R.style.szd_dialog_02);
					CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("settle.auctionId",
							auctionId));
					params.add(new BasicNameValuePair("chownId", userId));
					params.add(new BasicNameValuePair(
							"settle.consumptionRecodePhone", phone));
					NetWorkCore
							.doPost("http://203.0.113.10/app/service/lottery!settle.cy", params,
									virtualtHandler, PrizeDetailActivity.this);
				}
			}
		};
		dialog.setViewInfo(virtualHandler, R.string.conver_accept_rechange,
				getResources().getString(R.string.input_phone), 11);
	}

	/**
	 * Reply handler for virtual claims: on "0000" it marks status 5 and greys the claim button,
	 * like uploadAccepthandler, but always shows the virtual-prize message.
	 */
	private Handler virtualtHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			LogUtils.logAuction("虚拟宝贝领奖:"+msg.obj);
			if(msg.what==1){
				ResAcceptBean res = JsonUtils
						.getObjFromeJSONObject(msg.obj, ResAcceptBean.class);
				if (res != null) {
					if ("0000".equals(res.resultCode)) {
						prizeInfo.lotteryStatus=5;
						isSuccessAccept=true;
						MessageDialog dialog = new MessageDialog(
								PrizeDetailActivity.this,
								R.style.szd_dialog_02);
						btnJoin.setClickable(false);
						btnJoin.setBackgroundResource(R.drawable.gray_btn_selector);
						dialog.setViewInfo(0,
								R.string.conver_accept_virtual, 0, null);
					} else {
						MessageDialog dialog = new MessageDialog(
								PrizeDetailActivity.this,
								R.style.szd_dialog_02);
						dialog.setViewInfoString(0, res.resultMsg, 0, null);
					}
				}
			}else{
				MessageDialog dialog = new MessageDialog(
						PrizeDetailActivity.this,
						R.style.szd_dialog_02);
				dialog.setViewInfo(0,
						R.string.network_exception, 0, null);
			}
		}
	};

//联网
	private ProgressNetwork progress=null;  
	// / 分享
	private View.OnClickListener onclickShare() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Context context = PrizeDetailActivity.this;
				if (!StaticMethod.isInstallWechat(context)) {
					MessageDialog dialog = new MessageDialog(PrizeDetailActivity.this,
							R.style.szd_dialog_02);
					dialog.setViewInfoString(0,
							"请确认安装了微信，或升级到最新版!",0, null);
					return;
				}
				if (!NetWorkCore.isNetworkAvailable(context)) {
					MessageDialog dia = new MessageDialog(PrizeDetailActivity.this,
							R.style.szd_dialog_02);
					dia.setNetworkExcepter();
					return;
				}
				Platform.ShareParams params = new Platform.ShareParams();
				params.setTitle("分享领奖");
				params.setTitleUrl("http://share.example/app/view/lottery/page.html");
				params.setText(SHARE_MSG + prizeInfo.lotteryName + "!");
				params.setImageUrl("http://203.0.113.10/app/user/logo_rect.jpg");
				params.setSite("示例站点");
				params.setSiteUrl("http://share.example/app/view/lottery/page.html");
				// This second setTitle replaces the first, so the shared title is SHARE_MSG, then
				// the prize name, then "!".
				params.setTitle(SHARE_MSG + prizeInfo.lotteryName + "!");
				params.setShareType(Platform.SHARE_WEBPAGE);
				params.setUrl("http://share.example/app/view/lottery/page.html");
				Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
				// These static fields are set before share is called, so they already hold this
				// lottery when the share starts.
				WXEntryActivity.sharePrizeId = prizeInfo.lotteryId;
				AppClass.isMedalShare = 3;
				moments.share(params);
				progress=new ProgressNetwork(PrizeDetailActivity.this, 0);
			}
		};
	}
		
	public static final String SHARE_MSG="哈哈，手气爆棚，抽中了";
	/**
	 * Any object stored under "isshare" plus the id in the "fix/prize" store counts as shared; an
	 * empty id always gives false.
	 */
	private boolean isSharePrize(String lotteryId) {
		if (!TextUtils.isEmpty(lotteryId)) {
			SaveSdcardData save = new SaveSdcardData(this, "fix/prize");
			Object obj = save.getObj("isshare" + lotteryId);
			if (obj != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the marker that isSharePrize looks for; an empty id writes nothing.
	 */
	public static void saveSharePrize(Context context, String prizeId) {
		if (!TextUtils.isEmpty(prizeId)) {
			SaveSdcardData save = new SaveSdcardData(context, "fix/prize");
			save.saveObj("isshare" + prizeId, "true");
		}
	}
	private ImageView ivExpand;

	private boolean isExpand=false;
	public void oncliclExpand(View v){
	}
}
