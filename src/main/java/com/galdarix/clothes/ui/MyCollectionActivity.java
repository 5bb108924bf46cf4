/*
 * Shows the signed-in user's saved favorites as a waterfall grid inside a single-page ViewPager,
 * and lets the user delete items in an edit mode. initView loads the list through HttpHelper. The
 * JSON reply reaches the handler, which starts CreateCollectionThread; that thread sends back the
 * models that initClothiew turns into grid items. loadList (grid state and selection flags) and
 * createFavoriteInfos (the models) are filled in the same order, so a grid index refers to the
 * same favorite in both lists. Broadcasts can remove one item locally or trigger a full reload.
 */
package com.galdarix.clothes.ui;

import com.galdarix.clothes.value.HostSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdarix.clothes.R;
import com.galdarix.clothes.adapter.CustomViewPagerAdapter;
import com.galdarix.clothes.model.CollocationCreateModel;
import com.galdarix.clothes.model.LoadImageModel;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.galdarix.clothes.service.model.FavoriteInfo;
import com.galdarix.clothes.thread.CreateCollectionThread;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.widget.waterfall.WaterfallView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseTitleBarActivity implements WaterfallView.OnWaterfallClickListener,
        View.OnClickListener {

    /**
     * Message codes for the handler. HttpHelper requests are given a success and an error code,
     * and CreateCollectionThread reports through the CREATE_COLLECTION codes.
     */
    public static final int GET_COLLECTION_SU = 1001;
    public static final int GET_COLLECTION_ERROR = 1002;
    public static final int CREATE_COLLECTION_SU = 1003;
    public static final int CREATE_COLLECTION_ERROR = 1004;
    public static final int DELETE_MY_DP_LIST_SU = 10019;
    public static final int DELETE_MY_DP_LIST_ERROR = 10020;

    private ViewPager mViewPager;
    private HttpHelper httpHelper;
    private List<View> viewList;
    private WaterfallView clothManagerView;
    /**
     * One entry per element of createFavoriteInfos, at the same index. Its isChoose flags hold the
     * selection while edit mode is active.
     */
    private List<LoadImageModel> loadList;
    private List<FavoriteInfo> favoriteInfos;
    private List<CollocationCreateModel> createFavoriteInfos;
    private Button btnDelete;

    /**
     * The screen size is read once in initView and passed to every CreateCollectionThread.
     */
    private int screenWidth;
    private int screenHeigh;
    /**
     * Starts false and becomes true after an update broadcast. It is passed to later threads and
     * is never reset in this class.
     */
    private boolean reDownLoad;
    private List<CollocationCreateModel> deleteList; //要删除的list;
    private TextView txtCount;
    private LinearLayout linearDelete;

    /**
     * Created as a field, so it runs on the thread that builds the activity. Every network and
     * worker result passes through here in order.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_COLLECTION_SU://获取我的收藏成功
                    String jsonSaveDp = (String) msg.obj;
                    com.galdarix.clothes.service.model.Message messageSavedp = gson.fromJson(jsonSaveDp,
                            com.galdarix.clothes.service.model.Message.class);
                    // A reply with no code only closes the dialog. The early return also skips
                    // super.handleMessage.
                    if (messageSavedp.getCode() == null) {
                        dismissProgressDialog();
                        return;
                    }
                    if (messageSavedp.getCode() == 0) {
                        favoriteInfos = gson.fromJson(messageSavedp.getJsonData().toString(),
                                new TypeToken<List<FavoriteInfo>>() {
                                }.getType());
                        // An empty favorites list shows a toast and starts no thread, so any grid
                        // already on screen stays as it was.
                        if (favoriteInfos == null || favoriteInfos.size() == 0) {
                            toast.showToast("暂无收藏衣物", getBaseContext());
                            dismissProgressDialog();
                            return;
                        }
                        // The progress dialog stays open until the thread reports
                        // CREATE_COLLECTION_SU or CREATE_COLLECTION_ERROR.
                        CreateCollectionThread createCollectionThread = new CreateCollectionThread(favoriteInfos, handler,
                                screenWidth, screenHeigh, reDownLoad);
                        createCollectionThread.start();
                    } else {
                        dismissProgressDialog();
                        toast.showToast(messageSavedp.getJsonData().toString(), getBaseContext());
                        return;
                    }
                    break;
                case GET_COLLECTION_ERROR://获取我的收藏失败
                    dismissProgressDialog();
                    break;
                case CREATE_COLLECTION_SU:
                    // Replaces the whole model list, then rebuilds the grid from it.
                    createFavoriteInfos = (List<CollocationCreateModel>) msg.obj;
                    initClothiew();
                    dismissProgressDialog();
                    break;
                case CREATE_COLLECTION_ERROR:
                    dismissProgressDialog();
                    break;
                case DELETE_MY_DP_LIST_SU://删除收藏成功
                    String jsonDeleteList = (String) msg.obj;
                    com.galdarix.clothes.service.model.Message messageDeleteList = gson.fromJson(jsonDeleteList,
                            com.galdarix.clothes.service.model.Message.class);
                    dismissProgressDialog();
                    if (messageDeleteList.getCode() == null) {
                        return;
                    }
                    if (messageDeleteList.getCode() == 0) {
                        toast.showToast("删除成功", getBaseContext());
                        // Removes by object equality. These are the same instances that onClick
                        // copied out of createFavoriteInfos when it built the request.
                        int deSize = deleteList.size();
                        for (int i = 0; i < deSize; i++) {
                            createFavoriteInfos.remove(deleteList.get(i));
                        }
                        initClothiew();
                        // After a successful delete, the title button and panel go back to browse
                        // mode.
                        txtRight.setText(R.string.cloth_editor);
                        linearDelete.setVisibility(View.GONE);
                    } else {
                        toast.showToast(messageDeleteList.getJsonData().toString(), getBaseContext());
                        return;
                    }
                    break;
                case DELETE_MY_DP_LIST_ERROR:
                    // Edit mode is left even though nothing was removed. The selection flags were
                    // already cleared when the request was built.
                    txtRight.setText(R.string.cloth_editor);
                    linearDelete.setVisibility(View.GONE);
                    dismissProgressDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initView() {
        //获取手机屏幕的宽度和高度
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics must be read before the thread is started, because screenWidth and
        // screenHeigh are passed to it.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeigh = dm.heightPixels;

        setContentView(R.layout.activity_my_collection);
        httpHelper = new HttpHelper(getBaseContext(), handler);
        mViewPager = (ViewPager) findViewById(R.id.mPager);
        btnDelete = (Button) findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(this);
        txtCount = (TextView) findViewById(R.id.txt_count2);
        txtCount.setOnClickListener(this);
        linearDelete = (LinearLayout) findViewById(R.id.linear_sel);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DELETE_COLLECTION_ACTION);
        filter.addAction(UPDATE_COLLECTION_ACTION);
        // Registered here and unregistered in onDestroy.
        registerReceiver(deleterBroadcastReceiver, filter);
        getMyCollection();//获取收藏信息
        loadList = new ArrayList<LoadImageModel>();
    }

    //获取收藏信息
    private void getMyCollection() {
        Map<String, String> params = new HashMap<String, String>();
        // The user id is turned into a string before it is sent as appuserid.
        params.put("appuserid", sp.getValue(sp.USER) + "");
        httpHelper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/favorite/list", params, GET_COLLECTION_SU,
                GET_COLLECTION_ERROR);
        // The dialog is closed by whichever handler branch handles the reply.
        showProgressDialog();
    }

    private void initClothiew() {
        // The grid models are rebuilt from scratch, so every isChoose flag starts false again.
        loadList.clear();
        int size = createFavoriteInfos.size();
        for (int i = 0; i < size; i++) {
            LoadImageModel model = new LoadImageModel();
            model.name = createFavoriteInfos.get(i).getName();
            model.url = createFavoriteInfos.get(i).getImagePath();
            loadList.add(model);
        }
        // A new grid view is inflated on each rebuild and replaces the old one as the single page.
        clothManagerView = (WaterfallView) getLayoutInflater().inflate(R.layout.layout_clothes_manager,
                null);
        clothManagerView.setOnWaterfallClickListener(this);
        clothManagerView.setList(loadList, 0);
        mViewPager.removeAllViews();
        viewList = new ArrayList<View>();
        viewList.add(clothManagerView);
        mViewPager.setAdapter(new CustomViewPagerAdapter(MyCollectionActivity.this, viewList));
        delayedShow();
    }

    /**
     * Sets a second adapter over the same viewList 10 ms later through a new Handler on the
     * current thread.
     */
    private void delayedShow() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewPager.setAdapter(new CustomViewPagerAdapter(MyCollectionActivity.this, viewList));
            }
        }, 10);
    }

    /**
     * 收藏单项的点击事件
     * 删除模式下切换选中状态，否则跳转到收藏详情页面
     */
    @Override
    public void onWaterfallClick(int index) {
        int checkCount;
        // A visible delete panel means edit mode. A tap there toggles the item's selection instead
        // of opening its details.
        if (linearDelete.getVisibility() == View.VISIBLE) {
            if (loadList.get(index).isChoose) {
                loadList.get(index).isChoose = false;
            } else {
                loadList.get(index).isChoose = true;
            }
            clothManagerView.checkVisibility();
        } else {
            // The model at the tapped index is passed as the serializable extra "detail".
            Intent intent = new Intent(getBaseContext(), CollectionDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("detail", createFavoriteInfos.get(index));
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // The count is recomputed after either branch. In browse mode it simply shows how many
        // items are still selected.
        int size = loadList.size();
        checkCount = 0;
        for (int i = 0; i < size; i++) {
            if (loadList.get(i).isChoose) {
                checkCount++;
            }
        }
        txtCount.setText("全选（" + checkCount + "）");
    }

    public static final String DELETE_COLLECTION_ACTION = "com.galdarix.clothes.delete.collection";
    public static final String UPDATE_COLLECTION_ACTION = "com.galdarix.clothes.update.collection";
    private BroadcastReceiver deleterBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // The action is matched with endsWith rather than equality.
            if (arg1.getAction().endsWith(DELETE_COLLECTION_ACTION)) {
                String id = arg1.getStringExtra("id");
                int size = createFavoriteInfos.size();
                for (int j = 0; j < size; j++) {
                    // Only the first favorite whose collocation id equals the extra "id" is
                    // removed. If none match, the grid is still rebuilt unchanged.
                    if (createFavoriteInfos.get(j).getCollocationId().equals(id)) {
                        createFavoriteInfos.remove(j);
                        break;
                    }
                }
                initClothiew();
            } else if (arg1.getAction().endsWith(UPDATE_COLLECTION_ACTION)) {
                // A reload fetches the list again and passes the flag on to the next thread.
                reDownLoad = true;
                getMyCollection();
            }
        }
    };

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_delete:
                // Builds the delete list by index, which relies on loadList and
                // createFavoriteInfos being in the same order.
                int deleteSize = loadList.size();
                deleteList = new ArrayList<>();
                for (int i = 0; i < deleteSize; i++) {
                    if (loadList.get(i).isChoose) {
                        deleteList.add(createFavoriteInfos.get(i));
                        // Flags are cleared while the request is being built, before the server
                        // has answered.
                        loadList.get(i).isChoose = false;
                    }
                }
                int sizeId = deleteList.size();
                // Nothing selected: show a toast and send no request.
                if (sizeId == 0) {
                    toast.showToast("请选择要删除的搭配", getBaseContext());
                    return;
                }
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < sizeId; i++) {
                    sb.append(deleteList.get(i).getCollocationId()).append(",");
                }
                // Drops the trailing comma. For example, ids 7 and 9 build "7,9," and are sent as
                // "7,9".
                String ids = sb.toString().substring(0, sb.length() - 1);
                Map<String, String> params = new HashMap<String, String>();
                params.put("favoriteid", "" + ids);
                httpHelper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/favorite/delete", params,
                        DELETE_MY_DP_LIST_SU, DELETE_MY_DP_LIST_ERROR);
                showProgressDialog();
                break;
            case R.id.txt_count2:
                int size = loadList.size();
                int checkCount = 0;
                for (int i = 0; i < size; i++) {
                    if (loadList.get(i).isChoose) {
                        checkCount++;
                    }
                }
                // Select-all toggle. With 3 items and all 3 chosen, everything is cleared and the
                // label shows 0. With 2 of 3 chosen, all are selected and the label shows 3. An
                // empty list counts as fully chosen and shows 0.
                if (checkCount == size) {
                    for (int i = 0; i < size; i++) {
                        loadList.get(i).isChoose = false;
                    }
                    txtCount.setText("全选（0）");
                } else {
                    for (int i = 0; i < size; i++) {
                        loadList.get(i).isChoose = true;
                    }
                    txtCount.setText("全选（" + size + "）");
                }
                // Guards against a tap before the first grid has been built.
                if (clothManagerView != null) {
                    clothManagerView.checkVisibility();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Page statistics are recorded in pairs with onPause.
        MobclickAgent.onResume(this); // 统计页面
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(deleterBroadcastReceiver);
    }

    @Override
    protected void updateTitleInfo() {
        imageLeft.setImageResource(R.drawable.top_back);
        imageRight.setVisibility(View.GONE);
        txtTitle.setText(R.string.my_collection);
        // The right text button switches modes, and hanldeOnclik tells the two modes apart by its
        // current text.
        txtRight.setVisibility(View.VISIBLE);
        txtRight.setText(R.string.cloth_editor);
    }

    @Override
    protected void hanldeOnclik(View v) {
        if (v == imageLeft) {
            finish();
        } else if (v == txtRight) {
            String txt = txtRight.getText().toString().trim();
            // Entering edit mode resets only the label. Selection flags are already false, because
            // leaving edit mode or a rebuild clears them.
            if (txt.equals(getString(R.string.cloth_editor))) {
                txtRight.setText(R.string.cancel);
                linearDelete.setVisibility(View.VISIBLE);
                txtCount.setText("全选（0）");
            } else {
                txtRight.setText(R.string.cloth_editor);
                linearDelete.setVisibility(View.GONE);
                // Leaving edit mode clears every selection and redraws the grid.
                int size = loadList.size();
                for (int i = 0; i < size; i++) {
                    if (loadList.get(i).isChoose) {
                        loadList.get(i).isChoose = false;
                    }
                }
                if (clothManagerView != null) {
                    clothManagerView.checkVisibility();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }
}
