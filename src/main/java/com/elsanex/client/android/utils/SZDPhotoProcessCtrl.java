/*
 * Loads images from file paths and turns them upright using the EXIF orientation tag, then scales,
 * rotates, composites and crops bitmaps through Matrix transforms passed to Bitmap.createBitmap,
 * each call returning a new bitmap. The crop methods rotate the photo first and then cut out the
 * rectangle reported by an SZDEraserView, widened by that view's paint width. Cropped results can
 * be written as a JPEG to one fixed file, and any InputStream can be read fully into a byte array.
 */
package com.elsanex.client.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.view.SZDEraserView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * Description:照片处理类
 */
public class SZDPhotoProcessCtrl {

	public static String cutImgPath = "";
	private int rotaAngle = 90;

	// 方法：读图片的旋转角度
	public int doReadPictureDegree(String strPicturePath) {
		// Stays 0 when the EXIF data cannot be read, as well as for any orientation that is not a
		// plain 90, 180 or 270 rotation.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(strPicturePath);
			// 获取图片的旋转角度，有两个参数，第一个是方向标签名
			// 第二个参数是：如果无法获取角度，返回的默认值
			// 方法将会返回一个int类型的值，这也就是我们需要的图片角度
			int orientation = exifInterface
					.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);

			// Only the three pure-rotation tags map to a degree; mirrored, transposed, undefined
			// or normal orientations all fall to the default of 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				degree = 0;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	// 方法：调整照片大小
	public Bitmap doResizeBitmap(Bitmap bitmapSrc, int intReWidth,
			int intReHeight) {
		int intTWidth = bitmapSrc.getWidth();
		int intTHeight = bitmapSrc.getHeight();

		// Each axis is scaled on its own, so the aspect ratio can change: 400x200 resized to
		// 200x200 gives factors 0.5 and 1.0.
		float floatScaleWidth = ((float) intReWidth) / intTWidth;
		float floatScaleHeight = ((float) intReHeight) / intTHeight;

		// 取得想要缩放的matrix参数
		Matrix matrixTemp = new Matrix();
		matrixTemp.postScale(floatScaleWidth, floatScaleHeight);

		// 得到新的图片
		return Bitmap.createBitmap(bitmapSrc, 0, 0,
				intTWidth, intTHeight, matrixTemp, true);
	}

	public static Bitmap doResizeBitmapByScale(Bitmap bitmapSrc,
			float floatScale) {

		int intTWidth = bitmapSrc.getWidth();
		int intTHeight = bitmapSrc.getHeight();

		// 取得想要缩放的matrix参数
		Matrix matrixTemp = new Matrix();
		// One factor for both axes keeps the aspect ratio: 800x600 at 0.5 becomes 400x300.
		matrixTemp.postScale(floatScale, floatScale);

		// 得到新的图片
		return Bitmap.createBitmap(bitmapSrc, 0, 0,
				intTWidth, intTHeight, matrixTemp, true);
	}

	public Bitmap doResizeBitmapByWidthScale(Bitmap bitmapSrc, int intReWidth) {
		int intTWidth = bitmapSrc.getWidth();
		int intTHeight = bitmapSrc.getHeight();

		// The height follows the width's factor: 800x600 with a target width of 400 gives 0.5, so
		// the result is 400x300.
		float floatScaleWidth = ((float) intReWidth) / intTWidth;

		// 取得想要缩放的matrix参数
		Matrix matrixTemp = new Matrix();
		matrixTemp.postScale(floatScaleWidth, floatScaleWidth);

		// 得到新的图片
		return Bitmap.createBitmap(bitmapSrc, 0, 0,
				intTWidth, intTHeight, matrixTemp, true);
	}

	// 方法：图片旋转
	public Bitmap doRotateBitmap(Bitmap bitmapSrc, int intRotate) {
		Matrix matrixTemp = new Matrix();
		// Because filtering is on and the bounds are recomputed by createBitmap, a 90 or 270
		// degree turn swaps width and height.
		matrixTemp.postRotate(intRotate);

		// 得到旋转后的图片
		return Bitmap.createBitmap(bitmapSrc, 0, 0,
				bitmapSrc.getWidth(), bitmapSrc.getHeight(), matrixTemp, true);
	}

	// 方法:照片居中拼接
	public Bitmap doMixtureBitmapCenter(Bitmap bitmapSrc, Bitmap bitmapSec) {

		int intTWidth = bitmapSrc.getWidth();
		int intTHeight = bitmapSrc.getHeight();

		// The result takes the size of bitmapSrc; bitmapSec is drawn over it, centred, and clipped
		// wherever it is larger.
		Bitmap bitmapResult = Bitmap.createBitmap(intTWidth, intTHeight,
				Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bitmapResult);
		cv.drawBitmap(bitmapSrc, 0, 0, null);
		// Example: src 100x100 and sec 40x20 give offsets (30, 40); a larger sec gives negative
		// offsets.
		cv.drawBitmap(bitmapSec, (intTWidth - bitmapSec.getWidth()) / 2,
				(intTHeight - bitmapSec.getHeight()) / 2, null);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();

		return bitmapResult;
	}

	// 方法：加载图片,并根据照片获取旋转角度并纠正
	public Bitmap doLoadImageWithPath(String strImagePath) {

		Log.d("ttt", "ll000");
		// decodeFile returns null when the file cannot be decoded; in that case null is returned
		// without reading the EXIF data.
		Bitmap bitmapResult = BitmapFactory.decodeFile(strImagePath);
		Log.d("ttt", "ll111");
		if (bitmapResult != null) {
			Log.d("ttt", "222");
			int intImageDegree = doReadPictureDegree(strImagePath);
			Log.d("ttt", "333");
			// Rotates by the EXIF degree so the pixels come out upright and no longer depend on
			// the orientation tag.
			bitmapResult = doRotateBitmap(bitmapResult, intImageDegree);
			Log.d("ttt", "444");
		}

		Log.d("ttt", "555");
		return bitmapResult;
	}

