/*
 * Draws a camera framing overlay: four translucent grey bands around an inner window plus green
 * corner marks. onSizeChanged derives all geometry from the view size, so onDraw depends on it
 * having run. For a 1000×2000 view: top 100, left 50, right 950, paintWidth 2.5, bottom 1995,
 * lineLength 50.
 */
package com.elsanex.client.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 拍照取景框
 * 
 */
public class CameraRectView extends View {
	private Paint paint;
	private int bgColor = Color.argb(100, 50, 50, 50), greenColor = Color.argb(255, 0, 255, 0);
	private int viewWidth, viewHeight;
	private Rect rectTop = null, rectLeft = null, rectRight = null, rectBottom = null;
	private int top = 0, left = 0, right = 0, bottom = 0, lineLength = 50;
	private float paintWidth = 0;

	public CameraRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;

		paint.setStrokeWidth(w / 200f);
		// Half the stroke width set just above, used to shift line ends so the corner strokes
		// meet.
		paintWidth = w / 400f;

		// 计算上，左，右，下
		top = (int) (h * 0.05f);
		// The bottom band is only about two stroke widths thick, so the window reaches almost to
		// the bottom edge.
		bottom = (int) (h - paintWidth * 2);
		left = (int) (w * 0.05f);
		right = (int) (w * 0.95f);

		// The top band spans the full width, the side bands fill between top and bottom, and the
		// bottom band only spans left to right, leaving its two corners open.
		rectTop = new Rect(0, 0, w, top);
		rectLeft = new Rect(0, top, left, bottom);
		rectRight = new Rect(right, top, w, bottom);
		rectBottom = new Rect(left, bottom, right, h);
		lineLength = (int) (viewWidth / 20f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(bgColor);

		canvas.drawRect(rectTop, paint);
		canvas.drawRect(rectLeft, paint);
		canvas.drawRect(rectRight, paint);
		canvas.drawRect(rectBottom, paint);
		paint.setColor(greenColor);
		// The stroke is set again because the final grey lines widen it, and that width would
		// otherwise carry into the next frame.
		paint.setStrokeWidth(viewWidth / 200f);
		// 左上
		canvas.drawLine(left - paintWidth, top, left + lineLength - paintWidth, top, paint);
		canvas.drawLine(left, top, left, top + lineLength, paint);
		// 右上
		canvas.drawLine(right - lineLength, top, right - paintWidth, top, paint);
		canvas.drawLine(right, top - paintWidth, right, top + lineLength, paint);
		// 左下
		canvas.drawLine(left - paintWidth, bottom + paintWidth, left + lineLength - paintWidth, bottom + paintWidth,
				paint);
		canvas.drawLine(left, bottom + paintWidth * 2, left - paintWidth, bottom - lineLength, paint);
		// 右下
		canvas.drawLine(right - paintWidth, bottom + paintWidth, right - lineLength, bottom + paintWidth, paint);
		canvas.drawLine(right - paintWidth, bottom - lineLength, right - paintWidth, bottom + lineLength, paint);
		paint.setColor(bgColor);
		paint.setStrokeWidth(viewWidth / 160f);
		// These shade the bottom corners the bottom band leaves open; with height 2000 both ends
		// sit at y 1997.5, so each is a horizontal stroke.
		canvas.drawLine(0, bottom + paintWidth, left - paintWidth, viewHeight - paintWidth, paint);
		canvas.drawLine(right, bottom + paintWidth, viewWidth, viewHeight - paintWidth, paint);
		

	}

}
