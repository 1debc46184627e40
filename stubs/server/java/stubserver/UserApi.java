// Stand-in for the app's backend server: user and account requests (user!*, admin!putPhone,
// conRecode!list): device registration, daily sign-in, profile and avatar, invite codes, phone binding
// and login, verify codes, the sign-in grid and the coin ledger.
package stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Action;
import stubserver.StubServer.R;
import stubserver.StubServer.Req;
import stubserver.State.User;

final class UserApi {
	static final double RENAME_COINS = 50, INVITE_COINS = 200;

	static void register(Map<String, Action> m) {
		m.put("user!register.cy", UserApi::register);
		m.put("user!signIn.cy", UserApi::signIn);
		m.put("user!detail.cy", UserApi::detail);
		m.put("user!update.cy", UserApi::update);
		m.put("user!commendedFrom.cy", UserApi::commendedFrom);
		m.put("user!verifyPhone.cy", UserApi::verifyPhone);
		m.put("admin!putPhone.cy", UserApi::putPhone);
		m.put("user!getPasswd.cy", UserApi::getPasswd);
		m.put("user!bindWithPhone.cy", UserApi::bind);
		m.put("user!logInWithPhone.cy", UserApi::login);
		m.put("user!attendanceList.cy", UserApi::attendanceList);
		m.put("user!attendance.cy", UserApi::attendance);
		m.put("conRecode!list.cy", UserApi::conRecode);
	}

	/** The user's reply; update asks for the forced update when the app's version is below the seed's minimum. */
	private static R user(Req r, User u) {
		int min = r.s.seed.getAsJsonObject("version").get("minVersion").getAsInt();
		return R.ok(r.s.fresh(u)).with("resultAddedData", StubServer.map("update", r.num("appVersion", min) < min));
	}

	static Object register(Req r) {
		State s = r.s;
		String dev = r.get("userRegisterPhoneCode"), phone = r.get("userLogginPhoneCode"), pwd = r.get("userPasswd");
		User u = State.empty(dev) ? null : s.user(s.deviceUsers.get(dev));
		if (!phone.isEmpty()) {
			if (!phone.matches("\\d{11}")) return R.fail(StubServer.FAIL, "手机号码不正确!");
			if (s.byPhone(phone) != null) return R.fail(StubServer.FAIL, "该手机号已注册，请直接登录");
			if (pwd.length() < 6) return R.fail(StubServer.FAIL, "密码不能小于6位！");
			if (u == null || !State.empty(u.userLogginPhoneCode)) u = s.newUser(dev);
			u.userLogginPhoneCode = phone;
			u.password = pwd;
		} else if (u == null) u = s.newUser(dev);
		return user(r, u);
	}

	static Object signIn(Req r) {
		User u = r.me();
		if (u == null) return R.noUser();
		u.loginDay = r.s.day(0);
		return user(r, u);
	}

	static Object detail(Req r) {
		User u = r.s.user(r.get("userId").isEmpty() ? r.get("chownId") : r.get("userId"));
		return u == null ? R.noUser() : user(r, u);
	}

	static Object update(Req r) {
		State s = r.s;
		User u = r.me() != null ? r.me() : s.user(r.get("userId"));
		if (u == null) return R.noUser();
		String name = r.get("userName");
		if (!name.isEmpty() && !name.equals(u.userName)) {
			u.userName = name;
			if (u.firstUpdateUserName == null) {
				u.firstUpdateUserName = s.time();
				s.coins(u, RENAME_COINS, "updateUserName", null, "");
			}
		}
		String gender = r.get("userGender");
		if ("1".equals(gender) || "2".equals(gender)) u.userGender = gender;
		byte[] img = r.upload();
		if (img != null)
			u.userHeaderPic = s.storePic("/sai_zd/upload/head/" + u.userId + "_" + s.nextSeq() + r.uploadExt(), img, u.userId, null, "head");
		return user(r, u);
	}

	static Object commendedFrom(Req r) {
		State s = r.s;
		User me = r.me();
		if (me == null) return R.noUser();
		User from = s.byInviteCode(r.get("recommendedId"));
		if (from == null) return R.fail(StubServer.FAIL, "邀请码不存在!");
		if (from == me) return R.fail(StubServer.FAIL, "不能填写自己的邀请码!");
		if (!State.empty(me.recommendedUserId)) return R.fail(StubServer.FAIL, "你已经填写过邀请码了!");
		me.recommendedUserId = from.userId;
		s.coins(me, INVITE_COINS, "Recommended", null, "");
		s.coins(from, INVITE_COINS, "RecommendedUser", null, "");
		return R.ok(from.userId).with("resultMsg", "邀请码验证成功");
	}

