/*
 * A background service that polls the server every ten seconds for the current user's message
 * status. It forces the offline screen when the server reports another device's client id.
 * onCreate starts the polling thread and onDestroy interrupts it. Each successful poll stores the
 * server time and message data in AppClass. The thread passes the offline decision to a handler
 * built on the service's main thread, and that handler opens OffLineActivity once per isShow
 * cycle.
 */
package com.elsanex.client.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.bean.NewMessageBean;
import com.elsanex.client.android.http.AllUri;
import com.elsanex.client.android.http.NetWorkCore;
import com.elsanex.client.android.ui.register.LoginActivity;
import com.elsanex.client.android.ui.register.OffLineActivity;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.StaticMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 处理离线操作
 * 
 */
public class OffOnlineService extends Service implements AllUri {

	/**
	 * Static and shared: onStartCommand writes it from the intent extra and the poll thread writes
	 * it.
	 */
	public static boolean needOffline = false;// 是否需要下线
	/**
	 * Stops the offline screen from being launched again on every poll; this class resets it only
	 * in onCreate.
	 */
	public static boolean isShow = false;// 下线页面是否显示
	private WindowManager manager;
	private android.view.WindowManager.LayoutParams layoutParams = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.logService("oncreate:" + StaticMethod.getUUid(this));
		isShow = false;
		t.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.logService("onStartCommand");
		// A null intent, as on a system restart of the service, leaves the previous flag as it
		// was.
		if (intent != null) {
			needOffline = intent.getBooleanExtra(LoginActivity.IS_OFF_KEY,
					false);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		LogUtils.logService("onDestroy");
		t.interrupt();
		super.onDestroy();
	}

	private Thread t = new Thread() {
		public void run() {
			while (!isInterrupted()) {
				String res = network();
				LogUtils.logService("是否需要下线:" + res);
				if (res != null) {
					MsgResBean msg = JsonUtils.getObjFromeJSONObject(res,
							MsgResBean.class);
					if (msg != null && msg.resultData != null) {
						AppClass.currentServiceTime = msg.resultData.currentTimeMillis;
						AppClass.newMessage = msg.resultData;
						// No clientId means no other session is recorded, so the user stays
						// online; otherwise the user goes offline when that id differs from this
						// device's UUID.
						if (msg.resultData.clientId == null) {
							needOffline = false;
						} else {
							needOffline = !StaticMethod.getUUid(
									OffOnlineService.this).equals(
									msg.resultData.clientId);
							LogUtils.logService("needOffline2:" + needOffline);
						}
						if (needOffline) {
							hander.sendEmptyMessage(0);
						}
					}
				}
				try {
					// Sleeping for 10000 ms makes each loop pass one request followed by a
					// ten-second pause.
					sleep(10000);
				} catch (InterruptedException e) {
					// An interrupt during sleep clears the flag, so it is set again here to let
					// the while condition end the loop.
					interrupt();
				}
			}
		}
	};

	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			// Skipped while the login screen is showing, so the offline screen never covers it.
			if (!isShow && !AppClass.isLoginActivity) {
				isShow = true;
				startActivity(new Intent(OffOnlineService.this,
						OffLineActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	};

	/**
	 * Returns null when no user is logged in, the status is not 200, or an IO error occurs;
	 * otherwise it returns the body decoded with CHARTSET_NAME.
	 */
	private String network() {
		String result = null;
		String currentId = StaticMethod.getCurrentUserid(this);
		if (currentId != null) {
			HttpClient client = new DefaultHttpClient();
			StringBuilder sb = new StringBuilder(COUNT_MESSAGE_URI + "?chownId="
					+ currentId);
			LogUtils.logService(sb.toString());
			HttpUriRequest request = new HttpGet(NetWorkCore.toServer(sb.toString()));
			try {
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream in = response.getEntity().getContent();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					while (true) {
						int b = in.read();
						if (b == -1) {
							break;
						}
						baos.write(b);
					}
					result = baos.toString(CHARTSET_NAME);
				}
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// A new client is built on every call, so its connection manager is shut down on
				// every path.
				client.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	private class MsgResBean {
		private String resultCode;
		private NewMessageBean resultData;
	}

}
