/*
 * Shows a notice about family members that were synchronised by scanning a QR code, and reports
 * the user's answer to the server. The constructor stores the other user's id and name, plus a
 * mark that picks the panel: 0 shows confirm and cancel buttons with an explanation of the sync,
 * and 1 shows an acknowledge panel saying the two users' data stay separate. A button press posts
 * userid, touserid and flag1 through HttpHelper, and the reply reaches the handler field. A reply
 * code of 0 closes the dialog and a code of 1 shows the server's text in a toast.
 */
package com.galdarix.clothes.dialog;

import com.galdarix.clothes.value.HostSettings;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdarix.clothes.R;
import com.galdarix.clothes.service.model.Message;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 提示 Dialog
 */

public class BaiDuMessageDialog extends Dialog implements View.OnClickListener {

	/**
	 * These are passed to HttpHelper as the what values for success and failure replies; only
	 * CONFIRM_SU has a case in the handler.
	 */
	public static final int CONFIRM_SU = 1001;

	public static final int CONFIRM_ER = 1002;

	/** 上下文 */
	private Context mContext;

	private Button btnCancle, btnConfirm;

	private TextView tvHint;
	
	/**
	 * id is sent as touserid; name is inserted into the hint text.
	 */
	private String id,name;
	
	private SharedPreferencesUtil sp;

	private HttpHelper http;
	
	private Gson gson;
	
	private LinearLayout linearConfirm, linearKnow;
	
	/**
	 * Picks the panel in initView. A value other than 0 or 1 leaves both panels as the layout
	 * defines them and leaves the hint text unset.
	 */
	private int mark = -1;

	public BaiDuMessageDialog(Context context, int theme, String id, String name, int mark) {
		super(context, theme);
		this.mContext = context;
		this.id = id;
		this.name = name;
		this.mark = mark;
		// The handler field initialiser runs before the constructor body, so handler is already
		// non-null when it is passed to HttpHelper here.
		http = new HttpHelper(context, handler);
		sp = new SharedPreferencesUtil(context);
		gson = new Gson();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_baidu_message);
		
		//宽度全屏，高度自适应
 		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
 		
 		setProperty();
 		
 		// initView looks up views in the layout inflated by setContentView above; called any
 		// earlier, findViewById would return null.
 		initView();
	}
	
	private void initView() {
		linearConfirm = (LinearLayout)findViewById(R.id.linear_confirm);
		linearKnow = (LinearLayout)findViewById(R.id.linear_know);
		btnCancle = (Button) findViewById(R.id.btn_cancle);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		btnCancle.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		
		switch (mark) {
		case 0:
			linearConfirm.setVisibility(View.VISIBLE);
			linearKnow.setVisibility(View.GONE);
			tvHint.setText("您的" + name + "通过“扫描二维码添加成员”的方式把您的家庭"
					+ "成员同步为他的家庭成员，同步后，他将可以获得被同步的家庭成员及其归"
					+ "属下的衣物信息及操作权限，但请不用担心，他的操作不会影响您本用户下的"
					+ "衣物或成员信息，请您放心使用该功能。");
			break;
			
		case 1:
			linearConfirm.setVisibility(View.GONE);
			linearKnow.setVisibility(View.VISIBLE);
			tvHint.setText("扫描二维码添加成员后，您和" + name + "之间的衣物信息不会互相影响，您可以对同步过来的成员和衣物数据进行修改和删除等操作，将您想保留的衣物从默认衣橱中整理到您想要放到的衣橱中去。");
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel sends flag 1 and confirm sends flag 0. Neither closes the dialog directly; it
		// closes only when the server replies with code 0.
		case R.id.btn_cancle:
			confirmInfo(1);
			break;
			
		case R.id.btn_confirm:
			confirmInfo(0);
			break;

		default:
			break;
		}
		
	}

	/**
	 * userid is the logged-in user stored in SharedPreferences, and touserid is the id given to
	 * the constructor.
	 */
	private void confirmInfo(int flag) {
		Map<String, String> params = new HashMap<String, String>();
		Log.e("devlog", "sp.getValue(sp.USER) == " + sp.getValue(sp.USER));
		Log.e("devlog", "id == " + id);
		Log.e("devlog", "flag == " + flag);
		params.put("userid", sp.getValue(sp.USER));
		params.put("touserid", id);
		params.put("flag1", flag + "");
		http.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/userinterface/handlersyninfo", params, CONFIRM_SU,
				CONFIRM_ER);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			// msg.obj holds the raw JSON reply, which is parsed into Message. Codes other than 0
			// or 1, and CONFIRM_ER, leave the dialog open without feedback.
			case CONFIRM_SU:
				String json = msg.obj.toString();
				Message mess = gson.fromJson(json, Message.class);
				if (mess.getCode() == 0) {
					dismiss();
				} else if (mess.getCode() == 1) {
					Toast.makeText(mContext, mess.getJsonData() + "", 2000).show();
				}
				
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * 设置对话框窗口的属性参数
	 */
	private Window window = null;

	public void setProperty() {
		window = getWindow(); // 得到对话框
		WindowManager.LayoutParams WindowsLayout = window.getAttributes(); // 获取窗口属性
		WindowsLayout.x = 0;
		WindowsLayout.y = 0;
		window.setTitleColor(Color.TRANSPARENT);
		WindowsLayout.gravity = Gravity.CENTER_VERTICAL; // 窗口垂直居中
		window.setAttributes(WindowsLayout); // 用WindowsLayout当作Window(Dialog)的属性
		// From Android O on, the window uses TYPE_APPLICATION_OVERLAY; earlier versions use
		// TYPE_SYSTEM_ALERT. Both types need the app to hold the overlay (SYSTEM_ALERT_WINDOW)
		// permission.
		window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}
}
