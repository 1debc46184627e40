/*
 * Gives each Robolectric test a fresh StubServer and a reset app, then the helpers to drive the
 * app against it. Before each test, startServer starts the server, sets the elsanex.server system
 * property to its base URL, and clears the app's static fields and cache map. After each test,
 * stopServer stops any servers and kills leftover OffOnlineService poll threads. Tests wait for
 * worker-thread results with waitFor or waitForReplies, which pump the main looper. They fetch or
 * install users over plain HTTP with ask, asUser and use, and find views by label or id with
 * click, shown and text.
 */
package com.elsanex.client.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.service.OffOnlineService;
import com.elsanex.client.android.ui.register.BundlePhoneActivity;
import com.elsanex.client.android.utils.JsonUtils;
import com.elsanex.client.android.utils.SaveCacheData;
import com.elsanex.client.android.utils.StaticMethod;
import com.elsanex.client.android.utils.UserCtrl;
import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

/** Starts the stand-in server on loopback for each test and points the app at it; the tests' shared steps. */
public abstract class ServerTest {
	protected StubServer server;
	protected Application app;
	private HttpServer bad;

	@Before
	@SuppressWarnings("unchecked")
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start(0);
		System.setProperty("elsanex.server", server.base());
		// the app's process-wide statics start as in a fresh process, whatever ran before
		Field cache = SaveCacheData.class.getDeclaredField("cache");
		cache.setAccessible(true);
		((Map<String, Object>) cache.get(null)).clear();
		AppClass.newMessage = null;
		AppClass.isMedalShare = 10;
		AppClass.isLoginActivity = OffOnlineService.isShow = OffOnlineService.needOffline = false;
		MainActivity.NEDD_UPDATA = MainActivity.hashNewUpdata = false;
		MainActivity.userLockTime = null;
		BundlePhoneActivity.codePhone = null;
	}

	@SuppressWarnings("deprecation")
	@After
	public void stopServer() {
		server.stop();
		// Only set when the test called badServer; stop(0) closes it without waiting for open
		// exchanges.
		if (bad != null)
			bad.stop(0);
		// OffOnlineService polls on its own thread until the service is destroyed: a test's service must not
		// poll into the next test and change its statics
		for (Thread t : pollThreads()) {
			// The swallowing handler keeps the ThreadDeath that stop() raises from being reported
			// as an uncaught error.
			t.setUncaughtExceptionHandler((th, e) -> { });
			t.stop();
		}
	}

	/** The poll threads of OffOnlineService still alive. */
	protected static List<Thread> pollThreads() {
		// Matches only threads whose own class is declared inside OffOnlineService;
		// getEnclosingClass is null for top-level classes, so plain Thread objects running its
		// code are not found.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == OffOnlineService.class)
				.collect(Collectors.toList());
	}

	/** Runs the main looper until the condition holds (replies arrive on worker threads). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline; any exception the condition throws leaves waitFor at once rather
		// than counting as false.
		long end = System.currentTimeMillis() + 10000;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Each round runs what workers posted to the main looper, then sleeps 20 ms so they
			// can make progress.
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// One more pass after the condition holds, so callbacks posted together with the awaited
		// change have also run.
		ShadowLooper.idleMainLooper();
	}

	/** The condition, read under the stand-in's lock so that what its threads wrote is seen whole. */
	private boolean holds(Callable<Boolean> condition) throws Exception {
		synchronized (server.state) {
			return condition.call();
		}
	}

	/** Waits until no app thread is at work and the main looper has handled what they posted (replies that change nothing). */
	protected void waitForReplies() throws Exception {
		waitFor(() -> {
			// Work still queued on the main looper means replies are not yet handled.
			if (!shadowOf(Looper.getMainLooper()).isIdle())
				return false;
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
				if (t.getKey() != Thread.currentThread() && t.getKey().getState() == Thread.State.RUNNABLE)
					for (StackTraceElement f : t.getValue())
						if (f.getClassName().startsWith("com.elsanex.client.android."))
							return false;
			return true;
		});
	}

	/** Points the app at a loopback server that answers every request with the body (replies the client can't parse); counts them. */
	protected AtomicInteger badServer(String body) throws IOException {
		AtomicInteger answered = new AtomicInteger();
		// Port 0 lets the OS pick a free loopback port; backlog 0 takes the system default.
		bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		bad.createContext("/", ex -> {
			byte[] page = body.getBytes(StandardCharsets.UTF_8);
			// Every path under / gets status 200 with the body's exact UTF-8 length.
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
			// Counted after close, so the count covers only replies fully sent.
			answered.incrementAndGet();
		});
		bad.start();
		// Repoints the app while the StubServer keeps running, so requests stop reaching it.
		System.setProperty("elsanex.server", "http://127.0.0.1:" + bad.getAddress().getPort());
		return answered;
	}

	/**
	 * Shape of a user reply for JsonUtils: the field name is the key read, so a reply without
	 * resultData leaves it null and use() throws a NullPointerException.
	 */
	private static class UserRes {
		UserInfoBean resultData;
	}

	/** Makes the seed user the app's current user, as its start or a login would. */
	protected UserInfoBean asUser(String id) {
		return use(ask("user!detail.cy?userId=" + id));
	}

	/** Makes the user of a user reply the app's current user. */
	protected UserInfoBean use(String reply) {
		UserInfoBean u = JsonUtils.getObjFromeJSONObject(reply, UserRes.class).resultData;
		StaticMethod.setCurrentUserId(u.userId, app);
		// Runs after the id is set, so the stored info goes with the new current user.
		new UserCtrl(app).updataUserInfo(u);
		return u;
	}

	/** A request to the stand-in's service, as the app makes it; the reply's text. */
	protected String ask(String action) {
		// For example, ask("user!detail.cy?userId=100001") fetches base +
		// "/sai_zd/service/user!detail.cy?userId=100001" and decodes the bytes as UTF-8.
		return new String(get(server.base() + "/sai_zd/service/" + action), StandardCharsets.UTF_8);
	}

	protected static byte[] get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int ch; (ch = in.read()) >= 0; )
				b.write(ch);
			return b.toByteArray();
		} catch (IOException e) {
			// Any I/O failure fails the test. This includes the IOException HttpURLConnection
			// throws on a 4xx or 5xx status.
			throw new AssertionError(e);
		}
	}

	/** Clicks the shown view with the label: a clickable one, else the clickable view holding it. */
	protected static void click(Activity a, String label) {
		// Prefers a clickable text view with the label, so a clickable match wins over an earlier
		// non-clickable one.
		View v = shown(a.getWindow().getDecorView(), label, true);
		if (v == null)
			v = shown(a.getWindow().getDecorView(), label);
		assertNotNull(label, v);
		// Climbs to the nearest clickable ancestor, such as the row or button layout around a
		// label.
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
	}

	/** The shown text view with the label, or null. */
	protected static View shown(View v, String label) {
		return shown(v, label, false);
	}

	private static View shown(View v, String label, boolean clickable) {
		// Exact match on the whole text, so a label with a line break must include it. isShown
		// also requires every ancestor to be visible and attached.
		if (v instanceof TextView && v.isShown() && (!clickable || v.isClickable())
				&& label.equals(((TextView) v).getText().toString()))
			return v;
		// Depth-first, parent before children; the first match in child order wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = shown(((ViewGroup) v).getChildAt(i), label, clickable);
			if (f != null)
				return f;
		}
		return null;
	}

	/** The list measured and laid out at a phone's size, so that it has its rows as the screen shows them. */
	protected static ListView laidOut(ListView list) {
		// 480×800 px, both EXACTLY: a ListView only creates children for rows that fit, so
		// getChildCount then counts the rows that screen would show.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	protected static String text(View in, int id) {
		// Throws a NullPointerException if the id is missing, and a ClassCastException if the view
		// is not a TextView.
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	/** The text of the app's latest message dialog, or null. */
	protected static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Looks only at the latest dialog of any kind; one without message_dialog_content_tv gives
		// null as well.
		View v = d == null ? null : d.findViewById(R.id.message_dialog_content_tv);
		return v == null ? null : ((TextView) v).getText().toString();
	}
}
