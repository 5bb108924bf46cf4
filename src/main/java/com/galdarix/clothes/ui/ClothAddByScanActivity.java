/*
 * Adds a cloth, or edits one through ClothEditView. Photo state is held in static fields of
 * ClothInfoActivity. onCreate clears it, the photo-source choice goes through handler to
 * ClothInfoActivity.choosePhoto, and onActivityResult passes the result to
 * ClothInfoActivity.onPhotoResult and shows the returned bitmap. In add mode, initView builds
 * property, owner and wardrobe rows; each row opens a GenderSelectDialog and stores the choice in
 * its PropertyListModel, in model or in wardrobe. addCloth validates those choices, completes
 * model, and then either saves through ClothManagerDao or posts a multipart request with xUtils.
 */
package com.galdarix.clothes.ui;

import com.galdarix.clothes.value.HostSettings;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdarix.clothes.R;
import com.galdarix.clothes.dao.ClothManagerDao;
import com.galdarix.clothes.dao.FamilyMemberDao;
import com.galdarix.clothes.dao.LocalWardrobeDao;
import com.galdarix.clothes.dao.PropertyDao;
import com.galdarix.clothes.dialog.CustomProgressDialog;
import com.galdarix.clothes.model.ClothAddModel;
import com.galdarix.clothes.model.ClothInfo;
import com.galdarix.clothes.model.PropertyListModel;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.service.model.FamilyMember;
import com.galdarix.clothes.service.model.SysClothesProperty;
import com.galdarix.clothes.service.model.SysWardrobe;
import com.galdarix.clothes.ui.view.ClothEditView;
import com.galdarix.clothes.ui.view.GenderSelectDialog;
import com.galdarix.clothes.utl.PublicUtils;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.galdarix.clothes.utl.Util;
import com.galdarix.clothes.widget.SquareImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加衣物：拍照或选图，选属性、归属、衣橱和保养计划后保存。
 * 离线或未登录时存入本地衣物表，否则上传到服务器。
 * 传入 "wardrobeId" 时预选该衣橱；传入 "info"（model.ClothInfo，扫描或语音识别的结果）时预选识别出的属性；
 * 传入 "edit" 为true和 "info"（ClothesInfo）时用ClothEditView修改这件衣物。
 */
public class ClothAddByScanActivity extends Activity implements View.OnClickListener {

	/**
	 * Names of the maintenance-plan properties; their rows go to linearSave, and they are required
	 * only while the plan is on.
	 */
	private static final String[] SAVE_PROPERTY = { "保养方式", "保养用品", "保养时间" };

	private ImageView ivLeft;
	private TextView tvTitle;
	private LinearLayout linearAddScan;

	/** 修改时的表单 */
	private ClothEditView cev;

	/** 添加时的表单 */
	private LinearLayout linearInfo, linearSave;
	private SquareImageView ivImg;
	private ImageView ivTurn;
	private Button btnAdd;

	private List<PropertyListModel> pList;
	private List<FamilyMember> ownerList;
	private List<SysWardrobe> wardrobeList;
	private SysWardrobe wardrobe;
	/**
	 * Collects the form; maintenanceModeId "0" means the plan is off and "1" means on.
	 */
	private ClothAddModel model = new ClothAddModel();

	private SharedPreferencesUtil sp;
	private PropertyDao pDao;
	private FamilyMemberDao fmd;
	private LocalWardrobeDao lwd;
	private ClothManagerDao cmd;
	private Gson gson;
	public CustomProgressDialog progressDialog;

