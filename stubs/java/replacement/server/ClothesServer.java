/*
 * Replacement of the ClothesManager server and of the 3D-goods service, with stand-ins for the IDS sign-in, the
 * push service's delivery and the APK downloads: one JDK HttpServer on 127.0.0.1 serving every outside service
 * the app's settings (com.galdarix.clothes.value.HostSettings) name. Not part of the app.
 *
 *   /ClothesManager/api/...          the app's server API (envelope {"code":int,"jsonData":...}, always HTTP 200)
 *   /ClothesManager/api/sysMessage/showHTMLById?messageinfoid=  a message as an HTML page
 *   /ClothesManager/<path>, /<path>  files the server stores or makes (uploads, QR codes, pictures, APKs)
 *   /unity/templet?type=, /unity/goods?goods_id=   the 3D-goods service (bare JSON)
 *   /ids/service?...                 the IDS sign-in stand-in: {"code":200} when form fields appId and data are
 *                                    both non-empty, else {"code":401}; it checks no credentials
 *   /push/outbox?userid=             takes the pushes kept for a user (JSON array of payloads)
 *
 * Repeated slashes in paths are collapsed before routing. Run by hand: main [port] (default 8090).
 */
package replacement.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class ClothesServer {
	private static final String API = "/ClothesManager/api/";
	private static final String JSON = "application/json;charset=UTF-8";

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store = new Store();
	private final String baseUrl;
	private final Map<String, Function<Form, Store.Reply>> routes = new HashMap<String, Function<Form, Store.Reply>>();

	/** Starts a server seeded from server/seed.json on 127.0.0.1:port (0 = a free port). */
	public static ClothesServer start(int port) {
		try {
			return new ClothesServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private ClothesServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
		Seed.load(store, baseUrl);
		route();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ClothesServer");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public String baseUrl() {
		return baseUrl;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/**
	 * Points the app's settings at this server: sets the system properties HostSettings reads (clothes.server,
	 * clothes.goods, clothes.ids, clothes.downloads). HostSettings reads them once, so call this before the app's
	 * classes are first used.
	 */
	public ClothesServer pointAppAt() {
		System.setProperty("clothes.server", baseUrl);
		System.setProperty("clothes.goods", baseUrl + "/unity/");
		System.setProperty("clothes.ids", baseUrl);
		System.setProperty("clothes.downloads", baseUrl);
		return this;
	}

	/** The SMS code last issued for the phone and not used yet (also printed to stdout), or null. */
	public String lastSmsCode(String phone) {
		synchronized (store) {
			return store.lastSmsCode(phone);
		}
	}

	/** Takes the pushes kept for the user: payload JSON strings for MyPushMessageReceiver.onMessage, oldest first. */
	public List<String> drainOutbox(String userid) {
		synchronized (store) {
			return store.drainOutbox(userid);
		}
	}

	/** Publishes a system message (news) and pushes "pushsysteminfo" to every user; returns the message id. */
	public int publishMessage(String title, String abstractText, String htmlContent, String picturePath) {
		synchronized (store) {
			return store.publishMessage(title, abstractText, htmlContent, picturePath);
		}
	}

	/** Sets the app-info record appinfo/get answers for the versionid (seeded: "0011" → versionCode 1). */
	public void setAppInfo(String versionid, int versionCode, String appPath) {
		synchronized (store) {
			Store.AppInfo a = new Store.AppInfo();
			a.versionCode = versionCode;
			a.appPath = appPath;
			store.appInfo.put(versionid, a);
		}
	}

	/** Sets how long SMS codes stay valid (default 5 minutes). */
	public void setSmsTtlMillis(long millis) {
		synchronized (store) {
			store.smsTtlMillis = millis;
		}
	}

	private void route() {
		Store s = store;
		routes.put("userinterface/userlogin", s::userlogin);
		routes.put("userinterface/ssologin", s::ssologin);
		routes.put("userinterface/checkuserrepeat", s::checkuserrepeat);
		routes.put("userinterface/regiestusercode", s::regiestusercode);
		routes.put("userinterface/requestcode", s::requestcode);
		routes.put("userinterface/checkcode", s::checkcode);
		routes.put("userinterface/appregiest", s::appregiest);
		routes.put("userinterface/resetpassword", s::resetpassword);
		routes.put("userinterface/updatepasswordbyuserID", s::updatepasswordbyuserID);
		routes.put("userinterface/findphoandname", s::findphoandname);
		routes.put("userinterface/finduserinfo", s::finduserinfo);
		routes.put("userinterface/updateuser", s::updateuser);
		routes.put("userinterface/getuserqr", s::getuserqr);
		routes.put("userinterface/startsynuser", s::startsynuser);
		routes.put("userinterface/handlersyninfo", s::handlersyninfo);
		routes.put("userinterface/synuserbaiduinfo", s::synuserbaiduinfo);
		routes.put("family/list", s::familyList);
		routes.put("family/add", s::familyAdd);
		routes.put("family/delete", s::familyDelete);
		routes.put("sync/synfamily", s::synfamily);
		routes.put("sync/getsyncid", s::getsyncid);
		routes.put("wardrobe/all", s::wardrobeAll);
		routes.put("wardrobe/add", s::wardrobeAdd);
		routes.put("wardrobe/update", s::wardrobeUpdate);
		routes.put("wardrobe/delete", s::wardrobeDelete);
		routes.put("wardrobe/move", s::wardrobeMove);
		routes.put("property/all", s::propertyAll);
		routes.put("clothes/addinit", s::addinit);
		routes.put("clothes/allbyuserid", s::allbyuserid);
		routes.put("clothes/list", s::clothesList);
		routes.put("clothes/search", s::search);
		routes.put("clothes/delete", s::clothesDelete);
		routes.put("clothes/add", s::clothesAdd);
		routes.put("clothes/update", s::clothesUpdate);
		routes.put("clothes/maintenance", s::maintenance);
		routes.put("clothes/maintenancemode", s::maintenancemode);
		routes.put("clothes/deletemaintenance", s::deletemaintenance);
		routes.put("favorite/list", s::favoriteList);
		routes.put("favorite/add", s::favoriteAdd);
		routes.put("favorite/delete", s::favoriteDelete);
		routes.put("favorite/delitem", s::favoriteDelitem);
		routes.put("collocationInfo/addCollocationInfo", s::addCollocationInfo);
		routes.put("sysMessage/showIndexPage", s::showIndexPage);
		routes.put("sceneInfo/sceneInfo", s::sceneInfo);
		routes.put("appinfo/get", s::appinfo);
		routes.put("feed/add", s::feedAdd);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			Form form = Form.parse(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"),
					ex.getRequestBody());
			if (path.equals(API + "sysMessage/showHTMLById")) {
				String page;
				synchronized (store) {
					page = store.messagePage(form.get("messageinfoid"));
				}
				send(ex, page == null ? 404 : 200, "text/html; charset=UTF-8",
						page == null ? "<html><body>资讯不存在</body></html>" : page);
			} else if (path.startsWith(API)) {
				Function<Form, Store.Reply> route = routes.get(path.substring(API.length()));
				if (route == null) {
					send(ex, 404, JSON, "{\"code\":404,\"jsonData\":\"no such endpoint\"}");
					return;
				}
				Store.Reply r;
				synchronized (store) {
					r = route.apply(form);
				}
				JsonObject o = new JsonObject();
				o.addProperty("code", r.code);
				o.add("jsonData", Store.GSON.toJsonTree(r.data));
				send(ex, 200, JSON, Store.GSON.toJson(o));
			} else if (path.equals("/unity/templet")) {
				synchronized (store) {
					send(ex, 200, JSON, Store.GSON.toJson(store.templets(form.text("type"))));
				}
			} else if (path.equals("/unity/goods")) {
				Store.Goods g;
				synchronized (store) {
					g = store.goods.get(form.text("goods_id"));
				}
				send(ex, g == null ? 404 : 200, JSON, g == null ? "{}" : Store.GSON.toJson(g));
			} else if (path.equals("/ids/service")) {
				boolean wellFormed = !form.text("appId").isEmpty() && !form.text("data").isEmpty();
				send(ex, 200, JSON, "{\"code\":" + (wellFormed ? 200 : 401) + "}");
			} else if (path.equals("/push/outbox")) {
				send(ex, 200, JSON, "[" + String.join(",", drainOutbox(form.get("userid"))) + "]");
			} else {
				serveFile(ex, path.startsWith("/ClothesManager/") ? path.substring("/ClothesManager".length()) : path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		byte[] bytes;
		synchronized (store) {
			bytes = store.files.get(path);
		}
		if (bytes == null) {
			send(ex, 404, "text/plain; charset=UTF-8", "not found: " + path);
			return;
		}
		String type = path.endsWith(".png") ? "image/png"
				: path.endsWith(".jpg") ? "image/jpeg"
				: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		send(ex, 200, type, bytes);
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		ClothesServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("ClothesManager replacement server at " + s.baseUrl() + "  (API " + s.baseUrl()
				+ "/ClothesManager/api/..., 3D goods " + s.baseUrl() + "/unity/, IDS " + s.baseUrl() + "/ids/service)");
		System.out.println("App settings: -Dclothes.server=" + s.baseUrl() + " -Dclothes.goods=" + s.baseUrl()
				+ "/unity/ -Dclothes.ids=" + s.baseUrl() + " -Dclothes.downloads=" + s.baseUrl());
		Thread.currentThread().join();
	}
}
