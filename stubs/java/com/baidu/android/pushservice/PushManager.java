/*
 * Stand-in for the Baidu push SDK's PushManager (a host that is not rebuilt: the push service
 * and its servers are outside this project). startWork binds at once: it makes up an app id,
 * user id and channel id (the same for the whole process) and hands them to the app's
 * receiver as the RECEIVE/onBind broadcast. deliverMessage is for a launcher or test: it hands
 * one push message (the JSON text the server would push) to the app as the MESSAGE broadcast.
 * Broadcasts go explicitly to the app's own package.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

public class PushManager {

	private static String appId;
	private static String userId;
	private static String channelId;

	public static void startWork(Context context, int loginType, String apiKey) {
		synchronized (PushManager.class) {
			if (userId == null) {
				Random random = new Random();
				appId = digits(random, 7);
				userId = digits(random, 18);
				channelId = digits(random, 19);
			}
		}
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
		intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, appId);
		intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, userId);
		intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
		intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(intent);
	}

	/** n random decimal digits, the first not 0. */
	private static String digits(Random random, int n) {
		StringBuilder sb = new StringBuilder();
		sb.append(1 + random.nextInt(9));
		while (sb.length() < n) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** Delivers a pushed message (no custom content) to the app's receiver, as onMessage. */
	public static void deliverMessage(Context context, String message) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
		intent.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, "");
		context.sendBroadcast(intent);
	}
}
