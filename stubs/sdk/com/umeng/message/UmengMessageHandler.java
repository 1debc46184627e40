// Stand-in for the Umeng push SDK's UmengMessageHandler: turns a pushed message into a plain notification, ignores custom messages by default.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	@SuppressWarnings("deprecation")
	public Notification getNotification(Context context, UMessage msg) {
		return new Notification.Builder(context).setContentTitle(msg.title).setContentText(msg.text)
				.setSmallIcon(getSmallIconId(context, msg)).setLargeIcon(getLargeIcon(context, msg))
				.setAutoCancel(true).build();
	}

	public Bitmap getLargeIcon(Context context, UMessage msg) {
		Bitmap icon = null;
		int id = context.getApplicationInfo().icon;
		if (id != 0) {
			icon = BitmapFactory.decodeResource(context.getResources(), id);
		}
		return icon != null ? icon : Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
	}

	public int getSmallIconId(Context context, UMessage msg) {
		int id = context.getApplicationInfo().icon;
		return id != 0 ? id : android.R.drawable.sym_def_app_icon;
	}
}
