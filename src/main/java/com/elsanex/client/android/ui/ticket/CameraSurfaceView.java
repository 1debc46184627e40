/*
 * Shows a live camera preview and runs a tap-to-focus then capture flow, ending with a compressed,
 * correctly rotated photo handed to EditPhotoActivity. The surface callbacks own the camera's
 * lifetime: it is opened in surfaceCreated, configured and previewed in surfaceChanged, and
 * released in surfaceDestroyed or stopPreview. A capture goes from takePhoto to onclickAutoFocus,
 * then to onAutoFocus, which calls takePicture, and finally to the picture callback that writes,
 * downsamples, rotates and compresses the image. The flags isFocus, isTake and isSuccessTake are
 * shared across these callbacks so that focus requests and captures do not overlap. The camera
 * field becomes null after a failure or release, so several methods check it before use.
 */
package com.elsanex.client.android.ui.ticket;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.os.Build;
import android.os.Build.VERSION;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.R;
import com.elsanex.client.android.http.AllUri;
import com.elsanex.client.android.utils.FileOperate;
import com.elsanex.client.android.utils.ImgOperate;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SZDPhotoProcessCtrl;
import com.elsanex.client.android.view.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own surface callback and autofocus callback, so the camera is driven entirely by the
 * view's surface lifecycle and by the focus result.
 */
@SuppressLint("NewApi")
public class CameraSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback, AutoFocusCallback, AllUri {
    private Context context;

    private int width;

    private int height;

    private Camera camera;

    /**
     * When set, the picture callback opens the editor from this activity and finishes it; when
     * null it falls back to TakePhotoActivity.selfFinish and starts the editor from the view's
     * context.
     */
    private Activity activity = null;

    /**
     * Preset to 90 before Honeycomb, where it is only logged; each capture overwrites it with the
     * degree read from the saved file before rotating the bitmap.
     */
    private int rotaAngle = 0;

    /**
     * True while no capture is in flight; onAutoFocus sets it false right after takePicture, and
     * the picture callback sets it true again.
     */
    private boolean isSuccessTake = true;

    /**
     * Marks that the next autofocus result should trigger takePicture instead of merely ending a
     * focus; it is cleared after every onAutoFocus.
     */
    private boolean isTake = false;

    public boolean isFocus = false;

    public int imgViewHeight = 0;

    private SurfaceHolder holder;

