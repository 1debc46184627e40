/*
 * Polls one auction's data file about once a second on a background thread and posts each result
 * to the caller's Handler. Every doGetOneThreadLoop call starts its own thread and HttpClient, and
 * all of them loop while the shared volatile isRun holds, so stopLooper ends them all. Nothing
 * sets isRun back to true, so a stopped instance cannot restart.
 */
package com.elsanex.client.android.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AuctionNetwork implements AllUri {

	private String Tag = "log_" + "network";
	private static int TIME_OUT = 2000;
	private static int READ_TIME_OUT = 2000;
	private volatile boolean isRun;

	public AuctionNetwork(boolean isRun) {
		this.isRun = isRun;
	}

	public void stopLooper() {
		this.isRun = false ;
	}

	/**
	 * 每秒轮询一次拍卖动态数据，直到 stopLooper 被调用
	 */
	public void doGetOneThreadLoop(final Handler handler, final String auctionId) {
		new Thread() {
			@Override
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				HttpParams params = httpclient.getParams();
				HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);
				HttpConnectionParams.setSoTimeout(params, READ_TIME_OUT);
				while (isRun) {
					// A fresh Message is taken each round, because a sent Message belongs to the
					// queue. Its what starts at 0, so a non-200 reply reaches the handler as what
					// 0 with a null obj, the same as an IOException.
					Message msg = handler.obtainMessage();
					// The time parameter makes every URL distinct, so no cache keyed on the URL
					// can return an older copy.
					String path = AUCTION_DATA_URI + auctionId + ".json?time="
							+ System.currentTimeMillis() + "&auctionId="
							+ auctionId;

					HttpUriRequest httpUriRequest = new HttpGet(path);
					httpUriRequest.setHeader("Content-Type",
							"application/x-www-form-urlencoded; charset=utf-8");
					try {
						HttpResponse httpResponse = httpclient
								.execute(httpUriRequest);
						int backCode = httpResponse.getStatusLine()
								.getStatusCode();
						if (backCode == HttpURLConnection.HTTP_OK) {
							msg.obj = EntityUtils.toString(
									httpResponse.getEntity(), CHARTSET_NAME)
									+ "";
							msg.what = 1;
						} else {
							Log.i(Tag, "not_OK:" + backCode);
						}
						EntityUtils.consume(httpResponse.getEntity());
					} catch (ConnectTimeoutException e) {
						// ConnectTimeoutException is an IOException subclass, so it must be caught
						// first. A read timeout is not one, so it lands in the IOException branch
						// with what 0.
						e.printStackTrace();
						msg.what = -2;
						Log.i(Tag, "请求超时");
					} catch (IOException e) {
						e.printStackTrace();
						msg.what = 0;
						Log.i(Tag, "IOException");
					}

					handler.sendMessage(msg);
					try {
						// Only isRun ends the loop; an interrupt just cuts this sleep short, and
						// the next request starts at once.
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				httpclient.getConnectionManager().shutdown();
				Log.i(Tag, "退出循环拍卖访问");
			}
		}.start();
	}
}
