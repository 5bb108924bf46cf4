/*
 * Lists the clothes stored in one wardrobe and lets the user open an item, filter the list, select
 * several items, and delete or move them to another wardrobe. When Util.isServerUser is false, the
 * list comes from two local DAOs and searches filter it in memory. Otherwise each action sends an
 * HttpHelper request, and the reply comes back to the handler under the message code passed with
 * that request. clothList, the edit-mode flag, countIndex and deleteId are shared by onClick,
 * searchConfirm and the handler. Each rebuild of the adapter wraps the current clothList. onResume
 * reloads the list every time the screen returns.
 */
package com.galdarix.clothes.ui;

import com.galdarix.clothes.value.HostSettings;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdarix.clothes.R;
import com.galdarix.clothes.adapter.SpinnerAdapter;
import com.galdarix.clothes.adapter.SpinnerAdapterWardrobe;
import com.galdarix.clothes.adapter.WardrobeListAdapter;
import com.galdarix.clothes.dao.ClothManagerDao;
import com.galdarix.clothes.dao.ClothNetManagerDao;
import com.galdarix.clothes.dao.FamilyMemberDao;
import com.galdarix.clothes.dao.PropertyDao;
import com.galdarix.clothes.dialog.CustomProgressDialog;
import com.galdarix.clothes.dialog.DeleteHintDialog;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.service.model.FamilyMember;
import com.galdarix.clothes.service.model.SysClothesProperty;
import com.galdarix.clothes.service.model.SysWardrobe;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.PublicUtils;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.galdarix.clothes.utl.Util;
import com.galdarix.clothes.value.StaticValue;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 衣橱
 */
