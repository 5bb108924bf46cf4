/*
 * Shows a wardrobe screen with two pages: a waterfall grid of one family member's clothes, and
 * maintenance plans split into an open list and a closed list. Data comes from the server through
 * HttpHelper, whose replies arrive on the shared handler under the SEARCH, GET_SAVE and
 * DELETE_SAVE codes. It comes instead from two local stores, merged together, when the device is
 * offline or the account is the local "-1" one. Fields such as list, planList, owner, indexType,
 * opOrcl and count carry state between click handlers, the handler and the lifecycle callbacks.
 * onCreate must run initView before updataUI and initIndex, because both read the member tabs it
 * builds; onResume reloads only after initIndex has set flagInit.
 */
package com.galdarix.clothes.ui;

import com.galdarix.clothes.value.HostSettings;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdarix.clothes.R;
import com.galdarix.clothes.adapter.CustomViewPagerAdapter;
import com.galdarix.clothes.adapter.PlanAdapter;
import com.galdarix.clothes.adapter.SpinnerAdapter;
import com.galdarix.clothes.adapter.SpinnerAdapterWardrobe;
import com.galdarix.clothes.dao.ClothManagerDao;
import com.galdarix.clothes.dao.ClothNetManagerDao;
import com.galdarix.clothes.dao.FamilyMemberDao;
import com.galdarix.clothes.dao.PropertyDao;
import com.galdarix.clothes.dialog.CustomProgressDialog;
import com.galdarix.clothes.dialog.DeleteHintDialog;
import com.galdarix.clothes.model.ClothInfo;
import com.galdarix.clothes.model.LoadImageModel;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.service.model.FamilyMember;
import com.galdarix.clothes.service.model.SysClothesProperty;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.PublicUtils;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.galdarix.clothes.utl.Util;
import com.galdarix.clothes.value.StaticValue;
import com.galdarix.clothes.widget.NoScrollViewPager;
import com.galdarix.clothes.widget.TopBar;
import com.galdarix.clothes.widget.waterfall.WaterfallView1;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 衣物管理
 */
@SuppressLint("InflateParams")
public class ClothesManagerActivity extends Activity implements View.OnClickListener, WaterfallView1.OnWaterfallClickListener, AdapterView.OnItemClickListener, TopBar.OnTopBarClickListener {
    /**
     * Paired success and error codes handed to HttpHelper.connectUrl. The server reply comes back
     * as a handler message whose what value is one of these, and handleMessage dispatches on it.
     * Search, plan list and plan delete each have their own pair.
     */
    public static final int SEARCH_ER = 10002;
    public static final int SEARCH_SU = 10001;
    public static final int GET_SAVE_ER = 10004;
    public static final int GET_SAVE_SU = 10003;
    public static final int DELETE_SAVE_ER = 10006;
    public static final int DELETE_SAVE_SU = 10005;

    private Button btnBack, btnLeft, btnRight, btnSearch, btnEdit;

    private TopBar mTopBar;

    // 搜索布局
    private PopupWindow searchPop, addPop;
    /**
     * view is a dimming overlay. It is made visible whenever the search popup opens, and the
     * popup's dismiss listener hides it again.
     */
    private View view, searchView;
    private Spinner styleSp, materialSp, attributionSp, seasonSp;
    /**
     * After searchClick runs, each display list lines up by index with its property list. Position
     * 0 is the placeholder, then the no_has entry if there is one, then the rest. A spinner
     * position can therefore be used directly as an index into slist, mlist or sealist.
     */
    private List<String> styleList, materialList, attributionList, seasonList;
    private List<SysClothesProperty> slist, mlist, sealist;
    private PropertyDao pDao;

    // 主视图布局
    private LinearLayout linearTitle, linearType, linearAdd, linearSel;
    private View viewLeft, viewRight;
    private Button btnAdd, btnDel, searchBtn;
    private HorizontalScrollView scroll;
    /**
     * One underline view and one label per member tab, in the same order as fList. Tab k, vList k,
     * tvList k and fList k all refer to the same family member.
     */
    private List<View> vList;
    private List<TextView> tvList;
    private ViewPager mViewPager;
    private NoScrollViewPager mPlanPager;

    private WaterfallView1 clothManagerView;
    private List<View> viewList;

    private Button addButton;

    /**
     * Edit-mode switches for the open and closed plan lists. They are passed into each rebuilt
     * PlanAdapter, and openPlan and closePlan clear both.
     */
    private boolean opFlag = false, clFlag = false;
    private TextView closeTv, openTv, tvCou;
    private List<View> mPlanViews;
    /**
     * Maintenance mode, sent to the server as maintenancemode and passed to the local stores. 1
     * selects open plans (plan page 0, openListView); 0 selects closed plans (plan page 1,
     * closeListView).
     */
    private int opOrcl = 0;
    private Button btnStyle, btnMaterial, btnAttribution, btnSeason;
    private ListView closeListView, openListView;

    private View planView;

    // 添加方式布局
    private View scanAddView, speechAddView, manualAddView, addView;

    private List<LoadImageModel> loadList;
    private ClothManagerDao clothDao;
    private ClothNetManagerDao cnmd;
    /**
     * searchClick sets this before attaching each spinner touch listener, and those listeners read
     * it when a touch arrives. When onTouch returns true the touch is consumed.
     */
    private boolean flag = false;

    /**
     * Clothes shown in the waterfall. Entry j here becomes entry j of loadList, so the index
     * reported by onWaterfallClick can be used directly on this list.
     */
    private List<ClothesInfo> list;

    /**
     * Outer pager. Landing on page 0 resets to the first member's clothes through clothManager;
     * any other page loads the plan lists through savePlan.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            if (arg0 == 0) {
                clothManager(0);
            } else {
                savePlan(1);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Inner plan pager. Page 0 switches to open plans and page 1 to closed plans; it disables the
     * label of the active mode and reloads that mode's list.
     */
    ViewPager.OnPageChangeListener planOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
            case 0:
                opOrcl = 1;
                openTv.setEnabled(false);
                closeTv.setEnabled(true);
                getSavePlanList();
                break;

            case 1:
                openTv.setEnabled(true);
                closeTv.setEnabled(false);
                opOrcl = 0;
                getSavePlanList();
                break;
            default:
                break;
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    private Gson gson;
    private HttpHelper httpHelper;
    public CustomProgressDialog progressDialog;

