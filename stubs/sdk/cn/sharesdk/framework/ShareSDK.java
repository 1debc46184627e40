// Stand-in for ShareSDK's ShareSDK: keeps the app context and one Platform per name; reports nothing to any server.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	private static Context							context;
	private static final HashMap<String, Platform>	PLATFORMS	= new HashMap<String, Platform>();

	public static synchronized void initSDK(Context c) {
		Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		if (app != context) {
			context = app;
			PLATFORMS.clear();
		}
	}

	public static synchronized Platform getPlatform(String name) {
		Platform p = PLATFORMS.get(name);
		if (p == null) {
			p = new Platform(context, name);
			PLATFORMS.put(name, p);
		}
		return p;
	}
}
