/*
 * Replacement of the ClothesManager server (part of the stand-in server, not of the app): the in-memory store and
 * the work of every /ClothesManager/api endpoint. Users, SMS codes, family members, wardrobes, clothes with their
 * properties and files, care plans, favourites, collocations, feedback, push registrations and sync requests
 * between users live here; each reply is computed from what is held and what the request sends. The pushes the
 * server would send go to a per-user outbox. Callers hold the store's lock (ClothesServer does).
 */
package replacement.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Store {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** How long a phone stays verified after a right checkcode (for appregiest / resetpassword). */
	static final long VERIFIED_MILLIS = 30 * 60 * 1000L;
	/** How long an SMS code stays valid; after that checkcode answers 2. */
	public long smsTtlMillis = 5 * 60 * 1000L;

	/** An endpoint's answer: code and jsonData. */
	public static class Reply {
		public final int code;
		public final Object data;

		Reply(int code, Object data) {
			this.code = code;
			this.data = data;
		}
	}

	static class User {
		int userID;
		String userName = "", password = "", openid = "", userPhone = "", userSex = "2", userAge = "", userEmail = "",
				userHeight = "", userHeadImageUrl = "";
	}

	static class Member {
		int familyMemberId;
		String familyMemberName = "", familyMemberAge = "";
		int familyMemberSex = 2;
		String familyMemberHeight = "";
		int familyUserId;
		String familyGroupId = "", familyImageUrl = "";
		int familyType;
	}

	static class Wardrobe {
		int sysWardrobeId;
		String sysWardrobeName = "";
		int sysWardrobeCapacity, sysWardrobeCurrentCapacity, sysWardrobeStatus = 1;
		/** 1 = the user's default wardrobe 我的衣橱 (cannot be deleted), 0 = others. */
		int sysWardrobeType;
		int appuserId;
	}

	static class Property {
		int clothesPropertyId;
		String clothesPropertyName = "", clothesPropertyDesc = "";
		int clothesPropertyLevel, clothesPropertyStatus = 1, clothesPropertyType;
	}

	static class Cloth {
		int clothesInfoId, clothesInfoStatus = 1;
		String clothesInfoImageUrl = "", clothesThumbnailOne = "", clothesThumbnailTwo = "";
		int clothesInfoMaintenanceMode;
		String clothesMaintenanceCreatetime = "";
		int clothesInfoBelongId;
		String clothesInfoImageHeight = "", clothesInfoImageWidth = "", clothesGroupId = "";
		int wardrobeId, appuserId;
		List<Integer> propertyIds = new ArrayList<Integer>();
	}

	static class Scene {
		int sceneId;
		String sceneName = "", scenePicPath = "", scenePath = "";
		int sceneStatus = 1;
	}

	static class SysMessage {
		int messageInfoId;
		String messageInfoTitle = "", messageInfoAbstract = "", messageInfoAuthor = "", picturePath = "";
		int messageInfoStatus = 1, releaseStatus = 1;
		/** ISO-8601 */
		String releaseTime = "";
		/** HTML body of the page (not sent in lists). */
		String content = "";
	}

	public static class AppInfo {
		public int versionCode;
		public String appPath = "";
	}

	static class Favorite {
		int favoriteInfoId;
		String threeClothesId = "";
		int userId;
		String saveTime;
		Integer sceneId;
	}

	static class Collocation {
		int collocationInfo;
		String clothesId = "";
		Integer sceneId;
		int userId;
		String collocationType = "", saveTime;
	}

	static class Feed {
		int feedId;
		String feedUsername = "", feedTelephone = "", feedCreateTime, feedContext = "";
	}

	static class PushRegistration {
		String userid, baiduuserid, chanellid, devicetype;
	}

	/** Item of the 3D goods service's templet list. */
	static class Templet {
		String mod_pic, mod_id, terminal, status, mod_url, goods_id, type_name, create_time, gt_id, type, ui_url;
	}

	/** Goods detail of the 3D goods service. */
	static class Goods {
		String goods_id, title, price, templet, type, url, uuid, brand_name, is_online, res_pic;
	}

	private static class Sms {
		final String code;
		final long at;

		Sms(String code, long at) {
			this.code = code;
			this.at = at;
		}
	}

	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
	final Map<Integer, Wardrobe> wardrobes = new LinkedHashMap<Integer, Wardrobe>();
	final Map<Integer, Property> properties = new LinkedHashMap<Integer, Property>();
	final Map<Integer, Cloth> clothes = new LinkedHashMap<Integer, Cloth>();
	final Map<Integer, Scene> scenes = new LinkedHashMap<Integer, Scene>();
	final Map<Integer, SysMessage> messages = new LinkedHashMap<Integer, SysMessage>();
	final Map<String, AppInfo> appInfo = new HashMap<String, AppInfo>();
	final Map<Integer, Favorite> favorites = new LinkedHashMap<Integer, Favorite>();
	final Map<Integer, Collocation> collocations = new LinkedHashMap<Integer, Collocation>();
	final Map<Integer, Feed> feeds = new LinkedHashMap<Integer, Feed>();
	final Map<Integer, PushRegistration> pushRegistrations = new HashMap<Integer, PushRegistration>();
	/** "A>B" → "pending" / "agreed": A asked to sync B's family members. */
	final Map<String, String> syncRequests = new HashMap<String, String>();
	final Map<Integer, List<String>> outbox = new HashMap<Integer, List<String>>();
	final Map<String, Templet> templets = new LinkedHashMap<String, Templet>();
	final Map<String, Goods> goods = new LinkedHashMap<String, Goods>();
	/** Stored files by path ("/upload/clothes/3_1714550000000_7.png", "/download/clothes.apk", "/unity/pic/g101.png"). */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, Sms> smsCodes = new HashMap<String, Sms>();
	private final Map<String, Long> verifiedPhones = new HashMap<String, Long>();
	private final Random random = new Random();
	int nextId = 1;
	private int fileSeq;

	// ---------------------------------------------------------------- helpers

	static Reply ok(Object data) {
		return new Reply(0, data);
	}

	static Reply fail(int code, String text) {
		return new Reply(code, text);
	}

	private static final Reply NO_USER = fail(400, "用户不存在");
	private static final Reply BAD_PARAM = fail(400, "参数错误");

	static Integer num(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Ids of a list like "12,15" (blank and non-numeric pieces skipped). */
	static List<Integer> ids(String list) {
		List<Integer> out = new ArrayList<Integer>();
		for (String p : list.split(",")) {
			Integer n = num(p);
			if (n != null && !out.contains(n)) {
				out.add(n);
			}
		}
		return out;
	}

	/** The app sends "null" for unset member fields. */
	private static String clean(String s) {
		return s == null || s.equals("null") ? "" : s;
	}

	static String now() {
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	User user(String id) {
		Integer n = id == null ? null : num(id);
		return n == null ? null : users.get(n);
	}

	private User byName(String name) {
		for (User u : users.values()) {
			if (u.userName.equals(name)) {
				return u;
			}
		}
		return null;
	}

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (!phone.isEmpty() && u.userPhone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private Member memberOf(User u, String id) {
		Integer n = num(id);
		Member m = n == null ? null : members.get(n);
		return m != null && m.familyUserId == u.userID ? m : null;
	}

	private Wardrobe wardrobeOf(User u, String id) {
		Integer n = num(id);
		Wardrobe w = n == null ? null : wardrobes.get(n);
		return w != null && w.appuserId == u.userID ? w : null;
	}

	private Cloth clothOf(User u, Integer id) {
		Cloth c = id == null ? null : clothes.get(id);
		return c != null && c.appuserId == u.userID ? c : null;
	}

	private List<Member> membersOf(User u) {
		List<Member> list = new ArrayList<Member>();
		for (Member m : members.values()) {
			if (m.familyUserId == u.userID) {
				list.add(m.familyType == 1 ? 0 : list.size(), m);
			}
		}
		return list;
	}

	private List<Wardrobe> wardrobesOf(User u) {
		List<Wardrobe> list = new ArrayList<Wardrobe>();
		for (Wardrobe w : wardrobes.values()) {
			if (w.appuserId == u.userID) {
				w.sysWardrobeCurrentCapacity = countIn(w);
				list.add(w);
			}
		}
		return list;
	}

	private List<Cloth> clothesOf(User u) {
		List<Cloth> list = new ArrayList<Cloth>();
		for (Cloth c : clothes.values()) {
			if (c.appuserId == u.userID) {
				list.add(c);
			}
		}
		return list;
	}

	private int countIn(Wardrobe w) {
		int n = 0;
		for (Cloth c : clothes.values()) {
			if (c.wardrobeId == w.sysWardrobeId) {
				n++;
			}
		}
		return n;
	}

	private Member defaultMember(User u) {
		for (Member m : members.values()) {
			if (m.familyUserId == u.userID && m.familyType == 1) {
				return m;
			}
		}
		return null;
	}

	private Wardrobe defaultWardrobe(User u) {
		for (Wardrobe w : wardrobes.values()) {
			if (w.appuserId == u.userID && w.sysWardrobeType == 1) {
				return w;
			}
		}
		return null;
	}

	private String uniqueUserName(String name) {
		String n = name;
		for (int k = 1; byName(n) != null; k++) {
			n = name + "(" + k + ")";
		}
		return n;
	}

	private Member memberByName(User u, String name) {
		for (Member m : members.values()) {
			if (m.familyUserId == u.userID && m.familyMemberName.equals(name)) {
				return m;
			}
		}
		return null;
	}

	private Wardrobe wardrobeByName(User u, String name) {
		for (Wardrobe w : wardrobes.values()) {
			if (w.appuserId == u.userID && w.sysWardrobeName.equals(name)) {
				return w;
			}
		}
		return null;
	}

	/** Creates a user with the default member 我 and the default wardrobe 我的衣橱 (50). */
	private User newUser(String name, String password, String phone, String age, String email, String sex) {
		User u = new User();
		u.userID = nextId++;
		u.userName = name;
		u.password = password;
		u.userPhone = phone;
		u.userAge = age;
		u.userEmail = email;
		u.userSex = sex;
		users.put(u.userID, u);
		Member m = new Member();
		m.familyMemberId = nextId++;
		m.familyMemberName = "我";
		m.familyMemberSex = "0".equals(sex) || "1".equals(sex) ? Integer.parseInt(sex) : 2;
		m.familyUserId = u.userID;
		m.familyType = 1;
		members.put(m.familyMemberId, m);
		Wardrobe w = new Wardrobe();
		w.sysWardrobeId = nextId++;
		w.sysWardrobeName = "我的衣橱";
		w.sysWardrobeCapacity = 50;
		w.sysWardrobeType = 1;
		w.appuserId = u.userID;
		wardrobes.put(w.sysWardrobeId, w);
		return u;
	}

	/** Keeps an uploaded file under a new unique path and returns the path. */
	private String keep(String kind, int owner, Form.Upload up) {
		String ext = "png";
		String name = up.fileName.toLowerCase(Locale.ROOT);
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			ext = "jpg";
		} else if (!name.endsWith(".png") && up.bytes.length > 1 && (up.bytes[0] & 0xFF) == 0xFF
				&& (up.bytes[1] & 0xFF) == 0xD8) {
			ext = "jpg";
		}
		String path = "/upload/" + kind + "/" + owner + "_" + System.currentTimeMillis() + "_" + (++fileSeq) + "." + ext;
		files.put(path, up.bytes);
		return path;
	}

	private boolean isCareProperty(int id) {
		Property p = properties.get(id);
		return p != null && p.clothesPropertyLevel >= 6 && p.clothesPropertyLevel <= 8;
	}

	static JsonObject userJson(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("userID", u.userID);
		o.addProperty("userName", u.userName);
		o.addProperty("userPhone", u.userPhone);
		o.addProperty("userSex", u.userSex);
		o.addProperty("userAge", u.userAge);
		o.addProperty("userEmail", u.userEmail);
		o.addProperty("userHeight", u.userHeight);
		o.addProperty("userHeadImageUrl", u.userHeadImageUrl);
		return o;
	}

	JsonObject clothJson(Cloth c) {
		JsonObject o = new JsonObject();
		o.addProperty("clothesInfoId", c.clothesInfoId);
		o.addProperty("clothesInfoStatus", c.clothesInfoStatus);
		o.addProperty("clothesInfoImageUrl", c.clothesInfoImageUrl);
		o.addProperty("clothesThumbnailOne", c.clothesThumbnailOne);
		o.addProperty("clothesThumbnailTwo", c.clothesThumbnailTwo);
		o.addProperty("clothesInfoMaintenanceMode", c.clothesInfoMaintenanceMode);
		o.addProperty("clothesMaintenanceCreatetime", c.clothesMaintenanceCreatetime);
		o.addProperty("clothesInfoBelongId", c.clothesInfoBelongId);
		o.addProperty("clothesInfoImageHeight", c.clothesInfoImageHeight);
		o.addProperty("clothesInfoImageWidth", c.clothesInfoImageWidth);
		o.addProperty("clothesGroupId", c.clothesGroupId);
		o.addProperty("wardrobeId", c.wardrobeId);
		Wardrobe w = wardrobes.get(c.wardrobeId);
		w.sysWardrobeCurrentCapacity = countIn(w);
		o.add("sysWardrobe", GSON.toJsonTree(w));
		o.add("familyMember", GSON.toJsonTree(members.get(c.clothesInfoBelongId)));
		JsonArray props = new JsonArray();
		for (int id : c.propertyIds) {
			if (properties.containsKey(id)) {
				props.add(GSON.toJsonTree(properties.get(id)));
			}
		}
		o.add("sysClothesPropertieList", props);
		return o;
	}

	private JsonArray clothesJson(List<Cloth> list) {
		JsonArray a = new JsonArray();
		for (Cloth c : list) {
			a.add(clothJson(c));
		}
		return a;
	}

	void push(int userId, JsonObject payload) {
		List<String> box = outbox.get(userId);
		if (box == null) {
			box = new ArrayList<String>();
			outbox.put(userId, box);
		}
		box.add(payload.toString());
		System.out.println("[ClothesServer] push to user " + userId + ": " + payload);
	}

	// ---------------------------------------------------------------- user / account

	Reply userlogin(Form f) {
		String name = f.text("username"), pw = f.text("userpassword");
		for (User u : users.values()) {
			if (u.userName.equals(name) && !u.password.isEmpty() && u.password.equals(pw)) {
				return ok(userJson(u));
			}
		}
		return fail(400, "用户名或密码错误");
	}

	Reply ssologin(Form f) {
		String openid = f.text("openid"), name = f.text("username");
		if (openid.isEmpty()) {
			return fail(400, "登录信息不完整");
		}
		for (User u : users.values()) {
			if (openid.equals(u.openid)) {
				return ok(userJson(u));
			}
		}
		User u = newUser(uniqueUserName(name.isEmpty() ? openid : name), "", "", "", "", "2");
		u.openid = openid;
		return ok(userJson(u));
	}

	Reply checkuserrepeat(Form f) {
		String name = f.text("username");
		if (name.isEmpty()) {
			return fail(400, "用户名不能为空");
		}
		return byName(name) != null ? fail(400, "用户名已存在") : ok("用户名可以使用");
	}

	Reply regiestusercode(Form f) {
		String phone = f.text("userphone");
		if (phone.isEmpty()) {
			return fail(400, "手机号码不能为空");
		}
		if (byPhone(phone) != null) {
			return fail(400, "该手机号码已注册");
		}
		issueSms(phone);
		return ok("发送成功");
	}

	Reply requestcode(Form f) {
		String phone = f.text("userphone");
		if (phone.isEmpty()) {
			return fail(400, "手机号码不能为空");
		}
		issueSms(phone);
		return ok("发送成功");
	}

	private void issueSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, new Sms(code, System.currentTimeMillis()));
		System.out.println("SMS code for " + phone + ": " + code);
	}

	/** The code last issued for the phone and not yet used, or null. */
	String lastSmsCode(String phone) {
		Sms s = smsCodes.get(phone);
		return s == null ? null : s.code;
	}

	Reply checkcode(Form f) {
		String phone = f.text("userphone");
		Sms s = smsCodes.get(phone);
		if (s == null || System.currentTimeMillis() - s.at > smsTtlMillis) {
			smsCodes.remove(phone);
			return fail(2, "动态码失效");
		}
		if (!s.code.equals(f.text("code"))) {
			return fail(1, "动态码错误");
		}
		smsCodes.remove(phone);
		verifiedPhones.put(phone, System.currentTimeMillis());
		return ok("验证成功");
	}

	private boolean verified(String phone) {
		Long at = verifiedPhones.get(phone);
		return at != null && System.currentTimeMillis() - at <= VERIFIED_MILLIS;
	}

	Reply appregiest(Form f) {
		String name = f.text("username"), pw = f.text("password"), phone = f.text("phone");
		if (name.isEmpty() || pw.isEmpty() || phone.isEmpty()) {
			return fail(400, "注册信息不完整");
		}
		if (byName(name) != null) {
			return fail(400, "用户名已存在");
		}
		if (byPhone(phone) != null) {
			return fail(400, "该手机号码已注册");
		}
		if (!verified(phone)) {
			return fail(400, "手机号码未通过验证");
		}
		String age = f.text("age");
		if (!age.isEmpty() && num(age) == null) {
			return fail(400, "出生年份有误");
		}
		String sex = f.text("usersex");
		User u = newUser(name, pw, phone, age, f.text("email"), "0".equals(sex) || "1".equals(sex) ? sex : "2");
		verifiedPhones.remove(phone);
		return ok(userJson(u));
	}

	Reply resetpassword(Form f) {
		String phone = f.text("userphone"), pw = f.text("userpassword");
		User u = byPhone(phone);
		if (u == null) {
			return fail(400, "该手机号码未注册");
		}
		if (!verified(phone)) {
			return fail(400, "请先验证手机号码");
		}
		if (pw.isEmpty()) {
			return fail(400, "密码不能为空");
		}
		u.password = pw;
		verifiedPhones.remove(phone);
		return ok("密码修改成功");
	}

	Reply updatepasswordbyuserID(Form f) {
		User u = user(f.get("userid"));
		if (u == null) {
			return NO_USER;
		}
		if (!u.password.equals(f.text("password"))) {
			return fail(400, "原密码错误");
		}
		if (f.text("newpassword").isEmpty()) {
			return fail(400, "新密码不能为空");
		}
		u.password = f.text("newpassword");
		return ok("密码修改成功");
	}

	Reply findphoandname(Form f) {
		User u = user(f.get("userid"));
		if (u == null) {
			return NO_USER;
		}
		JsonObject o = new JsonObject();
		o.addProperty("userName", u.userName);
		o.addProperty("userHeadImageUrl", u.userHeadImageUrl);
		return ok(o);
	}

	Reply finduserinfo(Form f) {
		User u = user(f.get("userid"));
		return u == null ? NO_USER : ok(userJson(u));
	}

	Reply updateuser(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null) {
			return NO_USER;
		}
		String phone = f.get("phone") == null ? null : f.text("phone");
		if (phone != null && byPhone(phone) != null && byPhone(phone) != u) {
			return fail(400, "该手机号码已被使用");
		}
		if (!f.text("age").isEmpty() && num(f.text("age")) == null) {
			return fail(400, "出生年份有误");
		}
		if (phone != null) {
			u.userPhone = phone;
		}
		if (!f.text("sex").isEmpty()) {
			u.userSex = f.text("sex");
		}
		if (f.get("age") != null) {
			u.userAge = f.text("age");
		}
		if (f.get("height") != null) {
			u.userHeight = f.text("height");
		}
		if (f.get("email") != null) {
			u.userEmail = f.text("email");
		}
		Form.Upload img = f.file("userimage");
		if (img != null) {
			u.userHeadImageUrl = keep("head", u.userID, img);
		}
		return ok("修改成功");
	}

	Reply getuserqr(Form f) {
		User u = user(f.get("userid"));
		if (u == null) {
			return NO_USER;
		}
		String path = "/upload/qr/" + u.userID + ".png";
		files.put(path, Pictures.qr("userid:" + u.userID, 300));
		return ok(path);
	}

	// ---------------------------------------------------------------- family and sync between users

	Reply familyList(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null && (f.text("appuserid").isEmpty() || f.text("appuserid").equals("-1"))) {
			// logged out ("" / "-1"): no server members, FamilyMemberActivity then shows 我 and the local ones
			return ok(new ArrayList<Member>());
		}
		return u == null ? NO_USER : ok(membersOf(u));
	}

	Reply familyAdd(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null) {
			return NO_USER;
		}
		String name = f.text("familyname");
		if (name.isEmpty()) {
			return fail(400, "成员名称不能为空");
		}
		// with familyid (FamilyMemberManagerActivity editing a member) the member is updated, not created
		Member m = f.text("familyid").isEmpty() ? null : memberOf(u, f.text("familyid"));
		if (!f.text("familyid").isEmpty() && m == null) {
			return fail(400, "成员不存在");
		}
		if (memberByName(u, name) != null && memberByName(u, name) != m) {
			return fail(400, "成员名称不允许重复");
		}
		if (m == null) {
			m = new Member();
			m.familyMemberId = nextId++;
		}
		m.familyMemberName = name;
		Integer sex = num(f.text("familysex"));
		m.familyMemberSex = sex == null ? 2 : sex;
		m.familyMemberAge = clean(f.text("familyage"));
		m.familyMemberHeight = clean(f.text("familyheight"));
		m.familyUserId = u.userID;
		Form.Upload img = f.file("familyimage");
		if (img != null) {
			m.familyImageUrl = keep("family", u.userID, img);
		}
		members.put(m.familyMemberId, m);
		return ok(m.familyMemberId);
	}

	Reply familyDelete(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null) {
			return NO_USER;
		}
		Member m = memberOf(u, f.text("familyid"));
		if (m == null) {
			return fail(400, "成员不存在");
		}
		if (m.familyType == 1) {
			return fail(400, "默认成员不能删除");
		}
		members.remove(m.familyMemberId);
		clothes.values().removeIf(c -> c.clothesInfoBelongId == m.familyMemberId);
		return ok("删除成功");
	}

	Reply startsynuser(Form f) {
		User a = user(f.get("userid")), b = user(f.get("touserid"));
		if (a == null) {
			return NO_USER;
		}
		if (b == null) {
			return fail(400, "对方用户不存在");
		}
		if (a == b) {
			return fail(400, "不能同步自己的家庭成员");
		}
		syncRequests.put(a.userID + ">" + b.userID, "pending");
		JsonObject p = new JsonObject();
		p.addProperty("flag", "fromappusersyn");
		p.addProperty("touserid", b.userID);
		p.addProperty("startusersny", a.userID);
		p.addProperty("username", a.userName);
		push(b.userID, p);
		return ok("同步请求已发送，请等待对方确认");
	}

	Reply handlersyninfo(Form f) {
		User b = user(f.get("userid")), a = user(f.get("touserid"));
		if (a == null || b == null) {
			return fail(1, "用户不存在");
		}
		String key = a.userID + ">" + b.userID;
		if (!"pending".equals(syncRequests.get(key))) {
			return fail(1, "没有待处理的同步请求");
		}
		JsonObject p = new JsonObject();
		if ("0".equals(f.text("flag1"))) {
			syncRequests.put(key, "agreed");
			p.addProperty("flag", "toappusersyn");
			p.addProperty("touserid", b.userID);
			push(a.userID, p);
			return ok("已同意同步");
		} else if ("1".equals(f.text("flag1"))) {
			syncRequests.remove(key);
			p.addProperty("flag", "noappusersyn");
			p.addProperty("startuserid", a.userID);
			p.addProperty("jsonData", b.userName + "拒绝了您的同步请求");
			push(a.userID, p);
			return ok("已拒绝同步");
		}
		return fail(1, "参数错误");
	}

	Reply synfamily(Form f) {
		User a = user(f.get("appuserid"));
		if (a == null) {
			return NO_USER;
		}
		Integer id = num(f.text("familyid"));
		Member src = id == null ? null : members.get(id);
		if (src == null) {
			return fail(400, "成员不存在");
		}
		if (src.familyUserId == a.userID) {
			return fail(400, "不能同步自己的家庭成员");
		}
		if (!"agreed".equals(syncRequests.get(a.userID + ">" + src.familyUserId))) {
			return fail(400, "对方尚未同意同步");
		}
		Member m = GSON.fromJson(GSON.toJson(src), Member.class);
		m.familyMemberId = nextId++;
		m.familyUserId = a.userID;
		m.familyType = 0;
		for (int k = 1; memberByName(a, m.familyMemberName) != null; k++) {
			m.familyMemberName = src.familyMemberName + "(" + k + ")";
		}
		members.put(m.familyMemberId, m);
		Wardrobe target = defaultWardrobe(a);
		for (Cloth c : new ArrayList<Cloth>(clothes.values())) {
			if (c.clothesInfoBelongId == src.familyMemberId) {
				Cloth copy = GSON.fromJson(GSON.toJson(c), Cloth.class);
				copy.clothesInfoId = nextId++;
				copy.appuserId = a.userID;
				copy.clothesInfoBelongId = m.familyMemberId;
				copy.wardrobeId = target.sysWardrobeId;
				clothes.put(copy.clothesInfoId, copy);
			}
		}
		return ok("同步成功");
	}

	Reply getsyncid(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null) {
			return NO_USER;
		}
		JsonObject o = new JsonObject();
		o.addProperty("familyMemberId", defaultMember(u).familyMemberId);
		o.addProperty("sysWardrobeId", defaultWardrobe(u).sysWardrobeId);
		return ok(o);
	}

	// ---------------------------------------------------------------- wardrobes

	Reply wardrobeAll(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null && (f.text("appuserid").isEmpty() || f.text("appuserid").equals("-1"))) {
			// logged out ("" / "-1"): no server wardrobes, MyWardrobeActivity then shows 我的衣橱 and the local ones
			return ok(new ArrayList<Wardrobe>());
		}
		return u == null ? NO_USER : ok(wardrobesOf(u));
	}

	Reply wardrobeAdd(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null) {
			return NO_USER;
		}
		String name = f.text("wardrobename");
		Integer cap = num(f.text("wardrobecapacity"));
		if (name.isEmpty()) {
			return fail(400, "衣橱名称不能为空");
		}
		if (cap == null || cap <= 0) {
			return fail(400, "衣橱容量有误");
		}
		if (wardrobeByName(u, name) != null) {
			return fail(400, "衣橱名称不允许重复");
		}
		Wardrobe w = new Wardrobe();
		w.sysWardrobeId = nextId++;
		w.sysWardrobeName = name;
		w.sysWardrobeCapacity = cap;
		w.appuserId = u.userID;
		wardrobes.put(w.sysWardrobeId, w);
		return ok(w.sysWardrobeId);
	}

	Reply wardrobeUpdate(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null) {
			return NO_USER;
		}
		Wardrobe w = wardrobeOf(u, f.text("wardrobeid"));
		if (w == null) {
			return fail(400, "衣橱不存在");
		}
		String name = f.text("wardrobename");
		Integer cap = num(f.text("wardrobecapacity"));
		if (name.isEmpty()) {
			return fail(400, "衣橱名称不能为空");
		}
		if (cap == null || cap <= 0) {
			return fail(400, "衣橱容量有误");
		}
		Wardrobe same = wardrobeByName(u, name);
		if (same != null && same != w) {
			return fail(400, "衣橱名称不允许重复");
		}
		if (cap < countIn(w)) {
			return fail(400, "您选择的衣橱容量低于当前衣物数量");
		}
		w.sysWardrobeName = name;
		w.sysWardrobeCapacity = cap;
		return ok("修改成功");
	}

	Reply wardrobeDelete(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null) {
			return NO_USER;
		}
		Wardrobe w = wardrobeOf(u, f.text("wardrobeid"));
		if (w == null) {
			return fail(400, "衣橱不存在");
		}
		if (w.sysWardrobeType == 1) {
			return fail(400, "默认衣橱不能删除");
		}
		wardrobes.remove(w.sysWardrobeId);
		clothes.values().removeIf(c -> c.wardrobeId == w.sysWardrobeId);
		return ok("删除成功");
	}

	Reply wardrobeMove(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null) {
			return NO_USER;
		}
		Wardrobe target = wardrobeOf(u, f.text("movedwardrobeid"));
		if (target == null) {
			return fail(400, "目标衣橱不存在");
		}
		List<Cloth> moving = new ArrayList<Cloth>();
		for (int id : ids(f.text("clotheslist"))) {
			Cloth c = clothOf(u, id);
			if (c != null && c.wardrobeId != target.sysWardrobeId) {
				moving.add(c);
			}
		}
		if (moving.isEmpty()) {
			return fail(400, "请选择要移动的衣物");
		}
		if (countIn(target) + moving.size() > target.sysWardrobeCapacity) {
			return fail(400, "已超出衣橱容量");
		}
		for (Cloth c : moving) {
			c.wardrobeId = target.sysWardrobeId;
		}
		return ok("移动成功");
	}

	// ---------------------------------------------------------------- clothes and properties

	Reply propertyAll(Form f) {
		return ok(new ArrayList<Property>(properties.values()));
	}

	Reply addinit(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null) {
			return NO_USER;
		}
		JsonObject o = new JsonObject();
		o.add("familyMemberList", GSON.toJsonTree(membersOf(u)));
		o.add("wardrobeList", GSON.toJsonTree(wardrobesOf(u)));
		o.add("clothesProperties", GSON.toJsonTree(new ArrayList<Property>(properties.values())));
		return ok(o);
	}

	Reply allbyuserid(Form f) {
		User u = user(f.get("appuserid"));
		return u == null ? NO_USER : ok(clothesJson(clothesOf(u)));
	}

	Reply clothesList(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null) {
			return NO_USER;
		}
		Wardrobe w = wardrobeOf(u, f.text("wardrobeid"));
		if (w == null) {
			return fail(400, "衣橱不存在");
		}
		List<Cloth> list = new ArrayList<Cloth>();
		for (Cloth c : clothesOf(u)) {
			if (c.wardrobeId == w.sysWardrobeId) {
				list.add(c);
			}
		}
		return ok(clothesJson(list));
	}

	Reply search(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null) {
			return NO_USER;
		}
		String family = f.text("familyid");
		Integer belong = family.isEmpty() || family.equals("-1") ? null : num(family);
		if (belong == null && !family.isEmpty() && !family.equals("-1")) {
			return BAD_PARAM;
		}
		List<Integer> wanted = ids(f.text("propertylist"));
		List<Cloth> list = new ArrayList<Cloth>();
		for (Cloth c : clothesOf(u)) {
			if ((belong == null || c.clothesInfoBelongId == belong) && c.propertyIds.containsAll(wanted)) {
				list.add(c);
			}
		}
		return ok(clothesJson(list));
	}

	Reply clothesDelete(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null) {
			return NO_USER;
		}
		int n = 0;
		for (int id : ids(f.text("clotheslist"))) {
			if (clothOf(u, id) != null) {
				clothes.remove(id);
				n++;
			}
		}
		return n == 0 ? fail(400, "衣物不存在") : ok("删除成功");
	}

	private List<Integer> knownProperties(String list) {
		List<Integer> out = new ArrayList<Integer>();
		for (int id : ids(list)) {
			if (properties.containsKey(id)) {
				out.add(id);
			}
		}
		return out;
	}

	Reply clothesAdd(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null) {
			return NO_USER;
		}
		Wardrobe w = wardrobeOf(u, f.text("wardrobeid"));
		if (w == null) {
			return fail(400, "衣橱不存在");
		}
		Member m = memberOf(u, f.text("belongid"));
		if (m == null) {
			return fail(400, "成员不存在");
		}
		if (countIn(w) >= w.sysWardrobeCapacity) {
			return fail(400, "衣橱已满");
		}
		Form.Upload img = f.file("clothesimage");
		if (img == null) {
			return fail(400, "请上传衣物图片");
		}
		Cloth c = new Cloth();
		c.clothesInfoId = nextId++;
		c.appuserId = u.userID;
		c.wardrobeId = w.sysWardrobeId;
		c.clothesInfoBelongId = m.familyMemberId;
		c.clothesInfoImageUrl = keep("clothes", u.userID, img);
		Form.Upload one = f.file("clothesthumbnailone"), two = f.file("clothesthumbnailtwo");
		c.clothesThumbnailOne = one == null ? "" : keep("clothes", u.userID, one);
		c.clothesThumbnailTwo = two == null ? "" : keep("clothes", u.userID, two);
		c.clothesInfoImageWidth = f.text("clothesimagewidth");
		c.clothesInfoImageHeight = f.text("clothesimageheight");
		c.propertyIds = knownProperties(f.text("propertylist"));
		String time = f.text("clothesmaintenancecreatetime");
		c.clothesMaintenanceCreatetime = time.isEmpty() ? String.valueOf(System.currentTimeMillis()) : time;
		c.clothesInfoMaintenanceMode = "1".equals(f.text("maintenancemodeid")) ? 1 : 0;
		clothes.put(c.clothesInfoId, c);
		return ok(c.clothesInfoId);
	}

	Reply clothesUpdate(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null) {
			return NO_USER;
		}
		Cloth c = clothOf(u, num(f.text("clothesid")));
		if (c == null) {
			return fail(400, "衣物不存在");
		}
		Wardrobe w = null;
		if (!f.text("wardrobeid").isEmpty()) {
			w = wardrobeOf(u, f.text("wardrobeid"));
			if (w == null) {
				return fail(400, "衣橱不存在");
			}
			if (w.sysWardrobeId != c.wardrobeId && countIn(w) >= w.sysWardrobeCapacity) {
				return fail(400, "衣橱已满");
			}
		}
		Member m = null;
		if (!f.text("belongid").isEmpty()) {
			m = memberOf(u, f.text("belongid"));
			if (m == null) {
				return fail(400, "成员不存在");
			}
		}
		String mode = f.text("maintenancemodeid");
		if (!mode.isEmpty() && !mode.equals("0") && !mode.equals("1")) {
			return BAD_PARAM;
		}
		if (w != null) {
			c.wardrobeId = w.sysWardrobeId;
		}
		if (m != null) {
			c.clothesInfoBelongId = m.familyMemberId;
		}
		if (!mode.isEmpty()) {
			c.clothesInfoMaintenanceMode = Integer.parseInt(mode);
		}
		if (!f.text("clothesmaintenancecreatetime").isEmpty()) {
			c.clothesMaintenanceCreatetime = f.text("clothesmaintenancecreatetime");
		}
		if (!f.text("propertylist").isEmpty()) {
			c.propertyIds = knownProperties(f.text("propertylist"));
		}
		Form.Upload img = f.file("clothesimage"), one = f.file("clothesthumbnailone"), two = f.file("clothesthumbnailtwo");
		if (img != null) {
			c.clothesInfoImageUrl = keep("clothes", u.userID, img);
		}
		if (one != null) {
			c.clothesThumbnailOne = keep("clothes", u.userID, one);
		}
		if (two != null) {
			c.clothesThumbnailTwo = keep("clothes", u.userID, two);
		}
		if (!f.text("clothesimagewidth").isEmpty()) {
			c.clothesInfoImageWidth = f.text("clothesimagewidth");
		}
		if (!f.text("clothesimageheight").isEmpty()) {
			c.clothesInfoImageHeight = f.text("clothesimageheight");
		}
		return ok("修改成功");
	}

	// ---------------------------------------------------------------- maintenance plans

	Reply maintenance(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null) {
			return NO_USER;
		}
		Integer mode = num(f.text("maintenancemode"));
		if (mode == null) {
			return BAD_PARAM;
		}
		List<Cloth> list = new ArrayList<Cloth>();
		for (Cloth c : clothesOf(u)) {
			boolean care = false;
			for (int id : c.propertyIds) {
				care |= isCareProperty(id);
			}
			if (care && c.clothesInfoMaintenanceMode == mode) {
				list.add(c);
			}
		}
		return ok(clothesJson(list));
	}

	Reply maintenancemode(Form f) {
		Integer id = num(f.text("clothesid"));
		Cloth c = id == null ? null : clothes.get(id);
		if (c == null) {
			return fail(500, "衣物不存在");
		}
		String mode = f.text("maintenancemode");
		if (!mode.equals("0") && !mode.equals("1")) {
			return fail(500, "参数错误");
		}
		c.clothesInfoMaintenanceMode = Integer.parseInt(mode);
		return ok("设置成功");
	}

	Reply deletemaintenance(Form f) {
		int n = 0;
		for (int id : ids(f.text("clothesid"))) {
			Cloth c = clothes.get(id);
			if (c != null) {
				for (Iterator<Integer> it = c.propertyIds.iterator(); it.hasNext();) {
					if (isCareProperty(it.next())) {
						it.remove();
					}
				}
				n++;
			}
		}
		return n == 0 ? fail(500, "衣物不存在") : ok("删除成功");
	}

	// ---------------------------------------------------------------- favourites and collocations

	Reply favoriteList(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null) {
			return NO_USER;
		}
		List<Favorite> list = new ArrayList<Favorite>();
		for (Favorite fv : favorites.values()) {
			if (fv.userId == u.userID) {
				list.add(fv);
			}
		}
		return ok(list);
	}

	Reply favoriteAdd(Form f) {
		User u = user(f.get("appuserid"));
		if (u == null) {
			return NO_USER;
		}
		if (f.text("clothesid").isEmpty()) {
			return fail(400, "请选择要收藏的衣物");
		}
		Favorite fv = new Favorite();
		fv.favoriteInfoId = nextId++;
		fv.threeClothesId = f.text("clothesid");
		fv.userId = u.userID;
		fv.saveTime = now();
		favorites.put(fv.favoriteInfoId, fv);
		return ok("收藏成功");
	}

	Reply favoriteDelete(Form f) {
		int n = 0;
		for (int id : ids(f.text("favoriteid"))) {
			if (favorites.remove(id) != null) {
				n++;
			}
		}
		return n == 0 ? fail(400, "收藏不存在") : ok("删除成功");
	}

	Reply favoriteDelitem(Form f) {
		Integer id = num(f.text("favoriteid"));
		Favorite fv = id == null ? null : favorites.get(id);
		if (fv == null) {
			return fail(400, "收藏不存在");
		}
		fv.threeClothesId = f.text("clothesid");
		return ok("删除成功");
	}

	Reply addCollocationInfo(Form f) {
		User u = user(f.get("userid"));
		if (u == null) {
			return NO_USER;
		}
		int pieces = 0;
		for (String p : f.text("clothesid").split(",")) {
			pieces += p.trim().isEmpty() ? 0 : 1;
		}
		if (pieces < 2 || pieces > 5) {
			return fail(400, "搭配需要2到5件衣物");
		}
		Collocation c = new Collocation();
		c.collocationInfo = nextId++;
		c.clothesId = f.text("clothesid");
		c.sceneId = num(f.text("sceneid"));
		c.userId = u.userID;
		c.collocationType = f.text("collocationtype");
		c.saveTime = now();
		collocations.put(c.collocationInfo, c);
		return ok("保存搭配成功");
	}

	// ---------------------------------------------------------------- messages, scenes, app info, feedback, push

	Reply showIndexPage(Form f) {
		List<SysMessage> list = new ArrayList<SysMessage>();
		for (SysMessage m : messages.values()) {
			if (m.releaseStatus == 1 && m.messageInfoStatus == 1) {
				list.add(m);
			}
		}
		Collections.sort(list, (x, y) -> x.releaseTime.equals(y.releaseTime)
				? y.messageInfoId - x.messageInfoId : y.releaseTime.compareTo(x.releaseTime));
		JsonArray a = new JsonArray();
		for (SysMessage m : list) {
			JsonObject o = GSON.toJsonTree(m).getAsJsonObject();
			o.remove("content");
			a.add(o);
		}
		return ok(a);
	}

	/** The page of a published message, or null. */
	String messagePage(String id) {
		Integer n = num(id == null ? "" : id);
		SysMessage m = n == null ? null : messages.get(n);
		if (m == null || m.releaseStatus != 1) {
			return null;
		}
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + escape(m.messageInfoTitle)
				+ "</title></head>\n<body><h2>" + escape(m.messageInfoTitle) + "</h2>\n"
				+ (m.picturePath.isEmpty() ? "" : "<img src=\"/ClothesManager" + m.picturePath + "\" style=\"width:100%\"/>\n")
				+ "<div>" + m.content + "</div>\n</body></html>\n";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Publishes a system message and pushes "pushsysteminfo" to every user; returns its id. */
	int publishMessage(String title, String abstractText, String htmlContent, String picturePath) {
		SysMessage m = new SysMessage();
		m.messageInfoId = nextId++;
		m.messageInfoTitle = title;
		m.messageInfoAbstract = abstractText;
		m.content = htmlContent;
		m.picturePath = picturePath == null ? "" : picturePath;
		m.releaseTime = now();
		messages.put(m.messageInfoId, m);
		for (User u : users.values()) {
			JsonObject p = new JsonObject();
			p.addProperty("flag", "pushsysteminfo");
			p.addProperty("title", title);
			p.addProperty("abstractinfo", abstractText);
			p.addProperty("messageId", String.valueOf(m.messageInfoId));
			push(u.userID, p);
		}
		return m.messageInfoId;
	}

	Reply sceneInfo(Form f) {
		return ok(new ArrayList<Scene>(scenes.values()));
	}

	Reply appinfo(Form f) {
		AppInfo a = appInfo.get(f.text("versionid"));
		return a == null ? fail(400, "没有该应用的版本信息") : ok(a);
	}

	Reply feedAdd(Form f) {
		String content = f.text("content"), uid = f.text("appuserid");
		if (content.isEmpty()) {
			return fail(400, "反馈内容不能为空");
		}
		if (content.length() > 500) {
			return fail(400, "反馈内容不能超过500字");
		}
		User u = null;
		if (!uid.isEmpty() && !uid.equals("-1")) {
			u = user(uid);
			if (u == null) {
				return NO_USER;
			}
		}
		Feed fd = new Feed();
		fd.feedId = nextId++;
		fd.feedUsername = u == null ? "" : u.userName;
		fd.feedTelephone = u == null ? "" : u.userPhone;
		fd.feedCreateTime = now();
		fd.feedContext = content;
		feeds.put(fd.feedId, fd);
		return ok("提交成功");
	}

	Reply synuserbaiduinfo(Form f) {
		User u = user(f.get("userid"));
		if (u == null) {
			return NO_USER;
		}
		PushRegistration r = new PushRegistration();
		r.userid = String.valueOf(u.userID);
		r.baiduuserid = f.text("baiduuserid");
		r.chanellid = f.text("chanellid");
		r.devicetype = f.text("devicetype");
		pushRegistrations.put(u.userID, r);
		return ok("保存成功");
	}

	/** Takes and returns the pushes waiting for the user (payload JSON strings, oldest first). */
	List<String> drainOutbox(String userid) {
		Integer n = num(userid == null ? "" : userid);
		List<String> box = n == null ? null : outbox.remove(n);
		return box == null ? new ArrayList<String>() : box;
	}

	// ---------------------------------------------------------------- 3D goods service

	List<Templet> templets(String type) {
		List<Templet> list = new ArrayList<Templet>();
		for (Templet t : templets.values()) {
			if (t.type.equals(type)) {
				list.add(t);
			}
		}
		return list;
	}
}