    /**
     * Request code for the scan screen started from the add popup; onActivityResult matches on it.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clothes_manager);
        // The preferences helper and the stores must exist before initView, which reads the stored
        // user id and builds the member tabs from them.
        sp = new SharedPreferencesUtil(this);
        list = new ArrayList<ClothesInfo>();
        clothDao = new ClothManagerDao(this);
        cnmd = new ClothNetManagerDao(this);
        fmd = new FamilyMemberDao(ClothesManagerActivity.this);
        initView();
        setListener();
        initSearchPop();
        initAddPop();
        initBaiDuSpeech();
        // list is still empty here, so this first pass builds both pages with an empty waterfall.
        // The clothes are fetched in onResume, which runs next and loads them once initIndex has
        // set flagInit.
        updataUI(indexType);
        initIndex();
    }

    private void initView() {
        view = findViewById(R.id.view);
        mTopBar = (TopBar) findViewById(R.id.topBar);
        linearTitle = (LinearLayout) findViewById(R.id.linear_title);
        btnBack = (Button) findViewById(R.id.btn_back);

        btnLeft = (Button) findViewById(R.id.btn_left);
        btnRight = (Button) findViewById(R.id.btn_right);
        btnSearch = (Button) findViewById(R.id.btn_search);
        btnEdit = (Button) findViewById(R.id.btn_edit);
        scroll = (HorizontalScrollView) findViewById(R.id.scroll);

        linearAdd = (LinearLayout) findViewById(R.id.linear_add);
        btnAdd = (Button) findViewById(R.id.btn_add);

        mViewPager = (ViewPager) findViewById(R.id.mPager);
        tvCou = (TextView) findViewById(R.id.tv_count2);

        addButton = (Button) findViewById(R.id.clothes_manager_add);

        linearType = (LinearLayout) findViewById(R.id.linear_type);
        linearSel = (LinearLayout) findViewById(R.id.linear_sel);
        btnDel = (Button) findViewById(R.id.btn_delete);
        httpHelper = new HttpHelper(this, handler);
        gson = new Gson();
        pDao = new PropertyDao(this);

        vList = new ArrayList<View>();
        tvList = new ArrayList<TextView>();
        // A missing or empty user id is replaced by "-1", the local account. Later code calls
        // equals on the stored value, so it must not remain null.
        if (sp.getValue(sp.USER) == null || "".equals(sp.getValue(sp.USER))) {
            sp.saveValue(sp.USER, "-1");
        }
        // Tabs list the owners from the property store, then the user's family members. With no
        // entries at all, the single default member from PublicUtils is used. For the local "-1"
        // account the default member is put first, so tab 0 is that member.
        fList = pDao.getOwnerAll(sp.getValue(sp.USER));

        List<FamilyMember> temp = fmd.getAllMemberByUserId(sp.getValue(sp.USER));
        for (FamilyMember m : temp) {
            fList.add(m);
        }

        if (fList != null && fList.size() <= 0) {
            fList.add(PublicUtils.familyMember);
        } else if (sp.getValue(sp.USER).equals("-1")) {
            fList.add(0, PublicUtils.familyMember);
        }

        for (int m = 0; m < fList.size(); m++) {
            View v = getLayoutInflater().inflate(R.layout.type_txt, null);
            TextView tv = (TextView) v.findViewById(R.id.tv_type);
            View v2 = v.findViewById(R.id.view);
            tv.setText(fList.get(m).getFamilyMemberName());
            vList.add(v2);
            tvList.add(tv);
            // Copy of the loop index for the click listener to capture, so each tab reports its
            // own position.
            final int in = m;
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    for (int k = 0; k < vList.size(); k++) {
                        vList.get(k).setVisibility(View.GONE);
                        tvList.get(k).setTextColor(Color.BLACK);
                    }
                    vList.get(in).setVisibility(View.VISIBLE);
                    tvList.get(in).setTextColor(Color.rgb(255, 64, 129));
                    // indexType and owner record the chosen tab. onResume reads them back to
                    // reload, and the search reply uses them to re-highlight this member.
                    indexType = in;
                    owner = fList.get(in).getFamilyMemberId() + "";
                    getClothes("", fList.get(in).getFamilyMemberId() + "");
                }
            });
            linearType.addView(v);
        }

    }

    private void setListener() {
        btnBack.setOnClickListener(this);

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        mTopBar.setOnTopBarListener(this);
        btnDel.setOnClickListener(this);
        addButton.setOnClickListener(this);
        tvCou.setOnClickListener(this);
    }

    // 友盟统计
    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);

        // flagInit stays false until initIndex has picked a tab or the plan page, so the first
        // resume after creation loads nothing. Later resumes reload whichever page flagIndex
        // marks: false means clothes, true means plans.
        if (flagInit) {
            if (!flagIndex) {
                getClothes("", "" + owner);
            } else {
                getSavePlanList();
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * 更新界面数据
     */
    private void updataUI(int i) {

        // 设置waterfall数据源
        loadList = new ArrayList<LoadImageModel>();
        // Each cloth becomes one waterfall entry. Server items (flag true) get
        // HostSettings.CLOTHES_MANAGER put before their image path; local items keep their stored
        // URL. The caption is the level-1 property name followed by each level-2 name after a
        // space, skipping no_has names. For example, level 1 "A", level 2 "B" and level 2 no_has
        // give "A B". A property with a null level adds nothing.
        String name;
        for (int j = 0; j < list.size(); j++) {
            LoadImageModel loadImageModel = new LoadImageModel();
            if (list.get(j).isFlag()) {
                loadImageModel.flag = true;
                loadImageModel.url = HostSettings.CLOTHES_MANAGER + list.get(j).getClothesInfoImageUrl();
            } else {
                loadImageModel.flag = false;
                loadImageModel.url = list.get(j).getClothesInfoImageUrl();
            }
            name = "";
            for (int k = 0; k < list.get(j).getSysClothesPropertieList().size(); k++) {
                if (list.get(j).getSysClothesPropertieList().get(k).getClothesPropertyLevel() != null
                        && list.get(j).getSysClothesPropertieList().get(k).getClothesPropertyLevel().intValue() == 1) {
                    if (!list.get(j).getSysClothesPropertieList().get(k).getClothesPropertyName().equals(StaticValue.no_has))
                        name += list.get(j).getSysClothesPropertieList().get(k).getClothesPropertyName();
                }
                if (list.get(j).getSysClothesPropertieList().get(k).getClothesPropertyLevel() != null
                        && list.get(j).getSysClothesPropertieList().get(k).getClothesPropertyLevel().intValue() == 2) {
                    if (!list.get(j).getSysClothesPropertieList().get(k).getClothesPropertyName().equals(StaticValue.no_has))
                        name += " "
                                + list.get(j).getSysClothesPropertieList().get(k).getClothesPropertyName();
                }
            }
            loadImageModel.name = name;
            loadList.add(loadImageModel);
        }

        // Both pages are inflated anew on every call, which replaces the plan list views and the
        // plan pager too. Any plan adapter set earlier belongs to discarded views, so the plan
        // list has to be loaded again onto the new ones.
        initClothManagerView();
        initPlanView();
        viewList = new ArrayList<View>();
        viewList.add(clothManagerView);
        viewList.add(planView);
        mViewPager.setAdapter(new CustomViewPagerAdapter(this, viewList));
        mViewPager.setOnPageChangeListener(onPageChangeListener);

        delayedShow();
    }

    private void initClothManagerView() {
        // The inflated layout root is the waterfall itself. It gets this activity as its click
        // listener and the loadList just built.
        clothManagerView = (WaterfallView1) getLayoutInflater().inflate(R.layout.layout_clothes_mmanager, null);
        clothManagerView.setOnWaterfallClickListener(this);
        clothManagerView.setList(loadList, 1);
    }

