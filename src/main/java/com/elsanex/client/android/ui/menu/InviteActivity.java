/*
 * Runs the invite-friends screen: it shows the user's invite code, copies it to the clipboard and
 * shares an invite link built from it to WeChat, WeChat Moments or QQ. onCreate calls initView,
 * initCache and initData in that order, because initCache writes into the TextView that initView
 * looks up. initData starts a GET for share text, and its handler may replace the title and body
 * used by later shares. Only QQ shares get a completion listener, which shows the reward message
 * in a dialog.
 */
package com.elsanex.client.android.ui.menu;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.ShowToast;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.ProgressNetwork;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 邀请好友
 * 
 * 
 */
public class InviteActivity extends BaseActivity {

	private TextView tvToast, tvCode;
	/**
	 * Shown in the dialog built after a completed QQ share.
	 */
	public static String shareCommentMsg = "邀请发送成功,你的好友下载安装之后会你们会获200金币奖励!";

	/**
	 * Created after each share attempt and dismissed in onPause.
	 */
	private ProgressNetwork progress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
		// Order matters: initCache writes to tvCode, which initView assigns, so swapping them
		// would throw a NullPointerException for a user with an invite code.
		initView();
		initCache();
		initData();
	}

	public void onClickInviteFriendBack(View v) {
		finish();
	}

	/**
	 * 分享邀请信息到微信、朋友圈或QQ
	 * 
	 * @param v
	 */
	public void onClickShareMsg(View v) {
		// Checks run in order: network, then WeChat presence for any target other than QQ, then a
		// loaded user. Each failure returns before any share parameters are built.
		if (!NetWorkCore.isNetworkAvailable(this)) {
			MessageDialog dia = new MessageDialog(this, R.style.szd_dialog_02);
			dia.setNetworkExcepter();
			return;
		}
		if (v.getId() != R.id.invite_qq_linear
				&& !StaticMethod.isInstallWechat(this)) {
			MessageDialog dia = new MessageDialog(this, R.style.szd_dialog_02);
			dia.setViewInfoString(0, "请确认安装了微信，或升级到最新版!", 0, null);
			return;
		}
		if (user == null) {
			return;
		}
		// Title and text come from fields that the properties response may have overwritten. Every
		// link ends with the current code, so a code of X1 gives a query of recommendedId=X1.
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title_msg);
		params.setTitleUrl("http://app.example/view/prize.html?recommendedId=" + code);// QQ空间使用
		params.setText(SHARE_MSG);
		params.setImageUrl("http://203.0.113.10/app/user/logo_rect.jpg");
		params.setSite("晒账单");
		params.setSiteUrl("http://app.example/view/prize.html?recommendedId=" + code);
		Platform pt = null;
		// A view id outside the three cases leaves pt null, so nothing is shared, but the progress
		// view below is still created.
		switch (v.getId()) {
			case R.id.invite_wechat_linear:
				// isMedalShare is set to 2 here and to 4 for Moments; the QQ branch leaves it as
				// it was.
				AppClass.isMedalShare = 2;
				params.setShareType(Platform.SHARE_WEBPAGE);
				params.setUrl("http://app.example/view/prize.html?recommendedId=" + code);
				pt = ShareSDK.getPlatform(Wechat.NAME);
				break;
			case R.id.invite_qq_linear:
				pt = ShareSDK.getPlatform(QQ.NAME);
				pt.setPlatformActionListener(getQzoneListener());
				break;
			case R.id.invite_wechat_comment_linear:
				AppClass.isMedalShare = 4;
				// For Moments the share text replaces the title, so both the title and the text
				// carry SHARE_MSG.
				params.setTitle(SHARE_MSG);
				params.setShareType(Platform.SHARE_WEBPAGE);
				params.setUrl("http://app.example/view/prize.html?recommendedId=" + code);
				pt = ShareSDK.getPlatform(WechatMoments.NAME);
				break;
		}
		if (pt != null) {
			pt.share(params);
		}
		progress = new ProgressNetwork(this, 0);
	}

	/**
	 * Each callback logs the platform name. Only onComplete also records an analytics event and
	 * builds a dialog with shareCommentMsg.
	 */
	private PlatformActionListener getQzoneListener() {
		return new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				LogUtils.logShare("onError" + arg0.getName());
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				LogUtils.logShare("onComplete" + arg0.getName());
				MessageDialog dia = new MessageDialog(InviteActivity.this,
						R.style.szd_dialog_02);
				MobclickAgent.onEvent(InviteActivity.this, "onclickInviteQQ");
				dia.setViewInfoString(0, shareCommentMsg, 0, null);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				LogUtils.logShare("onCancel" + arg0.getName());

			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (progress != null) {
			progress.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * API levels above HONEYCOMB use android.content.ClipboardManager, while HONEYCOMB and below
	 * cast to the older android.text.ClipboardManager. Both put the current code on the clipboard
	 * as plain text.
	 */
	@SuppressLint("NewApi")
	public void onclickCopyCode(View v) {
		// 得到剪贴板管理器
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager cmb = (ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(code);
		} else {
			android.text.ClipboardManager clip = (android.text.ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(code);
		}
		ShowToast.showLong(this, "邀请码已复制到粘贴板");
	}

	@Override
	public void initView() {
		tvCode = (TextView) findViewById(R.id.invite_code_tv);
	}

	/**
	 * Null when UserCtrl has no current user, in which case onClickShareMsg returns without
	 * sharing.
	 */
	private UserInfoBean user;

	@Override
	public void initCache() {
		user = new UserCtrl(this).getCurrentUserInfo();
		// Without a non-empty recommendedId, code keeps its field initializer and tvCode keeps the
		// text from the layout.
		if (user != null && !TextUtils.isEmpty(user.recommendedId)) {
			code = user.recommendedId;
			tvCode.setText("邀请码：" + code);
		}
	}

	/**
	 * Defaults used until the properties response overwrites them in handler.
	 */
	private String SHARE_MSG = "购物小票千万不要扔,它还可以用来抽大奖，新人100%中奖。";
	private String title_msg = "惊爆提醒";
	private String code = "AYF158";

	@Override
	public void initData() {
		
		// 初始化分享
		ShareSDK.initSDK(this);
		tvToast = (TextView) findViewById(R.id.invite_tosast_tv);
		tvToast.setText(Html
				.fromHtml("好友下载“晒账单”，并填入邀请码，即为邀请成功。"
						+ "每成功邀请一名好友，你和好友将各获得"
						+ "<font color='#ff6600'>200金币</font>"
						+ "奖励。1天之内（00:00-24:00）邀满10人奖"
						+ "<font color='#ff6600'>20</font>"
						+ "元现金。"));
		// The response arrives through handler later, so a share tapped before it arrives uses the
		// default title and text.
		NetWorkCore.doGet("http://203.0.113.10/app/properties/app.properties", null,
				handler, this);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Only what == 1 is handled; any other value leaves the defaults in place.
			switch (msg.what) {
				case 1 :
					String res = msg.obj + "";
					if (!TextUtils.isEmpty(res)) {
						LogUtils.logMain("邀请好友信息!" + res);
						// 格式为 标题;;分享内容
						if (res.split(";;").length > 1) {
							title_msg = res.split(";;")[0];
							SHARE_MSG = res.split(";;")[1];
						}
					}
					break;
			}
		}
	};

	/**
	 * The type shareHandler parses the share-result JSON into; a resultCode of "0000" is treated
	 * as success.
	 */
	private class ShareResBean {
		private String resultCode;
		private String resultMsg;
		private double resultData;
	}

	// 分享赠送金额处理
	private Handler shareHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			LogUtils.logShare("分享结果:" + msg.obj);
			ShareResBean share = JsonUtils.getObjFromeJSONObject(msg.obj,
					ShareResBean.class);
			if (share != null) {
				// On success the stored balance is replaced by resultData rather than added to,
				// and then saved through UserCtrl.
				if ("0000".equals(share.resultCode)) {
					UserCtrl ctrl = new UserCtrl(InviteActivity.this);
					UserInfoBean user = ctrl.getCurrentUserInfo();
					user.userCurrentMlb = share.resultData;
					ctrl.updataUserInfo(user);
				} else {
					LogUtils.logShare("分享失败:" + share.resultMsg);
				}
			}
		}
	};
}