	private static String code(State s, String phone) {
		String c = String.format("%04d", s.random.nextInt(10000));
		s.phoneCodes.put(phone, c);
		return c;
	}

	static Object verifyPhone(Req r) {
		String phone = r.get("userLogginPhoneCode");
		if (!phone.matches("\\d{11}")) return R.fail(StubServer.FAIL, "手机号码不正确!");
		User owner = r.s.byPhone(phone);
		if (owner != null && owner != r.me()) return R.fail(StubServer.FAIL, "该手机号已被绑定!");
		return R.ok(code(r.s, phone)).with("resultMsg", "验证码已发送");
	}

	static Object putPhone(Req r) {
		String phone = r.get("msg");
		if (!phone.matches("\\d{11}")) return R.fail(StubServer.FAIL, "手机号码不正确!");
		String c = r.s.phoneCodes.get(phone);
		return R.ok(c != null ? c : code(r.s, phone));
	}

	static Object getPasswd(Req r) {
		User u = r.s.byPhone(r.get("userLogginPhoneCode"));
		return u == null ? R.fail(StubServer.FAIL, "该手机号未注册!") : R.ok(null).with("resultMsg", "密码已发送到你的手机");
	}

	static Object bind(Req r) {
		User u = r.me();
		if (u == null) return R.noUser();
		String phone = r.get("userLogginPhoneCode"), pwd = r.get("userPasswd");
		if (!phone.matches("\\d{11}")) return R.fail(StubServer.FAIL, "手机号码不正确!");
		if (pwd.length() < 6) return R.fail(StubServer.FAIL, "密码不能小于6位！");
		User owner = r.s.byPhone(phone);
		if (owner != null && owner != u) return R.fail(StubServer.FAIL, "该手机号已被绑定!");
		u.userLogginPhoneCode = phone;
		u.password = pwd;
		return user(r, u);
	}

	static Object login(Req r) {
		User u = r.s.byPhone(r.get("userLogginPhoneCode"));
		if (u == null) return R.fail(StubServer.FAIL, "该手机号未注册!");
		if (!r.get("userPasswd").equals(u.password)) return R.fail(StubServer.FAIL, "密码错误!");
		if (!r.get("clientId").isEmpty()) u.clientId = r.get("clientId");
		u.loginDay = r.s.day(0);
		return user(r, u);
	}

	// ---- sign-in grid: a run of consecutive days over the seed's grid ----
	private static int[] grid(State s) {
		List<Integer> g = new ArrayList<>();
		for (JsonElement e : s.seed.getAsJsonArray("signGrid")) g.add(e.getAsInt());
		int[] a = new int[g.size()];
		for (int i = 0; i < a.length; i++) a[i] = g.get(i);
		return a;
	}

	/** Today's cell; the run goes on from yesterday, else starts again at 0. */
	private static int today(State s, User u, int cells) {
		if (s.day(0).equals(u.signDay)) return u.signIndex;
		if (s.day(-1).equals(u.signDay)) return (u.signIndex + 1) % cells;
		return 0;
	}

	static Object attendanceList(Req r) {
		User u = r.me();
		if (u == null) return R.noUser();
		int[] g = grid(r.s);
		int idx = today(r.s, u, g.length);
		boolean signedToday = r.s.day(0).equals(u.signDay);
		int[][] rows = new int[g.length][];
		for (int i = 0; i < g.length; i++) rows[i] = new int[] { g[i], i < idx || (i == idx && signedToday) ? 1 : 0 };
		return R.ok(rows).with("resultInfo", idx);
	}

	static Object attendance(Req r) {
		State s = r.s;
		User u = r.me();
		if (u == null) return R.noUser();
		if (s.day(0).equals(u.signDay)) return R.fail(StubServer.FAIL, "今天已经签到过了，明天再来吧!");
		int[] g = grid(s);
		int idx = today(s, u, g.length);
		u.signIndex = idx;
		u.signDay = s.day(0);
		s.coins(u, g[idx], idx == 2 || idx == g.length - 1 ? "attendanceChests" : "attendance", null, "");
		return R.ok(u.userCurrentMlb).with("resultMsg", "签到成功+" + g[idx] + "金币");
	}

	static Object conRecode(Req r) {
		User u = r.me();
		if (u == null) return R.noUser();
		return R.ok(StubServer.map("leafData", StubServer.page(u.ledger, r.num("currentPage", 1), 1, r.num("maxPageSize", 30))));
	}
}
