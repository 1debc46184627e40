/*
 * Shows a chat-style message screen for the current user: cached messages are drawn from local
 * storage, a LoopNetwork polls the system message URI into msgHandler, and typed text is posted to
 * the server. setupData is the hub. With no stored user it starts registration, and the reply in
 * handler saves the user and calls setupData again. With a user it builds the SaveSdcardData
 * store, starts polling, loads the head image and redraws the cache. doAddMessage inflates one row
 * per message and scrolls to the bottom, and the shared list is written to storage on each local
 * add and again in onPause, which also stops polling and finishes the activity.
 */
package com.elsanex.client.android.ui.menu;

import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.MsgListBean;
import com.elsanex.client.android.bean.MsgListBean.MessageBean;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.AllUri;
import com.elsanex.client.android.http.LoadHead;
import com.elsanex.client.android.http.LoopNetwork;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的消息
 */
public class SZDMessageActivity extends BaseActivity implements AllUri, Serializable {

	private ScrollView scrollMsgMain = null; // 滚动条
	private LinearLayout layerMsgMain = null; // 消息主布局
	private EditText editSayMsg = null; // 消息输入框
	private Bitmap bitmapUser = null; 
	private UserInfoBean userInfo = null; // 用户信息

	private UserCtrl ctrl = null;
	private SaveSdcardData save = null;
	/**
	 * Head image file path read from storage; when non-null, left rows use bmpHead instead of
	 * loading the remote thumbnail.
	 */
	private String path = null;
	private LoopNetwork loopNetwork = null;
	/**
	 * Messages currently shown, in display order; replaced by each changed server reply and saved
	 * under user_message.
	 */
	private ArrayList<MessageBean> list = null;

