/*
 * Runs HTTP GET and POST requests and file downloads on new background threads using Apache
 * HttpClient, and reports results back through an Android Handler. The public entry points can
 * check connectivity first and post an immediate failure when offline. Otherwise GET folds its
 * parameters into the query string, and both GET and POST go through request, which builds a fresh
 * client with fixed timeouts for every call. Every request and download URL passes through
 * toServer, so a system property can redirect the known hosts. The message codes and charset
 * constants come from the implemented AllUri interface.
 */
package com.elsanex.client.android.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.elsanex.client.android.utils.CatchException;
import com.elsanex.client.android.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求,都在子线程里访问,结果通过handler返回:
 * what==1 时obj是返回的字符串,否则obj是错误提示
 */
public class NetWorkCore implements AllUri {

	/**
	 * Connect timeout in milliseconds; newClient applies it together with the read timeout.
	 */
	private static final int TIME_OUT = 10000;
	/*** 读取数据超时 ***/
	private static final int READ_TIME_OUT = 10000;
	/**
	 * Sent as msg.obj on every failure path, offline or not.
	 */
	private static final String NETWORK_ERROR = "亲爱的~网络有问题哦！";
	/** 服务器地址:设置了系统属性elsanex.server时替换这些地址 */
	private static final Pattern SERVER_HOST = Pattern
			.compile("^http://(203\\.0\\.113\\.\\d+|download\\.app\\.example)(:\\d+)?(?=[/?#]|$)");

	/**
	 * Swaps only the scheme, host and optional port prefix for the property value and keeps the
	 * rest of the URL. For example, if the match ends at index 25, the result is the property
	 * value plus url.substring(25), so the path and query survive unchanged. The URL is returned
	 * as it is when the property is unset, the URL is null or nothing matches.
	 */
	public static String toServer(String url) {
		String server = System.getProperty("elsanex.server");
		if (server == null || url == null) {
			return url;
		}
		Matcher m = SERVER_HOST.matcher(url);
		// The lookahead requires the host or port to be followed by /, ? or #, or by the end of
		// the string, so a longer host name that only starts with a listed one is not rewritten.
		return m.find() ? server + url.substring(m.end()) : url;
	}

	/**
	 * True only when an active network exists and reports itself connected; a missing
	 * ConnectivityManager counts as offline.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * A null context skips the check and always tries the request. The offline failure is posted
	 * at once on the calling thread with CODE_UN_Available, while a real request answers later
	 * from its worker thread.
	 */
	public static void doGet(String url, List<NameValuePair> params, Handler handler, Context context) {
		if (context != null && !isNetworkAvailable(context)) {
			sendMessage(handler, CODE_UN_Available, NETWORK_ERROR);
		} else {
			doGetNotNetwork(url, params, handler);
		}
	}

