/*
 * A box-opening reward dialog. The constructor shows it, and onCreate binds the images and the
 * button and loads three animations. Tapping the button drops the key and spins the background.
 * When the key animation ends, the lid animation starts, and h hides the key 500 ms later. When
 * the lid animation ends, handler writes the reward text from gold, so setView must be called
 * before that point.
 */
package com.elsanex.client.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.elsanex.client.android.R;

public class PerDayPariseDialog extends Dialog {

	private Button btnOpen;

	private Context context;

	private Animation animaKey;

	private Animation animRotateReturn;

	private Animation animaLid;

	private ImageView ivBg, ivBody, ivBase, ivLid, ivKey;

	/**
	 * Set by setView and read only when the lid animation ends.
	 */
	private int gold;

	public PerDayPariseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.show();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_open_box);

		ivBg = (ImageView) findViewById(R.id.open_box_bg_iv);
		ivBody = (ImageView) findViewById(R.id.open_box_bodys_iv);
		ivBase = (ImageView) findViewById(R.id.open_box_base_iv);
		ivLid = (ImageView) findViewById(R.id.open_box_lid_iv);
		ivKey = (ImageView) findViewById(R.id.open_box_key_iv);
		btnOpen = (Button) findViewById(R.id.open_box_btn);

		btnOpen.setClickable(true);
		btnOpen.setOnClickListener(onclickOpenBox());
		setupAnimation();
	}

	private void setupAnimation() {
		animaKey = AnimationUtils.loadAnimation(context, R.anim.trans_top_to_bottom_rotate);
		// fillAfter keeps the key at its end position until h clears the animation.
		animaKey.setFillAfter(true);
		animaKey.setAnimationListener(keyAnimListener());

		animRotateReturn = AnimationUtils.loadAnimation(context, R.anim.rotate_return);

		animaLid = AnimationUtils.loadAnimation(context, R.anim.trans_bottom_to_top);
		animaLid.setAnimationListener(lidAnimListener());
	}

	private View.OnClickListener onclickOpenBox() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// rotate
				ivKey.startAnimation(animaKey);
				ivKey.setVisibility(View.VISIBLE);
				ivBg.setBackgroundResource(R.drawable.box_effect_bg22);
				ivBg.startAnimation(animRotateReturn);
				ivLid.setVisibility(View.VISIBLE);
			}
		};

	}

	/**
	 * Stores the amount shown at the end. It can be called any time before the lid animation
	 * finishes.
	 */
	public void setView(int gold) {
		this.gold = gold;
	}

	private Animation.AnimationListener keyAnimListener() {
		return new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				ivKey.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ivLid.startAnimation(animaLid);
				// The delay hides the key half a second after the lid starts moving.
				// clearAnimation drops the fill-after transform before hiding it.
				h.sendEmptyMessageDelayed(0, 500);
			}
		};
	}

	private Handler h = new Handler() {
		public void handleMessage(Message msg) {
			ivKey.clearAnimation();
			ivKey.setVisibility(View.INVISIBLE);
		};
	};

	private Animation.AnimationListener lidAnimListener() {
		return new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The message code 100 is ignored, because handler reacts to any message.
				handler.sendEmptyMessage(100);
				ivLid.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		};
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The amount is written into the message text, so a gold of 30 shows 30. Zero or a
			// negative amount shows the empty-box text instead.
			if (gold <= 0) {
				btnOpen.setText("遗憾，开了个空宝箱！");
			} else {
				btnOpen.setText("恭喜，获得" + gold + "金币！");
			}

		};
	};

}
