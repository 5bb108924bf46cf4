/*
 * Collects a feedback text and posts it with the user id to the feedback endpoint. myClick
 * validates and sends it, and mHandler switches the screen to a success state where the submit
 * button reads back. Clicking that button again resets the form for another entry.
 */
package com.galdarix.clothes.ui;

import com.galdarix.clothes.value.HostSettings;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galdarix.clothes.R;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.galdarix.clothes.utl.HttpHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户反馈Activity
 */
public class FeedbackActivity extends BaseTitleBarActivity {
	private EditText editContent;
	private Button btnSubmit;
	private RelativeLayout submitSulayout;
	public static final int FEED_BACK_SU = 1001;
	public static final int FEED_BACK_ERROR = 1002;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_feedback);
		editContent = (EditText) findViewById(R.id.edit_content);
		submitSulayout = (RelativeLayout) findViewById(R.id.ok_Lyt);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	protected void updateTitleInfo() {
		this.imageLeft.setImageResource(R.drawable.image_close_selector);
		this.imageRight.setVisibility(View.GONE);
		this.txtTitle.setText(R.string.feedback);
		this.txtRight.setVisibility(View.GONE);
	}

	@Override
	protected void hanldeOnclik(View v) {
		if (v == imageLeft) {
			this.finish();
		}
	}

	public void myClick(View view) {
		switch (view.getId()) {
		case R.id.btn_submit:
			// The button label decides the action: the submit label sends, and any other label
			// (set to back after success) resets the form.
			String feed = btnSubmit.getText().toString();
			if (feed.equals(this.getString(R.string.submit))) {
				String content = editContent.getText().toString().trim();
				// The trimmed text must be non-empty and at most 500 characters; e.g. 501
				// characters is refused before any request is made.
				if (content == null || content.equals("")) {
					toast.showToast("请输入宝贵意见", this.getBaseContext());
					return;
				} else if (content.length() > 500) {
					toast.showToast("输入的内容超出限制了", this.getBaseContext());
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("content", content);
				params.put("appuserid", sp.getValue(sp.USER));
				new HttpHelper(this.getBaseContext(), mHandler).connectUrl(
						HostSettings.CLOTHES_MANAGER + "/api/feed/add",
						params, FEED_BACK_SU, FEED_BACK_ERROR);
				showProgressDialog();
			} else {
				submitSulayout.setVisibility(View.GONE);
				editContent.setVisibility(View.VISIBLE);
				editContent.setText("");
				btnSubmit.setText(R.string.submit);
			}
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case FEED_BACK_SU:
				dismissProgressDialog();
				String jsonRegist = (String) msg.obj;
				com.galdarix.clothes.service.model.Message messageRegist = gson
						.fromJson(jsonRegist,
								com.galdarix.clothes.service.model.Message.class);
				// A missing code shows a generic failure and code 400 shows the server's text.
				// Code 0 shows the success layout, hides the editor and relabels the button; other
				// codes only close the dialog.
				if (messageRegist.getCode() == null) {
					toast.showToast("提交失败", FeedbackActivity.this
							.getBaseContext());
				} else if (messageRegist.getCode() == 400) {
					toast.showToast(messageRegist.getJsonData().toString(),
							FeedbackActivity.this.getBaseContext());
				} else if (messageRegist.getCode() == 0) {
					submitSulayout.setVisibility(View.VISIBLE);
					editContent.setVisibility(View.GONE);
					btnSubmit.setText(R.string.back);
				}
				break;
			// A failed request only closes the progress dialog; no message is shown.
			case FEED_BACK_ERROR:
				dismissProgressDialog();
				break;
			}
		}
	};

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
