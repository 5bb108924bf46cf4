/*
 * Asks the user to confirm a deletion. On confirm it sends SURE_DELETE, with the caller's index in
 * arg1, to the caller's Handler and then closes; cancel only closes. The caller supplies the text
 * to show and the index that identifies the item.
 */
package com.galdarix.clothes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.clothes.R;

/**
 * 提示 Dialog
 */

public class DeleteHintDialog extends Dialog implements View.OnClickListener {

	/** 上下文 */
	private Context mContext;

	private Button btnCancle, btnConfirm;

	private TextView tvName, tvHint;
	
	private LinearLayout linearHint;
	
	private String name;
	
	private Handler mHandler;
	
	private int index;
	
	/**
	 * The caller's handler matches on this what value; arg1 carries the constructor's index,
	 * including -1.
	 */
	public static final int SURE_DELETE = 2001;

	public DeleteHintDialog(Context context, int theme, Handler mHandler, String name, int index) {
		super(context, theme);
		this.mContext = context;
		this.mHandler = mHandler;
		this.name = name;
		this.index = index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete_hint);
		
		//宽度全屏，高度自适应
 		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
 		
 		initView();
	}
	
	private void initView() {
		tvName = (TextView) findViewById(R.id.tv_name);
		btnCancle = (Button) findViewById(R.id.btn_cancle);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		linearHint = (LinearLayout) findViewById(R.id.linear_hint);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		
		btnCancle.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		
		// When index is -1, name goes into the hint text; otherwise it goes into tvName. Both
		// branches hide linearHint and show tvHint.
		if (index == -1) {
			linearHint.setVisibility(View.GONE);
			tvHint.setText(name);
			tvHint.setVisibility(View.VISIBLE);
		} else {
			linearHint.setVisibility(View.GONE);
			tvName.setText(name);
			tvHint.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			dismiss();
			break;
			
		case R.id.btn_confirm:
			Message message = new Message();
			message.what = SURE_DELETE;
			message.arg1 = index;
			// The message is queued on the caller's handler, so it is handled after this click
			// returns and the dialog has been dismissed.
			mHandler.sendMessage(message);
			
			dismiss();
			break;

		default:
			break;
		}
		
	}

}