	/**
	 * Shared by ClothEditView and the photo-source dialog; super.handleMessage still runs after
	 * each case.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// 修改成功
				finish();
				break;
			// 100111 is the code the photo dialog is created with in onClick; obj carries the
			// chosen item's text.
			case 100111:
				// "拍照" 或 "图库"
				ClothInfoActivity.choosePhoto(ClothAddByScanActivity.this, msg.obj + "");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_scan);
		sp = new SharedPreferencesUtil(this);
		pDao = new PropertyDao(this);
		fmd = new FamilyMemberDao(this);
		lwd = new LocalWardrobeDao(this);
		cmd = new ClothManagerDao(this);
		gson = new Gson();
		ivLeft = (ImageView) findViewById(R.id.iv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		linearAddScan = (LinearLayout) findViewById(R.id.linear_add_scan);
		ivLeft.setOnClickListener(this);
		// Clears the static photo paths so a photo from an earlier screen is not saved with this
		// cloth.
		ClothInfoActivity.clearPhoto();
		if (getIntent().getBooleanExtra("edit", false)) {
			ClothesInfo info = (ClothesInfo) getIntent().getSerializableExtra("info");
			tvTitle.setText("修改衣物");
			// Edit mode sets the static ClothInfoActivity.clothId before the edit view is built.
			ClothInfoActivity.clothId = info.getClothesInfoId();
			cev = new ClothEditView(this, handler);
			cev.setData(info.getSysClothesPropertieList(), info.getFamilyMember(), info.getSysWardrobe(), info);
			linearAddScan.addView(cev);
		} else {
			// In add mode cev stays null, which onActivityResult uses to tell the two modes apart.
			View view = getLayoutInflater().inflate(R.layout.view_add_scan, null);
			initView(view);
			linearAddScan.addView(view);
		}
	}

	private void initView(View view) {
		linearInfo = (LinearLayout) view.findViewById(R.id.linear_info);
		linearSave = (LinearLayout) view.findViewById(R.id.linear_save);
		ivImg = (SquareImageView) view.findViewById(R.id.iv_img);
		ivTurn = (ImageView) view.findViewById(R.id.iv_turn);
		btnAdd = (Button) view.findViewById(R.id.scan_add);
		ivImg.setOnClickListener(this);
		ivTurn.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		// The plan starts off, matching the turn_off image.
		model.maintenanceModeId = "0";
		ivTurn.setBackgroundResource(R.drawable.turn_off);

		// Property groups are rebuilt from the local property table each time the form is built.
		pList = PublicUtils.getPropertyList(pDao.getPropertyAll());
		// 扫描或语音识别出的颜色、材质、款式：选中同名的属性值
		Object scan = getIntent().getSerializableExtra("info");
		// Only a model.ClothInfo under "info" preselects values; any other type is ignored here.
		if (scan instanceof ClothInfo) {
			ClothInfo info = (ClothInfo) scan;
			for (PropertyListModel pm : pList) {
				for (SysClothesProperty p : pm.list) {
					String name = p.getClothesPropertyName();
					// A value is chosen when its name equals the recognised colour, material or
					// style; if several values in one group match, the last one wins.
					if (name != null && (name.equals(info.getClothColor()) || name.equals(info.getClothMaterial())
							|| name.equals(info.getClothStyle()))) {
						pm.twoId = p.getClothesPropertyId() + "";
						pm.twoName = name;
					}
				}
			}
		}
		for (int i = 0; i < pList.size(); i++) {
			addPropertyItem(pList.get(i));
		}

		// With no stored user, "-1" is saved and used, and addCloth later treats that id as
		// local-only.
		String user = sp.getValue(sp.USER);
		if (user == null || "".equals(user)) {
			user = "-1";
			sp.saveValue(sp.USER, user);
		}
		ownerList = pDao.getOwnerAll(user);
		ownerList.addAll(fmd.getAllMemberByUserId(user));
		// An empty owner list gets the default member so get(0) cannot fail; for user "-1" the
		// default is inserted first and so preselected.
		if (ownerList.size() <= 0) {
			ownerList.add(PublicUtils.familyMember);
		} else if (user.equals("-1")) {
			ownerList.add(0, PublicUtils.familyMember);
		}
		// The first owner is preselected, and state copies its online flag.
		model.belongId = ownerList.get(0).getFamilyMemberId() + "";
		model.state = ownerList.get(0).getIsOnline();
		addOwnerItem();

		wardrobeList = pDao.getSysWardrobeAll(user);
		wardrobeList.addAll(lwd.getSysWardrobeAllByUserId(user));
		// Same rule as the owners: a default wardrobe when the list is empty, or first for user
		// "-1".
		if (wardrobeList.size() <= 0) {
			wardrobeList.add(PublicUtils.sysWardrobe);
		} else if (user.equals("-1")) {
			wardrobeList.add(0, PublicUtils.sysWardrobe);
		}
		wardrobe = wardrobeList.get(0);
		// The extra is compared as a string with each id, e.g. "12" matches id 12; a missing extra
		// or no match keeps the first wardrobe.
		String wardrobeId = getIntent().getStringExtra("wardrobeId");
		for (SysWardrobe sys : wardrobeList) {
			if ((sys.getSysWardrobeId() + "").equals(wardrobeId)) {
				wardrobe = sys;
				break;
			}
		}
		addWardrobeItem();
	}

	private boolean isSaveProperty(String name) {
		for (String s : SAVE_PROPERTY) {
			if (s.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 一行属性：点击弹出该属性的可选值；保养属性只有开启保养计划时可选
	 */
	private void addPropertyItem(final PropertyListModel pm) {
		View view = getLayoutInflater().inflate(R.layout.cloth_info_item, null);
		TextView tvProperty = (TextView) view.findViewById(R.id.tv_property);
		final TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
		tvProperty.setText(pm.name + "");
		// An unset value shows "无".
		if (pm.twoName == null || "".equals(pm.twoName)) {
			tvInfo.setText("无");
		} else {
			tvInfo.setText(pm.twoName + "");
		}
		final boolean save = isSaveProperty(pm.name);
		tvInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Maintenance values cannot be picked while the plan is off.
				if (save && model.maintenanceModeId.equals("0")) {
					Toast.makeText(ClothAddByScanActivity.this, "请开启保养计划", Toast.LENGTH_SHORT).show();
					return;
				}
				final List<String> temp = new ArrayList<String>();
				for (SysClothesProperty p : pm.list) {
					temp.add(p.getClothesPropertyName() + "");
				}
				GenderSelectDialog dialog = new GenderSelectDialog(ClothAddByScanActivity.this, R.style.Transparent, new Handler() {

					@Override
					public void handleMessage(Message msg) {
						// The dialog returns the chosen text, and its index in temp maps back to
						// the value, so equal names resolve to the first.
						int position = temp.indexOf(msg.obj + "");
						tvInfo.setText(msg.obj + "");
						pm.twoId = pm.list.get(position).getClothesPropertyId() + "";
						pm.twoName = pm.list.get(position).getClothesPropertyName();
						super.handleMessage(msg);
					}
				}, temp, 10001);
				// Highlights the current value; "无" gives index -1.
				dialog.setPosition(temp.indexOf(tvInfo.getText().toString()));
				dialog.show();
			}
		});
		if (save) {
			linearSave.addView(view);
		} else {
			linearInfo.addView(view);
		}
	}

	private void addOwnerItem() {
		View view = getLayoutInflater().inflate(R.layout.cloth_info_item, null);
		TextView tvProperty = (TextView) view.findViewById(R.id.tv_property);
		final TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
		tvProperty.setText("归属");
		// Shows the owner that initView preselected.
		tvInfo.setText(ownerList.get(0).getFamilyMemberName());
		tvInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final List<String> temp = new ArrayList<String>();
				for (FamilyMember m : ownerList) {
					temp.add(m.getFamilyMemberName() + "");
				}
				GenderSelectDialog dialog = new GenderSelectDialog(ClothAddByScanActivity.this, R.style.Transparent, new Handler() {

					@Override
					public void handleMessage(Message msg) {
						int position = temp.indexOf(msg.obj + "");
						tvInfo.setText(msg.obj + "");
						model.belongId = ownerList.get(position).getFamilyMemberId() + "";
						model.state = ownerList.get(position).getIsOnline();
						super.handleMessage(msg);
					}
				}, temp, 10001);
				dialog.setPosition(temp.indexOf(tvInfo.getText().toString()));
				dialog.show();
			}
		});
		linearInfo.addView(view);
	}

	private void addWardrobeItem() {
		View view = getLayoutInflater().inflate(R.layout.cloth_info_item, null);
		TextView tvProperty = (TextView) view.findViewById(R.id.tv_property);
		final TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
		tvProperty.setText("衣橱");
		tvInfo.setText(wardrobe.getSysWardrobeName());
		tvInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final List<String> temp = new ArrayList<String>();
				for (SysWardrobe w : wardrobeList) {
					temp.add(w.getSysWardrobeName() + "");
				}
				GenderSelectDialog dialog = new GenderSelectDialog(ClothAddByScanActivity.this, R.style.Transparent, new Handler() {

					@Override
					public void handleMessage(Message msg) {
						tvInfo.setText(msg.obj + "");
						// The chosen name's index selects the wardrobe, so wardrobes with the same
						// name resolve to the first.
						wardrobe = wardrobeList.get(temp.indexOf(msg.obj + ""));
						super.handleMessage(msg);
					}
				}, temp, 10001);
				dialog.setPosition(temp.indexOf(tvInfo.getText().toString()));
				dialog.show();
			}
		});
		linearInfo.addView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.iv_img:
			List<String> list = new ArrayList<String>();
			list.add("拍照");
			list.add("图库");
			new GenderSelectDialog(this, R.style.Transparent, handler, list, 100111).show();
			break;
		case R.id.iv_turn:
			// Turning the plan off keeps any maintenance values already chosen, but addCloth then
			// leaves them out.
			if (model.maintenanceModeId.equals("0")) {
				model.maintenanceModeId = "1";
				ivTurn.setBackgroundResource(R.drawable.turn_on);
			} else {
				model.maintenanceModeId = "0";
				ivTurn.setBackgroundResource(R.drawable.turn_off);
			}
			break;
		case R.id.scan_add:
			addCloth();
			break;
		default:
			break;
		}
	}

	private void addCloth() {
		// path1 is the full image; without it nothing else is checked.
		if (ClothInfoActivity.path1 == null || "".equals(ClothInfoActivity.path1)) {
			Toast.makeText(this, getResources().getString(R.string.add_img), Toast.LENGTH_SHORT).show();
			return;
		}
		// Rebuilt on every attempt so ids from an earlier failed try do not pile up.
		model.propertyList = "";
		for (PropertyListModel pm : pList) {
			// Maintenance groups count only when the plan is on, and then each needs a value;
			// other groups add their id only when set. For example, ids 3 and 7 give "3,7,".
			if (isSaveProperty(pm.name)) {
				if (model.maintenanceModeId.equals("1")) {
					if (pm.twoId == null || "".equals(pm.twoId)) {
						Toast.makeText(this, getResources().getString(R.string.please_choose) + pm.name, Toast.LENGTH_SHORT).show();
						return;
					}
					model.propertyList += pm.twoId + ",";
				}
			} else if (pm.twoId != null && !"".equals(pm.twoId)) {
				model.propertyList += pm.twoId + ",";
			}
		}
		if (model.belongId == null || "".equals(model.belongId)) {
			Toast.makeText(this, getResources().getString(R.string.owner_choose), Toast.LENGTH_SHORT).show();
			return;
		}
		// A wardrobe at or over its capacity is refused, e.g. 20 of 20.
		if (wardrobe.getSysWardrobeCurrentCapacity() >= wardrobe.getSysWardrobeCapacity()) {
			Toast.makeText(this, "您选择的衣橱容量已满", Toast.LENGTH_SHORT).show();
			return;
		}
		model.wardrobeId = wardrobe.getSysWardrobeId() + "";
		model.stateWardrobe = wardrobe.getState();
		// Image paths and size come from ClothInfoActivity's static fields, which the photo flow
		// fills.
		model.clothesImage = ClothInfoActivity.path1;
		model.clothesThumbnailOne = ClothInfoActivity.path2;
		model.clothesThumbnailTwo = ClothInfoActivity.path3;
		model.clothesImageWidth = ClothInfoActivity.width + "";
		model.clothesImageHeight = ClothInfoActivity.height + "";
		model.clothesMaintenanceCreatetime = System.currentTimeMillis() + "";
		model.appUserId = sp.getValue(sp.USER);
		// When offline or for user "-1", the cloth is saved locally with the trailing comma still
		// in propertyList; otherwise the upload below runs.
		if (!Util.isNetworkAvailable(this) || "-1".equals(model.appUserId)) {
			if (cmd.addCloth(model)) {
				Toast.makeText(this, getResources().getString(R.string.add_clothes_su), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, getResources().getString(R.string.add_clothes_er), Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Multipart body; the image and both thumbnails are sent as files.
		RequestParams params = new RequestParams();
		params.addBodyParameter("appuserid", model.appUserId);
		params.addBodyParameter("clothesimage", new File(model.clothesImage));
		params.addBodyParameter("clothesimagewidth", model.clothesImageWidth);
		params.addBodyParameter("clothesimageheight", model.clothesImageHeight);
		params.addBodyParameter("clothesthumbnailone", new File(model.clothesThumbnailOne));
		params.addBodyParameter("clothesthumbnailtwo", new File(model.clothesThumbnailTwo));
		// 去掉最后的 ","
		String propertylist = "";
		if (!"".equals(model.propertyList)) {
			// For example, "3,7," becomes "3,7"; an empty list stays "".
			propertylist = model.propertyList.substring(0, model.propertyList.length() - 1);
		}
		params.addBodyParameter("propertylist", propertylist);
		params.addBodyParameter("clothesmaintenancecreatetime", model.clothesMaintenanceCreatetime);
		params.addBodyParameter("wardrobeid", model.wardrobeId);
		params.addBodyParameter("belongid", model.belongId);
		params.addBodyParameter("maintenancemodeid", model.maintenanceModeId);
		showProgressDialog();
		HttpUtils http = new HttpUtils(20000);
		http.configCurrentHttpCacheExpiry(20000);
		http.send(HttpRequest.HttpMethod.POST, HostSettings.CLOTHES_MANAGER + "/api/clothes/add", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				// The reply is parsed as Message: a null code means failure, 0 means success and
				// closes the screen, and any other code shows jsonData as the toast text.
				com.galdarix.clothes.service.model.Message message = gson.fromJson(responseInfo.result,
						com.galdarix.clothes.service.model.Message.class);
				if (message.getCode() == null) {
					Toast.makeText(ClothAddByScanActivity.this, getResources().getString(R.string.add_clothes_er), Toast.LENGTH_SHORT).show();
				} else if (message.getCode() == 0) {
					Toast.makeText(ClothAddByScanActivity.this, getResources().getString(R.string.add_clothes_su), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(ClothAddByScanActivity.this, message.getJsonData() + "", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure only closes the dialog; the form stays filled, so the user can
				// tap add again.
				dismissProgressDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap photo = ClothInfoActivity.onPhotoResult(this, requestCode, resultCode, data);
		if (photo != null) {
			// cev is set only in edit mode, so it decides which form shows the photo; a null
			// bitmap leaves the image unchanged.
			if (cev != null) {
				cev.iv_img.setImageBitmap(photo);
			} else {
				ivImg.setImageBitmap(photo);
			}
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	public void showProgressDialog() {
		// Reuses an existing dialog; dismissProgressDialog nulls it, so the next call creates a
		// new one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