	/**
	 * Receives each polling reply; only what == 1 is handled, other codes are ignored.
	 */
	private Handler msgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {

				LogUtils.logMessage("从网络设置数据");

				ResBean mes = JsonUtils.getObjFromeJSONObject(msg.obj,
						ResBean.class);

				if (mes != null && mes.resultData != null) {

					list = mes.resultData.leafData;
					// After the reversal, the last item is the one whose createTime is compared
					// below.
					Collections.reverse(list);

					// Redraws only when the last item's createTime differs from the stored one, so
					// repeated identical polls leave the views alone; an empty reply still
					// replaces list but keeps the old rows on screen.
					if (!list.isEmpty()
							&& !createTime.equals(list.get(list.size() - 1).createTime)) {
					
						createTime = list.get(list.size() - 1).createTime;
						
						layerMsgMain.removeAllViews();
																
						for (MessageBean m : list) {
							// The sender's userId is passed as msgType, so a sender id of "3000"
							// gets the right-hand layout and every other id the left one with the
							// head image.
							doAddMessage(m.sendMiniUser.userId, m.messageContext, false);
						}
					}
				}

			}

		}
	};

	/**
	 * Creation time of the last rendered server message, compared as a string; starting at "0"
	 * makes the first non-empty reply redraw unless its time is also "0".
	 */
	private String createTime = "0";
	/**
	 * Set false in onPause and true in onResume; handler ignores registration replies while it is
	 * false.
	 */
	private boolean isActivityRunning = true;
	// 负责用户数据等操作的网络请求
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (isActivityRunning) {

				// Any code other than 1 is treated as a failure and shown in a dialog with msg.obj
				// as its text.
				if (msg.what != 1) {
					new MessageDialog(SZDMessageActivity.this,R.style.szd_dialog_02).setViewInfoString(R.string.network_exception,msg.obj + "", 0, null);
				} else {

					LogUtils.logSignAcount("自动注册");

					ResoultBean res = JsonUtils.getObjFromeJSONObject(msg.obj,
							ResoultBean.class);

					if (null != res && null != res.resultData) {

						// 更新本地用户信息数据
						ctrl.updataUserInfo(res.resultData);
						userInfo = res.resultData;
						// setupData re-reads the user through UserCtrl, so this relies on
						// updataUserInfo having stored it; otherwise registration would start
						// again.
						setupData();
					}
				}
			}
		}

	};

	// 消息发送结果
	private Handler sendResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			LogUtils.logMessage("发生结果:" + msg.obj);

			switch (msg.what) {

			case 1:
				break;

			default:
				// A failed send adds a local notice with isAddList true, so the notice is stored
				// in the cached list as well.
				doAddMessage("0", "亲爱的~网络有问题哦！", true);

				break;

			}

		}

	};

	/**
	 * Shape of the registration reply as parsed by JsonUtils.
	 */
	private class ResoultBean implements Serializable {
		public UserInfoBean resultData;
	}

	private class ResBean {
		@SuppressWarnings("unused")
		private MsgListBean resultData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_display);
		// doInitUI must come first because setupData draws rows into layerMsgMain; clearNitify
		// comes after setupData because it reads userInfo.
		doInitUI();
		setupData();
		clearNitify();
		//开启推送
		PushAgent.getInstance(this).onAppStart();
		
		AppClass.addActivity(this);

	}

	private void clearNitify(){
		
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels notification id 0 and zeroes the global unread system count.
		notificationManager.cancel(0);
		
		if(AppClass.newMessage!=null){
			
			AppClass.newMessage.systemCount = 0;
		}
		
		if(userInfo!=null){
			
			SaveSdcardData sd = new SaveSdcardData(this,userInfo.userId);
			sd.saveObj(first_message, "hashNew");
		}
	}
	
	@SuppressWarnings("unchecked")
	private void setupData() {

		ctrl = new UserCtrl(this);
		userInfo = ctrl.getCurrentUserInfo();
		
		if (userInfo == null) {

			// No user yet: the registration reply arrives in handler, which calls this method
			// again.
			StaticMethod.registerUser(this, handler);

		} else {

			save = new SaveSdcardData(this, userInfo.userId);
			// networkData must run before the cached redraw because it creates loadHead, which
			// doAddMessage uses when no head path is stored.
			networkData(userInfo.userId);
			path = (String) save.getObj(user_head);
			
			if (path != null) {
				bmpHead = BitmapFactory.decodeFile(path);
			}

			// 从本地获取消息，第一次获取数据解析为null
			list = (ArrayList<MessageBean>) save.getObj(user_message);

			if (list != null) {

				// 清空已有的消息视图
				layerMsgMain.removeAllViews();
				
				for (MessageBean msg : list) {

					if (msg != null && msg.sendMiniUser != null) {

						doAddMessage(msg.sendMiniUser.userId,
								msg.messageContext, false);
					}
				}

			} else {

				LogUtils.logOneself("缓存获取数据为:null");

				// With no cache, a single welcome row is shown as a system message; it is not
				// added to list.
				doAddMessage("3000", getResources().getString(R.string.message_init_txt), false);

				list = new ArrayList<MessageBean>();

			}

		}

	}

	/**
	 * 从网络下载数据
	 * 
	 * @param id
	 */
	private void networkData(String id) {

		loadHead = new LoadHead(this);
		String uri = MESSAGE_SYSTEM_URI + "?messageBaseType=5&chownId="
				+ id + "&maxPageSize=30";
		LogUtils.logNetwork(uri);
		// Polling replies go to msgHandler; the reference is kept so onPause can stop the loop.
		loopNetwork = new LoopNetwork(msgHandler, uri, 1000);

	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityRunning = false;
		MobclickAgent.onPause(this);

		if (list != null) {

			// Persists whatever list holds now, including server data that msgHandler put in place
			// of the cached list.
			save.saveObj(user_message, list);
		}

		if (loopNetwork != null) {

			loopNetwork.stopLooper();
		}

		// The activity finishes on every pause, so leaving it in any way closes it and the next
		// visit starts again from onCreate.
		finish();
	}

	/**
	 * 初始化控件
	 * 
	 */
	public void doInitUI() {

		scrollMsgMain = (ScrollView) findViewById(R.id.scrollMsgMain);
		layerMsgMain = (LinearLayout) findViewById(R.id.layerMsgMain);
		editSayMsg = (EditText) findViewById(R.id.editSayMsg);

		// Tapping the scroll area opens the keyboard, while tapping the message column closes it.
		scrollMsgMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.logTakePhoto("onClick");
				StaticMethod.openKeyboard(editSayMsg);
			}
		});

		layerMsgMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LogUtils.logTakePhoto("onClick-edittext");

				StaticMethod.closeKeyboard(SZDMessageActivity.this,editSayMsg);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityRunning = true;
		MobclickAgent.onResume(this);

		AppClass.isLoginActivity = true;
	}

	/**
	 * 返回响应事件
	 * @param view
	 */
	public void onClickBtnBack(View view) {
		finish();
	}

	/**
	 * 发送按钮响应事件
	 * 
	 * @param view
	 */
	public void onClickBtnSend(View view) {

		// Empty input is ignored, and so is a tap before registration has given a user (the text stays
		// in the box), but whitespace-only text is still sent.
		if (!editSayMsg.getText().toString().equals("") && userInfo != null) {

			// Without a network the dialog is shown and the typed text stays in the box.
			if(!NetWorkCore.isNetworkAvailable(this)){
				
				new MessageDialog(this,R.style.szd_dialog_02).setViewInfo(0, R.string.network_exception, 0, null);
				
			}else{
			
				// The row is drawn and saved before the request is made, and the text is read
				// again for the post before the box is cleared.
				doAddMessage("0", editSayMsg.getText().toString(), true);

				if (userInfo != null) {

					networkMessage(editSayMsg.getText().toString(),	userInfo.userId);
				}

				editSayMsg.setText("");
			}
		}

	}

	/**
	 * 发送
	 */
	private void networkMessage(String reContext, String id) {

		// Checked again here; with no network nothing is posted and no callback reaches
		// sendResultHandler.
		if(NetWorkCore.isNetworkAvailable(this)){
		
			CopyOnWriteArrayList<NameValuePair> par = new CopyOnWriteArrayList<NameValuePair>();
			par.add(new BasicNameValuePair("chownId", id + ""));
			par.add(new BasicNameValuePair("messageContext", reContext));
			// The reply goes to sendResultHandler, which acts only on failure.
			NetWorkCore.doPost(MESSAGE_RECOMMENT_URI, par, sendResultHandler, this);
		}

	}

	private Bitmap bmpHead = null;
	private LoadHead loadHead;

	/**
	 * 添加消息到消息体
	 * @param msgType
	 *            0 表示自己的消息，3000 表示系统消息
	 * @param strMessage
	 *            消息内容
	 */
	public void doAddMessage(String msgType, String strMessage,
			boolean isAddList) {

		LayoutInflater mInflater = LayoutInflater.from(this);
		LinearLayout.LayoutParams lpTemp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// 3000-系统消息显示在右侧，其余显示在左侧
		View viewTemp;

		if (!"3000".equals(msgType)) {

			viewTemp = mInflater.inflate(R.layout.szd_msg_box_left_cell_view,
					null);

			RoundImageView imgUserIcon = (RoundImageView) viewTemp
					.findViewById(R.id.imgUserIcon);

			// Uses the stored head image when a path exists; otherwise asks loadHead to fetch the
			// user's thumbnail URL into the icon, which needs userInfo to be set.
			if (path != null) {
				imgUserIcon.setImageBitmap(bmpHead);
			} else {

				LogUtils.logImg("head-path:" + path);

				if (userInfo.userHeaderPic != null) {
					loadHead.loadPictureImg(
							userInfo.userHeaderPic.generalPicThumbnailUrl,
							imgUserIcon);
				}
			}

		} else {

			viewTemp = mInflater.inflate(R.layout.szd_msg_box_right_cell_view,
					null);
		}

		TextView textMsg = (TextView) viewTemp.findViewById(R.id.textMsg);

		textMsg.setText(strMessage);
		layerMsgMain.addView(viewTemp, lpTemp);

		doSetScrollToBottom(scrollMsgMain, layerMsgMain);

		// Only locally sent text and failure notices pass true; server and cached rows pass false
		// so they are not appended to list a second time.
		if (isAddList) {

			// 添加到消息列表
			MessageBean msg = new MessageBean();
			// Only the text is set on the new bean.
			msg.messageContext = strMessage;
			list.add(msg);
			save.saveObj(user_message, list);
		}

	}

	/**
	 * 滚动条滑动到底部
	 * @param scrollSet
	 *            需要设置的滚动条
	 * @param viewSet
	 *            滚动条内的控件
	 */
	private void doSetScrollToBottom(final View scrollSet, final View viewSet) {

		// Posted so the scroll runs after the current message is handled, giving layout a chance
		// to include the new row; e.g. content 1200 px in an 800 px view scrolls to 400, while
		// content 500 px gives -300, clamped to 0.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (scrollSet != null && viewSet != null) {
					int offset = viewSet.getMeasuredHeight()
							- scrollSet.getHeight();
					if (offset < 0) {
						offset = 0;
					}

					scrollSet.scrollTo(0, offset);
				}
			}
		});
	}

	/**
	 * 点击标题栏回收键盘
	 * 
	 * @param v
	 */
	public void onclickMessageTile(View v) {

		StaticMethod.closeKeyboard(this,editSayMsg);
	}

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

}
