// Stand-in for the WeChat SDK's IWXAPI: the app's link to the WeChat app on this device; talks to no server.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class IWXAPI {
	private static final String	WECHAT_PACKAGE	= "com.tencent.mm";

	private final Context		context;

	IWXAPI(Context context) {
		this.context = context;
	}

	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Only checks the id and that WeChat is installed, unlike the WeChat SDK's registerApp, which
	 * also registers the app id with the WeChat app.
	 */
	public boolean registerApp(String appId) {
		return appId != null && appId.length() > 0 && isWXAppInstalled();
	}

	/** Hands the response or request in the Intent's extras to the handler; false when it carries neither. */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle b = intent != null ? intent.getExtras() : null;
		if (b == null) {
			return false;
		}
		BaseResp resp = BaseResp.fromBundle(b);
		if (resp != null) {
			handler.onResp(resp);
			return true;
		}
		BaseReq req = BaseReq.fromBundle(b);
		if (req != null) {
			handler.onReq(req);
			return true;
		}
		return false;
	}
}
