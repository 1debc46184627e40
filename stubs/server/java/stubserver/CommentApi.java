// Stand-in for the app's backend server: receipt requests (comment!*): the photo upload with its
// review (an image that decodes passes and earns coins, one that does not goes to the recycle list),
// the receipt list and the recycle list.
package stubserver;

import java.util.Map;

import stubserver.StubServer.Action;
import stubserver.StubServer.R;
import stubserver.StubServer.Req;
import stubserver.State.Comment;
import stubserver.State.Recycle;
import stubserver.State.User;

final class CommentApi {
	static final double RECEIPT_COINS = 30;
	static final int PER_DAY = 5, PASSED = 7, FAILED = -1;

	static void register(Map<String, Action> m) {
		m.put("comment!save3.cy", CommentApi::save);
		m.put("comment!list.cy", CommentApi::list);
		m.put("comment!deleteList.cy", CommentApi::deleteList);
	}

	private static User owner(Req r) {
		User u = r.me();
		return u != null ? u : r.s.user(r.get("user.userId"));
	}

	/** The user's receipts, newest first. */
	private static R receipts(Req r, User u) {
		int page = Math.max(1, r.num("currentPage", 1));
		return R.ok(StubServer.map("totalRows", u.comments.size(), "currentPage", page,
				"leafData", StubServer.page(u.comments, page, 1, Math.max(1, r.num("maxPageSize", 30)))));
	}

	static Object save(Req r) {
		State s = r.s;
		User u = owner(r);
		if (u == null) return R.noUser();
		s.fresh(u);
		if (s.millis(u.lockTime) > s.now().getTime()) return R.fail(StubServer.FAIL, "此账号已被锁定，解锁时间:" + u.lockTime);
		if (u.theDayShowDetailCount >= PER_DAY) return R.fail(StubServer.FAIL, "今天已经晒了" + PER_DAY + "张小票了，明天再来吧!");
		byte[] img = r.upload();
		if (img == null) return R.fail(StubServer.FAIL, "请上传小票照片");
		Comment c = new Comment();
		c.commentId = String.valueOf(s.nextSeq());
		c.createTime = s.time();
		c.commentType = r.num("commentType", 4);
		c.commentDeviceType = r.get("commentDeviceType");
		c.commentReContext = r.get("commentReContext");
		c.commentPicture = c.commentPic = s.storePic("/sai_zd/upload/comment/" + c.commentId + r.uploadExt(), img, u.userId, c.commentId, "comment");
		c.verifyStatus = 1;
		if (State.decode(img) != null) {
			c.isIncluded = PASSED;
			c.commentCheckedStatus = "passed";
			s.coins(u, RECEIPT_COINS, "included", null, "");
			EmployApi.handOver(s, u, RECEIPT_COINS);
		} else {
			c.isIncluded = FAILED;
			c.commentCheckedStatus = "failed";
			Recycle d = new Recycle();
			d.commentId = c.commentId;
			d.commentPic = c.commentPicture;
			d.checkedTime = s.time();
			d.adminRemark = "图片无法识别，不是有效的小票照片";
			u.recycle.add(d);
		}
		u.comments.add(c);
		u.tmpIncludedCount++;
		return receipts(r, u);
	}

	static Object list(Req r) {
		User u = owner(r);
		if (u == null) return R.noUser();
		u.tmpIncludedCount = 0;
		return receipts(r, u);
	}

	static Object deleteList(Req r) {
		User u = r.me();
		if (u == null) return R.noUser();
		return R.ok(StubServer.map("leafData", StubServer.page(u.recycle, 1, 1, Math.max(1, r.num("maxPageSize", 30)))));
	}
}
