/*
 * Stand-in for the zbar scanner screen com.zbar.lib.CaptureActivity (camera and ZBar native
 * decoder are a host that is not rebuilt). A text field stands for the camera: OK returns
 * RESULT_OK with the String extra "result" = the text and finishes; back cancels. Its views are
 * built in code (it has no layout of its own).
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	private EditText scanned;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("扫描二维码");
		root.addView(title);
		scanned = new EditText(this);
		scanned.setHint("二维码内容");
		root.addView(scanned);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result", scanned.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root.addView(ok);
		setContentView(root);
	}
}
