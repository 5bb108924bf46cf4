/*
 * Sends POST requests with body parameters through xUtils and reports each result to a
 * caller-supplied Handler. The Message's what is the success or error code chosen per request, and
 * its obj is the response body or failure text. On failure it can also show a toast that tells a
 * lost connection from a server error; setToastFlag turns this on or off. Static helpers load
 * images into ImageViews or look up cached files through one AQuery, shared by all instances and
 * created from the first Context that needs it.
 */
package com.galdarix.clothes.utl;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Map;

/**
 * HTTP请求，单一的连接。
 * 
 * 1. 连接超时 20秒。 2. 是否弹出网络对话框。
 */
public class HttpHelper {
	private Context context;
	private Handler myHandler;
	/**
	 * Defaults to true; when false, failures still reach the handler but no toast appears.
	 */
	private boolean isToast = true;
	private static AQuery aq = null;

	public HttpHelper(Context context, Handler myHandler) {
		this.isToast = true;
		this.context = context;
		this.myHandler = myHandler;
	}

	public void setToastFlag(boolean flag) {
		this.isToast = flag;
	}

	/**
	 * Copies every map entry into the request body, then posts. suFlag becomes message.what on
	 * success and erFlag on failure. The map must not be null.
	 */
	public void connectUrl(String adress_url,
			Map<String, String> mapXutilConData, int suFlag, int erFlag) {
		if (aq == null) {
			aq = new AQuery(context);
		}
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> entry : mapXutilConData.entrySet()) {
			System.out.println(entry.getKey() + "--->" + entry.getValue());
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		this.doPost(adress_url, suFlag, erFlag, params);
	}

	public void doPost(String adress_url, final int flag, final int errorFlag,
			RequestParams params) {

		// Uses a 20 000 ms timeout, with a new HttpUtils for each request.
		HttpUtils http = new HttpUtils(20 * 1000);
		http.send(HttpRequest.HttpMethod.POST, adress_url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException arg0, String msg) {
						Log.e("HttpHelper", "msg=" + msg);
						// The handler gets the error code first; the toast only adds feedback for
						// the user.
						sendMessage(msg, errorFlag);
						if (isToast) {
							if (!isNetworkAvailable()) {
								Toast.makeText(context, "网络中断,请联网后重试",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "服务器连接失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("HttpHelper", " arg0.result=" + arg0.result);
						sendMessage(arg0.result, flag);
					}
				});
	}

	/**
	 * True as soon as any network reports CONNECTED; false when the service or the list is missing
	 * or no entry is connected.
	 */
	public boolean isNetworkAvailable() {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager != null) {
			NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
			if (networkInfo != null) {
				for (int i = 0; i < networkInfo.length; i++) {
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						bisConnFlag = true;
						break;
					} else {
						bisConnFlag = false;
					}
				}
			}
		}
		return bisConnFlag;
	}

	/**
	 * Loads from the cached file when one exists, otherwise from the url. Afterwards, whatever
	 * getCachedImage returns for the url is set directly on the view.
	 */
	public static void setImage(ImageView iv, String url, Context context) {
		if (aq == null) {
			aq = new AQuery(context);
		}
		File file = aq.getCachedFile(url);
		if (file != null && file.exists()) {
			aq.id(iv).image(file, 0);
		} else {
			aq.id(iv).image(url);
		}
		Bitmap preset = aq.getCachedImage(url);
		iv.setImageBitmap(preset);
	}

	public static void setImageRound(ImageView iv, String url, Context context) {
		if (aq == null) {
			aq = new AQuery(context);
		}
		File file = aq.getCachedFile(url);

		ImageOptions options = new ImageOptions();
		// The round option 180 is passed to AQuery, and the same call runs whether or not a cached
		// file exists.
		options.round = 180;

		if (file != null && file.exists()) {
			aq.id(iv).image(url, options);
		} else {
			aq.id(iv).image(url, options);
		}
	}

	/**
	 * Returns the absolute path of the cached file for imgURL, or an empty string when there is
	 * none.
	 */
	public static String getChacedBitmap(String imgURL, Context context) {
		String fileSRC = "";
		if (aq == null) {
			aq = new AQuery(context);
		}
		File file = aq.getCachedFile(imgURL);
		if (file != null && file.exists()) {
			fileSRC = file.getAbsolutePath();
		} else {
			fileSRC = "";
		}
		return fileSRC;
	}

	/**
	 * Each call uses a fresh Message, and flag lets the receiver tell requests and outcomes apart.
	 */
	private void sendMessage(String obj, int flag) {
		Message message = new Message();
		message.what = flag;
		message.obj = obj;
		myHandler.sendMessage(message);
	}
}
