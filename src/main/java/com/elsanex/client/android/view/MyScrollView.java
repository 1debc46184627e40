/*
 * A ScrollView subclass with the two-argument constructor used by layout inflation. It overrides
 * no behaviour.
 */
package com.elsanex.client.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private float xLast, yLast;
	float xDistance, yDistance;
}
