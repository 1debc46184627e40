/*
 * A round button that fills a red ring clockwise while a seconds counter runs, with its text
 * chosen by a state string. resetNumber with "3" restarts the arc and the one-second counter; "4"
 * and "5" show endText and endTextSelf; any other state, null included, shows startText. Two
 * Handlers built in the instance initializer drive the animation and keep reposting until stopAll
 * removes their messages. Touches draw a pressed look and send message 0 to onclickHandler on
 * release.
 */
package com.elsanex.client.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elsanex.client.android.R;
import com.elsanex.client.android.utils.LogUtils;

/**
 * 圆圈倒计时
 * 
 */
public class CountDownView extends View {

	/**
	 * Angles run clockwise from 3 o'clock, so 180 starts at the left. A sweep of 541 is over 360
	 * and fills the whole disc. sweepAngle is the red sweep in degrees.
	 */
	private float startAngle = 180f, maxAngle = 541, sweepAngle = 0.01f, speed = 0.1f;
	private Paint paint, paintText, paintOnclick;
	private RectF rect = null, rectBg = null;
	private int arcWidth = 25, bgColor = Color.WHITE;
	private Handler hander, h;
	private float textWidth = 12;
	private int viewWidth, viewHeight;
	private int colorRed = Color.rgb(198, 71, 56), colorRund = Color.rgb(225, 219, 211),
			colorGray = Color.argb(100, 206, 206, 206);
	private Handler onclickHandler = null;
	private boolean isOnclickDown = false;
	/**
	 * endText is drawn in state "4" and endTextSelf in state "5".
	 */
	public String endText = "遗憾", endTextSelf = "领奖";

	public void setOnclickHandler(Handler h) {
		onclickHandler = h;
	}

	/**
	 * Every event is consumed. Actions other than down and up leave the pressed state as it is
	 * until endOnclick clears it.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isOnclickDown = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			isOnclickDown = false;
			invalidate();
			if (onclickHandler != null)
				onclickHandler.sendEmptyMessage(0);
			break;
		}
		return true;
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setDither(true);
		
		paintText = new Paint();
		paintText.setColor(colorRed);
		paintText.setAntiAlias(true);
		paintText.setDither(true);
		// Replaces the WHITE default with the app's white colour resource.
		bgColor = context.getResources().getColor(R.color.white);
		paintOnclick = new Paint();
		paintOnclick.setStyle(Paint.Style.FILL);
		paintOnclick.setAntiAlias(true);
		paintOnclick.setDither(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		LogUtils.logUpdata("view:" + w + "," + h);
		viewWidth = w;
		viewHeight = h;
		// The ring is a tenth of the width; e.g. w 200 gives arcWidth 20, an inner rect from 20 to
		// 180, and text size 50.
		arcWidth = (int) (w / 10f);
		rectBg = new RectF(0, 0, w, h);
		rect = new RectF(arcWidth, arcWidth, w - arcWidth, h - arcWidth);
		textWidth = w / 4f;
		paintText.setTextSize(textWidth);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(colorRund);
		// Layers a full beige disc and a red wedge of sweepAngle, then an inner disc in bgColor,
		// so only a ring of width arcWidth stays visible.
		canvas.drawArc(rectBg, startAngle, maxAngle, true, paint);
		paint.setColor(colorRed);
		canvas.drawArc(rectBg, startAngle, sweepAngle, true, paint);
		paint.setColor(bgColor);
		canvas.drawArc(rect, startAngle, maxAngle, true, paint);
		// When pressed, state "3" greys the inner disc; other states fill the button red with a
		// white centre.
		if (isOnclickDown) {
			if ("3".equals(state)) {
				paintOnclick.setColor(colorGray);
				canvas.drawArc(rect, 0, 360, true, paintOnclick);
			} else {
				paintOnclick.setColor(colorRed);
				canvas.drawArc(rectBg, 0, 360, true, paintOnclick);
				paintOnclick.setColor(Color.WHITE);
				canvas.drawArc(rect, 0, 360, true, paintOnclick);
			}

			LogUtils.logTakePhoto("点击:" + state + "," + countDonwTime);
		}
		// Metrics come from paintText at textWidth and give the baseline offset that centres each
		// label vertically.
		Paint.FontMetrics fm = paintText.getFontMetrics();
		if("4".equals(state)){
			paintText.setTextSize(textWidth);
			float painttotalWidth = paintText.measureText(endText);
			canvas.drawText(""+endText, viewWidth / 2 - painttotalWidth / 2.0f, viewHeight / 2 - (fm.bottom + fm.top) / 2.0f, paintText);
		}else if("5".equals(state)){
			paintText.setTextSize(textWidth);
			float painttotalWidth = paintText.measureText(endTextSelf);
			canvas.drawText(""+endTextSelf, viewWidth / 2 - painttotalWidth / 2.0f, viewHeight / 2 - (fm.bottom + fm.top) / 2.0f, paintText);
		}else if ("3".equals(state)) {
			paintText.setTextSize(textWidth);
			float painttotalWidth = paintText.measureText(countDonwTime + "秒");
			if (countDonwTime <= 9) {
				canvas.drawText(countDonwTime + "秒", viewWidth / 2 - painttotalWidth / 2.0f, (float) (viewHeight / 2.0 - (fm.bottom + fm.top) / 2.0), paintText);
			} else if (countDonwTime > 9) {

				canvas.drawText(countDonwTime + "秒", viewWidth / 2 - painttotalWidth / 2.0f, (float) (viewHeight
						/ 2.0F - (fm.bottom + fm.top) / 2.0), paintText);
			}
		} else {
			// The start label uses paint at a third of the width instead of paintText.
			paint.setTextSize(viewWidth / 3f);
			float totalWidth = paint.measureText(startText);
			paint.setColor(colorRed);
			canvas.drawText(startText, viewWidth / 2 - totalWidth / 2.0f, (float) (viewHeight / 2 - (fm.bottom + fm.top) / 2.0), paint);
		}

	}

	/**
	 * state stays null until resetNumber or initState3, so the first frames show startText.
	 */
	private String startText = "拍", state;

