/*
 * Shows the logged-in user's recycle-bin entries in a list. On create it reads the current user,
 * draws any list cached on storage for that user, and asks the server for up to 30 entries. The
 * handler parses the JSON reply, replaces the list, sets a new adapter, adds a footer and writes
 * the list back to the cache, so the next opening can show it before the reply comes. The inner
 * adapter reads the shared list field directly and flips each entry's isExpand flag to show or
 * hide its admin remark. onResume and onPause keep the running flag and the analytics session in
 * step.
 */
package com.elsanex.client.android.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.RecycleBillBean;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.AllUri;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.ShowToast;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.LookPhotosActivity;
import com.elsanex.client.android.view.MessageDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 回收站
 *
 */
public class RecycleAcitivity extends BaseActivity implements AllUri {

	/**
	 * Set in onCreate after setupData has run, so it is still null while setupData works.
	 */
	private AppClass selfApp;
	private ListView listview;
	/**删除的帖子信息*/
	private ArrayList<RecycleBillBean> list;
	/**无数据*/
	private RelativeLayout retiveEmpty;
	/**
	 * Receives the reply to the request sent in setupNetwork, with the JSON body in msg.obj, and
	 * runs on the main thread so it can change views directly.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LogUtils.logOneself("回收站:"+msg.obj);
			// The reply is parsed when what is 1 or while the activity is paused; any other case
			// shows the network-exception dialog instead.
			if(msg.what == 1 || !isActivityRunning){
				Res res = JsonUtils.getObjFromeJSONObject(msg.obj, Res.class);
				if(res != null){
					// Only result code "0000" updates the screen; any other code shows the
					// server's error text as a toast and leaves the current list as it is.
					if("0000".equals(res.resultCode)){
						if(res.resultData != null){
							listview.setVisibility(View.VISIBLE);
							// A missing leafData shows the empty view but leaves the list field
							// and the cache unchanged.
							if(res.resultData.leafData == null){
								retiveEmpty.setVisibility(View.VISIBLE);
								listview.setVisibility(View.GONE);
							}else{
								if(res.resultData.leafData.isEmpty()){
									retiveEmpty.setVisibility(View.VISIBLE);
									listview.setVisibility(View.GONE);
								}else{
									retiveEmpty.setVisibility(View.GONE);
									listview.setVisibility(View.VISIBLE);
								}
								// Empties the list the old adapter was showing before the field is
								// pointed at the new one; the adapter reads this field on every
								// call, so it follows the new list.
								list.clear();
								list = res.resultData.leafData;
								if(list != null){
									listview.setAdapter(new DeleteAdapter());
									setBottom();
									// The cache is saved per userId under recycle_list, the same
									// key setupData reads on the next launch.
									if(userInfo != null){
										SaveSdcardData save = new SaveSdcardData(RecycleAcitivity.this, userInfo.userId);
										save.saveObj(recycle_list, list);
									}
								}
							}
						}
					}else{
						ShowToast.show(RecycleAcitivity.this, res.resultErrMsg);
					}
				}
			}else{
				new MessageDialog(RecycleAcitivity.this, R.style.szd_dialog_02)
					.setViewInfo(0, R.string.network_exception, 0, null);
			}
		}
	};

	/**
	 * Stays null when no user is logged in; setupData then neither reads the cache nor calls the
	 * server.
	 */
	private UserInfoBean userInfo = null;
	private boolean isOnclicExpand = false;
	/**
	 * Cleared in onPause and set again in onResume; handler reads it when deciding whether to
	 * parse a reply.
	 */
	private boolean isActivityRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recycle);
		// setupView must come before setupData, because setupData sets visibility on the views
		// that setupView looks up.
		setupView();
		setupData();
		selfApp = (AppClass) getApplication();
		AppClass.addActivity(this);
	}



	/**
	 * 网络加载数据
	 * @param userId
	 */
	private void setupNetwork(String userId) {
		// Without a connection no request is sent, and whatever the cache gave stays on screen.
		if(NetWorkCore.isNetworkAvailable(this)){
			CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
			// Asks for at most 30 entries owned by the given user; the answer arrives through
			// handler.
			params.add(new BasicNameValuePair("maxPageSize", "30"));
			params.add(new BasicNameValuePair("chownId", userId));
			NetWorkCore.doGet(RECYCLE_URI, params, handler, this);
		}
	}

	/**
	 * 本地加载数据
	 */
	private void setupData() {
		UserCtrl ctrl = new UserCtrl(this);
		userInfo = ctrl.getCurrentUserInfo();
		if(userInfo != null){
			// The request goes out before the cache is read, and the handler replaces the cached
			// list whenever the reply is handled.
			SaveSdcardData save = new SaveSdcardData(this, userInfo.userId);
			//网络更新
			setupNetwork(userInfo.userId);
			//缓存
			list = (ArrayList<RecycleBillBean>)save.getObj(recycle_list);
			// Any cached list, even an empty one, gets an adapter; an empty one shows the empty
			// view instead of the list.
			if(list != null){
				if(list.isEmpty()){
					retiveEmpty.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}else{
					retiveEmpty.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
				listview.setAdapter(new DeleteAdapter());
			}else{
				// Gives the field an empty list when nothing is cached, so the handler's clear
				// call has a list to work on.
				list = new ArrayList<RecycleBillBean>();
				retiveEmpty.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}
		}
	}

	private void setupView() {
		listview = (ListView) findViewById(R.id.recycle_expand_listview);
		retiveEmpty = (RelativeLayout) findViewById(R.id.recycle_empty_relative);
	}


	/**
	 * Closes this screen; finishing leads to onDestroy, which calls AppClass.destory.
	 */
	public void onClickRecycleBack(View v) {
		finish();
	}

	/**
	 * Reads the activity's list field on each call rather than holding its own copy.
	 */
	private class DeleteAdapter extends BaseAdapter{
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
			// A row is inflated once and its child views kept in a RecyHolder set as the tag, so
			// recycled rows skip the lookups.
			RecyHolder vh ;
			if(convertView == null){
				vh = new RecyHolder();
				convertView = LayoutInflater.from(RecycleAcitivity.this).inflate(R.layout.view_item_recycle, null);
				vh.tvDate = (TextView) convertView.findViewById(R.id.recycle_item_date_tv);
				vh.btnExpand = (Button) convertView.findViewById(R.id.recycle_item_resoult_btn);
				vh.ivItem = (ImageView) convertView.findViewById(R.id.recycle_item_item_iv);
				// Only a starting image; every bind below replaces it according to position.
				vh.ivItem.setImageResource(R.drawable.bill_item_first);
				vh.linearItem = (LinearLayout) convertView.findViewById(R.id.recycle_item_content_linear);

				vh.tvContent = (TextView) convertView.findViewById(R.id.recycle_item_content_tv);

				vh.tvBettwnLine = (TextView) convertView.findViewById(R.id.recycle_item_bettwn_line_tv);
				vh.iv = (ImageView) convertView.findViewById(R.id.recycle_item_content_iv);

				convertView.setTag(vh);
			}else{
				vh = (RecyHolder) convertView.getTag();
			}
			// The content image is hidden on the last row only, e.g. with 3 entries position 2
			// hides it and 0 and 1 show it.
			if(position >= list.size()-1){
				vh.iv.setVisibility(View.INVISIBLE);
			}else{
				vh.iv.setVisibility(View.VISIBLE);
			}
			// Rows form a timeline: with 3 entries, 0 gets recycle_item_first, 1 gets recycle_item
			// and 2 gets recycle_item_end, and the joining line is hidden on the last. A single
			// entry gets the end image and no line.
			if(list.size() > 1){
				if(position == 0){
					vh.ivItem.setImageResource(R.drawable.recycle_item_first);
					vh.tvBettwnLine.setVisibility(View.VISIBLE);
				}else{
					if(position >= list.size()-1){
						vh.tvBettwnLine.setVisibility(View.INVISIBLE);
						vh.ivItem.setImageResource(R.drawable.recycle_item_end);
					}else{
						vh.ivItem.setImageResource(R.drawable.recycle_item);
						vh.tvBettwnLine.setVisibility(View.VISIBLE);
					}
				}
			}else{
				vh.tvBettwnLine.setVisibility(View.INVISIBLE);
				vh.ivItem.setImageResource(R.drawable.recycle_item_end);
			}

			//日期
			vh.tvDate.setText(StaticMethod.formatDate(list.get(position).checkedTime));

			//是否折叠
			if(list.get(position).isExpand){
				// Expanded rows show the remark panel with a gray collapse button; collapsed rows
				// hide it with a green details button. Both branches set every part, since a
				// recycled row may carry the other state.
				vh.btnExpand.setBackgroundResource(R.drawable.round_gray_slector);
				vh.btnExpand.setText("收起");
				vh.linearItem.setVisibility(View.VISIBLE);
				//内容设置
				vh.tvContent.setText(list.get(position).adminRemark);
			}else{
				vh.linearItem.setVisibility(View.GONE);
				vh.btnExpand.setText("详情");
				vh.btnExpand.setBackgroundResource(R.drawable.round_green_slector);
			}

			//折叠点击事件
			vh.btnExpand.setOnClickListener(onclickExpand(position,vh.tvBettwnLine,vh.linearItem));

			//点击查看图片
			convertView.setOnClickListener(onclickLookPhoto(position));


			return convertView;
		}

		/**查看图片事件*/
		private View.OnClickListener onclickLookPhoto(final int position) {
			// Built anew on each bind, so the listener holds the position the row shows now; a tap
			// opens LookPhotosActivity with that entry's commentPic.generalPicUrl.
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LookPhotosActivity.startLookNativePhoto(RecycleAcitivity.this, list.get(position).commentPic.generalPicUrl);
				}
			};
		}

		/**
		 * 展开折叠点击事件
		 * @param position
		 * @param tvBettwnLine 
		 * @param linearItem 
		 * @return
		 */
		private View.OnClickListener onclickExpand(final int position, final TextView tvBettwnLine, final LinearLayout linearItem) {
			// Flips isExpand on the entry and calls notifyDataSetChanged, so getView redraws the
			// row from the flag; the button and line changes made here are replaced by that
			// redraw.
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(list.get(position).isExpand){
						((Button)v).setBackgroundResource(R.drawable.round_green_slector);
						tvBettwnLine.setVisibility(View.VISIBLE);
						list.get(position).isExpand = false;
						notifyDataSetChanged();
					}else{
						((Button)v).setBackgroundResource(R.drawable.round_gray_slector);
						tvBettwnLine.setVisibility(View.INVISIBLE);
						list.get(position).isExpand = true;
						notifyDataSetChanged();
					}
				}
			};
		}

		/**
		 * Child views of one row, kept in that row's tag.
		 */
		private class RecyHolder{
			private TextView tvDate,tvContent,tvBettwnLine;
			private ImageView iv,ivItem;
			private Button btnExpand;
			private LinearLayout linearItem;
		}

	}

	/**
	 * Mirrors the reply JSON: resultCode, resultErrMsg, and resultData holding leafData, the list
	 * of entries.
	 */
	private class Res implements Serializable{
		private String resultCode;
		private String resultErrMsg;
		private ResLeafData resultData;
	}
	private class ResLeafData implements Serializable{
		private ArrayList<RecycleBillBean> leafData;
	}

	/**
	 * Runs after each successful reply has set a new adapter; the root of view_bottom must be a
	 * TextView for the cast to work.
	 */
	private void setBottom() {
		TextView foot  = (TextView) LayoutInflater.from(RecycleAcitivity.this).inflate(R.layout.view_bottom, null);
		listview.removeFooterView(foot);
		listview.addFooterView(foot);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppClass.destory(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session started here pairs with the one ended in onPause, so it covers
		// only the time on screen.
		MobclickAgent.onResume(this);
		isActivityRunning  = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isActivityRunning = false;
	}

	/**
	 * Left empty; this screen sets itself up through setupView and setupData in onCreate.
	 */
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
