/*
 * Shows the current user's wardrobes in a grid and lets the user add, rename, resize and delete
 * them through a popup that slides up from the bottom. For a server user the list and every change
 * go through HttpHelper requests whose replies come back to the handler as message codes. For
 * everyone else the data comes from the local DAOs. The fields flag (edit mode), addOrUpdate,
 * index and wardrobeList are shared by the click listeners, the popup and the handler, so they
 * must stay in step. onCreate must build the popup before initView, and onResume reloads the list
 * each time the screen returns.
 */
package com.galdarix.clothes.ui;

import com.galdarix.clothes.value.HostSettings;
import android.annotation.SuppressLint;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdarix.clothes.R;
import com.galdarix.clothes.adapter.MyWardrobeAdapter;
import com.galdarix.clothes.dao.ClothManagerDao;
import com.galdarix.clothes.dao.LocalWardrobeDao;
import com.galdarix.clothes.dao.PropertyDao;
import com.galdarix.clothes.dialog.CustomProgressDialog;
import com.galdarix.clothes.dialog.DeleteHintDialog;
import com.galdarix.clothes.service.model.SysWardrobe;
import com.galdarix.clothes.ui.view.GenderSelectDialog;
import com.galdarix.clothes.ui.view.InputDialog;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.PublicUtils;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.galdarix.clothes.utl.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the title-bar and popup buttons, and grid taps and long presses. What a tap does depends
 * on whether edit mode (flag) is on.
 */
public class MyWardrobeActivity extends Activity implements OnClickListener,OnItemLongClickListener,OnItemClickListener
{
	/**
	 * 网络请求状态码值
	 */
	public static final int GET_WARDROBE_SU = 1001;
    /**
     * Each SU/ERROR pair is passed together to HttpHelper.connectUrl, and one of the two returns
     * as msg.what in the handler.
     */
    public static final int GET_WARDROBE_ERROR = 1002;
    public static final int CREATE_WARDROBE_SU = 1003;
    public static final int CREATE_WARDROBE_ERROR = 1004;
    public static final int UPDATE_WARDROBE_SU = 1005;
    public static final int UPDATE_WARDROBE_ERROR = 1006;
    public static final int DELETE_WARDROBE_SU = 1007;
    public static final int DELETE_WARDROBE_ERROR = 1008;
    
	/**
	 * 网格视图
	 */
	private GridView gridView;
	/**
	 * Overlay view that is shown while the add/edit popup is open and hidden again in the popup's
	 * dismiss listener.
	 */
	private View view;
	/**
	 * 添加按钮
	 */
	private Button btnAdd;
	/**
	 * returen
	 */
	private ImageView ivLeft;
	/**
	 * 标题
	 */
	private TextView tvTitle;
	/**
	 * 完成或者编辑
	 */
	private TextView tvRight;
	/**
	 * 添加衣柜主布局
	 */
	private FrameLayout parent;
	/**
	 * 衣柜列表适配器
	 */
	private MyWardrobeAdapter myAdapter;
	/**
	 * 编辑状态
	 */
	private boolean flag = false;
	
	/**
	 * 添加衣柜布局
	 */
	private View addView;
	/**
	 * These widgets live inside the popup layout inflated by addWardrobeLayout, not in the
	 * activity layout.
	 */
	private LinearLayout linearSize;
	private TextView tvSize;
	private TextView tvAdd;
	private Button btnCancle;
	private Button btnConfirm;
	private PopupWindow addPop;
	private ImageView ivRight;
	private TextView tvAddTitle;
	