	/**
	 * 裁剪图片
	 * 
	 * @param draw
	 * @param bmp
	 * @param imageRotation
	 * @param spaceVer
	 */
	public static Bitmap cutDrawRects(SZDEraserView draw, Bitmap bmp,
			int imageRotation, int spaceVer) {
		// The eraser rectangle is taken in the coordinates of the rotated image, so the rotation
		// must happen before cropping.
		Bitmap resBmp = rotaingImageView(imageRotation, bmp);
		Rect rectTemp = draw.doGetEraserRect();
		LogUtils.logTakePhoto("rect:" + rectTemp + ",draw:" + draw);
		// Example: left 50, width 100, paint width 10 on a 500-pixel-wide bitmap gives width 110
		// and x 40.
		int width = rectTemp.width() + draw.paintWidth;
		if (rectTemp.left + width >= resBmp.getWidth()) {
			width = rectTemp.width(); // 超出时不加画笔宽度
		}
		// The origin moves left by the whole paint width but is clamped at 0; top is used without
		// any shift.
		int x = rectTemp.left - draw.paintWidth;
		if (x < 0) {
			x = 0;
		}

		int height = rectTemp.height() + draw.paintWidth;
		if (rectTemp.top + height >= resBmp.getHeight()) {
			height = rectTemp.height(); // 超出时不加画笔宽度
		}
		return Bitmap.createBitmap(resBmp, x, rectTemp.top, width, height);
	}

	/**
	 * 绘制及裁剪
	 * 
	 * @param draw
	 * @param bmp
	 * @param imageRotation
	 * @param spaceVer
	 */
	public static Bitmap cutDrawRect(SZDEraserView draw, Bitmap bmp,
			int imageRotation, int spaceVer) {
		Bitmap resBmp = rotaingImageView(imageRotation, bmp);
		Rect rectTemp = draw.doGetEraserRect();
		LogUtils.logTakePhoto("rect:" + rectTemp + ",draw:" + draw);
		int width = rectTemp.width() + draw.paintWidth;
		if (rectTemp.left + width >= resBmp.getWidth()) {
			width = rectTemp.width(); // 超出时不加画笔宽度
		}
		// Unlike cutDrawRects, the origin moves back by half the paint width on each axis.
		// Example: rect (50,60)-(150,160) with paint width 10 gives x 45, y 55, width 110, height
		// 110.
		int x = rectTemp.left - draw.paintWidth / 2;
		if (x < 0) {
			x = 0;
		}

		int height = rectTemp.height() + draw.paintWidth;
		if (rectTemp.top + height >= resBmp.getHeight()) {
			height = rectTemp.height(); // 超出时不加画笔宽度
		}
		int y = rectTemp.top - draw.paintWidth / 2;
		if (y < 0) {
			y = 0;
		}
		Matrix m = null;
		// A scaling matrix is used only when both sides exceed AppClass.curWidth; otherwise m
		// stays null and the crop keeps its size.
		if (width > AppClass.curWidth && height > AppClass.curWidth) {
			m = new Matrix();
			float scaleW = AppClass.curWidth / bmp.getWidth();
			m.setScale(scaleW, scaleW);
		}
		// These clamps keep x+width and y+height inside the rotated bitmap, since createBitmap
		// throws IllegalArgumentException for a region outside the source.
		if (x + width > resBmp.getWidth()) {
			width = resBmp.getWidth() - x;
		}
		if (y + height > resBmp.getHeight()) {
			height = resBmp.getHeight() - y;
		}
		return Bitmap.createBitmap(resBmp, x, y, width, height, m, true);

	}

	/**
	 * 旋转变换
	 * 
	 * @param angle
	 * @param bitmap
	 * @return
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// A null bitmap is returned as null rather than failing in createBitmap.
		if (bitmap != null) {
			// 旋转图片
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			// 创建新的图片
			return Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	/**
	 * Static form of doReadPictureDegree with the same mapping, returning 0 on read failure.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转角度，有两个参数，第一个是方向标签名
			// 第二个参数是：如果无法获取角度，返回的默认值
			// 方法将会返回一个int类型的值，这也就是我们需要的图片角度
			int orientation = exifInterface
					.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				degree = 0;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	// 把裁剪图片保存到 img 目录下的 cut_temp 文件，返回文件路径
	public static String saveCutImg(Bitmap bmp) {
		// The same file name is used on each call, so every save overwrites the previous cut
		// image.
		File file = FileOperate.mkdirSdcardFile("img", "cut_temp"
				+ AppClass.imgSuffix);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 keeps as much detail as JPEG allows. If opening or writing fails, the
			// error is only printed and the path is still returned.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getPath();
	}

	/**
	 * 把一个inputstream完全读取出来，并转换为byte[]
	 */
	public static byte[] readBytes(InputStream in) {
		BufferedInputStream bufin = new BufferedInputStream(in);
		int buffSize = 1024;
		ByteArrayOutputStream out = new ByteArrayOutputStream(buffSize);

		byte[] temp = new byte[buffSize];
		int size = 0;
		try {
			// Copies in 1024-byte chunks until read reports -1 at end of stream.
			while ((size = bufin.read(temp)) != -1) {
				out.write(temp, 0, size);
			}
			out.flush();
			out.close();
			// Closing the buffered wrapper also closes the caller's stream.
			bufin.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After an IOException, the bytes read before the failure are still returned.
		return out.toByteArray();
	}

}
