package com.galdarix.clothes.launcher;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.galdarix.clothes.R;
import com.galdarix.clothes.dialog.GuideDialog;
import com.galdarix.clothes.ui.WelcomeActivity;

import com.galdarix.clothes.testing.AppDriver;
import com.galdarix.clothes.testing.ShadowNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: the replacement server on 127.0.0.1 with the app's settings
 * pointed at it, FirstActivity from the launcher intent, then each activity the app starts in turn. Each screen is
 * saved as target/screens/N-Name.png, drawn whole on a phone's 720 x 1280 display, and its class and visible texts
 * are printed.
 * Another app starting this one with extras is -Dlaunch.userName=… -Dlaunch.nike=… (as the app reads them).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNativeActivity.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		System.out.println("replacement server: " + AppDriver.fresh().baseUrl());
		Intent intent = AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName());
		if (System.getProperty("launch.userName") != null) {
			intent.putExtra("userName", System.getProperty("launch.userName"));
			intent.putExtra("nike", System.getProperty("launch.nike", System.getProperty("launch.userName")));
		}
		long wait = Long.getLong("launch.wait", 3000L);
		for (int n = 0; intent != null && n < 10; n++) {
			Activity activity = AppDriver.follow(intent);
			AppDriver.settle(wait);
			AppDriver.report(activity, n + "-" + activity.getClass().getSimpleName());
			if (AppDriver.latestDialog() instanceof GuideDialog && AppDriver.latestDialog().isShowing()) {
				// The first visit's guide covers the screen: a person taps it away.
				AppDriver.latestDialog().findViewById(R.id.iv).performClick();
				AppDriver.settle(500);
				AppDriver.report(activity, n + "-" + activity.getClass().getSimpleName() + "-guide-closed");
			}
			intent = AppDriver.nextStarted();
			if (intent == null && activity instanceof WelcomeActivity) {
				// A person pages to the intro's last page and taps its enter button.
				ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				AppDriver.settle(500);
				AppDriver.report(activity, n + "-WelcomeActivity-last");
				activity.findViewById(R.id.btn_enter).performClick();
				intent = AppDriver.nextStarted();
			}
		}
	}
}
