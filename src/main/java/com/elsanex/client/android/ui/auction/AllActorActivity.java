/*
 * Lists everyone who joined one prize draw. startAllActor passes the prize as a serializable
 * extra. initCache loads the list saved for that lotteryId from SD-card storage, so earlier data
 * appears at once. initData then asks the server for participants, and the handler replaces the
 * shared list in place, redraws it and saves it back. isActivityRunning follows onResume and
 * onPause so that error dialogs appear only while the screen is visible.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.ActorInfoBean;
import com.elsanex.client.android.bean.PrizeInfoBean;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.GetAllData;
import com.elsanex.client.android.http.LoadHead;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.ProgressNetwork;
import com.elsanex.client.android.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 所有参与者
 * 
 */
public class AllActorActivity extends BaseActivity {

	/**
	 * Extra key shared by startAllActor, which writes the prize, and initCache, which reads it.
	 */
	private static final String PRIZE_INFO = "prize_info_key";
	private PrizeInfoBean prizeInfo = null;
	private ListView listview = null;
	private RelativeLayout relativeEmpty = null;
	private ArrayList<ActorInfoBean> list = null;
	private ActorAdapter adapter = null;
	private LoadHead load = null;
	private UserInfoBean userInfo = null;
	private SaveSdcardData save = null;
	private ProgressNetwork progress = null;
	private boolean isActivityRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_acotr);
		isActivityRunning = true;
		initView();
		initCache();
	}

	@Override
	public void initView() {
		listview = (ListView) findViewById(R.id.all_actor_listview);
		relativeEmpty = (RelativeLayout) findViewById(R.id.all_actor_relative);
	}

	@Override
	public void initCache() {
		prizeInfo = (PrizeInfoBean) getIntent().getSerializableExtra(
				PRIZE_INFO);
		userInfo = new UserCtrl(this).getCurrentUserInfo();
		// With no logged-in user nothing is loaded or requested, and list, adapter and save all
		// stay null.
		if (userInfo != null) {
			save = new SaveSdcardData(this, "fix/prize");
			// The cache is keyed by lotteryId under "fix/prize"; a hit shows the old list while
			// the fresh request runs.
			list = (ArrayList<ActorInfoBean>) save.getObj(prizeInfo.lotteryId);
			// With no cache entry the empty view shows and a progress dialog object is created,
			// which the handler dismisses on any reply.
			if (list == null) {
				relativeEmpty.setVisibility(View.VISIBLE);
				list = new ArrayList<ActorInfoBean>();
				progress = new ProgressNetwork(this, 0);
			} else if (!list.isEmpty()) {
				relativeEmpty.setVisibility(View.GONE);
			}
			adapter = new ActorAdapter();
			listview.setAdapter(adapter);
			initData();
		}
	}

	@Override
	public void initData() {
		// Created before the request because each row uses it to load the avatar image.
		load = new LoadHead(this);
		if (prizeInfo != null) {
			GetAllData.getAllActor(this, handler, userInfo.userId,
					prizeInfo.lotteryId, 500);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed on every reply, success or failure, before the result is examined.
			if (progress != null) {
				progress.dismiss();
			}
			LogUtils.logPrize("所有参与者:" + msg.obj);
			if (1 != msg.what) {
				if (isActivityRunning) {
					MessageDialog dialog = new MessageDialog(
							AllActorActivity.this, 0);
					dialog.setNetworkExcepter();
				}
			} else {
				ResBean res = JsonUtils.getObjFromeJSONObject(msg.obj,
						ResBean.class);
				if (res != null && res.resultData != null) {
					// The success code "0000" with no leafData shows the empty view and leaves
					// both the list and the cache untouched.
					if (res.resultData.leafData == null && "0000".equals(res.resultCode)) { // 为空
						relativeEmpty.setVisibility(View.VISIBLE);
						return;
					}
					if ("0000".equals(res.resultCode)) {
						LogUtils.logPrize("所有参与者共多少条:"
								+ res.resultData.leafData.size());
						if (res.resultData.leafData.isEmpty()) {
							relativeEmpty.setVisibility(View.VISIBLE);
						} else {
							relativeEmpty.setVisibility(View.GONE);
						}
						// Cleared and refilled in place because the adapter reads this same list
						// object; setting the adapter again redraws the rows.
						list.clear();
						list.addAll(res.resultData.leafData);
						listview.setAdapter(adapter);
						// Saving the new list lets the next visit to this prize show it
						// immediately.
						save.saveObj(prizeInfo.lotteryId, res.resultData.leafData);
					} else {
						// Any code other than "0000" shows the server's resultMsg, but only while
						// the screen is visible.
						if (isActivityRunning) {
							MessageDialog dialog = new MessageDialog(
									AllActorActivity.this, 0);
							dialog.setViewInfoString(0, res.resultMsg, 0, null);
						}
					}
				}
			}
		};
	};

	public void onClickAllAcotrBack(View v) {
		finish();
	}

	/**
	 * Entry point for other screens; the prize must be serializable, since it travels in the
	 * intent extras under PRIZE_INFO.
	 */
	public static void startAllActor(Context context, PrizeInfoBean p) {
		Intent intent = new Intent(context, AllActorActivity.class);
		Bundle b = new Bundle();
		b.putSerializable(PRIZE_INFO, p);
		intent.putExtras(b);
		context.startActivity(intent);
	}

	// 实体
	private class ResBean {
		private String resultCode;
		private String resultMsg;
		private ActorBean resultData;

	}

	private class ActorBean {
		private ArrayList<ActorInfoBean> leafData;
	}

	private class ActorAdapter extends BaseAdapter {

		private int textSize = (int) (AppClass.screenWidth / 30.0F);
		private int textColor = getResources().getColor(
				R.color.black_fliter_all_txt);
		private int textRedColor = getResources().getColor(
				R.color.red_color_fliter);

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

		/**
		 * The row layout is inflated once and its views are cached in the tag, so recycled rows
		 * skip the findViewById calls.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActorViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(AllActorActivity.this)
						.inflate(R.layout.view_item_all_actor, null);
				vh = new ActorViewHolder();
				vh.tvName = (TextView) convertView
						.findViewById(R.id.all_actor_item_name_tv);
				vh.tvNumber = (TextView) convertView
						.findViewById(R.id.all_actor_item_number_tv);
				vh.tvTime = (TextView) convertView
						.findViewById(R.id.all_actor_item_time_tv);
				vh.iv = (RoundImageView) convertView
						.findViewById(R.id.all_actor_iv);
				vh.tvCity = (TextView) convertView
						.findViewById(R.id.all_actor_item_city_tv);
				convertView.setTag(vh);
			} else {
				vh = (ActorViewHolder) convertView.getTag();
			}
			vh.tvName.setText(list.get(position).userName);
			// The current user's row reads "(我)" in red, an empty city reads "(未知)", and anything
			// else shows the city in brackets. Each branch sets its colour because a recycled row
			// keeps its last one.
			if(TextUtils.equals(userInfo.userId, list.get(position).userId)){
				vh.tvCity.setTextColor(textRedColor);
				vh.tvCity.setText("(我)");
			}else if(TextUtils.isEmpty(list.get(position).city)){
				vh.tvCity.setTextColor(textColor);
				vh.tvCity.setText("(未知)");
			}else{
				vh.tvCity.setTextColor(textColor);
				vh.tvCity.setText("(" + list.get(position).city + ")");
			}
			LogUtils.logPrize("" + list.get(position).lotteryNo);
			// The row text is built from StaticMethod.getAllNumber applied to lotteryNo.
			vh.tvNumber.setText("购买了"
					+ StaticMethod.getAllNumber(list.get(position).lotteryNo)
					+ "号");
			vh.tvTime.setText(StaticMethod
					.formatDateT(list.get(position).createTime));
			load.loadPictureImg(list.get(position).userHeard, vh.iv);
			return convertView;
		}
	}

	private class ActorViewHolder {
		private TextView tvCity;
		private TextView tvName;
		private TextView tvNumber;
		private TextView tvTime;
		private RoundImageView iv;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityRunning = true;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause so that replies arriving in the background show no dialogs.
		isActivityRunning = false;
		MobclickAgent.onPause(this);
	}
}
