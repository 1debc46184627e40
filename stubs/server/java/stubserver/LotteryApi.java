// Stand-in for the app's backend server: draw requests (lottery!*): open, drawn and my draws, buyers,
// buying numbers with coins, the draw once every number is sold, claiming a prize, the share reward
// and the product page counter.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import stubserver.StubServer.Action;
import stubserver.StubServer.R;
import stubserver.StubServer.Req;
import stubserver.State.Lottery;
import stubserver.State.Purchase;
import stubserver.State.User;

final class LotteryApi {
	static final double SHARE_COINS = 50;
	/**
	 * Statuses as the client reads them: 4 while numbers sell and, once drawn, until the winner claims (its claim
	 * button works only at 4); 5 once claimed (what it sets itself on a successful claim). Drawn = a winning number.
	 */
	static final int CLAIMED = 5;

	static void register(Map<String, Action> m) {
		m.put("lottery!leaf.cy", r -> list(r, "0", l -> l.lotteryWinningNo == null, false));
		m.put("lottery!historyLeaf.cy", r -> list(r, "1", l -> l.lotteryWinningNo != null, true));
		m.put("lottery!myWinningLeaf.cy", r -> {
			User me = r.me();
			return list(r, "2", l -> l.lotteryWinningNo != null && me != null && l.owners.containsValue(me.userId), true);
		});
		m.put("lottery!participants.cy", LotteryApi::participants);
		m.put("lottery!lottery.cy", LotteryApi::buy);
		m.put("lottery!detail.cy", LotteryApi::detail);
		m.put("lottery!winningNo.cy", LotteryApi::draw);
		m.put("lottery!settle.cy", LotteryApi::settle);
		m.put("lottery!shear.cy", LotteryApi::share);
		m.put("lottery!transferTo.cy", LotteryApi::transferTo);
	}

	/** A draw as the given user sees it: his numbers, whether he took part, an unseen result. */
	static JsonObject view(Lottery l, User me) {
		JsonObject o = StubServer.GSON.toJsonTree(l).getAsJsonObject();
		String nos = me == null ? "" : l.nosOf(me.userId);
		o.addProperty("nos", nos);
		o.addProperty("buyCount", nos.isEmpty() ? 0 : nos.split("###").length);
		o.addProperty("participate", !nos.isEmpty());
		o.addProperty("prompt", me != null && l.unseen.contains(me.userId));
		return o;
	}

	private static Object list(Req r, String type, Predicate<Lottery> keep, boolean byActivity) {
		User me = r.me();
		List<Lottery> all = new ArrayList<>();
		for (Lottery l : r.s.lotteries.values())
			if (keep.test(l)) all.add(l);
		all.sort(Comparator.comparing((Lottery l) -> byActivity ? l.lastActiviTime : l.createTime).thenComparing(l -> l.lotteryId));
		int size = Math.max(1, r.num("maxPageSize", 30)), page = Math.max(1, r.num("currentPage", 1));
		List<JsonObject> leaf = new ArrayList<>();
		for (Lottery l : StubServer.page(all, page, 1, size)) leaf.add(view(l, me));
		String echo = r.get("generalResponse.resultInfo");
		return R.ok(StubServer.map("leafData", leaf, "currentPage", page, "totalPages", StubServer.pages(all.size(), size),
				"totalRows", all.size())).with("resultInfo", new String[] { echo.isEmpty() ? type : echo });
	}

	private static Lottery lottery(Req r, String key) {
		return r.s.lotteries.get(r.get(key));
	}

	static Object participants(Req r) {
		Lottery l = lottery(r, "lotteryId");
		if (l == null) return R.fail(StubServer.FAIL, "该抽奖不存在");
		List<Map<String, Object>> leaf = new ArrayList<>();
		for (Purchase p : StubServer.page(l.purchases, 1, 1, Math.max(1, r.num("maxPageSize", 500)))) {
			User u = r.s.user(p.userId);
			leaf.add(StubServer.map("userId", p.userId, "userName", u.userName, "userHeard",
					u.userHeaderPic == null ? null : u.userHeaderPic.generalPicThumbnailUrl, "lotteryNo", p.nos, "createTime", p.createTime));
		}
		return R.ok(StubServer.map("leafData", leaf));
	}

