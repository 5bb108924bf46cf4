/*
 * A view that inflates the share layout, wires its buttons to onClick, and shares the image and
 * text of the ShareModel passed to setShareModel to WeChat chat or WeChat Moments. A WeChat click
 * sets flag, shows a progress dialog and starts a thread that downloads model.imageUrl. The
 * decoded bitmap, or null on failure, is posted to myHandler, which picks the platform, calls
 * share and closes the dialog. Cancel is reported to the host through the Handler given to the
 * constructor with what = -1, while the Sina Weibo and QZone buttons only show a toast.
 */
package com.galdarix.clothes.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galdarix.clothes.R;
import com.galdarix.clothes.dialog.CustomProgressDialog;
import com.galdarix.clothes.model.ShareModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * 分享对话框
 */
public class ShareView extends LinearLayout implements View.OnClickListener {

	private Button btnCancle;
	private LinearLayout linearWeixin;
	private LinearLayout linearFriend;
	private LinearLayout linearXinlang;
	private LinearLayout linearQQ;

	private Context context;

	private LayoutInflater inflater;

	private ShareModel model;

	private Handler handler;

	public CustomProgressDialog progressDialog;

	// 判断是分享到微信还是微信朋友圈的。
	// 如果为true则表示要分享到微信
	// 如果为false则表示要分享到微信朋友圈
	private boolean flag;

	/**
	 * Bound to the Looper of the thread that builds the view, and overrides dispatchMessage so
	 * every message is handled here whatever its what. It reads flag when the message arrives, so
	 * the last WeChat button clicked before the download finishes chooses the platform.
	 */
	private Handler myHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			Bitmap bitmap = (Bitmap) msg.obj;
			// Null means the download threw or the data could not be decoded; the dialog is closed
			// and a failure toast shown, with no share attempt.
			if (bitmap == null) {
				dismissProgressDialog();
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
				return;
			}
			if (flag) {
				platform = ShareSDK.getPlatform(context, Wechat.NAME);
			} else {
				platform = ShareSDK.getPlatform(context, WechatMoments.NAME);
			}
			Log.e("ShareView", "model.imageUrl == " + model.imageUrl);
			// Moments share parameters are used for both targets, and only the image data and text
			// are filled.
			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			sp.setImageData(bitmap);
			sp.text = model.content;
			platform.share(sp);
			// With an image, the dialog is dismissed only after share has been called.
			dismissProgressDialog();
		};
	};

	/**
	 * ShareSDK is initialised here, before any platform lookup in myHandler; the inflated layout
	 * becomes this view's only child.
	 */
	public ShareView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		inflater = LayoutInflater.from(context);

		ShareSDK.initSDK(context);

		View view = inflater.inflate(R.layout.share_bottom, null);
		initView(view); // 初始化UI
		addView(view);
	}

	/**
	 * Must be called before any click has an effect: onClick ignores every click, including
	 * cancel, while the model is null.
	 */
	public void setShareModel(ShareModel model) {
		this.model = model;
	}

	/**
	 * @Description:初始化UI
	 * @param shareView
	 */
	private void initView(View shareView) {
		btnCancle = (Button) shareView.findViewById(R.id.btn_cancle);// 取消 按钮
		linearWeixin = (LinearLayout) shareView.findViewById(R.id.linear_weixin);// 微信
		linearFriend = (LinearLayout) shareView.findViewById(R.id.linear_friend);// 微信朋友圈
		linearXinlang = (LinearLayout) shareView
				.findViewById(R.id.linear_xinlang);// 新浪微博
		linearQQ = (LinearLayout) shareView.findViewById(R.id.linear_qq);// QQ空间

		setListener();
	}

	/**
	 * @Description:设置监听器
	 */
	private void setListener() {
		btnCancle.setOnClickListener(this);
		linearWeixin.setOnClickListener(this);
		linearFriend.setOnClickListener(this);
		linearXinlang.setOnClickListener(this);
		linearQQ.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (model != null) {
			switch (v.getId()) {
			case R.id.btn_cancle:// 取消
				// Cancel only notifies the host handler with what = -1; nothing in this view hides
				// it.
				handler.sendEmptyMessage(-1);
				break;
			case R.id.linear_weixin:// 微信
				// flag must be set before shareToWeixin, because myHandler reads it only when the
				// download finishes.
				flag = true;
				shareToWeixin();
				break;
			case R.id.linear_friend:// 微信朋友圈
				flag = false;
				shareToWeixin();
				break;
			case R.id.linear_xinlang:// 新浪微博
				Toast.makeText(getContext(), "抱歉，暂时不可用", Toast.LENGTH_SHORT).show();
				break;
			case R.id.linear_qq:// QQ空间
				Toast.makeText(getContext(), "抱歉，暂时不可用", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 开启线程下载图片分享, 只支持分享图片。
	 */
	private void shareToWeixin() {
		// The dialog is shown on the calling thread before the download starts. The success path
		// and both caught exceptions each post a message, and myHandler closes the dialog for each
		// of them.
		showProgressDialog();
		new Thread(new Runnable() {
			public void run() {
				try {
					String urlstr = model.imageUrl;
					Log.e("ShareView", "urlstr == " + urlstr);
					URL url = new URL(urlstr);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					// decodeStream yields null for data that is not an image, which myHandler
					// treats like a failed download.
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();

					Message msg = new Message();
					// what = 1 is set, but myHandler does not read it; only obj matters.
					msg.what = 1;
					msg.obj = bitmap;
					myHandler.sendMessage(msg);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
					Message msg = new Message();
					msg.what = 1;
					msg.obj = null;
					myHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 1;
					msg.obj = null;
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * @Description:分享到新浪微博
	 */
	private void shareSina() {
		// Passes model.imageUrl as the image path along with the text; the outcome goes to
		// shareActionListener.
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(model.content);
		sp.setImagePath(model.imageUrl);
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(shareActionListener); // 设置分享事件回调
		weibo.share(sp);
	}

	/**
	 * @Description:分享到QQ空间
	 */
	private void shareQQ() {
		QZone.ShareParams spQZone = new QZone.ShareParams();
		spQZone.setTitle(model.title);
		spQZone.setTitleUrl(model.titleUrl); // 标题的超链接
		spQZone.setText(model.content);
		spQZone.setImageUrl(model.imageUrl);
		spQZone.setSite(model.shareTitle);
		spQZone.setSiteUrl(model.shareUrl);
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(shareActionListener); // 设置分享事件回调
		qzone.share(spQZone);
	}

	/**
	 * Receives the outcome of the Sina Weibo and QZone shares; none of its three callbacks acts on
	 * it.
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

	/**
	 * Creates the dialog lazily. Because dismissProgressDialog sets the field back to null, each
	 * show after a dismiss builds a new dialog.
	 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(context);
		}

		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Set by myHandler to the WeChat or Moments platform just before each share.
	 */
	private Platform platform;

}
