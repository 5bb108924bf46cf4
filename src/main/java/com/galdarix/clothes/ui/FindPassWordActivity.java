/*
 * Walks a user through a phone-based password reset on one screen with three panels: phone plus
 * SMS code, new password, and a finished panel. myClick checks the input and posts form parameters
 * to server endpoints through HttpHelper, passing a pair of success and error message codes. The
 * handler parses each reply with gson into a Message and, by its code, switches panels or shows a
 * toast. The phoneNo field is shared between steps, so the reset request sends the number last
 * read from the phone field. TimeCount locks the get-code button for 60 seconds after a code is
 * sent.
 */
package com.galdarix.clothes.ui;

import com.galdarix.clothes.value.HostSettings;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galdarix.clothes.R;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class FindPassWordActivity extends BaseTitleBarActivity {

	private LinearLayout linearFirst;
	private EditText editPhone;
	private EditText editCode;

	private LinearLayout linearSecond;
	private Button btnGetCode;
	private EditText editPassword;
	private EditText editSurePassword;

	private TimeCount time;

	/**
	 * Each request passes a pair of these to HttpHelper as its success and error message values;
	 * the handler switches on them and reads the reply string from msg.obj.
	 */
	public static final int GET_CODE_SU = 1001;
	public static final int GET_CODE_ERROR = 1002;

	public static final int TEST_CODE_IS_RIGHT_SU = 1003;
	public static final int TEST_CODE_IS_RIGHT_ERROR = 1004;

	public static final int UPDATE_PASSWORD_SU = 1005;
	public static final int UPDATE_PASSWORD_ERROR = 1006;

	private LinearLayout linearThrid;

	private String phoneNo;
	/**
	 * Every case first dismisses the progress dialog that was shown when its request was sent; the
	 * error cases do nothing more.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GET_CODE_SU:
				dismissProgressDialog();
				String jsonCode = (String) msg.obj;
				com.galdarix.clothes.service.model.Message message = gson.fromJson(jsonCode,
						com.galdarix.clothes.service.model.Message.class);
				// A code of 0 means the SMS was sent, and only then does the countdown start, so a
				// failed send leaves the button usable at once.
				if (message.getCode() != null && message.getCode() == 0) {
					toast.showToast("发送成功", getBaseContext());
					time.start();
				} else {
					toast.showToast("发送失败", getBaseContext());
				}
				break;
			case GET_CODE_ERROR:
				dismissProgressDialog();
				break;
			case TEST_CODE_IS_RIGHT_SU:
				dismissProgressDialog();
				String jsonTest = (String) msg.obj;
				com.galdarix.clothes.service.model.Message messageTest = gson.fromJson(jsonTest,
						com.galdarix.clothes.service.model.Message.class);
				// Code 0 moves on to the password panel, codes 1 and 2 show different error
				// toasts, and any other non-null code is ignored without a message.
				if (messageTest.getCode() == null) {
					toast.showToast("验证失败", getBaseContext());
				} else if (messageTest.getCode() == 0) {
					linearFirst.setVisibility(View.GONE);
					linearSecond.setVisibility(View.VISIBLE);
					txtTitle.setText(R.string.edit_password);
				} else if (messageTest.getCode() == 1) {
					toast.showToast("动态码错误", getBaseContext());
				} else if (messageTest.getCode() == 2) {
					toast.showToast("动态码失效", getBaseContext());
				}
				break;
			case TEST_CODE_IS_RIGHT_ERROR:
				dismissProgressDialog();
				break;
			case UPDATE_PASSWORD_SU:
				dismissProgressDialog();
				String data = (String) msg.obj;
				com.galdarix.clothes.service.model.Message messageUpdate = gson.fromJson(data,
						com.galdarix.clothes.service.model.Message.class);
				if (messageUpdate.getCode() == null) {
					toast.showToast("密码修改失败", getBaseContext());
				} else if (messageUpdate.getCode() == 0) {
					// The panel switch is followed by finish() in the same branch. Saving an empty
					// USER value clears the stored user, so the next login needs the new password.
					linearThrid.setVisibility(View.VISIBLE);
					linearSecond.setVisibility(View.GONE);
					
					txtTitle.setText(R.string.get_password);
					toast.showToast("密码修改成功，请使用新密码进行登录", getBaseContext());
					sp.saveValue(sp.USER, "");
					finish();
				} else {
					toast.showToast(messageUpdate.getJsonData().toString(), getBaseContext());
				}
				break;
			case UPDATE_PASSWORD_ERROR:
				dismissProgressDialog();
				break;
			default:
				break;
			}

		}
	};

	protected void initView() {
		setContentView(R.layout.activity_find_password);
		
		linearFirst = (LinearLayout) findViewById(R.id.linear_find_password_first);
		editPhone = (EditText) findViewById(R.id.edit_phone);
		editCode = (EditText) findViewById(R.id.edit_code);

		linearSecond = (LinearLayout) findViewById(R.id.linear_find_password_second);
		btnGetCode = (Button) findViewById(R.id.btn_get_code);
		editPassword = (EditText) findViewById(R.id.edit_password);
		editSurePassword = (EditText) findViewById(R.id.edit_sure_password);

		linearThrid = (LinearLayout) findViewById(R.id.linear_password_update_su);

		// The timer runs 60000 ms in total and ticks every 1000 ms, so the button shows the whole
		// seconds left, once per second.
		time = new TimeCount(60000, 1000);
	}

	protected void updateTitleInfo() {
		imageLeft.setImageResource(R.drawable.top_back);
		imageRight.setVisibility(View.GONE);
		txtTitle.setText(R.string.find_password_by_phone);
		txtRight.setVisibility(View.GONE);
	}

	/**
	 * On the password panel the back image returns to the phone panel; on any other panel it
	 * closes the screen.
	 */
	protected void hanldeOnclik(View v) {
		if (v == imageLeft) {
			if (linearSecond.getVisibility() == View.VISIBLE) {
				linearSecond.setVisibility(View.GONE);
				linearFirst.setVisibility(View.VISIBLE);
				txtTitle.setText(R.string.find_password_by_phone);
			} else {
				finish();
			}
		}
	}

	public void myClick(View view) {
		switch (view.getId()) {
		case R.id.btn_get_code:
			// 获取短信动态码
			phoneNo = editPhone.getText().toString();
			if (phoneNo == null || phoneNo.equals("")) {
				toast.showToast("请输入手机号", getBaseContext());
			} else {
				// Numbers that fail Util.isMobileNO never reach the server.
				if (Util.isMobileNO(phoneNo)) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userphone", phoneNo);

					helper = new HttpHelper(getBaseContext(), handler);
					helper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/userinterface/requestcode", params, GET_CODE_SU, GET_CODE_ERROR);
					showProgressDialog();
				} else {
					toast.showToast("手机号输入有误", getBaseContext());
				}
			}
			break;
		// 验证短信动态码，正确则进入设置密码
		case R.id.btn_second_next:
			// The phone field is read again here, so if the number was edited after the code was
			// requested, the edited number is the one checked.
			phoneNo = editPhone.getText().toString();
			if (phoneNo == null || phoneNo.equals("")) {
				toast.showToast("请输入手机号", getBaseContext());
			} else {
				if (Util.isMobileNO(phoneNo)) {
					// 短信验证
					String code = editCode.getText().toString();
					if (code == null || code.equals("")) {
						toast.showToast("请输入动态码", getBaseContext());
					} else {
						Map<String, String> paramsTest = new HashMap<String, String>();
						paramsTest.put("userphone", phoneNo);
						paramsTest.put("code", code);

						helper = new HttpHelper(getBaseContext(), handler);
						helper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/userinterface/checkcode", paramsTest, TEST_CODE_IS_RIGHT_SU, TEST_CODE_IS_RIGHT_ERROR);
						showProgressDialog();
					}
				} else {
					toast.showToast("手机号输入有误", getBaseContext());
				}
			}
			break;
		// 设置新密码
		case R.id.btn_second_done:
			String password = editPassword.getText().toString();
			if (password == null || password.equals("")) {
				toast.showToast("请输入密码", getBaseContext());
			} else if (password.length() < 6 || password.length() > 12) {
				toast.showToast("密码格式错误", getBaseContext());
			} else {
				String surePassword = editSurePassword.getText().toString();
				if (surePassword == null || surePassword.equals("")) {
					toast.showToast("请输入确认密码", getBaseContext());
				} else {
					if (!surePassword.equals(password)) {
						toast.showToast("两次输入的密码不一致", getBaseContext());
					} else {
						// 密码修改接口
						Map<String, String> paramsOver = new HashMap<String, String>();
						paramsOver.put("userpassword", password);
						// Uses phoneNo from the last verify or get-code click; no SMS code is sent
						// with the reset.
						paramsOver.put("userphone", phoneNo);
						new HttpHelper(getBaseContext(), handler).connectUrl(HostSettings.CLOTHES_MANAGER + "/api/userinterface/resetpassword", paramsOver, UPDATE_PASSWORD_SU, UPDATE_PASSWORD_ERROR);
						showProgressDialog();
					}
				}
			}
			break;

		case R.id.btn_relogin:
			finish();
			break;
		case R.id.btn_back_home:
			// Broadcasts this action for any receiver registered for it, then closes this screen.
			sendBroadcast(new Intent("com.galdarix.clothes.ui.close.LoginActivity"));
			finish();
			break;
		default:
			break;
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			// Shows the remaining seconds on the get-code button and keeps it unclickable until
			// the time runs out.
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		public void onFinish() {// 计时完毕时触发
			btnGetCode.setText("重新获取");
			// Makes the button usable again once the 60 seconds have passed.
			btnGetCode.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetCode.setClickable(false);
			// Integer division truncates, so 4500 ms left shows as 4. The button is set
			// unclickable again on every tick.
			btnGetCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here only while the password panel is visible; it returns to the phone
		// panel and returns true to consume the event. Otherwise the default back handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (linearSecond.getVisibility() == View.VISIBLE) {
				linearSecond.setVisibility(View.GONE);
				linearFirst.setVisibility(View.VISIBLE);
				txtTitle.setText(R.string.find_password_by_phone);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		// Reports pause and resume of this screen to the Umeng analytics agent.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
