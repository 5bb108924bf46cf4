/*
 * A custom linear layout that shows one clothing item's image and its editable properties, owner
 * and wardrobe, then saves the edits to the local database or posts them to the server. The
 * constructor inflates the layout and creates the DAOs. setData then fills the shared
 * ClothAddModel from a ClothesInfo and builds the rows through getPropertyAll. Each row opens a
 * GenderSelectDialog whose Handler writes the choice back into pList or the model. The save button
 * validates those choices and calls either ClothManagerDao.upDataCloth or upDataConnectUrl
 * followed by uploadMethod, and reports success to the host through the handler as message 100.
 */
package com.galdarix.clothes.ui.view;

import com.galdarix.clothes.value.HostSettings;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.galdarix.clothes.model.PropertyListModel;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.service.model.FamilyMember;
import com.galdarix.clothes.service.model.SysClothesProperty;
import com.galdarix.clothes.service.model.SysWardrobe;
import com.galdarix.clothes.ui.ClothInfoActivity;
import com.galdarix.clothes.utl.HttpHelper;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The view also relies on static image paths and the item id held by ClothInfoActivity, so those
 * must be set before the user saves.
 */
public class ClothEditView extends LinearLayout implements View.OnClickListener{
	private LinearLayout linearTurn,linearInfo,linearSave;
	public SquareImageView iv_img;
	private ImageView ivTurn;
	private Button btnAdd;
	private LayoutInflater inflater;
	private PropertyDao pDao;
	public CustomProgressDialog progressDialog;
	/**
	 * Mirrors whether the maintenance plan is on, but it is set only in getPropertyAll. The toggle
	 * in onClick changes model.maintenanceModeId without updating this field.
	 */
	private boolean flag = false;
	private Context context;
	private Handler myHandler;
	private List<SysClothesProperty> list;
	/**
	 * One row per property group. It starts empty, so if the database has no properties and the
	 * item has none, no property rows are built.
	 */
	private List<PropertyListModel> pList = new ArrayList<PropertyListModel>();
	private Bitmap photo;
	private ClothesInfo info;
	private SharedPreferencesUtil sp;
	/**
	 * Collects every field sent on save. setData fills it, and the selection handlers and the
	 * maintenance switch change it afterwards.
	 */
	private ClothAddModel model = new ClothAddModel();
	private Gson gson;
	private ClothManagerDao cmd;
	private FamilyMemberDao fmd;
	/**
	 * lwd is used on save to look up the target wardrobe's capacity, while localDao lists the
	 * user's local wardrobes for the picker.
	 */
	private LocalWardrobeDao lwd;
	private GenderSelectDialog selectDialog;
	private LocalWardrobeDao localDao;
	/**
	 * myHandler receives message 100 after a successful save and the photo source choice under
	 * code 100111. setData must run before the save button is pressed, because the save path reads
	 * info.
	 */
	public ClothEditView(Context context,Handler myHandler) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.myHandler = myHandler;
		sp = new SharedPreferencesUtil(context);
		gson = new Gson();
		// The layout is inflated with no parent, so its root layout params are dropped and addView
		// supplies match-parent width and wrap-content height instead.
		View view = inflater.inflate(R.layout.view_add_scan, null);
        cmd=new ClothManagerDao(context);
        fmd=new FamilyMemberDao(context);
        lwd=new LocalWardrobeDao(context);
        localDao=new LocalWardrobeDao(context);
		initView(view);
		initData();
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	private void initView(View view){
		linearTurn = (LinearLayout) view.findViewById(R.id.linear_turn);
		linearInfo = (LinearLayout) view.findViewById(R.id.linear_info);
		linearSave = (LinearLayout) view.findViewById(R.id.linear_save);
		iv_img = (SquareImageView) view.findViewById(R.id.iv_img);
		ivTurn = (ImageView) view.findViewById(R.id.iv_turn);
		btnAdd = (Button) view.findViewById(R.id.scan_add);
		setListener();
	}
	
	private void setListener(){
		iv_img.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		ivTurn.setOnClickListener(this);
	}
	
	private void initData(){
	}
	
