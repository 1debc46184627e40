/*
 * Shows an update prompt whose row becomes a download progress display. setViewInfo binds the
 * row's click, and setProgress keeps that row unclickable while the value is below 100.
 */
package com.elsanex.client.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elsanex.client.android.R;

/**
 * 升级
 *
 */
public class UpdataDialog extends Dialog {
	
	private ProgressBar progress;
	private TextView tvMessage;
	private LinearLayout linear;
	private Context context;
	
	public UpdataDialog(Context mContext, int theme) {
		super(mContext, theme);
		show();
		context = mContext;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_updata_need);
		progress = (ProgressBar) findViewById(R.id.updata_progress_pb);
		progress.setVisibility(View.GONE);
		linear = (LinearLayout) findViewById(R.id.updata_dialog_linear);
		tvMessage = (TextView) findViewById(R.id.updata_message_tv);
		setCancelable(true);
		// Back may close the dialog, but a tap outside does not.
		setCanceledOnTouchOutside(false);
	}
	
	public void setViewInfo(View.OnClickListener onclickConfirm) {
		linear.setOnClickListener(onclickConfirm);
	}
	
	/**
	 * For example, 42 sets the text to "下载中，请稍后:42%" and blocks the row. At 100 or above the bar
	 * is hidden and the row is clickable again, while the text keeps the last percentage shown.
	 */
	public void setProgress(int what) {
		progress.setProgress(what);
		if (what < 100) {
			tvMessage.setText("下载中，请稍后:" + what + "%");
			linear.setClickable(false);
			progress.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.GONE);
			linear.setClickable(true);
		}
	}
	

}
