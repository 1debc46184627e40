/*
 * Lets the user pick one of four product spec rows and reports the text of the picked row through
 * an optional Handler. The rows and both buttons are bound as soon as the layout is set in
 * onCreate, which the constructor triggers by calling show(). A row tap records the row's text in
 * nowValues, and the confirm or cancel button sends it with what 1 or 0 and then closes the
 * dialog.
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

/**
 * 选择商品规格
 *
 */
public class SelectGoodsDialog extends Dialog {
	/** 确定、取消按钮*/
	private TextView tvConfirm, tvCancle;
	/** view组 */
	private RelativeLayout linearItem1, linearItem2, linearItem3, linearItem4;
	/** 每组标题 */
	private TextView tvVaues1, tvVaues2, tvVaues3, tvVaues4;
	/** 每组按钮 */
	private RadioButton radio1, radio2, radio3, radio4;
	/**handler*/
	private Handler handler;
	/** 缺省为0*/
	private String nowValues = "0";
	
	public SelectGoodsDialog(Context context, int theme) {
		super(context, theme);
		show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_goods_select_dialog);
		setupView();
	}
	
	private void setupView() {
		linearItem1 	= (RelativeLayout) findViewById(R.id.goods_select_item_linear1);
		linearItem2 	= (RelativeLayout) findViewById(R.id.goods_select_item_linear2);
		linearItem3 	= (RelativeLayout) findViewById(R.id.goods_select_item_linear3);
		linearItem4 	= (RelativeLayout) findViewById(R.id.goods_select_item_linear4);
		tvVaues1 	= (TextView) findViewById(R.id.goods_select_item_values_tv1);
		tvVaues2 	= (TextView) findViewById(R.id.goods_select_item_values_tv2);
		tvVaues3 	= (TextView) findViewById(R.id.goods_select_item_values_tv3);
		tvVaues4 	= (TextView) findViewById(R.id.goods_select_item_values_tv4);
		radio1 	= (RadioButton) findViewById(R.id.goods_select_item_radio1);
		radio2 	= (RadioButton) findViewById(R.id.goods_select_item_radio2);
		radio3 	= (RadioButton) findViewById(R.id.goods_select_item_radio3);
		radio4 	= (RadioButton) findViewById(R.id.goods_select_item_radio4);
		tvConfirm 	= (TextView) findViewById(R.id.goods_select_confirm_tv);
		tvCancle 	= (TextView) findViewById(R.id.goods_select_restart_tv);
		tvConfirm.setOnClickListener(onclickConfirm());
		tvCancle.setOnClickListener(onclickRestart());
		
		// One listener per row, all with the same behaviour; the switch on the view id picks the
		// row.
		linearItem1.setOnClickListener(onclickItem());
		linearItem2.setOnClickListener(onclickItem());
		linearItem3.setOnClickListener(onclickItem());
		linearItem4.setOnClickListener(onclickItem());
	}
	
	/**
	 * Optional: without a Handler both buttons still close the dialog but send nothing.
	 */
	public void setHandler(Handler mHandler) {
		handler = mHandler;
	}
	
	/**
	 * 给组件的点击事件
	 * @return
	 */
	private View.OnClickListener onclickItem() {
		return new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// A click checks that row's radio button, clears the other three and takes that
				// row's values text as nowValues.
				switch (v.getId()) {
				case R.id.goods_select_item_linear1:
					radio1.setChecked(true);
					radio2.setChecked(false);
					radio3.setChecked(false);
					radio4.setChecked(false);
					// The value is read from the row's TextView at tap time, so it is whatever
					// text the layout or other code put there.
					nowValues = tvVaues1.getText().toString();
					break;
					
				case R.id.goods_select_item_linear2:
					radio1.setChecked(false);
					radio2.setChecked(true);
					radio3.setChecked(false);
					radio4.setChecked(false);
					nowValues = tvVaues2.getText().toString();
					break;
					
				case R.id.goods_select_item_linear3:
					radio1.setChecked(false);
					radio2.setChecked(false);
					radio3.setChecked(true);
					radio4.setChecked(false);
					nowValues = tvVaues3.getText().toString();
					break;
					
				case R.id.goods_select_item_linear4:
					radio1.setChecked(false);
					radio2.setChecked(false);
					radio3.setChecked(false);
					radio4.setChecked(true);
					nowValues = tvVaues4.getText().toString();
					break;

				default:
					break;
				}
				
			}
		};
		
	}
	
	private View.OnClickListener onclickRestart() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends what 0 so the receiver can tell a cancel from a confirm; the dialog closes
				// either way.
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(0, nowValues));
				}
				dismiss();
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
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(1, nowValues));
				}
				dismiss();
			}
		};
	}
	

}
