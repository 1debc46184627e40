/*
 * Collects address, phone and name in a dialog and passes them to a caller's Handler as one
 * "###"-joined string. The constructor calls show(), which runs onCreate to bind the views that
 * setViewInfo later wires up. Confirm posts message what 0 with the string as obj; cancel only
 * dismisses.
 */
package com.elsanex.client.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elsanex.client.android.R;

public class AcceptPrizeEdittextDialog extends Dialog {

	private EditText etAddress, etPhone, etName;
	private TextView tvCancle, tvConfirm, tvBetweenLine, tvTitle;

	/**
	 * Replaces an empty field so the split still yields three parts, e.g. an empty phone gives
	 * "road 1###$$$###Li".
	 */
	public final String emptyString = "$$$";

	public AcceptPrizeEdittextDialog(Context context, int theme) {
		super(context, theme);
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_accpet_edittext_dialog);

		etAddress = (EditText) findViewById(R.id.accept_prize_address_et);
		etPhone = (EditText) findViewById(R.id.accept_prize_phone_et);
		etName = (EditText) findViewById(R.id.accept_prize_name_et);
		tvConfirm = (TextView) findViewById(R.id.edittext_accept_dialog_comfirm_tv);
		tvCancle = (TextView) findViewById(R.id.edittext_accept_dialog_cancle_tv);
		tvTitle = (TextView) findViewById(R.id.accept_prize_title_tv);
		// Back key cancels; touches outside the dialog are ignored.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 设置数据
	 * 
	 * @param title
	 * @param handler
	 */
	public void setViewInfo(final Handler handler, int title) {

		// A title of 0 falls back to R.string.accept_prize_tile; otherwise the value is a string
		// resource id.
		if (title == 0)
			tvTitle.setText(R.string.accept_prize_tile);
		else
			tvTitle.setText(title);

		tvCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AcceptPrizeEdittextDialog.this.dismiss();
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (handler != null) {
					String address = etAddress.getText().toString();
					if ("".equals(address))
						address = emptyString;
					String name = etName.getText().toString();
					if ("".equals(name))
						name = emptyString;
					String phone = etPhone.getText().toString();
					if ("".equals(phone))
						phone = emptyString;
					// Unlike AcceptGoodsPrizeEdittextDialog, phone comes before name here, so
					// receivers must split in this order.
					String result = address + "###" + phone + "###" + name;
					handler.sendMessage(handler.obtainMessage(0, result));
				}
			}
		});

	}

}
