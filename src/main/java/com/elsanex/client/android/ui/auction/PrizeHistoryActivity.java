/*
 * Shows a shared list of past prize draws, first filled from an on-disk cache that is not keyed to
 * the user, then replaced by a server response. onCreate runs initView, initCache and initData in
 * that order. initCache loads the cached list, creates a progress indicator only when no cache
 * exists, and binds the adapter. initData requests the history only when a user is present. The
 * handler dismisses the progress indicator, then either replaces the list and the cache or shows
 * the server's message. onPause and onResume also report to the Umeng analytics agent.
 */
package com.elsanex.client.android.ui.auction;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.PrizeInfoBean;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.GetAllData;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.ProgressNetwork;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PrizeHistoryActivity extends BaseActivity {
	private HistoryAdapter adapter;
	private ListView listview;
	private SaveSdcardData savePrize;
	private UserInfoBean userInfo;
	private AppClass slefApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_history);
		isActivityRunning = true;
		slefApp = (AppClass) getApplication();
		initView();
		initCache();
		initData();
	}

	public void onClickHistoryBack(View v) {
		this.finish();
	}

	@Override
	public void initView() {
		listview = (ListView) findViewById(R.id.prizie_history_listview);
	}

	@Override
	public void initCache() {
		userInfo = new UserCtrl(this).getCurrentUserInfo();
		// The fixed key "fix", rather than a user id, makes this cache shared by every user on the
		// device.
		savePrize = new SaveSdcardData(this, "fix");
		list = (ArrayList<PrizeInfoBean>) savePrize.getObj("prize_history_list");
		if (list == null) {
			// The progress indicator exists only when there was no cached list; the handler
			// dismisses it only if it is non-null.
			progress = new ProgressNetwork(this, 0);
			list = new ArrayList<PrizeInfoBean>();
		}
		adapter = new HistoryAdapter();
		listview.setAdapter(adapter);
	}

	@Override
	public void initData() {
		// With no current user no request is made, and the screen shows only what was cached.
		if (userInfo != null) {
			GetAllData.getPrizeHistory(this, handler, userInfo.userId);
		}
	}

	private boolean isActivityRunning = true;
	private ArrayList<PrizeInfoBean> list = null;
	private ProgressNetwork progress = null;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the result is checked, so success and failure both clear it.
			if (progress != null) {
				progress.dismiss();
			}
			LogUtils.logPrize(msg.obj);
			switch (msg.what) {
			case 1:
				HistoryResBean history = JsonUtils.getObjFromeJSONObject(msg.obj, HistoryResBean.class);
				if (history != null) {
					if (history.resultData != null) {
						// Only resultCode "0000" counts as success here; any other code shows the
						// server's resultMsg in a dialog.
						if ("0000".equals(history.resultCode)) {
							// The server list fully replaces the cached one in memory and on disk,
							// with no paging.
							list.clear();
							list.addAll(history.resultData.leafData);
							adapter.notifyDataSetChanged();
							savePrize.saveObj("prize_history_list", history.resultData.leafData);
						} else {
							if (isActivityRunning) {
								MessageDialog dialog = new MessageDialog(PrizeHistoryActivity.this, 0);
								dialog.setViewInfoString(0, history.resultMsg, 0, null);
							}
						}
					}
				}
				break;
			// Any what other than 1 is treated as a network failure and shows the standard
			// network-error dialog while the screen is active.
			default:
				if (isActivityRunning) {
					MessageDialog dialog = new MessageDialog(PrizeHistoryActivity.this, 0);
					dialog.setNetworkExcepter();
				}
				break;
			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		isActivityRunning = false;
		// The analytics agent's pause and resume calls are paired through the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityRunning = true;
		MobclickAgent.onResume(this);
	}

	private class HistoryAdapter extends BaseAdapter {
		private int redColor = getResources().getColor(R.color.red_color_fliter);
		private int blackColor = getResources().getColor(R.color.black_fliter_all_txt);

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			AuctionHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(PrizeHistoryActivity.this).inflate(R.layout.view_item_history_prize, null);
				vh = new AuctionHolder();
				vh.ivImg = (ImageView) convertView.findViewById(R.id.history_prize_img_iv);
				vh.tvBottom = (TextView) convertView.findViewById(R.id.history_prize_item_bottom_tv);
				vh.tvName = (TextView) convertView.findViewById(R.id.history_prize_item_name_tv);
				vh.tvDate = (TextView) convertView.findViewById(R.id.history_prize_item_date_tv);
				vh.tvWinnerNumber = (TextView) convertView.findViewById(R.id.history_prize_item_winner_number_tv);
				// Makes the thumbnail square by copying its laid-out width into its height, for
				// example width 200 gives height 200; the image's parent must be a RelativeLayout
				// for this cast to succeed.
				RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) vh.ivImg.getLayoutParams();
				par.height = par.width;
				vh.ivImg.setLayoutParams(par);
				convertView.setTag(vh);
			} else {
				vh = (AuctionHolder) convertView.getTag();
			}
			// The bottom view is shown only under the last row.
			if (position == getCount() - 1) {
				vh.tvBottom.setVisibility(View.VISIBLE);
			} else {
				vh.tvBottom.setVisibility(View.GONE);
			}
			PrizeInfoBean prize = list.get(position);
			// The first "###"-separated part of lotteryImgs is the thumbnail; a string with no
			// separator is used whole.
			String[] imgs = prize.lotteryImgs.split("###");
			if (imgs != null) {
				slefApp.loadImg.loadPictureImg(imgs[0], imgs[0], vh.ivImg, false);
			}
			vh.tvName.setText("获奖者：" + prize.lotteryWinnerName);
			// Unlike the prize-record screen, this guards against a missing user, so rows render
			// in black when no one is logged in.
			if (userInfo != null && TextUtils.equals(userInfo.userId, prize.lotteryWinnerId)) {
				vh.tvName.setTextColor(redColor);
			} else {
				vh.tvName.setTextColor(blackColor);
			}
			if (TextUtils.isEmpty(prize.lotteryWinningNo)) {
				vh.tvWinnerNumber.setText("获奖号码：- -");
			} else {
				vh.tvWinnerNumber.setText("获奖号码：" + prize.lotteryWinningNo);
			}
			// Uses a different date formatter than the prize-record screen for the same field.
			vh.tvDate.setText("开奖时间：" + StaticMethod.formatDateYYMMDDHHMM(prize.lastActiviTime));
			convertView.setOnClickListener(onclickItem(position));
			return convertView;
		}

		private View.OnClickListener onclickItem(final int position) {
			return new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the detail screen with flags true and false, unlike the true and true
					// passed by the prize-record screen.
					PrizeDetailActivity.startPrizeDetailActivity(list.get(position), PrizeHistoryActivity.this, true, false);
				}
			};
		}

		private class AuctionHolder {
			private ImageView ivImg;
			private TextView tvName;
			private TextView tvGold;
			private TextView tvNumver;
			private TextView tvDate;
			private TextView tvWinnerName;
			private TextView tvBottom;
			private TextView tvWinnerNumber;
		}
	}

	/**
	 * Mirrors the response read by JsonUtils: a result code and message plus resultData holding
	 * the leafData rows.
	 */
	private class HistoryResBean {
		private PrizeRes resultData;
		private String resultCode;
		private String resultMsg;
	}

	private class PrizeRes {
		private ArrayList<PrizeInfoBean> leafData;
	}

}
