// Stand-in for the WeChat SDK's BaseReq: a request WeChat sends to the app, carried in the Intent's extras.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class BaseReq {
	private static final String	KEY_TYPE	= "wxapi_req_type";

	private final int			type;

	public BaseReq(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/** The request the extras carry, or null when they carry none. */
	static BaseReq fromBundle(Bundle b) {
		return b.containsKey(KEY_TYPE) ? new BaseReq(b.getInt(KEY_TYPE)) : null;
	}
}
