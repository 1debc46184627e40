/*
 * Handles uncaught exceptions for the whole process. On a crash it writes device details and the
 * stack trace to a text file, posts the file to the log endpoint unless debug display is on, then
 * waits two seconds and kills the process. init must be called with a Context first: it saves the
 * previous default handler and the context used for the network check and the user id. upLoadFile
 * is static and shared: it reads a file into memory, Base64-encodes it, sends it as form fields
 * and reports problems back through the given Handler.
 */
package com.elsanex.client.android.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.http.AllUri;
import com.elsanex.client.android.http.NetWorkCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 全局异常
 * 
 */
public class CatchException implements Thread.UncaughtExceptionHandler,AllUri {

	private static CatchException catchException = null;
	private Context mContext;
	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Gets the upload reply from NetWorkCore and writes it to the log file.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			LogUtils.logFile("上传错误日志:"+msg.obj);
		}
	};
	
	private CatchException(){}
	
	public static CatchException getIntence(){
		return (catchException == null)? new CatchException() : catchException;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable, so the saved default handler is
		// used just in that case; every real crash is written and uploaded here, then the process
		// ends.
		if (!handleException(ex) && defaultHandler != null) {

			defaultHandler.uncaughtException(thread, ex);

		} else {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		
	}
	
	public void init(Context context){
		mContext = context;
		// Keeps the previous handler before replacing it, so the null-throwable case can still be
		// passed on to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	/**
	 * 处理异常
	 * @param ex
	 * @return
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}

		new Thread() {
			public void run() {
			}

		}.start();

		uploadException(ex);
		return true;

	}

	/**
	 *  上传日志为服务
	 * @param ex
	 */
	private void uploadException(Throwable ex) {
		// Names the file model_month_day______hour_minute_second with no zero padding; Calendar
		// months start at 0, hence the +1. A model X on March 7 at 14:05:09 gives
		// X_3_7______14_5_9.txt.
		Calendar c = Calendar.getInstance();
		StringBuilder sb = new StringBuilder();
		sb.append(Build.MODEL.trim()).append("_");
		sb.append(c.get(Calendar.MONTH)+1+"_").append(c.get(Calendar.DAY_OF_MONTH)+"______")
		  .append(c.get(Calendar.HOUR_OF_DAY)+"_").append(c.get(Calendar.MINUTE)+"_").append(c.get(Calendar.SECOND));
		// Tries external storage first and falls back to the cache directory when that returns
		// null.
		File file = FileOperate.mkdirSdcardFile("fix/log", sb.toString()+".txt");
		if(file == null){
			LogUtils.logFile("文件:"+file);
			file = FileOperate.mkdirCacheFile("fix/log", sb.toString()+".txt");
			LogUtils.logFile("文件不存在"+file.getPath());
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			PrintStream ps = new PrintStream(out);
			// The device header goes first, then the stack trace, into the same file that is
			// uploaded next.
			ps.append(getDeveiceInfo());
			ex.printStackTrace(ps);
			ps.flush();
			out.flush();
			out.close();
			ps.close();
			
			// The upload runs only when IS_SHOW_DEBUG is false; otherwise, or after an IOException
			// while writing, the file just stays on the device.
			if(!AppClass.IS_SHOW_DEBUG){
				upLoadFile(UPLOAD_LOG_URI, null, file, "txt", handler, mContext);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 得到设备信息
	 * @return
	 */
	private String getDeveiceInfo(){
		StringBuffer sb = new StringBuffer();
		String sdk = android.os.Build.VERSION.SDK;
		String model = Build.MODEL;
		String release = Build.VERSION.RELEASE;
		Calendar cale = Calendar.getInstance();
		// Month and day, e.g. March 7 gives "3-7".
		sb.append("时间:").append(cale.get(Calendar.MONTH)+1).append("-").append(cale.get(Calendar.DAY_OF_MONTH)).append("\t")
      	  .append(cale.get(Calendar.HOUR_OF_DAY)).append(":").append(cale.get(Calendar.MINUTE)).append(":").append(cale.get(Calendar.SECOND)).append("\n");
		
		sb.append("渠道:").append("szd-test\n");
		sb.append("版本号:").append("szd1.5\n");
		sb.append("sdk:").append(sdk).append("\n");
		sb.append("手机型号:").append(model).append("\n");
		sb.append("系统版本号:").append(release).append("\n");
		sb.append("屏幕尺寸:").append(AppClass.screenWidth).append("X")
						.append(AppClass.screenHeight+"\n");
		sb.append("用户Id:"+StaticMethod.getCurrentUserid(mContext)+"\n");
		return sb.toString();
	}

	/**
	 * 上传文件
	 * 
	 * @param uri
	 * @param params
	 * @param file
	 * @param handler
	 * @param context
	 */
	public static void upLoadFile(String uri, CopyOnWriteArrayList<NameValuePair> params,
									File file,String fileType,final Handler handler, Context context) {
		// One Message is taken up front for whichever error gets reported; on success the handler
		// is passed on to NetWorkCore instead.
		Message msg = handler.obtainMessage();

		// A null context skips the network check and goes straight on to the upload.
		if (context != null && !NetWorkCore.isNetworkAvailable(context)) {
			msg.obj = "亲爱的~网络有问题哦！";
			msg.what = -1;
			handler.sendMessage(msg);
		} else {
			// A null or missing file still sends the request, carrying only the params given,
			// which may be null.
			if (file != null && file.exists()) {
				byte[] fileArray = null;
				try {
					// Reads the whole file into memory in 1024-byte chunks, so memory use grows
					// with the file size.
					FileInputStream in = new FileInputStream(file);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					while ((len = in.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
					bos.flush();
					in.close();
					bos.close();
					//要传的byte
					fileArray = bos.toByteArray();
				} catch (IOException e) {
					e.printStackTrace();
					msg.obj = "file Ioexception";
					msg.what = -2;
					handler.sendMessage(msg);
					return;
				}

				// Base64.DEFAULT breaks the text into lines; it is sent as the form field
				// uploadForString beside the file name and type.
				String myCPdata = Base64.encodeToString(fileArray, 0,
						fileArray.length, Base64.DEFAULT);
				
				// A null list is replaced with a new one; a caller's own list gets the three file
				// fields added to it.
				if(params == null){
					params = new CopyOnWriteArrayList<NameValuePair>();
				}
				params.add(new BasicNameValuePair("uploadFileName", file.getName()));
				params.add(new BasicNameValuePair("uploadContentType", fileType));
				params.add(new BasicNameValuePair("uploadForString", myCPdata));
			}
			NetWorkCore.doPost(uri, params, handler, context);
		}
	}
	
	
}
