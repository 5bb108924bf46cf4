/*
 * Lets the user change their phone number. The current number from the "phone" extra is shown, and
 * the user types a new one that must be non-empty and differ from it. The get-code button asks the
 * server to send a code to that number, and on success a 60-second countdown disables the button.
 * The next button sends the number and the typed code for checking. A code of 0 returns the number
 * in the "result" extra with RESULT_OK. One handler processes both replies, told apart by their
 * message codes.
 */
package com.galdarix.clothes.ui;

import com.galdarix.clothes.value.HostSettings;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.clothes.R;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.galdarix.clothes.service.model.Message;
import com.galdarix.clothes.utl.HttpHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机号
 */
public class EditPhoneActivity extends BaseTitleBarActivity {
	private EditText editPhone;
	private EditText editCode;
	private TextView txtOldPhone;
	private Button btnGetCode;
	private HttpHelper http;
	/**
	 * Used to reject a new number equal to the current one, in both the get-code and submit paths.
	 */
	private String oldPhone;
	public static final int GET_CODE_SU = 1001;
	public static final int GET_CODE_ERROR = 1002;
	public static final int TEST_CODE_IS_RIGHT_SU = 1003;
	public static final int TEST_CODE_IS_RIGHT_ERROR = 1004;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_edit_phone);
		editPhone = (EditText) findViewById(R.id.edit_phone);
		editCode = (EditText) findViewById(R.id.edit_code);
		txtOldPhone = (TextView) findViewById(R.id.txt_old_phone);
		btnGetCode = (Button) findViewById(R.id.btn_get_code);
		oldPhone = getIntent().getStringExtra("phone");
		txtOldPhone.setText("原手机号："+oldPhone);

		// Validation happens before any request, so an empty or unchanged number never reaches the
		// server.
		btnGetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneNo = editPhone.getText().toString();
				if (phoneNo == null || phoneNo.equals("")) {
					Toast.makeText(getBaseContext(), "请输入手机号", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if(phoneNo.equals(oldPhone)){
					Toast.makeText(getBaseContext(), "新手机号和原手机号相同", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("userphone", editPhone.getText().toString());
				// A fresh helper is bound to the handler each time, so its reply arrives as a
				// GET_CODE_SU or GET_CODE_ERROR message.
				helper = new HttpHelper(getBaseContext(), handler);
				helper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/userinterface/requestcode", params, GET_CODE_SU,
						GET_CODE_ERROR);
				showProgressDialog();

			}
		});

		// A 60 s countdown with 1 s ticks. It is created here but only started after the server
		// confirms the code was sent.
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void updateTitleInfo() {
		imageLeft.setImageResource(R.drawable.top_back);
		imageRight.setVisibility(View.GONE);
		txtTitle.setText(R.string.update_phone_no);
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
		case R.id.btn_second_next:
			String phoneNo = editPhone.getText().toString();
			if (phoneNo == null || phoneNo.equals("")) {
				Toast.makeText(getBaseContext(), "请输入手机号", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if(phoneNo.equals(oldPhone)){
				Toast.makeText(getBaseContext(), "新手机号和原手机号相同", Toast.LENGTH_SHORT)
				.show();
				return;
			}
			// The number is checked again here because it may have been edited after the code was
			// requested.
			final String code = editCode.getText().toString();

			if (code == null || code.equals("")) {
				Toast.makeText(getBaseContext(), "请输入动态码", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			Map<String, String> paramsTest = new HashMap<String, String>();
			paramsTest.put("userphone", phoneNo);
			paramsTest.put("code", code);

			helper = new HttpHelper(getBaseContext(), handler);
			helper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/userinterface/checkcode", paramsTest, TEST_CODE_IS_RIGHT_SU, TEST_CODE_IS_RIGHT_ERROR);
			showProgressDialog();

			break;
		default:
			break;
		}
	}

	/**
	 * Every reply first closes the progress dialog opened when its request was sent.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			Log.e("EditPhone", "msg == " + msg.obj);
			switch (msg.what) {
			case GET_CODE_SU:
				String jsonCode = (String) msg.obj;
				Message message = gson.fromJson(jsonCode, Message.class);
				// A code of 0 means sent and starts the countdown. Another code shows the server's
				// jsonData text, and a missing code shows a generic failure.
				if(message.getCode() != null && message.getCode() == 0){
					Toast.makeText(getBaseContext(), "发送成功", Toast.LENGTH_SHORT)
					.show();
					time.start();
				}else if(message.getCode() != null){
					Toast.makeText(getBaseContext(), message.getJsonData().toString(), Toast.LENGTH_SHORT)
					.show();
				}else{
					Toast.makeText(getBaseContext(), "发送失败", Toast.LENGTH_SHORT)
					.show();
				}

				break;
			case GET_CODE_ERROR:
				dismissProgressDialog();
				Toast.makeText(getBaseContext(), "发送失败", Toast.LENGTH_SHORT)
				.show();
				break;
			case TEST_CODE_IS_RIGHT_SU:
				dismissProgressDialog();
				String jsonTest = (String) msg.obj;
				Message messageTest = gson.fromJson(jsonTest, Message.class);

				// Without a code the reply counts as a failed check, and the method returns early,
				// before super.handleMessage.
				if(messageTest.getCode() == null){
					Toast.makeText(getBaseContext(), "验证失败", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				if(messageTest.getCode() == 0){//验证通过
					Intent resultIntent = new Intent();
					// The number is read from the field when the reply arrives and passed back to
					// the caller as "result".
					resultIntent.putExtra("result", editPhone.getText().toString());
					EditPhoneActivity.this.setResult(RESULT_OK, resultIntent);
					finish();
				}else if(messageTest.getCode() == 1){//动态码错误
					Toast.makeText(getBaseContext(), "动态码错误", Toast.LENGTH_SHORT)
					.show();
				}else if(messageTest.getCode() == 2){//动态码失效
					Toast.makeText(getBaseContext(), "动态码失效", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				break;
			case TEST_CODE_IS_RIGHT_ERROR:
				dismissProgressDialog();
				Toast.makeText(getBaseContext(), "验证失败", Toast.LENGTH_SHORT)
				.show();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	/* 定义一个倒计时的内部类 */
	TimeCount time;
	/**
	 * Blocks repeat code requests while the countdown runs, showing the seconds left on the
	 * button.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables requests when the countdown ends and labels the button for retry.
			btnGetCode.setText("重新获取");
			btnGetCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetCode.setClickable(false);
			// Integer division truncates, so 59999 ms left shows "59秒".
			btnGetCode.setText((millisUntilFinished / 1000) + "秒");
		}
	}
	@Override
	protected void onDestroy() {
		// Stops further ticks from touching the button after the activity is gone; time is always
		// set in initView.
		time.cancel();
		super.onDestroy();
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
