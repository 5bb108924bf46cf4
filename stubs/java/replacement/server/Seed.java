/*
 * Replacement of the ClothesManager server (part of the stand-in server, not of the app): fills a new store from
 * the seed data file server/seed.json (stubs/resources): properties, scenes, messages, app info, users with their
 * members, wardrobes, clothes and favourites, and the 3D goods. The placeholder pictures the seed names are made
 * here as small solid-colour PNGs, the download packages as small zips; goods picture URLs are made absolute from
 * the server's own base URL.
 */
package replacement.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class Seed {
	static void load(Store store, String baseUrl) {
		JsonObject seed;
		InputStream in = Seed.class.getResourceAsStream("/server/seed.json");
		if (in == null) {
			throw new IllegalStateException("server/seed.json is not on the class path (stubs/resources)");
		}
		try {
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		int max = 0;
		for (JsonElement e : seed.getAsJsonArray("properties")) {
			Store.Property p = Store.GSON.fromJson(e, Store.Property.class);
			store.properties.put(p.clothesPropertyId, p);
		}
		for (JsonElement e : seed.getAsJsonArray("scenes")) {
			Store.Scene s = Store.GSON.fromJson(e, Store.Scene.class);
			store.scenes.put(s.sceneId, s);
			max = Math.max(max, s.sceneId);
		}
		for (JsonElement e : seed.getAsJsonArray("messages")) {
			Store.SysMessage m = Store.GSON.fromJson(e, Store.SysMessage.class);
			store.messages.put(m.messageInfoId, m);
			max = Math.max(max, m.messageInfoId);
		}
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("appInfo").entrySet()) {
			store.appInfo.put(e.getKey(), Store.GSON.fromJson(e.getValue(), Store.AppInfo.class));
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			Store.User u = Store.GSON.fromJson(e, Store.User.class);
			store.users.put(u.userID, u);
			max = Math.max(max, u.userID);
		}
		for (JsonElement e : seed.getAsJsonArray("members")) {
			Store.Member m = Store.GSON.fromJson(e, Store.Member.class);
			store.members.put(m.familyMemberId, m);
			max = Math.max(max, m.familyMemberId);
		}
		for (JsonElement e : seed.getAsJsonArray("wardrobes")) {
			Store.Wardrobe w = Store.GSON.fromJson(e, Store.Wardrobe.class);
			store.wardrobes.put(w.sysWardrobeId, w);
			max = Math.max(max, w.sysWardrobeId);
		}
		String start = String.valueOf(System.currentTimeMillis());
		for (JsonElement e : seed.getAsJsonArray("clothes")) {
			Store.Cloth c = Store.GSON.fromJson(e, Store.Cloth.class);
			if (c.clothesMaintenanceCreatetime.isEmpty()) {
				c.clothesMaintenanceCreatetime = start;
			}
			store.clothes.put(c.clothesInfoId, c);
			max = Math.max(max, c.clothesInfoId);
		}
		for (JsonElement e : seed.getAsJsonArray("favorites")) {
			Store.Favorite f = Store.GSON.fromJson(e, Store.Favorite.class);
			store.favorites.put(f.favoriteInfoId, f);
			max = Math.max(max, f.favoriteInfoId);
		}
		store.nextId = max + 1;
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pictures").entrySet()) {
			store.files.put(e.getKey(), picture(e.getValue().getAsString()));
		}
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("downloads").entrySet()) {
			store.files.put(e.getKey(), Pictures.zipWithText("README.txt", e.getValue().getAsString()));
		}
		for (JsonElement e : seed.getAsJsonArray("goods")) {
			addGoods(store, e.getAsJsonObject(), baseUrl);
		}
	}

	/** "#rrggbb" or "#rrggbb WxH" (default 64x64). */
	private static byte[] picture(String spec) {
		String[] parts = spec.trim().split("\\s+");
		int w = 64, h = 64;
		if (parts.length > 1) {
			String[] size = parts[1].split("x");
			w = Integer.parseInt(size[0]);
			h = Integer.parseInt(size[1]);
		}
		return Pictures.solid(parts[0], w, h);
	}

	/**
	 * One seed goods entry gives the templet item (type = the fitting room's type code) and the goods detail
	 * (type = the type's name, shown as 款式); its picture is /unity/pic/<goods_id>.png, its model file
	 * /unity/model/<goods_id>.unity3d.
	 */
	private static void addGoods(Store store, JsonObject g, String baseUrl) {
		String id = g.get("goods_id").getAsString();
		String pic = "/unity/pic/" + id + ".png";
		String model = "/unity/model/" + id + ".unity3d";
		store.files.put(pic, picture(g.get("colour").getAsString() + " 120x160"));
		store.files.put(model, ("3D model placeholder of goods " + id).getBytes(StandardCharsets.UTF_8));
		Store.Templet t = new Store.Templet();
		t.goods_id = id;
		t.mod_id = "m" + id;
		t.mod_pic = baseUrl + pic;
		t.ui_url = baseUrl + pic;
		t.mod_url = baseUrl + model;
		t.terminal = "android";
		t.status = "1";
		t.type = g.get("type").getAsString();
		t.type_name = g.get("type_name").getAsString();
		t.gt_id = g.get("gt_id").getAsString();
		t.create_time = g.get("create_time").getAsString();
		store.templets.put(id, t);
		Store.Goods d = new Store.Goods();
		d.goods_id = id;
		d.title = g.get("title").getAsString();
		d.price = g.get("price").getAsString();
		d.templet = g.get("templet").getAsString();
		d.type = t.type_name;
		d.url = baseUrl + "/unity/goods?goods_id=" + id;
		d.uuid = "u-" + id;
		d.brand_name = g.get("brand_name").getAsString();
		d.is_online = "1";
		d.res_pic = baseUrl + pic;
		store.goods.put(id, d);
	}
}
