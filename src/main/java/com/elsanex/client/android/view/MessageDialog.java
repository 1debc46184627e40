/*
 * A single-button notice dialog. The constructor shows it, and onCreate binds the message, the
 * button label and the container. context is stored after show() and is used only by the
 * setViewInfo methods. setViewInfo takes the message as a resource id, setViewInfoString takes it
 * as text, and setNetworkExcepter shows the network exception message with the defaults.
 */
package com.elsanex.client.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsanex.client.android.R;

public class MessageDialog extends Dialog {

	private TextView tvMessage, tvConfirm, tvCancle, tvBetweenLine;
	private Context context;
	private LinearLayout linear;

	public MessageDialog(Context context, int theme) {
		super(context, R.style.szd_dialog_02);
		this.show();
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_show_message_dialog);
		tvMessage = (TextView) findViewById(R.id.message_dialog_content_tv);
		tvConfirm = (TextView) findViewById(R.id.message_dialog_i_konw_tv);
		linear = (LinearLayout) findViewById(R.id.message_dialog_linear);

		setCancelable(true);
		// Back closes the dialog, but a touch outside it does not.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * When stringId is 0 the label reads i_know. The listener goes on linear, the container,
	 * rather than on the button, so a tap anywhere inside it fires. A null listener means the tap
	 * just dismisses.
	 */
	public void setViewInfo(int tile, int msgId, int stringId, View.OnClickListener onclickConfirm) {

		if (stringId == 0) {
			tvConfirm.setText(context.getResources().getString(R.string.i_know));
		} else {
			tvConfirm.setText(context.getResources().getString(stringId));
		}

		// msgId must be a valid string resource, because getString throws
		// Resources.NotFoundException for an unknown id such as 0.
		tvMessage.setText(context.getResources().getString(msgId));

		tvConfirm.setVisibility(View.VISIBLE);

		if (onclickConfirm != null) {
			linear.setOnClickListener(onclickConfirm);
		} else {
			linear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

	}

	/**
	 * Shows network_exception with the i_know label, and a tap on the container dismisses.
	 */
	public void setNetworkExcepter() {
		setViewInfo(0, R.string.network_exception, 0, null);
	}

	/**
	 * Same as setViewInfo, but msg is given as text and may carry spans.
	 */
	public void setViewInfoString(int tile, CharSequence msg, int stringId, View.OnClickListener onclickConfirm) {

		if (stringId == 0) {
			tvConfirm.setText(context.getResources().getString(R.string.i_know));
		} else {
			tvConfirm.setText(context.getResources().getString(stringId));
		}

		tvMessage.setText(msg);

		tvConfirm.setVisibility(View.VISIBLE);

		if (onclickConfirm != null) {
			linear.setOnClickListener(onclickConfirm);
		} else {
			linear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

	}

}
