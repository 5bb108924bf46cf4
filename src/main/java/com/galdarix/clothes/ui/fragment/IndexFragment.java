/*
 * Drives the home screen. On activity creation it shows a first-run hint, binds click listeners,
 * fills the block grid and loads the banner ads. Banner data comes from the server when any
 * network is connected, and otherwise from JSON cached in shared preferences. Both paths end in
 * aDImagePager, which builds one page image and one indicator dot per entry and falls back to a
 * bundled default image. A single-thread scheduler, started in onStart and shut down in onStop,
 * advances currentItem every four seconds and posts to mHandler, which moves the pager on the main
 * thread. The handler field receives HTTP results and also what 1001, which routes to itemClick.
 */
package com.galdarix.clothes.ui.fragment;

import com.galdarix.clothes.value.HostSettings;
import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdarix.clothes.R;
import com.galdarix.clothes.adapter.HomePlateAdapter;
import com.galdarix.clothes.dao.SceneDao;
import com.galdarix.clothes.dialog.CustomProgressDialog;
import com.galdarix.clothes.dialog.SureAndCancelDialog;
import com.galdarix.clothes.model.HomePlateModel;
import com.galdarix.clothes.service.model.SceneInfo;
import com.galdarix.clothes.service.model.SysMessageInfo;
import com.galdarix.clothes.ui.ClothAddByScanActivity;
import com.galdarix.clothes.ui.ClothesManagerActivity;
import com.galdarix.clothes.ui.NewsActivity;
import com.galdarix.clothes.ui.NewsDetailActivity;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.PublicUtils;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.galdarix.clothes.utl.StaticData;
import com.galdarix.clothes.utl.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * “首页”模块 的Fragment
 */