	/**
	 * 不检查网络直接get
	 */
	public static void doGetNotNetwork(String url, List<NameValuePair> params, Handler handler) {
		// Picks ? or & depending on whether the URL already has a query, so "a?x=1" with y=2
		// becomes "a?x=1&y=2"; null or empty params leave the URL untouched.
		if (params != null && !params.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, CHARTSET_NAME);
		}
		// Passing null params and false means request sends no body.
		request(url, null, false, handler);
	}

	public static void doPost(String url, List<NameValuePair> params, Handler handler, Context context) {
		if (context != null && !isNetworkAvailable(context)) {
			sendMessage(handler, CODE_UN_Available, NETWORK_ERROR);
		} else {
			// The params become a form-encoded body, unlike GET where they were folded into the
			// URL.
			request(url, params, true, handler);
		}
	}

	/**
	 * 上传文件,文件以Base64放在参数里post
	 */
	public static void upLoadFile(String url, CopyOnWriteArrayList<NameValuePair> params, File file,
			Handler handler, Context context, boolean flag) {
		// Delegates entirely to CatchException.upLoadFile and always passes jpg as the file type.
		CatchException.upLoadFile(url, params, file, "jpg", handler, context);
	}

	/**
	 * 上传要切割的图片
	 */
	public static void upLoadCutImg(String url, File file, CopyOnWriteArrayList<NameValuePair> params,
			Handler handler, Context context) {
		// A null or missing file fails at once with CODE_NETWORK_FAILE and makes no network call.
		if (file == null || !file.exists()) {
			sendMessage(handler, CODE_NETWORK_FAILE, "图片不存在");
		} else {
			upLoadFile(url, params, file, handler, context, false);
		}
	}

	/**
	 * 下载文件,what是下载的百分比,下载完成并保存后what为100
	 */
	public static void downLoadSchedule(final String url, final Handler handler, Context context,
			final File file) {
		// Progress goes out as empty messages whose what is the percent, not as CODE_* values, so
		// the handler must be one that expects this form.
		new Thread() {
			public void run() {
				try {
					HttpResponse response = newClient().execute(new HttpGet(toServer(url)));
					// On a non-200 status the failure is only logged; the handler receives no
					// message on this path.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						LogUtils.logUpdata("下载失败:" + response.getStatusLine().getStatusCode());
						return;
					}
					HttpEntity entity = response.getEntity();
					// A negative length means the size is unknown; that turns off progress
					// messages but still allows the final 100.
					long total = entity.getContentLength();
					long count = 0;
					int percent = -1;
					FileOutputStream out = new FileOutputStream(file);
					InputStream in = entity.getContent();
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							count += len;
							// Sends only when the integer percent changes and bytes remain. With
							// total 10000 and 4096-byte reads, 40 and then 81 are sent, and the
							// last read reaches 10000 and is skipped here. A starting percent of
							// -1 makes the first nonzero step always count.
							if (total > 0 && count * 100 / total != percent && count < total) {
								percent = (int) (count * 100 / total);
								handler.sendEmptyMessage(percent);
							}
						}
					} finally {
						// Both streams close even when a read or write throws; the exception then
						// reaches the outer catch.
						out.close();
						in.close();
					}
					// 100 is sent when the length was unknown or every byte arrived; a body that
					// ends early sends no final message.
					if (total < 0 || count == total) {
						handler.sendEmptyMessage(100);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.logUpdata("下载失败:" + url);
				}
			}
		}.start();
	}

	/**
	 * The message is obtained before the try, so success, a bad status and an exception each end
	 * in exactly one sendMessage from the worker thread.
	 */
	private static void request(final String url, final List<NameValuePair> params, final boolean isPost,
			final Handler handler) {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					HttpUriRequest request;
					if (isPost) {
						HttpPost post = new HttpPost(toServer(url));
						// A POST with null params goes out with no body.
						if (params != null) {
							post.setEntity(new UrlEncodedFormEntity(params, CHARTSET_NAME));
						}
						request = post;
					} else {
						request = new HttpGet(toServer(url));
					}
					// The same form content type is set on GET requests as well as POST.
					request.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=utf-8");
					HttpResponse response = newClient().execute(request);
					// Only 200 counts as success; the body is decoded with CHARTSET_NAME and
					// handed over as a String.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						msg.obj = EntityUtils.toString(response.getEntity(), CHARTSET_NAME);
						msg.what = CODE_NETWORK_SUCCESS;
					} else {
						LogUtils.logNetwork("network-code:" + response.getStatusLine().getStatusCode());
						msg.obj = NETWORK_ERROR;
						msg.what = CODE_NETWORK_FAILE;
					}
				} catch (Exception e) {
					// 地址不合法或者网络异常
					e.printStackTrace();
					msg.obj = NETWORK_ERROR;
					msg.what = CODE_NETWORK_FAILE;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * A new client per call means no connection or cookie state is shared between requests.
	 */
	private static HttpClient newClient() {
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, READ_TIME_OUT);
		return client;
	}

	/**
	 * Runs on the caller's thread; it is used only for failures that are known before any thread
	 * starts.
	 */
	private static void sendMessage(Handler handler, int what, String text) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = text;
		handler.sendMessage(msg);
	}
}
