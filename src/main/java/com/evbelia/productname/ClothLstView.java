/*
 * Shows a list of cloth templates. The constructor inflates cloth_list and binds a
 * ClothListAdapter over a list the view owns. setParam fetches the templates for a type on a
 * background thread and parses the JSON array into ClothBean objects appended to that list. The
 * thread then sends a message to the handler. On the main thread, the handler refreshes the
 * adapter for code 0 and shows a failure toast for any other code.
 */
package com.evbelia.productname;

import com.galdarix.clothes.R;
import com.galdarix.clothes.value.HostSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClothLstView extends LinearLayout {
	private Context context;
	public View v;
	String param;
	private ClothListAdapter adapter;
	public ListView lv;
	public ImageView iv_back;
	RelativeLayout.LayoutParams cloth_param;
	Animation right_in_anim,right_out_anim;
	/**
	 * The adapter and the fetch thread share this list. Each setParam call appends without
	 * clearing, so repeated calls add to the entries already there.
	 */
	private List<ClothBean> list = new ArrayList<ClothBean>();
	public ClothLstView(Context context) {
		super(context);
		this.context = context;
		adapter = new ClothListAdapter(context, list);
		v = LayoutInflater.from(context).inflate(R.layout.cloth_list, this, false);
		addView(v);
		lv = (ListView) v.findViewById(R.id.lv_cloth);
		lv.setAdapter(adapter);
	}
	public void setParam(String param){
		this.param = param;
		new Thread(){
			public void run() {
				try {
					String res = Utils.getRequest(HostSettings.GOODS + "templet?type=", param);
					

					// An empty response skips parsing and sends code 1, which shows the toast.
					if (!StringUtils.isEmpty(res)) {
						JSONArray json = new JSONArray(res);
						// Every element must carry all eleven keys. getString throws JSONException
						// for a missing key, which stops the loop and skips both messages. Beans
						// added before that point stay in the list, but the adapter is not told
						// about them.
						for (int i = 0; i < json.length(); i++) {
							JSONObject item = json.getJSONObject(i);
							String mod_pic = item.getString("mod_pic");
							String mod_id = item.getString("mod_id");
							String terminal = item.getString("terminal");
							String status = item.getString("status");
							String mod_url = item.getString("mod_url");
							String goods_id = item.getString("goods_id");
							String type_name = item.getString("type_name");
							String create_time = item.getString("create_time");
							String gt_id = item.getString("gt_id");
							String type = item.getString("type");
							String ui_url = item.getString("ui_url");
							// The values are passed in the constructor's order, with mod_id and
							// type_name last.
							ClothBean bean = new ClothBean(mod_pic, terminal, status, mod_url, goods_id, create_time, gt_id, type, ui_url,mod_id,type_name);					
							list.add(bean);
						}
						handler.sendEmptyMessage(0);
					}else {
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			};
		}.start();
		
	}
	/**
	 * The Handler is created with the view on the thread that builds it. handleMessage runs on
	 * that thread's looper, where it can update the adapter and show toasts.
	 */
	private  Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			default:
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

}