    // 创建一个PictureCallback对象，并实现其中的onPictureTaken方法
    private PictureCallback callback = new PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            // Holds the unmodified JPEG bytes under a fixed name, overwritten on each capture, so
            // that the orientation degree can be read from a real file later.
            File tempFile = FileOperate.mkdirSdcardFile(temp_dir,
                    take_photo + AppClass.imgSuffix);
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(tempFile);
                out.write(data);
                out.flush();
                out.close();
            } catch (Exception e) {
                // IOException, or NullPointerException when there is no sdcard for the temp file
                e.printStackTrace();
            }
            // The stream is non-null once the file opened, so processing continues even if a later
            // write call threw.
            if (out != null) {
                // 图片压缩成90k
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the dimensions, so the sample size can be chosen
                // before any pixel memory is allocated.
                options.inJustDecodeBounds = true;
                // The timestamp gives every processed photo its own file, unlike the shared temp
                // file.
                File photoFile = FileOperate.mkdirSdcardFile(temp_dir,
                        take_photo + System.currentTimeMillis()
                        + AppClass.imgSuffix);
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                options.inSampleSize = ImgOperate
                        .calculateInSampleSizeMin(options);
                options.inJustDecodeBounds = false;
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length,
                        options);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    LogUtils.logTakePhoto("手动旋转:" + rotaAngle);
                }
                rotaAngle = SZDPhotoProcessCtrl.readPictureDegree(tempFile
                        .getAbsolutePath());
                Bitmap bmpSmall = SZDPhotoProcessCtrl.rotaingImageView(rotaAngle, bmp);
                ImgOperate
                        .compress90K(photoFile, bmpSmall, Bitmap.CompressFormat.JPEG);
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
                if (bmpSmall != null && !bmpSmall.isRecycled()) {
                    bmpSmall.recycle();
                }

                // The editor reads the photo path from this static field, so it must be set before
                // the activity starts.
                EditPhotoActivity.photoImgPath = photoFile.getPath();
                if (activity != null) {
                    AppClass.doShowActivity(EditPhotoActivity.class, activity);
                    activity.finish();
                    // Only the preview is stopped here; release happens later through
                    // surfaceDestroyed or stopPreview.
                    camera.stopPreview();
                    LogUtils.logTakePhoto("camera-not-finish");
                    activity = null;
                } else {
                    TakePhotoActivity.selfFinish();
                    context.startActivity(new Intent(context,
                            EditPhotoActivity.class));
                }
            }
            // Cleared whether or not the photo was saved, so that focusing and the next capture work.
            isFocus = false;
            isSuccessTake = true;
        }
    };

    /**
     * Before Honeycomb, a push-buffers surface type is required for a camera preview to display.
     */
    public CameraSurfaceView(Context context, AttributeSet attr) {
        super(context, attr);
        holder = getHolder();// 获取holder
        holder.addCallback(this);
        this.context = context;
        log("版本号:" + Build.VERSION.SDK_INT);
        if (VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            rotaAngle = 90;
        }
    }

    /**
     * Releases the camera and nulls it, so a later surfaceDestroyed finds nothing to release and
     * restartPhoto becomes a no-op.
     */
    public void stopPreview() {
        if (camera != null) {
            LogUtils.logAuction("stop---camera--release");
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (activity != null) {
            activity = null;
        }
    }

    public void setActivityFinish(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // On failure the camera stays null, which makes surfaceChanged return early and keeps
        // focus and capture calls from running.
        try {
            // 打开摄像头
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            final MessageDialog dialog = new MessageDialog(context,
                    R.style.szd_dialog_02);
            dialog.setViewInfoString(0,
                    "无法连接到相机!", R.string.confirm, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            camera = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        if (camera == null)
            return;
        Parameters para = null;
        try {
            // A RuntimeException here is treated as a denied camera permission; the camera is
            // released and nulled so that nothing further uses it.
            para = camera.getParameters();
        } catch (RuntimeException e) {
            new MessageDialog(context, R.style.szd_dialog_02).setViewInfoString(
                    0,
                    "拍照被禁止,请在授权管理软件中启用拍照权限!", 0, null);
            camera.release();
            camera = null;
        }
        if (para == null) {
            return;
        }

        // 判断手机当前方向状态和摄像头旋转的角度
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // 竖向状态
            para.set("orientation", "portrait");
            // 旋转像机显示的角度
            camera.setDisplayOrientation(90);
            para.setRotation(90);
            log("旋转了90度portrait:");
        } else {
            // 横向状态
            para.set("orientation", "landscape");
            // 旋转像机显示的角度
            camera.setDisplayOrientation(0);
            para.setRotation(0);
            log("没有旋转");
        }
        // 指定摄的图像格式
        para.setPictureFormat(ImageFormat.JPEG);
        // 获取支持的图片尺寸
        List<Camera.Size> sizeList = para.getSupportedPictureSizes();
        Iterator<Camera.Size> itInter = sizeList.iterator();
        Camera.Size camSizeTemp = null;
        // Takes the first supported size narrower than 2000. If none is narrower, the last size in
        // the list stays selected. The preview takes the same size where it is a supported preview
        // size, else keeps the camera's own.
        while (itInter.hasNext()) {
            camSizeTemp = itInter.next();
            if (camSizeTemp.width < 2000)
                break;
        }
        // 设置预览尺寸
        if (para.getSupportedPreviewSizes().contains(camSizeTemp))
            para.setPreviewSize(camSizeTemp.width, camSizeTemp.height);
        // 设置图片尺寸
        para.setPictureSize(camSizeTemp.width, camSizeTemp.height);
        // Macro focus is used only when the device lists it; otherwise the camera keeps its
        // default focus mode.
        List<String> modes = para.getSupportedFocusModes();
        boolean hashFocus = false;
        for (String m : modes) {
            if (m.equals(Parameters.FOCUS_MODE_MACRO)) {
                hashFocus = true;
            }
        }
        if (hashFocus) {
            para.setFocusMode(Parameters.FOCUS_MODE_MACRO);
        }
        // If setting parameters fails, the failure is only logged and the preview still starts
        // with the camera's previous settings.
        try {
            camera.setParameters(para);
        } catch (RuntimeException e) {
            e.printStackTrace();
            LogUtils.logError("camera设置参数失败,设置相机默认参数");
        }
        int sdkVersion = VERSION.SDK_INT;
        try {
            // If the display cannot be attached, the error is printed and startPreview is still
            // called.
            camera.setPreviewDisplay(holder);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Runs when the surface goes away, for example when the activity pauses; the camera must
        // be released here or it stays locked for other apps.
        LogUtils.logTakePhoto("surfaceDestroyed：" + camera);
        if (camera != null) {// 关闭预览并释放资源
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        // isSuccessTake stays false from takePicture until the picture callback has run, so a
        // second capture cannot start meanwhile.
        if (isSuccessTake) {
            isTake = true;
            isFocus = false;
            // Reuses the last tapped point; before any tap both coordinates are 0, which maps to
            // the top-left corner of the area space.
            onclickAutoFocus(tempX, tempY);
        }
    }

    /**
     * 重新开始预览
     */
    public void restartPhoto() {
        if (camera != null) {
            // Only restarts a preview on a camera that is still open; after stopPreview or
            // surfaceDestroyed it does nothing.
            camera.startPreview();
        }
    }

    /**
     * 输出调试信息
     *
     * @param logInfo
     */
    public static void log(String logInfo) {
        Log.i("log_surfaceview", logInfo);
    }

    // 计算缩放比例
    public static int calculateInSampleSizeHead(BitmapFactory.Options options) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // 计算出实际宽高和目标宽高的比率
        final float reqHeight = AppClass.screenHeight;
        final float reqWidth = AppClass.screenWidth;

        if (height > reqHeight || width > reqWidth) {
            if (width < height) {
                inSampleSize = Math.round(height / reqHeight);
            } else {
                inSampleSize = Math.round(width / reqWidth);
            }
        }
        return inSampleSize;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        LogUtils.logApplication("onAutoFocus:" + isFocus);
        if (isTake) {
            if (camera != null) {// 控制照相时机
                camera.takePicture(null, null, callback);
                isSuccessTake = false;
            }
        } else {
            isFocus = false;
        }
        isTake = false;
    }

    private float tempX, tempY;

    /**
     * 点击对焦
     */
    public void onclickAutoFocus(float x, float y) {
        tempX = x;
        tempY = y;
        LogUtils.logApplication("是否对焦" + isFocus);
        // isFocus blocks overlapping autoFocus calls. It is cleared in onAutoFocus when not
        // shooting, or once the picture callback has run.
        if (!isFocus && camera != null) {
            isFocus = true;
            setFocusRect(x, y);
            camera.autoFocus(this);
        }
    }

    /**
     * Points focus and metering at the tapped spot, with a focus square of 300 units and a
     * metering square of 450 units in the camera's area space.
     */
    public void setFocusRect(float x, float y) {
        if (camera == null)
            return;
        Parameters params = camera.getParameters();
        try {
            // The call serves only as a probe: on platforms without focus areas it throws
            // NoSuchMethodError, and the method returns with the parameters unchanged.
            params.getMaxNumFocusAreas();
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
            return;
        }
        Rect focusRect = calculateTapArea(x, y, 1.0f);
        Rect meteringRect = calculateTapArea(x, y, 1.5f);
        if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            // The weight of 1000 is the highest weight the camera API allows for an area.
            focusAreas.add(new Camera.Area(focusRect, 1000));
            params.setFocusAreas(focusAreas);
        }
        if (params.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            meteringAreas.add(new Camera.Area(meteringRect, 1000));

            params.setMeteringAreas(meteringAreas);
        }
        // The focus areas are set once more with the metering rectangle, so the focus area that
        // ends up applied is the 450-unit one.
        Camera.Area area = new Camera.Area(meteringRect, 1000);
        List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
        focusAreas.add(area);
        params.setFocusAreas(focusAreas);
        try {
            camera.setParameters(params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            LogUtils.logError("camera设置参数失败,设置相机默认参数");
        }
    }

    @SuppressWarnings("deprecation")
    private Rect calculateTapArea(float x, float y, float coefficient) {
        float focusAreaSize = 300;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();

        // Maps a tap into the camera's area space of -1000 to 1000, scaled against this view's size.
        // With a view 720 wide, x = 360 gives 360 / 720 * 2000 - 1000 = 0, the centre.
        int centerX = (int) (x / getWidth() * 2000 - 1000);
        int centerY = (int) (y / getHeight() * 2000 - 1000);

        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int right = clamp(left + areaSize, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        int bottom = clamp(top + areaSize, -1000, 1000);
        return new Rect(left, top, right, bottom);
    }

    /**
     * The camera must be open here; unlike most methods, there is no null check.
     */
    public List<Camera.Size> getResolutionList() {
        return camera.getParameters().getSupportedPreviewSizes();
    }

    public Camera.Size getResolution() {
        Camera.Parameters params = camera.getParameters();
        return params.getPreviewSize();
    }

    /**
     * Keeps each rectangle edge inside the camera's area bounds, which run from -1000 to 1000.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }
}
