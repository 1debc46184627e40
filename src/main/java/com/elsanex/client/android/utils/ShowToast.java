/*
 * Static helpers that show toasts: some with fixed Chinese messages for network, data or parameter
 * errors, and others with text from the caller, using a short or long duration. show(Context)
 * builds a Dialog holding an empty TextView and anchors its window to the top-left corner.
 */
package com.elsanex.client.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

public class ShowToast {

	public static void showNetwork(Context context) {
		Toast.makeText(context, "亲爱的~网络有问题哦！", Toast.LENGTH_LONG).show();
	}

	public static void showException(Context context) {
		Toast.makeText(context, "抱歉，数据异常！", Toast.LENGTH_LONG).show();
	}

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, Object msg) {
		// Concatenating with "" turns any object into text; a null message is shown as "null".
		Toast.makeText(context, msg + "", Toast.LENGTH_LONG).show();
	}

	public static void showParams(Context context) {
		Toast.makeText(context, "参数错误", Toast.LENGTH_LONG).show();
	}
	
	public static void show(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.setTitle(null);

		TextView tvbk = new TextView(context);

		dialog.setContentView(tvbk);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.getAttributes();
		
		// Gravity TOP|LEFT places the dialog window in the top-left corner instead of the centre.
		dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
		
	}

}
