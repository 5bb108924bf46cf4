/*
 * Requests the template list of each of the ten types in turn. It keeps the templates whose
 * goods_id is among the given comma-separated ids and posts them to the handler as one JSON array
 * string.
 */
package com.galdarix.clothes.thread;

import android.os.Handler;
import android.os.Message;

import com.evbelia.productname.ClothBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取要试穿的商品的 3D 模板：在各类型的模板列表中找 goods_id 相符的项，
 * 成功 100011 (obj 为给 Unity androidComing 的 JSON 数组字符串，每项同 LoadClothByType 的参数)，
 * 没有可试穿的 100012
 */
public class Down3DTestListThread extends Thread {
	public static final int DOWN_TEST_LIST_SU = 100011;
	public static final int DOWN_TEST_LIST_ER = 100012;
	/** 与试衣间类型按钮相同的类型 */
	private static final String[] TYPES = { "duanxiu", "xiongzhao", "dayi", "qunzi", "waitao", "changxiu",
			"neiku", "kuzi", "bao", "xiezi" };
	private String goodsIds;
	private Handler handler;

	public Down3DTestListThread(String goodsIds, Handler handler) {
		this.goodsIds = goodsIds;
		this.handler = handler;
	}

	@Override
	public void run() {
		List<String> ids = new ArrayList<String>();
		// Trimming lets "12, 34" match goods 12 and 34.
		for (String id : Arrays.asList(String.valueOf(goodsIds).split(","))) {
			ids.add(id.trim());
		}
		JSONArray array = new JSONArray();
		try {
			for (String type : TYPES) {
				List<ClothBean> list = Down3DClothesThread.getClothList(type);
				// A type whose request or parse failed is skipped; matches from the other types
				// still count.
				if (list == null) {
					continue;
				}
				// A goods id found under several types is added once per type.
				for (ClothBean bean : list) {
					if (ids.contains(bean.getGoods_id())) {
						array.put(new JSONObject(bean.getClothByType()));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message msg = new Message();
		if (array.length() == 0) {
			msg.what = DOWN_TEST_LIST_ER;
		} else {
			msg.what = DOWN_TEST_LIST_SU;
			msg.obj = array.toString();
		}
		handler.sendMessage(msg);
	}
}
