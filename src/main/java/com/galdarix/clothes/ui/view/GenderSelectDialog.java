/*
 * A full-width single-choice list dialog, anchored to the bottom of the screen, that reports the
 * tapped row to a Handler and closes itself. The constructor fixes the handler, the items and the
 * message code, and setPosition may mark a starting row. onCreate builds the list once from these
 * fields, so all of them must be set before the dialog is first shown.
 */
package com.galdarix.clothes.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.clothes.R;

import java.util.List;

/**
 * 选择对话框（性别、年份、身高、拍照/图库等）。
 * 选中一项后向 handler 发送 what，obj 为选中的文字；what 为 -1（年份）时发送 10000。
 */
public class GenderSelectDialog extends Dialog {

	private Handler mHandler;

	private List<String> list;

	private int what;

	/** 当前选中项，-1 表示没有 */
	private int position = -1;

	public GenderSelectDialog(Context context, int theme, Handler handler, List<String> list, int what) {
		super(context, theme);
		this.mHandler = handler;
		this.list = list;
		// A caller passing -1 gets messages with what 10000, and any other value passes through
		// unchanged. Handlers must therefore switch on 10000, not on -1.
		this.what = what == -1 ? 10000 : what;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_gender);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		ListView wheelView = (ListView) findViewById(R.id.wheel_view_wv);
		wheelView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		wheelView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				// Each row's text is set black, whatever colour the theme gives list items.
				tv.setTextColor(Color.BLACK);
				return tv;
			}
		});
		// A negative or out-of-range position is ignored: nothing is checked and the list starts
		// at the top. For example, position 3 with three items marks nothing.
		if (position >= 0 && position < list.size()) {
			wheelView.setItemChecked(position, true);
			wheelView.setSelection(position);
		}
		wheelView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// obj is the row's string, not its index, so handlers compare text. The message is
				// sent before the dialog dismisses itself.
				Message msg = mHandler.obtainMessage(what, list.get(index));
				mHandler.sendMessage(msg);
				dismiss();
			}
		});
	}

	/** 设置当前选中项，-1 表示没有选中 */
	public void setPosition(int position) {
		this.position = position;
	}
}
