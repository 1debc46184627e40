package com.elsanex.client.android.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.R;

/**
 * 运用在轮播图中，翻页到哪个图片，就会将其标记选中
 *
 */
public class ScrollImgIndex {

	/** 总数*/
	private int length;
	/** 包围标签 */
	private LinearLayout linearLayouat;
	private Context context;
	private LinearLayout.LayoutParams par;
	
	public ScrollImgIndex(int resLength,LinearLayout linear ,Context mContext) {
		length = resLength;
		linearLayouat = linear;
		context = mContext;
		// No dots are added for a null layout or for fewer than two images. The first dot starts
		// selected.
		if (linearLayouat != null && length >= 2) {
			// Each dot is 15 dp square with a 3 dp right margin. At density 2.0 that is 30 px with
			// a 6 px margin.
			par = new LinearLayout.LayoutParams((int)(15.0f * AppClass.screenDensity), (int)(15.0f * AppClass.screenDensity));
			ImageView ivPress = new ImageView(mContext);
			ivPress.setImageResource(R.drawable.img_index_select);
			par.rightMargin = (int)(3.0f * AppClass.screenDensity);
			par.gravity = Gravity.CENTER_VERTICAL;
			ivPress.setLayoutParams(par);
			linearLayouat.addView(ivPress);
			// This adds length - 1 unselected dots after the selected first one.
			for (int i = 0; i < length - 1;i ++) {
				ImageView iv = new ImageView(context);
				iv.setLayoutParams(par);
				iv.setImageResource(R.drawable.img_index);
				linearLayouat.addView(iv);
			}
		}
	}
	
	/**
	 * 选中某位置
	 * @param index
	 */
	public void select(int index) {
		
		// Every call rebuilds all dots with the shared params. An index outside 0..length-1 leaves
		// all dots unselected. Without params (a null layout or fewer than two images) there are
		// no dots.
		if (par == null) {
			return;
		}
		linearLayouat.removeAllViews();
		for (int i = 0; i < length;i ++) {
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(par);
			if (index == i) {
				iv.setImageResource(R.drawable.img_index_select);
			} else {
				iv.setImageResource(R.drawable.img_index);
			}
			linearLayouat.addView(iv);
		}
		
	}
	
	
	
}
