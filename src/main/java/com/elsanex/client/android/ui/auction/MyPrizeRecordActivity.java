/*
 * Shows the current user's prize records in a list that is first filled from a per-user on-disk
 * cache and then refreshed from a network request. onCreate runs initView, initCache and initData
 * in that order, and initCache both loads the cache and fires the request, so the ListView must
 * exist before it runs. historyHandler receives the response, parses it into ResGoods and updates
 * the shared listHistory, the cached copy and totalPage. HistoryAdapter renders listHistory, and
 * isActivityRuning keeps error dialogs from being shown while the screen is paused.
 */
package com.elsanex.client.android.ui.auction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.PrizeInfoBean;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.GetAllData;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.MessageDialog;

import java.util.ArrayList;

/**
 * 我的获奖记录
 */
public class MyPrizeRecordActivity extends BaseActivity {

	private ListView listview;
	private HistoryAdapter adapterHistory;
	/**
	 * Page requested by initCache; the request fires before initData resets this, so it relies on
	 * the initial value 1.
	 */
	private int currentPage = 1;
	private String firstCreateTime = null;
	/**
	 * Replaced by the cached count, then by each successful response's totalPages.
	 */
	private int totalPage = 2;
	/**
	 * Chooses in historyHandler between replacing the list (and its cache) and appending a further
	 * page.
	 */
	private boolean isRefersh = true;
	private UserInfoBean userInfo;
	private ArrayList<PrizeInfoBean> listHistory;
	private SaveSdcardData saveRecord;
	private AppClass slefApp;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slefApp = (AppClass) getApplication();
		setContentView(R.layout.activity_my_prize_record);
		context = this;
		initView();
		initCache();
		initData();
	}

	@Override
	public void initView() {
		listview = (ListView) findViewById(R.id.my_prize_listview);
	}

	@Override
	public void initCache() {
		// Assumes a logged-in user: userInfo.userId is read with no null check, both here and in
		// the adapter.
		UserCtrl ctrl = new UserCtrl(this);
		userInfo = ctrl.getCurrentUserInfo();
		// The cache is keyed by userId, so each user sees only their own cached records.
		saveRecord = new SaveSdcardData(this, userInfo.userId);
		// Null means nothing was cached yet; an empty list means an earlier load returned no rows.
		listHistory = (ArrayList<PrizeInfoBean>) saveRecord.getObj("my_prize_history_list");
		Integer cacheTotalPage = (Integer) saveRecord.getObj("my_prize_history_listtotal");
		if (cacheTotalPage != null) {
			totalPage = cacheTotalPage;
		}
		if (listHistory == null) {
			listHistory = new ArrayList<PrizeInfoBean>();
			// With no cache and no network, a network-error dialog appears at once; the request
			// below is still sent.
			if (!NetWorkCore.isNetworkAvailable(context)) {
				MessageDialog dialog = new MessageDialog(this, 0);
				dialog.setNetworkExcepter();
			}
		} else {
			if (!listHistory.isEmpty()) {
				// Remembers the creation time of the first cached record, the newest one shown.
				firstCreateTime = listHistory.get(0).lastActiviTime;
			}
		}
		adapterHistory = new HistoryAdapter();
		GetAllData.getMyPrizeRecord(context, historyHandler, currentPage, userInfo.userId, null, true);
		listview.setAdapter(adapterHistory);
	}

	@Override
	public void initData() {
		currentPage = 1;
	}

	/**
	 * Preloads the second image of each record, for example "a###b" loads "b"; records with a
	 * single image are skipped.
	 */
	private void loadTwoImg() {
		if (listHistory != null) {
			for (PrizeInfoBean gb : listHistory) {
				String[] uri = gb.lotteryImgs.split("###");
				if (uri.length > 1) {
					slefApp.loadImg.loadImg(uri[1]);
				}
			}
		}

	}

	public void onClickMyPrizeRecordBack(View v) {
		finish();
	}

	/**
	 * Created during construction on the main thread, so responses posted here run on the UI
	 * thread and may touch views.
	 */
	private Handler historyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LogUtils.logPrize("最新开奖:" + msg.obj);
			switch (msg.what) {
			// A what of 1 carries the JSON body; any other value is treated as a network failure
			// below.
			case 1:
				ResGoods res = JsonUtils.getObjFromeJSONObject(msg.obj, ResGoods.class);
				if (res != null && res.resultData != null) {
					if (!listHistory.isEmpty()) {
						// Captured before the list is replaced, so it reflects the first record
						// shown before this response.
						firstCreateTime = listHistory.get(0).lastActiviTime;
					}
					totalPage = res.resultData.totalPages;
					// Stored so the next launch starts with the last known page count before the
					// network answers.
					saveRecord.saveObj("my_prize_history_listtotal", new Integer(totalPage));
					// 开奖记录
					if (res.resultData.leafData != null) {
						// An empty page leaves the current list and the cache unchanged.
						if (!res.resultData.leafData.isEmpty()) {
							if (isRefersh) {
								listHistory.clear();
								listHistory.addAll(res.resultData.leafData);
								// Re-setting the adapter rebinds the list from the top; only this
								// refreshed first page is written to the cache, appended pages are
								// not.
								listview.setAdapter(adapterHistory);
								saveRecord.saveObj("my_prize_history_list", res.resultData.leafData);
							} else {
								listHistory.addAll(res.resultData.leafData);
								adapterHistory.notifyDataSetChanged();
							}
						}
					}
				}

				break;
			default:
				if (isActivityRuning) {
					MessageDialog dialog = new MessageDialog(context, 0);
					dialog.setNetworkExcepter();
				}
				break;
			}

		}
	};

	/**
	 * Mirrors the response shape read by JsonUtils: resultData holding leafData rows and
	 * totalPages.
	 */
	private class ResGoods {
		private ResGoodsBean resultData;
	}

	private class ResGoodsBean {
		private ArrayList<PrizeInfoBean> leafData;
		private int totalPages;
	}

	private class HistoryAdapter extends BaseAdapter {
		/**
		 * Colors are resolved once per adapter instead of on every row bind.
		 */
		private int redColor = getResources().getColor(R.color.red_color_fliter);
		private int blackColor = getResources().getColor(R.color.black_fliter_all_txt);

		@Override
		public int getCount() {
			return listHistory.size();
		}

		@Override
		public Object getItem(int position) {
			return listHistory.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AuctionHolder vh;
			if (convertView == null) {
				// Holder lookups are done once per inflated row and reused through the view tag.
				convertView = LayoutInflater.from(MyPrizeRecordActivity.this).inflate(R.layout.view_item_history_prize, null);
				vh = new AuctionHolder();
				vh.ivImg = (ImageView) convertView.findViewById(R.id.history_prize_img_iv);
				vh.tvBottom = (TextView) convertView.findViewById(R.id.history_prize_item_bottom_tv);
				vh.tvName = (TextView) convertView.findViewById(R.id.history_prize_item_name_tv);
				vh.tvTotalNumber = (TextView) convertView.findViewById(R.id.history_prize_item_number_tv);
				vh.tvMy = (TextView) convertView.findViewById(R.id.history_prize_item_my_tv);
				// Set only when a row is first inflated; nothing here shows it again, so recycled
				// rows keep it hidden too.
				vh.tvMy.setVisibility(View.INVISIBLE);
				vh.tvDate = (TextView) convertView.findViewById(R.id.history_prize_item_date_tv);
				vh.tvWinnerNumber = (TextView) convertView.findViewById(R.id.history_prize_item_winner_number_tv);
				convertView.setTag(vh);
			} else {
				vh = (AuctionHolder) convertView.getTag();
			}
			if (position == getCount() - 1) {
				vh.tvBottom.setVisibility(View.GONE);
			} else {
				vh.tvBottom.setVisibility(View.GONE);
			}
			PrizeInfoBean prize = listHistory.get(position);
			// lotteryImgs joins image URIs with "###", and the first part is the thumbnail; a
			// value with no separator yields a single-element array holding the whole string.
			String[] imgs = prize.lotteryImgs.split("###");
			if (imgs != null) {
				slefApp.loadImg.loadPictureImg(imgs[0], imgs[0], vh.ivImg, false);
			}

			vh.tvTotalNumber.setText("购买了" + listHistory.get(position).buyCount + "个号码");
			vh.tvName.setText("获奖者：" + prize.lotteryWinnerName);
			// The winner's name is shown in red when the current user is that winner, otherwise in
			// black.
			if (TextUtils.equals(userInfo.userId, prize.lotteryWinnerId)) {
				vh.tvName.setTextColor(redColor);
			} else {
				vh.tvName.setTextColor(blackColor);
			}
			// Null or empty winning numbers show a dash placeholder.
			if (TextUtils.isEmpty(prize.lotteryWinningNo)) {
				vh.tvWinnerNumber.setText("获奖号码：- -");
			} else {
				vh.tvWinnerNumber.setText("获奖号码：" + prize.lotteryWinningNo);
			}
			vh.tvDate.setText("开奖时间:" + StaticMethod.formatDateT(prize.lastActiviTime));
			// A new listener is attached on every bind, so a recycled row opens the record now at
			// its position.
			convertView.setOnClickListener(onclickItem(position));
			return convertView;
		}

		private View.OnClickListener onclickItem(final int position) {
			return new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the detail screen for the tapped record, passing true for both flags.
					TextUtils.equals(listHistory.get(position).lotteryWinnerId, userInfo.userId);
					PrizeDetailActivity.startPrizeDetailActivity(listHistory.get(position), MyPrizeRecordActivity.this, true, true);
				}
			};
		}

		private class AuctionHolder {
			private ImageView ivImg;
			private TextView tvName;
			private TextView tvTotalNumber;
			private TextView tvMy;
			private TextView tvPrice;
			private TextView tvDate;
			private TextView tvWinnerName;
			private TextView tvBottom;
			private TextView tvWinnerNumber;
		}
	}

	/**
	 * Starts true and is false only between onPause and onResume; both handlers check it before
	 * showing a dialog.
	 */
	private boolean isActivityRuning = true;

	@Override
	protected void onPause() {
		super.onPause();
		isActivityRuning = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityRuning = true;
	}
}
