// Stand-in for the app's backend server: app requests (app!version, app!log) and the plain files the
// app reads: /app/properties/app.properties (title;;text), the product page of a draw.
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubserver.StubServer.Action;
import stubserver.StubServer.R;
import stubserver.StubServer.Req;
import stubserver.State.Lottery;

final class AppApi {
	static void register(Map<String, Action> m) {
		m.put("app!version.cy", AppApi::version);
		m.put("app!log.cy", AppApi::log);
	}

	static Object version(Req r) {
		JsonObject v = r.s.seed.getAsJsonObject("version");
		return R.ok(StubServer.map("version", State.str(v, "version"), "msg", State.str(v, "msg"), "url", r.s.base + State.str(v, "apk")));
	}

	static Object log(Req r) {
		byte[] text = r.upload();
		if (text == null) return R.fail(StubServer.FAIL, "日志为空");
		r.s.crashLogs.add(r.get("uploadFileName") + "\n" + new String(text, StandardCharsets.UTF_8));
		return R.ok(null);
	}

	static byte[] properties(State s) {
		JsonObject p = s.seed.getAsJsonObject("properties");
		return (State.str(p, "title") + ";;" + State.str(p, "text")).getBytes(StandardCharsets.UTF_8);
	}

	static byte[] productPage(State s, String lotteryId) {
		Lottery l = s.lotteries.get(lotteryId);
		if (l == null) return null;
		String img = l.lotteryImgs.split("###")[0];
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(l.lotteryName) + "</title></head><body>"
				+ "<h2>" + esc(l.lotteryName) + "</h2><img src=\"" + img + "\" width=\"240\"/>"
				+ "<p>市场参考价：￥" + esc(l.lotteryMarketPrice) + "元</p><p>" + esc(l.detail) + "</p></body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
