/*
 * Shows up to three amount options as rows with radio buttons and returns the picked one to a
 * caller's Handler. Construction shows the dialog and builds the views; setViewValues must be
 * called after that to fill the rows, choose the default and bind the row clicks. The value of the
 * checked row is kept in nowValues, which the row listeners and setDefault update. The confirm
 * button sends it as a message with what 1 and the restart button as one with what 0, and each
 * then closes the dialog.
 */
package com.elsanex.client.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsanex.client.android.R;
import com.elsanex.client.android.utils.LogUtils;

import java.util.Arrays;

/**
 * 1.dialog单选控件
 *
 */
public class SZDSelectDialog extends Dialog {
	/** 确定、重选按钮*/
	private TextView tvConfirm, tvRestart;
	/** view组 */
	private RelativeLayout linearItem1, linearItem2, linearItem3;
	/** 每组标题 */
	private TextView tvVaues1, tvVaues2, tvVaues3, tvLine1, tvLine2;
	/** 每组按钮 */
	private RadioButton radio1, radio2, radio3;
	/** handler */
	private Handler handler;
	
	/**
	 * Value of the checked row; setViewValues replaces the initial "0" with one of the passed
	 * values through setDefault.
	 */
	private String nowValues = "0";
	
	public SZDSelectDialog(Context context, int theme) {
		super(context, theme);
		// Dialog.show() runs onCreate on the first show, so every view field is set before the
		// constructor returns and setViewValues can use them right away.
		show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.szd_dialog_select_style);
		setupView();
	}
	
	private void setupView() {
		linearItem1 	= (RelativeLayout) findViewById(R.id.szd_select_item_linear1);
		linearItem2 	= (RelativeLayout) findViewById(R.id.szd_select_item_linear2);
		linearItem3 	= (RelativeLayout) findViewById(R.id.szd_select_item_linear3);
		tvVaues1 	= (TextView) findViewById(R.id.szd_select_item_values_tv1);
		tvVaues2 	= (TextView) findViewById(R.id.szd_select_item_values_tv2);
		tvVaues3 	= (TextView) findViewById(R.id.szd_select_item_values_tv3);
		radio1 	= (RadioButton) findViewById(R.id.szd_select_item_radio1);
		radio2 	= (RadioButton) findViewById(R.id.szd_select_item_radio2);
		radio3 	= (RadioButton) findViewById(R.id.szd_select_item_radio3);
		tvConfirm 	= (TextView) findViewById(R.id.szd_select_confirm_tv);
		tvLine1 	= (TextView) findViewById(R.id.szd_select_item_betweenline1_tv);
		tvLine2 	= (TextView) findViewById(R.id.szd_select_item_betweenline2_tv);
		tvRestart 	= (TextView) findViewById(R.id.szd_select_restart_tv);
		// Only the two buttons are bound here; the rows get listeners in setViewValues, so they
		// ignore taps until it is called.
		tvConfirm.setOnClickListener(onclickConfirm());
		tvRestart.setOnClickListener(onclickRestart());
		
	}
	
	/**
	 * 给组件的点击事件
	 * @param valuesArray 
	 * @return
	 */
	private View.OnClickListener onclickItem(final String[] valuesArray) {
		return new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// Rows 2 and 3 check the array length, so a listener built from a shorter array
				// leaves nowValues and the radios alone; row 1 needs no check because
				// setViewValues binds only for one to three values. The background is swapped
				// along with the checked state because the selected look comes from the radio_cry
				// drawables.
				switch (v.getId()) {
				case R.id.szd_select_item_linear1:
					nowValues = valuesArray[0];
					radio1.setChecked(true);
					radio2.setChecked(false);
					radio3.setChecked(false);
					radio1.setBackgroundResource(R.drawable.radio_cry_selected);
					radio2.setBackgroundResource(R.drawable.radio_cry);
					radio3.setBackgroundResource(R.drawable.radio_cry);
					break;
					
				case R.id.szd_select_item_linear2:
					if (valuesArray.length > 1) {
						nowValues = valuesArray[1];
						radio1.setChecked(false);
						radio2.setChecked(true);
						radio3.setChecked(false);
						radio1.setBackgroundResource(R.drawable.radio_cry);
						radio2.setBackgroundResource(R.drawable.radio_cry_selected);
						radio3.setBackgroundResource(R.drawable.radio_cry);
					}
					break;
					
				case R.id.szd_select_item_linear3:
					if (valuesArray.length > 2) {
						nowValues = valuesArray[2];
						radio1.setChecked(false);
						radio2.setChecked(false);
						radio3.setChecked(true);
						radio1.setBackgroundResource(R.drawable.radio_cry);
						radio2.setBackgroundResource(R.drawable.radio_cry);
						radio3.setBackgroundResource(R.drawable.radio_cry_selected);
					}
					break;

				default:
					break;
				}
				
			}
		};
		
	}
	
	
	/**
	 * 设置组件的值并绑定事件
	 * @param valuesString 需要展示到界面的各组值 
	 * @param defaultValues 初始选中值
	 * @param myHandler
	 */
	public void setViewValues(final String [] valuesString , String defaultValues , Handler myHandler) {	
		LogUtils.logTakePhoto("识别多组结果:" + Arrays.toString(valuesString) + "," + valuesString.length);
		handler = myHandler;
		String[] valuesArray;
		// Only the first three values can be shown or picked; for {"10","20","30","40"} the "40"
		// is dropped and can no longer match as the default.
		if (valuesString.length > 3) {
			valuesArray = new String[]{valuesString[0],valuesString[1],valuesString[2]};
		} else {
			valuesArray = valuesString;
		}
		// Runs before the rows are filled so that nowValues already holds the default, and a
		// confirm without any row tap still returns it.
		setDefault(valuesArray, defaultValues);
		// The count decides which rows show: one value hides rows 2 and 3 and both dividers, two
		// hide row 3 and the second divider, three show everything.
		switch (valuesArray.length) {
		case 1:
			tvVaues1.setText(valuesArray[0] + "元");
			linearItem1.setOnClickListener(onclickItem(valuesArray));
			linearItem2.setVisibility(View.GONE);
			linearItem3.setVisibility(View.GONE);
			tvLine1.setVisibility(View.INVISIBLE);
			tvLine2.setVisibility(View.INVISIBLE);
			break;
		case 2:
			tvLine1.setVisibility(View.VISIBLE);
			tvVaues1.setText(valuesArray[0] + "元");
			tvVaues2.setText(valuesArray[1] + "元");
			linearItem1.setOnClickListener(onclickItem(valuesArray));
			linearItem2.setOnClickListener(onclickItem(valuesArray));
			tvLine1.setVisibility(View.VISIBLE);
			tvLine2.setVisibility(View.INVISIBLE);
			linearItem3.setVisibility(View.GONE);
			break;
		case 3:
			linearItem1.setVisibility(View.VISIBLE);
			linearItem2.setVisibility(View.VISIBLE);
			linearItem3.setVisibility(View.VISIBLE);
			tvVaues1.setText(valuesArray[0] + "元");
			tvVaues2.setText(valuesArray[1] + "元");
			tvVaues3.setText(valuesArray[2] + "元");
			tvLine1.setVisibility(View.VISIBLE);
			tvLine2.setVisibility(View.VISIBLE);
			linearItem1.setOnClickListener(onclickItem(valuesArray));
			linearItem2.setOnClickListener(onclickItem(valuesArray));
			linearItem3.setOnClickListener(onclickItem(valuesArray));
			break;
		default :
			break;
		}
	}
	
	/**
	 * 按初始值选中对应的组，未匹配时选中第一组
	 * @param valuesArray
	 * @param defluatValues
	 */
	private void setDefault(String[] valuesArray , String defluatValues) {
		// The loop keeps the last match and stays at 0 when nothing matches. For {"10","20","30"}
		// a default of "30" gives index 2, radio3 checked and nowValues "30"; a default of "99"
		// falls back to row 1 and "10".
		int defluatIndex = 0;
		for (int i =0;i<valuesArray.length;i++) {
			if (valuesArray[i].equals(defluatValues)) {
				defluatIndex = i;
			}
		}
		switch (defluatIndex) {
		case 0:
			radio1.setChecked(true);
			radio2.setChecked(false);
			radio3.setChecked(false);
			nowValues = valuesArray[0];
			radio1.setBackgroundResource(R.drawable.radio_cry_selected);
			radio2.setBackgroundResource(R.drawable.radio_cry);
			radio3.setBackgroundResource(R.drawable.radio_cry);
			break;
			
		case 1:
			radio1.setChecked(false);
			radio2.setChecked(true);
			radio3.setChecked(false);
			nowValues = valuesArray[1];
			radio1.setBackgroundResource(R.drawable.radio_cry);
			radio2.setBackgroundResource(R.drawable.radio_cry_selected);
			radio3.setBackgroundResource(R.drawable.radio_cry);
			break;
			
		case 2:
			radio1.setChecked(false);
			radio2.setChecked(false);
			radio3.setChecked(true);
			nowValues = valuesArray[2];
			radio1.setBackgroundResource(R.drawable.radio_cry);
			radio2.setBackgroundResource(R.drawable.radio_cry);
			radio3.setBackgroundResource(R.drawable.radio_cry_selected);
			break;

		default:
			break;
		}
	}
	
	private View.OnClickListener onclickRestart() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (handler != null) {
					// Both the message and the dismiss happen only when a Handler was given, so
					// without one this button leaves the dialog open.
					handler.sendMessage(handler.obtainMessage(0, nowValues));
					dismiss();
				}
			}
		};
	}
	
	/**
	 * 返回用户选择的信息
	 * @return
	 */
	private View.OnClickListener onclickConfirm() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// what 1 here against what 0 on restart lets the Handler tell a confirmed choice
				// from a reselect request; obj carries nowValues in both.
				handler.sendMessage(handler.obtainMessage(1, nowValues));
				dismiss();
			}
		};
	}
	
	public static void doCloseDialog() {
		
	}
	

}
