/*
 * Receives Baidu push callbacks and turns them into app actions. On bind it saves the push user id
 * to shared preferences and posts it to the server, together with the channel id and the logged-in
 * user id. On a pass-through message it reads the JSON "flag" field and shows a dialog, a toast or
 * a system notification built by Outmsg. The `sp` field is rebuilt from the context in onBind and
 * onMessage, and pushBaiduIdToServer depends on onBind having set it. The tag, list and unbind
 * callbacks only log, and the click and arrival callbacks do nothing.
 */
package com.galdarix.clothes.broadcast;

import com.galdarix.clothes.value.HostSettings;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.Gson;
import com.galdarix.clothes.R;
import com.galdarix.clothes.dialog.BaiDuMessageDialog;
import com.galdarix.clothes.dialog.FamilySelectDialog;
import com.galdarix.clothes.service.model.PushFlag;
import com.galdarix.clothes.service.model.PushMode;
import com.galdarix.clothes.ui.NewsDetailActivity;
import com.galdarix.clothes.utl.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = "liub";
	/**
	 * Assigned in onBind and onMessage and read by pushBaiduIdToServer, so it is null until one of
	 * those callbacks has run.
	 */
	private SharedPreferencesUtil sp;
	/**
	 * One Gson instance maps the whole message JSON onto PushMode or PushFlag, depending on the
	 * flag.
	 */
	private Gson gson = new Gson();
	
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.e(TAG, "responseString === "+responseString);
		
		sp = new SharedPreferencesUtil(context);
		// The push user id is saved before the upload starts, so it is kept even if the server
		// request fails.
		sp.saveValue(sp.BAIDU_USER_ID, userId);
		
		pushBaiduIdToServer(context,userId,channelId);
	}

	/**
	 * Builds a form of the stored app user id, the Baidu user id, the channel id and a fixed
	 * devicetype "0", then posts it with AQuery, which calls back asynchronously with the response
	 * body. The callback only logs the status and body, so a failed request is neither retried nor
	 * recorded.
	 */
	private void pushBaiduIdToServer(Context context,String userId,String channelId) {
		Map<String, String> params = new HashMap<String, String>();
		Log.e("liub", "userid == "+sp.getValue(sp.USER));
		Log.e("liub", "userId == "+userId);
		Log.e("liub", "channelId == "+channelId);
		// The keys are sent exactly as spelled here, so renaming one changes the request the
		// server receives.
		params.put("userid", sp.getValue(sp.USER));
		params.put("baiduuserid", userId);
		params.put("chanellid", channelId);
		params.put("devicetype", "0");

		AQuery aq = new AQuery(context);

		aq.ajax(HostSettings.CLOTHES_MANAGER + "/api/userinterface/synuserbaiduinfo", params, String.class,
				new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object,
					AjaxStatus status) {
				Log.e("liub", "status.getCode=()"+status.getCode());
				Log.e("liub", "object ---object="+object);
				status.getCode();
				super.callback(url, object, status);
			}
		});
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		Log.e(TAG, message);
		sp = new SharedPreferencesUtil(context);
		try {
			// A message that is not JSON, or has no "flag" field, throws JSONException and is
			// dropped by the catch at the end.
			JSONObject json = new JSONObject(message);
			// 根据消息的flag分别处理
			String flag = json.getString("flag");
			// The user check compares text: a stored user "42" and a touserid of 42 become "42"
			// and "42", so the dialog is shown.
			if(flag.equals("fromappusersyn")){
				PushMode model = gson.fromJson(message, PushMode.class);
				Log.e(TAG, "sp.getValue(sp.USER) == "+sp.getValue(sp.USER));
				Log.e(TAG, "model.getTouserid() == "+model.getTouserid());
				// 只有消息的接收人是当前用户时才弹出
				if(sp.getValue(sp.USER).equals(""+model.getTouserid())){
					String startusersny = model.getStartusersny().toString();
					String username = model.getUsername();
					BaiDuMessageDialog baiduDialog = new BaiDuMessageDialog(context, R.style.Dialog, startusersny, username, 0);
					baiduDialog.show();
				}
			}else if(flag.equals("toappusersyn")){
				// This branch shows the family selection dialog for touserid without comparing it
				// to the current user.
				String touserid = json.getString("touserid");
				FamilySelectDialog familySelectDialog = new FamilySelectDialog(context, R.style.Dialog, touserid);
				familySelectDialog.show();
			}else if(flag.equals("noappusersyn")){
				// The toast is shown only when the sender id, turned into text, matches the stored
				// current user id.
				PushFlag push = gson.fromJson(message, PushFlag.class);
				if((""+push.getStartuserid()).equals(sp.getValue(sp.USER))){
					String jsonData = push.getJsonData().toString();
					Toast.makeText(context, jsonData, 2000).show();
				}
			}else if(flag.equals("pushsysteminfo")){
				// 当前用户的推送开关，未设置或为"1"时显示通知
				String pushSwitch = sp.getValue(sp.USER_PUSH + sp.getValue(sp.USER));
				// The switch key is USER_PUSH followed by the user id, so each account has its own
				// switch. For user "42" the key is USER_PUSH + "42".
				if(pushSwitch.equals("") || pushSwitch.equals("1")){
					// All three fields are required. If any one is missing, getString throws and
					// no notification is posted.
					String title = json.getString("title");
					String content = json.getString("abstractinfo");
					String messageId = json.getString("messageId");
					Outmsg(context, title, content, messageId);
				}
			}else if(flag.equals("noappusersyn")){
				Toast.makeText(context, "\u5bf9\u65b9\u4e0d\u540c\u610f\u60a8\u7684\u540c\u6b65", 2000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a notification whose tap opens NewsDetailActivity, with the message page URL for
	 * messageId passed in the "news" extra. Request code 0 with FLAG_UPDATE_CURRENT reuses one
	 * PendingIntent and replaces its extras with the newest ones. Notify id 0 makes each new
	 * notification replace the previous one.
	 */
	protected void Outmsg(Context context, String title, String content, String messageId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, "", System.currentTimeMillis());
		Intent intent = new Intent(context, NewsDetailActivity.class);
		intent.putExtra("news", HostSettings.CLOTHES_MANAGER + "/api/sysMessage/showHTMLById?messageinfoid=" + messageId);
		PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon).setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).build();
		// Plain assignment replaces any flags the builder set. AUTO_CANCEL removes the
		// notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		manager.notify(0, notification);
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
	}

	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * The tag, list and unbind callbacks only write their results to the log.
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.e(TAG, responseString);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
		Log.e(TAG, responseString);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		Log.e(TAG, responseString);
	}

	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
	}

}
