/*
 * Shares a local image whose file path arrives in the "share_path" intent extra. initView starts
 * ShareSDK, reads the path and binds the rows to this activity as click listener. onClick builds a
 * fresh ShareModel on each tap. For the two WeChat rows it calls shareToWeixin, which picks the
 * target platform and sends the image both as a file path and as a decoded bitmap. The Weibo and
 * QQ rows only show a not-available toast. shareSina and shareQQ build their parameters from the
 * same model field and report through shareActionListener.
 */
package com.galdarix.clothes.ui;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galdarix.clothes.R;
import com.galdarix.clothes.model.ShareModel;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class ShareActivity extends BaseTitleBarActivity implements
		View.OnClickListener {
	private Button btnCancle;
	private LinearLayout linearWeixin, linearFriend, linearXinlang, linearQQ;
	private String path;
	private Platform platform;
	private ShareModel model;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_share);
		// Must run before the ShareSDK.getPlatform calls made later in shareToWeixin, shareSina
		// and shareQQ.
		ShareSDK.initSDK(this.getBaseContext());
		path = this.getIntent().getStringExtra("share_path");
		initUI();
	}

	@Override
	protected void updateTitleInfo() {
		imageLeft.setImageResource(R.drawable.image_close_selector);
		imageRight.setVisibility(View.GONE);
		txtTitle.setText(R.string.share_title);
		txtRight.setVisibility(View.GONE);
	}

	@Override
	protected void hanldeOnclik(View v) {
		if (v == imageLeft) {
			finish();
		}
	}

	private void initUI() {
		btnCancle = (Button) findViewById(R.id.btn_cancle);
		((TextView) findViewById(R.id.tv_type)).setVisibility(View.INVISIBLE);
		btnCancle.setVisibility(View.GONE);
		linearWeixin = (LinearLayout) findViewById(R.id.linear_weixin);
		linearFriend = (LinearLayout) findViewById(R.id.linear_friend);
		linearXinlang = (LinearLayout) findViewById(R.id.linear_xinlang);
		linearQQ = (LinearLayout) findViewById(R.id.linear_qq);

		setListener();
	}

	private void setListener() {
		btnCancle.setOnClickListener(this);
		linearWeixin.setOnClickListener(this);
		linearFriend.setOnClickListener(this);
		linearXinlang.setOnClickListener(this);
		linearQQ.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// A new model per click means nothing carries over from an earlier share; the field is set
		// before shareToWeixin, which reads it.
		model = new ShareModel();
		switch (view.getId()) {
		case R.id.linear_weixin:
			model.content = "";
			model.imageUrl = path;

			shareToWeixin(0);
			break;
		case R.id.linear_friend:
			model.content = "";
			model.imageUrl = path;
			shareToWeixin(1);
			break;
		case R.id.linear_xinlang:
			toast.showToast("抱歉，暂时不可用", getBaseContext());
			break;

		case R.id.linear_qq:
			toast.showToast("抱歉，暂时不可用", getBaseContext());
			break;
		default:
			break;
		}

	}

	private void shareToWeixin(int flag) {
		// One WechatMoments.ShareParams serves both targets: flag 0 shares to a WeChat chat, flag
		// 1 to Moments, and any other value does nothing.
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		switch (flag) {
		case 0:// 分享到微信
			platform = ShareSDK.getPlatform(this.getBaseContext(),
					Wechat.NAME);
			sp.shareType = Platform.SHARE_IMAGE;
			sp.filePath = model.imageUrl;
			// decodeFile returns null when the file cannot be decoded, so imageData may be null
			// while filePath is still set.
			sp.imageData = BitmapFactory.decodeFile(model.imageUrl);
			platform.share(sp);
			break;

		case 1:// 分享到朋友圈

			platform = ShareSDK.getPlatform(this.getBaseContext(),
					WechatMoments.NAME);
			sp.shareType = Platform.SHARE_IMAGE;
			sp.filePath = model.imageUrl;
			// Only the Moments branch sets text, which onClick leaves as an empty string.
			sp.text = model.content;
			sp.imageData = BitmapFactory.decodeFile(model.imageUrl);
			// No action listener is set on this platform, so the outcome of either WeChat share is
			// not observed here.
			platform.share(sp);
			break;
		default:
			break;
		}

	}

	private void shareSina() {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(model.content);
		sp.setImagePath(model.imageUrl);
		// Uses the context-free getPlatform, relying on the initSDK call made in initView.
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(shareActionListener);
		weibo.share(sp);
	}

	private void shareQQ() {
		QZone.ShareParams spQZone = new QZone.ShareParams();
		// Copies title, links, text, site and image path from the shared model into the QZone
		// parameters.
		spQZone.setTitle(model.title);
		spQZone.setTitleUrl(model.titleUrl); // 标题的超链接
		spQZone.setText(model.content);
		spQZone.setSite(model.shareTitle);
		spQZone.setSiteUrl(model.shareUrl);
		spQZone.setImagePath(model.imageUrl);
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(shareActionListener); // 设置分享事件回调
		// 执行图文分享
		qzone.share(spQZone);
	}

	/**
	 * All three callbacks are empty, so success, error and cancel from Weibo or QZone shares are
	 * ignored.
	 */
	private PlatformActionListener shareActionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {

		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {

		}

		@Override
		public void onCancel(Platform arg0, int arg1) {

		}
	};

	@Override
	protected void onPause() {
		// Analytics session tracking is paired with onResume below.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
