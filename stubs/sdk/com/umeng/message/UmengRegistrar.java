// Stand-in for the Umeng push SDK's UmengRegistrar: a stable per-install device token kept in SharedPreferences, registered with no server.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {
	private static final String	PREFS	= "umeng_push_registrar";
	private static final String	KEY		= "registration_id";

	public static synchronized String getRegistrationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY, id).commit();
		}
		return id;
	}
}
