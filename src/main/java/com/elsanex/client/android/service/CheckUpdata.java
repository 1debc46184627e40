/*
 * Checks the server for a newer build of this app, then downloads and installs it. The first
 * constructor posts a version request, and updataHandler compares the reply with the installed
 * versionCode. It then shows either an update dialog or a "latest version" message. The second
 * constructor skips the check and goes straight to the dialog, or straight to the download when
 * isShow is false. downLoadNewApk reports progress in a notification and fills in the static
 * APK_URI beforehand. When the download ends, installApk launches the installer only if the file's
 * package name and signature set match the installed app.
 */
package com.elsanex.client.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elsanex.client.android.R;
import com.elsanex.client.android.http.AllUri;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.utils.FileOperate;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.ShowToast;
import com.elsanex.client.android.view.MessageDialog;
import com.elsanex.client.android.view.ProgressNetwork;
import com.elsanex.client.android.view.UpdataMsgDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

/**
 * 
 * 更新类
 * 
 */
public class CheckUpdata implements AllUri {

	/**
	 * Static and writable: the server reply's url or the second constructor overwrites it, and it
	 * is read when a download starts, so the last writer wins across every instance.
	 */
	public static String APK_URI = "http://203.0.113.10/sai_zd/apk/szd.apk";
	/**
	 * Prefix of the saved file name; with version "2" the file becomes szd2.apk inside the
	 * downLoad folder.
	 */
	private static final String APK_NAME = "szd";
	private Context context = null;
	private ProgressNetwork progress = null;
	/**
	 * Optional listener; when the user accepts the update it gets empty message 0 before the
	 * dialog closes.
	 */
	private Handler conclickHandler = null;
	/**
	 * Once stop(false) has been called, late replies to the version request show neither the
	 * network-error dialog nor the update dialogs.
	 */
	private boolean isActivityRuning = true;

	public CheckUpdata(Context context) {
		this.context = context;
		// The reply comes back through updataHandler, which drives everything after the version
		// check.
		NetWorkCore.doPost(APK_VERSION_URI, null, updataHandler,
				context);
		progress = new ProgressNetwork(context, R.style.szd_dialog_02);
	}

	/**
	 * 不需要检查更新：，直接显示更新
	 * 
	 * @param msg
	 *            更新内容
	 * @param versionCode
	 *            版本 号
	 * @param uri
	 *            下载地址
	 * @param isShow
	 */
	public CheckUpdata(Context contex, String msg, String versionCode,
			String uri, boolean isShow) {
		// Overwrites the shared static so that both the dialog path and the automatic path
		// download from this address.
		APK_URI = uri;
		context = contex;
		showUpdataMsg(msg, versionCode, isShow);
	}

	public void stop(boolean isRun) {
		isActivityRuning = isRun;
	}

	public void setOnclickHandler(Handler h) {
		conclickHandler = h;
	}

