/*
 * Draws a progress bar with three steps. A grey track runs from the centre of the left circle to
 * the right edge. Three filled circles sit at the left, the middle and the right, and white inner
 * discs turn the middle and right ones into rings. A colorYello line grows along the track with
 * currentProgress. onSizeChanged builds every rectangle from the view size, and onDraw reads them,
 * so drawing depends on a size pass having run first.
 */
package com.elsanex.client.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressDrawView extends View {

	
	private int colorYello=Color.rgb(255, 112, 14);
	private int colorBackage=Color.argb(255, 200, 200, 200);
	private int roundSize=3;
	private float lineWidth=10;
	private Paint paint;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Fraction of the view width. The constructor leaves it at 0.3 until setCurrentPorgess is
	 * called.
	 */
	private float currentProgress=0.3f;
	private RectF rectLeft;
	private RectF rectCenter;
	private RectF rectRight;
	private RectF rectCenterBG;
	private RectF rectRightBG;
	public ProgressDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint= new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(colorYello);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth=w;
		this.viewHeight=h;
		paint.setStrokeWidth(viewWidth/3.0f);
		// The track thickness scales with the width, so a 700 px wide view gets a 10 px line.
		lineWidth=viewWidth/70.0f;
		rectLeft= new RectF(0, 0	, h, h);
		// The three circles are squares of side h. For w=700 and h=60 they span 0–60, 320–380 and
		// 640–700, and the integer division gives (700-60)/2 = 320.
		rectCenter=new RectF((w-h)/2	,0	,(w+h)/2	,h);
		rectRight=new RectF(w-h	, 0	, w, h);
		
		// This is the ring thickness. For h=60 it is 5, so each inner disc is inset by 5 px on
		// every side.
		roundSize=(int) (h/12.0f);
		rectCenterBG=new RectF(rectCenter.left+roundSize, rectCenter.top+roundSize, rectCenter.right-roundSize, rectCenter.bottom-roundSize);
		rectRightBG= new RectF(rectRight.left+roundSize, rectRight.top+roundSize, rectRight.right-roundSize, rectRight.bottom-roundSize);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 画底色
		paint.setColor(colorBackage);
		paint.setStrokeWidth(lineWidth);
		// rectLeft.right/2 equals h/2, the centre of the left circle, so the track starts inside
		// that circle.
		canvas.drawLine(rectLeft.right/2, viewHeight/2, viewWidth, viewHeight/2, paint);
		// 画三个圆点
		paint.setColor(colorYello);
		paint.setStrokeWidth(viewWidth/3.0f);
		canvas.drawArc(rectLeft, 0	, 360, true, paint);
		canvas.drawArc(rectCenter, 0	, 360, true, paint);
		canvas.drawArc(rectRight, 0	, 360, true, paint);
		// 再画内部需要变的长度,先画白底
		paint.setColor(Color.WHITE);
		// Below half, the middle circle is still hollowed out, and the line ends at width*progress
		// - 6.5*roundSize. For 700, 0.3 and 5 that gives 210 - 32.5 = 177.5.
		if(currentProgress<0.5f)
		{
			canvas.drawArc(rectCenterBG, 0	, 360, true, paint);
			paint.setColor(colorYello);
			paint.setStrokeWidth(lineWidth);
			canvas.drawLine(rectLeft.right/2, viewHeight/2,(viewWidth*currentProgress-roundSize*6.5f), viewHeight/2, paint);
		}else if(currentProgress>=0.5f&&currentProgress<1.0f)
		{
			paint.setColor(colorYello);
			paint.setStrokeWidth(lineWidth);
			canvas.drawLine(rectLeft.right/2, viewHeight/2,(viewWidth*currentProgress-roundSize*14f), viewHeight/2, paint);
		}else
		{
			paint.setColor(colorYello);
			paint.setStrokeWidth(lineWidth);
			canvas.drawLine(rectLeft.right/2, viewHeight/2,(viewWidth*currentProgress-roundSize*6.5f), viewHeight/2, paint);
		}
		// The right circle is hollowed last in every branch, so its white disc covers any line end
		// that reaches it.
		paint.setColor(Color.WHITE);
		canvas.drawArc(rectRightBG, 0	, 360, true, paint);
	}

	/**
	 * The value is stored without clamping, and invalidate() schedules onDraw so the new length
	 * appears.
	 */
	public void setCurrentPorgess(float progress)
	{
		currentProgress=progress;
		invalidate();
	}
}
