/*
 * Shows a modal dialog as soon as it is constructed, with a fixed style. Its content is an
 * ImageView that runs the frame animation animation_progress. The animation starts in onCreate,
 * which the first show() triggers, and stops in dismiss().
 */
package com.elsanex.client.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.elsanex.client.android.R;

public class ProgressNetwork extends Dialog {
	private Context context = null;
	private AnimationDrawable					animaDraw = null;

	public ProgressNetwork(Context context, int theme) {
		super(context, R.style.szd_dialog_02);
		this.context = context;
		// Calling show() here runs onCreate, so constructing the dialog is enough to display it
		// and start the animation.
		this.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.animation_progress);
		animaDraw = (AnimationDrawable) iv.getDrawable();
		animaDraw.start();
		this.setContentView(iv);
		this.setCancelable(true);
		// The back key can cancel the dialog, but touches outside it cannot.
		this.setCanceledOnTouchOutside(false);
	}
	@Override
	public void dismiss() {
		
		super.dismiss();
		// animaDraw stays null until onCreate has run.
		if(animaDraw!=null)
		{
			animaDraw.stop();
		}
	}

}