	/**
	 * Numeric ids are turned into strings with +"", so an id of 0 becomes "0". That matters
	 * because maintenanceModeId is compared with "0" and "1" later.
	 */
	public void setData(List<SysClothesProperty> l,FamilyMember ownerModel,SysWardrobe sysModel,final ClothesInfo clothInfo){
		pDao = new PropertyDao(context);
		info = clothInfo;
		this.list = l;
		model.maintenanceModeId = clothInfo.getClothesInfoMaintenanceMode()+"";
		model.id = clothInfo.getClothesInfoId()+"";
		model.clothesImage = clothInfo.getClothesInfoImageUrl();
		model.clothesImageHeight = clothInfo.getClothesInfoImageHeight();
		model.clothesImageWidth = clothInfo.getClothesInfoImageWidth();
		model.clothesThumbnailOne = clothInfo.getClothesThumbnailOne();
		model.clothesThumbnailTwo = clothInfo.getClothesThumbnailTwo();
		model.belongId = clothInfo.getClothesInfoBelongId()+"";
		model.wardrobeId = clothInfo.getWardrobeId()+"";
		model.appUserId = clothInfo.getUser();
		Log.e("editlog", "state =111== ="+clothInfo.getState());
		model.state = clothInfo.getState();
		model.stateWardrobe = clothInfo.getStateWardrobe();
		// isFlag false means the image URL is a local file path that is decoded directly.
		// Otherwise it is a server-relative path appended to CLOTHES_MANAGER.
		if(!clothInfo.isFlag()){
			iv_img.setImageBitmap(getLoacalBitmap(clothInfo.getClothesInfoImageUrl()));
		}else{
			HttpHelper.setImage(iv_img, HostSettings.CLOTHES_MANAGER + info.getClothesInfoImageUrl(),context);
		}
		getPropertyAll(list,ownerModel,sysModel,clothInfo);
	}
	