	// 更新异步线程
	private Handler updataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isActivityRuning) {
				if (progress != null) {
					progress.dismiss();
				}
				// A what value of 1 means the request succeeded; every other value shows the
				// network-error dialog.
				if (msg.what != 1) {
					MessageDialog mess = new MessageDialog(context,
							R.style.szd_dialog_02);
					mess.setViewInfo(0, R.string.network_exception, 0, null);
				} else {
					LogUtils.logUpdata("版本更新结果:" + msg);
					VersionBean vb = JsonUtils.getObjFromeJSONObject(msg.obj,
							VersionBean.class);
					if (vb != null) {
						// The server address replaces APK_URI only when present; otherwise the
						// previous value stays in use.
						if (vb.resultData.url != null) {
							APK_URI = vb.resultData.url;
						}
						// A missing version counts as "1.0", so any installed versionCode of 1 or
						// more gets the "latest version" message.
						if (vb.resultData.version == null) {
							vb.resultData.version = "1.0";
						}
						double version = Double
								.parseDouble(vb.resultData.version);
						PackageInfo packageInfo;
						try {
							packageInfo = context.getPackageManager()
									.getPackageInfo(context.getPackageName(), 0);
							// The integer versionCode is compared with the server number as a
							// double: installed 12 against "13" offers the update, while against
							// "12" it reports the latest version.
							float localVersion = packageInfo.versionCode;
							LogUtils.logUpdata("本地版本号:" + localVersion);
							if (localVersion < version) {
								// The text before the first "####" is used as the version label,
								// and the full text is shown as the content; "V2.1####fixes" gives
								// the label "V2.1".
								String[] message = vb.resultData.msg
										.split("####");
								showUpdataMsg(vb.resultData.msg, message[0],
										true);
							} else {
								MessageDialog m = new MessageDialog(context,
										R.style.szd_dialog_02);
								m.setViewInfo(0, R.string.cur_new_version, 0,
										null);
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	private void showUpdataMsg(String msg, final String versionCode,
			boolean isShow) {
		// True asks the user first through a dialog; false starts the download at once, with only
		// a toast.
		if (isShow) {
			final UpdataMsgDialog dialog = new UpdataMsgDialog(context,
					R.style.szd_dialog_02);
			dialog.setViewUpdataInfo(versionCode, msg, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (conclickHandler != null) {
						conclickHandler.sendEmptyMessage(0);
					}
					dialog.dismiss();
					Toast.makeText(context, "正在下载中，可在通知栏查看进度.....",
							Toast.LENGTH_LONG).show();
					// APK_URI is read at click time, so an overwrite made while the dialog is open
					// changes the download address.
					downLoadNewApk(APK_URI, versionCode, context, null);
				}
			});
		} else { // 自动更新
			Toast.makeText(context, "正在下载中，可在通知栏查看进度.....", Toast.LENGTH_LONG)
					.show();
			downLoadNewApk(APK_URI, versionCode, context, null);
		}
	}

	/**
	 * Static so it can run without an instance. The optional handler receives every progress value
	 * as its what field.
	 */
	public static void downLoadNewApk(String apkUri, String version,
			final Context context, final Handler handler) {
		// 更新进度条
		final NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification notify = new Notification();
		notify.icon = R.drawable.log35;
		notify.contentView = new RemoteViews(context.getPackageName(),
				R.layout.view_notify_item);
		Intent intent = new Intent();
		notify.contentIntent = PendingIntent.getActivity(context, 1,
				intent, 0);
		// Random id from 0 to 998, used both to update this notification and to cancel it, so
		// parallel downloads usually keep separate entries.
		final int index = new Random().nextInt(999);
		try {
			manager.notify(index, notify);
		} catch (Exception e) {
			e.printStackTrace();
		}

		final File fileInstall = FileOperate.mkdirSdcardFile("downLoad",
				APK_NAME + version + ".apk");
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (handler != null) {
					handler.sendEmptyMessage(msg.what);
				}
				// what carries the percentage; values under 100 redraw the text and bar, and 100
				// or above is treated as finished.
				if (msg.what < 100) {
					notify.contentView.setTextViewText(
							R.id.notify_updata_values_tv, msg.what + "%");
					notify.contentView.setProgressBar(
							R.id.notify_updata_progress, 100, msg.what, false);
					try {
						manager.notify(index, notify);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					notify.contentView.setTextViewText(
							R.id.notify_updata_values_tv, "下载完成");
					notify.contentView.setProgressBar(
							R.id.notify_updata_progress, 100, msg.what, false);
					ShowToast.showLong(context, "下载完成!");
					// On completion the notification is removed and the downloaded file goes to
					// the signature check and installer.
					manager.cancel(index);
					installApk(fileInstall,context);
				}
			}
		};
		// The download posts its progress messages to h.
		NetWorkCore.downLoadSchedule(apkUri, h, context, fileInstall);
	}

	/**
	 * If the check fails the file is deleted and the user is told; otherwise it is opened with the
	 * package-installer MIME type. NEW_TASK is needed because the context may not be an Activity.
	 */
	private static void installApk(File file, Context context) {
		if (!isSignedLikeInstalledApp(file, context)) {
			file.delete();
			ShowToast.showLong(context, "安装包校验失败");
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Accepts the file only if it parses, has at least one signature, declares this app's package
	 * name, and has exactly the installed signature set; set comparison ignores order.
	 */
	private static boolean isSignedLikeInstalledApp(File file, Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Shapes that JsonUtils fills by field name from the server's JSON.
	 */
	private class VersionBean {
		private String resultCode;
		private String resultMsg;
		private VersionInfoBean resultData;
	}

	private class VersionInfoBean {
		private String msg;
		private String version;
		private String url;
	}

}
