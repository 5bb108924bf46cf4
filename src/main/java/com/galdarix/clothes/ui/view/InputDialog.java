/*
 * A full-width dialog with one text field; on confirm, the trimmed text is sent to a Handler under
 * the caller's message code. Any initial text is placed in the field in onCreate. Cancelling
 * closes the dialog without sending a message.
 */
package com.galdarix.clothes.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.galdarix.clothes.R;

/**
 * 输入对话框：确定后向 handler 发送 what，obj 为输入的文字
 */
public class InputDialog extends Dialog implements View.OnClickListener {

	private Handler mHandler;

	private int what;

	/** 初始文字 */
	private String text;

	private EditText nameEt;

	public InputDialog(Context context, int theme, Handler handler, int what) {
		// A null initial text leaves the field empty.
		this(context, theme, handler, what, null);
	}

	public InputDialog(Context context, int theme, Handler handler, int what, String text) {
		super(context, theme);
		this.mHandler = handler;
		this.what = what;
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_name_input);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		nameEt = (EditText) findViewById(R.id.name_Et);
		Button btnTrue = (Button) findViewById(R.id.btn_name_true);
		Button btnCancle = (Button) findViewById(R.id.btn_name_cancle);
		btnTrue.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		if (text != null) {
			nameEt.setText(text);
			// Placing the cursor after the initial text means typing appends to it instead of
			// inserting at the start.
			nameEt.setSelection(text.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_name_true:
			// The text is trimmed, so "  ab " arrives as "ab". A blank field still sends an empty
			// string, so the handler must check the value itself.
			Message msg = mHandler.obtainMessage(what, nameEt.getText().toString().trim());
			mHandler.sendMessage(msg);
			dismiss();
			break;
		case R.id.btn_name_cancle:
			dismiss();
			break;
		default:
			break;
		}
	}
}