public class WardrobeInfoActivity extends Activity implements View.OnClickListener,AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * Created lazily by showProgressDialog and set back to null by dismissProgressDialog, so each
	 * show after a dismiss builds a new dialog.
	 */
	public CustomProgressDialog progressDialog;

	private TextView tvTitle,tvRight;
	
	private ImageView ivLeft,ivRight;
	
	private ListView listView;
	
	/**
	 * True while the multi-select edit mode is on; each new WardrobeListAdapter receives it.
	 * searchClick also writes this field while it sets up the spinner touch listeners.
	 */
	private boolean flag = false;  //判断是否显示多选框
	
	private Button btnAdd,btnMove,btnDelete;
	
	private FrameLayout parent;
	
	/**
	 * wardrobeId comes from the intent extra "wardrobe_id". userId is read once in onCreate from
	 * the preference key sp.USER and is later sent with the list and delete requests.
	 */
	private String wardrobeId,userId;
	
	private LinearLayout linearTitle,linearNoData,linearDelete;
	
	private List<String> list;
	
	private Spinner attributionSp,ownerSp;
	
	/*
	 * 请求成功/失败
	 */
	public static final int GET_WARDROBE_CLOTH_SU = 1001;
	public static final int GET_WARDROBE_CLOTH_ERROR = 1002;
	
	/*
	 * 删除衣物成功/失败
	 */
	public static final int DELETE_WARDROBE_CLOTH_SU = 1003;
	public static final int DELETE_WARDROBE_CLOTH_ERROR = 1004;
	
	/*
	 * 移动成功/失败
	 */
	public static final int CLOTH_MOVE_SU = 10010;
	public static final int CLOTH_MOVE_ER = 10011;
	
	/**
	 * 衣物列表
	 */
	private List<ClothesInfo> clothList;
	
	private WardrobeListAdapter myAdapter;
	
	private View view;
	private Gson gson;
	
	private SharedPreferencesUtil sp;
	
	private ClothNetManagerDao cnmd;
	private ClothManagerDao clothDao;
	private PropertyDao pDao;
	
	private LinearLayout linearSize;
	/**
	 * Number of currently chosen items. It is set to 0 on entering edit mode, to the list size by
	 * select-all, and recounted from the items on messages 10002/10003. btn_delete refuses to act
	 * while it is 0 or less.
	 */
	private int countIndex = 0;
	
	private PopupWindow searchPop,movePop;
	private LinearLayout linearChoose;
	
	private View moveView;
	
	//搜索弹框
	private View searchView;
	
	//已选的衣物
	private List<Integer> deleteId;
	
	/**
	 * 待查询的条件
	 */
	private Button btnStyle,btnMaterial,btnAttribution,btnSeason,btnOwner,btnConfirm,btnCancle;
	private Spinner styleSp,materialSp,seasonSp;
	private Button searchBtn;
	List<String> styleList,materialList,attributionList,seasonList;
	private  SpinnerAdapterWardrobe spAdapter;
	//待查询条件对应的数据
	private List<SysClothesProperty> slist , mlist,  sealist;
	/**
	 * Owners for the attribution spinner: owners from pDao followed by members from
	 * FamilyMemberDao. The spinner position indexes this list directly in searchConfirm.
	 */
	private List<FamilyMember> fList;
	/**
	 * Wardrobes loaded each time the move popup opens. The btn_confirm case reads ownerSp's
	 * selected position as an index into this list.
	 */
	private List<SysWardrobe> listW;
	//搜索条件
	public static final int SEARCH_SU = 10001;  //联网查询成功
	/**
	 * Every code here is a case label in the handler's switch, so each must stay distinct from the
	 * others and from the literal 1, 10002 and 10003 cases there.
	 */
	public static final int SEARCH_ER = 10009;  //联网查询失败
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wardrobe_info);
		sp = new SharedPreferencesUtil(getBaseContext());
		userId = sp.getValue(sp.USER);
		gson = new Gson();
		pDao = new PropertyDao(WardrobeInfoActivity.this);
		cnmd = new ClothNetManagerDao(WardrobeInfoActivity.this);
		clothDao = new ClothManagerDao(WardrobeInfoActivity.this);
		// Replaces the preference helper built above with one tied to this activity. userId has
		// already been read from the first instance.
		sp = new SharedPreferencesUtil(WardrobeInfoActivity.this);
		// The helper posts its results to handler. It must exist before onResume runs
		// showClothList, which on the server path calls it immediately.
		helper = new HttpHelper(getBaseContext(), handler);
		initView();
		// Both popups are built once here and reused on every open. Their buttons route to onClick
		// through this activity as listener.
		addWardrobeLayout(); //移动衣物的布局
		initSearchPop(); //搜索弹框
	}
	private HttpHelper helper;
	
	/**
	 * 初始化界面控件
	 */
	private void initView() {
		// Binds the title bar, list, bottom delete bar and counter, then reads the wardrobe id and
		// title from the intent.
		linearTitle = (LinearLayout) findViewById(R.id.linear_title);
		view = findViewById(R.id.view);
		ivLeft = (ImageView) findViewById(R.id.iv_left);
		ivRight = (ImageView) findViewById(R.id.iv_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvRight = (TextView) findViewById(R.id.tv_right);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		btnAdd = (Button) findViewById(R.id.btn_add);
		parent = (FrameLayout) findViewById(R.id.parent);
		linearNoData = (LinearLayout) findViewById(R.id.linear_no_data);
		linearDelete = (LinearLayout) findViewById(R.id.linear_delete);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnMove = (Button) findViewById(R.id.btn_move);
		tvNum = (TextView) findViewById(R.id.tv_num);
		linearChoose = (LinearLayout) findViewById(R.id.linear_choose);
		linearChoose.setOnClickListener(this);
		Log.e("dev_a", "parent == "+parent);
		Intent intent = getIntent();
		wardrobeId = intent.getStringExtra("wardrobe_id");
		String name = intent.getStringExtra("name");
		ivLeft.setBackgroundResource(R.drawable.top_back);
		// Only server users get the edit button. For local users tv_right is hidden, so edit mode
		// is never entered through it.
		if(Util.isServerUser(this)){
			tvRight.setText(getResources().getString(R.string.cloth_editor));  //编辑
		}else{
			
			tvRight.setVisibility(View.GONE);
		}
		tvTitle.setText(name);
		
		// Installs the row-tap listener, the button listeners and the empty-state view. The list
		// itself is loaded later, in onResume.
		upDataUI();
		setListener();
		initNoDataLayout();
	}

	@Override
	protected void onResume() {
		// Reloading on every resume means that clothes added or changed on other screens show up
		// on return.
		MobclickAgent.onResume(this);
		showClothList();
		super.onResume();
	}
	
	/**
	 * 显示什么都没有的页面
	 */
	private void initNoDataLayout(){
		// The view is inflated without a parent and added to linearNoData once. Its add button
		// shares the btn_add case in onClick.
		View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_no_data, null);
		TextView tvMessage = (TextView) view.findViewById(R.id.txt_message);
		tvMessage.setText("您的衣橱还未添加衣物，把衣物添加到衣橱中，可以有效管理。");
		Button btnAdd = (Button) view.findViewById(R.id.btn_no_data_add);
		btnAdd.setOnClickListener(this);
		linearNoData.addView(view);
	}
	
	/**
	 * 显示衣物列表
	 */
	private void showClothList(){
		
		// Local path. Items from cnmd are queried with the stored user id, or "-1" when none is
		// stored. Items from clothDao, queried with the raw stored value, are appended to the same
		// list.
		if(!Util.isServerUser(this)){
			String appuserid;
			if(sp.getValue(sp.USER) != null && !"".equals(sp.getValue(sp.USER))){
				appuserid = sp.getValue(sp.USER);
			}else{
				appuserid = "-1";
			}
			
			clothList = cnmd.getClothInfoListByWardrobe(appuserid, wardrobeId);
			List<ClothesInfo> tempList = clothDao.getClothInfoListByWardrobe(sp.getValue(sp.USER), wardrobeId);
			for(ClothesInfo info : tempList){
				clothList.add(info);
			}
			// Either the list or the empty-state layout is shown, never both. The adapter is
			// rebuilt with the current edit-mode flag.
			if (clothList != null && clothList.size() != 0) {
				linearNoData.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				myAdapter = new WardrobeListAdapter(this, clothList, flag,handler);
				listView.setAdapter(myAdapter);
			} else {
				
				linearNoData.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			// Returning here keeps local users from reaching the network request below.
			return;
		}
		// Server path. The search icon is shown and the list is requested for this user and
		// wardrobe. The progress dialog shown here is dismissed by the GET_WARDROBE_CLOTH_SU or
		// GET_WARDROBE_CLOTH_ERROR case in handler.
		ivRight.setVisibility(View.VISIBLE);
			Map<String, String> params = new HashMap<String, String>();
			Log.e("dev_a", "wardrobeId == "+wardrobeId);
			params.put("appuserid", userId);
			params.put("wardrobeid", wardrobeId);
			helper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/clothes/list", params, GET_WARDROBE_CLOTH_SU,
					GET_WARDROBE_CLOTH_ERROR);
			showProgressDialog();  //显示进度条
		
	}
	/**
	 * 设置监听
	 */
	private void setListener() {
		btnAdd.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnMove.setOnClickListener(this);
		ivLeft.setOnClickListener(this);
		ivRight.setOnClickListener(this);
	}

	/**
	 * onItemClick监听器
	 */
	private void upDataUI() {
		
		// A tap opens ClothInfoActivity with the tapped item as extra "info", but only outside
		// edit mode; in edit mode the tap does nothing here. The position indexes clothList, which
		// is the list every adapter in this class is built from.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!flag) {
					Intent intent = new Intent(WardrobeInfoActivity.this, ClothInfoActivity.class);
					intent.putExtra("info", clothList.get(position));
					startActivity(intent);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		// One dispatcher for the screen's buttons and for the buttons inside the move and search
		// popups.
		switch (v.getId()) {
		case R.id.btn_add:
		case R.id.btn_no_data_add:
			//添加
			Intent intent = new Intent(WardrobeInfoActivity.this, ClothAddByScanActivity.class);
			intent.putExtra("wardrobeId", ""+wardrobeId);
			startActivity(intent);
			break;
		case R.id.btn_delete:
			// 删除
			if(countIndex <= 0){
				Toast.makeText(WardrobeInfoActivity.this, getResources().getString(R.string.plase_change_cloth), 2000).show();
				return;
			}
			new DeleteHintDialog(WardrobeInfoActivity.this, R.style.Transparent, handler,getResources().getString(R.string.delete_hint),-1).show();
			break;
		case R.id.iv_left:  //返回按钮
			// 返回
			WardrobeInfoActivity.this.finish();
			break;
			
		case R.id.iv_right:
			//搜索
			tvRight.setText(getResources().getString(R.string.cloth_editor));
			flag = false;
			linearDelete.setVisibility(View.GONE);
			btnAdd.setVisibility(View.VISIBLE);
			listView.setPadding(0, 0, 0, 0);
			if(myAdapter != null){
				myAdapter.setFlag(flag);
				myAdapter.notifyDataSetChanged();
				upDataUI();
			}
			searchClick();
			break;
		case R.id.tv_right:
			// 编辑
			if(myAdapter == null || clothList == null || clothList.size() == 0){
				return;
			}
			// Entering edit mode clears every choose mark and resets the counter to 0. The 100 px
			// bottom padding is applied only while linearDelete is shown and is reset to 0
			// whenever the bar is hidden.
			if (!flag) {
				tvNum.setText("0");
				tvRight.setText(getResources().getString(R.string.cancel));
				flag = true;
				linearDelete.setVisibility(View.VISIBLE);
				btnAdd.setVisibility(View.GONE);
				listView.setPadding(0, 0, 0, 100);
				int size = clothList.size();
				for(int i=0;i<size;i++){
					clothList.get(i).setChoose(false);
				}
				countIndex = 0;
			} else {
				tvRight.setText(getResources().getString(R.string.cloth_editor));
				flag = false;
				linearDelete.setVisibility(View.GONE);
				btnAdd.setVisibility(View.VISIBLE);
				listView.setPadding(0, 0, 0, 0);
			}
			myAdapter.setFlag(flag);
			myAdapter.notifyDataSetChanged();
			upDataUI();
			break;
		case R.id.btn_move:
			// 移动
			String ids = "";
			for(ClothesInfo info : clothList){
				if(info.isChoose()){
					ids = ids+info.getClothesInfoId()+",";
				}
			}
			if(ids.length() <= 1){
				Toast.makeText(WardrobeInfoActivity.this, "请选择要移动的衣物", 2000).show();
				return;
			}
			
			// listW is reloaded for the current user each time the popup opens, so ownerSp's
			// positions match its indices when btn_confirm reads them.
			movePop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			
			List<String> list = new ArrayList<String>();
			listW = pDao.getSysWardrobeAll(sp.getValue(sp.USER));
			Log.e("dev_a", "listW == "+listW.size());
			for (int i = 0; i < listW.size(); i++) {
				list.add(listW.get(i).getSysWardrobeName());
			}
			
			SpinnerAdapter spAdapter = new SpinnerAdapter(WardrobeInfoActivity.this, list);
			ownerSp.setAdapter(spAdapter);
			break;
		case R.id.linear_choose:
			// 选择全部
			
			int listSize = clothList.size();
			int chooseSize = 0;
			for(int i=0;i<listSize;i++){
				if(clothList.get(i).isChoose()){
					chooseSize ++;
				}
			}
			if(chooseSize < listSize){
				for(int i=0;i<listSize;i++){
					clothList.get(i).setChoose(true);
				}
				countIndex = listSize;
				tvNum.setText(""+listSize);
			}else if(chooseSize == listSize){
				for(int i=0;i<listSize;i++){
					clothList.get(i).setChoose(false);
				}
				countIndex = 0;
				tvNum.setText("0");
			}
			
			myAdapter.setFlag(flag);
			myAdapter.notifyDataSetChanged();
			break;
		// Dismissing the move popup runs its onDismiss listener, which shows btnAdd again.
		case R.id.btn_cancle:
			movePop.dismiss();
			break;
		case R.id.btn_confirm:
			// The target wardrobe is the one at the spinner's position in listW.
			String wardrobe = ""+listW.get(ownerSp.getSelectedItemPosition()).getSysWardrobeId();
			int size = listW.get(ownerSp.getSelectedItemPosition()).getSysWardrobeCapacity();
			int count = listW.get(ownerSp.getSelectedItemPosition()).getSysWardrobeCurrentCapacity();
			String clothId = "";
			int index = 0;
			for(ClothesInfo info : clothList){
				if(info.isChoose()){
					index ++;
					clothId = clothId+info.getClothesInfoId()+",";
				}
			}
			
			Log.e("dev_a", "index=="+index);
			Log.e("dev_a", "count=="+count);
			Log.e("dev_a", "size=="+size);
			
			// Capacity check: chosen count plus the target's current count must not exceed its
			// capacity. Example: capacity 20 with 18 held accepts 2 items (20) and rejects 3 (21).
			if(index + count > size){
				Toast.makeText(WardrobeInfoActivity.this, "已超出衣橱容量", 2000).show();
				return;
			}
			
			// Strips the trailing comma, for example "12,15," becomes "12,15".
			if(clothId.length()>1){
				clothId = clothId.substring(0, clothId.length()-1);
			}
			Log.e("dev_a", "wardrobeId == "+wardrobeId);
			Log.e("dev_a", "clothId = "+clothId);
			Log.e("dev_a", "wardrobe == "+wardrobe);
			
			//联网请求
			Map<String, String> params = new HashMap<String, String>();
			params.put("appuserid", sp.getValue(sp.USER));
			params.put("wardrobeid", ""+wardrobeId);
			params.put("clotheslist", ""+clothId);
			params.put("movedwardrobeid", wardrobe);
			showProgressDialog();
			helper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/wardrobe/move", params, CLOTH_MOVE_SU,CLOTH_MOVE_ER);
			movePop.dismiss();
			break;
		case R.id.search:
			//搜索
			searchConfirm(); //查询条件的确定点击事件
			break;
		default:
			break;
		}
	}
	
	/**
	 * 衣橱搜索的确定按钮
	 */
	private void searchConfirm() {
		
		// Index 0 of each property spinner is the "请选择" placeholder, so only positions above 0 and
		// inside the list size yield a filter id. The owner spinner has no placeholder, and
		// whenever fList is non-empty its selected member's id is always used.
		String style = "";
		String material = "";
		String owner = "";
		String season = "";
		if(slist != null && slist.size() > styleSp.getSelectedItemPosition() && styleSp.getSelectedItemPosition() > 0)
			style = ""+slist.get(styleSp.getSelectedItemPosition()).getClothesPropertyId();
		if(mlist != null && mlist.size() > materialSp.getSelectedItemPosition() && materialSp.getSelectedItemPosition() > 0)
			material = ""+mlist.get(materialSp.getSelectedItemPosition()).getClothesPropertyId();
		if(fList != null && fList.size() > 0)
			owner = ""+fList.get(attributionSp.getSelectedItemPosition()).getFamilyMemberId();
		if(sealist != null && sealist.size() > seasonSp.getSelectedItemPosition() && seasonSp.getSelectedItemPosition() > 0)
			season = ""+sealist.get(seasonSp.getSelectedItemPosition()).getClothesPropertyId();
		// Joins the non-empty style, material and season ids with commas. Example: style 7 and
		// season 9 give "7,9"; style 7 alone gives "7,", which is trimmed to "7" below.
		String property = "";
		if(style != null && !"".equals(style)){
			property = property + style +",";
		}
		if(material != null && !"".equals(material)){
			property = property + material + ",";
		}
		if(season != null && !"".equals(season)){
			property = property + season;
		}
		if(property == null || "".equals(property)){
			property = "";
		}
		else{
			if(",".equals(property.substring(property.length() - 1,property.length() ))){
				property = property.substring(0,property.length() - 1);
			}
		}
		// Local search reloads both sources first, so every search starts from the full wardrobe
		// and not from the previous result.
		if(!Util.isServerUser(this)){
			String appuserid;
			if(sp.getValue(sp.USER) != null && !"".equals(sp.getValue(sp.USER))){
				appuserid = sp.getValue(sp.USER);
			}else{
				appuserid = "-1";
			}
			
			clothList = cnmd.getClothInfoListByWardrobe(appuserid, wardrobeId);
			List<ClothesInfo> tempList = clothDao.getClothInfoListByWardrobe(sp.getValue(sp.USER), wardrobeId);
			for(ClothesInfo info : tempList){
				clothList.add(info);
			}
			
			// Each filter pass walks a copy of clothList, so removing items from clothList does
			// not disturb the loop.
			List<ClothesInfo> list = new ArrayList<ClothesInfo>();
			for(ClothesInfo in : clothList){
				list.add(in);
			}
			for(int i=0; i<list.size(); i++){
				ClothesInfo info = list.get(i);
				// The owner filter is always applied: an item stays only when the text of its
				// belong id equals the chosen owner id.
				if(!owner.equals(""+info.getClothesInfoBelongId())){
					clothList.remove(info);
				}
			}
			
			list = new ArrayList<ClothesInfo>();
			for(ClothesInfo in : clothList){
				list.add(in);
			}
			for(int i=0; i<list.size(); i++){
				ClothesInfo info = list.get(i);
				// This local flag shadows the edit-mode field only inside the loop. It records
				// whether the item has a property matching the style id, or is set once any
				// property is seen when no style was chosen.
				boolean flag = false;
				List<SysClothesProperty> sList = info.getSysClothesPropertieList();
				for(SysClothesProperty sys : sList){
					if(style == null || "".equals(style)){
						flag = true;
						continue;
					}
					if(style.equals(""+sys.getClothesPropertyId())){
						flag = true;
					}
				}
				if(!flag){
					clothList.remove(info);
				}
			}
			
			list = new ArrayList<ClothesInfo>();
			for(ClothesInfo in : clothList){
				list.add(in);
			}
			for(int i=0; i<list.size(); i++){
				ClothesInfo info =list.get(i);
				boolean flag = false;
				List<SysClothesProperty> sList = info.getSysClothesPropertieList();
				for(SysClothesProperty sys : sList){
					if(material == null || "".equals(material)){
						flag = true;
						continue;
					}
					if(material.equals(""+sys.getClothesPropertyId())){
						flag = true;
					}
				}
				if(!flag){
					clothList.remove(info);
				}
			}
			
			list = new ArrayList<ClothesInfo>();
			for(ClothesInfo in : clothList){
				list.add(in);
			}
			for(int i=0; i<list.size(); i++){
				ClothesInfo info = list.get(i);
				boolean flag = false;
				List<SysClothesProperty> sList = info.getSysClothesPropertieList();
				for(SysClothesProperty sys : sList){
					if(season == null || "".equals(season)){
						flag = true;
						continue;
					}
					if(season.equals(""+sys.getClothesPropertyId())){
						flag = true;
					}
				}
				if(!flag){
					clothList.remove(info);
				}
			}
			
			// Outside the loops, flag again refers to the edit-mode field, and the adapter is
			// built with it.
			if (clothList != null && clothList.size() != 0) {
				linearNoData.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				myAdapter = new WardrobeListAdapter(this, clothList, flag,handler);
				listView.setAdapter(myAdapter);
			} else {
				
				linearNoData.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			
			// The popup closes whatever the outcome; an empty result also shows a "not found"
			// toast.
			searchPop.dismiss();
			if(clothList == null || clothList.size() <= 0){
				Toast.makeText(WardrobeInfoActivity.this,"衣物不存在",2000).show();
			}
			
			return;
		}
		
		
		// Server users get their results from the network; the SEARCH_SU case narrows them to this
		// wardrobe.
		getClothes(property,owner); //联网获取衣物
	}

	/**
	 * 联网获取衣物信息
	 * @param property
	 * @param owner
	 */
	private void getClothes(String property,String owner) {
		// Sends the user, the comma-joined property ids and the owner id. The reply is posted to
		// handler as SEARCH_SU or SEARCH_ER.
		Map<String, String> params;
		params = new HashMap<String, String>();
		Log.e("dev_a", "property == "+property);
		Log.e("dev_a", "owner == "+owner);
		params.put("appuserid", sp.getValue(sp.USER));
		params.put("propertylist", ""+property);
		params.put("familyid", ""+owner);
		helper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/clothes/search", params, SEARCH_SU,SEARCH_ER);
		
	}
	
	/**
	 * Created without an explicit looper on the thread that builds the activity, so every case
	 * runs there and may touch views. For server replies msg.obj holds JSON text parsed as a
	 * Message: a null code is treated as failure, 0 as success with a list in jsonData, and any
	 * other code shows jsonData as the toast text.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String json;
			
			switch (msg.what) {
			
			case 1:
				//删除成功
				Toast.makeText(WardrobeInfoActivity.this, getResources().getString(R.string.delete_clothes_su), 2000).show();
				break;
			case SEARCH_SU:
				//查询
				json = msg.obj.toString();
				Log.e("dev_a", "jsonSearch == "+json);
				com.galdarix.clothes.service.model.Message mess = gson.fromJson(json, com.galdarix.clothes.service.model.Message.class);
				if(mess.getCode() == null){
					Toast.makeText(WardrobeInfoActivity.this, getResources().getString(R.string.get_cloth_er), 2000).show();
				}else if(mess.getCode() == 0){
					
						// jsonData is turned back into text and parsed as a list of ClothesInfo.
						clothList =  gson.fromJson(mess.getJsonData().toString(), new TypeToken<List<ClothesInfo>>() {  }.getType());
					//搜索结果含所有衣橱的衣物，只保留本衣橱的
					for(int i=clothList.size()-1;i>=0;i--){
						if(!wardrobeId.equals(""+clothList.get(i).getWardrobeId())){
							clothList.remove(i);
						}
					}
					if (clothList != null && clothList.size() != 0) {
						// Every item from the server is marked with setFlag(true) before display;
						// items read from the local DAOs do not get this call.
						for(ClothesInfo info : clothList){
							info.setFlag(true);
						}
						linearNoData.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						myAdapter = new WardrobeListAdapter(WardrobeInfoActivity.this, clothList, flag,handler);
						listView.setAdapter(myAdapter);
					} else {
						
						linearNoData.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}else{
					Toast.makeText(WardrobeInfoActivity.this, mess.getJsonData().toString(), 2000).show();
				}
				// The search popup closes for every code, success or not.
				searchPop.dismiss();
				break;
				
			case SEARCH_ER:  //衣物搜索失败
				dismissProgressDialog();
				break;
			case GET_WARDROBE_CLOTH_SU:
				// The dialog is dismissed before parsing, so the early returns below do not leave
				// it showing.
				json = (String) msg.obj;
				dismissProgressDialog();  //消除进度条
				com.galdarix.clothes.service.model.Message messageRegist = gson.fromJson(json, com.galdarix.clothes.service.model.Message.class);

				if (messageRegist.getCode() == null) {
					Toast.makeText(getBaseContext(), "衣物列表获取失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// Unboxing is reached only after the null check above.
				int code = messageRegist.getCode();

				if (code == 0) {
					System.out.println(messageRegist.getJsonData());
					clothList =  gson.fromJson(messageRegist.getJsonData().toString(), new TypeToken<List<ClothesInfo>>() {  }.getType());
					if (clothList != null && clothList.size() != 0) {
						for(ClothesInfo info : clothList){
							info.setFlag(true);
						}
						linearNoData.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						myAdapter = new WardrobeListAdapter(WardrobeInfoActivity.this, clothList, flag,handler);
						listView.setAdapter(myAdapter);
					} else {
						
						linearNoData.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}else {
					Toast.makeText(getBaseContext(), messageRegist.getJsonData().toString(), Toast.LENGTH_SHORT).show();
					return;
				}
				break;

			case GET_WARDROBE_CLOTH_ERROR:  //衣物失败
				dismissProgressDialog();  //消除进度条
				break;
			case DELETE_WARDROBE_CLOTH_ERROR:
				dismissProgressDialog();  //消除进度条
				break;
		case DELETE_WARDROBE_CLOTH_SU:  //删除衣物成功
				json = (String) msg.obj;
				dismissProgressDialog();  //消除进度条
				com.galdarix.clothes.service.model.Message messageUpdate = gson.fromJson(json, com.galdarix.clothes.service.model.Message.class);
				
				if (messageUpdate.getCode() == null) {
					Toast.makeText(getBaseContext(), "衣物删除失败", Toast.LENGTH_SHORT).show();
					return;
				}
				code = messageUpdate.getCode();
				
				if (code == 0) {
					
					
					Toast.makeText(getBaseContext(), messageUpdate.getJsonData().toString(), Toast.LENGTH_SHORT).show();
					int deleteSize = deleteId.size();
					for(int i=0;i<clothList.size();i++){
						for(int j=0;j<deleteSize;j++){
							if(clothList.get(i).getClothesInfoId() == deleteId.get(j)){
								clothList.remove(i);
							}
						}
					}
					// After removal the counter and deleteId are reset and edit mode is left in
					// both branches. When the list is now empty, the empty-state layout replaces
					// it.
					tvNum.setText("0");
					deleteId.clear();
					myAdapter.setFlag(false);
					if (clothList != null && clothList.size() != 0) {
						myAdapter.notifyDataSetChanged();
						
					} else {
						
						linearNoData.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						tvRight.setText(getResources().getString(R.string.cloth_editor));
						flag = false;
						linearDelete.setVisibility(View.GONE);
						btnAdd.setVisibility(View.VISIBLE);
					}
					tvRight.setText(getResources().getString(R.string.cloth_editor));
					flag = false;
					linearDelete.setVisibility(View.GONE);
					btnAdd.setVisibility(View.VISIBLE);
					listView.setPadding(0, 0, 0, 0);
				}else {
					Toast.makeText(getBaseContext(), messageUpdate.getJsonData().toString(), Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			case DeleteHintDialog.SURE_DELETE:
				//点击删除按钮
				StringBuffer chooseId = new StringBuffer();
				int size = clothList.size();
				deleteId = new ArrayList<Integer>();
				for(int i=0;i<size;i++){
					if(clothList.get(i).isChoose()){
						
						chooseId.append(clothList.get(i).getClothesInfoId()).append(",");
						deleteId.add(clothList.get(i).getClothesInfoId());
					}
				}
				
				String str = chooseId.toString().substring(0,chooseId.length()-1);
				Log.e("dev_b", "str="+str);
				Map<String, String> params = new HashMap<String, String>();
				params.put("appuserid", userId);
				params.put("clotheslist", str);
				// A separate helper posts to the same handler, so the reply still arrives as
				// DELETE_WARDROBE_CLOTH_SU or DELETE_WARDROBE_CLOTH_ERROR.
				HttpHelper helper = new HttpHelper(getBaseContext(),handler);
				helper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/clothes/delete", params, DELETE_WARDROBE_CLOTH_SU,DELETE_WARDROBE_CLOTH_ERROR);
				showProgressDialog();
				
				break;
			case 10002: case 10003:
				//点击选择框   或者点击列表项
				int listSize = clothList.size();
				int chooseSize = 0;
				for(int i=0;i<listSize;i++){
					if(clothList.get(i).isChoose()){
						chooseSize ++;
					}
				}
				countIndex = chooseSize;
				tvNum.setText(""+chooseSize);
				
				break;
			case CLOTH_MOVE_SU:
				//移动成功
				showClothList();
				
				json = msg.obj.toString();
				com.galdarix.clothes.service.model.Message messa = gson.fromJson(json, com.galdarix.clothes.service.model.Message.class);
				if(messa.getCode() == null){
					Toast.makeText(WardrobeInfoActivity.this, getResources().getString(R.string.move_er), 2000).show();
				}else if(messa.getCode() == 0){
						Toast.makeText(WardrobeInfoActivity.this, getResources().getString(R.string.move_su), 2000).show();
					
					// Leaves edit mode. On the server path the list reply arrives after this, so
					// its adapter is built with flag already false.
					tvRight.setText(getResources().getString(R.string.cloth_editor));
					flag = false;
					linearDelete.setVisibility(View.GONE);
					btnAdd.setVisibility(View.VISIBLE);
					listView.setPadding(0, 0, 0, 0);
					
				}else{
					Toast.makeText(WardrobeInfoActivity.this, messa.getJsonData().toString(), 2000).show();
				}
				break;
			case CLOTH_MOVE_ER:
				//移动失败
				dismissProgressDialog();  //消除进度条
				
				break;
			default:
				break;
			}
			// Passes the message on to the base Handler after the switch.
			super.handleMessage(msg);
		}
		
	};

	/**
	 * Does nothing; row taps are handled by the anonymous listener installed in upDataUI.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// In edit mode Back only leaves edit mode and consumes the key. Otherwise the default
		// handling runs, which finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			
			if(flag){
				tvRight.setText(getResources().getString(R.string.cloth_editor));
				flag = false;
				linearDelete.setVisibility(View.GONE);
				btnAdd.setVisibility(View.VISIBLE);
				listView.setPadding(0, 0, 0, 0);
				myAdapter.setFlag(flag);
				myAdapter.notifyDataSetChanged();
				return true;
			}
			
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 移动衣物
	 */
	private void addWardrobeLayout(){
		
		// The move popup is as wide as the screen, 180 dp tall and focusable. Its background
		// drawable together with setOutsideTouchable lets a tap outside dismiss it.
		moveView = this.getLayoutInflater().inflate(R.layout.wardrobe_move, null);
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				180, getResources().getDisplayMetrics());
		movePop = new PopupWindow(moveView,width,height,true);
		movePop.setBackgroundDrawable(new BitmapDrawable());
		movePop.setOutsideTouchable(true);
		movePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Every dismissal shows btnAdd again, whether it was hidden by edit mode or not.
				btnAdd.setVisibility(View.VISIBLE);
			}
		});
		linearSize = (LinearLayout) moveView.findViewById(R.id.linear_size);
		btnCancle = (Button) moveView.findViewById(R.id.btn_cancle);
		btnCancle.setOnClickListener(this);
		btnConfirm = (Button) moveView.findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		
		ownerSp = (Spinner) moveView.findViewById(R.id.owner_spinner);
		btnOwner = (Button) moveView.findViewById(R.id.btn_owner);
		ownerSp.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the arrow button's background on press and release. Returning false lets
				// the spinner still open its dropdown.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					btnOwner.setBackgroundResource(R.drawable.search_down_sel);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btnOwner.setBackgroundResource(R.drawable.search_down_nor);
				}
				return false;
			}
		});
	}
	
	//添加的搜索布局
	
	/**
	 * 初始化pop
	 */
	private void initSearchPop(){
		
		// Builds the 305 dp search popup once. On dismissal it hides the overlay view that
		// searchClick shows.
		searchView = this.getLayoutInflater().inflate(R.layout.pop_search, null);
		styleSp = (Spinner) searchView.findViewById(R.id.style_spinner);
		btnStyle = (Button) searchView.findViewById(R.id.btn_style);
		materialSp = (Spinner) searchView.findViewById(R.id.material_spinner);
		btnMaterial = (Button) searchView.findViewById(R.id.btn_material);
		searchBtn = (Button) searchView.findViewById(R.id.search);
		attributionSp = (Spinner) searchView.findViewById(R.id.attribution_spinner);
		btnAttribution = (Button) searchView.findViewById(R.id.btn_attribution);
		seasonSp = (Spinner) searchView.findViewById(R.id.season_spinner);
		btnSeason = (Button) searchView.findViewById(R.id.btn_season);
		searchBtn.setOnClickListener(this);
		
		//设置弹框的宽高
		int width = getResources().getDisplayMetrics().widthPixels;
		int height= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				305,getResources().getDisplayMetrics());
		searchPop = new PopupWindow(searchView,width,height,true);
		searchPop.setBackgroundDrawable(new BitmapDrawable());
		searchPop.setOutsideTouchable(true);
		searchPop.setOnDismissListener(new PopupWindow.OnDismissListener() {//关闭时激发
			
			@Override
			public void onDismiss() {
				view.setVisibility(View.GONE);
				
			}
		});
	}
	private TextView tvNum;
	/**
	 * 搜索
	 */
	private void searchClick(){
		// Resets the adapter class's static flag before each open, shows the overlay and drops the
		// popup under the title bar.
		SpinnerAdapterWardrobe.flag = false;
		view.setVisibility(View.VISIBLE);
		searchPop.showAsDropDown(linearTitle);
		//查询条件
		slist = pDao.getPropertyModels("3");
		mlist = pDao.getPropertyModels("4");
		sealist = pDao.getPropertyModels("5");
		
		//款式
		SysClothesProperty sp = new SysClothesProperty();
		sp.setClothesPropertyId(-1);
		sp.setClothesPropertyName("请选择");
		SysClothesProperty temp = null;
		
		styleList = new ArrayList<String>();
		for(SysClothesProperty s : slist){
			// The entry named StaticValue.no_has is moved to the front of both the names and the
			// property list. Example: [A, X, B] with X matching gives names ["请选择", X, A, B] and
			// properties [placeholder, X, A, B].
			if(StaticValue.no_has.equals(s.getClothesPropertyName())){
				temp = s;
				styleList.add(0, ""+s.getClothesPropertyName());
			}else{
				styleList.add(""+s.getClothesPropertyName());
			}
			
		}
		
		if(temp!=null){

			slist.remove(temp);
			slist.add(0,temp);
		}
		
		// When no styles exist, "暂无款式" gives the spinner two rows while slist holds only the
		// placeholder. searchConfirm's size check keeps position 1 from indexing past slist.
		if(styleList == null || styleList.size() <= 0){
			styleList = new ArrayList<String>();
			styleList.add("暂无款式");
		}
		
		slist.add(0,sp);
		
		styleList.add(0, "请选择");
		spAdapter = new SpinnerAdapterWardrobe(this, styleList);
		styleSp.setAdapter(spAdapter);
		
		
		materialList = new ArrayList<String>();
		temp = null;
		for(SysClothesProperty s : mlist){
			if(StaticValue.no_has.equals(s.getClothesPropertyName())){
				materialList.add(0, ""+s.getClothesPropertyName());
				temp = s;
			}else{
				materialList.add(""+s.getClothesPropertyName());
			}
		}
		
		if(temp!=null){

			mlist.remove(temp);
			mlist.add(0,temp);
		}
		
		if(materialList == null || materialList.size() <= 0){
			materialList = new ArrayList<String>();
			materialList.add("暂无材质");
		}
		mlist.add(0,sp);
		
		materialList.add(0, "请选择");
		spAdapter = new SpinnerAdapterWardrobe(this, materialList);
		materialSp.setAdapter(spAdapter);
		
		attributionList = new ArrayList<String>();
		FamilyMemberDao fmd = new FamilyMemberDao(this);
		// Owners from pDao are followed by the family members of the stored user. An empty result
		// gets PublicUtils.familyMember. For the stored user "-1", that member is put first
		// instead.
		fList = pDao.getOwnerAll(this.sp.getValue(this.sp.USER));
		List<FamilyMember> tempF = fmd.getAllMemberByUserId(this.sp.getValue(this.sp.USER));
		for(FamilyMember m : tempF){
			fList.add(m);
		}
		if (fList != null && fList.size() <= 0) {
			fList.add(PublicUtils.familyMember);
		}else{
			if(this.sp.getValue(this.sp.USER).equals("-1")){
				fList.add(0, PublicUtils.familyMember);
			}
		}
		
		for(FamilyMember f : fList){
			attributionList.add(f.getFamilyMemberName());
		}
		
		if(attributionList == null || attributionList.size() <= 0){
			attributionList = new ArrayList<String>();
			attributionList.add("暂无归属");
		}
		
		SpinnerAdapter spAdapter1 = new SpinnerAdapter(this, attributionList);
		attributionSp.setAdapter(spAdapter1);
		
		seasonList = new ArrayList<String>();
		temp = null;
		for(SysClothesProperty s : sealist){
			if(StaticValue.no_has.equals(s.getClothesPropertyName())){
				seasonList.add(0, ""+s.getClothesPropertyName());
				temp = s;
			}else{
				seasonList.add(""+s.getClothesPropertyName());
			}
		}
		
		if(temp!=null){

			sealist.remove(temp);
			sealist.add(0,temp);
		}
		
		if(seasonList == null || seasonList.size() <= 0){
			seasonList = new ArrayList<String>();
			seasonList.add("暂无季节");
		}
		
		sealist.add(0,sp);
		//季节
		seasonList.add(0, "请选择");
		spAdapter = new SpinnerAdapterWardrobe(this, seasonList);
		seasonSp.setAdapter(spAdapter);
		Spinner tempS;
		spAdapter = new SpinnerAdapterWardrobe(this, seasonList);
		tempS = new Spinner(this);
		tempS.setAdapter(spAdapter);
		
		/**
		 * 判断是否可以点击Spinner
		 */
		
		if(slist != null && slist.size() > 0)
			flag = false;
		else{
			flag = true;
		}
		styleSp.setOnTouchListener(new View.OnTouchListener() {//根据flag值判断
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){  //按下
					btnStyle.setBackgroundResource(R.drawable.search_down_sel);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btnStyle.setBackgroundResource(R.drawable.search_down_nor);
				}
				spAdapter.setSelect(true);  //设置Click为true
				if(flag)
				Toast.makeText(WardrobeInfoActivity.this, getResources().getString(R.string.no_has_style), 2000).show();
				// Returning true consumes the touch so the spinner does not open; the material and
				// owner listeners always return false.
				return flag;  //点击无效Spinner失效
			}
		});
		
		if(mlist != null && mlist.size() > 0 )
			flag = false;
		else{
			flag = true;
		}
		
		materialSp.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					btnMaterial.setBackgroundResource(R.drawable.search_down_sel);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btnMaterial.setBackgroundResource(R.drawable.search_down_nor);
				}
				spAdapter.setSelect(true);
				if(flag)
				Toast.makeText(WardrobeInfoActivity.this, getResources().getString(R.string.no_has_m), 2000).show();
				return false;
			}
		});
		
		if(fList!= null && fList.size() > 0 )
			flag = false;
		else{
			flag = true;
		}
		attributionSp.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					btnAttribution.setBackgroundResource(R.drawable.search_down_sel);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btnAttribution.setBackgroundResource(R.drawable.search_down_nor);
				}
				if(flag)
				Toast.makeText(WardrobeInfoActivity.this, getResources().getString(R.string.no_has_owner), 2000).show();
				return false;
			}
		});
		
		if(sealist != null && sealist.size() > 0)
			flag = false;
		else{
			flag = true;
		}
		seasonSp.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){  //按下
					btnSeason.setBackgroundResource(R.drawable.search_down_sel);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btnSeason.setBackgroundResource(R.drawable.search_down_nor);
				}
				spAdapter.setSelect(true);  //设置Click为true
				if(flag)
				Toast.makeText(WardrobeInfoActivity.this, getResources().getString(R.string.no_has_season), 2000).show();
				return flag;  //点击无效Spinner失效
			}
		});
		
	}
	/**
	 * 显示进度条
	 */
	public void showProgressDialog() {
		// Reuses a dialog that is still open, so overlapping requests share one dialog until the
		// first reply dismisses it.
		if (progressDialog == null)
			progressDialog = CustomProgressDialog.createDialog(this);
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

	@Override
	protected void onPause() {
		// Pairs with the MobclickAgent.onResume call in onResume.
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
