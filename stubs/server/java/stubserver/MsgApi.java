// Stand-in for the app's backend server: message requests (msg!*): each user's conversation with the
// system (sender "3000"; welcome messages from the seed), sending a message, and the badge counters with
// the clientId of the account's last phone login.
package stubserver;

import java.util.Map;

import stubserver.StubServer.Action;
import stubserver.StubServer.R;
import stubserver.StubServer.Req;
import stubserver.State.Lottery;
import stubserver.State.Msg;
import stubserver.State.User;

final class MsgApi {
	static void register(Map<String, Action> m) {
		m.put("msg!list.cy", MsgApi::list);
		m.put("msg!saveSysMsg.cy", MsgApi::save);
		m.put("msg!msgCount.cy", MsgApi::count);
	}

	static Object list(Req r) {
		User u = r.me();
		if (u == null) return R.noUser();
		u.systemCount = 0;
		return R.ok(StubServer.map("leafData", StubServer.page(u.msgs, 1, 1, Math.max(1, r.num("maxPageSize", 30)))));
	}

	static Object save(Req r) {
		State s = r.s;
		User u = r.me();
		if (u == null) return R.noUser();
		String text = r.get("messageContext");
		if (text.isEmpty()) return R.fail(StubServer.FAIL, "消息不能为空");
		u.msgs.add(new Msg(u.userId, text, s.time()));
		String reply = State.str(s.seed, "autoReply");
		if (!State.empty(reply)) {
			u.msgs.add(new Msg(State.SYSTEM_ID, reply, s.time()));
			u.systemCount++;
		}
		return R.ok(null);
	}

	static Object count(Req r) {
		User u = r.me();
		if (u == null) return R.noUser();
		int unseen = 0;
		for (Lottery l : r.s.lotteries.values())
			if (l.unseen.contains(u.userId)) unseen++;
		return R.ok(StubServer.map("clientId", u.clientId, "systemCount", u.systemCount, "negativeCount", 0, "profitCount", 0,
				"praiseCount", 0, "subCommentCount", 0, "currentTimeMillis", r.s.now().getTime(), "lotteryUnSelectCount", unseen,
				"tmpIncludedCount", u.tmpIncludedCount));
	}
}