    /**
     * 延迟重新设置适配器
     */
    private void delayedShow() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The runnable reads viewList when it runs, so it always installs the pages built
                // by the most recent updataUI call.
                mViewPager.setAdapter(new CustomViewPagerAdapter(ClothesManagerActivity.this, viewList));
            }
        }, 10);
    }

    /**
     * 初始化计划视图
     */
    private void initPlanView() {
        planView = getLayoutInflater().inflate(R.layout.layout_maintain_plan, null);
        openTv = (TextView) planView.findViewById(R.id.plan_open);
        closeTv = (TextView) planView.findViewById(R.id.plan_close);
        // The two list views are inflated separately from the plan layout. They become plan pages
        // 0 and 1, open then closed, matching the opOrcl mapping.
        openListView = (ListView) getLayoutInflater().inflate(R.layout.list_plan, null);
        closeListView = (ListView) getLayoutInflater().inflate(R.layout.list_plan, null);
        openListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        closeListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        viewLeft = planView.findViewById(R.id.view_left);
        viewRight = planView.findViewById(R.id.view_right);

        mPlanPager = (NoScrollViewPager) planView.findViewById(R.id.plan_pager);
        mPlanViews = new ArrayList<View>();
        mPlanViews.add(openListView);
        mPlanViews.add(closeListView);
        mPlanPager.setAdapter(new CustomViewPagerAdapter(this, mPlanViews));
        mPlanPager.setOnPageChangeListener(planOnPageChangeListener);

        openListView.setOnItemClickListener(this);
        closeListView.setOnItemClickListener(this);

    }

    /**
     * Returns true as soon as any network reported by the connectivity service is in the CONNECTED
     * state. A missing service or a null network array counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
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
     * 获取开设、关闭计划
     */
    private void getSavePlanList() {
        // The edit button is hidden when a real account is offline. Otherwise it is shown with its
        // edit label, which also replaces a cancel label left over from an earlier edit session.
        if (!isNetworkAvailable(this) && !sp.getValue(sp.USER).equals("-1")) {
            btnEdit.setVisibility(View.GONE);
        } else {
            btnEdit.setVisibility(View.VISIBLE);
            btnEdit.setText(getResources().getString(R.string.cloth_editor));
        }
        // A freshly loaded list starts with nothing chosen, so the delete and select-all bar is
        // hidden.
        linearSel.setVisibility(View.GONE);
        // The local "-1" account has no server plans (the server knows no user "-1"): its plans
        // come from the local stores as offline, matching the local delete on SURE_DELETE.
        if (!Util.isServerUser(this)) {
            String appuserid;
            if (sp.getValue(sp.USER) == null || "".equals(sp.getValue(sp.USER))) {
                appuserid = "-1";
            } else {
                appuserid = sp.getValue(sp.USER);
            }
            // Offline (or logged out), plans come from the cached network store and the local store
            // for this maintenance mode and are merged in that order.
            planList = cnmd.getClothInfoListByCode(appuserid, opOrcl + "");
            List<ClothesInfo> tempList = clothDao.getClothInfoListByCode(appuserid, opOrcl + "");
            for (ClothesInfo info : tempList) {
                planList.add(info);
            }
            // Open plans (1) hide the edit button, while closed plans (0) keep the visibility set
            // above. Both modes show a toast for an empty list and still rebuild the adapter, so
            // old rows disappear.
            switch (opOrcl) {
            case 0:
                if (planList.size() <= 0) {
                    Toast.makeText(this, getResources().getString(R.string.no_has_close_plan), 2000).show();
                }
                closePlan();
                break;

            case 1:
                btnEdit.setVisibility(View.GONE);
                if (planList.size() <= 0) {
                    Toast.makeText(this, getResources().getString(R.string.no_has_open_plan), 2000).show();
                }
                openPlan();
                break;

            default:
                break;
            }
            return;
        }
        // Online path. The reply arrives in handler as GET_SAVE_SU or GET_SAVE_ER, and GET_SAVE_SU
        // fills the plan list for the same opOrcl mode used here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appuserid", sp.getValue(sp.USER) + "");
        params.put("maintenancemode", opOrcl + "");
        showProgressDialog();
        httpHelper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/clothes/maintenance", params, GET_SAVE_SU, GET_SAVE_ER);

    }

    /**
     * 搜索视图初始化
     */
    private void initSearchPop() {
        searchView = getLayoutInflater().inflate(R.layout.pop_search, null);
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
        // The popup spans the full screen width and is 305 dp tall, with the 305 dp converted to
        // pixels for the current density. It is focusable, and with the background drawable set,
        // touches outside it close it.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 305, getResources().getDisplayMetrics());
        searchPop = new PopupWindow(searchView, width, height, true);
        searchPop.setBackgroundDrawable(new BitmapDrawable());
        searchPop.setOutsideTouchable(true);
        searchPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                view.setVisibility(View.GONE);

            }
        });
    }

    private SpinnerAdapterWardrobe spAdapter;
    private DialogRecognitionListener mRecognitionListener;

    /**
     * 显示搜索视图
     */
    private void searchClick() {
        // A static flag on the adapter class is cleared before new adapters are built for this
        // popup.
        SpinnerAdapterWardrobe.flag = false;
        view.setVisibility(View.VISIBLE);
        searchPop.showAsDropDown(linearTitle);
        // The spinners are refilled from the property store each time the popup opens. Group "3"
        // feeds style, "4" feeds material and "5" feeds season.
        slist = pDao.getPropertyModels("3");
        mlist = pDao.getPropertyModels("4");
        sealist = pDao.getPropertyModels("5");

        // A placeholder property with id -1 is prepended to each property list, next to the
        // placeholder text at position 0 of each display list. Spinner position 0 therefore means
        // no filter in searchConfirm.
        SysClothesProperty tempSp = new SysClothesProperty();
        tempSp.setClothesPropertyId(-1);
        tempSp.setClothesPropertyName("请选择");

        styleList = new ArrayList<String>();
        SysClothesProperty temp = null;
        // Inside these loops, sp is the property, not the preferences field. The no_has entry
        // moves to the front of both lists. For example, slist [A, none, B] gives styleList [none,
        // A, B], and after the remove and re-add slist is [none, A, B]. The placeholder then makes
        // both [placeholder, none, A, B].
        for (SysClothesProperty sp : slist) {
            if (StaticValue.no_has.equals(sp.getClothesPropertyName())) {
                temp = sp;
                styleList.add(0, sp.getClothesPropertyName() + "");
            } else {
                styleList.add(sp.getClothesPropertyName() + "");
            }
        }

        if (temp != null) {
            slist.remove(temp);
            slist.add(0, temp);
        }

        // When the store has no styles, only the display list gets a fallback entry: it becomes
        // [placeholder, fallback] while slist is just [placeholder]. The size check in
        // searchConfirm stops position 1 from indexing past slist.
        if (styleList == null || styleList.size() <= 0) {
            styleList = new ArrayList<String>();
            styleList.add("暂无款式");
        }

        slist.add(0, tempSp);
        styleList.add(0, "请选择");
        spAdapter = new SpinnerAdapterWardrobe(this, styleList);
        styleSp.setAdapter(spAdapter);
        materialList = new ArrayList<String>();

        temp = null;
        for (SysClothesProperty sp : mlist) {
            if (StaticValue.no_has.equals(sp.getClothesPropertyName())) {
                materialList.add(0, sp.getClothesPropertyName() + "");
                temp = sp;
            } else {
                materialList.add(sp.getClothesPropertyName() + "");
            }
        }

        if (temp != null) {
            mlist.remove(temp);
            mlist.add(0, temp);
        }

        if (materialList == null || materialList.size() <= 0) {
            materialList = new ArrayList<String>();
            materialList.add("暂无材质");
        }
        mlist.add(0, tempSp);
        materialList.add(0, "请选择");
        spAdapter = new SpinnerAdapterWardrobe(this, materialList);
        materialSp.setAdapter(spAdapter);

        attributionList = new ArrayList<String>();
        // Members are rebuilt the same way as in initView, with no placeholder, so attribution
        // position k is fList index k. While the members are unchanged it is also tab k, and
        // searchConfirm relies on this when it copies the position into indexType.
        fList = pDao.getOwnerAll(sp.getValue(sp.USER));

        List<FamilyMember> tempF = fmd.getAllMemberByUserId(sp.getValue(sp.USER));
        for (FamilyMember m : tempF) {
            fList.add(m);
        }
        if (fList != null && fList.size() <= 0) {
            fList.add(PublicUtils.familyMember);
        } else if (sp.getValue(sp.USER).equals("-1")) {
            fList.add(0, PublicUtils.familyMember);
        }

        for (FamilyMember fm : fList) {
            attributionList.add(fm.getFamilyMemberName());
        }

        if (attributionList == null || attributionList.size() <= 0) {
            attributionList = new ArrayList<String>();
            attributionList.add("暂无归属");
        }

        // Attribution uses the plain SpinnerAdapter and has no placeholder row, so its position 0
        // is the first member rather than "no filter".
        SpinnerAdapter spAdapter1 = new SpinnerAdapter(this, attributionList);
        attributionSp.setAdapter(spAdapter1);

        seasonList = new ArrayList<String>();
        temp = null;
        for (SysClothesProperty sp : sealist) {
            if (StaticValue.no_has.equals(sp.getClothesPropertyName())) {
                seasonList.add(0, sp.getClothesPropertyName() + "");
                temp = sp;
            } else {
                seasonList.add(sp.getClothesPropertyName() + "");
            }

        }

        if (temp != null) {
            sealist.remove(temp);
            sealist.add(0, temp);
        }

        if (seasonList == null || seasonList.size() <= 0) {
            seasonList = new ArrayList<String>();
            seasonList.add("暂无季节");
        }
        sealist.add(0, tempSp);
        seasonList.add(0, "请选择");
        spAdapter = new SpinnerAdapterWardrobe(this, seasonList);
        seasonSp.setAdapter(spAdapter);

        spAdapter = new SpinnerAdapterWardrobe(this, seasonList);
        Spinner tempS = new Spinner(this);
        tempS.setAdapter(spAdapter);

        if (slist != null && slist.size() > 0) {
            flag = false;
        } else {
            flag = true;
        }
        styleSp.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // On touch, the arrow button next to the spinner shows the pressed image on down
                // and the normal one on up. The style and season handlers return flag, so a true
                // value consumes the touch and keeps the dropdown from opening. The material and
                // attribution handlers always return false.
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    btnStyle.setBackgroundResource(R.drawable.search_down_sel);
                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    btnStyle.setBackgroundResource(R.drawable.search_down_nor);
                }
                spAdapter.setSelect(true);
                if (flag) {
                    Toast.makeText(ClothesManagerActivity.this, getResources().getString(R.string.no_has_style), 2000).show();
                }
                return flag;
            }
        });

        if (mlist != null && mlist.size() > 0) {
            flag = false;
        } else {
            flag = true;
        }
        materialSp.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    btnMaterial.setBackgroundResource(R.drawable.search_down_sel);
                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    btnMaterial.setBackgroundResource(R.drawable.search_down_nor);
                }
                spAdapter.setSelect(true);
                if (flag) {
                    Toast.makeText(ClothesManagerActivity.this, getResources().getString(R.string.no_has_m), 2000).show();
                }
                return false;
            }
        });

        if (fList != null && fList.size() > 0) {
            flag = false;
        } else {
            flag = true;
        }
        attributionSp.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnAttribution.setBackgroundResource(R.drawable.search_down_sel);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnAttribution.setBackgroundResource(R.drawable.search_down_nor);
                }
                if (flag) {
                    Toast.makeText(ClothesManagerActivity.this, getResources().getString(R.string.no_has_owner), 2000).show();
                }
                return false;
            }
        });

        if (sealist != null && sealist.size() > 0) {
            flag = false;
        } else {
            flag = true;
        }
        seasonSp.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    btnSeason.setBackgroundResource(R.drawable.search_down_sel);
                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    btnSeason.setBackgroundResource(R.drawable.search_down_nor);
                }
                spAdapter.setSelect(true);
                if (flag) {
                    Toast.makeText(ClothesManagerActivity.this, getResources().getString(R.string.no_has_season), 2000).show();
                }
                return flag;
            }
        });
    }

    /**
     * 添加方式弹窗初始化
     */
    private void initAddPop() {
        addView = getLayoutInflater().inflate(R.layout.pop_add, null);

        manualAddView = addView.findViewById(R.id.cloth_manager_manual);
        speechAddView = addView.findViewById(R.id.cloth_manager_speech);
        scanAddView = addView.findViewById(R.id.cloth_manager_scan);

        manualAddView.setOnClickListener(this);
        speechAddView.setOnClickListener(this);
        scanAddView.setOnClickListener(this);

        int width = getResources().getDisplayMetrics().widthPixels;

        // The popup height is a third of the screen width less 40 dp, plus 80 dp. For example, a
        // 1080 px width at density 3 makes 40 dp = 120 px and 80 dp = 240 px, so (1080 − 120) / 3
        // + 240 = 560 px.
        int height = (width - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
                .getDisplayMetrics())) / 3 + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources()
                .getDisplayMetrics());

        addPop = new PopupWindow(addView, width, height, true);
        addPop.setBackgroundDrawable(new BitmapDrawable());
        addPop.setOutsideTouchable(true);

    }

    private List<FamilyMember> fList;
    private FamilyMemberDao fmd;
    private SharedPreferencesUtil sp;
    /**
     * Comma-joined ids of the chosen plans, built by the delete button. It keeps a trailing comma
     * ("3,7,") that SURE_DELETE strips before sending.
     */
    String clothIds = "";
    /**
     * Index of the tab to highlight. searchConfirm sets it from the attribution spinner, and a
     * value of -1 is turned into 0 before use.
     */
    private int indexType = 0;

    /**
     * flagIndex true means the plan page is active, and onResume uses it to choose what to reload.
     * flagInit holds onResume back until initIndex has chosen the starting page.
     */
    private boolean flagIndex = false;
    private boolean flagInit = false;
    private BaiduASRDigitalDialog mDialog = null;
    /**
     * owner is the id, as text, of the family member whose clothes are shown. searchProperty is
     * the last comma-joined property filter sent to the server; SEARCH_SU reuses it to filter the
     * local clothes.
     */
    private String owner = "";
    private String searchProperty = "";

    /**
     * Without an "index" extra, the clothes page starts on tab 0, and flagInit is set only if
     * there is at least one tab. With the extra, the switch to the plan page is posted 10 ms
     * later, after the 10 ms adapter reset that delayedShow posted earlier from onCreate. That
     * reset therefore cannot put the pager back on page 0. setCurrentItem(1) then fires
     * onPageSelected, and its savePlan loads the plans.
     */
    private void initIndex() {
        String index = getIntent().getStringExtra("index");
        if (index == null || "".equals(index)) {
            flagIndex = false;
            if (vList.size() > 0) {
                indexType = 0;
                vList.get(0).setVisibility(View.VISIBLE);
                tvList.get(0).setTextColor(Color.rgb(255, 64, 129));
                owner = fList.get(0).getFamilyMemberId() + "";
                flagInit = true;
            }
        } else {
            flagIndex = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mViewPager.setCurrentItem(1);
                    btnRight.setBackgroundResource(R.drawable.top_mark_right_sel);
                    btnRight.setTextColor(Color.WHITE);
                    btnLeft.setBackgroundResource(R.drawable.top_mark_left_nor);
                    btnLeft.setTextColor(Color.rgb(255, 64, 129));
                    scroll.setVisibility(View.GONE);
                    linearAdd.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    btnSearch.setVisibility(View.GONE);
                    opOrcl = 1;

                    switch (opOrcl) {
                    case 1:
                        btnEdit.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                    }
                    flagInit = true;
                }
            }, 10);
        }

    }

    private void initBaiDuSpeech() {
        // 定义语言识别回调
        mRecognitionListener = new DialogRecognitionListener() {

            // The first recognized phrase is shown and parsed by Util.discernClothInfo. A parsed
            // cloth opens ClothInfoActivity with it under "info"; otherwise a hint toast lists the
            // kinds of words expected.
            @Override
            public void onResults(Bundle results) {
                ArrayList<String> rs = results != null ? results.getStringArrayList("results_recognition") : null;

                if (rs != null && rs.size() > 0) {

                    Toast.makeText(ClothesManagerActivity.this, rs.get(0), Toast.LENGTH_SHORT).show();
                    String input = rs.get(0);
                    ClothInfo info = Util.discernClothInfo(input);
                    if (info != null) {
                        Bundle b = new Bundle();
                        b.putSerializable("info", info);
                        Intent i = new Intent(ClothesManagerActivity.this, ClothInfoActivity.class);
                        i.putExtras(b);
                        startActivity(i);
                    } else {
                        Toast.makeText(ClothesManagerActivity.this, "未识别到“红色”、“羊绒”、“大衣”", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        };

    }

    @Override
    public void onLeftButtonClick() {
        this.finish();
    }

    @Override
    public void onRightButtonClick() {
        // Opens the search popup under the top bar without refilling the spinners, so it shows
        // whatever searchClick last loaded.
        view.setVisibility(View.VISIBLE);
        searchPop.showAsDropDown(mTopBar);
    }

    @Override
    public void onTitleClick(int flag) {
        // 1 selects the plan page and hides the member tabs, 0 selects the clothes page and shows
        // them. Moving the pager then fires the page listener if the page actually changes.
        if (flag == 1) {
            scroll.setVisibility(View.GONE);
        } else if (flag == 0) {
            scroll.setVisibility(View.VISIBLE);
        }
        mViewPager.setCurrentItem(flag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            this.finish();
            break;

        case R.id.btn_left:
            flagIndex = false;
            clothManager(0);
            break;

        case R.id.btn_right:
            // setCurrentItem fires onPageSelected only when the page changes. The explicit
            // savePlan call also covers the case where the pager is already on page 1.
            flagIndex = true;
            Log.e("clothes_mgr", "2222");
            mViewPager.setCurrentItem(1);
            savePlan(1);
            break;

        case R.id.btn_search:
            searchClick();
            break;

        case R.id.btn_edit:
            // The edit button toggles between its edit and cancel labels. A visible viewLeft marks
            // the open list as the current one, and that list's edit switch is flipped.
            if (getResources().getString(R.string.cloth_editor).equals(btnEdit.getText())) {
                btnEdit.setText(getResources().getString(R.string.cancel));
            } else {
                btnEdit.setText(getResources().getString(R.string.cloth_editor));
            }
            if (viewLeft.getVisibility() == View.VISIBLE) {
                if (!opFlag) {
                    opFlag = true;
                    linearSel.setVisibility(View.VISIBLE);
                } else {
                    opFlag = false;
                    linearSel.setVisibility(View.GONE);
                }
                // Rebuilding the adapter clears any selection, so count is reset and the label
                // shows 0.
                count = 0;
                openListView.setAdapter(new PlanAdapter(this, R.layout.item_plan, opFlag, handler, planList, 1));
            } else {
                if (!clFlag) {
                    clFlag = true;
                    linearSel.setVisibility(View.VISIBLE);
                } else {
                    linearSel.setVisibility(View.GONE);
                    clFlag = false;
                }
                count = 0;
                closeListView.setAdapter(new PlanAdapter(this, R.layout.item_plan, clFlag, handler, planList, 0));
            }
            tvCou.setText("全选（" + count + "）");
            break;

        case R.id.btn_add:
            startActivity(new Intent(this, ClothAddByScanActivity.class));
            break;

        case R.id.clothes_manager_add:
            addPop.showAtLocation(addButton, android.view.Gravity.BOTTOM, 0, 0);
            break;
        case R.id.btn_delete:
            // Builds the chosen ids: chosen plans 3 and 7 give "3,7,". With nothing chosen a toast
            // is shown; otherwise the confirmation dialog receives handler and posts SURE_DELETE
            // to it.
            clothIds = "";
            for (ClothesInfo info : planList) {
                if (info.isChoose()) {
                    clothIds += info.getClothesInfoId() + ",";
                }
            }
            if (clothIds == null || "".equals(clothIds)) {
                Toast.makeText(ClothesManagerActivity.this, "请选择衣物", 2000).show();
            } else {
                DeleteHintDialog dhd = new DeleteHintDialog(this, R.style.Transparent, handler, getResources().getString(R.string.delete_hint), -1);
                dhd.show();
            }

            break;
        case R.id.tv_count2:
            // Select-all toggle. With 5 plans and 2 chosen, the first press marks all 5 and sets
            // count to 5. The next press finds count equal to the size, clears all marks and sets
            // count to 0.
            if (count == planList.size()) {
                count = 0;
                for (ClothesInfo info : planList) {
                    info.setChoose(false);
                }
            } else {
                for (ClothesInfo info : planList) {
                    info.setChoose(true);
                }
                count = planList.size();
            }
            switch (opOrcl) {
            case 0:
                closeListView.setAdapter(new PlanAdapter(this, R.layout.item_plan, clFlag, handler, planList, 0));
                break;

            case 1:
                openListView.setAdapter(new PlanAdapter(this, R.layout.item_plan, opFlag, handler, planList, 0));
                break;
            default:
                break;
            }
            tvCou.setText("全选（" + count + "）");
            break;
        case R.id.cloth_manager_manual:
            // Each add choice closes the popup first. The scan choice waits for a result, which
            // onActivityResult handles under SCANNIN_GREQUEST_CODE.
            addPop.dismiss();
            startActivity(new Intent(this, ClothAddByScanActivity.class));
            break;
        case R.id.cloth_manager_speech:
            addPop.dismiss();
            startActivity(new Intent(this, ClothAddBySpeechActivity.class));
            break;
        case R.id.cloth_manager_scan:
            addPop.dismiss();
            Intent intent = new Intent();
            intent.setClass(ClothesManagerActivity.this, MipcaActivityCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            break;

        case R.id.search:
            searchConfirm();
            break;
        default:
            break;

        }
    }

    /**
     * 搜索确认搜索查询。
     */
    private void searchConfirm() {
        String style = "";
        String material = "";
        // This local owner hides the field of the same name; the member searched for is copied to
        // the field below, as a tab click does, so the online reply and onResume use that member.
        String owner = "";
        String season = "";

        // Position 0 is the placeholder and leaves the filter empty. The size check guards the
        // case where the display list holds a fallback entry that has no matching property.
        if (slist != null && slist.size() > styleSp.getSelectedItemPosition()) {
            if (styleSp.getSelectedItemPosition() > 0)
                style = slist.get(styleSp.getSelectedItemPosition()).getClothesPropertyId() + "";
        }

        if (mlist != null && mlist.size() > materialSp.getSelectedItemPosition()) {
            if (materialSp.getSelectedItemPosition() > 0)
                material = mlist.get(materialSp.getSelectedItemPosition()).getClothesPropertyId() + "";
        }

        if (fList != null && fList.size() > 0) {
            owner = fList.get(attributionSp.getSelectedItemPosition()).getFamilyMemberId() + "";
            // The attribution spinner has no placeholder, so its position indexes fList directly,
            // and the same position picks the tab to highlight.
            indexType = attributionSp.getSelectedItemPosition();
            this.owner = owner;
        }

        if (sealist != null && sealist.size() > seasonSp.getSelectedItemPosition()) {
            if (seasonSp.getSelectedItemPosition() > 0)
                season = sealist.get(seasonSp.getSelectedItemPosition()).getClothesPropertyId() + "";

        }
        // Joins the chosen ids. Style "12", material "30" and no season give "12,30,", which is
        // trimmed to "12,30". When a season is set there is no trailing comma to trim, and with
        // nothing chosen the result is "".
        String property = "";
        if (style != null && !"".equals(style)) {
            property += style + ",";
        }
        if (material != null && !"".equals(material)) {
            property += material + ",";
        }
        if (season != null && !"".equals(season)) {
            property += season;
        }

        if (property != null && !"".equals(property)) {
            if (",".equals(property.substring(property.length() - 1, property.length()))) {
                property = property.substring(0, property.length() - 1);
            }
        } else {
            property = "";
        }
        Log.e("clothes_mgr", "property == " + property);

        // The local "-1" account is filtered here too: the server knows no user "-1", and SEARCH_SU
        // would show all of the member's local clothes unfiltered.
        if (!Util.isServerUser(this)) {
            String appuserid;
            if (sp.getValue(sp.USER) == null || "".equals(sp.getValue(sp.USER))) {
                appuserid = "-1";
            } else {
                appuserid = sp.getValue(sp.USER);
            }
            // The cache is read with the "-1" fallback id and the local store with the raw stored
            // id, both for the member chosen in the attribution spinner.
            list = cnmd.getClothInfoList(appuserid, owner);
            List<ClothesInfo> tempList = clothDao.getClothInfoList(sp.getValue(sp.USER), owner);
            for (ClothesInfo info : tempList) {
                list.add(info);
            }

            // 按归属过滤
            List<ClothesInfo> clothList = new ArrayList<ClothesInfo>();
            // Each filter copies list and walks the copy while removing from list. This keeps
            // removals from shifting the positions being walked.
            for (ClothesInfo in : list) {
                clothList.add(in);
            }
            for (int i = 0; i < clothList.size(); i++) {
                ClothesInfo info = clothList.get(i);
                // A cloth is kept only if its belong id, as text, equals the chosen member id.
                if (!owner.equals(info.getClothesInfoBelongId() + "")) {
                    list.remove(info);
                }
            }
            Log.e("clothes_mgr", "list.sizeBelongId == " + list.size());

            // 按款式过滤
            clothList = new ArrayList<ClothesInfo>();
            for (ClothesInfo in : list) {
                clothList.add(in);
            }
            for (int i = 0; i < clothList.size(); i++) {
                ClothesInfo info = clothList.get(i);
                // A cloth stays if one of its property ids equals the chosen style id. With no
                // style chosen, any property sets flag; a cloth whose property list is empty sets
                // nothing and is removed. The material and season filters below follow the same
                // rule, and all four filters must pass.
                boolean flag = false;
                for (SysClothesProperty sys : info.getSysClothesPropertieList()) {
                    if (style != null && !"".equals(style)) {

                        if (style.equals(sys.getClothesPropertyId() + "")) {
                            flag = true;
                        }
                    } else {
                        flag = true;
                    }
                }

                if (!flag) {
                    list.remove(info);
                }
            }
            Log.e("clothes_mgr", "list.sizestyle == " + list.size());

            // 按材质过滤
            clothList = new ArrayList<ClothesInfo>();
            for (ClothesInfo in : list) {
                clothList.add(in);
            }
            for (int i = 0; i < clothList.size(); i++) {
                ClothesInfo info = clothList.get(i);
                boolean flag = false;
                for (SysClothesProperty sys : info.getSysClothesPropertieList()) {
                    if (material != null && !"".equals(material)) {
                        if (material.equals(sys.getClothesPropertyId() + "")) {
                            flag = true;
                        }
                    } else {
                        flag = true;
                    }
                }

                if (!flag) {
                    list.remove(info);
                }
            }

            // 按季节过滤
            clothList = new ArrayList<ClothesInfo>();
            for (ClothesInfo in : list) {
                clothList.add(in);
            }
            for (int i = 0; i < clothList.size(); i++) {
                ClothesInfo info = clothList.get(i);
                boolean flag = false;

                for (SysClothesProperty sys : info.getSysClothesPropertieList()) {
                    if (season != null && !"".equals(season)) {
                        if (season.equals(sys.getClothesPropertyId() + "")) {
                            flag = true;
                        }
                    } else {
                        flag = true;
                    }
                }

                if (!flag) {
                    list.remove(info);
                }
            }

            // All underlines are hidden and all labels turned black; then only the underline for
            // indexType is shown again, once it has been checked against the tab count.
            for (int k = 0; k < vList.size(); k++) {
                vList.get(k).setVisibility(View.GONE);
                tvList.get(k).setTextColor(Color.BLACK);
            }
            Log.e("clothes_mgr", "indexType == " + indexType);
            if (indexType == -1) {
                indexType = 0;
            }
            if (indexType < vList.size() && vList.size() > 0) {
                vList.get(indexType).setVisibility(View.VISIBLE);
            }
            // An empty result shows the add prompt and hides the floating add button; a non-empty
            // result does the reverse.
            if (list != null && list.size() > 0) {
                linearAdd.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            } else {
                linearAdd.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            }
            searchPop.dismiss();
            if (list != null && list.size() > 0) {
                updataUI(indexType);
            } else {
                updataUI(indexType);
                Toast.makeText(this, "衣物不存在", 2000).show();
            }

            return;

        }
        getClothes(property, owner);

    }

    /**
     * 获取衣物
     * @param property
     * @param owner
     */
    private void getClothes(String property, String owner) {
        // This offline check uses Util.isNetworkAvailable, not the local isNetworkAvailable.
        // Clothes for the given member come from the cache and the local store, and the screen is
        // rebuilt at once with no server round trip.
        if (!Util.isNetworkAvailable(this)) {
            String appuserid;
            if (sp.getValue(sp.USER) == null || "".equals(sp.getValue(sp.USER))) {
                appuserid = "-1";
            } else {
                appuserid = sp.getValue(sp.USER);
            }
            list = cnmd.getClothInfoList(appuserid, owner);
            List<ClothesInfo> tempList = clothDao.getClothInfoList(sp.getValue(sp.USER), owner);
            for (ClothesInfo info : tempList) {
                list.add(info);
            }
            if (list != null && list.size() > 0) {
                linearAdd.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            } else {
                linearAdd.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            }
            updataUI(indexType);
            return;
        }
        btnSearch.setVisibility(View.VISIBLE);
        // Saved so the SEARCH_SU branch can filter the local clothes by the same property ids the
        // server was asked for.
        searchProperty = property;
        Map<String, String> params = new HashMap<String, String>();
        params.put("appuserid", sp.getValue(sp.USER));
        params.put("propertylist", property + "");
        params.put("familyid", owner + "");
        showProgressDialog();
        httpHelper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/clothes/search", params, SEARCH_SU, SEARCH_ER);
    }

    private List<ClothesInfo> planList;

    public void onPlanClick(View v) {
        // Does what the plan pager listener does, and also resets the edit label. Choosing open
        // plans hides the edit button before loading.
        switch (v.getId()) {
        case R.id.plan_open:
            opOrcl = 1;
            openTv.setEnabled(false);
            closeTv.setEnabled(true);
            btnEdit.setVisibility(View.GONE);
            getSavePlanList();
            break;

        case R.id.plan_close:
            openTv.setEnabled(true);
            closeTv.setEnabled(false);
            opOrcl = 0;
            getSavePlanList();
            break;
        default:
            break;
        }
        btnEdit.setText(getResources().getString(R.string.cloth_editor));
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message first closes the progress dialog. Paths that do not return early end
            // by refreshing the select-all label with count.
            dismissProgressDialog();
            switch (msg.what) {
            // 1000 and 1001 raise and lower count, the number of chosen plans shown in the
            // select-all label.
            case 1000:
                count++;
                break;

            case 1001:
                count--;
                break;

            case DeleteHintDialog.SURE_DELETE:
                // The dialog is only shown when clothIds is non-empty, so it still ends in a comma
                // here: "3,7," becomes "3,7".
                clothIds = clothIds.substring(0, clothIds.length() - 1);// 去掉最后一个 ","
                // The local account deletes from the local store and closes the screen on success.
                // Other accounts send the ids to the server, and the reply comes back as
                // DELETE_SAVE_SU or DELETE_SAVE_ER.
                if ("-1".equals(sp.getValue(sp.USER))) {
                    boolean flag = clothDao.deleteClothByIds(clothIds);
                    if (flag) {
                        Toast.makeText(getBaseContext(), "衣物删除成功", Toast.LENGTH_SHORT).show();
                        ClothesManagerActivity.this.finish();
                    } else {
                        Toast.makeText(getBaseContext(), "衣物删除失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    Log.e("clothes_mgr", "clothIds == " + clothIds);
                    params.put("clothesid", clothIds);
                    httpHelper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/clothes/deletemaintenance", params, DELETE_SAVE_SU, DELETE_SAVE_ER);
                }
                break;

            case SEARCH_SU:
                // list is cleared first. A null code leaves it empty and shows an error toast,
                // code 0 parses the JSON data into it, and any other code gives an empty list.
                list.clear();
                String jso = msg.obj.toString();
                if (jso != null && !"".equals(jso)) {

                    com.galdarix.clothes.service.model.Message mess = gson.fromJson(jso, com.galdarix.clothes.service.model.Message.class);
                    if (mess.getCode() == null) {
                        Toast.makeText(ClothesManagerActivity.this, getResources().getString(R.string.get_cloth_er), 2000).show();

                    } else if (mess.getCode().intValue() == 0) {
                        list = gson.fromJson(mess.getJsonData().toString(), new TypeToken<List<ClothesInfo>>() {
                        }.getType());

                    } else {
                        list = new ArrayList<ClothesInfo>();
                    }
                }
                if (sp.getValue(sp.USER) == null && "".equals(sp.getValue(sp.USER))) {
                    sp.saveValue(sp.USER, "-1");
                }
                if (list != null) {
                    // Server items are marked so that updataUI puts the host in front of their
                    // image paths.
                    for (ClothesInfo info : list) {
                        info.setFlag(true);
                    }
                }
                List<ClothesInfo> tempList = clothDao.getClothInfoList(sp.getValue(sp.USER), owner);
                for (ClothesInfo info : tempList) {
                    // Local clothes must carry every searched property id, as the server's do.
                    List<String> ids = new ArrayList<String>();
                    for (SysClothesProperty sys : info.getSysClothesPropertieList()) {
                        ids.add(sys.getClothesPropertyId() + "");
                    }
                    // The empty check is needed because "".split(",") yields [""], which no list
                    // of ids contains. For example, with searchProperty "12,30", a local cloth
                    // with ids [12, 30, 44] is kept and one with [12] is dropped.
                    if ("".equals(searchProperty) || ids.containsAll(Arrays.asList(searchProperty.split(",")))) {
                        list.add(info);
                    }
                }
                searchPop.dismiss();
                dismissProgressDialog();
                for (int k = 0; k < vList.size(); k++) {
                    vList.get(k).setVisibility(View.GONE);
                    tvList.get(k).setTextColor(Color.BLACK);
                }
                if (indexType == -1) {
                    indexType = 0;
                }
                if (indexType < vList.size() && vList.size() > 0) {
                    vList.get(indexType).setVisibility(View.VISIBLE);
                }

                if (list != null && list.size() > 0) {
                    linearAdd.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                } else {
                    linearAdd.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                }
                if (list != null && list.size() > 0) {
                    updataUI(indexType);
                } else {
                    updataUI(indexType);
                    Toast.makeText(ClothesManagerActivity.this, "衣物不存在", 2000).show();
                    return;
                }
                break;

            case SEARCH_ER:
                dismissProgressDialog();
                break;

            case GET_SAVE_SU:
                Log.e("clothes_mgr", "GET_SAVE_SU");
                dismissProgressDialog();
                String json = msg.obj.toString();
                com.galdarix.clothes.service.model.Message messageRegist = gson.fromJson(json, com.galdarix.clothes.service.model.Message.class);
                if (messageRegist.getCode() == null) {
                    Toast.makeText(getBaseContext(), "获取保养计划失败", Toast.LENGTH_SHORT).show();
                    return;
                } else if (messageRegist.getCode().intValue() == 304) {
                    // For code 304 the server's text is shown as a toast, and the plan list is
                    // emptied.
                    Toast.makeText(getBaseContext(), messageRegist.getJsonData().toString(), Toast.LENGTH_SHORT).show();
                    planList = new ArrayList<ClothesInfo>();
                    // The emptied list gets its adapter, so no rows of the old list stay shown.
                    if (opOrcl == 0) {
                        closePlan();
                    } else {
                        openPlan();
                    }
                    return;
                } else if (messageRegist.getCode().intValue() == 0) {
                    // For code 0 the plans are parsed and marked as server items.
                    String data = messageRegist.getJsonData().toString();
                    planList = gson.fromJson(data, new TypeToken<List<ClothesInfo>>() {
                    }.getType());
                    if (planList != null) {
                        for (ClothesInfo info : planList) {
                            info.setFlag(true);
                        }
                    }
                }

                // Same mode handling as the offline branch of getSavePlanList: open plans hide the
                // edit button, and both modes toast when empty.
                switch (opOrcl) {
                case 0:
                    if (planList.size() <= 0) {
                        Toast.makeText(ClothesManagerActivity.this, getResources().getString(R.string.no_has_close_plan), 2000).show();
                    }
                    closePlan();
                    break;

                case 1:
                    btnEdit.setVisibility(View.GONE);
                    if (planList.size() <= 0) {
                        Toast.makeText(ClothesManagerActivity.this, getResources().getString(R.string.no_has_open_plan), 2000).show();
                    }
                    openPlan();
                    break;

                default:
                    break;
                }
                break;

            case GET_SAVE_ER:
                dismissProgressDialog();
                break;

            case DELETE_SAVE_SU:
                String json2 = msg.obj.toString();
                com.galdarix.clothes.service.model.Message mess = gson.fromJson(json2, com.galdarix.clothes.service.model.Message.class);
                if (mess.getCode() == null) {
                    Toast.makeText(ClothesManagerActivity.this, getResources().getString(R.string.delete_save_plan_er), 2000).show();
                    break;
                }
                // The code is unboxed only after the null check above. Code 0 means the delete
                // succeeded: the server's text is shown, the selection bar hidden, the edit label
                // reset and the plan list reloaded.
                switch (mess.getCode()) {
                case 0:
                    Toast.makeText(ClothesManagerActivity.this, mess.getJsonData().toString(), 2000).show();
                    linearSel.setVisibility(View.GONE);
                    btnEdit.setText(getResources().getString(R.string.cloth_editor));
                    getSavePlanList();
                    break;

                case 500:
                    Toast.makeText(ClothesManagerActivity.this, getResources().getString(R.string.delete_save_plan_er), 2000).show();
                    break;

                default:
                    break;
                }
                break;

            case DELETE_SAVE_ER:
                dismissProgressDialog();
                break;

            default:
                break;
            }
            tvCou.setText("全选（" + count + "）");
        }

    };
    private int count = 0;

    @Override
    protected void onDestroy() {
        // Closes the speech dialog if one was created, before the activity goes away.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case SCANNIN_GREQUEST_CODE:
            if (resultCode == RESULT_OK) {
                // The scanned text arrives under "result". A recognized cloth opens the add screen
                // prefilled with it; otherwise the raw text is shown and a blank add screen opens.
                // Only RESULT_OK is handled.
                String input = data.getExtras().getString("result");
                ClothInfo info = Util.discernClothInfo(input);
                if (info != null) {
                    Bundle b = new Bundle();
                    b.putSerializable("info", info);
                    Intent i = new Intent(this, ClothAddByScanActivity.class);
                    i.putExtras(b);
                    startActivity(i);
                } else {
                    Toast.makeText(this, "扫描到的数据为：" + input + "\n未识别到“红色”、“羊绒”、“大衣”", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, ClothAddByScanActivity.class));
                }
            }
            break;
        }
    }

    @Override
    public void onWaterfallClick(int index) {
        Intent intent = new Intent(this, ClothInfoActivity.class);
        Bundle bundle = new Bundle();
        // The index comes from the waterfall, whose entries were built from list in the same
        // order.
        bundle.putSerializable("info", list.get(index));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onEditButtonClick() {
        // Same toggle as the edit button in onClick, but the button label is left unchanged.
        if (viewLeft.getVisibility() == View.VISIBLE) {
            if (!opFlag) {
                opFlag = true;
                linearSel.setVisibility(View.VISIBLE);
            } else {
                opFlag = false;
                linearSel.setVisibility(View.GONE);
            }
            count = 0;
            openListView.setAdapter(new PlanAdapter(ClothesManagerActivity.this, R.layout.item_plan, opFlag, handler, planList, 1));
        } else {
            if (!clFlag) {
                clFlag = true;
                linearSel.setVisibility(View.VISIBLE);
            } else {
                linearSel.setVisibility(View.GONE);
                clFlag = false;
            }
            count = 0;
            closeListView.setAdapter(new PlanAdapter(ClothesManagerActivity.this, R.layout.item_plan, clFlag, handler, planList, 0));
        }
        tvCou.setText("全选（" + count + "）");
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (arg1 == openListView) {

        }

        // Every row opens the add screen in edit mode. The position indexes planList, the same
        // list the plan adapters were built from.
        Intent i = new Intent(ClothesManagerActivity.this, ClothAddByScanActivity.class);
        i.putExtra("edit", true);
        i.putExtra("info", planList.get(arg2));
        startActivity(i);

    }

    private void clothManager(int index) {
        // Always returns to the first member and tab 0, not the last chosen tab. When offline,
        // getClothes fills list at once, so the checks below see the new data; online, the reply
        // is handled later in SEARCH_SU.
        flagIndex = false;
        btnLeft.setBackgroundResource(R.drawable.top_mark_left_sel);
        btnLeft.setTextColor(Color.WHITE);
        btnRight.setBackgroundResource(R.drawable.top_mark_right_nor);
        btnRight.setTextColor(Color.rgb(255, 64, 129));
        scroll.setVisibility(View.VISIBLE);
        btnSearch.setVisibility(View.VISIBLE);
        btnEdit.setVisibility(View.GONE);
        owner = "" + fList.get(0).getFamilyMemberId();
        getClothes("", "" + fList.get(0).getFamilyMemberId());
        for (int k = 0; k < vList.size(); k++) {
            vList.get(k).setVisibility(View.GONE);
            tvList.get(k).setTextColor(Color.BLACK);
        }
        indexType = 0;
        if (indexType < vList.size() && vList.size() > 0) {
            vList.get(indexType).setVisibility(View.VISIBLE);
        }

        linearSel.setVisibility(View.GONE);
        if (list != null && list.size() > 0) {
            linearAdd.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            mViewPager.setCurrentItem(0);
        } else {
            linearAdd.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        }
    }

    private void savePlan(int index) {
        // Always switches to open plans (opOrcl 1), hides the member tabs, the add controls,
        // search and edit, and then loads the list.
        flagIndex = true;
        btnRight.setBackgroundResource(R.drawable.top_mark_right_sel);
        btnRight.setTextColor(Color.WHITE);
        btnLeft.setBackgroundResource(R.drawable.top_mark_left_nor);
        btnLeft.setTextColor(Color.rgb(255, 64, 129));
        scroll.setVisibility(View.GONE);
        linearAdd.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        btnSearch.setVisibility(View.GONE);
        opOrcl = 1;

        switch (opOrcl) {
        case 1:
            btnEdit.setVisibility(View.GONE);
            break;

        default:
            break;
        }
        getSavePlanList();
    }

    private void openPlan() {
        // If this changes the plan page, planOnPageChangeListener runs getSavePlanList again for
        // the same mode. That second pass finds the page already set, so the chain stops after one
        // extra load.
        mPlanPager.setCurrentItem(0);
        viewLeft.setVisibility(View.VISIBLE);
        viewRight.setVisibility(View.GONE);
        count = 0;
        clFlag = false;
        opFlag = false;
        openListView.setAdapter(new PlanAdapter(ClothesManagerActivity.this, R.layout.item_plan, opFlag, handler, planList, 1));
    }

    private void closePlan() {
        // Mirror of openPlan for closed plans: page 1, right underline, adapter built with mode 0.
        // It also clears selection and edit state.
        mPlanPager.setCurrentItem(1);
        viewLeft.setVisibility(View.GONE);
        viewRight.setVisibility(View.VISIBLE);
        opFlag = false;
        count = 0;
        clFlag = false;
        closeListView.setAdapter(new PlanAdapter(ClothesManagerActivity.this, R.layout.item_plan, clFlag, handler, planList, 0));
    }

    public void showProgressDialog() {
        // The dialog is created on demand. Dismissing drops the reference, so the next show
        // creates a fresh one, and dismissing with no dialog does nothing.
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
