/*
 * ImageView that draws its bitmap as a centre-cropped circle using a BitmapShader. A drawable that
 * is not a BitmapDrawable, or an empty bitmap, falls back to normal ImageView drawing. The paint
 * and matrix are reused across draws.
 */
package com.elsanex.client.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示图片的ImageView
 */
public class RoundImageView extends ImageView {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix matrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Only a BitmapDrawable yields a bitmap; other drawables take the fallback below.
		Bitmap bmp = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		if (bmp == null || bmp.getWidth() == 0 || bmp.getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		// 居中裁剪后画成圆
		float size = Math.min(getWidth(), getHeight());
		// The larger ratio makes the bitmap cover the square. In a 200x200 view a 400x100 bitmap
		// gets max(0.5, 2) = 2, becomes 800x200, and is shifted by (200-800)/2 = -300, so its
		// middle shows.
		float scale = Math.max(size / bmp.getWidth(), size / bmp.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - bmp.getWidth() * scale) / 2f,
				(getHeight() - bmp.getHeight() * scale) / 2f);
		// CLAMP repeats edge pixels wherever the scaled bitmap does not reach; a new shader is
		// built on every draw.
		BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		// The radius is half the shorter side, centred in the view.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
	}
}
