/*
 * Shows a prize-draw screen with three tabs (all prizes, draw history and the user's own records),
 * each backed by a paged list that comes from the network and is cached on storage. onCreate wires
 * the list listeners in setupView and then calls setupUser. setupUser either registers a new user,
 * with userHandler calling setupUser again once that succeeds, or loads the three cached lists and
 * asks for page 1. Every list response goes to prizeHandler, which uses dataTyp, isRefersh and
 * tempTypeData to decide which list to replace or extend. onclickPosition and onResume copy a
 * prize edited in PrizeDetailActivity back into the public static listPrize.
 */
package com.elsanex.client.android.ui.auction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.MainActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.PrizeInfoBean;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.AllUri;
import com.elsanex.client.android.http.GetAllData;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.ui.user.UserInfoDisplay;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.ShowToast;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.ProgressNetwork;
import com.elsanex.client.android.view.RefreshListview;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

/**
 * 夺宝箱界面
 *
 */
public class GoodsBoxActivity extends BaseActivity implements AllUri {

	/**
	 * Cleared in onPause and set again in onResume. onResume reads the false value to know it is
	 * coming back from another screen, and both handlers show their network-error dialogs only
	 * while this is true.
	 */
	private boolean isActivityRuning = true;// activity是否再运行
	private RefreshListview listview;//拍大奖
	/**
	 * Backs PrizeAdapter, which reads this static field directly. setupUser reassigns it,
	 * prizeHandler replaces or extends its contents, and onResume overwrites one element with the
	 * result from the detail screen.
	 */
	public static ArrayList<PrizeInfoBean> listPrize = null;//奖项列表
	private Button btnLeft,btnRight,btnCenter;//个按钮
	/**
	 * Set at the end of onCreate to the newest instance so selfFinish can close the screen from
	 * elsewhere; selfFinish clears it after finishing.
	 */
	private static GoodsBoxActivity self = null;
	private int colorAllBg;
	private ImageView ivMessage;// 新消息图标
	private TextView tvSurplusGold;// 剩余金币
	private AppClass slefApp;// AppClass
	/**
	 * Row index opened in PrizeDetailActivity. -1 means nothing to write back on resume.
	 */
	private int onclickPosition = -1;//点击的item
	private LinearLayout linearTopTile;// 顶部状态栏
	private RelativeLayout relativeEmpty,relativeSurplus;


	private Context context;// 上下文
	/**
	 * Last page that has been applied. Full refreshes reset it to 1, and it goes up by one only
	 * when a load-more response for the same tab arrives, so a failed load-more leaves it
	 * unchanged.
	 */
	private int currentPage = 1;// 页数
	/**
	 * Read by prizeHandler when the response arrives, not when the request is sent: true replaces
	 * the current tab's list, false appends a page to it.
	 */
	private boolean isRefersh = true;//是否刷新
	/**
	 * Selected tab: 0 is all prizes, 1 is history, 2 is my records. It is sent as the request type
	 * and selects the target list in prizeHandler.
	 */
	private byte dataTyp=0;//全部：0，历史：1，我的：2
	/**
	 * Tab that was active when load-more was requested. prizeHandler appends a page only if
	 * dataTyp still equals it, so a page that arrives after the user switched tabs is dropped
	 * rather than added to the wrong list.
	 */
	private byte tempTypeData=0;//加载更多时的数据类型

	private RelativeLayout.LayoutParams imGpar;// 选中框
	private UserCtrl ctrl = null;//用户控制类
	private UserInfoBean userInfo = null;//用户信息
	/**
	 * 网络加载进度框
	 */
	private ProgressNetwork progress = null;


	/**
	 * Created only in setupUser's logged-in branch. It stores the first page of each tab under
	 * prize_list, prize_history_list and my_prize_history_list.
	 */
	private SaveSdcardData savePrize;//存储抽大奖数据

	public static ArrayList<PrizeInfoBean> listHistory;//历史项数组

	private PrizeAdapter adapterPrize;//所有奖项
	private HistoryAdapter adapterHistor;//历史记录
	private MyRecordAdapter adapterMyRecord;//我的记录

	public static ArrayList<PrizeInfoBean> listMyRecord;//我的记录数组

