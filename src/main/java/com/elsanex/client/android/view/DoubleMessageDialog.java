/*
 * A two-button dialog with a title and a message. The constructor calls show(), which runs
 * onCreate and binds the four text views, so setViewInfo works only after construction.
 * setViewInfo fills the views from string resources and the given text. A zero id falls back to a
 * default label, and a null listener falls back to a plain dismiss.
 */
package com.elsanex.client.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elsanex.client.android.R;

public class DoubleMessageDialog extends Dialog {

	/**
	 * Bound in onCreate. The null checks in setViewInfo cover a layout that lacks the confirm or
	 * cancel view.
	 */
	private TextView tvMessage, tvConfirm, tvCancle, tvTile;

	private Context context;

	public DoubleMessageDialog(Context context, int theme) {
		super(context, R.style.szd_dialog_02);
		this.context = context;
		this.show();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_show_double_message_dialog);
		tvMessage = (TextView) findViewById(R.id.double_message_dialog_content_tv);
		tvConfirm = (TextView) findViewById(R.id.double_message_dialog_comfirm_tv);
		tvCancle = (TextView) findViewById(R.id.double_message_dialog_cancle_tv);
		tvTile = (TextView) findViewById(R.id.double_message_dialog_title_tv);

	}

	/**
	 * tile, msgConfirm and msgCancle are string resource ids, and 0 selects the default, while msg
	 * is plain text. A supplied listener replaces the dismiss behaviour, so it must close the
	 * dialog itself if that is wanted.
	 */
	public void setViewInfo(int tile, String msg, int msgConfirm, int msgCancle, View.OnClickListener onclickConfirm,
			View.OnClickListener onclickCancle) {
		// With 0 the default tips string is shown as the title.
		if (tile == 0) {
			tvTile.setText(context.getResources().getString(R.string.warm_tips));
		} else {
			tvTile.setText(context.getResources().getString(tile));
		}

		tvMessage.setText(msg);

		if (tvConfirm != null) {
			if (msgConfirm == 0) {
				tvConfirm.setText(context.getResources().getString(R.string.confirm));
			} else {
				tvConfirm.setText(context.getResources().getString(msgConfirm));
			}

			// Without a listener the button only dismisses the dialog.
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

		// Follows the same rules as the confirm button, with the cancel string as the default
		// label.
		if (tvCancle != null) {
			if (msgCancle == 0) {
				tvCancle.setText(context.getResources().getString(R.string.cancle));
			} else {
				tvCancle.setText(context.getResources().getString(msgCancle));
			}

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
