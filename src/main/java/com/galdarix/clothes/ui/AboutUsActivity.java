/*
 * Shows the app's version name under the base title bar, which gets a close icon, and closes on
 * that icon. It also reports the page to Umeng analytics on pause and resume.
 */
package com.galdarix.clothes.ui;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.galdarix.clothes.R;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseTitleBarActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_about_us);
		TextView txtVersion = (TextView) findViewById(R.id.about_version_code);
		String versionName = "";
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		txtVersion.setText("V" + versionName);
	}

	@Override
	protected void updateTitleInfo() {
		imageLeft.setImageResource(R.drawable.image_close_selector);
		imageRight.setVisibility(View.GONE);
		txtTitle.setText(R.string.about_us);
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
