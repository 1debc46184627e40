/*
 * Draws a grey disc with the start text until setAllData is called, then scrolls a column of
 * random numbers downward by moving currentY from a Handler loop. setAllData fills list, resets
 * state, starts the loop and returns a CompleteListener. Passing a non-empty result to that
 * listener sets isEnd, after which the next tick trims list and stops the loop after one last
 * step. Text size and viewWidth come from onSizeChanged, so layout must happen before setAllData.
 */
package com.elsanex.client.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.elsanex.client.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * 翻盘视图
 * 
 */
public class AutoScrollView extends View {

	private Context context;
	private Paint paint;
	private ArrayList<String> list;// 随机数列表
	private float height = 0, heightSpace = 1.2f;// 数字的高度，数字之间的间隔高度
	private int viewWidth, viewHeight;
	private boolean isStart = false;
	private float currentY = 0f;// 当前画布中心高度
	private Rect rect;// 中心圆矩形

	private String startTxt = "开奖";// 起始文本，就是开始的时候一个静态的圆环，显示开奖的字样
	private int currentPosition = 0;// 当前画布中心数值下标，不一定需要，暂时保留
	private float speed = 1;// 每次绘画的下落坐标距离,不需要的话，直接改变坐标后，调用invaliate()方法

	private float totalSpace = 0;

	public String resoult;

	/**
	 * Each message moves the column 5 px down and redraws. Message 0 reposts itself with no delay
	 * until isEnd; message 1 is the final frame and posts nothing.
	 */
	private Handler delayHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			 speed=5;
			currentY = currentY + speed;
			invalidate();
			if (msg.what == 1) {
				return;
			}
			if (isEnd) {
				// The count of 5 px steps from 0 to currentY; e.g. currentY 12 gives 3. A count at
				// or past list.size() leaves the list unchanged.
				currentPosition = getTimes(0, currentY, speed);
				if (currentPosition < list.size()) {
					list = new ArrayList<String>(list.subList(0, currentPosition));
				}
				LogUtils.logPrize(currentPosition + "--停止绘制结果:" + list);
				delayHandler.sendEmptyMessage(1);
			} else {
				delayHandler.sendEmptyMessage(0);
			}
		}
	};

	public AutoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setDither(true);
		paint.setAntiAlias(true);
		isStart = false;
	}

	/**
	 * 随机数，参数为布局总拍就行
	 * 
	 * @param averageJoiners
	 * @return
	 */
	public CompleteListener setAllData(int averageJoiners) {
		list = new ArrayList<String>();// 初始化随机数列表
		Random random = new Random();
		// n entries, each from 1 to n; e.g. averageJoiners 3 gives values in 1..3.
		for (int i = 0; i < averageJoiners; i++) {
			list.add(random.nextInt(averageJoiners) + 1 + "");
		}
		LogUtils.logPrize("随机数组:" + list);
		isEnd = false;
		currentPosition = 0;
		currentY = 0;

		Paint.FontMetrics fm = paint.getFontMetrics();
		// Line height of one number, used as the base for the 1.2× row spacing in onDraw.
		height = (float) Math.ceil(fm.descent - fm.top);

		rect = new Rect((int) (viewWidth / 2 - height), 0, (int) (viewWidth / 2 + height), viewHeight);
		// Clearing pending ticks first keeps a repeat call from running two loops at once.
		delayHandler.removeMessages(0);
		delayHandler.sendEmptyMessage(0);
		// 计算
		totalSpace = height * heightSpace * list.size();
		isStart = true;
		invalidate();
		return listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		paint.setTextSize(w / 3.0f);
		paint.setStrokeWidth(w / 3.0f);
		viewWidth = w;
		viewHeight = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.GRAY);
		Paint.FontMetrics fm = paint.getFontMetrics();
		paint.setStrokeWidth(viewWidth / 3.0f);
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, paint);
		if (!isStart) {
			paint.setColor(Color.RED);
			// Baseline at viewHeight/2 - (bottom+top)/2 centres the glyphs vertically on the disc.
			canvas.drawText(startTxt, viewWidth / 2 - paint.measureText(startTxt) / 2.0f, viewHeight
					/ 2 - (fm.bottom + fm.top) / 2.0f, paint);
			return;
		}
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				paint.setColor(Color.RED);
				// Item i sits at currentY - height*1.2*i, so later items are higher; with height
				// 40 and currentY 100, items 0, 1 and 2 are drawn at 100, 52 and 4.
				canvas.drawText(list.get(i), viewWidth / 2.0f - paint.measureText(list.get(i)) / 2.0f, currentY
						- height * heightSpace * i, paint);
			}
		}
	}

	public interface CompleteListener {
		public void complete(String res);
	}

	private boolean isEnd = false;

	/**
	 * 收到结果后停止滚动
	 */
	private CompleteListener listener = new CompleteListener() {

		@Override
		public void complete(String res) {
			// A null or empty result is ignored and the column keeps scrolling.
			if (!TextUtils.isEmpty(res)) {
				isEnd = true;
				resoult=res;
			}
		}
	};

	public void setNotFull(){
		
		
	}
	/**
	 * Counts subtractions of d until end is no longer above init; init 0, end 12, d 5 goes 7, 2,
	 * -3 and returns 3.
	 */
	private static int getTimes(float init, float end, float d) {
		int i = 0;
		while (end > init) {
			end -= d;
			i++;
		}
		return i;
	}

}
