// Stand-in for the app's backend server: its in-memory data (users, coins and ledger, draws, receipts,
// messages, stored files), loaded from seed.json at each start. Field names are the JSON keys the client parses.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class State {
	public static final String SYSTEM_ID = "3000";
	private static final String CODE_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	/** Added to the wall clock; a test may move the stand-in's days forward. */
	public volatile long clockOffsetMillis;
	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, Lottery> lotteries = new LinkedHashMap<>();
	/** Served files by path: generated images, uploaded receipts and avatars. */
	public final Map<String, byte[]> files = new HashMap<>();
	public final List<String> crashLogs = new ArrayList<>();
	final Map<String, String> deviceUsers = new HashMap<>();
	final Map<String, String> phoneCodes = new HashMap<>();
	public final JsonObject seed;
	final String base;
	final Random random = new Random();
	final byte[] apk;
	private int seq = 1;
	private int nextUserId = 100001;

	State(String base) throws IOException {
		this.base = base;
		try (InputStream in = State.class.getResourceAsStream("seed.json")) {
			if (in == null) throw new IOException("stubserver/seed.json not on the class path");
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		Gson gson = new Gson();
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = gson.fromJson(o, User.class);
			u.password = str(o, "password");
			u.userTotalMlb = Math.max(u.userTotalMlb, u.userCurrentMlb);
			if (o.has("deviceCode")) deviceUsers.put(str(o, "deviceCode"), u.userId);
			users.put(u.userId, u);
			nextUserId = Math.max(nextUserId, Integer.parseInt(u.userId) + 1);
			for (JsonElement m : seed.getAsJsonArray("systemMessages")) u.msgs.add(new Msg(SYSTEM_ID, m.getAsString(), u.createTime));
		}
		for (JsonElement e : seed.getAsJsonArray("lotteries")) {
			JsonObject o = e.getAsJsonObject();
			Lottery l = gson.fromJson(o, Lottery.class);
			l.detail = str(o, "detail");
			l.productUrl = base + "/sai_zd/view/product/" + l.lotteryId + ".html";
			StringBuilder imgs = new StringBuilder();
			int i = 0;
			for (JsonElement c : o.getAsJsonArray("colors")) {
				String path = "/sai_zd/img/lottery/" + l.lotteryId + "_" + i++ + ".png";
				files.put(path, image(Color.decode(c.getAsString()), 240, 240, "png"));
				imgs.append(imgs.length() == 0 ? "" : "###").append(base).append(path);
			}
			l.lotteryImgs = imgs.toString();
			String drawn = l.lastActiviTime;
			for (Map.Entry<String, JsonElement> s : o.getAsJsonObject("sold").entrySet()) {
				List<Integer> nos = new ArrayList<>();
				for (JsonElement n : s.getValue().getAsJsonArray()) nos.add(n.getAsInt());
				l.sell(s.getKey(), nos, l.createTime);
			}
			l.lastActiviTime = drawn == null ? l.createTime : drawn;
			l.lotteryStatus = 4;
			if (l.lotteryWinningNo != null) {
				l.lotteryWinnerId = l.owners.get(Integer.parseInt(l.lotteryWinningNo));
				l.lotteryWinnerName = users.get(l.lotteryWinnerId).userName;
			}
			lotteries.put(l.lotteryId, l);
		}
		byte[] logo = image(new Color(0xff6600), 120, 120, "jpg");
		files.put("/sai_zd/user/logo_rect.jpg", logo);
		files.put("/app/user/logo_rect.jpg", logo);
		// The update package is a zip holding only a README and no APK, so unlike a real update,
		// Android cannot install it.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(new ZipEntry("README.txt"));
			z.write("Update package served by the stand-in server; not an installable build.".getBytes(StandardCharsets.UTF_8));
		}
		apk = zip.toByteArray();
	}

	static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	// ---- time ----
	Date now() {
		return new Date(System.currentTimeMillis() + clockOffsetMillis);
	}

	String time() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now());
	}

	String day(int plusDays) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(now().getTime() + plusDays * 86400000L));
	}

	long millis(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException | NullPointerException e) {
			return 0;
		}
	}

	// ---- users ----
	public User user(String id) {
		return id == null ? null : users.get(id.trim());
	}

	User byPhone(String phone) {
		for (User u : users.values())
			if (phone.equals(u.userLogginPhoneCode)) return u;
		return null;
	}

	User byInviteCode(String code) {
		for (User u : users.values())
			if (code.equals(u.recommendedId)) return u;
		return null;
	}

	User newUser(String deviceCode) {
		User u = new User();
		u.userId = String.valueOf(nextUserId++);
		u.userName = seed.get("userNamePrefix").getAsString() + u.userId.substring(u.userId.length() - 4);
		do {
			StringBuilder c = new StringBuilder();
			for (int i = 0; i < 6; i++) c.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
			u.recommendedId = c.toString();
		} while (byInviteCode(u.recommendedId) != null);
		u.createTime = time();
		u.userLogginPhoneCode = "";
		users.put(u.userId, u);
		if (!empty(deviceCode)) deviceUsers.put(deviceCode, u.userId);
		for (JsonElement m : seed.getAsJsonArray("systemMessages")) {
			u.msgs.add(new Msg(SYSTEM_ID, m.getAsString(), u.createTime));
			u.systemCount++;
		}
		coins(u, seed.get("firstLoginCoins").getAsDouble(), "firstLogIn", null, "");
		return u;
	}

	/** Changes a balance and writes the ledger entry (conRecode). */
	void coins(User u, double amount, String type, String auctionId, String productName) {
		u.userCurrentMlb += amount;
		if (amount > 0) u.userTotalMlb += amount;
		Rec r = new Rec();
		r.consumptionRecodeId = String.valueOf(seq++);
		r.userId = u.userId;
		r.consumptionRecodeType = type;
		r.consumptionRecodeMlb = amount;
		r.auctionId = auctionId;
		r.productName = productName == null ? "" : productName;
		r.createTime = time();
		u.ledger.add(r);
	}

	boolean employedBy(User u, String employerId) {
		return u.employerId != null && (employerId == null || employerId.equals(u.employerId))
				&& millis(u.doBegTime) + EmployApi.DAYS * 86400000L > now().getTime();
	}

	/** Brings the per-day and derived fields up to date before a user is read or sent. */
	User fresh(User u) {
		String today = day(0);
		int n = 0;
		for (Comment c : u.comments)
			if (c.createTime.startsWith(today)) n++;
		u.theDayShowDetailCount = n;
		n = 0;
		for (User o : users.values())
			if (employedBy(o, u.userId)) n++;
		u.employeeCount = n;
		return u;
	}

	int nextSeq() {
		return seq++;
	}

	// ---- images and files ----
	static BufferedImage decode(byte[] data) {
		try {
			return data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	static byte[] image(Color c, int w, int h, String format) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Stores an uploaded image under path and describes it as the client's PictureBean. */
	Pic storePic(String path, byte[] data, String userId, String commentId, String type) {
		files.put(path, data);
		Pic p = new Pic();
		p.userId = userId;
		p.commentId = commentId;
		p.generalPicType = type;
		p.generalPicUrl = p.generalPicThumbnailUrl = base + path;
		p.createTime = time();
		BufferedImage img = decode(data);
		if (img != null) {
			p.generalPicWidth = p.generalPicThumbnailWidth = img.getWidth();
			p.generalPicHeight = p.generalPicThumbnailHeight = img.getHeight();
		}
		return p;
	}

	// ---- model (public fields = JSON keys; transient fields stay on the server) ----
	public static final class User {
		public String userId, userName, recommendedUserId, recommendedId, employerId, doBegTime, userGender;
		public String createTime, clientId, firstUpdateUserName, firstShearComment, lockTime, userLogginPhoneCode;
		public double userCurrentMlb, userTotalMlb;
		public int employeeCount, theDayShowDetailCount;
		public Pic userHeaderPic;
		transient String password, signDay, loginDay;
		transient int signIndex = -1, systemCount, tmpIncludedCount;
		public transient final List<Rec> ledger = new ArrayList<>();
		public transient final List<Msg> msgs = new ArrayList<>();
		public transient final List<Comment> comments = new ArrayList<>();
		public transient final List<Recycle> recycle = new ArrayList<>();
	}

	public static final class Pic {
		public String commentId, userId, generalPicUrl, generalPicType, createTime, generalPicThumbnailUrl;
		public int generalPicWidth, generalPicHeight, generalPicThumbnailWidth, generalPicThumbnailHeight;
	}

	public static final class Lottery {
		public String lotteryId, lotteryName, lotteryWinningNo, lotteryImgs, lotteryMarketPrice, lotteryWinnerId;
		public String lotteryWinnerName, lotteryPurchasedNo = "", lastActiviTime, createTime, productType, productUrl;
		public int lotteryStatus, lotteryMaxNo, lotteryShearCount, lotteryPurchasedCount;
		public double lotteryPrice;
		transient String detail;
		transient int views;
		/** Sold number to its buyer's id. */
		public transient final TreeMap<Integer, String> owners = new TreeMap<>();
		public transient final List<Purchase> purchases = new ArrayList<>();
		/** Participants who have not looked at the result yet (prompt). */
		transient final Set<String> unseen = new HashSet<>();
		public transient Map<String, Object> claim;

		void sell(String userId, List<Integer> nos, String time) {
			for (Integer n : nos) owners.put(n, userId);
			Purchase p = new Purchase();
			p.userId = userId;
			p.nos = join(nos);
			p.createTime = time;
			purchases.add(p);
			lotteryPurchasedNo = join(owners.keySet());
			lotteryPurchasedCount = owners.size();
			lastActiviTime = time;
		}

		String nosOf(String userId) {
			List<Integer> mine = new ArrayList<>();
			for (Map.Entry<Integer, String> e : owners.entrySet())
				if (e.getValue().equals(userId)) mine.add(e.getKey());
			return join(mine);
		}
	}

	static String join(Iterable<Integer> nos) {
		StringBuilder b = new StringBuilder();
		for (Integer n : nos) b.append(b.length() == 0 ? "" : "###").append(n);
		return b.toString();
	}

	public static final class Purchase {
		public String userId, nos, createTime;
	}

	public static final class Comment {
		public String commentId, createTime, commentDeviceType, commentReContext, commentCheckedStatus;
		public double commentSpending;
		public int commentShearCount, commentType;
		public float verifyStatus;
		public Integer isIncluded;
		public Pic commentPicture, commentPic;
	}

	public static final class Recycle {
		public String adminRemark, checkedTime, commentId;
		public Pic commentPic;
	}

	public static final class Rec {
		public String consumptionRecodeId, userId, consumptionRecodeType, auctionId, productName, createTime;
		public double consumptionRecodeMlb;
	}

	public static final class Msg {
		public final Sender sendMiniUser;
		public final String messageContext, createTime;

		Msg(String from, String text, String time) {
			sendMiniUser = new Sender();
			sendMiniUser.userId = from;
			messageContext = text;
			createTime = time;
		}
	}

	public static final class Sender {
		public String userId;
	}
}
