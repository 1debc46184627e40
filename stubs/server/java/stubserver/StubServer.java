// Stand-in for the app's backend server: the HTTP core. Listens on 127.0.0.1 only, routes
// ".../<action>!<method>.cy" by the part after the last '/' (any prefix: /sai_zd/service/, /app/service/),
// merges query and form parameters, answers JSON in UTF-8, and serves the files the replies name.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
	static final String OK = "0000", FAIL = "1000", NO_USER = "3001";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public final State state;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, Action> actions = new HashMap<>();

	interface Action {
		Object run(Req r);
	}

	private StubServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		state = new State("http://127.0.0.1:" + http.getAddress().getPort());
		UserApi.register(actions);
		LotteryApi.register(actions);
		CommentApi.register(actions);
		MsgApi.register(actions);
		EmployApi.register(actions);
		AppApi.register(actions);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return state.base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 38080);
		System.out.println(s.base());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.endsWith(".cy")) {
				Map<String, String> p = new HashMap<>();
				parse(ex.getRequestURI().getRawQuery(), p);
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart"))
					parse(new String(body, StandardCharsets.UTF_8), p);
				Action a = actions.get(path.substring(path.lastIndexOf('/') + 1));
				String json;
				synchronized (state) {
					json = GSON.toJson(a == null ? R.fail(FAIL, "未知接口") : a.run(new Req(state, p)));
				}
				send(ex, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] out;
			String type;
			synchronized (state) {
				if (path.endsWith("/properties/app.properties")) {
					out = AppApi.properties(state);
					type = "text/plain;charset=utf-8";
				} else if (path.contains("/view/product/")) {
					out = AppApi.productPage(state, path.substring(path.lastIndexOf('/') + 1).replace(".html", ""));
					type = "text/html;charset=utf-8";
				} else if (path.endsWith(".apk")) {
					out = state.apk;
					type = "application/vnd.android.package-archive";
				} else {
					out = state.files.get(path);
					type = path.endsWith(".png") ? "image/png" : "image/jpeg";
				}
			}
			if (out == null) send(ex, 404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			else send(ex, 200, type, out);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(data);
		}
	}

	/** urlencoded pairs; empty segments skipped; the first value of a name wins (query before body). */
	static void parse(String raw, Map<String, String> into) {
		if (raw == null) return;
		for (String part : raw.split("&")) {
			if (part.isEmpty()) continue;
			int i = part.indexOf('=');
			String k = decode(i < 0 ? part : part.substring(0, i));
			if (!k.isEmpty() && !into.containsKey(k)) into.put(k, i < 0 ? "" : decode(part.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return s;
		}
	}

	/** One request: its merged parameters and the state. */
	static final class Req {
		final State s;
		final Map<String, String> p;

		Req(State s, Map<String, String> p) {
			this.s = s;
			this.p = p;
		}

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int num(String k, int def) {
			try {
				return Integer.parseInt(get(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The calling user (chownId); null if unknown or "null". */
		State.User me() {
			State.User u = s.user(get("chownId"));
			return u == null ? null : s.fresh(u);
		}

		/** The file sent as uploadForString (Base64, may hold line breaks); null if none. */
		byte[] upload() {
			String b64 = p.get("uploadForString");
			if (State.empty(b64)) return null;
			try {
				return Base64.getMimeDecoder().decode(b64.replace(' ', '+'));
			} catch (IllegalArgumentException e) {
				return b64.getBytes(StandardCharsets.UTF_8);
			}
		}

		String uploadExt() {
			String n = get("uploadFileName").toLowerCase(Locale.ROOT);
			return n.endsWith(".png") ? ".png" : ".jpg";
		}
	}

	/** A reply envelope: resultCode, resultMsg / resultErrMsg, resultData, resultInfo, resultAddedData. */
	static final class R extends LinkedHashMap<String, Object> {
		static R ok(Object data) {
			R r = new R();
			r.put("resultCode", OK);
			r.put("resultMsg", "成功");
			if (data != null) r.put("resultData", data);
			return r;
		}

		static R fail(String code, String msg) {
			R r = new R();
			r.put("resultCode", code);
			r.put("resultMsg", msg);
			r.put("resultErrMsg", msg);
			return r;
		}

		static R noUser() {
			return fail(NO_USER, "用户不存在");
		}

		R with(String k, Object v) {
			put(k, v);
			return this;
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Newest first, then one page (page counts from first; size as maxPageSize). */
	static <T> List<T> page(List<T> oldestFirst, int page, int first, int size) {
		List<T> all = new ArrayList<>(oldestFirst);
		Collections.reverse(all);
		int from = Math.max(0, (page - first) * size);
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static int pages(int rows, int size) {
		return Math.max(1, (rows + size - 1) / size);
	}
}
