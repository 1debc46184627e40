/*
 * Lets the user pick and buy numbers for one prize draw from a grid of six buttons per row,
 * keeping buyer and purchase state in sync with the server and a local cache. The prize arrives in
 * the launching Intent; initCache restores cached purchase strings, draws the grid through
 * initData and addAllView, then asks the server for fresh numbers, whose answer goes to
 * updataHandler. Taps and random picks add to listSelect, checked against the gold balance;
 * onclickJoinBuy sends the sorted selection and handler applies the reply. Number lists travel as
 * "###"-joined strings, and isActivityRunning stops dialogs from opening while the screen is
 * paused.
 */
package com.elsanex.client.android.ui.auction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.PrizeInfoBean;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.GetAllData;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.ui.menu.SZDRuleActivity;
import com.elsanex.client.android.ui.user.UserInfoDisplay;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.ShowToast;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.DoubleToastMessageDialog;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.ProgressNetwork;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class JoinPrizeActivity extends BaseActivity implements AbsListView.OnScrollListener{

	private static final String PRIZE_INFO_KEY = "prize_join_info_key";
	
	private LinearLayout linear;
	private ListView listview;
	private TextView tvTotal;
	private TextView tvRate;
	private Button btnBuy;
	private PrizeInfoBean prizeInfo;
	private UserInfoBean userInfo;
	
	private TextView tvSurplusGold;

	private double gold = 10;
	
	/** 本地缓存的购买记录 */
	private SaveSdcardData save;

	/**
	 * Handles the refresh requested from initCache; what 1 means the request got through and
	 * resultCode "0000" means the server accepted it.
	 */
	private Handler updataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The progress indicator is created just before each request, so every reply dismisses
			// it before doing anything else.
			if (progress!=null) {
				progress.dismiss();
			}
			LogUtils.logPrize("所有抽奖号码" + msg.obj);
			// 1为成功
			if (msg.what!=1) {
				if (isActivityRunning) {
					MessageDialog dialog = new MessageDialog(JoinPrizeActivity.this, 0);
					dialog.setNetworkExcepter();
				}
			}else {
				// A parse result or resultData of null falls through silently, leaving the cached
				// grid on screen.
				UpdataRes updata = JsonUtils.getObjFromeJSONObject(msg.obj, UpdataRes.class);
				if (updata!=null && updata.resultData!=null) {
					if("0000".equals(updata.resultCode)){
						// 购买号码总数
						prizeInfo.lotteryPurchasedCount = StaticMethod.getPrizeCount(updata.resultData.purchasedNo);
						// 已购买的号码
						prizeInfo.lotteryPurchasedNo = updata.resultData.purchasedNo;
						// 我购买的号码
						prizeInfo.nos = updata.resultData.nos;
						
						
						// initData replaces listSelect with an empty list, so any numbers picked
						// before this reply arrives are dropped and the grid redrawn from the new
						// strings.
						initData();
						
						// Cached under the per-lottery path made in initCache, so the next visit
						// can draw the grid before the network answers.
						save.saveObj("prize_info", prizeInfo);
						
						// 更新用户所剩金币
						userInfo.userCurrentMlb = updata.resultData.currentJB;
						tvSurplusGold.setText(StaticMethod.getNuber(userInfo.userCurrentMlb));
					}else {
						if (isActivityRunning) {
							MessageDialog dialog = new MessageDialog(JoinPrizeActivity.this, 0);
							dialog.setViewInfoString(0, updata.resultMsg, 0,null);
						}
					}
				}
			}
		}
	};
	
	/**
	 * Highest number on sale; initData overwrites it with lotteryMaxNo before the adapter is
	 * built.
	 */
	private int maxSize = 200;
	
	private JoinAdapter adapter = null;
	
	/**
	 * Set when a taken number is tapped and cleared by delayHandler three seconds later, so
	 * repeated taps show at most one toast per three seconds.
	 */
	private boolean isCancle = false;
	private Handler delayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			isCancle = false;
		}
	};

	private ProgressNetwork progress = null;
	/**
	 * Handles the purchase reply from onclickJoinBuy; on success it redraws, reports, clears the
	 * selection, then stores the new balance and number strings.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LogUtils.logPrize("购买号码:"+msg.obj);
			if (progress!=null) {
				progress.dismiss();
			}
			if (msg.what!=1 && isActivityRunning) {
				MessageDialog dialog = new MessageDialog(JoinPrizeActivity.this, 0);
				dialog.setNetworkExcepter();
			}else {
				JoinResBean res = JsonUtils.getObjFromeJSONObject(msg.obj, JoinResBean.class);
				if (res==null) {
					if (isActivityRunning) {
						MessageDialog dialog = new MessageDialog(JoinPrizeActivity.this, 0);
						dialog.setNetworkExcepter();
					}
				}else {
					if ("0000".equals(res.resultCode)){
						addAllView(res.resultData.userNos,res.resultData.purchasedNo);
						
						if (isActivityRunning) {
							MessageDialog msgDialog = new MessageDialog(JoinPrizeActivity.this, 0);
							// Must run before listSelect.clear() below, since both the count and
							// the cost (count times price) come from the selection just bought,
							// e.g. 3 numbers at 10 gold reads 3 numbers, 30 gold.
							msgDialog.setViewInfoString(0, "成功购买" + listSelect.size() + "个号码，" + "消耗" + StaticMethod.getNuber(listSelect.size() * gold) + "金币", 0, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									msgDialog.dismiss();
								}
							});
						}
						
						updataTextview();
						listSelect.clear();
						
						// Pushes the new sold count into the detail screen's static fields,
						// counting "###"-separated entries, e.g. "3###7###12" gives 3.
						PrizeDetailActivity.countStart = res.resultData.purchasedNo.split("###").length;
						PrizeDetailActivity.prizeInfo.lotteryPurchasedCount = PrizeDetailActivity.countStart;
						
						userInfo.userCurrentMlb = res.resultData.currentJB;
						
						tvSurplusGold.setText(StaticMethod.getNuber(userInfo.userCurrentMlb));
						
						// Persists the new balance so onResume and other screens read the updated
						// gold.
						new UserCtrl(JoinPrizeActivity.this).updataUserInfo(userInfo);
						
						prizeInfo.nos = res.resultData.userNos;
						prizeInfo.lotteryPurchasedNo = res.resultData.purchasedNo;
						save.saveObj("prize_info", prizeInfo);
						
					}else if (isActivityRunning) {
						MessageDialog dialog = new MessageDialog(JoinPrizeActivity.this, 0);
						dialog.setViewInfoString(0, res.resultMsg, 0,null);
					}
				}
			}
		}
	};
	/**
	 * Cleared in onPause and set in onResume; every dialog raised from a handler is shown only
	 * while this is true.
	 */
	private boolean isActivityRunning = true;

	/**
	 * Numbers picked but not yet bought; it exists only after initData has run.
	 */
	private ArrayList<Integer> listSelect;

	/**
	 * Numbers already sold to anyone, parsed from the purchased string; drawn grey unless also in
	 * selfArray.
	 */
	private int[] selectArray;
	private int[] selfArray;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_join_prize);
		AppClass.setupScreen(JoinPrizeActivity.this);
		
		initView();
		
		initCache();
	}
	
	public void onClickJoinPrizeBack(View v) {
		finish();
	}
	
	@Override
	public void initView() {
		listview = (ListView) findViewById(R.id.join_prize_listview);
		tvTotal = (TextView) findViewById(R.id.join_prize_total_tv);
		tvRate = (TextView) findViewById(R.id.join_prize_rate_tv);
		btnBuy = (Button) findViewById(R.id.join_prize_buy_btn);
		listview.setOnScrollListener(this);
		
		tvSurplusGold = (TextView) findViewById(R.id.join_prize_surplus_gold_tv);
	}

	@Override
	public void initCache() {
		isCancle = false;
		// 获得前一个Activity传过来的关于奖品的详情
		prizeInfo = (PrizeInfoBean) getIntent().getSerializableExtra(PRIZE_INFO_KEY);
		// Without a prize in the Intent (see startJoinPrizeActivity) or a current user the screen
		// stays empty and nothing is requested.
		if (prizeInfo!=null) {
			userInfo = new UserCtrl(JoinPrizeActivity.this).getCurrentUserInfo();
			if (userInfo!=null) {
				tvSurplusGold.setText(StaticMethod.getNuber(userInfo.userCurrentMlb));
				
				// One cache store per lottery, since the lotteryId is part of the path.
				save = new SaveSdcardData(JoinPrizeActivity.this, "fix/prize/number" + prizeInfo.lotteryId);
				PrizeInfoBean prize =  (PrizeInfoBean) save.getObj("prize_info");
				if (prize!=null) {
					// 缓存数据
					prizeInfo.lotteryPurchasedCount = prize.lotteryPurchasedCount;
					prizeInfo.lotteryPurchasedNo = prize.lotteryPurchasedNo;
					prizeInfo.nos = prize.nos;
				}
				
				// 加载页面
				initData();
				
				// 如果在有网的情况下，获取最新数据
				if(!NetWorkCore.isNetworkAvailable(this)){
					// Offline, the grid still shows the cached state and the unselected-lottery
					// counter on AppClass.newMessage is reset to 0.
					MessageDialog dialog = new MessageDialog(JoinPrizeActivity.this, 0);
					dialog.setNetworkExcepter();
					
					if (AppClass.newMessage!=null){
						AppClass.newMessage.lotteryUnSelectCount = 0;
					}
				}else{
					progress = new ProgressNetwork(this, 0);
					// 网络获取数据
					GetAllData.getPrizeNumber(JoinPrizeActivity.this, userInfo.userId, prizeInfo.lotteryId, updataHandler);
				}
			}
		}
	}

	@Override
	public void initData() {
		// Price per number and the number range come from the prize, replacing the field defaults
		// of 10 and 200.
		gold = prizeInfo.lotteryPrice;
		maxSize = prizeInfo.lotteryMaxNo;
		listSelect = new ArrayList<Integer>();
		
		// 加载页面
		addAllView(prizeInfo.nos , prizeInfo.lotteryPurchasedNo);
		
		updataTextview();
	}
	
	private void addAllView(String selfNos, String purchasedNo) {
		
		// An empty purchased string leaves selectArray as it was; every entry here must be an
		// integer, since there is no catch around this parse.
		if (TextUtils.isEmpty(purchasedNo)==false) {
			String[] array = purchasedNo.split("###");
			if (array!=null){
				selectArray = new int[array.length];
				for (int i = 0; i < array.length; i++) {
					selectArray[i] = Integer.parseInt(array[i]);
				}
			}
		}
		
		// An entry that fails to parse stays 0, and as grid numbers start at 1 it matches no
		// button.
		if (TextUtils.isEmpty(selfNos)==false){
			String[] self = selfNos.split("###");
			if (self!=null) {
				selfArray = new int[self.length];
				for (int i = 0; i < self.length; i++) {
					try {
						selfArray[i] = Integer.parseInt(self[i]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// The adapter is built once, sized by maxSize at that moment; later calls only redraw with
		// the new arrays and selection.
		if (adapter == null) {
			adapter = new JoinAdapter(maxSize);
			listview.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * Listener for numbers that cannot be chosen; isSelf picks the own-purchase or sold-to-others
	 * message.
	 */
	private View.OnClickListener onclickSelecYet(final boolean isSelf){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCancle == false) {
					if (isSelf) {
						ShowToast.showLong(JoinPrizeActivity.this, "你已购买了该号码!");
					}else {
						ShowToast.showLong(JoinPrizeActivity.this, "此号码已被别人选购!");
					}
					isCancle = true;
					// 3秒后才能再次点击
					delayHandler.sendEmptyMessageDelayed(0, 3000);
				}
			}
		};
	}
	
	/**
	 * The prize travels as a Serializable extra under PRIZE_INFO_KEY, which initCache reads back.
	 */
	public static void startJoinPrizeActivity(Context context , PrizeInfoBean info) {
		Intent intent = new Intent(context, JoinPrizeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(PRIZE_INFO_KEY, info);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isActivityRunning = false;

    	MobclickAgent.onPause(this); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isActivityRunning = true;

    	MobclickAgent.onResume(this);
    	// Re-reads the stored user on each return to the foreground so the gold label shows the
    	// latest saved balance.
    	userInfo = new UserCtrl(JoinPrizeActivity.this).getCurrentUserInfo();
    	if (userInfo!=null) {
			tvSurplusGold.setText(StaticMethod.getNuber(userInfo.userCurrentMlb));
		}
	}
	
	/**
	 * Linear scan of the pending selection; returns false before initData has created the list.
	 */
	public boolean indexofSelectId(int id){
		if (listSelect!=null) {
			for (int i = 0; i < listSelect.size(); i++) {
				if (id == listSelect.get(i)) {
					return true;
				}
			}
			return false;
		}else {
			return false;
		}
	}
	
	/** 确定购买 */
	public void onclickJoinBuy(View v){
		if (!NetWorkCore.isNetworkAvailable(JoinPrizeActivity.this)){
			MessageDialog dialog = new MessageDialog(JoinPrizeActivity.this, 0);
			dialog.setNetworkExcepter();
		}else {
			// An empty selection sends nothing and shows no message.
			int selectSize = listSelect.size();
			if (selectSize!=0) {
				// The selection is sent in ascending order; the list is sorted in place, so it
				// stays sorted on screen afterwards.
				Collections.sort(listSelect);
				progress = new ProgressNetwork(this, 0);
				GetAllData.getSelectNumber(JoinPrizeActivity.this, handler, listSelect, prizeInfo.lotteryId, userInfo.userId);
			}
		}
	}

	/**
	 * Row indexes recorded by onScroll: the first visible row and one past the last visible row.
	 */
	private int firstItemindex = 0;
	private int endItem = 0;
	/** 随机选择 */
	public void onclickJoinRandom(View v) {
		Random random = new Random();
		
		// Turns visible rows into number bounds for StaticMethod.getSurplusNumber. With rows 0 to
		// 9 visible out of 34, start is 0 and end is 9*6 = 54; scrolled to the bottom (first 24,
		// endItem 34, endSize 4) start is 144 and end is 33*6 + (6 - 4) = 200.
		int tempStart = firstItemindex*NUMBER_ROW;
		int tempEnd = 0;
		if (endItem < adapter.getCount()) {
			tempEnd = (endItem-1)*NUMBER_ROW;
		}else {
			tempEnd = (endItem-1)*NUMBER_ROW + (NUMBER_ROW - adapter.endSize);
		}
		LogUtils.logPrize("random--start:" + tempStart + ",end:" + tempEnd);
		ArrayList<Integer> list = StaticMethod.getSurplusNumber(prizeInfo.lotteryPurchasedNo,listSelect , tempStart , tempEnd);

		if (list.isEmpty()==false) {
			int resoult = random.nextInt(list.size());
			LogUtils.logPrize("random--list:" + list);
			LogUtils.logPrize("random--resoult:"+String.valueOf(list.get(resoult)));
			
			// A random pick obeys the same gold limit as a tap; if refused the selection is
			// unchanged.
			if (checkUserGold()) {
				listSelect.add(list.get(resoult));
				adapter.notifyDataSetChanged();
			}
		}
		updataTextview();
	}
	private void updataTextview() {
		if (prizeInfo!=null) {
			// 自己已购买+当前选择
			int size = StaticMethod.getPrizeCount(prizeInfo.nos) + listSelect.size();
			// Both totals count numbers already owned plus pending ones; with nothing owned and
			// nothing picked the unit price shows and the rate line is hidden.
			if (size<=0) {
				if (StaticMethod.getPrizeCount(prizeInfo.nos)<=0) {
					tvTotal.setText("购买一个号码需" + StaticMethod.getNuber(prizeInfo.lotteryPrice) + "金币");
					tvRate.setVisibility(View.GONE);
				}
			}else {
				tvRate.setVisibility(View.VISIBLE);
				tvTotal.setText(size + "个号" +"  共" + StaticMethod.getNuber(prizeInfo.lotteryPrice*size) + "金币");
				// Rate is the share of the whole range held, e.g. 5 numbers of 200 gives
				// 100.0*5/200 = 2.5%.
				tvRate.setText("预计中奖率:" + StaticMethod.getNuber((100.0*size) / prizeInfo.lotteryMaxNo) + "%");
			}
		}
	}
	
	/**
	 * Each list row is an int[NUMBER_ROW] of consecutive numbers; the numbered buttons carry their
	 * number as view id and the adapter as click listener.
	 */
	public class JoinAdapter extends BaseAdapter implements View.OnClickListener{

		private int maxSize;
		private int textSize = -1;
		private class JoinViewHolder{
			private Button btnNumber1;
			private Button btnNumber2;
			private Button btnNumber3;
			private Button btnNumber4;
			private Button btnNumber5;
			private Button btnNumber6;
		}
		
		private ArrayList<int[]> list = null;
		private int row;
		private int endSize = 0;
		/**
		 * Button side in pixels, one seventh of the screen width, leaving room for six buttons
		 * plus a left margin of a seventh of that each.
		 */
		int space = 140;
		private LinearLayout.LayoutParams params;
		
		public JoinAdapter(int maxSize) {
			this.maxSize = maxSize;
			space = (int) (AppClass.screenWidth / 7f);
			params = new LinearLayout.LayoutParams(space, space, 0f);
			params.leftMargin = space/7;
			params.topMargin = space/7;
			
			// 屏幕较窄或号码数量大于999时的字体大小
			if (AppClass.screenWidth<=480 || maxSize>999) {
				textSize = 10;
			}
			
			// Builds maxSize/6 + 1 rows and hides the overflow at the end. For 200 that is 34 rows
			// holding 1 to 204, with endSize 6 - 200%6 = 4, so 201 to 204 are hidden; for 12 it is
			// 3 rows and endSize 6, so the whole last row is hidden.
			row = maxSize/NUMBER_ROW;
			list = new ArrayList<int[]>();
			for (int i = 0; i <= row; i++) {
				int[] array = new int[NUMBER_ROW];
				for (int j = 0; j < array.length; j++) {
					array[j] = i*NUMBER_ROW+j+1;
				}
				list.add(array);
			}
			endSize = NUMBER_ROW-maxSize%NUMBER_ROW;
			LogUtils.logPrize("最后一行剩余多少:" + endSize);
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
  			// A fresh holder is discarded when a recycled row carries its own in the tag.
  			JoinViewHolder vh = new JoinViewHolder();
			if (convertView==null) {
				convertView = LayoutInflater.from(JoinPrizeActivity.this).inflate(R.layout.view_item_join_number, null);
				vh.btnNumber1 = (Button) convertView.findViewById(R.id.join_number_item_1);
				vh.btnNumber2 = (Button) convertView.findViewById(R.id.join_number_item_2);
				vh.btnNumber3 = (Button) convertView.findViewById(R.id.join_number_item_3);
				vh.btnNumber4 = (Button) convertView.findViewById(R.id.join_number_item_4);
				vh.btnNumber5 = (Button) convertView.findViewById(R.id.join_number_item_5);
				vh.btnNumber6 = (Button) convertView.findViewById(R.id.join_number_item_6);
				
				convertView.setTag(vh);
			}else {
				vh = (JoinViewHolder) convertView.getTag();
			}
			// Text has to be set first, because setVisibility reads the number back from the
			// button text.
			vh.btnNumber1.setText(list.get(position)[0] + "");
			vh.btnNumber2.setText(list.get(position)[1] + "");
			vh.btnNumber3.setText(list.get(position)[2] + "");
			vh.btnNumber4.setText(list.get(position)[3] + "");
			vh.btnNumber5.setText(list.get(position)[4] + "");
			vh.btnNumber6.setText(list.get(position)[5] + "");
			
			// One call per slot; the six buttons and indexes 0 to 5 match NUMBER_ROW.
			setVisibility(position, 0, vh.btnNumber1);
			setVisibility(position, 1, vh.btnNumber2);
			setVisibility(position, 2, vh.btnNumber3);
			setVisibility(position, 3, vh.btnNumber4);
			setVisibility(position, 4, vh.btnNumber5);
			setVisibility(position, 5, vh.btnNumber6);
			
			return convertView;
		}
		private void setVisibility(int position, int index, Button btn) {
			// Each button gets its own copy of the shared size and margins, so the bottom margin set
			// below is this button's alone.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) this.params);
			int text = Integer.parseInt(btn.getText().toString());
			
			// Overflow numbers are hidden but keep their space; the bottom margin is pulled up by
			// half a button when the whole last row is empty (maxSize a multiple of 6) and pushed
			// down by half otherwise.
			if (indexEndNumber(text)){
				btn.setVisibility(View.INVISIBLE);
				if (maxSize % NUMBER_ROW == 0) {
					params.bottomMargin = -space / 2;
				}else {
					params.bottomMargin = space / 2;
				}
				btn.setClickable(false);
			}else {
				params.bottomMargin = 0;
				btn.setVisibility(View.VISIBLE);
				// The number becomes the view id, which onClick and the selection list use as the
				// number itself.
				btn.setId(text);
				btn.setOnClickListener(this);
				
				// Precedence is own purchase (red filter), then sold to others (grey), then
				// pending (red), then free (green); the first two swap in the toast listener so
				// they cannot be selected.
				if (indexofSelfId(text)) {
					btn.setBackgroundResource(R.drawable.red_fliter_selector);
					btn.setOnClickListener(onclickSelecYet(true));
				}else if (indexofGoumaiYetId(text)) {
					btn.setBackgroundResource(R.drawable.gray_btn_selector);
					btn.setOnClickListener(onclickSelecYet(false));
				}else if (indexofSelectId(text)) {
					btn.setBackgroundResource(R.drawable.red_btn_selector);
					btn.setOnClickListener(this);
				}else {
					btn.setBackgroundResource(R.drawable.green_btn_selector);
					btn.setOnClickListener(this);
				}
			}
			btn.setLayoutParams(params);
		}
		
		/**判断传来的号码是否是多余的**/
		private boolean indexEndNumber(int text) {
			// Checks the last endSize numbers of the grid, e.g. with 34 rows and endSize 4 the
			// range 201 to 204.
			for (int i = list.size() * NUMBER_ROW - endSize + 1; i <= list.size() * NUMBER_ROW; i++) {
				if(i == text) {
					return true;
				}
			}
			return false;
		}
		@Override
		public void onClick(View v) {
			// Tapping toggles: an unselected number is added only if gold allows, a selected one
			// is removed.
			if (listSelect.indexOf(v.getId())<0) {
				if (checkUserGold() == false) {
					return;
				}
				listSelect.add(v.getId());
				v.setBackgroundResource(R.drawable.red_btn_selector);
			}else {
				// Boxed so that remove matches by value; a plain int would be read as a list
				// index.
				listSelect.remove(new Integer(v.getId()));
				v.setBackgroundResource(R.drawable.green_btn_selector);
			}
			updataTextview();
		}
		
		/** 号码是否已被购买 */
		private boolean indexofGoumaiYetId(int id){
			// Linear scan; false until a non-empty purchased string has been parsed.
			if (selectArray!=null) {
				for (int i = 0; i < selectArray.length; i++) {
					if (id == selectArray[i]) {
						return true;
					}
				}
				return false;
			}else {
				return false;
			}
		}
		
		/** 号码是否为自己购买 */
		private boolean indexofSelfId(int id){
			if (selfArray!=null) {
				for (int i = 0; i < selfArray.length; i++) {
					if (id == selfArray[i]) {
						return true;
					}
				}
				return false;
			}else {
				return false;
			}
		}
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Saves the visible row window for onclickJoinRandom, endItem being exclusive.
		firstItemindex = firstVisibleItem;
		endItem = firstVisibleItem + visibleItemCount;
	}
	
	private boolean checkUserGold() {
		// Checks the selection with one more number against the balance, e.g. price 10, 3
		// selected, 35 gold: 4*10 = 40 > 35, so the pick is refused and a dialog offers the rules
		// screen.
		if (((listSelect.size()+1) * gold) > userInfo.userCurrentMlb){
			final DoubleToastMessageDialog dialog = new DoubleToastMessageDialog(JoinPrizeActivity.this, R.style.szd_dialog_02);
			String text = "亲,你的金币不足哦！";
			dialog.setViewInfo(text, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppClass.doShowActivity(SZDRuleActivity.class, JoinPrizeActivity.this);
					dialog.dismiss();
				}
			}, null);
			return false;
		}else {
			return true;
		}
	}
	
	/**获取抽奖号码返回的Bean*/
	private class UpdataRes{
		/**
		 * Reply shape parsed in updataHandler; resultData holds the user's numbers, all sold
		 * numbers and the current gold.
		 */
		private String resultCode ;
		private String resultMsg ;
		private UpdataBean resultData;
	}
	/**获取抽奖号码返回的数据*/
	private class UpdataBean{
		private String nos;
		private String purchasedNo;
		public double currentJB;
	}
	/**选择抽奖之后返回来的信息Bean*/
	private class JoinResBean{
		/**
		 * Reply shape parsed in the purchase handler; on success userNos and purchasedNo replace
		 * the prize's strings.
		 */
		private String resultCode;
		private String resultMsg;
		private JoinBean resultData;
	}
	/**购买号码之后返回的数据*/
	private class JoinBean{
		private String userNos;
		private String purchasedNo;
		private double currentJB;
	}
	
	/** 一行几个号码 */
	private static final int NUMBER_ROW = 6;
	
	/**
	 * Opens the user info screen; onResume refreshes the gold label on return.
	 */
	public void onclickUserGold(View v){
		AppClass.doShowActivity(UserInfoDisplay.class, this);
	}
}
