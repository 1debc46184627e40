// Stand-in for the Umeng push SDK's PushAgent: one agent per app keeps the handlers and hands delivered messages to them; reports nothing to any server.
package com.umeng.message;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.WeakHashMap;

public class PushAgent {
	private static final WeakHashMap<Context, PushAgent>	AGENTS	= new WeakHashMap<Context, PushAgent>();

	private boolean											debug;
	private boolean											enabled;
	private int												lastNotifyId;
	private UmengMessageHandler								messageHandler;
	private UmengNotificationClickHandler					clickHandler;

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		PushAgent agent = AGENTS.get(app);
		if (agent == null) {
			agent = new PushAgent();
			AGENTS.put(app, agent);
		}
		return agent;
	}

	public void setDebugMode(boolean debug) {
		this.debug = debug;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	/**
	 * Only sets a flag here, unlike Umeng's enable, which starts the device's registration with
	 * its push service.
	 */
	public void enable() {
		enabled = true;
	}

	/**
	 * Empty here, unlike Umeng's onAppStart, which reports the app start for its daily-active
	 * statistics.
	 */
	public void onAppStart() {
	}

	/**
	 * A message pushed to this app: nothing while push is not enabled. A message with neither title nor text is a
	 * custom message for dealWithCustomMessage; any other is posted as the handler's notification.
	 */
	public void deliver(Context context, UMessage msg) {
		if (debug) {
			Log.d("PushAgent", "deliver enabled=" + enabled + " custom=" + msg.custom);
		}
		if (!enabled) {
			return;
		}
		UmengMessageHandler handler = messageHandler != null ? messageHandler : new UmengMessageHandler();
		if (msg.title == null && msg.text == null) {
			handler.dealWithCustomMessage(context, msg);
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(++lastNotifyId, handler.getNotification(context, msg));
	}
}
