/*
 * Covers the view with a scratch-off layer. The cover is either a translucent black fill or
 * bitmapSource's colours with a fixed alpha, scaled to the view. That cover is copied into
 * bitmapEraser, and bitmapEraser is what onDraw paints. Finger strokes draw a path onto that copy
 * with a paint that clears alpha, which uncovers whatever lies beneath the view. Two bounding
 * boxes track where the finger went. Once a handler is set, the first touch down is sent to it and
 * does not erase; erasing starts from the next gesture.
 */
package com.elsanex.client.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 可刮开的遮罩view，手指划过的地方会被擦除 **/
public class SZDEraserView extends View {

	Context		selfContext							= null;										// 上下文
	Paint paintEraser = null;										// 橡皮檫时用到的画笔
	Bitmap bitmapBG = null;										// 需要处理的背景图
	Bitmap bitmapEraser = null;										// 被擦除的bitmap
	Canvas canvasEraser = null;										// 用来擦除背景图的canvas
	public Bitmap			bitmapSource						= null;										// mask或者遮罩背景图
	public float          startX,startY,endX,endY;
	
	Path											pathEraser							= null;										// 擦除的路径
	RectF rectfEraser = null;											// 擦除的矩形区域
	public float 										floatXStart							= 0;
	public float 										floatYStart							= 0;
	float 										floatXEnd								= 0;
	public float 										floatYEnd								= 0;
	Rect													rectEraser							= null;										// 擦除的矩形区域
	public int									paintWidth							= 25;									// 绘制时的宽度
	public int									viewWidth								= 0;										// 绘制的宽度
	public int									viewHeight							= 0;										// 绘制的高度
	private Handler	handler	= null;										// 点击事件的handler
	private boolean								isFirsitEvent						= false;										// 是否是第一次touch事件
	private boolean								isOnclickFirst					= true;							// 是否是第一次点击事件
	
	public SZDEraserView(Context context, AttributeSet attrs) {

		super(context, attrs);
		this.selfContext = context;
		this.doInit();

	}

	/** 初始化橡皮擦用到的画笔 **/
	private void doInit() {
		paintEraser = new Paint();
		// Under DST_IN the result alpha is the destination alpha times the source alpha. With the
		// source alpha at 0, every pixel under the stroke becomes transparent.
		paintEraser.setAlpha(0);
		paintEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		paintEraser.setAntiAlias(true);
		paintEraser.setDither(true);
		paintEraser.setStyle(Paint.Style.FILL_AND_STROKE);
		paintEraser.setStrokeJoin(Paint.Join.ROUND);
		paintEraser.setStrokeCap(Paint.Cap.ROUND);
		paintEraser.setStrokeWidth(paintWidth);
	}

	private Bitmap createBitmapFromARGB(int colorARGB, int width, int height) {
		// The array holds one int per pixel, so a 400x300 view needs 120000.
		int[] argb = new int[width * height];
		for (int i = 0; i < argb.length; i++) {
			argb[i] = colorARGB;
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_4444);
	}

	/** 重置canvas， 并且重新创建上面所有的一些对象 **/
	public void doResetCanvas() {
		// The setRigion box starts as a single point at the centre, so it always contains the
		// centre.
		this.endX= viewWidth/2;
		this.endY= viewHeight/2;
		this.startX= viewWidth/2;
		this.startY= viewHeight/2;
		// An existing bitmapBG is reused. onSizeChanged nulls it so the cover is rebuilt at the
		// new size.
		if (this.bitmapSource == null) {

			if (bitmapBG == null) {
				bitmapBG = this.createBitmapFromARGB(Color.argb(125, 0, 0, 0), viewWidth, viewHeight);// 创建一个半透明的黑色图
			}
		} else {

			if (this.bitmapBG == null) {
				int intColorTemp = Color.argb(136, 0, 255, 0);
				int[] argbTemp = new int[this.bitmapSource.getWidth() * this.bitmapSource.getHeight()];
				bitmapSource.getPixels(argbTemp, 0, this.bitmapSource.getWidth(), 0, 0, this.bitmapSource.getWidth(), this.bitmapSource.getHeight());
				for (int i = 0; i < argbTemp.length; i++) {
					// Each pixel keeps its RGB and takes intColorTemp's alpha of 136. The mask
					// discards intColorTemp's colour channels.
					argbTemp[i] = (intColorTemp & 0xff000000) | (argbTemp[i] & 0x00ffffff); // 替换像素的透明度
				}
				this.bitmapBG = Bitmap.createBitmap(argbTemp, this.bitmapSource.getWidth(), this.bitmapSource.getHeight(), Bitmap.Config.ARGB_8888);
				
				// Scaling to the view size keeps bitmapEraser aligned with touch coordinates.
				bitmapBG = Bitmap.createScaledBitmap(bitmapBG, viewWidth, viewHeight, true);
			}
		}

		bitmapEraser = Bitmap.createBitmap(this.bitmapBG.getWidth(), this.bitmapBG.getHeight(), Bitmap.Config.ARGB_8888);
		canvasEraser = new Canvas();
		canvasEraser.setBitmap(bitmapEraser);
		// The start values sit at the far edge and the end values at zero, so the first touched
		// point sets both sides of the box.
		floatXStart = this.viewWidth;
		floatYStart = this.viewHeight;
		floatXEnd = 0;
		floatYEnd = 0;
		// Strokes modify only this copy, so bitmapBG stays intact for the next reset.
		canvasEraser.drawBitmap(bitmapBG, 0, 0, null);

		pathEraser = new Path();
		rectfEraser = null;
		rectEraser = null;
		this.invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		this.viewWidth = w;
		this.viewHeight = h;
		// Built again at the new size.
		bitmapBG = null;
		doResetCanvas();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Before the first size pass nothing has been built, so nothing is drawn.
		if (canvasEraser != null) {

			canvas.drawBitmap(bitmapEraser, 0, 0, null);
		}
		super.onDraw(canvas);
	}