public class IndexFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ImageView startScan;
	/** 消息 */
	private LinearLayout newsBtn;
	/** 计划 */
	private LinearLayout btnPlan;
	private GridView gridView;
	
	private ViewPager viewPagerTop;
	/** Page */
	private LinearLayout linearMark;
	/** 轮播视图 */
	private List<View> listPic;
	/** mark */
	private List<ImageView> listMark;
	
	/**
	 * Index of the banner page shown. It is written by ScrollTask and the page-change listener,
	 * and read by the touch listener to pick which ad to open.
	 */
	private int currentItem = 0;
	/**
	 * Recreated in each onStart, so each start/stop cycle owns a fresh executor.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	
	/** 字符Toast */
	public ToastUtils toast;
	/**
	 * Position-aligned with the grid items, so itemClick can index it directly by click position.
	 */
	private List<HomePlateModel> homePlateModels; 
	/** 缓存 */
	private SharedPreferencesUtil sp;
	/** 本地广告信息 */
	private List<SysMessageInfo> list;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_index, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		toast = new ToastUtils();
		sp = new SharedPreferencesUtil(getActivity());
		// The hint shows only while the key is unset. The key is then saved with itself as its
		// value, so later reads are non-empty.
		if(sp.getValue(sp.HONE_HINT) == null || "".equals(sp.getValue(sp.HONE_HINT))){
			PublicUtils.showHint(getActivity(), 0);
			sp.saveValue(sp.HONE_HINT, sp.HONE_HINT);
		}
		userId = sp.getValue(sp.USER);
		gson = new Gson();
		
		View root = getView();
		
		startScan = (ImageView) root.findViewById(R.id.index_start_scan);
		newsBtn = (LinearLayout) root.findViewById(R.id.linear_index_news);
		btnPlan = (LinearLayout) root.findViewById(R.id.linear_index_cloth);
		btnPlan.setOnClickListener(this);
		startScan.setOnClickListener(this);
		newsBtn.setOnClickListener(this);
		gridView = (GridView) root.findViewById(R.id.home_grid);
		
		viewPagerTop = (ViewPager) root.findViewById(R.id.view_pager_top);
		linearMark = (LinearLayout) root.findViewById(R.id.linear_mark);
		listPic = new ArrayList<View>();
		listMark = new ArrayList<ImageView>();
		
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(R.drawable.ad_test);
		ids.add(R.drawable.ad_demo);
		ids.add(R.drawable.ad_demo_1);
		
		initGridView();
		loasAD();
	}
	
	/**
	 * 	加载广告
	 */
	private void loasAD(){
		// Offline path: rebuild the banner from the JSON last saved under LOCAL_AD. With an empty
		// cache, aDImagePager still runs and falls back to the default image when list is null or
		// empty.
		if (isNetworkAvailable(getActivity())==false) {
			String local_ad = sp.getValue(LOCAL_AD);
			if (local_ad.equals("")) {
				aDImagePager();
			} else {
				list = gson.fromJson(local_ad,
						new TypeToken<List<SysMessageInfo>>() {}.getType());
				if (list != null) {
					list.size();
				}
				aDImagePager();
			}
		} else {
			Map<String, String> params = new HashMap<String, String>();
			// Online path: handler later gets GET_AD_SU and reads the response JSON from msg.obj,
			// or gets GET_AD_ERROR.
			new HttpHelper(getActivity(), handler).connectUrl(HostSettings.CLOTHES_MANAGER + "/api/sysMessage/showIndexPage", params,GET_AD_SU,GET_AD_ERROR);
		}
	}
	
	/**
	 * 判断网络是否打开
	 * @param context
	 * @return
	 */
	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 启动轮播定时任务
	 */
	@Override
	public void onStart() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First tick comes after 1 second, then one every 4 seconds. The task runs off the main
		// thread, so it only updates currentItem and posts a message.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
		super.onStart();
	}
	
	/**
	 * 关闭定时任务
	 */
	@Override
	public void onStop() {
		if(scheduledExecutorService != null)
			scheduledExecutorService.shutdown();
		super.onStop();
	}
	
	private class ScrollTask implements Runnable {
		
		public void run() {
			synchronized (viewPagerTop) {
				// 轮播图尚未加载时跳过，避免除零异常终止定时任务
				if (listPic.size() == 0) {
					return;
				}
				// Wraps around: with 3 pages, currentItem goes 0, 1, 2, 0.
				currentItem = (currentItem + 1) % listPic.size();
				// The message carries no data; mHandler reads currentItem when it runs on the main
				// thread.
				mHandler.obtainMessage().sendToTarget();
			}
		}
		
	}
	
	private void initGridView(){
		homePlateModels = StaticData.getHomeBlockList(getActivity());
		
		// The adapter also receives handler, whose case 1001 calls itemClick with msg.arg1, the
		// same path a direct grid click takes.
		HomePlateAdapter homePlateAdapter = new HomePlateAdapter(homePlateModels, getActivity(),handler);
		gridView.setAdapter(homePlateAdapter);
		gridView.setOnItemClickListener(IndexFragment.this);
	}
	
	private void aDImagePager() {
		// Every view built here needs the activity as context, so a detached fragment returns
		// without touching the pager.
		if(getActivity() == null){
			return;
		}
		// Clearing first lets the method run again, e.g. after a server reply, without duplicating
		// pages.
		listPic.clear();
		// Fallback entry: flag true marks picturePath as a drawable resource id stored as a
		// string, which is parsed back to an int below.
		if(list == null || list.size()<=0){
			list = new ArrayList<SysMessageInfo>();
			SysMessageInfo sysMessageInfo = new SysMessageInfo();
			sysMessageInfo.setPicturePath(String.valueOf(R.drawable.id_default));
			sysMessageInfo.setFlag(true);
			list.add(sysMessageInfo);
		}
		for (int i = 0; i < list.size(); i++) {
			ActionBar.LayoutParams lpIm = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			if(getActivity() == null){
				return;
			}
			ImageView im = new ImageView(getActivity());
			im.setLayoutParams(lpIm);
			im.setScaleType(ImageView.ScaleType.FIT_XY);
			// Flagged entries are local drawables; the others are server-relative paths prefixed
			// with the host.
			if(list.get(i).isFlag()){
				im.setBackgroundResource(Integer.parseInt(list.get(i).getPicturePath()));
			}else {
				HttpHelper.setImage(im,HostSettings.CLOTHES_MANAGER + list.get(i).getPicturePath(),getActivity());
			}
			listPic.add(im);
		}
		// A touch counts as a tap when x moves less than 20 pixels between down and up or cancel.
		// For example, down at x=100 and up at x=112 gives 12 and acts on the current ad. A
		// 50-pixel move falls through to normal paging.
		viewPagerTop.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				//点击
				if(arg1.getAction()==MotionEvent.ACTION_DOWN){
					dx = arg1.getX();
				}
				if(arg1.getAction()==MotionEvent.ACTION_CANCEL||arg1.getAction()==MotionEvent.ACTION_UP){
					float absDx = dx - arg1.getX();
					if(Math.abs(absDx) < 20){
						// Only server ads open a detail page, and only when online. Tapping the
						// default image or tapping offline shows the connection-failure toast.
						if(!list.get(currentItem).isFlag() && isNetworkAvailable(getActivity())){
							Intent intent = new Intent();
							intent.setClass(getActivity(), NewsDetailActivity.class);
							intent.putExtra("news", HostSettings.CLOTHES_MANAGER + "/api/sysMessage/showHTMLById?messageinfoid="+list.get(currentItem).getMessageInfoId());
							startActivity(intent);
							viewPagerTop.requestDisallowInterceptTouchEvent(true);
							return true;
						}else {
							toast.showToast("服务器连接失败", getActivity());
							return true;
						}
					}
					
				}
				// Asks parent views not to intercept, then returns false so the pager still
				// handles the swipe itself.
				viewPagerTop.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// Pages come straight from listPic. instantiateItem returns the view itself as the page
		// key, and isViewFromObject matches it by identity.
		PagerAdapter mAdapter = new PagerAdapter() {
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			
			public int getCount() {
				return listPic.size();
			}
			
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(listPic.get(position));
			}
			
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(listPic.get(position));
				return listPic.get(position);
			}
		};
		// Both manual swipes and scheduled moves sync currentItem and highlight the matching dot.
		viewPagerTop.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				currentItem = arg0;
				try {
					for (int i = 0; i < listMark.size(); i++) {
						listMark.get(i).setImageResource(
								i==arg0?R.drawable.page_selected_bg:R.drawable.page_default_bg);
					}
				} catch (Exception e) {}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Builds one 20x20 dot per entry, each with a 25 left margin. The first dot starts
		// selected to match page 0.
		listMark.clear();
		linearMark.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			ActionBar.LayoutParams lpIm = new ActionBar.LayoutParams(
					20,
					20);
			lpIm.leftMargin = 25;
			ImageView im = new ImageView(getActivity());
			im.setLayoutParams(lpIm);
			im.setScaleType(ImageView.ScaleType.CENTER);
			im.setImageResource(
					i==0?R.drawable.page_selected_bg:R.drawable.page_default_bg);
			linearMark.addView(im);
		    listMark.add(im);
		}
		linearMark.setVisibility(View.VISIBLE);
		// The adapter is set last, after the listeners and dots exist.
		viewPagerTop.setAdapter(mAdapter);
	}

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, so setCurrentItem
	 * does not run on the scheduler thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(final android.os.Message msg) {
			viewPagerTop.setCurrentItem(currentItem);
		}
	};
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_index_cloth:
			Intent maintainIntent = new Intent(getActivity(), ClothesManagerActivity.class);
			// Passes "index" as "1" to the clothes manager screen.
			maintainIntent.putExtra("index", "1");
			startActivity(maintainIntent);
			break;
		case R.id.linear_index_news:
			Intent newsIntent =	new Intent(getActivity(),NewsActivity.class);
			startActivity(newsIntent);
			break;
		case R.id.index_start_scan:
			startActivity(new Intent(getActivity(),ClothAddByScanActivity.class));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		itemClick(arg2);
	}
	/**
	 * Blocks with an entrance activity open it directly. Blocks without one are handled by
	 * position: 3 is the external washer app, and 4 opens a forum page in NewsDetailActivity.
	 */
	private void itemClick(int position){
		System.gc();
		HomePlateModel homePlateModel = homePlateModels.get(position);
		if(homePlateModel.enteranceActivity != null){
			// At position 2, an empty scene table first gets a default 推荐 scene with id -1, so at
			// least one scene exists.
			if(position == 2){
				SceneDao dao = new SceneDao(getActivity());
				List<SceneInfo> sceneInfos = dao.getSceneInfo();
				if(sceneInfos==null || sceneInfos.size()==0){
					SceneInfo sceneInfo = new SceneInfo();
					sceneInfo.setSceneId(-1);
					sceneInfo.setSceneName("推荐");
					List<SceneInfo> datas = new ArrayList<SceneInfo>();
					datas.add(sceneInfo);
					dao.addScene(datas);
				}
			}
			Intent clothManagerIntent = new Intent(getActivity(),homePlateModel.enteranceActivity);
			startActivity(clothManagerIntent);
		} else {
			switch (position) {
			case 3:
				// If the external washer package is installed, its login activity starts in a new
				// task. Saved account and password are passed only when OTHER_THRID_LOGIN equals
				// "2".
				if(PublicUtils.versionPackage("com.galdarix.uhome.wash", getActivity())){
					Intent mIntent = new Intent();
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ComponentName comp = new ComponentName("com.galdarix.uhome.wash", "com.galdarix.uhome.wash.activity.login.LoginActivity");
					mIntent.setComponent(comp);

					Bundle b = new Bundle();
					if( sp.getValue(sp.OTHER_THRID_LOGIN).equals("2") ){
						b.putString("UserAccount",""+ sp.getValue(sp.USERNAME));
						b.putString("PassWord",""+sp.getValue(sp.PASSWORD));
					}
					mIntent.putExtras(b);

					mIntent.setAction("android.intent.action.VIEW");
					startActivity(mIntent);
				}else{
					rSureDialog = new SureAndCancelDialog(getActivity());
					rSureDialog.showMessage("您还未安装洗衣机应用，是否下载安装",
							"下载", "取消");
					// The dialog's choice is read in onCancel through getBtnFlag. Only SURE_FLAG
					// acts: when online, it broadcasts the APK url on the update action.
					rSureDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							switch (rSureDialog.getBtnFlag()) {
								case SureAndCancelDialog.SURE_FLAG:
									if(!isNetworkAvailable()){
										toast.showToast("请连接网络后再下载", getActivity());
									}else {
										toast.showToast("开始下载...", getActivity());
										Intent in = new Intent();
										in.setAction("com.galdarix.clothes.app.update");
										in.putExtra("url", HostSettings.DOWNLOADS + "/download/app/washer/washer_app.apk");
										getActivity().sendBroadcast(in);
									}
									break;

								default:
									break;
							}
						}
					});
				}
				break;
			case 4:
				Intent intent = new Intent( );
				intent.setClass(getActivity(), NewsDetailActivity.class);
				intent.putExtra("forum", "http://forum.example/forum/xyj/");
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 判断网络是否打开
	 * @return
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private Handler handler = new Handler() {
		// dispatchMessage is overridden, so every message is handled here directly rather than
		// through handleMessage or message callbacks.
		public void dispatchMessage(android.os.Message msg) {
			com.galdarix.clothes.service.model.Message messageRegist;
			switch (msg.what) {
			case 1001:
				itemClick(msg.arg1);
				break;
			case GET_AD_SU:
				String jsonRegist = (String) msg.obj;
				messageRegist = gson.fromJson(jsonRegist,
						com.galdarix.clothes.service.model.Message.class);
				if (messageRegist.getCode() == null) {
					toast.showToast("资讯获取失败", getActivity());
				} else {
					// Code 0 caches the raw ad JSON under LOCAL_AD before parsing, so the offline
					// path can replay it later. A null code or a nonzero code only shows a toast
					// and leaves the current banner unchanged.
					if (messageRegist.getCode() == 0) {
						sp.saveValue(LOCAL_AD,messageRegist.getJsonData().toString());
						list = gson.fromJson(messageRegist.getJsonData().toString(),
										new TypeToken<List<SysMessageInfo>>() {}.getType());
						// An empty ad list only shows a toast, so the banner built earlier stays.
						if(list == null||list.size()==0){
							toast.showToast("暂无资讯", getActivity());
						}else {
							aDImagePager();
						}
					} else {
						toast.showToast(messageRegist.getJsonData().toString(),
								getActivity());
					}
				}
				break;
			case GET_AD_ERROR:
				// On request failure the banner is rebuilt from whatever list holds, or from the
				// default image if list is null or empty.
				aDImagePager();
				break;
			default:
				break;
			}
		};
	};
	
	private Gson gson;
	/**
	 * Preference key shared by the offline read and the success-path write.
	 */
	public static String LOCAL_AD = "local_ad";
	/** 获取消息成功 */
	public static final int GET_AD_SU = 1003;
	/** 查询失败 */
	public static final int GET_AD_ERROR = 1004;
	public CustomProgressDialog progressDialog;
	
	private String userId;
	private SureAndCancelDialog rSureDialog;
	/**
	 * X position of the last ACTION_DOWN on the pager, used to tell taps from swipes.
	 */
	private float dx;
}
