/*
 * Receives WeChat's callback after a share, shows the outcome on a simple message screen, and for
 * some successful shares asks the server for a reward. onCreate reads the current user, then
 * setupData hands the launching intent to the WeChat API, which calls back onReq or onResp on this
 * activity. onResp picks its message and follow-up request from AppClass.isMedalShare and the
 * static share ids. The server replies arrive on the two handlers, which write updated user data
 * back through ctrl.
 */
package com.elsanex.client.android.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.MainActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.AllUri;
import com.elsanex.client.android.http.GetAllData;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.ui.auction.PrizeDetailActivity;
import com.elsanex.client.android.ui.guide.SZDWellcomeActivity;
import com.elsanex.client.android.ui.menu.InviteActivity;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.ProgressNetwork;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, AllUri {
	/**
	 * Static, so a value assigned before this activity starts is still there when onResp runs;
	 * read only in the isMedalShare 0 branch.
	 */
	public static String				shareCommentId	= "";
	/**
	 * Sent with the prize-share request in the isMedalShare 3 branch.
	 */
	public static String				sharePrizeId	= "";

	private TextView					tvMessage;
	private TextView					tvConfirm;
	private ProgressNetwork				progress;
	private UserCtrl					ctrl			= null;
	private UserInfoBean				userInfo;
	private IWXAPI						wxapi			= null;
	private String						userId;

	/**
	 * Handles the reply to the first-share reward request: parses it as a user record and, when it
	 * carries data, copies its lockTime into MainActivity.userLockTime and saves the record as the
	 * current user.
	 */
	private Handler						handler			= new Handler() {
																public void handleMessage(Message msg) {
																	LogUtils.logSignAcount("分享用户信息:" + msg.obj);
																	SZDWellcomeActivity.ResUserBean res = JsonUtils.getObjFromeJSONObject(msg.obj,
																			SZDWellcomeActivity.ResUserBean.class);
																	if (res != null && res.resultData != null) {
																		MainActivity.userLockTime = res.resultData
																				.lockTime;
																		ctrl.updataUserInfo(res.resultData);
																	}
																};
															};

	/**
	 * Handles the prize-share reply; only resultCode "0000" counts as success, and then resultData
	 * replaces the stored user's userCurrentMlb. A reply that fails to parse is ignored.
	 */
	private Handler						shareHandler	= new Handler() {
																public void handleMessage(Message msg) {
																	LogUtils.logShare("分享结果:" + msg.obj);
																	ShareResBean share = JsonUtils.getObjFromeJSONObject(msg.obj, ShareResBean.class);
																	if (share != null) {
																		if ("0000".equals(share.resultCode )) {
																			UserInfoBean user = ctrl.getCurrentUserInfo();
																			user.userCurrentMlb = share.resultData;
																			ctrl.updataUserInfo(user);
																		}else {
																			LogUtils.logShare("分享失败:"+share.resultMsg);
																		}
																	}
																}; 
															};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.logOtherPlat("分享--WXEntry:");
		setContentView(R.layout.view_show_message_dialog);
		tvMessage = (TextView) findViewById(R.id.message_dialog_content_tv);
		tvConfirm = (TextView) findViewById(R.id.message_dialog_i_konw_tv);
		progress = new ProgressNetwork(this, R.style.szd_dialog_02);

		// ctrl must exist before setupData, since the result handling and both handlers use it;
		// userId stays null when no user is stored.
		ctrl = new UserCtrl(this);
		userInfo = ctrl.getCurrentUserInfo();
		if (userInfo != null) {
			userId = userInfo.userId;
		}
		setupData();
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		AppClass.addActivity(this);
	}

	private void setupData() {
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		wxapi.registerApp("YOUR_WX_APP_ID");
		// Passes the intent WeChat launched this activity with, so the share result is delivered
		// to onReq or onResp.
		wxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	@Override
	public void onReq(BaseReq req) {
		if (progress != null) {
			progress.dismiss();
		}
		// Only types 3 and 4 are logged; nothing is sent back to WeChat.
		switch (req.getType()) {
			// WeChat asks this app for message content
			case 3:
				LogUtils.logSignAcount("getmessage:微信向第三方app请求消息数据");
				break;
			// WeChat asks this app to show a message
			case 4:
				LogUtils.logSignAcount("getmessage:" + req);
				break;
			default:
				break;

		}
	}

	@SuppressWarnings("unused")
	@Override
	public void onResp(BaseResp resp) {
		if (progress != null) {
			progress.dismiss();
		}
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				LogUtils.logSignAcount("分享的id:" + shareCommentId);
				CopyOnWriteArrayList<NameValuePair> pair = new CopyOnWriteArrayList<NameValuePair>();
				pair.add(new BasicNameValuePair("chownId", userId));
				// Each numbered branch sets its message and returns; 4 and any unmatched value
				// fall through to the generic success text below.
				switch (AppClass.isMedalShare) {
					case 0:
						MobclickAgent.onEvent(this, "onclickMedal");
						if (shareCommentId != null && !"".equals(shareCommentId)) {
							pair.add(new BasicNameValuePair("commentId", shareCommentId));
							// Stores the shared comment id with "true" in the medal cache.
							SaveSdcardData data = new SaveSdcardData(WXEntryActivity.this, medal_cache_dir);
							data.saveObj(shareCommentId, "true");
						}
						// firstShearComment is set and saved right after the request, so the
						// 50-coin reward request is sent only on the first comment share for that
						// user record.
						if (userInfo != null && userInfo.firstShearComment == null) {
							tvMessage.setText("分享成功，获得50金币奖励!");
							NetWorkCore.doGet(SHARE_PARISE_URI, pair, handler, WXEntryActivity.this);
							userInfo.firstShearComment = "true";
							ctrl.updataUserInfo(userInfo);
						} else {
							tvMessage.setText("分享成功！");
						}
						return;
					case 1:
						tvMessage.setText("发布成功！");
						return;
					case 2:
						MobclickAgent.onEvent(this, "onclickInviteWechat");
						tvMessage.setText(InviteActivity.shareCommentMsg);
						return;
					case 3:
						MobclickAgent.onEvent(this, "onclickPrize");
						tvMessage.setText("分享成功,获得50金币奖励！");
						
						// Raises the cached prize's share count locally, before the server has
						// answered.
						if (PrizeDetailActivity.prizeInfo !=null) {
							PrizeDetailActivity.prizeInfo.lotteryShearCount++;
						}
						GetAllData.getPrizeShare(this, shareHandler, userId, sharePrizeId);
						return;
					case 4:
						MobclickAgent.onEvent(this, "onclickInviteComment");
						break;
				}
				tvMessage.setText("分享成功！");
				return;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				// Every failure outcome resets isMedalShare to -1; a cancel also closes the screen
				// without showing any message.
				AppClass.isMedalShare = -1;
				finish();
				return;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				tvMessage.setText("分享失败，微信认证否决！");
				AppClass.isMedalShare = -1;
				return;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				tvMessage.setText("发送失败:" + resp.errStr);
				AppClass.isMedalShare = -1;
				return;
			case BaseResp.ErrCode.ERR_COMM:
				tvMessage.setText("一般错误:" + resp.errStr);
				AppClass.isMedalShare = -1;
				return;
		}
		// Reached for any errCode not handled above, showing the response type and error text.
		tvMessage.setText("未知结果:" + resp.getType() + "," + resp.errStr);
		AppClass.isMedalShare = -1;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Pairs with AppClass.addActivity in onCreate.
		AppClass.destory(this);
	}
	
	/**
	 * Filled from the JSON reply by JsonUtils.getObjFromeJSONObject; resultData is the value
	 * written into userCurrentMlb on success.
	 */
	private class ShareResBean {
		private String	resultCode;
		private String	resultMsg;
		private double	resultData;
	}

}
