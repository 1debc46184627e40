/*
 * Shows the current user's directly hireable employees in a list and lets the user hire one for 50
 * coins. On startup it requests page 0 from the server and meanwhile fills the list from an
 * SD-card cache keyed by the user id. handlerDirect replaces the list with each server page and
 * rewrites that cache. Each row's button runs local checks, asks for confirmation and sends a hire
 * request. employHandler then deducts coins locally and drops that row. isActivityRunning, set by
 * the pause/resume callbacks, stops dialogs from being shown while the screen is in the
 * background.
 */
package com.elsanex.client.android.ui.fun;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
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
import com.elsanex.client.android.view.DoubleMessageDialog;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.ProgressNetwork;
import com.elsanex.client.android.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 直接雇佣的数据界面
 */
public class DirectEmployActivity extends BaseActivity implements AllUri {

	/**
	 * Page requested next. It starts at 0 for the initial load, and each update click increments
	 * it before sending the request.
	 */
	private int currentPage = 0;
	/**
	 * Number of employees requested per page.
	 */
	private final int onePageSize = 9;
	private ListView listview;
	private Button btnUpdata;
	private SaveSdcardData save = null;
	private String currentId;
	private UserCtrl ctrl = null;
	private LoadHead load;
	private UserInfoBean userInfo;
	private ProgressNetwork progressInit = null;
	/**
	 * False between onPause and onResume, so response handlers skip dialogs but still apply data
	 * changes.
	 */
	private boolean isActivityRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_direct_employ);
		// setupView must run first because setupCacheData attaches the adapter to listview.
		setupView();
		setupCacheData();
		AppClass.addActivity(this);
		// Created after the adapter is set, but getView only runs once the list is laid out, by
		// which time load exists.
		load = new LoadHead(this);
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {

	}

	// 初始化，拉取数据
	private void setupCacheData() {
		// Spinner for the initial request. handlerDirect dismisses it together with the update
		// spinner.
		progressInit = new ProgressNetwork(DirectEmployActivity.this, 0);
		ctrl = new UserCtrl(this);
		currentId = StaticMethod.getCurrentUserid(this);
		// With no logged-in user, no request is sent and list and adapter stay null.
		if (currentId == null) {
			progressInit.dismiss();
			return;// 说明没有用户登录过
		}
		userInfo = ctrl.getCurrentUserInfo();
		save = new SaveSdcardData(this, currentId);
		// The response arrives later on handlerDirect, so the cached list read below is what shows
		// first.
		GetAllData.getMyEmployDirectData(this, handlerDirect, onePageSize, currentPage);
		// Cached page saved by the last successful response. It is null on first use, so an empty
		// list is substituted.
		list = (ArrayList<EmployInfo>) save.getObj(direct_employ_list);
		if (list == null) {
			list = new ArrayList<>();
		}
		adapter = new DirectEmployAdapter();
		listview.setAdapter(adapter);
	}

	@Override
	public void initCache() {

	}

	private void setupView() {
		listview = (ListView) findViewById(R.id.direct_employ_listview);
		btnUpdata = (Button) findViewById(R.id.direct_updata_btn);
	}

	/**
	 * Backing data shared by the adapter and both handlers. It is mutated in place so the adapter
	 * keeps the same reference.
	 */
	private ArrayList<EmployInfo> list = null;
	private DirectEmployAdapter adapter = null;

	/**
	 * Adapter over list whose rows show name, wealth and avatar. Each row also carries a hire
	 * button whose result handler lives here as well.
	 */
	private class DirectEmployAdapter extends BaseAdapter {

		// 当前点击雇佣的项的position
		private int index = 0;
		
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
			DirectViewHolder dvg = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(DirectEmployActivity.this).inflate(R.layout.view_item_employ_direct,
						null);
				dvg = new DirectViewHolder();
				dvg.tvMoney = (TextView) convertView.findViewById(R.id.employ_direct_item_money_tv);
				dvg.ivHead = (RoundImageView) convertView.findViewById(R.id.employ_direct_item_head_tv);
				dvg.tvName = (TextView) convertView.findViewById(R.id.employ_direct_item_name_tv);
				dvg.btnEmploy = (Button) convertView.findViewById(R.id.employ_direct_item_resoult_btn);
				convertView.setTag(dvg);
			} else {
				dvg = (DirectViewHolder) convertView.getTag();
			}
			dvg.tvName.setText(list.get(position).userName);
			dvg.tvMoney.setText("财富：" + StaticMethod.getNuber(list.get(position).currentMlb));
			// A new listener is bound on every getView call so the captured position matches the
			// row even when views are recycled.
			dvg.btnEmploy.setOnClickListener(onclickItemImg(position));
			load.loadPictureImg(list.get(position).userHeader, dvg.ivHead);
			return convertView;
		}

		// 按钮点击事件
		private View.OnClickListener onclickItemImg(final int position) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // The check is strictly greater than 10, so a user with 10 employees may still
                    // hire and one with 11 is refused.
                    if(userInfo.employeeCount > 10){
                        new MessageDialog(DirectEmployActivity.this, R.style.szd_dialog_02).setViewInfoString(0,
                                "你直接雇佣的雇员数已超过10个，不能再雇咯！", 0, null);
                        return;
                    }
					// Refuses when the locally stored coins are below the 50-coin price, without
					// contacting the server.
					if (userInfo.userCurrentMlb < 50.0){
						DoubleMessageDialog dialog = new DoubleMessageDialog(DirectEmployActivity.this, R.style.szd_dialog_02);
						dialog.setViewInfo(0, getResources().getString(R.string.employ_comfirm_gold_empty), 0,
								0, null, null);
						return;
					}
					DoubleMessageDialog dialog = new DoubleMessageDialog(DirectEmployActivity.this, R.style.szd_dialog_02);
					String toast = "要花费50金币雇佣他(她)吗？\n工作时间：一个月";
					dialog.setViewInfo(0, toast, 0,
							0, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// Position is recorded before the request so employHandler
									// knows which row to remove. Only the latest confirmed hire is
									// remembered.
									index = position;
									GetAllData.employ(DirectEmployActivity.this, employHandler, list.get(position).employeeId);
								}
							}, null);
				}
			};
		}

		private class DirectViewHolder {
			// 雇员的财富、名字
			private TextView tvMoney, tvName;
			private RoundImageView ivHead;
			// 雇佣按钮
			private Button btnEmploy;
		}

		/**
		 * 雇佣结果处理
		 */
		private Handler employHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				LogUtils.logEmploy("雇佣结果" + msg.obj);
				// An unparseable response is ignored silently, with no dialog and no state change.
				ResEmploy res = JsonUtils.getObjFromeJSONObject(msg.obj, ResEmploy.class);
				if (res == null) {
					return;
				}
				if ("0000".equals(res.resultCode)) {
					if (isActivityRunning){
						MessageDialog dialogSuccess = new MessageDialog(DirectEmployActivity.this, R.style.szd_dialog_02);
						dialogSuccess.setViewInfoString(0,
								"恭喜，你已成功雇佣" + list.get(index).userName + "!", 0,
								null);
					}
					// 雇佣成功时，更新用户本地数据库
					userInfo.userCurrentMlb = userInfo.userCurrentMlb - 50;// 雇佣成功后金币减50
					// Persists the local deduction, for example 120 coins becomes 70, without
					// waiting for fresh user data from the server.
					ctrl.updataUserInfo(userInfo);
					// 雇佣成功时，从列表中删除对应的项
					list.remove(index);
					// Removing the row at index shifts later rows up, and this redraws the list.
					adapter.notifyDataSetChanged();
				} else {// 服务器返回错误码
					if (isActivityRunning){
						MessageDialog dialog = new MessageDialog(DirectEmployActivity.this, R.style.szd_dialog_02);
						dialog.setViewInfoString(0,
								res.resultMsg, 0,
								null);
					}
				}
			};
		};
	}

	/**
	 * 点击更新
	 * 
	 * @param v
	 */
	public void onclickDirectEmployUpdata(View v) {
		// Incremented first, so the first click after startup requests page 1 rather than
		// reloading page 0.
		currentPage++;
		progress = new ProgressNetwork(DirectEmployActivity.this, 0);
		GetAllData.getMyEmployDirectData(this, handlerDirect, onePageSize, currentPage);
	}

	private Handler handlerDirect = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Either spinner may be open, depending on whether the initial load or an update click
			// sent the request.
			if (progress != null) {
				progress.dismiss();
			}
			if (progressInit != null) {
				progressInit.dismiss();
			}
			LogUtils.logEmploy("直接雇佣" + msg.obj);
			// A what value other than 1 is treated as a transport failure and shows the generic
			// network dialog.
			if (msg.what != 1) {// 网络获取数据错误
				if (isActivityRunning){
					MessageDialog dialog = new MessageDialog(DirectEmployActivity.this, R.style.szd_dialog_02);
					dialog.setNetworkExcepter();
				}
			} else {
				ResDirectEmploy direct = JsonUtils.getObjFromeJSONObject(msg.obj,
						ResDirectEmploy.class);
				if (direct == null) {
					if (isActivityRunning){
						MessageDialog dialog = new MessageDialog(DirectEmployActivity.this, R.style.szd_dialog_02);
						dialog.setViewInfo(0, R.string.not_employ, 0, null);
					}
					return;
				}
				// A null result body is reported as having no employees, the same as an
				// unparseable response.
				if (direct.resultData == null){
					if (isActivityRunning){
						MessageDialog dialog = new MessageDialog(DirectEmployActivity.this, R.style.szd_dialog_02);
						dialog.setViewInfo(0, R.string.not_employ, 0, null);
					}
					return;
				}
				if ("0000".equals(direct.resultCode)) {
					if (direct.resultData == null){
						if (isActivityRunning){
							MessageDialog dialog = new MessageDialog(DirectEmployActivity.this, R.style.szd_dialog_02);
							dialog.setViewInfo(0, R.string.not_employ, 0, null);
						}
						return;
					} else {
						// A successful page replaces, not appends, the shown rows. The same data
						// becomes the cache read at the next startup.
						list.clear();
						list.addAll(direct.resultData.leafData);
						save.saveObj(direct_employ_list, direct.resultData.leafData);
						// Re-attaching the adapter makes the ListView rebuild all rows from the
						// new list contents.
						listview.setAdapter(adapter);
					}
				} else {
					if (isActivityRunning){
						MessageDialog dialog = new MessageDialog(DirectEmployActivity.this, R.style.szd_dialog_02);
						dialog.setViewInfoString(0, direct.resultMsg, 0, null);
					}
				}
			}
		};
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Width is only known after layout, so height is derived here. For example, a 400 px
			// wide button with a ratio of 0.25 gets 100 px.
			int btnH = (int) (btnUpdata.getWidth() * AppClass.btn_h_w);
			btnUpdata.setHeight(btnH);
		}
	}

	public void onClickDirectBack(View v) {
		finish();
	}

	private ProgressNetwork progress = null;

	// 数据封装类
	@SuppressWarnings("unused")
	private class ResDirectEmploy {
		/**
		 * Shape of the page response read by handlerDirect. Code "0000" means success, resultMsg
		 * is shown on failure, and resultData.leafData holds the employees.
		 */
		private String resultCode;
		private String resultMsg;
		private ResListDirectEmploy resultData;
	}

	private class ResListDirectEmploy {
		private ArrayList<EmployInfo> leafData;
	}

	/**
	 * Hire response read by employHandler. Only resultCode and resultMsg are used.
	 */
	private class ResEmploy {
		private String resultCode;
		private String resultMsg;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-enables dialogs from network callbacks once the screen is visible again.
		isActivityRunning = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		isActivityRunning = false;
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Counterpart of AppClass.addActivity in onCreate.
		AppClass.destory(this);
	}
}
