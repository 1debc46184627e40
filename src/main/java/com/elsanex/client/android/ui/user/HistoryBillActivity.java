/*
 * Shows the user's history of submitted bills (CommentBean entries) as a timeline list, showing a
 * cached copy first and then refreshing it from the server. onCreate calls setupCacheData. If no
 * user is stored yet, it starts registration through userHandler, which saves the returned user
 * and calls setupCacheData again. Otherwise it opens the per-user SaveSdcardData store, binds
 * HistoryEmbodyAdapter to listEmbody and posts the request in setupNetworkData. embodyHandler then
 * replaces listEmbody with the server reply, switches between list and empty views, and writes the
 * list back to the cache. Sharing a row records its commentId in WXEntryActivity.shareCommentId so
 * that onResume can raise that row's share count.
 */
package com.elsanex.client.android.ui.user;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.CommentBean;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.AllUri;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.ui.menu.OptionMenuActivity;
import com.elsanex.client.android.ui.menu.SZDRuleActivity;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.LookPhotosActivity;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.ProgressDrawView;
import com.elsanex.client.android.view.ProgressNetwork;
import com.elsanex.client.android.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 历史账单
 * 
 */
public class HistoryBillActivity extends BaseActivity implements AllUri{
	/**
	 * Text of the share card; the second setTitle call in onclickShare also uses it as the title.
	 */
	public static final String SHARE_MSG="购物小票不要扔，它还可以用来抽大奖.../n一张购物小票 就是 一张彩票";
	private ListView listview;
	private RelativeLayout linearAllEmpty;
	
	/**
	 * Backing list of the adapter, null until setupCacheData finds a user; embodyHandler clears
	 * and refills this same instance so the adapter keeps its reference.
	 */
	private ArrayList<CommentBean>listEmbody=null;
	private HistoryEmbodyAdapter adapterEmbody;
	
	/**
	 * Store opened with the userId, holding the cached bill list under user_history_embody.
	 */
	private SaveSdcardData saveRecord;
	/**
	 * Store opened with fix_dir instead of the userId; onResume writes the list here after a
	 * share.
	 */
	private SaveSdcardData savePrize;
	private UserInfoBean userInfo=null;
	private UserCtrl ctrl=null;
	
