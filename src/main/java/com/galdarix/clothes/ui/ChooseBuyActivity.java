/*
 * Lists goods for purchase. onCreate binds the list to an adapter over beans and then fills beans
 * one of two ways: at once from a serialized "buyModel" list, or from a background thread that
 * fetches each id and posts the result to handler. showGoods turns each CollocationModel into a
 * ClothDetailBean and refreshes the list. A row click opens that goods' URL with ACTION_VIEW.
 */
package com.galdarix.clothes.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbelia.productname.BaseActivity;
import com.evbelia.productname.ClothDetailBean;
import com.evbelia.productname.ClothDetailView;
import com.evbelia.productname.StringUtils;
import com.evbelia.productname.Utils;
import com.galdarix.clothes.R;
import com.galdarix.clothes.dialog.CustomProgressDialog;
import com.galdarix.clothes.model.CollocationModel;
import com.galdarix.clothes.utl.JsonParseUtils;
import com.galdarix.clothes.value.HostSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品购买：extra "buyModel" 为商品列表，或 "ids" 为逗号分隔的商品 id（从 3D 商品服务取详情）。
 * 点击商品打开商品链接。
 */
public class ChooseBuyActivity extends BaseActivity {
	private static final int GET_GOODS_SU = 1001;
	/**
	 * Backing data of the adapter; it changes only in showGoods, which runs on the main thread.
	 */
	private List<ClothDetailBean> beans = new ArrayList<ClothDetailBean>();
	private CustomProgressDialog progressDialog;

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is a new ClothDetailView bound to its bean.
			ClothDetailView view = new ClothDetailView(ChooseBuyActivity.this);
			view.setBean(beans.get(position));
			return view;
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_GOODS_SU) {
				// The loading dialog from the "ids" path is closed and dropped before the list is
				// filled.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				showGoods((List<CollocationModel>) msg.obj);
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_buy);
		((TextView) findViewById(R.id.tv_title)).setText(BuyTitle);
		ImageView imageLeft = (ImageView) findViewById(R.id.iv_left);
		imageLeft.setImageResource(R.drawable.top_back);
		imageLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listBuy = (ListView) findViewById(R.id.list_buy);
		listBuy.setAdapter(adapter);
		listBuy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String url = beans.get(position).getUrl();
				// Goods without a URL do nothing when clicked.
				if (!StringUtils.isEmpty(url)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});

		// A "buyModel" extra takes precedence; "ids" is read only when it is absent.
		List<CollocationModel> models = (List<CollocationModel>) getIntent().getSerializableExtra("buyModel");
		if (models != null) {
			showGoods(models);
		} else {
			final String ids = getIntent().getStringExtra("ids");
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.show();
			new Thread() {
				public void run() {
					List<CollocationModel> list = new ArrayList<CollocationModel>();
					// Ids are trimmed, and empty replies are skipped, so the list can be shorter
					// than the ids; the message is sent even when the list is empty.
					for (String id : String.valueOf(ids).split(",")) {
						String json = Utils.getRequest(HostSettings.GOODS + "goods?goods_id=", id.trim());
						if (!StringUtils.isEmpty(json)) {
							list.add(JsonParseUtils.getSingleClothInfo(json));
						}
					}
					// The thread only gathers data; the handler updates the dialog and list on the
					// main thread.
					Message msg = new Message();
					msg.what = GET_GOODS_SU;
					msg.obj = list;
					handler.sendMessage(msg);
				};
			}.start();
		}
	}

	private void showGoods(List<CollocationModel> models) {
		beans.clear();
		for (CollocationModel m : models) {
			// Fields are copied in the constructor's order, and the sixth argument is always null.
			beans.add(new ClothDetailBean(m.brand_name, m.goods_title, m.pic_1, m.res_pic, m.url, null,
					m.goods_id, m.price));
		}
		adapter.notifyDataSetChanged();
	}
}
