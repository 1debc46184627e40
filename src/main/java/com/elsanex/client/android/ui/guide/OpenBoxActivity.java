/*
 * Plays a treasure-box opening sequence and then shows the coin amount passed in through the
 * intent. showOpenBox starts the screen with the amount as a string. onCreate stretches the window
 * to the screen size, places the views in proportion to the screen height and parses that amount
 * into values. A tap on the button starts the key and background animations. When the key
 * animation ends, the lid animation starts, the key is hidden 500 ms later through the handler,
 * and either the coin body or the empty box rises. When the lid animation ends, the button shows
 * the result and its listener is swapped so that the next tap closes the screen.
 */
package com.elsanex.client.android.ui.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.BaseActivity;
import com.elsanex.client.android.R;

public class OpenBoxActivity extends BaseActivity {

	/**
	 * Intent extra that carries the coin amount as a string.
	 */
	public static final String OPEN_BOX_KEY = "open_box_key";

	/** 背景、箱身、底座、箱盖、钥匙、空箱 */
	private ImageView ivBg, ivBody, ivBase, ivLid, ivKey, ivEmpty;
	private Button btnOpen;
	/** 动画：钥匙、旋转、箱盖、箱身 */
	private Animation animaKey, animRotateReturn, animaLid, animBody;

	/**
	 * The message content is ignored: any message stops the key's fill-after animation and hides
	 * the key, which the key listener schedules 500 ms after the key animation ends.
	 */
	private Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ivKey.clearAnimation();
			ivKey.setVisibility(View.INVISIBLE);
		}

	};

	/** 金币数量 */
	private int values = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_open_box);

		// Forces the window to the full screen size taken from AppClass.
		WindowManager.LayoutParams para;
		para = getWindow().getAttributes();
		para.width = AppClass.screenWidth;
		para.height = AppClass.screenHeight;
		getWindow().setAttributes(para);

		ivBg = (ImageView) findViewById(R.id.open_box_bg_iv);

		ivBody = (ImageView) findViewById(R.id.open_box_bodys_iv);
		// The body and the empty box stay hidden until the key animation ends and one of them is
		// chosen.
		ivBody.setVisibility(View.INVISIBLE);

		ivBase = (ImageView) findViewById(R.id.open_box_base_iv);

		ivLid = (ImageView) findViewById(R.id.open_box_lid_iv);
		ivKey = (ImageView) findViewById(R.id.open_box_key_iv);
		ivKey.setVisibility(View.VISIBLE);

		btnOpen = (Button) findViewById(R.id.open_box_btn);

		ivEmpty = (ImageView) findViewById(R.id.open_box_bodys_empty_iv);
		ivEmpty.setVisibility(View.INVISIBLE);

		setupViewPosition();

		btnOpen.setClickable(true);
		btnOpen.setOnClickListener(onclickOpenBox());

		setupAnimation();

		AppClass.addActivity(this);
	}

	/** 控制段位图按屏幕等比重置位置 */
	private void setupViewPosition() {

		// Margins are fractions of the screen height; for a 1920 px height the key's top margin is
		// 192, the button's bottom margin is 19 and the body's top margin is 576.
		RelativeLayout.LayoutParams parKey = (RelativeLayout.LayoutParams) ivKey.getLayoutParams();
		parKey.topMargin = (int) (AppClass.screenHeight * 0.1f);
		ivKey.setLayoutParams(parKey);

		RelativeLayout.LayoutParams parBtn = (RelativeLayout.LayoutParams) btnOpen.getLayoutParams();
		parBtn.bottomMargin = (int) (AppClass.screenHeight * 0.01f);
		btnOpen.setLayoutParams(parBtn);

		RelativeLayout.LayoutParams parBody = (RelativeLayout.LayoutParams) ivBody.getLayoutParams();
		parBody.topMargin = (int) (AppClass.screenHeight * 0.3f);
		ivBody.setLayoutParams(parBody);

		// A missing extra gives 0. A non-numeric string such as "3.5" throws, and the exception is
		// caught, so values keeps its starting 0. A negative number parses and is later treated
		// like an empty box.
		String v = getIntent().getStringExtra(OPEN_BOX_KEY);
		if (v == null) {
			values = 0;
		} else {
			try {
				values = Integer.parseInt(v);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// getHeight is only meaningful after layout, so the empty box is placed here when focus is
		// gained rather than in onCreate; this runs again each time focus returns.
		if (hasFocus) {
			RelativeLayout.LayoutParams parEmpty = (RelativeLayout.LayoutParams) ivEmpty.getLayoutParams();
			// Centers the empty box on the 30% line; for a 1920 px screen and a 400 px image the
			// top margin is 576 - 200 = 376.
			parEmpty.topMargin = (int) ((AppClass.screenHeight * 0.3f) - (ivEmpty.getHeight() / 2));
			ivEmpty.setLayoutParams(parEmpty);
		}
	}

	/** 准备动画 */
	private void setupAnimation() {

		animaKey = AnimationUtils.loadAnimation(OpenBoxActivity.this, R.anim.trans_top_to_bottom_rotate);
		// 动画结束，锁住最终位置
		animaKey.setFillAfter(true);
		// 动画、状态监听
		animaKey.setAnimationListener(keyAnimListener());

		animRotateReturn = AnimationUtils.loadAnimation(OpenBoxActivity.this, R.anim.rotate_return);
		// This listener has no actions; the background rotation does not drive any later step.
		animRotateReturn.setAnimationListener(returnAnimListener());

		animaLid = AnimationUtils.loadAnimation(OpenBoxActivity.this, R.anim.trans_bottom_to_top);
		animaLid.setAnimationListener(lidAnimListener());

		animBody = AnimationUtils.loadAnimation(OpenBoxActivity.this, R.anim.translate_to_top);
	}

	private Animation.AnimationListener returnAnimListener() {
		return new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		};
	}

	private View.OnClickListener onclickOpenBox() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Clears any leftover lid animation before the lid is shown again for the new
				// sequence.
				ivLid.clearAnimation();
				ivKey.startAnimation(animaKey);
				ivKey.setVisibility(View.VISIBLE);

				ivBg.startAnimation(animRotateReturn);
				ivLid.setVisibility(View.VISIBLE);

				ivBody.setVisibility(View.INVISIBLE);
				ivEmpty.setVisibility(View.INVISIBLE);

				// Blocks further taps while the animations run; showOpenResoult makes the button
				// clickable again.
				btnOpen.setClickable(false);
			}
		};
	}

	/** 钥匙旋转动画监听 */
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

				// The key's end triggers the lid, and the key itself is hidden by the handler half
				// a second later.
				ivLid.startAnimation(animaLid);
				h.sendEmptyMessageDelayed(0, 500);

				// A value of 0 or less shows the rising empty box; any positive value shows the
				// rising coin body instead.
				if (values <= 0) {
					ivEmpty.setVisibility(View.VISIBLE);
					ivEmpty.startAnimation(animBody);
					ivBody.setVisibility(View.INVISIBLE);
				} else {
					ivBody.setVisibility(View.VISIBLE);
					ivBody.startAnimation(animBody);
					ivEmpty.setVisibility(View.INVISIBLE);
				}
			}
		};
	}

	/** 箱盖移动动画监听 */
	private Animation.AnimationListener lidAnimListener() {
		return new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				ivLid.setVisibility(View.INVISIBLE);
				// Removes the body's animation at the lid's end, so the body is drawn at its
				// laid-out position.
				ivBody.clearAnimation();
				showOpenResoult();
			}
		};
	}

	protected void showOpenResoult() {

		// The text uses the same rule as the key listener, so the message always matches the image
		// that rose.
		if (values <= 0) {
			btnOpen.setText("哎，开到了空宝箱！");
		} else {
			btnOpen.setText("哇，获得" + values + "金币！");
		}

		btnOpen.setClickable(true);
		// Swaps the listener so that a second tap closes the screen instead of replaying the
		// sequence.
		btnOpen.setOnClickListener(onclickComplete());
	}

	private View.OnClickListener onclickComplete() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		};
	}

	@Override
	public void initView() {

	}

	@Override
	public void initCache() {

	}

	@Override
	public void initData() {

	}

	/**
	 * A null amount is sent as "0"; any other string is passed through unchanged and is only
	 * checked when setupViewPosition parses it.
	 */
	public static void showOpenBox(Context context, String values) {

		Intent i = new Intent(context, OpenBoxActivity.class);
		i.putExtra(OPEN_BOX_KEY, null == values ? "0" : values);
		context.startActivity(i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the registration made with AppClass.addActivity in onCreate.
		AppClass.destory(this);
	}

}
