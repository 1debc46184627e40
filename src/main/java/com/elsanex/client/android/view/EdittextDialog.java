/*
 * A dialog that collects one line of text. The constructor shows it, and onCreate binds the views,
 * allowing back to cancel but not a touch outside. setViewInfo optionally sets the title, the hint
 * and a length limit, then wires the buttons. Cancel dismisses, while confirm sends non-empty text
 * to the caller's Handler as a message with what 0 and the text as obj.
 */
package com.elsanex.client.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elsanex.client.android.R;

public class EdittextDialog extends Dialog {

	private TextView tvConfirm, tvCancle, tvTitle, tvBetweenLine;

	private EditText etMsg;

	public EdittextDialog(Context context, int theme) {
		super(context, theme);
		this.show();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_edittext_dialog);
		etMsg = (EditText) findViewById(R.id.edittext_dialog_content_et);
		tvConfirm = (TextView) findViewById(R.id.edittext_dialog_comfirm_tv);
		tvCancle = (TextView) findViewById(R.id.edittext_dialog_cancle_tv);
		tvTitle = (TextView) findViewById(R.id.edittext_dialog_title_et);

		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Must follow construction, because the views are bound during the show() call in the
	 * constructor.
	 */
	public void setViewInfo(final Handler handler, int tile, String hintText, int maxLenth) {

		if (tile != 0) {
			tvTitle.setText(tile);
		}
		if (!TextUtils.isEmpty(hintText)) {
			etMsg.setHint(hintText);
		}

		// Applied as a maximum number of characters, and only when positive; a tile of 0 keeps the
		// layout title and an empty hintText keeps the layout hint.
		if (maxLenth > 0) {
			etMsg.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLenth) });
		}

		// Cancel only dismisses. No message is sent.
		tvCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm never dismisses, so the dialog stays open after the message is sent and
				// the receiver of the handler message has to close it. Empty text or a null
				// handler makes the tap do nothing.
				if (!"".equals(etMsg.getText().toString()) && handler != null) {
					handler.sendMessage(handler.obtainMessage(0, etMsg.getText().toString()));
				}
			}
		});

	}

}