	/**
	 * Capacity picker. It is rebuilt on every tap of the size row and reports the chosen text back
	 * under code 10002.
	 */
	private GenderSelectDialog gsd;
	/**
	 * Capacity choices, each ending in a one-character unit suffix that confirm strips with
	 * substring(0, length - 1), so "150件" becomes "150".
	 */
	private List<String> list;
	/**
	 * Position in wardrobeList of the wardrobe being edited. It is -1 until an item is tapped in
	 * edit mode, and the popup listeners fall back to 0.
	 */
	private int index = -1;
	/**
	 * -1  不进行任何操作
	 * 0 添加
	 * 1 修改
	 */
	private int addOrUpdate = -1;
	/**
	 * Id of the wardrobe whose server delete is pending, kept so that DELETE_WARDROBE_SU can
	 * remove the matching cached row.
	 */
	private String wardrobeId = "";
	/**
	 * gson解析
	 */
	private Gson gson;
	/**
	 * 工具类
	 */
	private SharedPreferencesUtil sp;
	/**
	 * 衣柜数据的集合
	 */
	private List<SysWardrobe> wardrobeList;
	/**
	 * Reads the cached server wardrobes in the offline branch of showWardrobeList; pDao below
	 * writes that cache and removes from it.
	 */
	private PropertyDao propertyDao;
	/**
	 * Read once in onCreate; the offline confirm path may replace an empty value with "-1" before
	 * parsing it as an int.
	 */
	private String userId;
	private LocalWardrobeDao localDao;
	private ClothManagerDao clothDao;
	private PropertyDao pDao;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wardrobe);
		sp = new SharedPreferencesUtil(getBaseContext());
		
		localDao = new LocalWardrobeDao(this);
		clothDao = new ClothManagerDao(this);
		pDao = new PropertyDao(this);
		
		// Must be read before showWardrobeList runs from onResume, because the server request
		// sends it as appuserid.
		userId = sp.getValue(sp.USER);
		gson = new Gson();
		propertyDao = new PropertyDao(getBaseContext());
		// 加载衣柜布局
		addWardrobeLayout();
		initView();
		initData();
		
		//如果是第一次进入，需要显示提示框
		if(sp.getValue(sp.WARDROBE_HINT) == null
				|| "".equals(sp.getValue(sp.WARDROBE_HINT)))
		{
			PublicUtils.showHint(MyWardrobeActivity.this, 1);
			sp.saveValue(sp.WARDROBE_HINT, sp.WARDROBE_HINT);
		}
	}
	
	private void initData()
	{
		// The order matters because the size picker's preselection uses list.indexOf on these
		// strings.
		list = new ArrayList<String>();
		list.add("50件");
		list.add("100件");
		list.add("150件");
		list.add("200件");
	}
	
	@Override
	protected void onResume()
	{
		MobclickAgent.onResume(this);
		// Reloading on every resume picks up changes made in WardrobeInfoActivity or after any
		// edit.
		showWardrobeList();
		super.onResume();
	}
	
	/**
	 * 查询和显示衣柜数据列表
	 */
	private void showWardrobeList()
	{
		// Each reload also leaves edit mode and restores the edit label and the add button.
		flag = false;
		tvRight.setText(getResources().getString(R.string.cloth_editor));
		btnAdd.setVisibility(View.VISIBLE);
		// Server path: the grid is filled later, in GET_WARDROBE_SU. The progress dialog shown
		// here is dismissed by that case or by GET_WARDROBE_ERROR.
		if(Util.isServerUser(this))
		{
			tvRight.setVisibility(View.VISIBLE);
			Map<String, String> params = new HashMap<String, String>();
			params.put("appuserid", userId);
			HttpHelper httpHelper = new HttpHelper(getBaseContext(), handler);
			httpHelper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/wardrobe/all", params, GET_WARDROBE_SU, GET_WARDROBE_ERROR);
			showProgressDialog();
			
		}
		else
		{
			if(sp.getValue(sp.USER) == null 
					|| "".equals(sp.getValue(sp.USER)))
			{
				// Storing "-1" for a missing user gives the DAO queries a key and keeps later
				// Integer.parseInt calls working.
				sp.saveValue(sp.USER, "-1");
			}
			// Starts from the server wardrobes cached by the last successful GET_WARDROBE_SU for
			// this user.
			wardrobeList = propertyDao.getSysWardrobeAll(sp.getValue(sp.USER));
			if(wardrobeList == null)
			{
				wardrobeList = new ArrayList<SysWardrobe>();
			}
			
			List<SysWardrobe> temp = localDao.getSysWardrobeAllByUserId(sp.getValue(sp.USER));
			// With nothing cached, the shared default wardrobe from PublicUtils is shown, its
			// current count set from the clothes stored under its id.
			if(wardrobeList != null && wardrobeList.size() <= 0)
			{
				int size = clothDao.getClothInfoListSize("" + PublicUtils.sysWardrobe.getSysWardrobeId()).size();
				if(size < 0)
				{
					PublicUtils.sysWardrobe.setSysWardrobeCurrentCapacity(0);
				}
				else
				{
					PublicUtils.sysWardrobe.setSysWardrobeCurrentCapacity(clothDao.getClothInfoListSize("" + PublicUtils.sysWardrobe.getSysWardrobeId()).size());
				}
				 wardrobeList.add(PublicUtils.sysWardrobe);
			}
			// Locally created wardrobes always come after the cached or default entries.
			for(SysWardrobe model : temp)
			{
				wardrobeList.add(model);
			}
			// The last argument is 0 here and 1 when entering local edit mode.
			myAdapter = new MyWardrobeAdapter(MyWardrobeActivity.this, wardrobeList, flag, handler, 0);
			gridView.setAdapter(myAdapter);
		}
		
	}
	
	/**
	 * 初始化View
	 */
	private void initView()
	{
		view = findViewById(R.id.view);
		ivLeft = (ImageView)findViewById(R.id.iv_left);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvRight = (TextView)findViewById(R.id.tv_right);
		gridView = (GridView)findViewById(R.id.grid_view);
		btnAdd = (Button)findViewById(R.id.btn_add);
		parent = (FrameLayout)findViewById(R.id.parent);
		// A transparent selector removes the grid's default pressed highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		upDataUI();
		setListener();
	}
	
	/**
	 * 添加监听
	 */
	private void setListener()
	{
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		ivLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}
	
	/**
	 * 更新界面UI
	 */
	private void upDataUI()
	{
		ivLeft.setBackgroundResource(R.drawable.top_back);
		tvRight.setText(getResources().getString(R.string.cloth_editor));
		tvTitle.setText(getResources().getString(R.string.my_wardrobe));
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.iv_left:
				finish();
				break;
			case R.id.tv_right:
				// Leaving edit mode: showWardrobeList resets the same fields again and rebuilds
				// the grid from storage.
				if(flag)
				{
					flag = false;
					tvRight.setText(getResources().getString(R.string.cloth_editor));
					btnAdd.setVisibility(View.VISIBLE);
					showWardrobeList();
				}
				else
				{
					if(!Util.isServerUser(this))
					{
						// Offline edit mode lists only locally created wardrobes, so cached server
						// and default entries cannot be edited. index from later taps refers to
						// this narrower list.
						List<SysWardrobe> temp = localDao.getSysWardrobeAllByUserId(sp.getValue(sp.USER));
						if(temp != null && temp.size() <= 0)
						{
							Toast.makeText(MyWardrobeActivity.this, "暂无可编辑数据", 2000).show();
							break;
						}
						else
						{
							this.wardrobeList = temp;
							myAdapter = new MyWardrobeAdapter(MyWardrobeActivity.this, wardrobeList, flag, handler, 1);
							gridView.setAdapter(myAdapter);
							tvRight.setText(getResources().getString(R.string.cancel));
							flag = true;
							btnAdd.setVisibility(View.GONE);
							// This break skips the shared adapter update below, because a new
							// adapter in mode 1 has just been set.
							break;
						}
					}
					else
					{
						// Server edit mode keeps the current list and only flips the flag, which
						// the shared block below pushes into the adapter.
						flag = true;
						tvRight.setText(getResources().getString(R.string.cancel));
						btnAdd.setVisibility(View.GONE);
					}
				}
				if(myAdapter == null)
				{
					myAdapter = new MyWardrobeAdapter(MyWardrobeActivity.this, wardrobeList, flag, handler, 0);
					gridView.setAdapter(myAdapter);
				}
				else
				{
					myAdapter.setFlag(flag);
					myAdapter.notifyDataSetChanged();
				}
				
				
				break;
			case R.id.btn_add:
				btnAdd.setVisibility(View.GONE);
				addPop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				// Clears the form. "请选择" is the placeholder that confirm rejects as "no size
				// chosen".
				tvAdd.setText("");
				tvSize.setText("请选择");
				btnConfirm.setText(getResources().getString(R.string.sure_qd));
				tvAddTitle.setText(getResources().getString(R.string.wardrobe_add));
				// 0 marks the popup as an add, so confirm sends or stores a new wardrobe.
				addOrUpdate = 0;
				view.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_cancle:
				addOrUpdate = -1;
				addPop.dismiss();
				view.setVisibility(View.GONE);
				break;
			case	R.id.btn_confirm:	
				String name = tvAdd.getText().toString();
				// Validation stops at the first empty field and leaves the popup open so the user
				// can correct it.
				if(name == null || "".equals(name))
				{
					Toast.makeText(this, getResources().getString(R.string.hint_wardrobe_name), 2000).show();
					break;
				}
				String count = tvSize.getText().toString();
				if(count == null || "".equals(count))
				{
					Toast.makeText(this, getResources().getString(R.string.hint_wardrobe_size), 2000).show();
					break;
				}
				
				Map<String, String> params = new HashMap<String, String>();
				//检测数据
				if(name == null || "".equals(name))
				{
					Toast.makeText(this, "请输入衣橱名称", 2000).show();
					break;
				}
				
				if(tvSize.getText() == null || "".equals(tvSize.getText()) || "请选择".equals(tvSize.getText()))
				{
					Toast.makeText(this, "请输入衣橱容量", 2000).show();
					break;
				}
				
				if(Util.isServerUser(this))
				{
					if(addOrUpdate == 0)
					{
						//新增
						params.put("appuserid", userId);
						params.put("wardrobename", name);
						// Drops the unit suffix, e.g. "100件" is sent as "100".
						params.put("wardrobecapacity", count.substring(0, count.length() - 1));
						HttpHelper httpHelper = new HttpHelper(getBaseContext(), handler);
						httpHelper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/wardrobe/add", params, CREATE_WARDROBE_SU, CREATE_WARDROBE_ERROR);
					}
					else if(addOrUpdate == 1)
					{
						//修改
						params.put("appuserid", userId);
						params.put("wardrobename", name);
						// index was set by onItemClick when this popup was opened for editing.
						params.put("wardrobeid", "" + wardrobeList.get(index).getSysWardrobeId());
						params.put("wardrobecapacity", count.substring(0, count.length() - 1));
						HttpHelper httpHelper = new HttpHelper(getBaseContext(), handler);
						httpHelper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/wardrobe/update", params, UPDATE_WARDROBE_SU, UPDATE_WARDROBE_ERROR);
					}
					// The handler's SU/ERROR cases dismiss this dialog. On success the reload they
					// trigger shows it again until the list arrives.
					showProgressDialog();
				}
				else
				{
					//组装离线衣橱数据
					SysWardrobe model = new SysWardrobe();
					//判断userID是否存在
					if(userId == null || "".equals(userId))
					{
						userId = "-1";
					}
					// -1 is the id for a new entry. An edit replaces it with the existing id
					// further down.
					model.setSysWardrobeId(-1);
					model.setAppuserId(Integer.parseInt(userId));
					model.setSysWardrobeName(name);
					model.setSysWardrobeCapacity(Integer.parseInt(count.substring(0, count.length() - 1)));
					model.setSysWardrobeCurrentCapacity(0);
					//修改
					if(addOrUpdate != 0)
					{
						//判断衣车名称是否有重复
						for(SysWardrobe sys : wardrobeList)
						{
							//ID相同时为正在修改的衣橱本身，需要排除
							if(sys.getSysWardrobeId() == wardrobeList.get(index).getSysWardrobeId())
							{
								continue;
							}
							if(sys.getSysWardrobeName().equals(model.getSysWardrobeName()))
							{
								Toast.makeText(getBaseContext(), "衣橱名称不允许重复", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						
						model.setSysWardrobeId(wardrobeList.get(index).getSysWardrobeId());
						
						// A wardrobe cannot shrink below what it already holds, e.g. 120 items
						// stored and 100 chosen is rejected.
						if(wardrobeList.get(index).getSysWardrobeCurrentCapacity() > model.getSysWardrobeCapacity())
						{
							Toast.makeText(MyWardrobeActivity.this, "您选择的衣橱容量低于当前衣物数量", 2000).show();
							return;
						}
						
						// This local shadows the edit-mode field, so the field is not changed by
						// the save result.
						boolean flag = localDao.updateInfo(model);
						if(flag)
						{
							Toast.makeText(getBaseContext(), "衣橱修改成功", Toast.LENGTH_SHORT).show();
							showWardrobeList();
						}
						else
						{
							Toast.makeText(getBaseContext(), "衣橱修改失败", Toast.LENGTH_SHORT).show();
						}
						
					}
					else
					{
						//新增
						if(wardrobeList.size() > 0)
						{
							for(SysWardrobe sys: wardrobeList)
							{
								if(sys.getSysWardrobeName().equals(model.getSysWardrobeName()))
								{
									Toast.makeText(getBaseContext(), "衣橱名称不允许重复", Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}
						boolean flag = localDao.addWardrobe(model);
						if(flag)
						{
							Toast.makeText(getBaseContext(), "衣橱添加成功", Toast.LENGTH_SHORT).show();
							showWardrobeList();
						}
						else
						{
							Toast.makeText(getBaseContext(), "衣橱添加失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
				// Reached after a local save (success or failure) or after a server request is
				// sent. The duplicate and capacity returns above skip it, so the popup stays open
				// with the input.
				addPop.dismiss();
				addOrUpdate = -1;
				
				break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		// Long press enters edit mode the same way the edit button does, with the same local-only
		// list in offline mode.
		if(!Util.isServerUser(this))
		{
			List<SysWardrobe> temp = localDao.getSysWardrobeAllByUserId(sp.getValue(sp.USER));
			if(temp != null && temp.size() <= 0)
			{
				Toast.makeText(this, "暂无可编辑数据", 2000).show();
			}
			else
			{
				this.wardrobeList = temp;
				myAdapter = new MyWardrobeAdapter(MyWardrobeActivity.this, wardrobeList, flag, handler, 1);
				gridView.setAdapter(myAdapter);
				tvRight.setText(getResources().getString(R.string.cancel));
				flag = true;
				btnAdd.setVisibility(View.GONE);
			}
		}
		else
		{
			flag = true;
			if(myAdapter == null)
			{
				// Mode 1 is used only when no adapter exists yet; an existing adapter just
				// receives the new flag.
				myAdapter = new MyWardrobeAdapter(MyWardrobeActivity.this, wardrobeList, flag, handler, 1);
				gridView.setAdapter(myAdapter);
			}
			else
			{
				myAdapter.setFlag(flag);
				myAdapter.notifyDataSetChanged();
			}
			tvRight.setText(getResources().getString(R.string.cancel));
		}
		
		
		
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		if(flag)
		{
			if(!Util.isServerUser(this))
			{
				// Offline, only entries with state 0 open the edit popup; other taps in edit mode
				// do nothing.
				if(wardrobeList.get(position).getState() == 0)
				{
					addOrUpdate = 1;
					btnAdd.setVisibility(View.GONE);
					addPop.showAtLocation(this.parent, Gravity.BOTTOM, 0, 0);
					btnConfirm.setText(getResources().getString(R.string.save));
					tvAddTitle.setText(getResources().getString(R.string.wardrobe_updata));
					tvAdd.setText(wardrobeList.get(position).getSysWardrobeName() + "");
					tvSize.setText(wardrobeList.get(position).getSysWardrobeCapacity() + "件");
					// Remembered for confirm, the size picker and the name dialog, all of which
					// read wardrobeList.get(index).
					index = position;
					
				}
			}
			else
			{
				addOrUpdate = 1;
				btnAdd.setVisibility(View.GONE);
				addPop.showAtLocation(this.parent, Gravity.BOTTOM, 0, 0);
				btnConfirm.setText(getResources().getString(R.string.save));
				tvAddTitle.setText(getResources().getString(R.string.wardrobe_updata));
				tvAdd.setText(wardrobeList.get(position).getSysWardrobeName() + "");
				tvSize.setText(wardrobeList.get(position).getSysWardrobeCapacity() + "件");
				index = position;
			}
			
		}
		else
		{
			// Outside edit mode a tap opens the wardrobe, passing its id as a string together with
			// its name.
			Intent intent = new Intent(this, WardrobeInfoActivity.class);
			intent.putExtra("wardrobe_id", wardrobeList.get(position).getSysWardrobeId() + "");
			intent.putExtra("name", wardrobeList.get(position).getSysWardrobeName());
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isTrue;
		// Back in edit mode only leaves edit mode; otherwise the default back handling runs.
		if((keyCode == KeyEvent.KEYCODE_BACK) && flag)
		{
			flag = false;
			tvRight.setText(getResources().getString(R.string.cloth_editor));
			btnAdd.setVisibility(View.VISIBLE);
			showWardrobeList();
			isTrue = true;
		}
		else
		{
			isTrue = super.onKeyDown(keyCode, event);
		}
		
		return isTrue;
	}
	
	
	/**
	 * Created during activity construction, so it handles both HttpHelper replies and dialog
	 * callbacks on the main thread and can touch views directly.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String json = null;
			com.galdarix.clothes.service.model.Message temp = null;
			int id = 0;
			
			switch (msg.what)
			{
				case CREATE_WARDROBE_SU :
					json = (String) msg.obj;
					 temp = gson.fromJson(json, com.galdarix.clothes.service.model.Message.class);
					// A reply with no code is treated as a failure. Code 0 and code 400 both
					// reload the list, and 400 shows the server's message text.
					if(temp.getCode() == null)
					{
						Toast.makeText(getBaseContext(), "衣橱添加失败", Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
						return;
					}
					if(temp.getCode() == 0)
					{
						Toast.makeText(getBaseContext(), "衣橱添加成功", Toast.LENGTH_SHORT).show();
						showWardrobeList();
					}
					else if(temp.getCode() == 400)
					{
						Toast.makeText(getBaseContext(), temp.getJsonData() + "", Toast.LENGTH_SHORT).show();
						showWardrobeList();
					}
					else
					{
						Toast.makeText(getBaseContext(), "衣橱添加失败", Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
						return;
					}
					break;
				case CREATE_WARDROBE_ERROR :
					dismissProgressDialog();
					break;
				case GET_WARDROBE_SU :
					// Dismissed first, so every exit of this case, including the early returns,
					// closes the progress dialog.
					dismissProgressDialog();
					json = (String) msg.obj;
					 temp = gson.fromJson(json, com.galdarix.clothes.service.model.Message.class);
					if(temp.getCode() == null)
					{
						Toast.makeText(getBaseContext(), "衣橱列表获取失败", Toast.LENGTH_SHORT).show();
						return;
					}
					if(temp.getCode() == 0)
					{
						// jsonData holds the wardrobe array, which is converted to a string and
						// parsed again into SysWardrobe objects.
						wardrobeList = gson.fromJson(temp.getJsonData().toString(), new TypeToken<List<SysWardrobe>>(){}.getType());
						// Caches the server list for this user so the offline branch of
						// showWardrobeList can show it later. This happens before state is set to
						// 1 below.
						pDao.addWardrobe(wardrobeList, sp.getValue(sp.USER));
						
						for(SysWardrobe model : wardrobeList)
						{
							// State 1 marks server entries. onItemClick ignores them offline, and
							// SURE_DELETE sends them to the server.
							model.setState(1);
						}
						if(wardrobeList != null && wardrobeList.size() <= 0)
						{
							// An empty server list is replaced by the shared default wardrobe, as
							// in the offline path.
							wardrobeList.add(PublicUtils.sysWardrobe);
						}
						
						List<SysWardrobe> temp1 = localDao.getSysWardrobeAllByUserId(sp.getValue(sp.USER));
						for(SysWardrobe model : temp1)
						{
							wardrobeList.add(model);
						}
						if(myAdapter == null)
						{
							myAdapter = new MyWardrobeAdapter(MyWardrobeActivity.this, wardrobeList, flag, handler, 0);
							gridView.setAdapter(myAdapter);
						}
						else
						{
							myAdapter.setFlag(flag);
							// An existing adapter needs the new list object, because wardrobeList
							// has just been replaced.
							myAdapter.setList(wardrobeList);
							myAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(getBaseContext(), temp.getJsonData().toString(), Toast.LENGTH_SHORT).show();
						return;
					}
					break;
				case GET_WARDROBE_ERROR :
					dismissProgressDialog();
					break;
				case UPDATE_WARDROBE_SU :
					json = (String) msg.obj;
					 temp = gson.fromJson(json, com.galdarix.clothes.service.model.Message.class);
					if(temp.getCode() == null)
					{
						Toast.makeText(getBaseContext(), "衣橱修改失败", Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
						return;
					}
					if(temp.getCode() == 0)
					{
						Toast.makeText(getBaseContext(), temp.getJsonData().toString(), Toast.LENGTH_SHORT).show();
						showWardrobeList();
					}
					else
					{
						Toast.makeText(getBaseContext(), temp.getJsonData().toString(), Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
						return;
					}
					break;
				case UPDATE_WARDROBE_ERROR :
					dismissProgressDialog();
					break;
				case DELETE_WARDROBE_SU :
					json = (String) msg.obj;
					 temp = gson.fromJson(json, com.galdarix.clothes.service.model.Message.class);
					if(temp.getCode() == null)
					{
						Toast.makeText(getBaseContext(), "衣橱删除失败", Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
						return;
					}
					if(temp.getCode() == 0)
					{
						Toast.makeText(getBaseContext(), temp.getJsonData().toString(), Toast.LENGTH_SHORT).show();
						if(wardrobeId != null && !"".equals(wardrobeId))
						{
							// Drops the cached copy of the wardrobe removed on the server, using
							// the id saved when the delete was sent.
							pDao.deleteByWardrobeId(wardrobeId);
						}
						showWardrobeList();
					}
					else
					{
						Toast.makeText(getBaseContext(), temp.getJsonData().toString(), Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
						return;
					}
					break;
				case DELETE_WARDROBE_ERROR :
					dismissProgressDialog();
					break;
				case 10002 :
					// The capacity text chosen in the GenderSelectDialog that addWardrobeLayout
					// registers under 10002.
					tvSize.setText(msg.obj.toString() + "");
					break;
				case 10015 :
					// arg1 is a position in wardrobeList, passed to the confirmation dialog, which
					// returns it as arg1 of SURE_DELETE.
					id = msg.arg1;
					DeleteHintDialog dhd = new DeleteHintDialog(MyWardrobeActivity.this, R.style.Transparent, handler, "衣橱删除后，衣橱内的衣物也会一并删除，确认是否删除？", id);
					dhd.show();
					dismissProgressDialog();
					break;
				case DeleteHintDialog.SURE_DELETE :
					id = msg.arg1;
					Log.e("MyWardrobe", "deleteIndex == " + id);
					//判断是否为离线数据
					if(wardrobeList.get(id).getState() == 0)
					{
						boolean flag = clothDao.deleteByWardrobeId(wardrobeList.get(id).getSysWardrobeId() + "");
						if(flag)
						{
							boolean wardrobe_flag = localDao.deleteById(wardrobeList.get(id).getSysWardrobeId() + "");
							if(wardrobe_flag)
							{
								Toast.makeText(MyWardrobeActivity.this, "删除成功", 2000).show();
								showWardrobeList();
							}
							else
							{
								Toast.makeText(MyWardrobeActivity.this, "删除失败", 2000).show();
							}
						}
						else
						{
							Toast.makeText(MyWardrobeActivity.this, "删除失败", 2000).show();
						}
					}
					else
					{
						Map<String, String> params = new HashMap<String, String>();
						params.put("appuserid", userId);
						params.put("wardrobeid", wardrobeList.get(id).getSysWardrobeId() + "");
						// Saved so the success reply can clear the cached row; the reply itself
						// carries no id.
						wardrobeId = wardrobeList.get(id).getSysWardrobeId() + "";
						HttpHelper httpHelper = new HttpHelper(getBaseContext(), handler);
						httpHelper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/wardrobe/delete", params, DELETE_WARDROBE_SU, DELETE_WARDROBE_ERROR);
						showProgressDialog();
					}
					break;
				case 10020 :
					// The name typed in the InputDialog registered under 10020.
					String name = (String) msg.obj;
					tvAdd.setText(name);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * 加载衣柜布局
	 */
	private void addWardrobeLayout()
	{
		addView = getLayoutInflater().inflate(R.layout.wardrobe_add, null);
		// 衣柜的宽度
		int width = getResources().getDisplayMetrics().widthPixels;
		
		// The popup is 240dp tall, converted with the screen density, e.g. 720px at density 3.0.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240f, getResources().getDisplayMetrics());
		// A focusable popup lets its controls receive input; it spans the full screen width.
		addPop = new PopupWindow(addView, width, height, true);
		// A background drawable lets outside touches and the back key dismiss the popup on older
		// Android releases.
		addPop.setBackgroundDrawable(new BitmapDrawable());
		addPop.setOutsideTouchable(true);
		
		addPop.setOnDismissListener(new OnDismissListener()
		{
			
			@Override
			public void onDismiss()
			{
				// The add button comes back only outside edit mode, where it belongs. The overlay
				// is always hidden.
				if(!flag)
				{
					btnAdd.setVisibility(View.VISIBLE);
				}
				view.setVisibility(View.GONE);
			}
		});
		
		linearSize = (LinearLayout)addView.findViewById(R.id.linear_size);
		tvSize = (TextView)addView.findViewById(R.id.tv_size);
		tvAdd = (TextView)addView.findViewById(R.id.tv_add);
		tvAddTitle = (TextView) addView.findViewById(R.id.tv_title);
		ivRight = (ImageView)addView.findViewById(R.id.iv_right);
		btnCancle = (Button)addView.findViewById(R.id.btn_cancle);
		btnConfirm = (Button)addView.findViewById(R.id.btn_confirm);
		
		linearSize.setOnTouchListener(new OnTouchListener()
		{
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Swaps the arrow image while pressed. Returning false lets the click listener
				// below still fire.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					ivRight.setBackgroundResource(R.drawable.iv_right_sel);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					ivRight.setBackgroundResource(R.drawable.iv_right_nor);
				}
				return false;
			}
		});
		
		linearSize.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				gsd = new GenderSelectDialog(MyWardrobeActivity.this, R.style.Transparent, handler, list, 10002);
				int index = 0;
				// In edit mode the picker starts at the current capacity, e.g. 150 gives "150件" at
				// position 2. A capacity not among the choices gives -1.
				if(flag)
				{
					if(MyWardrobeActivity.this.index == -1)
					{
						MyWardrobeActivity.this.index = 0;
					}
					index = list.indexOf(wardrobeList.get(MyWardrobeActivity.this.index).getSysWardrobeCapacity() + "件");
				}
				gsd.setPosition(index);
				gsd.show();
			}
		});
		tvAdd.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				// Editing pre-fills the dialog with the current name; adding opens it empty. Both
				// report back under 10020.
				if(flag)
				{
					if(index == -1)
					{
						index = 0;
					}
					InputDialog id = new InputDialog(MyWardrobeActivity.this, R.style.Transparent, handler, 10020, wardrobeList.get(index).getSysWardrobeName());
					id.show();
				}
				else
				{
					InputDialog id = new InputDialog(MyWardrobeActivity.this, R.style.Transparent, handler, 10020);
					id.show();
				}
			}
		});
	}
	
	/**
	 * 对话框
	 */
	public CustomProgressDialog progressDialog;
	/**
	 * 显示加载对话框
	 */
	public void showProgressDialog()
	{
		// Created on demand, because dismissProgressDialog clears the reference after each use.
		if (progressDialog == null)
		{
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}// end showProgressDialog

	/**
	 * 销毁加载对话框
	 */
	public void dismissProgressDialog()
	{
		// Any exception from dismissing is ignored, and the reference is cleared only when dismiss
		// returns normally.
		try
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		catch (Exception e)
		{
		}
		
	}
	
	@Override
	protected void onPause()
	{
		// Pairs with MobclickAgent.onResume in onResume for the analytics session.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
}
