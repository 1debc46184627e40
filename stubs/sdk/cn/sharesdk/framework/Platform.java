// Stand-in for ShareSDK's Platform: a share to QQ ends in the listener; a share to WeChat comes back to <package>.wxapi.WXEntryActivity as WeChat's reply, then the listener.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class Platform {
	public static final int			SHARE_WEBPAGE		= 4;
	private static final int		ACTION_SHARE		= 9;
	/** Type of WeChat's reply to a message sent to it. */
	private static final int		WX_SEND_MESSAGE		= 2;

	private final Context			context;
	private final String			name;
	private PlatformActionListener	listener;
	private ShareParams				lastShare;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** What was last passed to share(), for a test to read. */
	public ShareParams getLastShare() {
		return lastShare;
	}

	/**
	 * Unlike ShareSDK's Platform, which hands the share to the platform's app or service and
	 * reports that outcome, this stub sends nothing. For any platform but WeChat it always reports
	 * onComplete on the main looper, and for WeChat it makes up WeChat's success reply itself.
	 */
	public void share(ShareParams params) {
		lastShare = params;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name)) {
					if (!WXAPIFactory.createWXAPI(context, null, false).isWXAppInstalled()) {
						if (listener != null) {
							listener.onError(Platform.this, ACTION_SHARE, new IllegalStateException("微信未安装"));
						}
						return;
					}
					BaseResp resp = new BaseResp(WX_SEND_MESSAGE);
					resp.errCode = BaseResp.ErrCode.ERR_OK;
					Bundle b = new Bundle();
					resp.toBundle(b);
					Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
					context.startActivity(intent.putExtras(b).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	public static class ShareParams {
		private final HashMap<String, Object>	values	= new HashMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setSite(String site) {
			values.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			values.put("siteUrl", siteUrl);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		/** The values set, keyed by the setter's name without "set" (title, titleUrl, ..., shareType, url). */
		public HashMap<String, Object> toMap() {
			return new HashMap<String, Object>(values);
		}
	}
}