	private int colorGreen,colorBlack;
	private AppClass selfApp;
	private ProgressNetwork progress=null;
	/**
	 * True from onCreate/onResume until onPause; both handlers check it so replies that arrive
	 * while the screen is in the background open no dialog.
	 */
	private boolean isActivityRuning=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_bill);
		selfApp=(AppClass) getApplication();
		AppClass.setupScreen(this);
		initView();
		// Must run after initView, because it sets the adapter and visibility on the views found
		// there.
		setupCacheData();
		isActivityRuning=true;
		
		PushAgent.getInstance(this).onAppStart();
		AppClass.addActivity(this);
		//分享
		ShareSDK.initSDK(this);//分享
	}
	
	
	/**
	 * 后台
	 */
	@Override
	protected void onPause() {
		// Cleared before the rest of onPause so callbacks arriving afterwards skip their dialogs.
		isActivityRuning=false;
		MobclickAgent.onPause(this);
		super.onPause();
		// progress is only assigned after a share starts, so this is null until the first share.
		if(progress!=null){
			progress.dismiss();
		}
		
	}
	
	/**
	 * 前台
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isActivityRuning=true;
		MobclickAgent.onResume(this);
		
		// listEmbody is still null when no user has been found, so no share bookkeeping happens
		// then.
		if(listEmbody!=null){
			if(!TextUtils.isEmpty(WXEntryActivity.shareCommentId)){
				// 2 is the value onclickShare sets, marking that the pending share came from this
				// screen.
				if (AppClass.isMedalShare == 2) {
					// Every entry whose commentId matches gets one more share; e.g. shareCommentId
					// "c5" matching the third row raises its count from 3 to 4.
					for (int i = 0; i < listEmbody.size(); i++) {
						if (TextUtils.equals(listEmbody.get(i).commentId, WXEntryActivity.shareCommentId)) {
							listEmbody.get(i).commentShearCount++;
						}
					}
					if (adapterEmbody != null) {
						adapterEmbody.notifyDataSetChanged();
					}
					savePrize.saveObj(user_history, listEmbody);
				}
				
				if(AppClass.newMessage!=null){
					AppClass.newMessage.tmpIncludedCount=0;//清空新消息
				}
			}
		}
	}

	@Override
	public void initView() {
		listview=(ListView) findViewById(R.id.history_bill_listview);
		linearAllEmpty=(RelativeLayout) findViewById(R.id.history_bill_empty_linear);
	}
	
	/**
	 * 设置缓存默认值
	 */
	private void setupCacheData(){
		ctrl=new UserCtrl(this);
		userInfo=ctrl.getCurrentUserInfo();
		// Registration is asynchronous; on success userHandler calls this method again, which then
		// takes the else branch.
		if(userInfo==null){
			StaticMethod.registerUser(this, userHandler);
		}else{
			savePrize = new SaveSdcardData(this, fix_dir);// 设置navtive
			saveRecord = new SaveSdcardData(this, userInfo.userId);// 设置navtive

			// getObj can return null when nothing was cached yet, so an empty list takes its place
			// and getCount never dereferences null.
			listEmbody = (ArrayList<CommentBean>) saveRecord.getObj(user_history_embody);
			if (listEmbody == null) {
				listEmbody = new ArrayList<CommentBean>();
			}
			// The adapter constructor also loads the two text colors into the activity fields.
			adapterEmbody=new HistoryEmbodyAdapter();
			listview.setAdapter(adapterEmbody);
			
			if(listEmbody!=null){
				if(listEmbody.isEmpty()){
					listview.setVisibility(View.GONE);
					linearAllEmpty.setVisibility(View.VISIBLE);
				}else{
					listview.setVisibility(View.VISIBLE);
					linearAllEmpty.setVisibility(View.GONE);
				}
			}else{
				linearAllEmpty.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
			}
			// The server fetch always follows the cache load, so cached rows show first and are
			// replaced when embodyHandler gets the reply.
			setupNetworkData();
		}
	}
	/**
	 * 网络获取数据
	 */
	private void setupNetworkData() {
		if(userInfo!=null){
			// With no network, no request is sent and no error is shown; the cached list stays on
			// screen.
			if (NetWorkCore.isNetworkAvailable(this)) {
				CopyOnWriteArrayList<NameValuePair> list=new CopyOnWriteArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("chownId",userInfo.userId));
				// Asks for at most 30 entries in one page; this screen never requests further
				// pages.
				list.add(new BasicNameValuePair("maxPageSize","30"));
				NetWorkCore.doPost(MY_MEDAL, list, embodyHandler,this);
			} 
		}
	}


	@Override
	public void initData() {
		
	}
	/**
	 * 回退
	 * @param view
	 */
	public void onClickHistoryBillBack(View view){
		finish();
	}
	
	/**
	 * 首页
	 * @param view
	 */
	public void onClickBtnHome(View view){
		// Closes this screen, then asks OptionMenuActivity to close itself as well.
		finish();
		OptionMenuActivity.selfFinish();
	}
	
	/**
	 * finish
	 */
	@Override
	public void finish() {
		super.finish();
		LogUtils.logOneself("finish");
	}
	
	/**
	 * 回收站
	 */
	public void onclickDelete(View view){
		AppClass.doShowActivity(RecycleAcitivity.class, this);
	}
	
	/**
	 * Adapter over listEmbody that draws each bill as a timeline node, using different connector
	 * images for the first, middle and last rows.
	 */
	private class HistoryEmbodyAdapter extends BaseAdapter implements View.OnClickListener{
		public HistoryEmbodyAdapter() {
			super();
			// Stored in activity fields so getView can reset the result color on recycled rows.
			colorGreen=getResources().getColor(R.color.green);
			colorBlack=getResources().getColor(R.color.black_fliter_all_txt);
		}

		@Override
		public int getCount() {
			return listEmbody.size();
		}

		@Override
		public Object getItem(int position) {
			return listEmbody.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns a listener per row; the captured position is read against listEmbody only when
		 * the click happens.
		 */
		private View.OnClickListener onclickShare(final int position){
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Context context=HistoryBillActivity.this;
					// Checks run in order: WeChat installed, then network; only when both pass is
					// the share built and sent.
					if(!StaticMethod.isInstallWechat(context)){
						MessageDialog messageDialog = new MessageDialog(context, R.style.szd_dialog_02);
						messageDialog.setViewInfoString(0, "请确认安装了微信，或升级到最新版!", 0, null);
					}else if (!NetWorkCore.isNetworkAvailable(context)) {
						MessageDialog dia = new MessageDialog(context,R.style.szd_dialog_02);
						dia.setNetworkExcepter();
					}else{
						Platform.ShareParams sp = new Platform.ShareParams();  
						sp.setTitle("分享账单");
						sp.setTitleUrl("http://share.example/sai_zd/view/shear/prize.html?recommendedId="); // 标题的超链接
				        sp.setText(SHARE_MSG); 
	                    sp.setImageUrl("http://203.0.113.10/sai_zd/user/logo_rect.jpg");  
				        sp.setSite("晒账单"); 
				        sp.setSiteUrl("http://share.example/sai_zd/view/shear/prize.html?recommendedId=");  
						
				        sp.setTitle(SHARE_MSG);  
				        sp.setShareType(Platform.SHARE_WEBPAGE);  
				        sp.setUrl("http://share.example/sai_zd/view/shear/prize.html?recommendedId=");  
					        
				        Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
				        // Set before share() so WXEntryActivity and the later onResume know which
				        // bill was shared.
				        WXEntryActivity.shareCommentId=listEmbody.get(position).commentId;
				        AppClass.isMedalShare=2;//给徽章记录分享
				        weixin.share(sp);
				        // Kept in the field so onPause can dismiss it.
				        progress=new ProgressNetwork(HistoryBillActivity.this, 0);
					}
				}
			};
		}
		
		private View.OnClickListener onclickBill(final int position){
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the bill's full picture from its generalPicUrl.
					LookPhotosActivity.startLookNativePhoto(HistoryBillActivity.this, listEmbody.get(position).commentPicture.generalPicUrl);
				}
			};
		}
		
		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			// Rows are inflated once and recycled; the ViewHolder in the tag caches the child
			// views.
			if(converView==null){
				converView=LayoutInflater.from(HistoryBillActivity.this).inflate(R.layout.view_item_history_embody_bill, null);
				viewHolder=new ViewHolder();
				viewHolder.tvTime=(TextView) converView.findViewById(R.id.history_item_time_tv);
				viewHolder.progress=(ProgressDrawView) converView.findViewById(R.id.history_item_progress);
				viewHolder.ivItem=(ImageView) converView.findViewById(R.id.history_item_item_iv);
				viewHolder.linearItem=(LinearLayout) converView.findViewById(R.id.history_item_item_linear);
				viewHolder.tvButtwnLine=(TextView) converView.findViewById(R.id.history_item_bettwn_line_tv);
				viewHolder.tvResoult=(TextView) converView.findViewById(R.id.history_item_medal_reosult_iv);
				// For a one-row list the connector line is hidden at inflate time, since the
				// position 0 branch below never touches tvButtwnLine.
				if(listEmbody.size()==1){
					viewHolder.tvButtwnLine.setVisibility(View.INVISIBLE);
					viewHolder.ivItem.setImageResource(R.drawable.bill_item_first);
				}
				converView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) converView.getTag();
			}
			
			CommentBean info=listEmbody.get(position);
			//设置头/尾
			if(position==0){
				viewHolder.ivItem.setImageResource(R.drawable.bill_item_first);
			}else if(position>=listEmbody.size()-1){
				viewHolder.ivItem.setImageResource(R.drawable.bill_item_end);
				viewHolder.tvButtwnLine.setVisibility(View.INVISIBLE); 
			}else{
				viewHolder.tvButtwnLine.setVisibility(View.VISIBLE);
				viewHolder.ivItem.setImageResource(R.drawable.bill_item);
			}
			
			selfApp.loadImg.loadImg(info.commentPicture.generalPicUrl);
			viewHolder.tvTime.setText(StaticMethod.formatDateT(info.createTime));
			viewHolder.linearItem.setOnClickListener(onclickBill(position));//点击查看账单
			// Reset to black on every bind because a recycled row may still be green from a passed
			// bill.
			viewHolder.tvResoult.setTextColor(colorBlack);
			
			// isIncluded is a boxed value: null or -1 means failed with a full bar, 7 means
			// passed, anything else uses verifyStatus.
			if(info.isIncluded==null||-1==info.isIncluded){//失败
				viewHolder.tvResoult.setText("失败");
				viewHolder.progress.setCurrentPorgess(1);
			}else if(7==(info.isIncluded)){
				viewHolder.progress.setCurrentPorgess(info.verifyStatus);//百分比
				viewHolder.tvResoult.setText("通过");
				viewHolder.tvResoult.setTextColor(colorGreen);
			}else{
				// verifyStatus is a fraction where 1 fills the bar; e.g. 0.4 shows 40% with "结果",
				// while 1.2 shows a full bar and "失败".
				if(info.verifyStatus>=1){//如果超过了100%则按100%显示
					viewHolder.progress.setCurrentPorgess(1);
					viewHolder.tvResoult.setText("失败");
				}else{
					viewHolder.tvResoult.setText("结果");
					viewHolder.progress.setCurrentPorgess(info.verifyStatus);
				}
			}
			return converView;
		}
		


		private class ViewHolder{
			private TextView tvTime,tvResoult,tvButtwnLine;
			private ImageView ivItem;
			private LinearLayout linearItem;
			private ProgressDrawView progress;
		}

		@Override
		public void onClick(View v) {
			MessageDialog messageDialog=new MessageDialog(HistoryBillActivity.this ,R.style.szd_dialog_02);
			messageDialog.setViewInfo(0, R.string.medal_hash_no, 0, null);
		}
	}
	
	/**
	 * what==1 carries the registration JSON; any other value carries an error text shown in the
	 * dialog.
	 */
	private Handler userHandler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				ResoultBean res=JsonUtils.getObjFromeJSONObject(msg.obj, ResoultBean.class);
				if(res!=null){
					if(res.resultData!=null){
						ctrl.updataUserInfo(res.resultData);
						// Re-enters setupCacheData, which now finds the saved user and loads cache
						// and network data.
						setupCacheData();
					}
				}
			}else{
				if(!isActivityRuning){
					LogUtils.logOneself("not run return");
					return;
				}
				final MessageDialog dialog = new MessageDialog(HistoryBillActivity.this ,R.style.szd_dialog_02);
				dialog.setViewInfoString(R.string.network_exception,
						msg.obj+"", 0, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}
		}
	};
	
	private Handler embodyHandler=new Handler(){
		public void handleMessage(Message msg) {
			LogUtils.logOneself("收录账单:"+msg.obj);
			// A failed request still continues into parsing below; res is null when msg.obj does
			// not parse, which ends the method.
			if(msg.what!=1&&isActivityRuning){
				MessageDialog dialog=new MessageDialog(HistoryBillActivity.this, 0);
				dialog.setNetworkExcepter();
			}
			MedalRes res=JsonUtils.getObjFromeJSONObject(msg.obj, MedalRes.class);
			if(res==null){
				return;
			}
			if(res.resultData!=null&&res.resultData.leafData!=null){
				// Only result code "0000" replaces the list; any other code keeps the current rows
				// and shows a network dialog if the screen is running.
				if("0000".equals(res.resultCode)){
					listEmbody.clear();
					listEmbody.addAll(res.resultData.leafData);
					
					if(listEmbody.isEmpty()){
						listview.setVisibility(View.GONE);
						linearAllEmpty.setVisibility(View.VISIBLE);
					}else{
						listview.setVisibility(View.VISIBLE);
						linearAllEmpty.setVisibility(View.GONE);
					}
					
					adapterEmbody.notifyDataSetChanged();
					// Saved so the next visit shows this list before the network reply comes in.
					saveRecord.saveObj(user_history_embody,listEmbody);
				}else{
					if(!isActivityRuning){
						return;
					}else{
						MessageDialog dialog=new MessageDialog(HistoryBillActivity.this, 0);
						dialog.setNetworkExcepter();
					}
				}
			}
		};
	};
	/**
	 * Shape of resultData in the bill list reply: the entries plus paging counters.
	 */
	private class MedalBean{
		public ArrayList<CommentBean>leafData;
		public int currentPage,totalRows;
	}
	private class MedalRes{
		private String resultCode,resultMsg;
		public MedalBean resultData;
	}
	/**
	 * Reply wrapper for registration, whose resultData is the new user's info.
	 */
	private class ResoultBean implements Serializable{
		public UserInfoBean resultData;
	}
	public void onclickLookRelues(View view){
		AppClass.doShowActivity(SZDRuleActivity.class, this);
	}
	public void onclickHistoryRules(View view){
		SZDRuleActivity.startActivityHistory(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Counterpart of AppClass.addActivity in onCreate.
		AppClass.destory(this);
	}


	@Override
	public void initCache() {
		
	}

	
	
}