	/**
	 * 抽大奖,历史记录，我的记录Handler传递消息
	 */
	private Handler prizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both list spinners are stopped before anything else, so they end even when the
			// response is an error or is ignored.
			listview.Completerefresh();
			listview.completeUploadMore();
			LogUtils.logAuctionData("抽大奖数据:" + msg.obj);
			if(progress != null){
				progress.dismiss();
			}
			// what == 1 carries a JSON body; any other value is treated as a network failure.
			if (msg.what == 1) {// 返回的是json数据
				AuctionRes res = JsonUtils.getObjFromeJSONObject(msg.obj, AuctionRes.class);
				if (res != null && res.resultData != null) {
					// "0000" marks success; any other code shows the server's resultErrMsg as a
					// toast and leaves the lists unchanged.
					if ("0000".equals(res.resultCode)) {
						listview.setVisibility(View.VISIBLE);//显示LISTVIEW
						relativeEmpty.setVisibility(View.INVISIBLE);//数据为空不显示
						// onResume writes back only for positions from 0 up. Resetting here stops a
						// position from the previous list being written into the freshly loaded
						// one.
						onclickPosition = -1;// 把点击的item改为-1;默认显示时不显示
						if(res.resultData.leafData != null){
							if (isRefersh) {// 重新刷新
								// A replacement is applied only when resultInfo[0] names the same
								// type as the current tab. For example, if the user is on history
								// (1) and a late answer tagged "0" arrives, the switch reaches
								// case 1, the check fails and the answer is ignored.
								if(res.resultInfo != null){
									switch (dataTyp) {
									case 1://历史抽大奖
										if("1".equals(res.resultInfo[0])){
											listHistory.clear();
											listHistory.addAll(res.resultData.leafData);
											adapterHistor.notifyDataSetChanged();
											savePrize.saveObj(prize_history_list, res.resultData.leafData);
										}
										break;

									case 2://我的抽奖
										if("2".equals(res.resultInfo[0])){
											// An empty first page of my records swaps the list for
											// the empty-state view; the list is still cleared so
											// that stale rows are not kept.
											if(res.resultData.leafData.isEmpty()){
												relativeEmpty.setVisibility(View.VISIBLE);//数据为空不显示
												listview.setVisibility(View.INVISIBLE);//数据为空不显示
											}
											listMyRecord.clear();
											listMyRecord.addAll(res.resultData.leafData);
											adapterMyRecord.notifyDataSetChanged();
											savePrize.saveObj(my_prize_history_list, res.resultData.leafData);
										}
										break;

									default:
										if("0".equals(res.resultInfo[0])){
											listPrize.clear();
											listPrize.addAll(res.resultData.leafData);
											// When nothing was cached, setupUser attaches no
											// adapter, so the first successful load of all prizes
											// creates and attaches it here.
											if (adapterPrize == null) {
												adapterPrize = new PrizeAdapter();
												listview.setAdapter(adapterPrize);
											}
											adapterPrize.notifyDataSetChanged();
											savePrize.saveObj(prize_list, res.resultData.leafData);
										}
										break;
									}
								}
							} else {// 底部刷新
								// For example, with currentPage at 1, a page that arrives here
								// sets it to 2. An empty page, or a server page number that has
								// reached totalPages (such as 3 of 3), calls
								// setNotUploadMore(false) on the list.
								if(tempTypeData == dataTyp){
									currentPage++;
									if(res.resultData.leafData==null){
										listview.setNotUploadMore(false);
									}else if (res.resultData.leafData.isEmpty()) {
										listview.setNotUploadMore(false);
									}
									// Appended pages only grow the in-memory lists; only first
									// pages are written to storage.
									switch (dataTyp) {
									case 1:
										listHistory.addAll(res.resultData.leafData);
										if (adapterPrize == null) {
											adapterPrize = new PrizeAdapter();
										}
										adapterHistor.notifyDataSetChanged();
										break;

									case 2:
										listMyRecord.addAll(res.resultData.leafData);
										adapterMyRecord.notifyDataSetChanged();
										break;

									default:
										listPrize.addAll(res.resultData.leafData);
										adapterPrize.notifyDataSetChanged();
										break;
									}

									if (res.resultData.currentPage >= res.resultData.totalPages) {
										listview.setNotUploadMore(false);
									}
								}
							}
						}
					} else {
						ShowToast.show(GoodsBoxActivity.this, res.resultErrMsg);
					}
				}
			} else {
				// The dialog needs a visible activity, so it is shown only between onResume and
				// onPause.
				if (isActivityRuning) {
					new MessageDialog(GoodsBoxActivity.this,R.style.szd_dialog_02)
					.setViewInfo(0, R.string.network_exception, 0, null);
				}
			}
		}
	};

	/**
	 * 注册用户后处理返回的用户数据
	 */
	private Handler userHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(progress != null){
				progress.dismiss();
			}
			if (msg.what == 1) {// 返回的是json数据
				ResUser res = JsonUtils.getObjFromeJSONObject(msg.obj, ResUser.class);
				if (res != null && res.resultData != null) {
					ctrl.updataUserInfo(res.resultData);// 更新用户数据
					setupUser();
				}
			} else {
				if (isActivityRuning) {
					MessageDialog dialog = new MessageDialog(GoodsBoxActivity.this, 0);
					dialog.setNetworkExcepter();
				}
			}
		}
	};

	private PrizeAdapter auctionAdapter = null;


	/**
	 * 暂停时执行
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Marks the screen as backgrounded so that onResume can tell a return apart from the first
		// start.
		isActivityRuning = false;
		MobclickAgent.onPause(this);
	}

	/**
	 * 恢复时执行
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs only when returning from another screen, not on the first resume after onCreate.
		if (!isActivityRuning) {
			// onclickPosition is 0 or more only after a row of all prizes was tapped since the
			// last load. For example, tapping row 4 sets it to 4, and on return listPrize[4]
			// becomes PrizeDetailActivity.prizeInfo and the whole list is saved again.
			if (adapterPrize != null&&listPrize!=null&&PrizeDetailActivity.prizeInfo!= null&&onclickPosition>=0) {
				listPrize.set(onclickPosition, PrizeDetailActivity.prizeInfo);
				adapterPrize.notifyDataSetChanged();
				savePrize.saveObj(prize_list, listPrize);
			}
			// The my-records click clears the item's prompt flag before opening the detail screen,
			// so the rows are redrawn to change that date from red to gray.
			if (dataTyp == 2) {
				adapterMyRecord.notifyDataSetChanged();
			}
		}
		isActivityRuning = true;
		MobclickAgent.onResume(this);
		upDataViewMessage();
		// The user is read again so the gold balance shows any change made on another screen.
		userInfo = new UserCtrl(this).getCurrentUserInfo();
		if (userInfo != null) {
			tvSurplusGold.setText(StaticMethod.getNuber(userInfo.userCurrentMlb));
		}
	}

	/**
	 * Requests page 1 of the current tab. isRefersh is still true from its default or an earlier
	 * refresh, and userInfo must be non-null, which holds because setupUser calls this only in its
	 * logged-in branch.
	 */
	private void setupNetworkData() {
		currentPage = 1;
		GetAllData.getAllGoodsBox(context, prizeHandler,currentPage, userInfo.userId, true, dataTyp);
	}

	/**
	 * 第一次执行
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupView must run before setupUser, because setupUser uses listview and tvSurplusGold.
		setContentView(R.layout.activity_goods_box_new);
		isActivityRuning = true;
		slefApp = (AppClass) getApplication();
		context = this;
		AppClass.setupScreen(this);
		setupView();
		setupUser();
		self = this;

		/**************友盟消息推送***************/
		PushAgent.getInstance(this).onAppStart();
		AppClass.addActivity(this);
	}

	/**
	 * 初始化控件
	 */
	private void setupView() {

		/********************item土豪榜需要的控件*********************/
		listview = (RefreshListview) findViewById(R.id.goods_box_listview);
		btnLeft = (Button) findViewById(R.id.goods_box_type_left_btn);
		btnRight = (Button) findViewById(R.id.goods_box_type_right_btn);
		btnCenter = (Button) findViewById(R.id.goods_box_type_center_btn);

		colorAllBg = getResources().getColor(R.color.all_tile_color);

		ivMessage = (ImageView) findViewById(R.id.goods_box_type_right_message_iv);
		relativeEmpty = (RelativeLayout) findViewById(R.id.goods_my_relative);
		tvSurplusGold = (TextView) findViewById(R.id.goods_box_surplus_gold_tv);
		linearTopTile = (LinearLayout) findViewById(R.id.goods_box_top_tile_linear);
		relativeSurplus = (RelativeLayout) findViewById(R.id.goods_box_surplus_relative);

		dataTyp = 0;//默认显示全部奖项
		listview.isCanRefresh = false;
		listview.setRefreshListener(new RefreshListview.RefreshListener() {
			@Override
			public void refresh() {
				// Without a network the pull-down is ended immediately and no request is sent.
				if (!NetWorkCore.isNetworkAvailable(GoodsBoxActivity.this)) {
					listview.Completerefresh();
					return;
				}
				// With no user yet, nothing is requested; the registration flow in setupUser loads
				// the data later.
				if(userInfo != null){
					isRefersh = true;
					currentPage = 1;
					GetAllData.getAllGoodsBox(context, prizeHandler,currentPage, userInfo.userId, true, dataTyp);
				}
			}
		});

		listview.setUploadMorre(new RefreshListview.UploadMoreListener() {
			@Override
			public void uploadMore() {
				// Without a network a toast is shown, the load-more state is ended, and
				// tempTypeData and isRefersh are left as they were.
				if (!NetWorkCore.isNetworkAvailable(GoodsBoxActivity.this)) {
					ShowToast.showNetwork(GoodsBoxActivity.this);
					listview.completeUploadMore();
					return;
				}
				tempTypeData = dataTyp;
				isRefersh = false;
				// The next page is asked for; currentPage advances only when it arrives.
				GetAllData.getAllGoodsBox(context, prizeHandler,currentPage + 1, userInfo.userId, false, dataTyp);
			}
		});

		// Scrolling up shows the top bar and scrolling down hides it, so the list gets more room.
		listview.setScrollState(new RefreshListview.ScrollStopListener() {
			@Override
			public void scrollStop() {
			}
			@Override
			public void scrollIngUp() {
				linearTopTile.setVisibility(View.VISIBLE);
			}
			@Override
			public void scrollIngDown() {
				linearTopTile.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * 检查是否有登录用户
	 */
	private void setupUser() {
		ctrl = new UserCtrl(this);
		// With no stored user, a progress dialog is created and registration starts; the lists
		// stay unset until userHandler calls back here.
		userInfo = ctrl.getCurrentUserInfo();
		if (userInfo == null) {// 没登录
			progress = new ProgressNetwork(this, 0);
			StaticMethod.registerUser(this, userHandler);
		} else {
			tvSurplusGold.setText(StaticMethod.getNuber(userInfo.userCurrentMlb));
			/***************取出存储在手机上的抽奖数据***************/
			savePrize = new SaveSdcardData(this, fix_dir);
			listPrize = (ArrayList<PrizeInfoBean>) savePrize.getObj(prize_list);
			// A cache miss starts all three lists empty and attaches no adapter. prizeHandler
			// attaches one when page 1 arrives and dismisses the progress dialog created here.
			if (listPrize == null) {
				progress = new ProgressNetwork(this, 0);
				listPrize = new ArrayList<PrizeInfoBean>();
				listHistory = new ArrayList<PrizeInfoBean>();
				listMyRecord = new ArrayList<PrizeInfoBean>();
			} else {
				// On a cache hit the adapter is attached at once, so the cached rows show before
				// the network answers. A missing history or my-records cache becomes an empty
				// list.
				adapterPrize = new PrizeAdapter();
				listview.setAdapter(adapterPrize);
				/*****************土豪榜历史记录***********************/
				listHistory = (ArrayList<PrizeInfoBean>) savePrize.getObj(prize_history_list);
				if (listHistory == null) {
					listHistory = new ArrayList<PrizeInfoBean>();
				}
				/*****************我的记录**************************/
				listMyRecord = (ArrayList<PrizeInfoBean>) savePrize.getObj(my_prize_history_list);
				if (listMyRecord == null) {
					listMyRecord = new ArrayList<PrizeInfoBean>();
				}
			}
			setupNetworkData();
		}
	}

	/**
	 * 显示提示对话框
	 */
	private View.OnClickListener onclickType(final String string) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog messag = new MessageDialog(GoodsBoxActivity.this, R.style.szd_dialog_02);
				messag.setViewInfoString(0, string, R.string.i_know, null);
			}
		};
	}


	/**
	 * 查看详解
	 * @param goods 商品
	 * @param position 点击位置
	 * @return
	 */
	private View.OnClickListener onclickPrizeDetail(final PrizeInfoBean goods, final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remembers the tapped row so onResume can write the edited prize back into the
				// same slot.
				onclickPosition = position;
				PrizeDetailActivity.startPrizeDetailActivity(goods,GoodsBoxActivity.this,false, false);
			}
		};
	}

	private View.OnClickListener onclickLock(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(GoodsBoxActivity.this, "onclickEnterAuction");
				MessageDialog dialog = new MessageDialog(GoodsBoxActivity.this,R.style.szd_dialog_02);
				dialog.setViewInfoString(0, "此账号已被锁定，解锁时间:"+StaticMethod.formatDay(MainActivity.userLockTime), 0, null);
			}
		};
	}
	/**
	 * 关闭activity
	 */
	public static void selfFinish() {
		// Closes the instance most recently created; a second call does nothing because self is
		// then null.
		if (self != null) {
			self.finish();
			self = null;
		}
	}

	/***
	 * 竞拍记录list
	 */
	private class AuctionRes {
		private String resultCode;
		private String[] resultInfo;
		private String resultErrMsg;
		private PrizeRes resultData;
	}

	/**
	 * Only resultData is read from the registration response; a null value leaves the screen
	 * unchanged.
	 */
	private class ResUser {
		public UserInfoBean resultData;
	}

	public class EnlistRes {
		public String resultCode;
		public String resultMsg;
		public UserInfoBean resultData;// 用户数据
	}

	/**
	 * 新数据结构
	 *
	 */
	private class PrizeRes{
		/**
		 * One page of items. currentPage and totalPages are compared after a load-more to decide
		 * whether more pages remain.
		 */
		private ArrayList<PrizeInfoBean> leafData;//竞拍数据
		private int currentPage;//页数
		protected int totalPages;//总页数
	}
	/**
	 * 使用ondestroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppClass.destory(this);
	}


	@Override
	public void initView() {
	}


	@Override
	public void initCache() {
	}

	@Override
	public void initData() {
	}


	public void onclickPrizeAllRecord(View v){
		AppClass.doShowActivity(AllPrizeRecordActivity.class, this);
	}

	public void onclickMyPrizeRecord(View v){
		AppClass.doShowActivity(MyPrizeRecordActivity.class, this);
	}

	public void onClickGoodsBtnBack(View v){
		finish();
	}

	/**
	 * Highlights the chosen tab button, attaches that tab's adapter and then asks for page 1. The
	 * history and my-records adapters are created once, over whatever lists exist at that moment.
	 */
	public void onclickPrizeType(View v){
		listview.setVisibility(View.VISIBLE);//显示LISTVIEW
		relativeEmpty.setVisibility(View.INVISIBLE);//数据为空不显示
		switch (v.getId()) {
		case R.id.goods_box_type_left_btn://全部(0)
			dataTyp = 0;
			btnLeft.setBackgroundColor(colorAllBg);
			btnCenter.setBackgroundResource(R.drawable.home_annoucing_top_center);
			btnRight.setBackgroundResource(R.drawable.home_annoucing_top_right);
			btnLeft.setTextColor(Color.WHITE);
			btnCenter.setTextColor(colorAllBg);
			btnRight.setTextColor(colorAllBg);
			listview.setAdapter(adapterPrize);
			relativeSurplus.setVisibility(View.VISIBLE);
			break;

		case R.id.goods_box_type_center_btn://历史(1)
			dataTyp = 1;
			btnCenter.setBackgroundColor(colorAllBg);
			btnRight.setBackgroundResource(R.drawable.home_annoucing_top_right);
			btnLeft.setBackgroundResource(R.drawable.home_annoucing_top_left);
			btnCenter.setTextColor(Color.WHITE);
			btnLeft.setTextColor(colorAllBg);
			btnRight.setTextColor(colorAllBg);

			if(adapterHistor == null){
				adapterHistor = new HistoryAdapter(listHistory);
			}
			listview.setAdapter(adapterHistor);
			relativeSurplus.setVisibility(View.GONE);
			break;

		case R.id.goods_box_type_right_btn://我的(2)
			dataTyp = 2;
			btnRight.setBackgroundColor(colorAllBg);
			btnCenter.setBackgroundResource(R.drawable.home_annoucing_top_center);
			btnLeft.setBackgroundResource(R.drawable.home_annoucing_top_left);
			btnRight.setTextColor(Color.WHITE);
			btnLeft.setTextColor(colorAllBg);
			btnCenter.setTextColor(colorAllBg);

			if(adapterMyRecord == null){
				adapterMyRecord = new MyRecordAdapter(listMyRecord);
			}
			// Checks the cached records, so an empty tab shows its empty view before the network
			// answer arrives.
			if(listMyRecord.isEmpty()){
				relativeEmpty.setVisibility(View.VISIBLE);//数据为空不显示
				listview.setVisibility(View.INVISIBLE);//数据为空不显示
			}
			listview.setAdapter(adapterMyRecord);
			// The gold balance bar is shown only on the all-prizes tab.
			relativeSurplus.setVisibility(View.GONE);
			break;
		}
		// Without a network the tab still switches and shows its cached rows, but no request is
		// sent.
		if (!NetWorkCore.isNetworkAvailable(this)) {
			listview.Completerefresh();
			return;
		}
		if(userInfo != null){
			isRefersh = true;
			currentPage = 1;
			GetAllData.getAllGoodsBox(context, prizeHandler,currentPage, userInfo.userId, true, dataTyp);
			// Also refreshes the new-message icon on each tab switch that sends a request.
			upDataViewMessage();
		}
	}

	/**
	 * 更新图标
	 */
	private void upDataViewMessage(){
		//有未查看的抽奖时显示新消息图标
		if(AppClass.newMessage!=null){
			// The icon shows when there are unseen draws. When AppClass.newMessage is null the
			// icon keeps its current state.
			if(AppClass.newMessage.lotteryUnSelectCount>0){
				ivMessage.setVisibility(View.VISIBLE);
			}else{
				ivMessage.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void onclickUserGold(View v){
		AppClass.doShowActivity(UserInfoDisplay.class, this);
	}

	/**
	 * 土豪榜adapter
	 *
	 */
	private class PrizeAdapter extends BaseAdapter {

		@SuppressWarnings("unused")
		private boolean isLock;// 是否锁定账号

		public PrizeAdapter() {
			isLock = false;
		}

		/**
		 * Reads the static listPrize each time rather than keeping a reference, so the list that
		 * setupUser assigns is always the one shown.
		 */
		@Override
		public int getCount() {
			return listPrize.size();
		}

		@Override
		public Object getItem(int position) {
			return listPrize.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AuctionHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(GoodsBoxActivity.this).inflate(R.layout.view_item_goodsbox, null);
				vh = new AuctionHolder();
				vh.ivImg = (ImageView) convertView.findViewById(R.id.prize_item_img_iv);
				vh.tvBottom = (TextView) convertView.findViewById(R.id.prize_item_bottom_tv);
				vh.tvName = (TextView) convertView.findViewById(R.id.prize_item_name_tv);
				// On screens 480 pixels wide or narrower the name is set to 15sp so that it fits.
				if(AppClass.screenWidth <= 480){
					vh.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				}
				vh.tvPrice = (TextView) convertView.findViewById(R.id.prize_item_price_tv);
				vh.tvStartCount = (TextView) convertView.findViewById(R.id.prize_item_count_start_tv);
				vh.tvTotalCount = (TextView) convertView.findViewById(R.id.prize_item_count_total_tv);
				vh.tvSurplusCount = (TextView) convertView.findViewById(R.id.prize_item_count_surplus_tv);
				vh.progressBar = (ProgressBar) convertView.findViewById(R.id.prize_item_progress);
				vh.tvGold = (TextView) convertView.findViewById(R.id.prize_item_gold_tv);
				convertView.setTag(vh);
			} else {
				vh = (AuctionHolder) convertView.getTag();
			}

			PrizeInfoBean prize = listPrize.get(position);
			// lotteryImgs holds image addresses separated by "###"; only the first one is loaded
			// as the thumbnail.
			if(prize.lotteryImgs.split("###") != null){
				slefApp.loadImg.loadPictureImg(prize.lotteryImgs.split("###")[0], prize.lotteryImgs.split("###")[0], vh.ivImg, false);
			}
			// Tapping the image or the row opens the same detail screen and records this row's
			// position.
			vh.ivImg.setOnClickListener(onclickPrizeDetail(prize,position));
			vh.tvName.setText(StaticMethod.ToDBC(prize.lotteryName));
			// The market price is drawn with a strike-through line.
			vh.tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );//中横线
			vh.tvPrice.setText("￥"+(prize.lotteryMarketPrice)+"元");//市场参考价
			// The bar is scaled to the total number of slots. For example, with lotteryMaxNo 100
			// and 37 purchased, the bar shows 37 of 100 and the remaining count shows 63, the
			// absolute difference.
			vh.progressBar.setMax(prize.lotteryMaxNo);
			vh.tvStartCount.setText(String.valueOf(prize.lotteryPurchasedCount));
			vh.tvSurplusCount.setText("" + Math.abs(prize.lotteryMaxNo - prize.lotteryPurchasedCount));
			vh.progressBar.setProgress(prize.lotteryPurchasedCount);
			vh.tvTotalCount.setText(String.valueOf(prize.lotteryMaxNo));
			vh.tvGold.setText(StaticMethod.getNuber(prize.lotteryPrice) + "金币");
			convertView.setOnClickListener(onclickPrizeDetail(prize,position));
			return convertView;
		}

		private class AuctionHolder {
			private ImageView ivImg;
			private TextView tvName;//名称
			private TextView tvBottom;// 底部
			private TextView tvPrice;//价格
			private TextView tvStartCount;//开始数量
			private TextView tvTotalCount;//总数量
			private TextView tvSurplusCount;//剩余数量
			private ProgressBar progressBar;//进度条
			private TextView tvGold;
		}
	}

	private class HistoryAdapter extends BaseAdapter{

		/**
		 * Keeps the list passed to its constructor, so it shows that list object and not any later
		 * one assigned to listHistory.
		 */
		private ArrayList<PrizeInfoBean> list;
		private int redColor;//红色
		private int blackColor;//黑色
		public HistoryAdapter(ArrayList<PrizeInfoBean> list) {
			this.list = list;
			redColor = getResources().getColor(R.color.red_color_fliter);
			blackColor = getResources().getColor(R.color.black_fliter_all_txt);
		}

		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AuctionHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.view_item_history_prize, null);
				vh = new AuctionHolder();
				vh.ivImg = (ImageView) convertView.findViewById(R.id.history_prize_img_iv);
				vh.tvBottom = (TextView) convertView.findViewById(R.id.history_prize_item_bottom_tv);
				vh.tvName = (TextView) convertView.findViewById(R.id.history_prize_item_name_tv);

				vh.tvTotalNumber = (TextView) convertView.findViewById(R.id.history_prize_item_number_tv);
				vh.tvMy = (TextView) convertView.findViewById(R.id.history_prize_item_my_tv);
				vh.tvDate = (TextView) convertView.findViewById(R.id.history_prize_item_date_tv);
				vh.tvWinnerNumber = (TextView) convertView.findViewById(R.id.history_prize_item_winner_number_tv);
				convertView.setTag(vh);
			} else {
				vh = (AuctionHolder) convertView.getTag();
			}
			if(position == getCount()-1){
				vh.tvBottom.setVisibility(View.GONE);
			}else{
				vh.tvBottom.setVisibility(View.GONE);
			}
			PrizeInfoBean prize = list.get(position);
			String[] imgs = prize.lotteryImgs.split("###");
			if(imgs!=null){
				slefApp.loadImg.loadPictureImg(imgs[0],imgs[0],vh.ivImg,false);
			}
			// The "my" marker is visible only for draws the user took part in.
			if(prize.participate){
				vh.tvMy.setVisibility(View.VISIBLE);
			}else{
				vh.tvMy.setVisibility(View.INVISIBLE);
			}
			// The winner's name is drawn in red when the winner id equals the current user's id;
			// this needs userInfo to be set.
			if(TextUtils.equals(prize.lotteryWinnerId,userInfo.userId)){
				vh.tvName.setTextColor(redColor);
			}else{
				vh.tvName.setTextColor(blackColor);
			}
			vh.tvName.setText("获奖者："+prize.lotteryWinnerName);//获奖者
			if(TextUtils.equals(userInfo.userId,prize.lotteryWinnerId)){
				vh.tvName.setTextColor(redColor);
			}else{
				vh.tvName.setTextColor(blackColor);
			}
			vh.tvTotalNumber.setText("购买了"+prize.buyCount+"个号码");//总的参与人数
			// An empty winning number shows a placeholder dash pair.
			if(TextUtils.isEmpty(prize.lotteryWinningNo)){
				vh.tvWinnerNumber.setText("获奖号码：- -");//获奖号码
			}else{
				vh.tvWinnerNumber.setText("获奖号码："+prize.lotteryWinningNo);//获奖号码
			}
			vh.tvDate.setText("开奖时间:"+StaticMethod.formatDateT(prize.lastActiviTime));//开奖日期
			convertView.setOnClickListener(onclickItem(position));
			return convertView;
		}

		/**
		 * 点击进入详情
		 * @param position
		 * @return
		 */
		private View.OnClickListener onclickItem(final int position){
			// Opens the detail screen for the tapped history item, looked up in the adapter's list
			// when the click happens.
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PrizeDetailActivity.startPrizeDetailActivity(list.get(position),context,true, false);
				}
			};		
		}
		private class AuctionHolder {
			private ImageView ivImg;
			private TextView tvName;//名称
			private TextView tvBottom;// 底部
			private TextView tvGold;
			private TextView tvWinnerName;//获奖者名称
			private TextView tvMy;//是否参与

			private TextView tvDate;//日期
			private TextView tvWinnerNumber;//获奖号
			private TextView tvTotalNumber;//购买号码数
		}
	}

	private class MyRecordAdapter extends BaseAdapter{
		private ArrayList<PrizeInfoBean> list;
		private int redColor;//红色
		private int blackColor;//灰色
		/**
		 * Like HistoryAdapter, it keeps the list it was built with, which is listMyRecord at the
		 * moment the tab was first opened.
		 */
		public MyRecordAdapter(ArrayList<PrizeInfoBean> list) {
			this.list = list;
			redColor = getResources().getColor(R.color.red_color_fliter);
			blackColor = getResources().getColor(R.color.gray_edit_txt_hint);
		}

		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AuctionHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.view_item_history_prize, null);
				vh = new AuctionHolder();
				vh.ivImg = (ImageView) convertView.findViewById(R.id.history_prize_img_iv);
				vh.tvBottom = (TextView) convertView.findViewById(R.id.history_prize_item_bottom_tv);
				vh.tvName = (TextView) convertView.findViewById(R.id.history_prize_item_name_tv);

				vh.tvTotalNumber = (TextView) convertView.findViewById(R.id.history_prize_item_number_tv);
				vh.tvMy = (TextView) convertView.findViewById(R.id.history_prize_item_my_tv);
				// In my records every entry belongs to the user, so the participation marker is
				// hidden when the view is created.
				vh.tvMy.setVisibility(View.INVISIBLE);
				vh.tvDate = (TextView) convertView.findViewById(R.id.history_prize_item_date_tv);
				vh.tvWinnerNumber = (TextView) convertView.findViewById(R.id.history_prize_item_winner_number_tv);
				convertView.setTag(vh);
			} else {
				vh = (AuctionHolder) convertView.getTag();
			}
			if(position == getCount()-1){
				vh.tvBottom.setVisibility(View.GONE);
			}else{
				vh.tvBottom.setVisibility(View.GONE);
			}
			PrizeInfoBean prize = list.get(position);
			String[] imgs = prize.lotteryImgs.split("###");
			if(imgs!=null){
				slefApp.loadImg.loadPictureImg(imgs[0],imgs[0],vh.ivImg,false);
			}
			vh.tvTotalNumber.setText("购买了"+list.get(position).buyCount+"个号码");//购买号码数
			vh.tvName.setText("获奖者："+prize.lotteryWinnerName);//获奖者

			// prompt marks a draw the user has not viewed yet; its date is drawn in red until the
			// row is opened.
			if(prize.prompt){//未查看
				vh.tvDate.setTextColor(redColor);
			}else{
				vh.tvDate.setTextColor(blackColor);
			}

			if(TextUtils.isEmpty(prize.lotteryWinningNo)){
				vh.tvWinnerNumber.setText("获奖号码：- -");//获奖号码
			}else{
				vh.tvWinnerNumber.setText("获奖号码："+prize.lotteryWinningNo);//获奖号码
			}
			vh.tvDate.setText("开奖时间:"+StaticMethod.formatDateT(prize.lastActiviTime));//开奖日期
			convertView.setOnClickListener(onclickItem(position));
			return convertView;
		}

		/**
		 * 点击标记为已查看并进入详情
		 * @param position
		 * @return
		 */
		private View.OnClickListener onclickItem(final int position){
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// prompt is cleared before the detail screen opens; onResume then redraws this
					// tab so the date turns gray.
					list.get(position).prompt = false;
					PrizeDetailActivity.startPrizeDetailActivity(list.get(position),context,true, true);
				}
			};		
		}
		private class AuctionHolder {
			private ImageView ivImg;
			private TextView tvName;//名称
			private TextView tvBottom;// 底部
			private TextView tvPrice;
			private TextView tvWinnerName;//获奖者名称
			private TextView tvMy;//是否参与

			private TextView tvDate;//日期
			private TextView tvWinnerNumber;//获奖号
			private TextView tvTotalNumber;//购买号码数
		}
	}
}
