/*
 * Fetches the 3D template list for one clothing type and posts it to the handler. The static
 * getClothList does the request and JSON parsing, and Down3DTestListThread calls it once per type.
 */
package com.galdarix.clothes.thread;

import android.os.Handler;
import android.os.Message;

import com.evbelia.productname.ClothBean;
import com.evbelia.productname.StringUtils;
import com.evbelia.productname.Utils;
import com.galdarix.clothes.value.HostSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载某一类型的 3D 衣物模板列表：成功 10011 (obj 为 List&lt;ClothBean&gt;)，失败 10012
 */
public class Down3DClothesThread extends Thread {
	public static final int DOWN_3D_CLOTHES_SU = 10011;
	public static final int DOWN_3D_CLOTHES_ER = 10012;
	private String type;
	private Handler handler;

	/**
	 * @param first 调用方传 ""，未使用
	 * @param type 衣物类型，如 duanxiu
	 */
	public Down3DClothesThread(String first, String type, Handler handler) {
		this.type = type;
		this.handler = handler;
	}

	@Override
	public void run() {
		List<ClothBean> list = getClothList(type);
		Message msg = new Message();
		// Only null counts as failure; an empty JSON array gives an empty list that is reported as
		// success.
		if (list == null) {
			msg.what = DOWN_3D_CLOTHES_ER;
		} else {
			msg.what = DOWN_3D_CLOTHES_SU;
			msg.obj = list;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 获取某一类型的模板列表，请求或解析失败返回 null
	 */
	public static List<ClothBean> getClothList(String type) {
		String res = Utils.getRequest(HostSettings.GOODS + "templet?type=", type);
		// A null or empty reply returns null before any parsing.
		if (StringUtils.isEmpty(res)) {
			return null;
		}
		List<ClothBean> list = new ArrayList<ClothBean>();
		try {
			JSONArray json = new JSONArray(res);
			for (int i = 0; i < json.length(); i++) {
				JSONObject item = json.getJSONObject(i);
				// Each item needs all eleven keys as strings; getString throws on a missing key,
				// which discards the whole list rather than one item.
				list.add(new ClothBean(item.getString("mod_pic"), item.getString("terminal"),
						item.getString("status"), item.getString("mod_url"), item.getString("goods_id"),
						item.getString("create_time"), item.getString("gt_id"), item.getString("type"),
						item.getString("ui_url"), item.getString("mod_id"), item.getString("type_name")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
}
