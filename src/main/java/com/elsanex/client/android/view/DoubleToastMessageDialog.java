/*
 * A two-button message dialog whose button labels come from the layout. The theme is passed
 * through to Dialog. show() in the constructor runs onCreate to bind the views, so setViewInfo is
 * called afterwards. Each button runs the caller's listener, or just dismisses when the listener
 * is null.
 */
package com.elsanex.client.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elsanex.client.android.R;

public class DoubleToastMessageDialog extends Dialog {

	private TextView tvMessage, tvConfirm, tvCancle;

	private Context context;

	public DoubleToastMessageDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.show();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_show_double_toast_message_dialog);
		tvMessage = (TextView) findViewById(R.id.double_toast_message_dialog_content_tv);
		tvConfirm = (TextView) findViewById(R.id.double_toast_message_dialog_comfirm_tv);
		tvCancle = (TextView) findViewById(R.id.double_toast_message_dialog_cancle_tv);

	}

	/**
	 * msg is a CharSequence, so styled text keeps its spans. A supplied listener replaces the
	 * dismiss, so the caller decides whether the dialog closes.
	 */
	public void setViewInfo(CharSequence msg, View.OnClickListener onclickConfirm, View.OnClickListener onclickCancle) {

		tvMessage.setText(msg);

		if (tvConfirm != null) {
			if (onclickConfirm != null) {
				tvConfirm.setOnClickListener(onclickConfirm);
			} else {
				tvConfirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}

		}

		if (tvCancle != null) {
			if (onclickCancle != null) {
				tvCancle.setOnClickListener(onclickCancle);
			} else {
				tvCancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		}
	}

}