	/**
	 * Builds the property rows, the owner row and the wardrobe row, then sets the maintenance
	 * switch image from the item's stored mode.
	 */
	private void getPropertyAll(List<SysClothesProperty> list,FamilyMember ownerModel,final SysWardrobe sysModel,final ClothesInfo clothInfo){
		// The full property catalog is grouped into rows. If the catalog is empty, pList keeps its
		// previous contents.
		List<SysClothesProperty> listAll = pDao.getPropertyAll();
		if(listAll!=null&&listAll.size()>0){
			pList = PublicUtils.getPropertyList(listAll);
		}
		for(PropertyListModel pm : pList){
	    	Log.e("editlog", "pm === " + pm.id);
	    }
		if(list!=null&&list.size()>0){
			// Passes the item's own properties to PublicUtils.setPropertyList together with the
			// catalog rows, and its result replaces pList.
			pList = PublicUtils.setPropertyList(list, pDao, pList);
		}
		// Clearing both containers first keeps a second setData call from duplicating rows.
		linearSave.removeAllViews();
		linearInfo.removeAllViews();
		for(int i=0;i<pList.size();i++){
			// The loop index is copied to a final local so each click listener reads its own row.
			final int index = i;
			View view = LayoutInflater.from(context).inflate(R.layout.cloth_info_item, null);
			TextView tvProperty = (TextView) view.findViewById(R.id.tv_property);
			final TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
			tvProperty.setText(pList.get(i).name+"");
			Log.e("editlog", "pList.get(i).twoName == "+pList.get(i).twoName);
			// A null or empty selected value shows the placeholder text instead.
			if(pList.get(i).twoName==null||"".equals(pList.get(i).twoName)){
				tvInfo.setText("无");
			}else{
				tvInfo.setText(pList.get(i).twoName+"");
			}
			tvInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Log.e("editlog", "pList.get(index).name == "+pList.get(index).name);
					// maintenance properties can only be chosen while the maintenance plan is on
					if(pList.get(index).name.equals("保养方式")||pList.get(index).name.equals("保养用品")||pList.get(index).name.equals("保养时间")){
						// A maintenanceModeId of "0" means the plan is off, so the picker is not
						// shown and the toast asks the user to turn it on.
						if(!model.maintenanceModeId.equals("0")){
							final List<SysClothesProperty> list = pList.get(index).list;
							List<String> temp = new ArrayList<String>();
							for(int k=0;k<list.size();k++){
								temp.add(list.get(k).getClothesPropertyName()+"");
							}
							selectDialog = new GenderSelectDialog(context, R.style.Transparent, new Handler(){
								@Override
								public void handleMessage(Message msg) {
									tvInfo.setText(msg.obj+"");
									// The chosen name is mapped back to its property by position
									// in temp. With duplicate names, indexOf picks the first
									// match.
									int position = temp.indexOf(msg.obj+"");
									pList.get(index).twoId = list.get(position).getClothesPropertyId()+"";
									pList.get(index).twoName = list.get(position).getClothesPropertyName();
									super.handleMessage(msg);
								}
							}, temp, 10001);
							// Preselects the current value. While the placeholder is shown,
							// indexOf returns -1 and that value is passed to setPosition.
							int index = temp.indexOf(tvInfo.getText().toString());
							selectDialog.setPosition(index);
							selectDialog.show();
						}else{
							Toast.makeText(context, "请开启保养计划", 2000).show();
						}
					}else{
						final List<SysClothesProperty> list = pList.get(index).list;
						List<String> temp = new ArrayList<String>();
						for(int k=0;k<list.size();k++){
							temp.add(list.get(k).getClothesPropertyName()+"");
						}
						selectDialog = new GenderSelectDialog(context, R.style.Transparent, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								tvInfo.setText(msg.obj+"");
								int position = temp.indexOf(msg.obj+"");
								pList.get(index).twoId = list.get(position).getClothesPropertyId()+"";
								pList.get(index).twoName = list.get(position).getClothesPropertyName();
								super.handleMessage(msg);
							}
						}, temp, 10001);
						int index = temp.indexOf(tvInfo.getText().toString());
						selectDialog.setPosition(index);
						selectDialog.show();
					}
				}
			});
			// The three maintenance properties go into the separate linearSave section, and every
			// other property goes into linearInfo.
			if(pList.get(i).name.equals("保养方式")||pList.get(i).name.equals("保养用品")||pList.get(i).name.equals("保养时间")){
				linearSave.addView(view);
			}else{
				linearInfo.addView(view);
			}
		}
		// The owner choices combine the owners from PropertyDao with the family members stored
		// locally for the same user id.
		final List<FamilyMember> ownerList = pDao.getOwnerAll(sp.getValue(sp.USER));
		// An empty stored user id is replaced with "-1" before the local members are queried. The
		// checks below compare against that same "-1".
		if(sp.getValue(sp.USER)==null||"".equals(sp.getValue(sp.USER))){
			sp.saveValue(sp.USER, "-1");
		}
		List<FamilyMember> temp = fmd.getAllMemberByUserId(sp.getValue(sp.USER));
		for(FamilyMember m:temp){
			ownerList.add(m);
		}
		// With no owners at all, the default PublicUtils.familyMember becomes the only choice.
		// Otherwise it is put first only when the user id is "-1".
		if(ownerList!=null&&ownerList.size()<=0){
			ownerList.add(PublicUtils.familyMember);
		}else{
			if(sp.getValue(sp.USER).equals("-1")){
				ownerList.add(0, PublicUtils.familyMember);
			}
		}
		if(ownerModel!=null){
			View view = LayoutInflater.from(context).inflate(R.layout.cloth_info_item, null);
			TextView tvProperty = (TextView) view.findViewById(R.id.tv_property);
			final TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
			tvProperty.setText("归属");
			tvInfo.setText(ownerModel.getFamilyMemberName());
			tvInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					List<String> temp = new ArrayList<String>();
					for(int k=0;k<ownerList.size();k++){
						temp.add(ownerList.get(k).getFamilyMemberName()+"");
					}
					selectDialog = new GenderSelectDialog(context, R.style.Transparent, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							tvInfo.setText(msg.obj+"");
							int position = temp.indexOf(msg.obj+"");
							// The chosen owner sets belongId, which the save path requires to be
							// non-empty, and copies the owner's online flag into model.state.
							model.belongId = ownerList.get(position).getFamilyMemberId()+"";
							model.state = ownerList.get(position).getIsOnline();
							super.handleMessage(msg);
						}
					}, temp, 10001);
					int position = temp.indexOf(tvInfo.getText().toString()+"");
					selectDialog.setPosition(position);
					selectDialog.show();
				}
			});
			
			linearInfo.addView(view);
		}
		
		// Wardrobe choices are built the same way as owners, with PublicUtils.sysWardrobe as the
		// default entry.
		final List<SysWardrobe> wardrobeList = pDao.getSysWardrobeAll(sp.getValue(sp.USER));
		List<SysWardrobe> tem = localDao.getSysWardrobeAllByUserId(sp.getValue(sp.USER));
		for(SysWardrobe m:tem){
			wardrobeList.add(m);
		}
		if(wardrobeList!=null&&wardrobeList.size()<=0){
			wardrobeList.add(PublicUtils.sysWardrobe);
		}else{
			if(sp.getValue(sp.USER).equals("-1")){
				wardrobeList.add(0, PublicUtils.sysWardrobe);
			}
		}
		if(sysModel!=null){
			View view = LayoutInflater.from(context).inflate(R.layout.cloth_info_item, null);
			TextView tvProperty = (TextView) view.findViewById(R.id.tv_property);
			final TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
			tvProperty.setText("衣橱");
			tvInfo.setText(sysModel.getSysWardrobeName());
			tvInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					List<String> temp = new ArrayList<String>();
					for(int k=0;k<wardrobeList.size();k++){
						temp.add(wardrobeList.get(k).getSysWardrobeName()+"");
					}
					selectDialog = new GenderSelectDialog(context, R.style.Transparent, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							tvInfo.setText(msg.obj+"");
							int position = temp.indexOf(msg.obj+"");
							model.wardrobeId = wardrobeList.get(position).getSysWardrobeId()+"";
							// stateWardrobe later decides how the save path looks up this wardrobe
							// to check its capacity.
							model.stateWardrobe = wardrobeList.get(position).getState();
							super.handleMessage(msg);
						}
					}, temp, 10001);
					int position = temp.indexOf(tvInfo.getText().toString()+"");
					selectDialog.setPosition(position);
					selectDialog.show();
				}
			});
			linearInfo.addView(view);
		}
		// Re-reads the mode from clothInfo, so the switch image always reflects the stored item,
		// not any earlier toggle.
		model.maintenanceModeId = clothInfo.getClothesInfoMaintenanceMode()+"";
		if(model!=null){
			if(model.maintenanceModeId.equals("0")){
				flag = false;
			}else{
				flag = true;
			}
			if(flag){
				ivTurn.setBackgroundResource(R.drawable.turn_on);
			}else{
				ivTurn.setBackgroundResource(R.drawable.turn_off);
			}
		}
	}
	
	/**
	 * Returns null when the url is null or the file cannot be opened. BitmapFactory.decodeStream
	 * also returns null for data it cannot decode.
	 */
	public Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		if(url!=null){
			try {
		         FileInputStream fis = new FileInputStream(url);
		         bitmap = BitmapFactory.decodeStream(fis);
		         fis.close();
		    } catch (IOException e) {
		        e.printStackTrace();
		     }
		}
		
		return bitmap;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_img:
			List<String> list = new ArrayList<String>();
			list.add("拍照");
			list.add("图库");
			// The photo or gallery choice is not handled here. The dialog passes it to the host's
			// handler under code 100111.
			new GenderSelectDialog(context,R.style.Transparent, myHandler, list, 100111).show();
			break;
		case R.id.iv_turn:
			// The switch only flips model.maintenanceModeId between "0" and "1". The row listeners
			// and the save check read that value.
			if(model.maintenanceModeId.equals("0")){
				model.maintenanceModeId = "1";
				ivTurn.setBackgroundResource(R.drawable.turn_on);
			}else{
				model.maintenanceModeId = "0";
				ivTurn.setBackgroundResource(R.drawable.turn_off);
			}
			break;
		case R.id.scan_add:
			// Builds a comma-terminated id list, for example rows with ids 12 and 34 give
			// "12,34,". upDataConnectUrl later trims the final comma.
			model.propertyList = "";
			for(int i=0;i<pList.size();i++){
				if(pList.get(i).name.equals("保养方式")||pList.get(i).name.equals("保养用品")||pList.get(i).name.equals("保养时间")){
					// Maintenance rows are required only when the mode is "1". The first unset one
					// stops the save with a toast naming it, and when the mode is "0" their values
					// are left out entirely.
					if(model.maintenanceModeId.equals("1")){
						if(pList.get(i).twoId==null||"".equals(pList.get(i).twoId)){
							Toast.makeText(context, getResources().getString(R.string.please_choose)+pList.get(i).name, 2000).show();
							return;
						}else{
							model.propertyList += pList.get(i).twoId+",";
						}
					}
				}else{
					// Non-maintenance rows are optional, so only the ones that have a selected id
					// are appended.
					if(pList.get(i).twoId!=null&&!"".equals(pList.get(i).twoId)){
						model.propertyList += pList.get(i).twoId+",";
					}
				}
			}
			// A new image replaces the model's paths only when all three paths from
			// ClothInfoActivity are set.
			if((ClothInfoActivity.path1)!=null&&!"".equals(ClothInfoActivity.path1)
					&&(ClothInfoActivity.path2)!=null&&!"".equals(ClothInfoActivity.path2)
					&&(ClothInfoActivity.path3)!=null&&!"".equals(ClothInfoActivity.path3)){
				model.clothesImage = ClothInfoActivity.path1+"";
				model.clothesThumbnailOne = ClothInfoActivity.path2+"";
				model.clothesThumbnailTwo = ClothInfoActivity.path3+"";
			}
			Log.e("editlog", "model.belongId == "+model.belongId);
			Log.e("editlog", "model.belongId == "+model.state);
			if(model.belongId!=null&&!"".equals(model.belongId)){
				if(model.wardrobeId!=null&&!"".equals(model.wardrobeId)){
					SysWardrobe sys = null;
					// Mode 0 looks the wardrobe up by id, 1 uses the other local lookup, and 2
					// means the default wardrobe. Any other value leaves sys null, which skips the
					// capacity check.
					switch (model.stateWardrobe) {
					case 0:
						sys = lwd.getSysWardrobeById(model.wardrobeId+"");
						break;
					case 1:
						sys = lwd.getSysWardrobe(model.wardrobeId+"");
						break;
					case 2:
						sys = PublicUtils.sysWardrobe;
						break;
					default:
						break;
					}
					// Capacity blocks the save only when the item moves to a different wardrobe.
					// For example, capacity 20 with 20 current items blocks a move there, but
					// keeping the item in its own wardrobe is never blocked.
					if(sys!=null&&!model.wardrobeId.equals(info.getWardrobeId()+"")&&sys.getSysWardrobeCurrentCapacity()>=sys.getSysWardrobeCapacity()){
						Toast.makeText(context, "您选择的衣橱容量已满", 2000).show();
						return;
					}
					// With no network, or for an item that exists only locally, the edit is
					// written to the local database with the current time as its maintenance
					// create time. Otherwise it goes to the server.
					if(!Util.isNetworkAvailable(context)||!info.isFlag()){
						model.clothesMaintenanceCreatetime = System.currentTimeMillis()+"";
						boolean flag = cmd.upDataCloth(model);
						if(flag){
							Toast.makeText(context, "修改衣物成功", Toast.LENGTH_SHORT).show();
							// Message 100 tells the host the edit was saved, on both the local
							// path and the server path.
							myHandler.sendEmptyMessage(100);
						}else{
							Toast.makeText(context, "修改衣物失败", Toast.LENGTH_SHORT).show();
						}
					}else{
						upDataConnectUrl();
					}
				}else{
					Toast.makeText(context, "请选择衣橱", 2000).show();
				}
			}else{
				Toast.makeText(context, getResources().getString(R.string.owner_choose), 2000).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Writes photo as a PNG into the app cache directory, named by the current milliseconds. It
	 * returns the file's absolute path even when writing fails.
	 */
	public String saveBitmap(){
		Log.e("savelog", "保存图片");
		File f = new File("/data/data/com.galdarix.clothes/cache/",System.currentTimeMillis() + "");
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			photo.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			Log.i("savelog", "已经保存");
			return f.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f.getAbsolutePath();
	}
	/**
	 * Sends ClothInfoActivity.clothId, not model.id, as the clothes id. The image files are
	 * attached only when path1 is set, and path2 and path3 are then used as they are.
	 */
	private void upDataConnectUrl() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("appuserid", sp.getValue(sp.USER));
		params.addBodyParameter("clothesid", ClothInfoActivity.clothId+"");
		if(ClothInfoActivity.path1!=null&&!"".equals(ClothInfoActivity.path1)){
			params.addBodyParameter("clothesimage", new File(ClothInfoActivity.path1));
			params.addBodyParameter("clothesimagewidth", ClothInfoActivity.width+"");
			params.addBodyParameter("clothesimageheight", ClothInfoActivity.height+"");
			params.addBodyParameter("clothesthumbnailone", new File(ClothInfoActivity.path2));
			params.addBodyParameter("clothesthumbnailtwo", new File(ClothInfoActivity.path3));
		}
		Log.e("editlog", "model.propertyList == "+model.propertyList);
		// drop the trailing comma
		String propertylist = "";
		// Drops the final comma, for example "12,34," becomes "12,34". An empty list stays "".
		if(model.propertyList!=null&&!"".equals(model.propertyList)){
			propertylist = model.propertyList.substring(0, model.propertyList.length()-1);
		}
		Log.e("editlog", "propertylist == "+propertylist);
		Log.e("editlog", "belongid == "+model.belongId);
		Log.e("editlog", "model.maintenanceModeId == "+model.maintenanceModeId);
		// The server gets a fresh timestamp on each save, not the stored one.
		String time = System.currentTimeMillis()+"";
		Log.e("editlog", "time == "+time);
		params.addBodyParameter("clothesmaintenancecreatetime", time);
		params.addBodyParameter("propertylist", propertylist);
		params.addBodyParameter("wardrobeid", model.wardrobeId);
		params.addBodyParameter("belongid", model.belongId);
		params.addBodyParameter("maintenancemodeid", model.maintenanceModeId+"");
		// The dialog shown here is dismissed in both callbacks of uploadMethod.
		showProgressDialog();
		uploadMethod(params,HostSettings.CLOTHES_MANAGER + "/api/clothes/update");
	}
	/**
	 * Uses a 20000 ms timeout and cache expiry. The reply is parsed into a Message. A null code
	 * shows a failure toast, 400 and 301 show the server's jsonData, and 0 reports success through
	 * message 100. Any other code shows nothing, and a network failure only closes the dialog.
	 */
	public void uploadMethod(RequestParams params, String uploadHost) {
		HttpUtils http = new HttpUtils(20000);
		http.configCurrentHttpCacheExpiry(20000);
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("editlog", "reply == "+responseInfo.result);
				dismissProgressDialog();
				String result = responseInfo.result;
				com.galdarix.clothes.service.model.Message messageRegist = gson.fromJson(result,
						com.galdarix.clothes.service.model.Message.class);
				if (messageRegist.getCode() == null) {
					Toast.makeText(context, "修改衣物失败", Toast.LENGTH_SHORT).show();
				} else if(messageRegist.getCode()==400){
					Toast.makeText(context, messageRegist.getJsonData().toString(), Toast.LENGTH_SHORT).show();
				} else if (messageRegist.getCode()==0) {
					Toast.makeText(context, "修改衣物成功", Toast.LENGTH_SHORT).show();
					myHandler.sendEmptyMessage(100);
				}else if(messageRegist.getCode()==301){
					Toast.makeText(context, messageRegist.getJsonData().toString(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
			}
		});
	}
	/**
	 * A dialog is created only when none is held, so repeated calls reuse the current one.
	 */
	public void showProgressDialog() {  
		if (progressDialog == null){  
			progressDialog = CustomProgressDialog.createDialog(context);   
		}  
		progressDialog.show();  
	}

	/**
	 * Setting the field to null after dismissing makes the next showProgressDialog create a fresh
	 * dialog.
	 */
	public void dismissProgressDialog(){  
		if (progressDialog != null){   
			progressDialog.dismiss();  
			progressDialog = null;  
		}  
	}
	
}
