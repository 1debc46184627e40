/*
 * Polls one server URL from a background thread started in the constructor. Every interval it
 * sends the same GET and passes each 200 response body to the handler as a String with what = 1.
 * pauseLooper and reStartLooper flip a volatile flag: while paused, the thread keeps sleeping
 * between checks but sends no requests. stopLooper ends the loop after the current request or
 * sleep, and the client is then shut down.
 */
package com.elsanex.client.android.http;

import android.os.Handler;
import android.os.Message;

import com.elsanex.client.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 轮询网络,并且每次都网络都停止一下
 * 
 * 
 */
public class LoopNetwork {

	private static final int TIME_OUT = 5000;
	/*** 读取数据超时 ***/
	private static final int READ_TIME_OUT = 5000;
	/**
	 * Volatile so the polling thread sees writes made by stopLooper on another thread.
	 */
	private volatile boolean isRun = true;
	/**
	 * Sleep length between polls; replaced by the constructor argument.
	 */
	private int times = 1000;// 轮询间隔时间(ms)
	/**
	 * When null, responses are still fetched but not passed on.
	 */
	private Handler handler = null;// 消息
	/**
	 * Created during field initialization, before the constructor assigns uri, handler and times.
	 * run reads them only after the constructor calls t.start() as its last step, so they are set
	 * by then.
	 */
	private Thread t = new Thread() {
		public void run() {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, READ_TIME_OUT);
			// The request is built once and reused for every poll.
			HttpUriRequest request = new HttpGet(NetWorkCore.toServer(uri));
			request.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=utf-8");
			// Checked once per cycle; the thread is not interrupted, so a stop waits for the
			// current request or sleep.
			while (isRun) {
				try {
					if (!isPause) {
						HttpResponse response = client.execute(request);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							if (handler != null) {
								Message msg = handler.obtainMessage();
								msg.obj = EntityUtils.toString(response.getEntity(), "utf-8");
								msg.what = 1;
								handler.sendMessage(msg);
							}
						} else {
							LogUtils.logNetwork("network-code:" + response.getStatusLine().getStatusCode());
						}
						// Releases the one connection of the client for the next poll.
						EntityUtils.consume(response.getEntity());
					}
					// Paused cycles still sleep here, so the flag is rechecked every times ms.
					sleep(times);
				} catch (IOException e) {
					e.printStackTrace();
					try {
						sleep(times);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				} catch (InterruptedException c) {
					c.printStackTrace();
					try {
						sleep(times);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Reached only after stopLooper has cleared isRun.
			client.getConnectionManager().shutdown();
		};
	};
	private volatile boolean isPause = false;
	private String uri;

	public LoopNetwork(Handler handler, String uri, int times) {
		this.times = times;
		this.handler = handler;
		this.uri = uri;
		// The polling starts as soon as the object is constructed.
		t.start();
	}

	public void stopLooper() {
		LogUtils.logAuction("stop--");
		isRun = false;
	}

	public void pauseLooper() {
		isPause = true;
	}

	public void reStartLooper() {
		LogUtils.logAuction("reStart--");
		isPause = false;
	}
}