	/** 随着滑动动态获取擦除的矩形区域 **/
	private void doGetEraseRect(float x, float y) {
		if (x < floatXStart) {
			floatXStart = x;
		}
		if (y < floatYStart) {
			floatYStart = y;
		}
		if (x > floatXEnd) {
			floatXEnd = x;
		}
		if (y > floatYEnd) {
			floatYEnd = y;
		}

	}

	// 滑动完成后需要取矩形区域
	public RectF doGetEraserRectf() {
		// A box is built only when it has positive width and height. A single tap leaves the start
		// equal to the end, so the previous result is returned, which is null after a reset.
		if ((floatXEnd > floatXStart) && (floatYEnd > floatYStart)) {
			rectfEraser = new RectF(floatXStart, floatYStart, floatXEnd, floatYEnd);
		}
		return rectfEraser;
	}

	public Rect doGetEraserRect() {
		if ((floatXEnd > floatXStart) && (floatYEnd > floatYStart)) {
			rectEraser = new Rect((int) floatXStart, (int) floatYStart, (int) floatXEnd, (int) floatYEnd);
		}
		return rectEraser;
	}

	private void touch_start(float x, float y) {
		pathEraser.reset();
		pathEraser.moveTo(x, y);

		doGetEraseRect(x, y);// 获取需要擦除的区域

	}

	private void touch_move(float x, float y) {

		// The path keeps every segment since touch_start and is redrawn whole on each move.
		// Redrawing cleared pixels changes nothing, because their alpha is already 0.
		pathEraser.lineTo(x, y);

		pathEraser.moveTo(x, y);
		canvasEraser.drawPath(pathEraser, paintEraser);

		doGetEraseRect(x, y);// 获取需要擦除的区域
	}

	private void touch_up() {
		// After the last stroke the path is reset, so the next touch_start begins an empty path.
		canvasEraser.drawPath(pathEraser, paintEraser);
		pathEraser.reset();
	}

	
	// 设置第一次点击时通知的handler
	public void setOnclickHandler(Handler handler) {
		// A null handler leaves the current flags and handler unchanged.
		if (handler != null) {
			this.isFirsitEvent = true;
			this.isOnclickFirst = true;
			this.handler = handler;
		}
	}
	
	// 重置第一次的触摸事件
		public void resetOntouchEvent() {
				this.isFirsitEvent=true;
				this.isOnclickFirst=true;
				
		}

	// 重写触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// Only one message goes out per arming, because isOnclickFirst stays false until
			// resetOntouchEvent or setOnclickHandler sets it again.
			if (this.isFirsitEvent && this.isOnclickFirst && this.handler != null) {
				Message msg = this.handler.obtainMessage();
				msg.obj = new float[] { event.getX(), event.getY() };
				this.handler.sendMessage(msg);
				this.isOnclickFirst = false;
			}

			// While the first event is pending, down and move do not erase.
			if (!this.isFirsitEvent) {
				touch_start(event.getX(), event.getY());
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!this.isFirsitEvent) {
				setRigion(event);
				touch_move(event.getX(), event.getY());
				invalidate();
			}
			break;

		case MotionEvent.ACTION_UP:
			// Clearing the flag on up lets the next gesture erase. If this gesture's down was the
			// notified one, touch_start was skipped, so the drawn path is empty.
			isFirsitEvent = false;
			if (!isFirsitEvent) {
				touch_up();
				invalidate();
			} else {
				this.pathEraser.reset();
			}

			break;
		default:
			break;
		}
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}
	
	private void setRigion(MotionEvent event)
	{
		// Each coordinate widens the box around the finger. Unlike the float fields, this box
		// starts at the centre.
		this.startX=(event.getX()<=startX)?event.getX():startX;
		this.endX=(event.getX()>=endX)?event.getX():endX;
		this.startY=(event.getY()<=startY)?event.getY():startY;
		this.endY=(event.getY()>=endY)?event.getY():endY;
	}

	// 清理资源
	public void stop() {
		// Each bitmap is recycled and nulled only if it has not been recycled already.
		// bitmapSource is recycled too, so the bitmap assigned to it cannot be drawn after this
		// call.
		if (this.bitmapBG != null) {
			if (!bitmapBG.isRecycled()) {
				bitmapBG.recycle();
				bitmapBG = null;
			}
		}
		if (this.bitmapSource != null) {
			if (!bitmapSource.isRecycled()) {
				bitmapSource.recycle();
				bitmapSource = null;
			}
		}

	}

}
