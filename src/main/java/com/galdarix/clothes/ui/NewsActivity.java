/*
 * Loads the news list from sysMessage/showIndexPage through HttpHelper, which answers on the
 * handler with GET_NEWS_SU or GET_NEWS_ERROR. A success reply is parsed in two steps: first the
 * Message envelope, then its jsonData as a list of SysMessageInfo. That list replaces the contents
 * of the list the adapter shows. A tap opens NewsDetailActivity with the item's HTML address in
 * the "news" extra.
 */
package com.galdarix.clothes.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdarix.clothes.R;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.galdarix.clothes.service.model.SysMessageInfo;
import com.galdarix.clothes.ui.view.TheNewsView;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.value.HostSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯列表，点击一条打开详情
 */
public class NewsActivity extends BaseTitleBarActivity {

	public static final int GET_NEWS_SU = 1001;
	public static final int GET_NEWS_ERROR = 1002;
	private TheNewsView listNews;
	/**
	 * Shared by the adapter and the click listener. It is only changed in place, so the adapter
	 * keeps seeing the same object.
	 */
	private List<SysMessageInfo> list = new ArrayList<SysMessageInfo>();
	private ArrayAdapter<SysMessageInfo> adapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_news);
		listNews = (TheNewsView) findViewById(R.id.list_view);
		// simple_list_item_2 has text1 and text2. super.getView fills text1 from toString, and
		// both fields are then overwritten with the title and the abstract, or "" when null.
		adapter = new ArrayAdapter<SysMessageInfo>(this, android.R.layout.simple_list_item_2, android.R.id.text1, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				SysMessageInfo info = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(info.getMessageInfoTitle() == null ? "" : info.getMessageInfoTitle());
				((TextView) view.findViewById(android.R.id.text2)).setText(info.getMessageInfoAbstract() == null ? "" : info.getMessageInfoAbstract());
				return view;
			}
		};
		listNews.setAdapter(adapter);
		listNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
				// position indexes list directly, which matches the rows because the adapter wraps
				// the same list.
				intent.putExtra("news", HostSettings.CLOTHES_MANAGER + "/api/sysMessage/showHTMLById?messageinfoid=" + list.get(position).getMessageInfoId());
				startActivity(intent);
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		// The request is sent with no parameters. The progress dialog shown next is closed by
		// either handler case.
		new HttpHelper(getBaseContext(), handler).connectUrl(HostSettings.CLOTHES_MANAGER + "/api/sysMessage/showIndexPage", params, GET_NEWS_SU, GET_NEWS_ERROR);
		showProgressDialog();
	}

	@Override
	protected void updateTitleInfo() {
		imageLeft.setImageResource(R.drawable.top_back);
		imageRight.setVisibility(View.GONE);
		txtTitle.setText(R.string.information);
		txtRight.setVisibility(View.GONE);
	}

	@Override
	protected void hanldeOnclik(View v) {
		if (v == imageLeft) {
			finish();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_NEWS_SU:
				dismissProgressDialog();
				com.galdarix.clothes.service.model.Message message = gson.fromJson((String) msg.obj,
						com.galdarix.clothes.service.model.Message.class);
				if (message.getCode() == null) {
					toast.showToast("资讯获取失败", getBaseContext());
				} else if (message.getCode() == 0) {
					// jsonData is turned back into a JSON string and parsed again as a typed list.
					// A null result leaves the list empty.
					List<SysMessageInfo> news = gson.fromJson(message.getJsonData().toString(),
							new TypeToken<List<SysMessageInfo>>() {}.getType());
					list.clear();
					if (news != null) {
						list.addAll(news);
					}
					adapter.notifyDataSetChanged();
					// An empty list after a successful reply gets a notice rather than an error.
					if (list.size() == 0) {
						toast.showToast("暂无资讯", getBaseContext());
					}
				} else {
					toast.showToast(message.getJsonData().toString(), getBaseContext());
				}
				break;
			case GET_NEWS_ERROR:
				// On failure only the dialog closes; the list keeps its previous contents.
				dismissProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