	private int colorText = Color.argb(255, 152, 140, 130);
	
	
	
	private String timeValues="00:00:00";
	
	/**
	 * 设置时间文本并重绘
	 * @param timeText
	 */
	public void startCountDownTime(String timeText){
		this.timeValues=timeText;
		invalidate();
	}
	
	
	public void stopAll() {
		LogUtils.logTime("stop--countview");
		// Stops both the arc and the seconds loop; resetNumber with "3" starts them again.
		hander.removeMessages(1);
		h.removeMessages(0);
	}

	private int countDonwTime = 0;	
	
	
	
	/**
	 * 切换圆圈倒计时状态，状态为3时开始倒计时
	 * @param countdownForBegun
	 * @param state
	 */
	public void resetNumber(int countdownForBegun, String state) {
		
		LogUtils.logTime("状态是" + state + "，重置:" + countdownForBegun);
		this.state = state;
		countDonwTime = countdownForBegun;
		// E.g. resetNumber(10, "3") shows 10秒 and removes any pending tick, so the first decrement
		// comes one second later. The counter does not redraw itself and relies on the arc loop's
		// invalidate calls.
		if ("3".equals(state)) {
			startRunArc(countdownForBegun);
			h.removeMessages(0);
			h.sendEmptyMessageDelayed(0, 1000);
			invalidate();
		} else if ("4".equals(state)) {
			
		} else if ("5".equals(state)) {
			
		}
	}

	/**
	 * Shows the count in state "3" without starting either loop, so the number stays fixed until
	 * resetNumber runs.
	 */
	public void initState3(int countdownForBegun) {
		LogUtils.logTime("initState3--状态是3，但是没人举牌");
		state = "3";
		countDonwTime = countdownForBegun;
		invalidate();
	}

	private void startRunArc(int fixTime) {
		sweepAngle = 0.01f;// 进度
		startAngle = 180f;
		maxAngle = 541;// 整个扇形
		// The step per arc message shrinks as the time grows; fixTime 10 gives about 0.614 degrees
		// per message.
		speed = 6.1370006f / (fixTime * 1.0f);
		hander.removeMessages(1);
		hander.sendEmptyMessage(1);
	}

	{
		// The instance initializer runs before the constructor body, so both handlers exist before
		// any method can use them.
		hander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				sweepAngle = sweepAngle + speed;
				// Reposts every millisecond, so sweepAngle keeps growing until stopAll or
				// startRunArc removes message 1.
				hander.sendEmptyMessageDelayed(1, 1);
				invalidate();
			}
		};

		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Keeps ticking after zero but clamps the value, so the label stops at 0秒.
				countDonwTime--;
				h.sendEmptyMessageDelayed(0, 1000);
				if (countDonwTime <= 0) {
					countDonwTime = 0;
				}
			}
		};
	}

	/**
	 * 结束按下状态并通知点击
	 */
	public void endOnclick() {
		// Acts only while pressed, so a release already handled in onTouchEvent is not reported
		// twice.
		if (isOnclickDown) {
			isOnclickDown = false;
			if (onclickHandler != null)
				onclickHandler.sendEmptyMessage(0);
		}
	}
}
