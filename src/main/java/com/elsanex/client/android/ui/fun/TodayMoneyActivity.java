/*
 * Lists today's entries of gold handed in by other users, each with head image, name and amount.
 * setupView must run before setupCacheData, because the cache step switches between the list and
 * the empty panel. setupCacheData shows the cached list for the current user, attaches the adapter
 * and requests the first page. The handler replaces the shared list with the reply, refreshes the
 * adapter, rewrites the cache and clears AppClass.newMessage.profitCount.
 */
package com.elsanex.client.android.ui.fun;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.elsanex.client.android.bean.EmployInfo;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.AllUri;
import com.elsanex.client.android.http.GetAllData;
import com.elsanex.client.android.http.LoadHead;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TodayMoneyActivity extends BaseActivity implements AllUri {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toaday_money);
		setupView();
		setupCacheData();
		AppClass.addActivity(this);
	}

	/**
	 * Cleared in onPause and set in onResume; the handler shows dialogs only while it is true.
	 */
	private boolean isActivityRunning = true;
	private RelativeLayout relative;
	private SaveSdcardData save = null;
	private UserCtrl ctrl = null;
	private UserInfoBean user = null;
	/**
	 * One list instance is shared by the adapter and the handler; the handler refills it in place
	 * so the adapter keeps seeing the current data.
	 */
	private ArrayList<EmployInfo> list;
	private TodayEmployAdapter adapter = null;
	private ListView listview;
	private LoadHead load;

	/**
	 * Does nothing when no current user exists, so list and adapter stay null in that case.
	 */
	private void setupCacheData() {
		ctrl = new UserCtrl(this);
		user = ctrl.getCurrentUserInfo();
		if (user != null) {
			if (user == null) {
				relative.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			} else {
				save = new SaveSdcardData(this, user.userId);
				// Reads the leafData list that the handler saved earlier under the same key for
				// this user.
				list = (ArrayList<EmployInfo>) save.getObj(today_profit_list);
				if (list == null) {
					relative.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					// An empty list, not null, so the adapter's getCount can run before any data
					// arrives.
					list = new ArrayList<EmployInfo>();
				} else {
					relative.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
				GetAllData.getTodayEmploy(this, handler, onePageSize,
						currentPage);
				adapter = new TodayEmployAdapter();
				listview.setAdapter(adapter);
			}
		}
	}

	private void setupView() {
		listview = ((ListView) findViewById(R.id.today_listview));
		relative = ((RelativeLayout) findViewById(R.id.today_empty_relative));
		load = new LoadHead(this);
	}

	public void onClickTodayBack(View v) {
		finish();
	}

	/**
	 * Paging starts at 0, so with onePageSize 9 the request asks for the first nine entries.
	 */
	private int currentPage = 0;// 当前页数,从0开始
	private final int onePageSize = 9;// 一页条数

	/**
	 * Reads straight from list, so it shows whatever the handler last put there once
	 * notifyDataSetChanged is called.
	 */
	private class TodayEmployAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TodayViewHolder holder = null;
			// Views are reused: the holder is built once per inflated row and stored as its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(TodayMoneyActivity.this)
						.inflate(R.layout.view_item_today_employ, null);
				holder = new TodayViewHolder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.today_item_name_tv);
				holder.tvMoney = (TextView) convertView
						.findViewById(R.id.today_item_money_tv);
				holder.ivHead = (RoundImageView) convertView
						.findViewById(R.id.today_item_head_iv);
				convertView.setTag(holder);
			} else {
				holder = (TodayViewHolder) convertView.getTag();
			}
			load.loadPictureImg(list.get(position).userHeader,
					holder.ivHead);
			holder.tvName.setText(list.get(position).userName);
			// The amount is overJB passed through StaticMethod.getNuber, placed between "上交" and
			// "金币".
			holder.tvMoney.setText("上交"
					+ StaticMethod
							.getNuber(list.get(position).overJB)
					+ "金币");
			return convertView;
		}

		private class TodayViewHolder {
			private RoundImageView ivHead;
			private TextView tvName, tvMoney;
		}

		@SuppressWarnings("unused")
		private View.OnClickListener onclickItemImg() {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			};
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.logEmploy("今日利润:" + msg.obj);
			// A reply that arrives while paused is still parsed so the cache can be updated; a
			// non-success code shows resultErrMsg only while in front.
			if (msg.what == 1 || isActivityRunning == false) {
				ResToday res = JsonUtils.getObjFromeJSONObject(msg.obj,
						ResToday.class);
				// A success reply without resultData or leafData is dropped with no dialog.
				if (res != null && (res.resultData != null
						&& res.resultData.leafData != null || !"0000".equals(res.resultCode))) {
					if ("0000".equals(res.resultCode)) {
						// An empty reply switches to the empty panel and deletes the cache, so the
						// next launch opens with no stale entries.
						if (res.resultData.leafData.isEmpty()) {
							relative.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
							save.deleteObj(today_profit_list);
						} else {
							listview.setVisibility(View.VISIBLE);
							relative.setVisibility(View.GONE);
							// Clearing and refilling keeps the same list object the adapter holds.
							list.clear();
							list.addAll(res.resultData.leafData);
							adapter.notifyDataSetChanged();
							save.saveObj(today_profit_list, res.resultData.leafData);
							// The counter is reset only when entries were received; newMessage may
							// be null.
							if (AppClass.newMessage != null) {
								AppClass.newMessage.profitCount = 0;
							}
						}
					} else {
						if (isActivityRunning) {
							MessageDialog dialog = new MessageDialog(TodayMoneyActivity.this, R.style.szd_dialog_02);
							dialog.setViewInfoString(0, res.resultErrMsg, 0, null);
						}
					}
				}
			} else {
				// Any other reply shows the generic network dialog, and only while the screen is
				// in front.
				if (isActivityRunning) {
					MessageDialog dialog = new MessageDialog(TodayMoneyActivity.this, R.style.szd_dialog_02);
					dialog.setNetworkExcepter();
				}
			}
		}
	};

	/**
	 * Reply wrapper: the entries sit in resultData.leafData, and resultErrMsg is shown on failure.
	 */
	private class ResToday {
		private String resultCode;
		private String resultErrMsg;
		private ResListToday resultData;
	}

	private class ResListToday {
		private ArrayList<EmployInfo> leafData;
	}

	/**
	 * Pairs with AppClass.addActivity in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppClass.destory(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isActivityRunning = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isActivityRunning = false;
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
}
