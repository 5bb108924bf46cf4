/*
 * Stand-in for the Baidu voice recognition SDK's dialog (a host that is not rebuilt: the
 * recognizer and its servers are outside this project). A text field stands for the
 * microphone: OK reports its text as the recognition result (string list "results_recognition"
 * with that one text) to the DialogRecognitionListener and closes; 取消 closes without a result.
 * The params Bundle (API key etc. for the real recognizer) is not needed here.
 */
package com.baidu.voicerecognition.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class BaiduASRDigitalDialog extends Dialog {

	private DialogRecognitionListener listener;
	private final EditText speech;

	public BaiduASRDigitalDialog(Context context, Bundle params) {
		super(context);
		setTitle("请说话");
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		speech = new EditText(context);
		speech.setHint("输入要说的话");
		root.addView(speech);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button ok = new Button(context);
		ok.setText("说完了");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> rs = new ArrayList<String>();
				rs.add(speech.getText().toString());
				Bundle results = new Bundle();
				results.putStringArrayList("results_recognition", rs);
				dismiss();
				if (listener != null) {
					listener.onResults(results);
				}
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}

	public void setDialogRecognitionListener(DialogRecognitionListener listener) {
		this.listener = listener;
	}
}
