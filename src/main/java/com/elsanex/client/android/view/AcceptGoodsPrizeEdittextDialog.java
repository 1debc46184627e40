/*
 * Collects account, name and phone text in a dialog and hands them to a caller's Handler as one
 * delimited string. The constructor calls show(), which runs onCreate and binds the views, and
 * setViewInfo relies on those bound fields. Confirm sends message what 0 with obj
 * "account###name###phone"; cancel only dismisses.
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

/**
 * 提货单
 *
 */
public class AcceptGoodsPrizeEdittextDialog extends Dialog {

	private EditText etAccount, etPhone, etName;
	private TextView tvCancle, tvConfirm, tvTitle;

	/**
	 * Stands in for an empty field so the receiver still gets three parts, e.g. an empty name
	 * gives "123###$$$###555".
	 */
	public final String emptyString = "$$$";

	public AcceptGoodsPrizeEdittextDialog(Context context, int theme) {
		super(context, theme);
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_accpet_goods_box);

		etAccount = (EditText) findViewById(R.id.accept_goods_prize_acount__et);
		etPhone = (EditText) findViewById(R.id.accept_goods_prize_phone_et);
		etName = (EditText) findViewById(R.id.accept_goods_prize_name_et);
		tvConfirm = (TextView) findViewById(R.id.edittext_goods_accept_dialog_comfirm_tv);
		tvCancle = (TextView) findViewById(R.id.edittext_goods_accept_dialog_cancle_tv);
		tvTitle = (TextView) findViewById(R.id.accept_goods_box_prize_tv);
		// The back key dismisses the dialog, but a touch outside the box does not.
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

		// A title of 0 keeps the layout's own text; any other value is used as a string resource
		// id.
		if (title != 0)
			tvTitle.setText(title);

		tvCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AcceptGoodsPrizeEdittextDialog.this.dismiss();
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a null handler confirm does nothing, and confirm never dismisses, so the
				// caller must close the dialog itself.
				if (handler != null) {
					String accountNumber = etAccount.getText().toString();
					if ("".equals(accountNumber))
						accountNumber = emptyString;
					String name = etName.getText().toString();
					if ("".equals(name))
						name = emptyString;
					String phone = etPhone.getText().toString();
					if ("".equals(phone))
						phone = emptyString;
					String result = accountNumber + "###" + name + "###" + phone;
					handler.sendMessage(handler.obtainMessage(0, result));
				}
			}
		});

	}

}
