/*
 * Changes the logged-in user's password. myOnclick checks the old, new and confirmation fields in
 * order and sends the user id, old password and new password to the server through HttpHelper,
 * with handler as the receiver. handler reads the result code. On success it swaps the edit layout
 * for a confirmation layout, relabels the button as back and sets flag, so the next tap on the
 * same button closes the screen. The views used by both methods are bound in initView.
 */
package com.galdarix.clothes.ui;

import com.galdarix.clothes.value.HostSettings;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.clothes.R;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.galdarix.clothes.utl.HttpHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UserPasswordActivity extends BaseTitleBarActivity {
	public static final int UPDATE_PASSWORD_SU = 1001;
	public static final int UPDATE_PASSWORD_ERROR = 1002;
	private LinearLayout editLyt;
	private EditText editOldPass;
	private EditText editNewPass;
	private EditText editSecondNewPass;
	private TextView savePassTv;
	/**
	 * False while the form is being edited; set true only after a successful change, which turns
	 * myOnclick into a close action.
	 */
	private boolean flag = false;
	private RelativeLayout okRlt;

	/**
	 * Adds nothing beyond the superclass; the layout comes from initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void myOnclick(View v) {
		if (flag) {
			finish();
		} else {
			// Trimming means leading or trailing spaces do not count toward the length rules
			// below.
			String oldPass = editOldPass.getText().toString().trim();
			if (oldPass == null || oldPass.equals("")) {
				toast.showToast("请输入旧密码", getBaseContext());
			} else {
				// After trimming, the length must be 6 to 12 inclusive; for example 5 or 13
				// characters are rejected.
				if (oldPass.length() < 6 || oldPass.length() > 12) {
					toast.showToast("旧密码格式错误", getBaseContext());
				} else {
					String password = editNewPass.getText().toString().trim();
					if (password == null || password.equals("")) {
						toast.showToast("请输入新密码", getBaseContext());
					} else {
						if (password.length() < 6 || password.length() > 12) {
							toast.showToast("新密码格式错误", getBaseContext());
						} else {
							// The checks stop at the first failure, so each tap shows at most one
							// toast and sends nothing until all fields pass.
							String passwordSure = editSecondNewPass.getText()
									.toString().trim();
							if (passwordSure == null || passwordSure.equals("")) {
								toast.showToast("请输入确认新密码", getBaseContext());
							} else if (passwordSure.length() < 6
									|| passwordSure.length() > 12) {
								toast.showToast("确认新密码格式错误", getBaseContext());
							} else if (!passwordSure.equals(password)) {
								toast.showToast("两次输入的密码不一致",
										getBaseContext());
							} else {
								// Runs only after the confirmation matches, so a new password
								// equal to the old one is rejected before any request.
								if (oldPass.equals(password)) {
									toast.showToast("新密码和旧密码一致，请重新输入",
											getBaseContext());
								} else {
									Map<String, String> paramsu = new HashMap<String, String>();
									paramsu.put("userid",sp.getValue(sp.USER));
									paramsu.put("password", oldPass);
									// The confirmation value is sent, which by this point equals
									// password.
									paramsu.put("newpassword", passwordSure);
									helper = new HttpHelper(getBaseContext(),
											handler);
									helper.connectUrl(
											HostSettings.CLOTHES_MANAGER + "/api/userinterface/updatepasswordbyuserID", paramsu,
											UPDATE_PASSWORD_SU,
											UPDATE_PASSWORD_ERROR);
									// Dismissed in handler when the reply arrives.
									showProgressDialog();
								}
							}
						}
					}
				}
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissing before the switch clears the spinner for the error code too, which
			// otherwise gets no toast.
			dismissProgressDialog();
			switch (msg.what) {
			case UPDATE_PASSWORD_SU:
				dismissProgressDialog();
				String jsonRegist = (String) msg.obj;
				com.galdarix.clothes.service.model.Message messageRegist = gson.fromJson(jsonRegist,
						com.galdarix.clothes.service.model.Message.class);
				if (messageRegist.getCode() == null) {
					toast.showToast("密码修改失败", getBaseContext());
				} else {
					// Code 400 means a wrong old password, 0 means success, and null or any other
					// code gives the generic failure toast.
					if (messageRegist.getCode() == 400) {
						toast.showToast("原密码错误，请重新输入", getBaseContext());
					} else if (messageRegist.getCode() == 0) {
						savePassTv.setText(R.string.back);
					    editLyt.setVisibility(View.GONE);
					    okRlt.setVisibility(View.VISIBLE);
					    // From now on the save button, relabelled as back, finishes the activity
					    // instead of submitting again.
					    flag = true;
					} else {
						toast.showToast("密码修改失败", getBaseContext());
					}
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_password);
		editLyt = (LinearLayout) findViewById(R.id.edit_Lyt);
		okRlt = (RelativeLayout) findViewById(R.id.ok_Lyt);
		savePassTv = (TextView) findViewById(R.id.save_pass_Tv);
		editOldPass = (EditText) findViewById(R.id.old_pass_Et);
		editNewPass = (EditText) findViewById(R.id.new_pass_Et);
		editSecondNewPass = (EditText) findViewById(R.id.sure_pass_Et);
	}

	@Override
	protected void updateTitleInfo() {
		imageLeft.setImageResource(R.drawable.top_back);
		imageRight.setVisibility(View.GONE);
		txtTitle.setText(getString(R.string.edit_password));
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
