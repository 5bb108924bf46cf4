/*
 * Runs the settings screen: it shows the installed version name, keeps a push on/off switch per
 * user in preferences, opens the help, feedback and about screens, and asks the server whether a
 * newer build exists. The version check goes from myClick, which sends the request through
 * HttpHelper with mHandler and the two request codes, to mHandler, which parses the reply into a
 * Message. On code 0 it fills sysAppInfo and calls hasNewVersion. That method compares the server
 * version with the installed versionCode and offers a dialog whose listener reads the same
 * sysAppInfo field to broadcast the download URL.
 */
package com.galdarix.clothes.ui;

import com.galdarix.clothes.value.HostSettings;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galdarix.clothes.R;
import com.galdarix.clothes.dialog.SureAndCancelDialog;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.galdarix.clothes.service.model.SysAppInfo;
import com.galdarix.clothes.utl.HttpHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseTitleBarActivity {
	private TextView txtVersion;
	private ToggleButton togglePush;

	private SureAndCancelDialog rSureDialog;

	/**
	 * Request codes HttpHelper hands back to mHandler as msg.what for a successful or failed
	 * version request.
	 */
	public static final int GET_VERSION_SU = 1001;
	public static final int GET_VERSION_ERROR = 1002;

	private SysAppInfo sysAppInfo;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_setting);
		txtVersion = (TextView) findViewById(R.id.txt_version);
		togglePush = (ToggleButton) findViewById(R.id.tb);

		txtVersion.setText("V" + getVersionName());

		// The preference key is USER_PUSH with the stored user id appended, so each user on the
		// device keeps a separate switch; an empty value (never saved) counts as on.
		String sw = sp.getValue(sp.USER_PUSH
				+ sp.getValue(sp.USER));

		if (sw.equals("") || sw.equals("1")) {
			togglePush.setChecked(true);
		} else {
			togglePush.setChecked(false);
		}

		togglePush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Stores "1" when checked and "0" otherwise; the key is rebuilt from the current
				// user on every toggle.
				sp.saveValue(sp.USER_PUSH
						+ sp.getValue(sp.USER), isChecked ? "1"
						: "0" + "");
			}
		});
	}

	@Override
	protected void updateTitleInfo() {
		imageLeft.setImageResource(R.drawable.image_close_selector);
		imageRight.setVisibility(View.GONE);
		txtTitle.setText(R.string.setting);
		txtRight.setVisibility(View.GONE);
	}

	@Override
	protected void hanldeOnclik(View v) {
		if (v == imageLeft) {
			finish();
		}
	}

	public void myClick(View view) {
		switch (view.getId()) {
		case R.id.rela_get_new_version:// 版本更新
			Map<String, String> params = new HashMap<String, String>();
			params.put("versionid", "0011");
			// The reply arrives later on mHandler, which dismisses the progress dialog opened just
			// below on both success and error.
			new HttpHelper(getBaseContext(), mHandler).connectUrl(
					HostSettings.CLOTHES_MANAGER + "/api/appinfo/get", params,
					GET_VERSION_SU, GET_VERSION_ERROR);
			showProgressDialog();
			break;
		case R.id.rela_help:// 帮助
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.rela_opinion_return:// 意见反馈
			String userId = sp.getValue(sp.USER);
			// An empty or "-1" user id means nobody is logged in, so feedback is blocked with a
			// login toast.
			if (userId.equals("") || userId.equals("-1")) {
				toast.showToast("请先登录", getBaseContext());
			} else {
				startActivity(new Intent(this, FeedbackActivity.class));
			}
			break;
		case R.id.rela_about_us:// 关于我们
			startActivity(new Intent(this, AboutUsActivity.class));
			break;

		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case GET_VERSION_SU:
				dismissProgressDialog();
				String jsonRegist = (String) msg.obj;
				com.galdarix.clothes.service.model.Message messageRegist = gson.fromJson(jsonRegist,
						com.galdarix.clothes.service.model.Message.class);
				// A null code means the reply could not be read; code 0 means version data is in
				// jsonData; any other code is shown as already up to date.
				if (messageRegist.getCode() == null) {
					toast.showToast("版本获取失败", getBaseContext());
				} else {
					if (messageRegist.getCode() == 0) {
						// jsonData is turned back into a string and parsed as SysAppInfo, kept in
						// the field so the dialog listener can later read its appPath.
						sysAppInfo = gson.fromJson(messageRegist.getJsonData()
								.toString(), SysAppInfo.class);

						hasNewVersion();
					} else {
						toast.showToast("当前已是最新版本", getBaseContext());
					}
				}
				break;
			case GET_VERSION_ERROR:
				dismissProgressDialog();
				break;

			default:
				break;
			}
		}
	};

	private void hasNewVersion() {
		// Example: a server versionCode of 12 against installed 11 opens the dialog, while 11 or
		// lower shows the no-new-version toast; if getVersionCode failed it returns 0, so any
		// positive server code offers a download.
		if (sysAppInfo.getVersionCode() > getVersionCode()) {// 存在新版本
			rSureDialog = new SureAndCancelDialog(SettingActivity.this);
			rSureDialog.showMessage("检测到有新版本，是否下载", "马上下载", "取消");
			rSureDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Runs when the dialog is cancelled; getBtnFlag tells which button
							// closed it, and only SURE_FLAG leads to a download.
							switch (rSureDialog.getBtnFlag()) {
							case SureAndCancelDialog.SURE_FLAG:// 确定下载
								if (isNetworkAvailable()) {
									toast.showToast("开始下载...", getBaseContext());
									Intent in = new Intent();
									// The download is not done here: a broadcast with this action
									// carries a "url" extra built as CLOTHES_MANAGER + "/" +
									// appPath for whichever receiver handles the action.
									in.setAction("com.galdarix.clothes.app.update");
									in.putExtra("url", HostSettings.CLOTHES_MANAGER + "/"
											+ sysAppInfo.getAppPath());
									sendBroadcast(in);
								} else {
									toast.showToast("请连接网络后再下载",
											getBaseContext());
								}
								break;

							default:
								break;
							}
						}
					});
		} else {
			toast.showToast("没有新版本", getBaseContext());
		}
	}

	public String getVersionName() {
		// 获取packagemanager的实例
		String versionName = "";
		try {
			PackageManager packageManager = getPackageManager();
			// 获取当前应用的包信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public int getVersionCode() {
		int versionCode = 0;
		try {
			PackageManager packageManager = getPackageManager();
			// 获取当前应用的包信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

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
