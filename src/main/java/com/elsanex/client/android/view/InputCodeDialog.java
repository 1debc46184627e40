/*
 * A dialog for typing a code. Confirm passes the non-empty text to a TextComoleteListener, and
 * cancel dismisses or runs the caller's listener. The constructor shows the dialog, onCreate binds
 * the views, and back cancels while a touch outside does not.
 */
package com.elsanex.client.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elsanex.client.android.R;

public class InputCodeDialog extends Dialog {

	private TextView tvConfirm, tvCancle;

	private EditText etMsg;

	public InputCodeDialog(Context context, int theme) {
		super(context, R.style.szd_dialog_02);
		this.show();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_input_code);
		etMsg = (EditText) findViewById(R.id.input_code_dialog_content_et);
		tvConfirm = (TextView) findViewById(R.id.input_code_dialog_comfirm_tv);
		tvCancle = (TextView) findViewById(R.id.input_code_dialog_cancle_tv);

		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * listener is called with no null check, so it must be non-null if confirm can be tapped with
	 * text entered.
	 */
	public void setViewInfo(final TextComoleteListener listener, View.OnClickListener onclickCancle) {
		if (onclickCancle == null) {
			tvCancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			tvCancle.setOnClickListener(onclickCancle);
		}

		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text makes confirm do nothing. Otherwise the listener gets the text, and
				// the dialog stays open until the listener or a cancel closes it.
				if (!"".equals(etMsg.getText().toString())) {
					listener.textComplete(etMsg.getText().toString());
				}
			}
		});

	}

	/**
	 * Receives the code typed into the dialog.
	 */
	public interface TextComoleteListener {
		void textComplete(String text);
	}
}