	static Object buy(Req r) {
		State s = r.s;
		User me = r.me();
		if (me == null) return R.noUser();
		Lottery l = lottery(r, "lotteryId");
		if (l == null) return R.fail(StubServer.FAIL, "该抽奖不存在");
		if (l.lotteryWinningNo != null) return R.fail(StubServer.FAIL, "本期已开奖");
		Set<Integer> nos = new LinkedHashSet<>();
		for (String n : r.get("lotteryPurchasedNo").split("###|,")) {
			int no;
			try {
				no = Integer.parseInt(n.trim());
			} catch (NumberFormatException e) {
				return R.fail(StubServer.FAIL, "号码不正确");
			}
			if (no < 1 || no > l.lotteryMaxNo || !nos.add(no)) return R.fail(StubServer.FAIL, "号码不正确");
			if (l.owners.containsKey(no)) return R.fail(StubServer.FAIL, no + "号已被别人选购，请重新选择!");
		}
		double cost = l.lotteryPrice * nos.size();
		if (me.userCurrentMlb < cost) return R.fail(StubServer.FAIL, "金币不足，上传小票可以赚金币哦!");
		s.coins(me, -cost, "LotterySum", l.lotteryId, l.lotteryName);
		l.sell(me.userId, new ArrayList<>(nos), s.time());
		return R.ok(StubServer.map("userNos", l.nosOf(me.userId), "purchasedNo", l.lotteryPurchasedNo, "currentJB", me.userCurrentMlb));
	}

	static Object detail(Req r) {
		User me = r.me();
		if (me == null) return R.noUser();
		Lottery l = lottery(r, "lotteryId");
		if (l == null) return R.fail(StubServer.FAIL, "该抽奖不存在");
		l.unseen.remove(me.userId);
		return R.ok(StubServer.map("nos", l.nosOf(me.userId), "purchasedNo", l.lotteryPurchasedNo, "currentJB", me.userCurrentMlb));
	}

	static Object draw(Req r) {
		State s = r.s;
		Lottery l = lottery(r, "lotteryId");
		if (l == null) return R.fail(StubServer.FAIL, "该抽奖不存在");
		if (l.lotteryWinningNo != null) return R.ok(l.lotteryWinningNo);
		if (l.lotteryPurchasedCount < l.lotteryMaxNo) return R.fail(StubServer.FAIL, "亲，号码被选完才可开奖哦！");
		List<Integer> sold = new ArrayList<>(l.owners.keySet());
		int no = sold.get(s.random.nextInt(sold.size()));
		l.lotteryWinningNo = String.valueOf(no);
		l.lotteryWinnerId = l.owners.get(no);
		l.lotteryWinnerName = s.user(l.lotteryWinnerId).userName;
		l.lastActiviTime = s.time();
		l.unseen.addAll(l.owners.values());
		return R.ok(l.lotteryWinningNo);
	}

	static Object settle(Req r) {
		User me = r.me();
		if (me == null) return R.noUser();
		Lottery l = lottery(r, "settle.auctionId");
		if (l == null) return R.fail(StubServer.FAIL, "该抽奖不存在");
		if (l.lotteryWinningNo == null || !me.userId.equals(l.lotteryWinnerId)) return R.fail(StubServer.FAIL, "你不是本期的中奖者");
		if (l.claim != null) return R.fail(StubServer.FAIL, "奖品已经领取过了");
		if (State.empty(me.userLogginPhoneCode)) return R.fail(StubServer.FAIL, "领奖前请绑定手机号!");
		String phone = r.get("settle.consumptionRecodePhone"), address = r.get("settle.consumptionRecodeAddress"),
				name = r.get("settle.consumptionConsignee");
		if (phone.length() < 11 || (!"virtual".equals(l.productType) && (address.isEmpty() || name.isEmpty())))
			return R.fail(StubServer.FAIL, "请填写完整的领奖信息");
		l.claim = StubServer.map("phone", phone, "address", address, "consignee", name, "time", r.s.time());
		l.lotteryStatus = CLAIMED;
		return R.ok(null).with("resultMsg", "领奖成功");
	}

	static Object share(Req r) {
		User me = r.me();
		if (me == null) return R.noUser();
		Lottery l = lottery(r, "lotteryId");
		if (l == null) return R.fail(StubServer.FAIL, "该抽奖不存在");
		if (l.lotteryWinningNo == null || !me.userId.equals(l.lotteryWinnerId)) return R.fail(StubServer.FAIL, "中奖后才能分享领奖");
		if (l.lotteryShearCount > 0) return R.fail(StubServer.FAIL, "已经领取过分享奖励了");
		l.lotteryShearCount++;
		r.s.coins(me, SHARE_COINS, "LotteryShear", l.lotteryId, l.lotteryName);
		return R.ok(me.userCurrentMlb);
	}

	static Object transferTo(Req r) {
		Lottery l = lottery(r, "lotteryId");
		if (l == null) return R.fail(StubServer.FAIL, "该抽奖不存在");
		return R.ok(++l.views);
	}
}
