/*
 * Splash screen that waits two seconds, then opens MainActivity if the WELCOME_HINT preference is
 * "1" and WelcomeActivity otherwise, passing along any extras from its own launch intent. It then
 * sets the flag to "1", so the welcome screen appears only on the first launch, and finishes.
 */
package com.galdarix.clothes.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.galdarix.clothes.R;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

public class FirstActivity extends Activity {

	private SharedPreferencesUtil sp;
	private Handler handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		sp = new SharedPreferencesUtil(getBaseContext());

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				Intent in = getIntent();
				// Copies the launch extras so data sent to the app reaches whichever screen opens
				// next.
				if (in != null && in.getExtras() != null) {
					intent.putExtras(in.getExtras());
				}
				String value = sp.getValue(sp.WELCOME_HINT);
				if (value.equals("1")) {
					intent.setClass(getBaseContext(), MainActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(getBaseContext(), WelcomeActivity.class);
					startActivity(intent);
				}
				
				sp.saveValue(sp.WELCOME_HINT, "1");
				finish();
			}
		}, 2000);
	}

	protected void onDestroy() {
		// Removes the pending delayed task, so no navigation happens if this screen is destroyed
		// within the two seconds.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
