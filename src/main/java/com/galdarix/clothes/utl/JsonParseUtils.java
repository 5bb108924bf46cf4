/*
 * Turns server JSON text into model objects: a list of outfit entries that each carry one goods
 * object, a single outfit with nested goods and comment arrays plus a counters object, a single
 * goods item, and the chosen option for each property list. Nested objects and arrays are first
 * stored as strings on the model, then parsed again. Each method catches JSONException and prints
 * its stack trace, so a missing key ends parsing early instead of throwing. The methods share no
 * state and can be called in any order.
 */
package com.galdarix.clothes.utl;

import android.util.Log;

import com.galdarix.clothes.model.CollocationModel;
import com.galdarix.clothes.model.PropertyListModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json数据解析工具类
 */
public class JsonParseUtils {
	/**
	 * 解析搭配列表
	 */
	public static List<CollocationModel> parseCollocationList(String json) {
		// Returned even if parsing stops partway: entries added before the failing element are
		// kept, and input that is not an array gives an empty list.
		List<CollocationModel> list = new ArrayList<CollocationModel>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = new JSONObject(jsonArray.getJSONObject(i)
						.toString());
				CollocationModel model = new CollocationModel();
				model.c_id = jsonObj.getString("c_id");
				model.uuid = jsonObj.getString("uuid");
				model.title = jsonObj.getString("title");
				model.description = jsonObj.getString("description");
				model.type = jsonObj.getString("type");
				model.res_pic = jsonObj.getString("res_pic");
				model.u_pic = jsonObj.getString("u_pic");
				model.u_id = jsonObj.getString("u_id");
				model.u_name = jsonObj.getString("u_name");
				model.fans_count = jsonObj.getString("fans_count");
				model.likestatus = jsonObj.getString("likestatus");
				model.favstatus = jsonObj.getString("favstatus");
				model.comment_count = jsonObj.getString("comment_count");

				model.hot = jsonObj.getString("hot");

				// Here "goods" is a single object, not the array read in getCollocationModel. Its
				// own "c_id" and "type" go into goods_c_id and goods_type so they do not overwrite
				// the outfit's values.
				model.goods = jsonObj.getString("goods");
				JSONObject goodsJSON = new JSONObject(model.goods);
				model.goods_title = goodsJSON.getString("title");
				model.url = goodsJSON.getString("url");
				model.price = goodsJSON.getString("price");
				model.source = goodsJSON.getString("source");
				model.item_id = goodsJSON.getString("item_id");
				model.goods_id = goodsJSON.getString("goods_id");
				model.goods_c_id = goodsJSON.getString("c_id");
				model.goods_type = goodsJSON.getString("type");
				model.brand_name = goodsJSON.getString("brand_name");
				 model.is_online = goodsJSON.getString("is_online");

				model.goods_res_pic = goodsJSON.getString("res_pic");
				// "templet" is optional; when it is absent, is3DCloth keeps whatever value
				// CollocationModel starts with.
				if (goodsJSON.has("templet")) {
					model.is3DCloth = goodsJSON.getString("templet");
				}
				// Reached only when every required key above is present; one missing key throws
				// and ends the whole loop, not just this entry.
				list.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取单个搭配
	 */
	public static CollocationModel getCollocationModel(String json) {
		// On failure the partly filled model is returned, holding the fields set before the
		// missing key and any goods or comments already added.
		CollocationModel model = new CollocationModel();
		try {
			JSONObject jsonObj = new JSONObject(json);
			model.c_id = jsonObj.getString("c_id");
			model.uuid = jsonObj.getString("uuid");
			model.title = jsonObj.getString("title");
			model.description = jsonObj.getString("description");
			model.type = jsonObj.getString("type");

			model.res_pic = jsonObj.getString("res_pic");
			model.pic_1 = jsonObj.getString("pic_1");
			model.pic_2 = jsonObj.getString("pic_2");
			model.pic_3 = jsonObj.getString("pic_3");
			model.pic_4 = jsonObj.getString("pic_4");
			model.u_pic = jsonObj.getString("u_pic");
			model.u_id = jsonObj.getString("u_id");
			model.recommend = jsonObj.getString("recommend");
			model.style = jsonObj.getString("style");

			model.comment_count = jsonObj.getString("comment_count");
			model.favstatus = jsonObj.getString("favstatus");
			model.likestatus = jsonObj.getString("likestatus");
			model.goods = jsonObj.getString("goods");

			// Each array element becomes a separate CollocationModel appended to model.goodsList;
			// only a subset of the goods keys is read.
			JSONArray goodsArray = new JSONArray(model.goods);
			for (int i = 0; i < goodsArray.length(); i++) {

				JSONObject jsonGoods = new JSONObject(goodsArray.getString(i));
				CollocationModel modelGoods = new CollocationModel();

				modelGoods.goods_id = jsonGoods.getString("goods_id");
				modelGoods.goods_title = jsonGoods.getString("title");
				modelGoods.price = jsonGoods.getString("price");
				modelGoods.goods_type = jsonGoods.getString("type");
				modelGoods.url = jsonGoods.getString("url");
				if (jsonGoods.has("templet")) {
					modelGoods.is3DCloth = jsonGoods.getString("templet");
				}
				modelGoods.uuid = jsonGoods.getString("uuid");
				modelGoods.brand_name = jsonGoods.getString("brand_name");

				modelGoods.is_online = jsonGoods.getString("is_online");
				// Logs every goods image at error level under the tag "liub" before storing it.
				Log.e("liub", "res_pic == " + jsonGoods.getString("res_pic"));
				modelGoods.res_pic = jsonGoods.getString("res_pic");
				model.goodsList.add(modelGoods);
			}

			// Comments are parsed only after every goods element succeeds, and each comment reuses
			// CollocationModel as its container.
			model.comment = jsonObj.getString("comment");

			JSONArray commentArray = new JSONArray(model.comment);
			for (int i = 0; i < commentArray.length(); i++) {

				JSONObject jsonComment = new JSONObject(commentArray.getString(i));
				CollocationModel modelComment = new CollocationModel();

				modelComment.comment_id = jsonComment.getString("comment_id");
				modelComment.u_id = jsonComment.getString("u_id");
				modelComment.content = jsonComment.getString("content");
				modelComment.u_name = jsonComment.getString("u_name");
				modelComment.u_pic = jsonComment.getString("u_pic");
				modelComment.uuid = jsonComment.getString("uuid");
				modelComment.create_date = jsonComment.getString("create_date");

				model.commentList.add(modelComment);
			}

			// "hot" is a nested object with four counters. It is read last, so any earlier failure
			// leaves these counters unset.
			model.hot = jsonObj.getString("hot");
			JSONObject hotJSON = new JSONObject(model.hot);
			model.share_count = hotJSON.getString("share_count");
			model.like_count = hotJSON.getString("like_count");
			model.browse_count = hotJSON.getString("browse_count");
			model.fav_count = hotJSON.getString("fav_count");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Reads one goods object with the same keys as a goods element in getCollocationModel, and
	 * returns a partly filled model if a key is missing.
	 */
	public static CollocationModel getSingleClothInfo(String json) {
		CollocationModel modelGoods = new CollocationModel();
		try {

			JSONObject jsonGoods = new JSONObject(json);

			modelGoods.goods_id = jsonGoods.getString("goods_id");
			modelGoods.goods_title = jsonGoods.getString("title");
			modelGoods.price = jsonGoods.getString("price");
			if (jsonGoods.has("templet")) {
				modelGoods.is3DCloth = jsonGoods.getString("templet");
			}
			modelGoods.goods_type = jsonGoods.getString("type");
			modelGoods.url = jsonGoods.getString("url");
			modelGoods.uuid = jsonGoods.getString("uuid");
			modelGoods.brand_name = jsonGoods.getString("brand_name");

			modelGoods.is_online = jsonGoods.getString("is_online");
			modelGoods.res_pic = jsonGoods.getString("res_pic");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return modelGoods;
	}
	
	/**
	 * For each property whose name is a key in the JSON, picks the option in propty.list whose
	 * name equals the first comma-separated part of that key's "name" value. The option's id and
	 * name are stored as twoId and twoName, changing the caller's objects in place.
	 */
	public static List<PropertyListModel> getBaiDu(
			List<PropertyListModel> properties, String json) {
		List<PropertyListModel> list;
		try {
			JSONObject jsonObj = new JSONObject(json);
			for (int i=0;i<properties.size();i++) {
				PropertyListModel propty = properties.get(i);
				// the "类型" property is keyed as "32全类别" in the json; the name is restored below
				if (propty.name.equals("类型")) {
					propty.name="32全类别";
				}
				if (jsonObj.has(propty.name)) {
					// The value under the key is itself an object with a "name" string. For
					// example, {"name":"A,B"} matches options only against "A".
					String name = new JSONObject(jsonObj.getString(""+propty.name)).getString("name");
					if (name!=null && !"".equals(name)) {
						String[] names  = name.split(",");
						if (names!=null && names.length>0) {
							// Every option is compared, so if several share the name the last one
							// wins; when none match, twoId and twoName stay unchanged.
							for (int k=0;k<propty.list.size();++k) {
								Log.e("liub", "names[0] == "+names[0]);
								Log.e("liub", "names[0]22 == "+propty.list.get(k).getClothesPropertyName());
								if (names[0].equals(propty.list.get(k).getClothesPropertyName())) {
									propty.twoId = ""+propty.list.get(k).getClothesPropertyId();
									propty.twoName = propty.list.get(k).getClothesPropertyName()+"";
								}
							}
						}
					}
				}
				if (propty.name.equals("32全类别")) {
					propty.name = "类型";
				}
			}
			// On success the caller's own list is returned. After a JSON failure a new empty list
			// is returned, but properties handled before the failure stay modified.
			list = properties;
		} catch (JSONException e) {
			e.printStackTrace();
			list = new ArrayList<PropertyListModel>();
		}

		return list;
	}
}
