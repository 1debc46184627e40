// Stand-in for the Umeng analytics SDK's MobclickAgent: accepts the session and event calls, reports nothing to any server.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Records nothing here, unlike Umeng's onResume, which starts timing a session.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
