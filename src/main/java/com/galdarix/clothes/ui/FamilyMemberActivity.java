/*
 * Shows the signed-in user's family members in a grid. When the network is up it loads them from
 * the server; when it is not, it reads a JSON copy cached under a per-user key. It then appends
 * members kept only in the local database and a trailing add entry. One Handler receives both
 * adapter events (click, long press, delete choice, dialog confirm) and HTTP replies, so loading,
 * delete mode and deletion all pass through it. A long press switches the grid to a filtered list
 * of deletable members held in tempModels, and deleteIndex points into that list until the
 * server's delete reply arrives.
 */
package com.galdarix.clothes.ui;

import com.galdarix.clothes.value.HostSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdarix.clothes.R;
import com.galdarix.clothes.adapter.FamilyMemberAdapter;
import com.galdarix.clothes.dao.ClothManagerDao;
import com.galdarix.clothes.dao.FamilyMemberDao;
import com.galdarix.clothes.dao.PropertyDao;
import com.galdarix.clothes.dialog.DeleteHintDialog;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.galdarix.clothes.service.model.FamilyMember;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.PublicUtils;
import com.galdarix.clothes.utl.Util;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家庭成员展示
 */
public class FamilyMemberActivity extends BaseTitleBarActivity {
	/**
	 * Each success/error pair is handed to HttpHelper as the message codes for one request; the
	 * SET_USERID pair is answered on codeHandler, the others on handler.
	 */
	public static final int GET_FAMILY_SU = 1005;
	public static final int GET_FAMILY_ERROR = 1006;
	public static final int DELETE_MEMBER_SU = 1009;
	public static final int DELETE_MEMBER_ERROR = 10010;
	public static final int SET_USERID_SU = 10011;
	public static final int SET_USERID_ER = 10012;
	private GridView gridView;
	private FamilyMemberAdapter memberAdapter;
	private TextView txtMessage;
	private Gson gson;
	private PropertyDao dao;
	// 全局家庭成员列表
	private List<FamilyMember> familyMemberModels;
	// 临时家庭成员列表
	private List<FamilyMember> tempModels;
	private FamilyMemberDao fmd;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_family_member);
		dao = new PropertyDao(getBaseContext());
		gson = new Gson();
		fmd = new FamilyMemberDao(this);
		gridView = (GridView) this.findViewById(R.id.family_grid);
		txtMessage = (TextView) this.findViewById(R.id.txt_message);
		// Per-user cache key, e.g. user 42 gives "42_member_list"; the last successful list JSON
		// is stored under it and read back when offline.
		noNetKey = sp.getValue(sp.USER) + "_" + "member_list";
		// The hint shows only once: after it is shown, the key itself is saved as a non-empty
		// marker, so later launches skip it.
		if (sp.getValue(sp.FAMILY_HINT) == null
				|| "".equals(sp.getValue(sp.FAMILY_HINT))) {
			PublicUtils.showHint(this, 2);
			sp.saveValue(sp.FAMILY_HINT, sp.FAMILY_HINT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The list reloads on every resume, so changes made in the member editor show up on
		// return. The receiver registered here is unregistered in onPause, which keeps the two
		// calls paired.
		getFamilyList();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("0");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	private String noNetKey = "";

	private void getFamilyList() {
		// Offline, the cached JSON goes straight to showMemberList, which still adds local members
		// and the add entry even if the cache parses to nothing.
		if (!Util.isNetworkAvailable(this.getBaseContext())) {
			String localData = sp.getValue(noNetKey);
			showMemberList(localData);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("appuserid", sp.getValue(sp.USER));
			// The reply comes back on handler as GET_FAMILY_SU or GET_FAMILY_ERROR; both branches
			// dismiss the progress dialog shown just below.
			new HttpHelper(this.getBaseContext(), handler).connectUrl(
					HostSettings.CLOTHES_MANAGER + "/api/family/list",
					params, GET_FAMILY_SU, GET_FAMILY_ERROR);
			showProgressDialog();// 显示进度框
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with action "0" reloads the list, so other screens can trigger a
			// refresh while this one is resumed.
			if (intent.getAction().endsWith("0")) {
				getFamilyList();
			}
		}
	};

	@Override
	protected void updateTitleInfo() {
		this.imageLeft.setImageResource(R.drawable.image_close_selector);
		this.imageRight.setVisibility(View.VISIBLE);
		this.txtTitle.setText(R.string.family_members);
		this.txtRight.setVisibility(View.GONE);
		this.imageRight.setImageResource(R.drawable.scanning_icon);
	}

	@Override
	protected void hanldeOnclik(View v) {
		if (v == imageLeft) {
			this.finish();
		} else if (v == imageRight) {
			// A missing, empty or "-1" user id is the offline account that showMemberList sets up,
			// and it cannot sync with another user.
			if (sp.getValue(sp.USER) == null
					|| "".equals(sp.getValue(sp.USER))
					|| "-1".equals(sp.getValue(sp.USER))) {
				toast.showToast("离线情况下不能同步", this.getBaseContext());
			} else {
				Intent intent = new Intent();
				intent.setClass(this.getBaseContext(), CaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("flag", 0);
				// The scanned text comes back in onActivityResult under SCANNIN_GREQUEST_CODE.
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		} else if (v == txtRight) {
			// txtRight is visible only as the cancel button in delete mode, so clicking it leaves
			// delete mode.
			closeUpdate();
		}
	}

	private static final int SCANNIN_GREQUEST_CODE = 1;

	/**
	 * 处理同步请求的返回结果
	 */
	Handler codeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Handles only the reply to the sync request sent from onActivityResult; on success
			// the server's text in jsonData is shown as is.
			dismissProgressDialog();
			Log.e("FamilyMember", "同步返回值 == " + msg.obj);
			switch (msg.what) {
			// 同步请求发送成功
			case SET_USERID_SU:
				String json = msg.obj.toString();
				com.galdarix.clothes.service.model.Message mess = gson.fromJson(
						json, com.galdarix.clothes.service.model.Message.class);
				toast.showToast(mess.getJsonData().toString(),
						FamilyMemberActivity.this.getBaseContext());
				break;
			case SET_USERID_ER:
				toast.showToast("发送同步请求失败",
						FamilyMemberActivity.this.getBaseContext());
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onPause() {
		unregisterReceiver(broadcastReceiver);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the adapter is in delete mode, Back returns to the normal grid instead of closing
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& memberAdapter != null && memberAdapter.isUpdate()) {
			closeUpdate();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 加载家庭成员
	 * 
	 * @param data
	 */
	private void showMemberList(String data) {
		// 加载家庭成员列表
		familyMemberModels = gson.fromJson(data,
				new TypeToken<List<FamilyMember>>() {
				}.getType());
		// Gson returns null for null or empty input, so an empty cache or server payload becomes
		// an empty list here.
		if (familyMemberModels == null) {
			familyMemberModels = new ArrayList<FamilyMember>();
		}
		// An empty user id is replaced with "-1" so that local members are looked up under it and
		// the scan button treats the user as offline.
		if (sp.getValue(sp.USER) == null || "".equals(sp.getValue(sp.USER))) {
			sp.saveValue(sp.USER, "-1");
		}
		// When the list is empty, the shared default member from PublicUtils is shown with its
		// delete control hidden; the setter changes that shared object itself.
		if (familyMemberModels.size() == 0) {
			FamilyMember member = PublicUtils.familyMember;
			member.setDeleteIsVisibility(false);
			familyMemberModels.add(member);
		}
		List<FamilyMember> temp = fmd.getAllMemberByUserId(sp.getValue(sp.USER));
		for (FamilyMember model : temp) {
			familyMemberModels.add(model);
		}
		// The add entry always goes last. itemClick opens the add screen for the final position,
		// and longClickDeleteView reads a size of 2 as one member plus this entry.
		FamilyMember add = new FamilyMember();
		add.setDeleteIsVisibility(false);
		add.setFamilyMemberName("添加成员");
		familyMemberModels.add(add);
		memberAdapter = new FamilyMemberAdapter(familyMemberModels, this,
				handler, false);
		gridView.setAdapter(memberAdapter);
	}

	private static final int FAMILY_DELETE = 1003;
	private static final int ITEM_CLICK = 1001;
	private static final int LONG_CLICK_DELETE = 1002;
	private static final int DELETE_SURE_YES = 2001;// 确认
	private int deleteIndex = -1;
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			// 条目被点击
			if (msg.what == ITEM_CLICK) {
				itemClick(msg.arg1);
			} else if (msg.what == LONG_CLICK_DELETE) {// 长按显示删除框
				longClickDeleteView();
			} else if (msg.what == FAMILY_DELETE) {// 已选中要删除的项
				// The index points into tempModels, the delete-mode list the adapter shows, not
				// into familyMemberModels.
				deleteIndex = msg.arg1;
				// The dialog is given this handler; a DELETE_SURE_YES message then deletes the
				// stored index.
				DeleteHintDialog dhd = new DeleteHintDialog(
						FamilyMemberActivity.this, R.style.Transparent,
						handler, getResources().getString(
								R.string.delete_member_hint), -1);
				dhd.show();
			} else if (msg.what == DELETE_SURE_YES) {// 删除确认按钮被点击
				deleteItem(deleteIndex);
			} else if (msg.what == GET_FAMILY_SU) {
				dismissProgressDialog();
				String jsonRegist = (String) msg.obj;
				com.galdarix.clothes.service.model.Message messageRegist = gson
						.fromJson(jsonRegist,
								com.galdarix.clothes.service.model.Message.class);
				// A reply without a code counts as failure. With code 0, jsonData holds the member
				// list; with any other code, it holds an error text.
				if (messageRegist.getCode() == null) {
					toast.showToast("成员列表获取失败",
							FamilyMemberActivity.this.getBaseContext());
				} else {
					if (messageRegist.getCode() == 0) {
						// The raw list JSON is cached for offline use, and a non-empty list is
						// also written to the property database.
						sp.saveValue(noNetKey, messageRegist.getJsonData()
								.toString());
						List<FamilyMember> models = gson.fromJson(
								messageRegist.getJsonData().toString(),
								new TypeToken<List<FamilyMember>>() {
								}.getType());
						if (models != null && models.size() != 0) {
							dao.addOwner(models);
						}

						// showMemberList parses the same JSON again and rebuilds the whole grid.
						showMemberList(messageRegist.getJsonData().toString());
					} else {
						toast.showToast(messageRegist.getJsonData().toString(),
								FamilyMemberActivity.this.getBaseContext());
					}
				}
			} else if (msg.what == GET_FAMILY_ERROR) {
				dismissProgressDialog();
			} else if (msg.what == DELETE_MEMBER_SU) {
				String result = (String) msg.obj;
				dismissProgressDialog();
				com.galdarix.clothes.service.model.Message messageRegist = gson
						.fromJson(result,
								com.galdarix.clothes.service.model.Message.class);
				if (messageRegist.getCode() == null) {
					toast.showToast("成员删除失败",
							FamilyMemberActivity.this.getBaseContext());
				} else {
					if (messageRegist.getCode() == 0) {
						// 删除本地成员
						// 临时列表中数据删除
						int id = tempModels.get(deleteIndex)
								.getFamilyMemberId();
						dao.deleteOwnerById(id + "");
						tempModels.remove(deleteIndex);
						// 全部列表中数据删除
						int size = familyMemberModels.size();
						// Removes only the first entry with the same id; the break also stops the
						// loop before later indices shift in the shortened list.
						for (int i = 0; i < size; i++) {
							if (familyMemberModels.get(i).getFamilyMemberId()
									.intValue() == id) {
								familyMemberModels.remove(i);
								break;
							}
						}
						// With no deletable members left, the grid returns to the full list
						// instead of showing an empty delete view.
						if (tempModels.size() == 0) {
							closeUpdate();
							return;
						}
						memberAdapter.notifyDataSetChanged();
					} else {
						toast.showToast(messageRegist.getJsonData().toString(),
								FamilyMemberActivity.this.getBaseContext());
					}
				}
			} else if (msg.what == DELETE_MEMBER_ERROR) {
				dismissProgressDialog();
			}
		}

	};

	/**
	 * 点击后的处理
	 * 
	 * @param position
	 */
	private void itemClick(int position) {
		// The last position is the add entry appended by showMemberList, so it opens the manager
		// with flag 0.
		if (position == familyMemberModels.size() - 1) {
			Intent intent = new Intent(this.getBaseContext(),
					FamilyMemberManagerActivity.class);
			intent.putExtra("flag", 0);
			startActivity(intent);
		} else {
			// Members with familyType 1 do nothing. Others open the manager with the member
			// attached: flag 3 when offline and flag 1 when online.
			if (!Util.isNetworkAvailable(this.getBaseContext())) {
				if (familyMemberModels.get(position).getFamilyType() == null
						|| familyMemberModels.get(position).getFamilyType()
								.intValue() != 1) {
					Intent intent = new Intent(this.getBaseContext(),
							FamilyMemberManagerActivity.class);
					intent.putExtra("flag", 3);
					Bundle bundle = new Bundle();
					bundle.putSerializable("model",
							familyMemberModels.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else if (familyMemberModels.get(position).getFamilyType() == null
					|| familyMemberModels.get(position).getFamilyType()
							.intValue() != 1) {
				Intent intent = new Intent(this.getBaseContext(),
						FamilyMemberManagerActivity.class);
				intent.putExtra("flag", 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("model",
						familyMemberModels.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}

		}
	}

	/**
	 * index is a tempModels position. Local-only members are removed at once, along with their
	 * clothes; others are deleted on the server and removed only when DELETE_MEMBER_SU reports
	 * code 0.
	 */
	private void deleteItem(int index) {
		FamilyMember member = tempModels.get(index);
		int id = member.getFamilyMemberId();
		deleteIndex = index;
		if (member.isLocal()) {
			// 删除本地成员（只存在本地数据库，在线时也在本地删除）
			// 根据id删除相应的衣物
			ClothManagerDao clothManagerDao = new ClothManagerDao(
					this.getBaseContext());
			clothManagerDao.deleteByLocalMemberId(id + "");
			// 删除该成员
			fmd.deleteByUserDBid(id + "");
			// 临时列表中数据删除
			tempModels.remove(index);
			// 全部列表中数据删除
			int size = familyMemberModels.size();
			for (int i = 0; i < size; i++) {
				if (familyMemberModels.get(i).getFamilyMemberId().intValue() == id) {
					familyMemberModels.remove(i);
					break;
				}
			}
			if (tempModels.size() == 0) {
				closeUpdate();
				return;
			}
			memberAdapter.notifyDataSetChanged();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("familyid", id + "");
			params.put("appuserid", sp.getValue(sp.USER));
			helper = new HttpHelper(this.getBaseContext(), handler);
			helper.connectUrl(
					HostSettings.CLOTHES_MANAGER + "/api/family/delete",
					params, DELETE_MEMBER_SU, DELETE_MEMBER_ERROR);
			showProgressDialog();// 显示进度框
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String input = bundle.getString("result");
				// Valid scan text contains "userid:" and ends with a numeric id after the last
				// colon, e.g. "userid:42" gives "42"; anything else is rejected as an invalid
				// code.
				if (!input.contains("userid:")) {
					toast.showToast("二维码无效", this.getBaseContext());
					break;
				}
				String userid = input.substring(input.lastIndexOf(":") + 1,
						input.length());
				try {
					Integer.parseInt(userid);
				} catch (Exception e) {
					toast.showToast("二维码无效", this.getBaseContext());
					break;
				}

				Map<String, String> params = new HashMap<String, String>();
				HttpHelper http = new HttpHelper(this.getBaseContext(),
						codeHandler);
				// Scanning one's own code is refused. Otherwise the request pairs the current user
				// (userid) with the scanned one (touserid), and its reply goes to codeHandler.
				if (userid.equals(sp.getValue(sp.USER))) {
					toast.showToast(
							this.getResources().getString(
									R.string.no_get_family), this.getBaseContext());
				} else {
					params.put("userid", sp.getValue(sp.USER));
					params.put("touserid", userid);
					showProgressDialog();
					http.connectUrl(
							HostSettings.CLOTHES_MANAGER + "/api/userinterface/startsynuser",
							params, SET_USERID_SU, SET_USERID_ER);
				}

			}
			break;
		}
	}

	/**
	 * 显示删除按钮 加工删除的数据
	 */
	private void longClickDeleteView() {
		// A size of 2 means one member plus the add entry, so the only member cannot be deleted.
		if (familyMemberModels.size() != 2) {
			int size = familyMemberModels.size();
			tempModels = new ArrayList<FamilyMember>();
			for (int i = 0; i < size; i++) {
				// Online, a member is deletable if its delete control is visible and its
				// familyType is 0; offline, it must also be stored only in the local database.
				if (Util.isNetworkAvailable(this.getBaseContext())) {
					if (familyMemberModels.get(i).isDeleteIsVisibility()
							&& familyMemberModels.get(i).getFamilyType() != null
							&& familyMemberModels.get(i).getFamilyType() == 0) {
						tempModels.add(familyMemberModels.get(i));
					}
				} else {
					if (familyMemberModels.get(i).isDeleteIsVisibility()
							&& familyMemberModels.get(i).isLocal()) {
						tempModels.add(familyMemberModels.get(i));
					}
				}
			}
			if (tempModels.size() == 0) {
				if (!Util.isNetworkAvailable(this.getBaseContext())) {
					toast.showToast("离线状态不可操作网络数据", this.getBaseContext());
					return;
				}
				toast.showToast("没有可删除的成员", this.getBaseContext());
				return;
			}
			// Delete mode shows only tempModels, with the adapter's delete flag set to true, and
			// swaps the scan icon for a cancel text.
			memberAdapter = new FamilyMemberAdapter(tempModels, this,
					handler, true);
			gridView.setAdapter(memberAdapter);
			txtRight.setVisibility(View.VISIBLE);
			txtRight.setText(R.string.cancel);
			imageRight.setVisibility(View.GONE);
			txtMessage.setVisibility(View.GONE);
		} else {
			toast.showToast("默认家庭成员不能删除", this.getBaseContext());
		}
	}

	/**
	 * 关闭更新 取消按钮
	 */
	private void closeUpdate() {
		// Rebuilds the adapter over the full list in normal mode and restores the title bar. It
		// runs on cancel, on Back in delete mode and when the last deletable member is gone.
		memberAdapter = new FamilyMemberAdapter(familyMemberModels, this,
				handler, false);
		gridView.setAdapter(memberAdapter);
		imageRight.setVisibility(View.VISIBLE);
		txtRight.setVisibility(View.GONE);
		imageRight.setImageResource(R.drawable.scanning_icon);
		txtMessage.setVisibility(View.VISIBLE);
	}
}
