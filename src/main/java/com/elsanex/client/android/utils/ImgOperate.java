/*
 * Static, stateless bitmap helpers. One picks a decode sample size against the screen size held in
 * AppClass. One re-encodes a bitmap at falling quality until it fits a byte limit and writes it to
 * a file. One masks a bitmap into a centred circle.
 */
package com.elsanex.client.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.elsanex.client.android.AppClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class ImgOperate {

	/**
	 * 90 * 1024 = 92160 bytes.
	 */
	private static final int MAX_SIZE = 90 * 1024;

	/**
	 * 计算缩放比例,取宽高比例中小的那个,缩放后不小于屏幕
	 */
	public static int calculateInSampleSizeMin(BitmapFactory.Options options) {
		// Each ratio is rounded and the smaller one is used, so one side stays about screen-sized.
		// A 3000x4000 image on a 1080x1920 screen gives round(2.78)=3 and round(2.08)=2, so 2.
		// Math.max keeps the result at 1 when a ratio rounds to 0.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > AppClass.screenHeight || width > AppClass.screenWidth) {
			final int heightRatio = Math.round((float) height / AppClass.screenHeight);
			final int widthRatio = Math.round((float) width / AppClass.screenWidth);
			inSampleSize = Math.max(1, Math.min(heightRatio, widthRatio));
		}
		return inSampleSize;
	}

	/**
	 * 图片压缩到90k以内保存到文件
	 */
	public static void compress90K(File file, Bitmap bmp, Bitmap.CompressFormat format) {
		if (bmp == null) {
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bmp.compress(format, quality, baos);
		// Quality goes 100, 90, and so on down to 10, and the loop stops there even if the data is
		// still over the limit. PNG ignores the quality hint, so for PNG each pass gives the same
		// size.
		while (baos.size() > MAX_SIZE && quality > 10) {
			baos.reset();
			quality -= 10;
			bmp.compress(format, quality, baos);
		}
		try {
			// The buffered result is written only at the end; an IOException is printed and the
			// caller is not told.
			FileOutputStream out = new FileOutputStream(file);
			baos.writeTo(out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 裁剪成圆形图片
	 */
	public static Bitmap getCirclemBitmap(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		// The side of the square is the shorter edge: 300x200 gives 200.
		int size = Math.min(bmp.getWidth(), bmp.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle must be drawn first; SRC_IN then keeps bitmap pixels only where the circle is
		// opaque.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the bitmap on the square: for 300x200 the x offset is (200-300)/2 = -50, so the
		// middle is kept.
		canvas.drawBitmap(bmp, (size - bmp.getWidth()) / 2f, (size - bmp.getHeight()) / 2f, paint);
		return output;
	}
}
