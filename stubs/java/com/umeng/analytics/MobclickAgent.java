/*
 * Stand-in for umeng analytics' MobclickAgent (an outside statistics service, not part of this
 * project): the page-visit calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
