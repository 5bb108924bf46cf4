/*
 * Returns the entered text as the scan result. The confirm button shows the scan hint when the box
 * is empty; otherwise it returns RESULT_OK with the text under "result" and finishes. Pressing
 * back leaves the caller with RESULT_CANCELED and no data.
 */
package com.galdarix.clothes.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galdarix.clothes.R;

/**
 * 扫描：把扫到的文字以 "result" 返回给调用者。
 * 相机是设备：这里由一个文本框代替相机画面，输入的文字就是扫到的内容。
 */
public class MipcaActivityCapture extends Activity implements View.OnClickListener {

	private EditText capturePreview;
	private Button btnSure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		capturePreview = (EditText) findViewById(R.id.capture_preview);
		btnSure = (Button) findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String result = capturePreview.getText().toString();
		// Input made only of spaces is not empty here and is returned as is.
		if ("".equals(result)) {
			Toast.makeText(this, getResources().getString(R.string.scan_tips), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", result);
		resultIntent.putExtras(bundle);
		setResult(RESULT_OK, resultIntent);
		finish();
	}
}
