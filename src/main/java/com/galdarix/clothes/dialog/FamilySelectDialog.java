/*
 * Full-screen dialog that lists a user's family members in a grid and syncs a chosen member to the
 * logged-in account. onCreate inflates the layout, sets the window properties and wires up the
 * views. It then requests /api/family/list for the userid given to the constructor. The
 * GET_FAMILY_SU reply fills familyMemberModels and the grid adapter. Tapping a member posts the
 * logged-in user and that member's id to the sync endpoint while a progress dialog shows. A
 * CONFIRM_SU reply with code 0 sends a broadcast and closes the dialog. The grid click and
 * confirmInfo both read familyMemberModels, which is set only when the list reply arrives.
 */
package com.galdarix.clothes.dialog;

import com.galdarix.clothes.value.HostSettings;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdarix.clothes.R;
import com.galdarix.clothes.adapter.FamilySelectAdapter;
import com.galdarix.clothes.service.model.FamilyMember;
import com.galdarix.clothes.service.model.Message;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提示 Dialog
 */

public class FamilySelectDialog extends Dialog implements View.OnClickListener {

	/**
	 * These what values are passed to HttpHelper so that its replies land in the matching case of
	 * the handler.
	 */
	public static final int CONFIRM_SU = 1001;

	public static final int CONFIRM_ER = 1002;
	
	public static final int GET_FAMILY_SU = 1005;

	public static final int GET_FAMILY_ERROR = 1006;

	/** 上下文 */
	private Context context;

	private HttpHelper http;
	
	private Gson gson;
	
	private SharedPreferencesUtil sp;

	public TextView txtTitle, txtRight;

	public ImageView imageLeft, imageRight;

	private List<FamilyMember> familyMemberModels;

	private GridView gridView;

	private FamilySelectAdapter familySelectAdapter;

	/**
	 * userid is sent as appuserid when the member list is requested.
	 */
	private String userid;

	public FamilySelectDialog(Context context, int theme, String userid) {
		super(context, theme);
		this.context = context;
		this.userid = userid;
	}

	public FamilySelectDialog(Context context, int theme, List<FamilyMember> familyMemberModels) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_family_select);

		// 设置全屏，既宽度，也高度全屏
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		setProperty();

		initView();

		// Runs after initView because the reply handler uses gson and gridView, and both are
		// assigned there.
		getFamilyList();
	}

	private void getFamilyList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appuserid", userid);
		// Uses a separate HttpHelper but the same handler, so the list reply reaches the same
		// switch as the sync replies.
		new HttpHelper(context, handler)
				.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/family/list", params,
						GET_FAMILY_SU, GET_FAMILY_ERROR);
	}

	private void initView() {
		// http, sp and gson are created here, not in the constructor, so they exist only once
		// onCreate has run; the grid click, confirmInfo and the handler all depend on them.
		http = new HttpHelper(context, handler);
		sp = new SharedPreferencesUtil(context);
		gson = new Gson();
		
		gridView = (GridView)findViewById(R.id.family_grid);
		
		imageRight = (ImageView) findViewById(R.id.iv_right);
		imageLeft = (ImageView) findViewById(R.id.iv_left);
		txtTitle = (TextView) findViewById(R.id.tv_title);
		txtRight = (TextView) findViewById(R.id.tv_right);
		gridView = (GridView) findViewById(R.id.family_grid);

		imageLeft.setImageResource(R.drawable.image_close_selector);
		imageRight.setVisibility(View.GONE);
		txtTitle.setText(R.string.family_members);
		txtRight.setVisibility(View.GONE);

		imageLeft.setOnClickListener(this);
		
		// position indexes familyMemberModels. The adapter is built only from that list, so a
		// click can only happen after the list has arrived.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("appuserid", sp.getValue(sp.USER));
				params.put("familyid", familyMemberModels.get(position).getFamilyMemberId() + "");
				// The spinner is shown before the request; handleMessage closes it whenever any
				// reply arrives.
				showProgressDialog();
				http.connectUrl(HostSettings.CLOTHES_MANAGER + "//api/sync/synfamily",
						params, CONFIRM_SU, CONFIRM_ER);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// In initView, only imageLeft has this listener set.
		switch (v.getId()) {
		case R.id.iv_left:
			dismiss();
			break;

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
	 * Joins the ids of members whose delete-visibility flag is set. For example, ids 3 and 7 give
	 * "3,7,", which is trimmed to "3,7"; with no member selected the value stays "".
	 */
	private void confirmInfo(int flag) {
		String familyid = "";
		for (FamilyMember model : familyMemberModels) {
			if (model.isDeleteIsVisibility()) {
				familyid += model.getFamilyMemberId() + ",";
			}
		}
		if (familyid != null && !"".equals(familyid)) {
			familyid = familyid.substring(0, familyid.length() - 1);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", sp.getValue(sp.USER));
		params.put("familyid ", familyid);
		http.connectUrl(HostSettings.CLOTHES_MANAGER + "//api/sync/synfamily", params, CONFIRM_SU,
				CONFIRM_ER);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// This runs first for every message, so the spinner closes whatever the reply. The
			// calls inside two cases below then find progressDialog null and do nothing.
			dismissProgressDialog();
			switch (msg.what) {

			case CONFIRM_SU:
				String json = msg.obj.toString();
				Message mess = gson.fromJson(json, Message.class);
				int code = mess.getCode();
				// The server text is toasted for every code. Only code 0 sends the broadcast with
				// action "0" and closes the dialog.
				Toast.makeText(context, mess.getJsonData().toString(), 2000).show();
				if (code == 0) {
					context.sendBroadcast(new Intent("0"));
					dismiss();
				}
				break;
				
			case CONFIRM_ER:
				Toast.makeText(context, "同步失败", 2000).show();

				break;
				
			case GET_FAMILY_SU: // 成员列表获取成功
				dismissProgressDialog();
				String jsonRegist = (String) msg.obj;
				Message messageRegist = gson.fromJson(jsonRegist, Message.class);
				// A null code shows a failure toast and returns early, so super.handleMessage is
				// not called for that message.
				if (messageRegist.getCode() == null) {
					Toast.makeText(context, "成员列表获取失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if (messageRegist.getCode() == 0) {
					// jsonData is turned back into a string and parsed with a TypeToken, because a
					// generic List type cannot be passed as a plain class. A null or empty list
					// leaves the grid without an adapter.
					familyMemberModels = gson.fromJson(messageRegist.getJsonData()
							.toString(),
							new TypeToken<List<FamilyMember>>() {
							}.getType());
					if (null != familyMemberModels && familyMemberModels.size() != 0) {
						familySelectAdapter = new FamilySelectAdapter(familyMemberModels, context);
						gridView.setAdapter(familySelectAdapter);
					}
				} else {
					Toast.makeText(context, messageRegist.getJsonData().toString(), Toast.LENGTH_SHORT).show();
				}
				
				break;

			case GET_FAMILY_ERROR:
				dismissProgressDialog();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 进度条
	 */
	public CustomProgressDialog progressDialog;

	/**
	 * 显示进度条
	 */
	public void showProgressDialog() {
		// The progress dialog is created lazily with getContext(), and dismissProgressDialog sets
		// it to null, so each show after a dismiss builds a new one.
		if (progressDialog == null)
			progressDialog = CustomProgressDialog.createDialog(getContext());

		progressDialog.show();

	}

	/**
	 * 隐藏进度条
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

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
		// TYPE_SYSTEM_ALERT. Both types need the overlay permission to be granted.
		window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}
}
