package com.elsanex.client.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.R;

import java.text.ParseException;
import java.util.Date;

/**
 * 用于展示可选的日期和时间
 *
 */
public class SelectDateDialog extends Dialog {
	/** 时间选择组件 */
	private TimePicker tp;
	/** 日期选择组件 */
	private DatePicker dateStart;
	/**传递过来的值*/
	private Date date = null;
	/** 取消*/
	private TextView tvCancle;
	/** 确定 */
	private TextView tvConfirm;
	
	
	public SelectDateDialog(Context context, int theme) {
		// The theme argument is ignored; this dialog always uses szd_dialog_02.
		super(context, R.style.szd_dialog_02);
		show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_date_dialog);
		tvConfirm = (TextView) findViewById(R.id.date_dialog_comfirm_tv);
		tvCancle = (TextView) findViewById(R.id.date_dialog_cancle_tv);
		
		tp = (TimePicker) findViewById(R.id.date_timePicker);
		dateStart = (DatePicker) findViewById(R.id.date_timePicker_yymmdd);
		tp.setIs24HourView(true);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// This reaches into the DatePicker's own view tree and hides the first field of its inner
		// row. It depends on how the platform builds that tree.
		LinearLayout ll=(LinearLayout) ((ViewGroup)dateStart.getChildAt(0)).getChildAt(0);//获取年月日部件
		ll.getChildAt(0).setVisibility(View.GONE);
	}
	
	/**
	 * 设置值，展示界面。
	 * @param time
	 */
	public void setViewInfo(final Handler handler , String time) {
		try {
			// If parsing fails, date stays null. Then no listener is bound, and neither button
			// responds.
			date = AppClass.dateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date != null) {
			tp.setCurrentHour(date.getHours());
			tp.setCurrentMinute(date.getMinutes());
			// The year comes from the parsed time too, so the picker offers that year's days. The
			// month is zero-based in both APIs.
			dateStart.init(date.getYear() + 1900,date.getMonth(), date.getDate(), null);
			tvCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// Without a handler, Confirm gets no listener.
			if (handler != null) {
				tvConfirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The parsed Date is changed in place and sent as msg.obj. Its year and
						// seconds stay as they were parsed. The day goes to 1 first, so that a 31st
						// does not carry the new month into the next one.
						dismiss();
						Message msg = handler.obtainMessage();
						date.setDate(1);
						date.setMonth(dateStart.getMonth());
						date.setDate(dateStart.getDayOfMonth());
						date.setHours(tp.getCurrentHour());
						date.setMinutes(tp.getCurrentMinute());
						msg.obj = date;
						handler.sendMessage(msg);
					}
				});
			}
			
		}
		
	}
	
	
	
	
	
}
