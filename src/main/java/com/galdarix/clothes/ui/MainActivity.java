/*
 * Runs the app's main screen: a sliding side menu holding the user's name and round head picture,
 * plus a fragment area that starts with IndexFragment and switches by tag. onCreate settles who
 * the user is (including a single sign-on login when another app passes a user in the intent),
 * then either asks to sync offline data or starts InitDataThread. All network and thread results
 * come back as message codes to one Handler, which chains the steps: sync over, then init data,
 * then the check for clothes whose care reminder is due. A broadcast receiver reacts to login,
 * logout and profile-update actions, and the user id in sp under sp.USER ("" or "-1" meaning
 * logged out) drives nearly every branch.
 */
package com.galdarix.clothes.ui;

import com.galdarix.clothes.value.HostSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.google.gson.reflect.TypeToken;
import com.galdarix.clothes.R;
import com.galdarix.clothes.dao.ClothManagerDao;
import com.galdarix.clothes.dao.ClothNetManagerDao;
import com.galdarix.clothes.dao.SceneDao;
import com.galdarix.clothes.dialog.SaveTimeDialog;
import com.galdarix.clothes.dialog.UserSureDialog;
import com.galdarix.clothes.model.ClothAddModel;
import com.galdarix.clothes.parent.BaseFragmentActivity;
import com.galdarix.clothes.service.model.AppUser;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.service.model.SceneInfo;
import com.galdarix.clothes.service.model.SysClothesProperty;
import com.galdarix.clothes.service.model.UserAndThirdPartVO;
import com.galdarix.clothes.thread.InitDataThread;
import com.galdarix.clothes.thread.SyncUserDataThread;
import com.galdarix.clothes.ui.fragment.FragmentFactory;
import com.galdarix.clothes.ui.fragment.IndexFragment;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.PublicUtils;
import com.galdarix.clothes.utl.Util;
import com.galdarix.clothes.value.StaticValue;
import com.galdarix.clothes.widget.SlidingMenu;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {

    private SlidingMenu menu = null;
    private FragmentManager fm = null;
    private Fragment mContent = null;
    /**
     * Message codes that HttpHelper, InitDataThread and this class send back to handler, one pair
     * of success and error codes per request.
     */
    public static final int OTHER_LOGIN_SU = 1003;
    public static final int OTHER_LOGIN_ERROR = 1004;
    public static final int GET_HEAD_SU = 1005;
    public static final int GET_HEAD_ERROR = 1006;
    /**
     * Key for the cached profile JSON, built as the user id plus "head_info" (user 42 gives
     * "42head_info"); rebuilt in onCreate and after each login so each user has their own cache.
     */
    public static String LOCAL_HEAD_INFO = "";
    public static final String LOGIN_SU = "com.galdarix.clothes.login.su";
    public static final int INIT_SU = 1007;
    public static final int INIT_SENSE_SU = 1008;
    public static final int INIT_SENSE_ERROR = 1009;
    /**
     * Back-key exit guard: true means the next back press only warns, false means a press within
     * the 2-second window closes the activity.
     */
    private boolean flagQuit = true;
    private String userName = null;
    private ImageView imageMyIcon;
    private TextView txtName;
    private IndexFragment indexFragment;
    private boolean hasNoSyncData;
    private UserSureDialog rSureDialog;
    /**
     * Which path opened the sync dialog: 1 from onCreate, 0 from the login broadcast; SYNC_OVER
     * uses it to decide whether initWithApiKey must run first.
     */
    private int flag;
    /**
     * Set in onCreate and on login so that the next onResume skips initScene; onResume clears it.
     */
    private boolean isOncreate;
    /**
     * Last due item found by saveHint; only ever assigned there.
     */
    private ClothesInfo model;
    private SaveTimeDialog std;
    private ClothNetManagerDao cnmd;
    private ClothManagerDao clothDao;
    protected void onCreate(Bundle savedInstanceState) {
        // ShareSDK is initialised before super.onCreate so that platform lookups below and in any
        // view setup find it ready.
        ShareSDK.initSDK(getBaseContext());
        super.onCreate(savedInstanceState);
        isOncreate=true;
        boolean isOtherAppEnter=false;
        // 判断当前应用在前台还是后台 / 判断是通过什么应用启动的本应用
        StaticValue.isRuning = true;
        Intent in = getIntent();
        String nike = null;
        // Extras mean another app launched this one and passed an open id in "userName" and a
        // display name in "nike".
        if (in.getExtras() != null) {
            isOtherAppEnter = true;
            userName = in.getExtras().getString("userName");
            nike = in.getExtras().getString("nike");
            String local = sp.getValue(sp.OTHER_APP_USER);
            // Same external user as the one stored last time, so the current session is kept and
            // no SSO login is sent.
            if (userName != null && userName.equals(local + "")) {
                // 不需要登录
                isOtherAppEnter = false;
            } else if (userName == null || userName.equals("")) {
                // 本地数据登录方式
                isOtherAppEnter = false;
            } else {
                // A different external user: the current session is ended through the same exit
                // broadcast the receiver handles, the user id is set to "-1", and both the Sina
                // Weibo and QQ authorisations are removed before the SSO login below.
                sendBroadcast(new Intent("com.galdarix.clothes.user.exit"));
                // 先清理当前用户,调用移除授权的方法
                sp.saveValue(sp.USER, "-1");
                // 移除sina授权
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                sina.removeAccount();
                ShareSDK.removeCookieOnAuthorize(true);
                // 移除qq授权
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.removeAccount();
                ShareSDK.removeCookieOnAuthorize(true);
            }
        }
        // Built after the possible reset above, so a replaced user yields "-1head_info".
        LOCAL_HEAD_INFO = sp.getValue(sp.USER) + "head_info";
        hasNoSyncData = Util.hasNoSyncData(MainActivity.this.getBaseContext());
        std = new SaveTimeDialog(MainActivity.this, R.style.Dialog);
        cnmd=new ClothNetManagerDao(this);
        clothDao=new ClothManagerDao(this);
        // Unsynced data with a logged-in user asks first and defers initData until SYNC_OVER; with
        // no logged-in user neither the dialog nor initData runs here.
        if (hasNoSyncData) {
            String currUser = sp.getValue(sp.USER);
            if (!currUser.equals("") && !currUser.equals("-1")) {
                showSyncSureDialog(1);
            }
        } else {
            initData();
        }
        // The SSO login answer arrives in handler as OTHER_LOGIN_SU or OTHER_LOGIN_ERROR, which
        // dismiss this progress dialog.
        if(isOtherAppEnter){
            showProgressDialog();
            Map<String,String> params=new HashMap<String,String>();
            params.put("username", nike);
            params.put("openid", userName);
            new HttpHelper(MainActivity.this.getBaseContext(),handler).connectUrl(HostSettings.CLOTHES_MANAGER + "/api/userinterface/ssologin", params, OTHER_LOGIN_SU, OTHER_LOGIN_ERROR);
        }
        // Registered last and unregistered in onDestroy; the login action is also sent by this
        // class itself after a successful SSO login.
        IntentFilter filter = new IntentFilter();

        filter.addAction(LOGIN_SU);
        filter.addAction("com.galdarix.clothes.user.update.info");
        filter.addAction("com.galdarix.clothes.user.exit");
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Fills the menu header. Offline it reuses the profile JSON cached under LOCAL_HEAD_INFO;
     * online it asks the server, and the answer lands in handler as GET_HEAD_SU or GET_HEAD_ERROR.
     */
    public void loadUserHead() {
        if (!Util.isNetworkAvailable(this
                .getBaseContext())) {
			String localData = sp.getValue(LOCAL_HEAD_INFO);
			if (!(localData).equals("")) {
				AppUser user = gson.fromJson(localData,
						AppUser.class);
				txtName.setText(user.getUserName()+"");
					HttpHelper.setImageRound(imageMyIcon, HostSettings.CLOTHES_MANAGER + "/"
							+ user.getUserHeadImageUrl(),
							this.getBaseContext());
				
			}
		} else {
			String currUser = sp.getValue(sp.USER);
			// Only an empty id skips the request; "-1" is still sent as the userid.
			if (!currUser.equals("")) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", sp.getValue(sp.USER));
				new HttpHelper(MainActivity.this.getBaseContext(), handler)
						.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/userinterface/findphoandname",
								params, GET_HEAD_SU, GET_HEAD_ERROR);
			}
		}
    }

    /**
     * Finds clothes whose care interval has run out and shows them in the SaveTimeDialog. Items
     * come from two sources, the network-backed DAO queried with the user id (or "-1") and the
     * local DAO queried with the raw id, merged into one list.
     */
    private void saveHint() {
        String appuserid;
        if (sp.getValue(sp.USER) != null && !"".equals(sp.getValue(sp.USER))) {
            appuserid = sp.getValue(sp.USER);
        } else {
            appuserid = "-1";
        }
        List<ClothesInfo> list = cnmd.getClothInfoList(appuserid, "");
        List<ClothesInfo> tempList = clothDao.getClothInfoList(sp.getValue(sp.USER), "");
        for(ClothesInfo info:tempList){
        	list.add(info);
        }
        Log.e("liub", "list == "+list.size());
        if (list != null && list.size() > 0) {
            List<ClothesInfo> temp = new ArrayList<ClothesInfo>();
            for (int i = 0; i < list.size(); i++) {
                // An item qualifies only when both its maintenance create time (epoch
                // milliseconds) and its interval in days are non-empty.
                if (list.get(i).getClothesMaintenanceCreatetime() != null && !"".equals(list.get(i).getClothesMaintenanceCreatetime())) {
                    if (list.get(i).getTime() != null && !"".equals(list.get(i).getTime())) {
                        String time = list.get(i).getTime();
                        Log.e("liub", "time == "+time);
                        Log.e("liub", "getClothesMaintenanceCreatetime == "+list.get(i).getClothesMaintenanceCreatetime());
                        Log.e("liub", "Long == "+Long.parseLong(24 * 60 * 60 * 1000 * Long.parseLong(time) + ""));
                        // Due time is create time plus days times 86,400,000 ms; for example time
                        // "3" and create time 1,000,000 give 1,000,000 + 259,200,000 =
                        // 260,200,000, so the item is due once the clock reaches that value.
                        long oldTime=Long.parseLong(list.get(i).getClothesMaintenanceCreatetime())+ Long.parseLong(24 * 60 * 60 * 1000 * Long.parseLong(time) + "");
                        long newTime=System.currentTimeMillis();
                        Log.e("liub", "oldTime == "+oldTime);
                        Log.e("liub", "newTime == "+newTime);
                        if (oldTime <= newTime) {
                            model = list.get(i);
                            temp.add(model);
                        }
                    }
                }
            }
            if(temp!=null&&temp.size()>0){
            	for(ClothesInfo info:temp){
            		//根据标识符来判断
            		if(info.isFlag()){
            			updataInfo(info);
            		}else{
            			ClothAddModel model=new ClothAddModel();
                    	model.id=info.getClothesInfoId()+"";
                    	model.clothesMaintenanceCreatetime=System.currentTimeMillis()+"";
                    	clothDao.upDataClothTime(model);
            		}
            	}
            	
	             // The dialog is shown only if not already visible, then refilled with the due
	             // list.
	             if(!std.isShowing()){
	         		std.show();
	         	}
	         	std.updata(temp);
            }
        }
    }
    
    /**
     * Posts the item back to the clothes update endpoint with a fresh maintenance create time,
     * sending its property ids and maintenance mode but empty image fields. Only a code-0 reply
     * writes the new time into the local copy through cnmd.
     */
    private void updataInfo(final ClothesInfo info) {
        //获取属性信息
        HttpUtils http = new HttpUtils(30000);
        List<SysClothesProperty> list = info.getSysClothesPropertieList();
        String propertylist = "";
        // Property ids are joined with a trailing comma that is trimmed below, so ids 4 and 7
        // become "4,7"; an empty list sends "".
        for (SysClothesProperty sys : list) {
        	 propertylist += sys.getClothesPropertyId() + ",";
        }
        Log.e("liub", "clothesid == "+info.getClothesInfoId());
        RequestParams params = new RequestParams();
        params.addBodyParameter("appuserid", sp.getValue(sp.USER) + "");
        params.addBodyParameter("clothesid", info.getClothesInfoId()+"");
        params.addBodyParameter("clothesimage", "");
        params.addBodyParameter("clothesthumbnailone", "");
        params.addBodyParameter("clothesthumbnailtwo", "");
        if (propertylist != null && !"".equals(propertylist)) {
            propertylist = propertylist.substring(0, propertylist.length() - 1);
        }
        // The timestamp is taken once so that the server and the local record both get the same
        // value.
        String time=System.currentTimeMillis()+"";
        Log.e("liub", "timeNew == "+time);
        params.addBodyParameter("clothesmaintenancecreatetime", time);
        params.addBodyParameter("propertylist", propertylist);
        params.addBodyParameter("maintenancemodeid", info.getClothesInfoMaintenanceMode()+"");
        http.send(HttpRequest.HttpMethod.POST,
                HostSettings.CLOTHES_MANAGER + "/api/clothes/update", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                            boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("liub", "reply == " + responseInfo.result);

                        String result = responseInfo.result;
                        com.galdarix.clothes.service.model.Message messageRegist = gson
                                .fromJson(result,
                                        com.galdarix.clothes.service.model.Message.class);
                        // A null code reports failure, 400 shows the server's message text, 0
                        // reports success; any other code and onFailure leave everything
                        // unchanged.
                        if (messageRegist.getCode() == null) {
                            toast.showToast("保存衣物失败",
                                    MainActivity.this.getBaseContext());
                        } else if (messageRegist.getCode() == 400) {
                        	toast.showToast(""
                                            + messageRegist.getJsonData().toString(),
                                            MainActivity.this.getBaseContext());
                        } else if (messageRegist.getCode() == 0) {
                        	toast.showToast("保存衣物成功",
                                    MainActivity.this.getBaseContext());
                        	// 处理本地数据
                        	info.setClothesMaintenanceCreatetime(time);
                        	cnmd.upDataClothInfo(info);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    /**
     * 将图片裁剪为圆形并设置到ImageView，原图会被回收
     * 
     * @param iv
     *            显示图片的控件
     * @param source
     *            需要修改的图片
     **/
    public static void roundCorners(ImageView iv, Bitmap source) {
    	// Draws a white rounded rectangle whose corner radii are half the width and half the
    	// height, which makes a full oval (100 by 80 gives radii 50 and 40). SRC_IN then keeps
    	// source pixels only inside that shape, and a null source leaves the view untouched.
    	if(source!=null){
    		 Log.e("liub", "width::"+source.getWidth());
        	 Log.e("liub", "height::"+source.getHeight());
        	 int width=source.getWidth();
        	 int height=source.getHeight();
             Paint paint = new Paint();
             paint.setAntiAlias(true);
             paint.setColor(Color.WHITE);
             Bitmap clipped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
             Canvas canvas = new Canvas(clipped);
             canvas.drawRoundRect(new RectF(0, 0, width,
            		 height),
            		 width/2, height/2,
                     paint);
             paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
             canvas.drawBitmap(source, 0, 0, paint);
             if (source != null && !source.isRecycled()) {
             	source.recycle();
                 System.gc();
             }
             iv.setImageBitmap(clipped);
    	}
        
    }

    /**
     * Central dispatcher for every request and thread result in this class; dispatchMessage is
     * overridden, so messages are handled here directly by their what code.
     */
    private Handler handler = new Handler() {

        public void dispatchMessage(android.os.Message msg) {
            String json;
            com.galdarix.clothes.service.model.Message messageLogin;
            switch (msg.what) {
                case OTHER_LOGIN_SU:
                    dismissProgressDialog();
                    json = (String) msg.obj;
                    messageLogin = gson.fromJson(json,
                            com.galdarix.clothes.service.model.Message.class);
                    // A null code or code 400 sends the user to LoginActivity; only code 0 logs
                    // them in.
                    if (messageLogin.getCode() == null) {
                        startActivity(new Intent(MainActivity.this,
                                LoginActivity.class));
                        toast.showToast("登录失败", MainActivity.this.getBaseContext());
                    } else if (messageLogin.getCode() == 400) {
                        toast.showToast("" + messageLogin.getJsonData().toString(),
                                MainActivity.this.getBaseContext());
                        startActivity(new Intent(MainActivity.this,
                                LoginActivity.class));
                    } else if (messageLogin.getCode() == 0) {
                        // The jsonData toString output is stored with "=" changed to ":", while
                        // the user id is read separately by parsing the raw reply again; if
                        // parsing fails the model keeps whatever userID it starts with.
                        String data = messageLogin.getJsonData().toString();
                        UserAndThirdPartVO model = new UserAndThirdPartVO();
                        data = data.replace("=", ":");
                        try {
                            JSONObject json2 = new JSONObject(json);
                            JSONObject object = new JSONObject(json2.getString("jsonData"));
                            model.setUserID(object.getInt("userID"));
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                        // Remembering the external user is what lets onCreate skip the SSO login
                        // on the next launch from the same app.
                        sp.saveValue(sp.OTHER_APP_USER, userName + "");
                        // 标识为授权成功状态
                        sp.saveValue(sp.OTHER_THRID_LOGIN, "1");
                        sp.saveValue(sp.USER, model.getUserID() + "");
                        sp.saveValue(sp.OTHER_THRID_DATA, data);
                        toast.showToast("登录成功", MainActivity.this.getBaseContext());
                        // Sent to this activity's own receiver, which then runs the sync check or
                        // initData for the new user.
                        sendBroadcast(new Intent(LOGIN_SU));
                    }
                    break;
                case OTHER_LOGIN_ERROR:
                    dismissProgressDialog();
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    break;
                case GET_HEAD_SU:
                    json = (String) msg.obj;
                    messageLogin = gson.fromJson(json,
                            com.galdarix.clothes.service.model.Message.class);
                    if (messageLogin.getCode() == null) {
                    } else if (messageLogin.getCode() == 0) {
                        // The profile JSON is cached so that loadUserHead offline and
                        // GET_HEAD_ERROR can rebuild the header without a connection.
                        sp.saveValue(LOCAL_HEAD_INFO, messageLogin.getJsonData()
                                .toString());
                        AppUser user = gson.fromJson(messageLogin.getJsonData()
                                .toString(), AppUser.class);
                        txtName.setText(user.getUserName() + "");
                        // No server picture means the bundled default head, rounded locally;
                        // otherwise the full URL is saved under "<userid>_pic" and loaded.
                        if(user.getUserHeadImageUrl()==null||"".equals(user.getUserHeadImageUrl())){
                            Resources res = getResources();
                            Bitmap bitmap = BitmapFactory.decodeResource(res,
                                    R.drawable.default_head);
                            roundCorners(imageMyIcon,
                                    bitmap);
                        }else{
                            sp.saveValue(sp.getValue(sp.USER) + "_pic","" + HostSettings.CLOTHES_MANAGER + "/"
                                    + user.getUserHeadImageUrl());
                            HttpHelper.setImageRound(imageMyIcon, HostSettings.CLOTHES_MANAGER + "/"
                                            + user.getUserHeadImageUrl(),
                                    MainActivity.this.getBaseContext());
                        }
                        
                    } else {
                        toast.showToast(messageLogin.getJsonData().toString(),
                                MainActivity.this.getBaseContext());
                    }
                    break;
                // On a failed request the cached profile is used; with no cache the header keeps
                // what it already shows.
                case GET_HEAD_ERROR:
                    String localData = sp.getValue(LOCAL_HEAD_INFO);
                    if (!(localData).equals("")) {
                        AppUser user = gson.fromJson(localData,
                                AppUser.class);
                        txtName.setText(user.getUserName() + "");
                        String userHeadImageUrl = user.getUserHeadImageUrl();
                        if (userHeadImageUrl != null && !"".equals(userHeadImageUrl)) {

                            HttpHelper.setImageRound(imageMyIcon, HostSettings.CLOTHES_MANAGER + "/"
                                            + user.getUserHeadImageUrl(),
                                    MainActivity.this.getBaseContext());
                        } else {
                            Resources res = getResources();
                            Bitmap bitmap = BitmapFactory.decodeResource(res,
                                    R.drawable.no_head_pic_cion);
                            imageMyIcon.setImageBitmap(Util.roundCorners(bitmap));
                        }
                    }
                    break;
                // InitDataThread finished; this is the point where the due-care check runs.
                case INIT_SU:
                    dismissProgressDialog();
                    saveHint();
                    break;
                //初始化分类数据
                case SyncUserDataThread.SYNC_OVER:
                    // Flag 0 (sync started after a login) needs initWithApiKey here, because the
                    // login path skipped it when it opened the dialog.
                    if(flag==0){
                        PublicUtils.initWithApiKey(MainActivity.this);
                    }
                    initData();
                    break;
                case INIT_SENSE_SU:
                    String jsonSense=(String) msg.obj;
                    if(jsonSense!=null&&!jsonSense.equals("")){
                        com.galdarix.clothes.service.model.Message messageRegist=gson.fromJson(jsonSense, com.galdarix.clothes.service.model.Message.class);
                        if(messageRegist.getCode()!=null){
                            if(messageRegist.getCode()==0){
                                List<SceneInfo> myDp=gson.fromJson(messageRegist.getJsonData().toString(), new TypeToken<List<SceneInfo>>(){}.getType());
                                // A scene with id -1 named "推荐" (recommended) is put in front of
                                // the server's scenes before the list is stored through SceneDao.
                                SceneInfo sceneInfo=new SceneInfo();
                                sceneInfo.setSceneId(-1);
                                sceneInfo.setSceneName("推荐");
                                List<SceneInfo> datas=new ArrayList<SceneInfo>();
                                datas.add(sceneInfo);
                                datas.addAll(myDp);
                                // 将场景数据添加到数据库中
                                new SceneDao(getBaseContext()).addScene(datas);
                            }
                        }
                    }
                    break;
                case INIT_SENSE_ERROR:
                    break;
            }
        };
    };
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Actions are matched with endsWith, so any action string ending in one of these
            // values is handled the same way.
            if (intent.getAction().endsWith(LOGIN_SU)) {
            	// Makes the next onResume skip initScene, since initData is about to run for the
            	// new user.
            	isOncreate=true;
                if (menu.menuIsShow()) {
                    menu.closeMenu();
                }
                LOCAL_HEAD_INFO = sp.getValue(sp.USER) + "head_info";
                hasNoSyncData = Util.hasNoSyncData(MainActivity.this
                        .getBaseContext());
                if (hasNoSyncData) {
                    showSyncSureDialog(0);
                } else {
                    PublicUtils.initWithApiKey(MainActivity.this);
                    initData();
                }
            } else if (intent.getAction().endsWith("com.galdarix.clothes.user.exit")) {
                Resources res = getResources();
                Bitmap bitmap = BitmapFactory.decodeResource(res,
                        R.drawable.no_head_pic_cion);
                imageMyIcon.setImageBitmap(Util.roundCorners(bitmap));

                txtName.setText("未登录");
            } else if (intent.getAction().endsWith("com.galdarix.clothes.user.update.info")) {
                loadUserHead();
            }
        }
    };

    /**
     * Adds IndexFragment under the tag "index" as the first and current content; switchContent
     * later looks fragments up by tag.
     */
    private void initFragment() {
        fm = getSupportFragmentManager();
        /* 创建Activity主布局中FrameLayout对应的Fragment */
        FragmentTransaction ft = fm.beginTransaction();
        indexFragment = new IndexFragment();
        mContent = indexFragment;
        ft.add(R.id.content, indexFragment, "index").commit();
    }

    /* 通过点击切换不同的fragment */
    public void switchContent(Fragment from, String toTag) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = getSupportFragmentManager().findFragmentByTag(toTag);
        if (f == null) {
            f = FragmentFactory.getFragmentByTag(toTag);
            ft.hide(from).add(R.id.content, f, toTag).commit();
        } else {
            if (mContent != f) {
                ft.hide(from).show(f).commit();
            }
        }
        mContent = f;
    }

    public void menuOnCLick(View v) {
        switch (v.getId()) {
            // The head area opens login only when logged out; my data requires login, while family
            // and settings open for anyone.
            case R.id.linear_user_pic:
                String currUser = sp.getValue(sp.USER);
                if (currUser.equals("") || currUser.equals("-1")) {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.linear_my_data:
                if (userIsLogin()) {
                    Intent meIntent = new Intent(MainActivity.this,
                            MyDataActivity.class);
                    startActivity(meIntent);
                }
                break;
            case R.id.linear_family:
                Intent i = new Intent(MainActivity.this,
                        FamilyMemberActivity.class);
                startActivity(i);
                break;
            case R.id.linear_setting:
                Intent in = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(in);
                break;
        }
    }

    /**
     * Treats "" and "-1" as logged out, the same rule used across this class, and shows a hint
     * toast in that case.
     */
    private boolean userIsLogin() {
        String userId = sp.getValue(sp.USER);
        if (userId.equals("") || userId.equals("-1")) {
            toast.showToast("请先登录后操作", this.getBaseContext());
            return false;
        }
        return true;
    }

    /**
     * Back first closes the open menu. Otherwise the first press warns and clears flagQuit, and a
     * runnable posted on every press sets it back after 2000 ms, so only a second press within
     * that window reaches super and exits.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (menu.menuIsShow()) {
                menu.closeMenu();
            } else {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        flagQuit = true;
                    }
                }, 2000);
                if (flagQuit) {
                    flagQuit = false;
                    toast.showToast("再按一次退出应用", this.getBaseContext());
                } else {
                    if (toast != null) {
                        toast.cancel();
                    }
                    return super.onKeyDown(keyCode, event);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by the base activity; sets the layout, finds the menu and header views, adds the
     * first fragment and shows the default rounded head until a profile loads.
     */
    @Override
    protected void initView() {
        // 设置当前Activity的内容
        setContentView(R.layout.activity_main);

        // 获得SlideMain的实例
        menu = (SlidingMenu) findViewById(R.id.id_menu);

        imageMyIcon = (ImageView) findViewById(R.id.image_my_icon);
        txtName = (TextView) findViewById(R.id.menu_name);
        initFragment();

        Resources res = getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res,
                R.drawable.no_head_pic_cion);
        imageMyIcon.setImageBitmap(Util.roundCorners(bitmap));
    }

    @Override
    protected void updateTitleInfo() {
        imageLeft.setImageResource(R.drawable.image_more_selector);
        imageRight.setImageResource(R.drawable.image_login_selector);
        txtTitle.setText(R.string.app_name);
        imageRight.setVisibility(View.GONE);
        txtRight.setVisibility(View.GONE);
    }

    @Override
    protected void hanldeOnclik(View v) {
        if (v == imageLeft) {
            // 切换菜单显示状态
            menu.toggle();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        //初始化场景信息
    	if(!isOncreate){
    		String userId = sp.getValue(sp.USER);
            if(userId.equals("") || userId.equals("-1")){
            }else{
            	initScene();
            }
    	}
    	isOncreate=false;
    }

    /**
     * Fetches scenes with no parameters and the helper's toast flag off; the result arrives as
     * INIT_SENSE_SU or INIT_SENSE_ERROR.
     */
    private void initScene() {
        Map<String,String> params=new HashMap<String,String>();
        HttpHelper helper=new HttpHelper(getBaseContext(),handler);
        helper.setToastFlag(false);
        helper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/sceneInfo/sceneInfo", params,INIT_SENSE_SU, INIT_SENSE_ERROR);
    }

    /**
     * The sync thread starts from the dialog's cancel listener and reports SYNC_OVER to handler,
     * which then runs initData.
     */
    private void showSyncSureDialog(int flag) {
        this.flag = flag;
        rSureDialog = new UserSureDialog(MainActivity.this);
        rSureDialog.showMessage("检测到有未同步的离线数据，是否同步",
                "同步");
        rSureDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                // 同步离线数据并显示进度条
                SyncUserDataThread thread = new SyncUserDataThread(
                        MainActivity.this.getBaseContext(), MainActivity.this.handler);
                thread.start();
                showProgressDialog();
            }
        });

    }

    /**
     * Shows progress and loads the user's data on a background thread; INIT_SU dismisses the
     * progress and runs saveHint.
     */
    private void initData() {
        String userId = sp.getValue(sp.USER);
        PublicUtils.initWithApiKey(MainActivity.this);
        showProgressDialog();
        InitDataThread thread = new InitDataThread(handler, userId,
                MainActivity.this.getBaseContext());
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the app as no longer running, the counterpart of the flag set in onCreate.
        StaticValue.isRuning = false;
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onPause() {
        // Pairs with MobclickAgent.onResume so analytics sessions open and close with the screen.
        MobclickAgent.onPause(this);
        super.onPause();
    }
}
