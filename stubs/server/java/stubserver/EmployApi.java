// Stand-in for the app's backend server: employ requests (billMarket!listFree, billMarket!employ,
// billMarket!todayProfit): hiring another user for a month for 50 coins; an employee hands a share of
// his receipt coins to the employer, which today's profit lists.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Action;
import stubserver.StubServer.R;
import stubserver.StubServer.Req;
import stubserver.State.Rec;
import stubserver.State.User;

final class EmployApi {
	static final double COST = 50, SHARE = 0.2;
	static final int DAYS = 30, MAX_EMPLOYEES = 10;

	static void register(Map<String, Action> m) {
		m.put("billMarket!listFree.cy", EmployApi::listFree);
		m.put("billMarket!employ.cy", EmployApi::employ);
		m.put("billMarket!todayProfit.cy", EmployApi::todayProfit);
	}

	/** Called when an employee earns receipt coins: the share goes to his employer. */
	static void handOver(State s, User u, double earned) {
		User boss = s.employedBy(u, null) ? s.user(u.employerId) : null;
		double share = Math.round(earned * SHARE);
		if (boss == null || share <= 0) return;
		s.coins(u, -share, "commentOver", null, "");
		s.coins(boss, share, "commentProfit", null, u.userName);
	}

	private static Map<String, Object> info(State s, User u) {
		double over = 0;
		String today = s.day(0);
		for (Rec r : u.ledger)
			if ("commentOver".equals(r.consumptionRecodeType) && r.createTime.startsWith(today)) over -= r.consumptionRecodeMlb;
		return StubServer.map("employeeId", u.userId, "userName", u.userName, "currentMlb", u.userCurrentMlb, "overJB", over,
				"userHeader", u.userHeaderPic == null ? null : u.userHeaderPic.generalPicThumbnailUrl,
				"userDoShowDetailCount", u.comments.size(), "timestamp", u.doBegTime);
	}

	private static Object listOf(Req r, User me, boolean mine) {
		List<User> found = new ArrayList<>();
		for (User u : r.s.users.values())
			if (u != me && (mine ? r.s.employedBy(u, me.userId) : !r.s.employedBy(u, null))) found.add(u);
		found.sort((a, b) -> Double.compare(a.userCurrentMlb, b.userCurrentMlb));
		List<Map<String, Object>> leaf = new ArrayList<>();
		for (User u : StubServer.page(found, Math.max(0, r.num("currentPage", 0)), 0, Math.max(1, r.num("maxPageSize", 9))))
			leaf.add(info(r.s, u));
		return R.ok(StubServer.map("leafData", leaf));
	}

	static Object listFree(Req r) {
		User me = r.me();
		return me == null ? R.noUser() : listOf(r, me, false);
	}

	static Object todayProfit(Req r) {
		User me = r.me();
		return me == null ? R.noUser() : listOf(r, me, true);
	}

	static Object employ(Req r) {
		State s = r.s;
		User me = r.me(), u = s.user(r.get("userId"));
		if (me == null) return R.noUser();
		if (u == null || u == me) return R.fail(StubServer.FAIL, "该用户不存在");
		if (s.employedBy(u, null)) return R.fail(StubServer.FAIL, u.userName + "已经被雇佣了");
		if (me.employeeCount > MAX_EMPLOYEES) return R.fail(StubServer.FAIL, "你雇佣的人数已满");
		if (me.userCurrentMlb < COST) return R.fail(StubServer.FAIL, "金币不足" + (int) COST + "，不能雇佣");
		s.coins(me, -COST, "employ", null, u.userName);
		u.employerId = me.userId;
		u.doBegTime = s.time();
		return R.ok(null).with("resultMsg", "雇佣成功");
	}
}
