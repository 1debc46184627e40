// Stand-in for the WeChat SDK's BaseResp: the result WeChat hands back to the app, carried in the Intent's extras.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class BaseResp {
	private static final String	KEY_TYPE		= "wxapi_resp_type";
	private static final String	KEY_ERR_CODE	= "wxapi_resp_errcode";
	private static final String	KEY_ERR_STR		= "wxapi_resp_errstr";

	public interface ErrCode {
		int	ERR_OK				= 0;
		int	ERR_COMM			= -1;
		int	ERR_USER_CANCEL		= -2;
		int	ERR_SENT_FAILED		= -3;
		int	ERR_AUTH_DENIED		= -4;
	}

	public int			errCode;
	public String		errStr;
	private final int	type;

	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void toBundle(Bundle b) {
		b.putInt(KEY_TYPE, type);
		b.putInt(KEY_ERR_CODE, errCode);
		b.putString(KEY_ERR_STR, errStr);
	}

	/** The response the extras carry, or null when they carry none. */
	static BaseResp fromBundle(Bundle b) {
		if (!b.containsKey(KEY_ERR_CODE)) {
			return null;
		}
		BaseResp resp = new BaseResp(b.getInt(KEY_TYPE));
		resp.errCode = b.getInt(KEY_ERR_CODE);
		resp.errStr = b.getString(KEY_ERR_STR);
		return resp;
	}
}
