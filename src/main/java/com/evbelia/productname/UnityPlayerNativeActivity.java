/*
 * Hosts an embedded Unity player as a 3D fitting room and lays native controls over it, which
 * drive the scene through UnityPlayer.UnitySendMessage calls to the "3DRoom" object. onCreate
 * embeds the player view and starts a thread that fetches the try-on list for the intent's
 * goods_id; that result is forwarded to Unity. Background threads and HttpHelper requests report
 * back as Messages, and the shared handler switches on their what codes to update toasts, the
 * progress dialog and the clothing popup. ClothsGoodIDs, GetClothState, ClothCount and
 * HumanLoadedOver have no caller in this class and write into shared fields; myOnClick must set
 * collectionOrCollocation before ClothsGoodIDs runs, and currClothesCount gates the buy, save and
 * collect buttons. Lifecycle, key and touch events are passed on to the UnityPlayer.
 */
package com.evbelia.productname;

import com.galdarix.clothes.value.HostSettings;
import android.annotation.SuppressLint;
import android.app.NativeActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.galdarix.clothes.R;
import com.galdarix.clothes.adapter.ClothGridAdapter;
import com.galdarix.clothes.dialog.CustomProgressDialog;
import com.galdarix.clothes.dialog.SureAndCancelDialog;
import com.galdarix.clothes.thread.Down3DClothesThread;
import com.galdarix.clothes.thread.Down3DTestListThread;
import com.galdarix.clothes.ui.ChooseBuyActivity;
import com.galdarix.clothes.ui.ShareActivity;
import com.galdarix.clothes.ui.view.MyToast;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.PublicUtils;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.galdarix.clothes.utl.Util;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The suppression covers the anonymous Handler field below, which holds an implicit reference to
 * this activity.
 */
