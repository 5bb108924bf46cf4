/*
 * Opens a web page in a WebView with JavaScript enabled and a plain WebViewClient, so followed
 * links load inside this view. The address comes from the "news" extra, or otherwise from "forum",
 * and which extra supplied it decides the title.
 */
package com.galdarix.clothes.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdarix.clothes.R;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 资讯详情 / 论坛：用 WebView 打开 extra "news" 或 "forum" 的地址
 */
public class NewsDetailActivity extends BaseTitleBarActivity {

	private WebView webView;
	private boolean isForum;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_title);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("news");
		// Without "news" the screen counts as the forum even if "forum" is also missing; nothing
		// loads then.
		if (url == null) {
			url = getIntent().getStringExtra("forum");
			isForum = true;
		}
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void updateTitleInfo() {
		imageLeft.setImageResource(R.drawable.top_back);
		imageRight.setVisibility(View.GONE);
		txtTitle.setText(isForum ? R.string.forum : R.string.information);
		txtRight.setVisibility(View.GONE);
	}

	@Override
	protected void hanldeOnclik(View v) {
		if (v == imageLeft) {
			finish();
		}
	}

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