@SuppressLint("HandlerLeak")
public class UnityPlayerNativeActivity extends NativeActivity implements
        LeftView.HideBtn, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Created in onCreate; every lifecycle and input override dereferences it.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * Screen width in pixels, read once in onCreate; it is the basis for grid cell width and for
     * centring a tapped cell.
     */
    private int mWidthPixels;
    private FrameLayout container;
    /**
     * Native overlay that hide and sh toggle; it starts hidden because onCreate calls hide.
     */
    private RelativeLayout relaContent;
    public ImageView imageLeft;
    private Gson gson;
    private SureAndCancelDialog rSureDialog;
    /**
     * Written only by GetClothState; it starts at 0, so buy and collect are refused until a count
     * arrives.
     */
    private int currClothesCount;
    private SharedPreferencesUtil sp;
    /**
     * Last list delivered by DOWN_3D_CLOTHES_SU; both the grid adapter and the item click listener
     * read it.
     */
    private List<ClothBean> list3D;
    /**
     * figurePop and heightPop are built once in onCreate; clothPop is rebuilt on each successful
     * clothes download.
     */
    private PopupWindow figurePop, heightPop, clothPop;
    private View figureView, heightView, clothView;
    private Button btnFigure, btnHeight;
    /**
     * Null whenever no dialog is showing; see showProgressDialog and dismissProgressDialog.
     */
    public CustomProgressDialog progressDialog;
    private RadioGroup groupCloth;

    /**
     * Passed to HttpHelper as success and error codes and returned as msg.what; each must differ
     * from every other case label in the handler's switch, since duplicate constant labels do not
     * compile.
     */
    public static final int ADD_COLLECTION_SU = 1001;
    public static final int ADD_COLLECTION_ERROR = 1002;
    public static final int SAVE_COLLOCATION_SU = 10013;
    public static final int SAVE_COLLOCATION_ERROR = 10014;

    /**
     * Created during construction, so it is bound to the main thread's looper and every case runs
     * on the UI thread, where toasts and views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_COLLECTION_SU:

                    dismissProgressDialog();
                    // msg.obj is the response body, parsed with Gson; a null code only dismisses
                    // the dialog, code 0 shows the first toast, and any other code shows the
                    // server's jsonData text.
                    String jsonAddCollection = (String) msg.obj;
                    com.galdarix.clothes.service.model.Message messageAddCollection = gson.fromJson(jsonAddCollection, com.galdarix.clothes.service.model.Message.class);
                    if (messageAddCollection.getCode() == null) {
                        dismissProgressDialog();
                    } else if (messageAddCollection.getCode() == 0) {

                        MyToast.show(getBaseContext(), "收藏成功！", Toast.LENGTH_SHORT);
                    } else {

                        Toast.makeText(getBaseContext(), messageAddCollection.getJsonData().toString(), Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();
                    }
                    break;
                // Reached through ClothCount("-1"); it reveals the overlay.
                case -1:
                    sh();
                    break;
                case ADD_COLLECTION_ERROR:
                    MyToast.show(getBaseContext(), "收藏失败！", Toast.LENGTH_SHORT);
                    dismissProgressDialog();
                    break;
                case Down3DTestListThread.DOWN_TEST_LIST_SU:
                    // The try-on list string is passed unchanged to androidComing.
                    UnityPlayer.UnitySendMessage("3DRoom", "androidComing", (String) msg.obj);
                    break;
                case Down3DTestListThread.DOWN_TEST_LIST_ER:

                    Toast.makeText(UnityPlayerNativeActivity.this, "该衣物无法试穿", Toast.LENGTH_SHORT).show();

                    break;
                case Down3DClothesThread.DOWN_3D_CLOTHES_SU:
                    // list3D is replaced even when the new list is null or empty; in that case a
                    // toast is shown and no popup is built.
                    list3D = (List<ClothBean>) msg.obj;
                    if (list3D == null || list3D.size() == 0) {

                        Toast.makeText(getBaseContext(), "没有相应的衣物", Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();

                    } else {
                        createClothPop();
                        dismissProgressDialog();
                    }

                    break;
                case Down3DClothesThread.DOWN_3D_CLOTHES_ER:

                    Toast.makeText(getBaseContext(), "没有相应的衣物", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();

                    break;
                case SAVE_COLLOCATION_SU:
                    // The dialog is dismissed before the code is checked, so a null code ends with
                    // no toast at all.
                    String jsonSaveDpOther = (String) msg.obj;
                    com.galdarix.clothes.service.model.Message messageSavedpOther = gson.fromJson(jsonSaveDpOther, com.galdarix.clothes.service.model.Message.class);

                    dismissProgressDialog();
                    if (messageSavedpOther.getCode() != null) {
                        if (messageSavedpOther.getCode() == 0) {

                            Toast.makeText(getBaseContext(), "保存搭配成功", Toast.LENGTH_SHORT).show();
                        } else {

                            Toast.makeText(getBaseContext(), messageSavedpOther.getJsonData().toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

                case SAVE_COLLOCATION_ERROR:
                    Toast.makeText(getBaseContext(), "保存搭配失败", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Pixel gap between grid cells; showGridCloth subtracts it once from the total width because n
     * cells have n-1 gaps.
     */
    private int hSpacing = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        sp = new SharedPreferencesUtil(getBaseContext());
        gson = new Gson();
        // Releases the window surface that NativeActivity would otherwise take, so the UnityPlayer
        // view added to container does the drawing.
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGB_565);
        mWidthPixels = this.getResources().getDisplayMetrics().widthPixels;
        mUnityPlayer = new UnityPlayer(this);
        // If the Unity settings lack "hide_status_bar", the default true makes the window
        // fullscreen.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_test_cloth_main);

        mUnityPlayer.requestFocus();
        // First-run hint: the key name is stored as its own value, so later launches read a
        // non-empty string and skip the hint.
        if (sp.getValue(sp.RUN_HINT) == null
                || "".equals(sp.getValue(sp.RUN_HINT))) {
            PublicUtils.showHint(this, 3);
            sp.saveValue(sp.RUN_HINT, sp.RUN_HINT);
        }
        // String.valueOf turns a missing extra into the four-letter string "null", which is then
        // passed to the thread.
        String goods_id = String.valueOf(getIntent().getSerializableExtra(
                "goods_id"));
        // Runs asynchronously; the result comes back as DOWN_TEST_LIST_SU or DOWN_TEST_LIST_ER.
        Down3DTestListThread thread = new Down3DTestListThread(goods_id,
                handler);
        thread.start();
        // initView must run before addUnityView and hide, because both use the views it looks up.
        initView();
        addUnityView();
        hide();
        btnFigure = (Button) findViewById(R.id.btn_figure);
        btnHeight = (Button) findViewById(R.id.btn_height);
        groupCloth = (RadioGroup) findViewById(R.id.radio_group);
        groupCloth.setOnCheckedChangeListener(this);
        imageLeft = (ImageView) findViewById(R.id.iv_left);
        imageLeft.setImageResource(R.drawable.image_close_selector);
        imageLeft.setOnClickListener(this);
        // Both popups are built once here and only shown later; their show methods need btnFigure
        // and btnHeight, which are looked up above.
        createFiguretPop();
        createHeightPop();
        // On mobile data a confirm dialog appears; cancelling with the CANCEL_FLAG button finishes
        // the activity, and any other flag keeps it open.
        if (Util.isMOBILEConnected(getBaseContext())) {
            rSureDialog = new SureAndCancelDialog(this);
            rSureDialog.showMessage("建议在WiFi环境下使用试衣间，是否继续？",
                    "是", "否");
            rSureDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    switch (rSureDialog.getBtnFlag()) {
                        case SureAndCancelDialog.CANCEL_FLAG:
                            finish();
                            break;
                        default:
                            break;
                    }

                }
            });

        }
    }

    /**
     * Reveals the overlay 800 ms later through the handler, so it runs on the UI thread.
     */
    public void HumanLoadedOver() {

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                UnityPlayerNativeActivity.this.sh();

            }
        }, 800);

    }

    public void TShowStart() {
    }

    /**
     * A stored user of "" or "-1" counts as logged out and produces a toast; any other value
     * returns true.
     */
    private boolean userIsLogin() {
        String userId = sp.getValue(sp.USER);
        boolean isLogin = false;
        if (!userId.equals("") && !userId.equals("-1")) {
            isLogin = true;
        } else {
            Toast.makeText(getBaseContext(), "请先登录后操作", Toast.LENGTH_SHORT).show();
        }
        return isLogin;
    }

    // 0是收藏 1是搭配 2是购买
    private int collectionOrCollocation = -1;

    /**
     * Takes comma-separated ids and acts according to collectionOrCollocation; with -1 nothing
     * beyond the empty check happens.
     */
    public void ClothsGoodIDs(String goods_id) {
        if (goods_id == null || goods_id.equals("")) {
            Toast.makeText(getBaseContext(), "请先添加试衣", Toast.LENGTH_SHORT).show();
        } else {
            if (collectionOrCollocation == 0) {// 收藏

                addCollection(goods_id);

            } else if (collectionOrCollocation == 1) {// 搭配

                // For example "12,34" splits into 2 ids and is saved, "12" is rejected as too few,
                // and six ids are rejected as too many.
                String[] cloths = goods_id.split(",");
                if (cloths != null && cloths.length == 1) {
                    Toast.makeText(getBaseContext(), "搭配至少两件以上", Toast.LENGTH_SHORT).show();
                } else if (cloths != null && cloths.length > 5) {
                    Toast.makeText(getBaseContext(), "搭配最多五件衣物", Toast.LENGTH_SHORT).show();
                } else {
                    // The whole comma string is sent as clothesid; the result returns to the
                    // handler as SAVE_COLLOCATION_SU or SAVE_COLLOCATION_ERROR.
                    Map<String, String> paramsOther = new HashMap<String, String>();
                    paramsOther.put("clothesid", "" + goods_id);
                    paramsOther.put("sceneid", "-1");
                    paramsOther.put("userid", "" + sp.getValue(sp.USER));
                    paramsOther.put("collocationtype", "第三方");
                    HttpHelper otherSave = new HttpHelper(getBaseContext(),
                            handler);
                    otherSave
                            .connectUrl(
                                    HostSettings.CLOTHES_MANAGER + "/api/collocationInfo/addCollocationInfo",
                                    paramsOther, SAVE_COLLOCATION_SU,
                                    SAVE_COLLOCATION_ERROR);

                    showProgressDialog();
                }

            } else if (collectionOrCollocation == 2) {// 购买

                // The unsplit comma string is passed to ChooseBuyActivity as the "ids" extra.
                String[] cloths = goods_id.split(",");
                if (cloths != null && cloths.length == 0) {
                    Toast.makeText(getBaseContext(), "请试穿您要购买的衣物", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, ChooseBuyActivity.class);
                    intent.putExtra("ids", "" + goods_id);
                    startActivity(intent);
                }

            }
        }
    }

    public void GetClothState(String json) {
        // Parsed with fastjson; for example {"count":3} gives 3, while an absent or non-numeric
        // count makes Integer.parseInt throw NumberFormatException.
        String count = JSON.parseObject(json).getString("count");
        currClothesCount = Integer.parseInt(count);
    }

    /**
     * Opens ShareActivity with the given path as "share_path".
     */
    public void ShotPicPath(String path) {

        Intent intent = new Intent();
        intent.setClass(getBaseContext(), ShareActivity.class);
        intent.putExtra("share_path", path);
        startActivity(intent);
    }

    /**
     * 展示搭配
     *
     * @param gridView
     * @param mScrollView
     */
    private void showGridCloth(final GridView gridView,
                               final HorizontalScrollView mScrollView) {

        // The adapter wraps list3D, and the grid is sized so that every item sits in one row
        // inside the HorizontalScrollView.
        ClothGridAdapter clothGridAdapter = new ClothGridAdapter(
                getBaseContext(), list3D);
        gridView.setAdapter(clothGridAdapter);

        // Width is count*(cell+gap)-gap; for example, with a 1080 px screen and 5 items,
        // 1080/4=270, plus 10 is 280, times 5 is 1400, minus 10 gives 1390 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (gridView.getCount() * (mWidthPixels / 4 + hSpacing))
                        - hSpacing, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params); // 设置GridView布局参数
        gridView.setColumnWidth(mWidthPixels / 4);// 每个表格的宽度
        gridView.setHorizontalSpacing(hSpacing); // 水平方向每个表格之间的间距
        gridView.setStretchMode(GridView.NO_STRETCH);
        // One column per item keeps the grid to a single row.
        gridView.setNumColumns(gridView.getCount()); // 设置列的数量

        // 点击选中 滚动到中间
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Scrolls so the tapped cell is centred; for example, left 560 and width 270 give
                // 560+135-540=155.
                int scrollX = (int) ((view.getLeft() + (view.getWidth() / 2.0))
                        - (mWidthPixels / 2.0));
                mScrollView.smoothScrollTo(scrollX, 0);
                // position indexes list3D, the list the adapter was built from; an empty
                // getClothByType value shows a toast instead of messaging Unity.
                ClothBean cloth = list3D.get(position);
                String param = cloth.getClothByType();
                if (!StringUtils.isEmpty(param)) {
                    UnityPlayer.UnitySendMessage("3DRoom", "LoadClothByType",
                            param);
                    Log.i("tag", "param=" + param);
                } else {
                    Toast.makeText(getBaseContext(), "参数为空", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Buy, save and collect store the pending action in collectionOrCollocation and then send
     * GetClothGoodsID, so ClothsGoodIDs later acts on that action.
     */
    public void myOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                Toast.makeText(this, "开始截屏~", Toast.LENGTH_SHORT).show();
                UnityPlayer.UnitySendMessage("3DRoom", "ShotScreen", "");
                break;
            case R.id.btn_buy:
                if (currClothesCount == 0) {
                    Toast.makeText(getBaseContext(), "无衣物购买", Toast.LENGTH_SHORT).show();
                } else {
                    collectionOrCollocation = 2;
                    UnityPlayer.UnitySendMessage("3DRoom", "GetClothGoodsID", "");
                }
                break;
            case R.id.btn_save_dp:
                if (userIsLogin()) {
                    // The 2 to 5 range is checked here against the count and checked again on the
                    // actual ids in ClothsGoodIDs.
                    if (currClothesCount < 2) {
                        Toast.makeText(getBaseContext(), "搭配至少2件衣物", Toast.LENGTH_SHORT).show();
                    } else if (currClothesCount > 5) {
                        Toast.makeText(getBaseContext(), "搭配最多5件衣物", Toast.LENGTH_SHORT).show();
                    } else {
                        collectionOrCollocation = 1;
                        UnityPlayer.UnitySendMessage("3DRoom", "GetClothGoodsID", "");
                    }
                }

                break;
            case R.id.btn_figure:
                // The backgrounds are swapped so that only the button whose popup is opening looks
                // pressed.
                btnFigure.setBackgroundResource(R.drawable.figure_press);
                btnHeight.setBackgroundResource(R.drawable.height_normal);
                showPopFigure();
                break;
            case R.id.btn_height:
                btnFigure.setBackgroundResource(R.drawable.figure_normal);
                btnHeight.setBackgroundResource(R.drawable.height_press);
                showPopHeight();
                break;
            case R.id.btn_collection:
                if (userIsLogin()) {
                    if (currClothesCount == 0) {
                        Toast.makeText(getBaseContext(), "无衣物收藏", Toast.LENGTH_SHORT).show();
                    } else {
                        collectionOrCollocation = 0;
                        UnityPlayer.UnitySendMessage("3DRoom", "GetClothGoodsID", "");
                    }
                }

                break;
            case R.id.btn_clean:
                UnityPlayer.UnitySendMessage("3DRoom", "ClearHumanCloth", "");
                break;
            case R.id.btn_cat_walk:
                // The overlay is hidden for the catwalk; TShowOver shows it again 800 ms later.
                hideBtn();
                UnityPlayer.UnitySendMessage("3DRoom", "TShowEvent", "");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // "-1" is a sentinel: when the checked id matches no button, for example after the group
        // is cleared, nothing is downloaded.
        String type = "-1";
        switch (group.getCheckedRadioButtonId()) {
            case R.id.radio_1:
                type = "duanxiu";
                break;
            case R.id.radio_2:
                type = "xiongzhao";
                break;
            case R.id.radio_3:
                type = "dayi";
                break;
            case R.id.radio_4:
                type = "qunzi";
                break;
            case R.id.radio_5:
                type = "waitao";
                break;
            case R.id.radio_6:
                type = "changxiu";
                break;
            case R.id.radio_7:
                type = "neiku";
                break;
            case R.id.radio_8:
                type = "kuzi";
                break;
            case R.id.radio_9:
                type = "bao";
                break;
            case R.id.radio_10:
                type = "xiezi";
                break;

            default:
                break;
        }
        if (!type.equals("-1")) {
            // Results come back as DOWN_3D_CLOTHES_SU or DOWN_3D_CLOTHES_ER, and both handler
            // cases dismiss the dialog shown below.
            Down3DClothesThread thread = new Down3DClothesThread("", type,
                    handler);
            thread.start();
            showProgressDialog();
        }
    }

    /**
     * Posts the user and the comma-separated clothes ids; the handler receives ADD_COLLECTION_SU
     * or ADD_COLLECTION_ERROR.
     */
    private void addCollection(String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appuserid", "" + sp.getValue(sp.USER));
        params.put("clothesid", "" + id);
        // 网络请求，封装在HttpHelper类
        HttpHelper httpThread = new HttpHelper(getBaseContext(), handler);
        httpThread.connectUrl(
                HostSettings.CLOTHES_MANAGER + "/api/favorite/add",
                params, ADD_COLLECTION_SU, ADD_COLLECTION_ERROR);
        showProgressDialog();
    }

    /**
     * 身高
     */
    private void createHeightPop() {
        // 取得菜单布局
        heightView = getLayoutInflater().inflate(R.layout.pop_height, null);

        // 第一个参数：菜单布局 第二个参数：菜单宽度 第三个参数：菜单高度
        heightPop = new PopupWindow(heightView,
                getResources().getDisplayMetrics().widthPixels,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // 设置popupwindow背景
        heightPop.setBackgroundDrawable(new BitmapDrawable());
        // 点击popupwindow 外侧区域能关闭popupwindow
        heightPop.setOutsideTouchable(true);

        final TextView txtHeight = (TextView) heightView
                .findViewById(R.id.txt_height);
        SeekBar seekHeight = (SeekBar) heightView.findViewById(R.id.seek_height);
        seekHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Integer division maps progress to height; for example, progress 41 gives
                // 150+20=170 and sends "shengao/170".
                int height = 150 + (progress / 2);
                txtHeight.setText(height + "");
                UnityPlayer.UnitySendMessage("3DRoom", "SetBody", "shengao/" + height);
            }
        });

    }

    /**
     * x is the button's left minus the popup width, which is the full screen width, and y is 30 dp
     * below the button's top.
     */
    private void showPopHeight() {
        // 设置菜单显示的位置
        int[] location = new int[2];
        btnHeight.getLocationOnScreen(location);
        heightPop.showAtLocation(btnHeight, Gravity.NO_GRAVITY, location[0] - heightPop.getWidth(), location[1] + Util.dip2px(getBaseContext(), 30));// 设置layout在PopupWindow中显示的位置
    }

    /**
     * 衣物
     */
    private void createClothPop() {
        // 取得菜单布局
        clothView = getLayoutInflater().inflate(R.layout.pop_3d_cloth, null);

        // 第一个参数：菜单布局 第二个参数：菜单宽度 第三个参数：菜单高度
        clothPop = new PopupWindow(clothView,
                getResources().getDisplayMetrics().widthPixels,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        // 设置popupwindow背景
        clothPop.setBackgroundDrawable(new BitmapDrawable());
        // 点击popupwindow 外侧区域能关闭popupwindow
        clothPop.setOutsideTouchable(true);

        final HorizontalScrollView mScrollView = (HorizontalScrollView) clothView
                .findViewById(R.id.mScrollView);
        mScrollView.setHorizontalScrollBarEnabled(false);
        GridView clothGrid = (GridView) clothView.findViewById(R.id.grid_cloth);
        showGridCloth(clothGrid, mScrollView);

        // 设置菜单显示的位置
        int[] location = new int[2];
        btnHeight.getLocationOnScreen(location);
        clothPop.showAtLocation(btnHeight, Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置

    }

    /**
     * 体型
     */
    private void createFiguretPop() {
        // 取得菜单布局
        figureView = getLayoutInflater().inflate(R.layout.pop_figure, null);

        // 第一个参数：菜单布局 第二个参数：菜单宽度 第三个参数：菜单高度 以下为测量的seekbar的高度，按需设定
        int width = getResources().getDisplayMetrics().widthPixels;
        // Popup height is (width-40dp)/3+80dp; for example, at a 1080 px width and density 3,
        // (1080-120)/3+240=560 px.
        int seekHeight = ((width - (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
                        .getDisplayMetrics())) / 3)
                + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                80, getResources().getDisplayMetrics());
        figurePop = new PopupWindow(figureView, width, seekHeight, true);
        // 设置popupwindow背景
        figurePop.setBackgroundDrawable(new BitmapDrawable());
        // 点击popupwindow 外侧区域能关闭popupwindow
        figurePop.setOutsideTouchable(true);

        final TextView txtBust = (TextView) figureView
                .findViewById(R.id.txt_bust);
        SeekBar seekBust = (SeekBar) figureView.findViewById(R.id.seek_bust);
        seekBust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The cast truncates; for example, progress 25 gives 60+20=80 and sends
                // "xiongwei/80".
                int bust = (int) (60 + (progress * 0.8));
                txtBust.setText(bust + "");
                UnityPlayer.UnitySendMessage("3DRoom", "SetBody", "xiongwei/" + bust);

            }
        });

        final TextView txtWaist = (TextView) figureView
                .findViewById(R.id.txt_waist);
        SeekBar seekWaist = (SeekBar) figureView.findViewById(R.id.seek_waist);
        seekWaist.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // For example, progress 3 gives 61.8, which truncates to 61.
                int waist = (int) (60 + (progress * 0.6));
                txtWaist.setText(waist + "");
                UnityPlayer.UnitySendMessage("3DRoom", "SetBody", "yaowei/" + waist);
            }
        });

        final TextView txtHip = (TextView) figureView.findViewById(R.id.txt_hip);
        SeekBar seekHip = (SeekBar) figureView.findViewById(R.id.seek_hip);
        seekHip.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // For example, progress 50 gives 70+30=100 and sends "tunwei/100".
                int hip = (int) (70 + (progress * 0.6));
                txtHip.setText(hip + "");
                UnityPlayer.UnitySendMessage("3DRoom", "SetBody", "tunwei/" + hip);
            }
        });

    }

    /**
     * Same placement rule as showPopHeight, measured from btnFigure.
     */
    private void showPopFigure() {
        // 设置菜单显示的位置
        int[] location = new int[2];
        btnFigure.getLocationOnScreen(location);
        figurePop.showAtLocation(btnFigure, Gravity.NO_GRAVITY, location[0] - figurePop.getWidth(), location[1] + Util.dip2px(getBaseContext(), 30));// 设置layout在PopupWindow中显示的位置
    }

    private void initView() {
        container = (FrameLayout) findViewById(R.id.container);
        relaContent = (RelativeLayout) findViewById(R.id.rela_content);
    }

    private void addUnityView() {
        // container must already be set by initView, or this dereferences null.
        container.addView(mUnityPlayer.getView());
    }

    /**
     * Same as HumanLoadedOver but with a 1000 ms delay.
     */
    public void LoadingImage() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                UnityPlayerNativeActivity.this.sh();

            }
        }, 1000);
    }

    public void TShowOver() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                UnityPlayerNativeActivity.this.sh();

            }
        }, 800);
    }

    // 回退键
    public void Backpage() {
        finish();
    }

    /**
     * The parsed value becomes msg.what with no obj, so -1 reveals the overlay, a value equal to
     * another case label runs that case without its payload, and non-numeric text throws
     * NumberFormatException.
     */
    public void ClothCount(String id) {
        Log.i("tag", "c=" + id);
        handler.sendEmptyMessage(Integer.parseInt(id));

    }

    @Override
    protected void onDestroy() {
        // The Unity player is shut down before the activity's own teardown.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    // onPause()는 어떠한 이유에서건 잠시 중단되었을 때 불려진다. 스크린 꺼짐, 다이얼로그 띄움, 다른 액티비티 띄움 등 ...
    @Override
    protected void onPause() {
        super.onPause();
        // On pause the superclass runs first and then Unity pauses; on resume Unity resumes before
        // the superclass.
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        mUnityPlayer.resume();
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to Unity; others take normal dispatch, which reaches
        // onKeyDown and onKeyUp below, and those also inject into Unity.
        return event.getAction() == KeyEvent.ACTION_MULTIPLE ? mUnityPlayer.injectEvent(event) : super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public void hideBtn() {
        hide();
    }

    public void hide() {
        relaContent.setVisibility(View.GONE);
    }


    /**
     * Called by the delayed runnables and by the -1 message to make the native controls visible
     * again.
     */
    public void sh() {
        relaContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                Backpage();
                break;
            default:
                break;
        }
    }

    /**
     * 显示 ProgressDialog
     */
    public void showProgressDialog() {
        // Created lazily; calling show again before a dismiss reuses the same dialog.
        if (progressDialog == null)
            progressDialog = CustomProgressDialog.createDialog(this);

        progressDialog.show();
    }

    /**
     * 关闭ProgressDialog
     */
    public void dismissProgressDialog() {
        // Clearing the field makes the next show create a fresh dialog; when no dialog exists the
        // call does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
