/*
 * Exercises the wardrobe grid (MyWardrobeActivity) and a single wardrobe's cloth list
 * (WardrobeInfoActivity) end to end. Each test seeds data either on the server through the
 * multipart api helper or straight into local SQLite through LocalWardrobeDao and ClothManagerDao.
 * It then logs in or stays logged out, opens activities through AppDriver and clicks views, popups
 * and dialogs. The app loads in the background, so helpers poll with waitFor for up to 20 s until
 * adapter and child counts match or a given toast appears. The fields filled by newUser and
 * addCloth are read by later steps, so newUser runs first wherever they are used.
 */
package com.galdarix.clothes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.galdarix.clothes.dao.ClothManagerDao;
import com.galdarix.clothes.dao.ClothNetManagerDao;
import com.galdarix.clothes.dao.LocalWardrobeDao;
import com.galdarix.clothes.dao.PropertyDao;
import com.galdarix.clothes.dialog.GuideDialog;
import com.galdarix.clothes.model.ClothAddModel;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.service.model.SysWardrobe;
import com.galdarix.clothes.testing.AppDriver;
import com.galdarix.clothes.ui.ClothAddByScanActivity;
import com.galdarix.clothes.ui.ClothInfoActivity;
import com.galdarix.clothes.ui.MyWardrobeActivity;
import com.galdarix.clothes.ui.WardrobeInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Wardrobes (issues 7, 12): the grid, add, edit, delete, open one, and its clothes (delete, move, search). */
@RunWith(RobolectricTestRunner.class)
public class WardrobeTest {

	/**
	 * Password given to every user newUser registers and reused by AppDriver.login.
	 */
	private static final String PW = "pw1234";
	private static final String TOP = "11,13,15,20,25"; // 清风 上衣 休闲 纯棉 夏季
	private static final String TROUSERS = "12,14,17,22,26"; // 明月 裤子 韩版 纤维 秋季

	/** The user made for this test: name, id, default member and default wardrobe on the server. */
	private String name, uid, member, wardrobe;

	@Before
	public void fresh() {
		// Resets the app before each test, so local tables, preferences and network shadows start
		// empty.
		AppDriver.fresh();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void gridShowsServerWardrobesWithTheirFillAndLocalOnes() throws Exception {
		newUser();
		// A second server wardrobe with capacity 100 is added before login, so the grid's first
		// load already includes it.
		api("wardrobe/add", "appuserid", uid, "wardrobename", "换季衣橱", "wardrobecapacity", "100");
		addCloth(wardrobe, TOP);
		addCloth(wardrobe, TROUSERS);
		// The local wardrobe belongs to the logged-in uid and is drawn after the two server ones.
		localWardrobe("阳台衣柜", 150, uid);
		AppDriver.login(name, PW);

		// Three tiles: the default and extra server wardrobes plus the local one.
		MyWardrobeActivity mw = openGrid(3);
		GridView grid = (GridView) mw.findViewById(R.id.grid_view);
		// Texts come in grid order as a name then a fill of count/capacity件; the default wardrobe
		// holds the two clothes added above out of 50.
		assertEquals(Arrays.asList("我的衣橱", "2/50件", "换季衣橱", "0/100件", "阳台衣柜", "0/150件"), AppDriver.texts(grid));
		// The tile's bar takes the capacity as its maximum and the cloth count as its progress,
		// here 2 of 50.
		ProgressBar fill = (ProgressBar) grid.getChildAt(0).findViewById(R.id.progress);
		assertEquals(50, fill.getMax());
		assertEquals(2, fill.getProgress());
		assertTrue("first visit shows the wardrobe guide", guideShowing());
		// Once the guide has shown, the hint preference stores its own key as its value, which is
		// how the second visit knows to skip it.
		assertEquals(AppDriver.prefs().WARDROBE_HINT, AppDriver.prefs().getValue(AppDriver.prefs().WARDROBE_HINT));
		List<SysWardrobe> cached = new PropertyDao(AppDriver.app()).getSysWardrobeAll(uid);
		// Only the two server wardrobes go into the PropertyDao cache; the local one lives in its
		// own table.
		assertEquals(2, cached.size());

		// Offline, the grid must be rebuilt from that cache plus the local table and still match
		// the online texts.
		offline();
		// Clears the recorded dialogs so guideShowing sees only dialogs from the second opening.
		ShadowDialog.reset();
		mw = openGrid(3);
		assertFalse("the guide shows once", guideShowing());
		assertEquals(Arrays.asList("我的衣橱", "2/50件", "换季衣橱", "0/100件", "阳台衣柜", "0/150件"),
				AppDriver.texts(mw.findViewById(R.id.grid_view)));
	}

	@Test
	public void addWardrobeOnlineChecksNameAndSizeAndShowsTheServersDuplicateText() throws Exception {
		newUser();
		AppDriver.login(name, PW);
		MyWardrobeActivity mw = openGrid(1);
		View pop = openAddPopup(mw);
		// The popup starts with empty fields: the size still reads 请选择.
		assertEquals(Arrays.asList("添加衣橱", "衣橱名称", "衣橱容量", "请选择", "取消", "确定"), AppDriver.texts(pop));

		// Confirming an empty popup reports the missing name first; the capacity is checked only
		// once a name is set.
		pop.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请输入衣橱名称", AppDriver.latestToast());
		pop.findViewById(R.id.tv_add).performClick();
		type("夏季衣橱");
		pop.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请输入衣橱容量", AppDriver.latestToast());
		pop.findViewById(R.id.linear_size).performClick();
		// The picker offers four capacities, 50 to 200 in steps of 50.
		assertEquals(Arrays.asList("50件", "100件", "150件", "200件"), pickerItems());
		pick("100件");
		pop.findViewById(R.id.btn_confirm).performClick();
		waitToast("衣橱添加成功");
		// The grid reloads in the background after a successful add, so the tiles are awaited
		// before being read.
		waitTiles(mw, 2);
		assertEquals(Arrays.asList("我的衣橱", "0/50件", "夏季衣橱", "0/100件"), AppDriver.texts(mw.findViewById(R.id.grid_view)));

		pop = openAddPopup(mw);
		pop.findViewById(R.id.tv_add).performClick();
		type("夏季衣橱");
		pop.findViewById(R.id.linear_size).performClick();
		pick("200件");
		pop.findViewById(R.id.btn_confirm).performClick();
		// The server refuses the duplicate name and the app shows the server's own text as the
		// toast.
		waitToast("衣橱名称不允许重复");
		// The refused add leaves the server with just the default and the first added wardrobe.
		assertEquals(2, serverWardrobes().length());
	}

	@Test
	public void addWardrobeOfflineRefusesEveryDuplicateNameAndStoresItLocally() throws Exception {
		offline();
		MyWardrobeActivity mw = openGrid(1);
		// Offline and logged out, the grid still shows the default wardrobe with 0/50.
		assertEquals(Arrays.asList("我的衣橱", "0/50件"), AppDriver.texts(mw.findViewById(R.id.grid_view)));

		// Offline, the default wardrobe's name counts as taken too, not only the names in the
		// local table.
		addWardrobe(mw, "我的衣橱", "50件");
		assertEquals("the default wardrobe's name is taken too", "衣橱名称不允许重复", AppDriver.latestToast());
		addWardrobe(mw, "阳台衣柜", "100件");
		assertEquals("衣橱添加成功", AppDriver.latestToast());
		addWardrobe(mw, "阳台衣柜", "150件");
		assertEquals("衣橱名称不允许重复", AppDriver.latestToast());

		// Local wardrobes are stored under user "-1"; only the accepted add is there, its capacity
		// read from "100件" as 100.
		List<SysWardrobe> local = new LocalWardrobeDao(AppDriver.app()).getSysWardrobeAllByUserId("-1");
		assertEquals(1, local.size());
		assertEquals("阳台衣柜", local.get(0).getSysWardrobeName());
		assertEquals(100, local.get(0).getSysWardrobeCapacity());
		waitTiles(mw, 2);
		assertEquals(Arrays.asList("我的衣橱", "0/50件", "阳台衣柜", "0/100件"), AppDriver.texts(mw.findViewById(R.id.grid_view)));
	}

	@Test
	public void editWardrobeOnlinePrefillsThePopupAndSavesOnTheServer() throws Exception {
		newUser();
		api("wardrobe/add", "appuserid", uid, "wardrobename", "换季衣橱", "wardrobecapacity", "100");
		AppDriver.login(name, PW);
		MyWardrobeActivity mw = openGrid(2);

		// tv_right toggles edit mode: its text becomes 取消 and the add button hides.
		mw.findViewById(R.id.tv_right).performClick();
		assertEquals("取消", ((TextView) mw.findViewById(R.id.tv_right)).getText().toString());
		assertEquals(View.GONE, mw.findViewById(R.id.btn_add).getVisibility());
		GridView grid = (GridView) mw.findViewById(R.id.grid_view);
		// In edit mode a tile tap opens the edit popup instead of the wardrobe; position 1 is the
		// extra server wardrobe.
		grid.performItemClick(null, 1, 1);
		View pop = popup();
		assertEquals(Arrays.asList("修改衣橱", "衣橱名称", "换季衣橱", "衣橱容量", "100件", "取消", "保存"), AppDriver.texts(pop));
		pop.findViewById(R.id.linear_size).performClick();
		// Position 1 of the list 50, 100, 150, 200 is 100件, the wardrobe's current capacity.
		assertEquals("the picker starts on the capacity", 1,
				((ListView) AppDriver.latestDialog().findViewById(R.id.wheel_view_wv)).getCheckedItemPosition());
		pick("150件");
		pop.findViewById(R.id.tv_add).performClick();
		// The name dialog opens filled with the wardrobe's current name.
		assertEquals("换季衣橱", ((EditText) AppDriver.latestDialog().findViewById(R.id.name_Et)).getText().toString());
		type("冬装衣橱");
		pop.findViewById(R.id.btn_confirm).performClick();
		waitToast("修改成功");
		// The grid reload after saving is asynchronous, so the new name is awaited first.
		waitFor("grid reloaded", () -> AppDriver.texts(grid).contains("冬装衣橱"));
		assertEquals(Arrays.asList("我的衣橱", "0/50件", "冬装衣橱", "0/150件"), AppDriver.texts(grid));
		// Saving also leaves edit mode, so the button reads 编辑 again.
		assertEquals("编辑", ((TextView) mw.findViewById(R.id.tv_right)).getText().toString());
		assertEquals("the add button is back with the grid", View.VISIBLE, mw.findViewById(R.id.btn_add).getVisibility());
		// Index 1 relies on the server listing wardrobes in the order they were added.
		JSONObject w = serverWardrobes().getJSONObject(1);
		assertEquals("冬装衣橱", w.getString("sysWardrobeName"));
		assertEquals(150, w.getInt("sysWardrobeCapacity"));
	}

	@Test
	public void deleteWardrobeAsksThenDeletesOnTheServerOrLocally() throws Exception {
		newUser();
		// The new wardrobe's id comes back in jsonData and is kept so a cloth can be put in it.
		String extra = new JSONObject(api("wardrobe/add", "appuserid", uid, "wardrobename", "旧衣橱", "wardrobecapacity", "50"))
				.getString("jsonData");
		addCloth(extra, TOP);
		localWardrobe("阳台衣柜", 100, uid);
		AppDriver.login(name, PW);
		MyWardrobeActivity mw = openGrid(3);
		GridView grid = (GridView) mw.findViewById(R.id.grid_view);

		// Calling the long-click listener directly reveals the delete icon on tile 1.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		AppDriver.settle(100);
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.iv_delete).getVisibility());
		grid.getChildAt(1).findViewById(R.id.iv_delete).performClick();
		AppDriver.settle(100);
		Dialog ask = AppDriver.latestDialog();
		// The confirmation text warns that the wardrobe's clothes are deleted with it.
		assertTrue(AppDriver.texts(ask.getWindow().getDecorView()).contains("衣橱删除后，衣橱内的衣物也会一并删除，确认是否删除？"));
		ask.findViewById(R.id.btn_confirm).performClick();
		waitToast("删除成功");
		waitTiles(mw, 2);
		assertEquals(Arrays.asList("我的衣橱", "0/50件", "阳台衣柜", "0/100件"), AppDriver.texts(grid));
		assertEquals(1, serverWardrobes().length());
		assertEquals("the deleted wardrobe's clothes go with it", 0,
				new JSONObject(api("clothes/allbyuserid", "appuserid", uid)).getJSONArray("jsonData").length());
		// The PropertyDao cache drops the deleted server wardrobe too, leaving the default one.
		assertEquals(1, new PropertyDao(AppDriver.app()).getSysWardrobeAll(uid).size());

		// The local wardrobe has moved up to position 1 now that the server one is gone; this
		// second round deletes it.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		AppDriver.settle(100);
		grid.getChildAt(1).findViewById(R.id.iv_delete).performClick();
		AppDriver.settle(100);
		AppDriver.latestDialog().findViewById(R.id.btn_confirm).performClick();
		waitTiles(mw, 1);
		// The local delete is checked in the local table rather than through a toast.
		assertTrue(new LocalWardrobeDao(AppDriver.app()).getSysWardrobeAllByUserId(uid).isEmpty());
		assertEquals(View.VISIBLE, mw.findViewById(R.id.btn_add).getVisibility());
	}

	@Test
	public void openWardrobeListsItsClothesAndAnEmptyOneOffersToAddClothes() throws Exception {
		newUser();
		String empty = new JSONObject(api("wardrobe/add", "appuserid", uid, "wardrobename", "空衣橱", "wardrobecapacity", "50"))
				.getString("jsonData");
		addCloth(wardrobe, TOP);
		addCloth(wardrobe, TROUSERS);
		AppDriver.login(name, PW);
		MyWardrobeActivity mw = openGrid(2);
		GridView grid = (GridView) mw.findViewById(R.id.grid_view);

		// A tap outside edit mode starts WardrobeInfoActivity with the wardrobe_id and name
		// extras.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent open = AppDriver.nextStarted();
		assertEquals(WardrobeInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(wardrobe, open.getStringExtra("wardrobe_id"));
		assertEquals("我的衣橱", open.getStringExtra("name"));
		WardrobeInfoActivity wi = (WardrobeInfoActivity) AppDriver.follow(open);
		// The first eight texts are the title, 编辑, then the name, type and owner of each of the
		// two rows.
		ListView list = waitRows(wi, 2);
		assertEquals(Arrays.asList("我的衣橱", "编辑", "清风上衣", "类型：上衣", "归属：我", "明月裤子", "类型：裤子", "归属：我"),
				AppDriver.texts(wi.findViewById(R.id.linear_title).getRootView()).subList(0, 8));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = AppDriver.nextStarted();
		assertEquals(ClothInfoActivity.class.getName(), detail.getComponent().getClassName());
		// Row 1 is the second cloth added, so the serialized ClothesInfo must carry addedCloths[1]
		// as its id.
		assertEquals(Integer.valueOf(addedCloths[1]), ((ClothesInfo) detail.getSerializableExtra("info")).getClothesInfoId());

		// The empty wardrobe is opened with a direct intent, built the same way the grid builds
		// it.
		Intent toEmpty = new Intent(AppDriver.app(), WardrobeInfoActivity.class).putExtra("wardrobe_id", empty).putExtra("name", "空衣橱");
		wi = AppDriver.start(WardrobeInfoActivity.class, toEmpty);
		final View noData = wi.findViewById(R.id.linear_no_data);
		// The panel appears only after the wardrobe's clothes have loaded, so it is awaited rather
		// than checked at once.
		waitFor("no-data panel", () -> noData.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("您的衣橱还未添加衣物，把衣物添加到衣橱中，可以有效管理。", "添加衣物"), AppDriver.texts(noData));
		noData.findViewById(R.id.btn_no_data_add).performClick();
		Intent add = AppDriver.nextStarted();
		assertEquals(ClothAddByScanActivity.class.getName(), add.getComponent().getClassName());
		// The add button passes the wardrobe on under the key wardrobeId.
		assertEquals(empty, add.getStringExtra("wardrobeId"));
	}

	@Test
	public void deleteClothesNeedsAChoiceThenRemovesTheChosenRows() throws Exception {
		newUser();
		idsPast(130); // ids above the Integer cache: rows must still leave the list at once
		addCloth(wardrobe, TOP);
		addCloth(wardrobe, TROUSERS);
		addCloth(wardrobe, "39,13,16,23,27");
		AppDriver.login(name, PW);
		WardrobeInfoActivity wi = openWardrobe(wardrobe, "我的衣橱");
		ListView list = waitRows(wi, 3);

		wi.findViewById(R.id.tv_right).performClick();
		AppDriver.settle(100);
		// Edit mode shows the bar with the delete and move buttons.
		assertEquals(View.VISIBLE, wi.findViewById(R.id.linear_delete).getVisibility());
		wi.findViewById(R.id.btn_delete).performClick();
		assertEquals("请选择衣物", AppDriver.latestToast());
		// linear_choose toggles select-all: the first tap selects all three rows and the second
		// clears them.
		wi.findViewById(R.id.linear_choose).performClick();
		assertEquals("3", ((TextView) wi.findViewById(R.id.tv_num)).getText().toString());
		wi.findViewById(R.id.linear_choose).performClick();
		assertEquals("0", ((TextView) wi.findViewById(R.id.tv_num)).getText().toString());
		AppDriver.settle(100);
		// Selecting the first two rows brings the count to 2.
		list.getChildAt(0).findViewById(R.id.iv_edit).performClick();
		list.getChildAt(1).findViewById(R.id.iv_edit).performClick();
		AppDriver.settle(100);
		assertEquals("2", ((TextView) wi.findViewById(R.id.tv_num)).getText().toString());
		wi.findViewById(R.id.btn_delete).performClick();
		AppDriver.settle(100);
		AppDriver.latestDialog().findViewById(R.id.btn_confirm).performClick();
		waitToast("删除成功");
		AppDriver.settle(100);

		// Only the third cloth is left.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("森马上衣", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		// A finished delete also leaves edit mode: the row's select icon hides and the bar goes
		// away.
		assertEquals("select icons go with edit mode", View.GONE, list.getChildAt(0).findViewById(R.id.iv_edit).getVisibility());
		assertEquals(View.GONE, wi.findViewById(R.id.linear_delete).getVisibility());
		JSONArray left = new JSONObject(api("clothes/allbyuserid", "appuserid", uid)).getJSONArray("jsonData");
		assertEquals(1, left.length());
		// The server keeps only the third cloth's id.
		assertEquals(addedCloths[2], left.getJSONObject(0).getInt("clothesInfoId"));
	}

	@Test
	public void moveClothesNeedsAChoiceAndRoomInTheTarget() throws Exception {
		newUser();
		// a small target (the app offers 50 and more; the server takes any size): room for one more
		String small = new JSONObject(api("wardrobe/add", "appuserid", uid, "wardrobename", "小衣橱", "wardrobecapacity", "2"))
				.getString("jsonData");
		addCloth(small, TOP);
		addCloth(wardrobe, TOP);
		addCloth(wardrobe, TROUSERS);
		AppDriver.login(name, PW);
		openGrid(2); // caches the wardrobes the move popup offers
		WardrobeInfoActivity wi = openWardrobe(wardrobe, "我的衣橱");
		ListView list = waitRows(wi, 2);

		wi.findViewById(R.id.tv_right).performClick();
		AppDriver.settle(100);
		wi.findViewById(R.id.btn_move).performClick();
		// Moving with nothing selected gives a toast and opens no popup.
		assertEquals("请选择要移动的衣物", AppDriver.latestToast());
		// Selects both rows before the first move attempt.
		wi.findViewById(R.id.linear_choose).performClick();
		wi.findViewById(R.id.btn_move).performClick();
		View pop = popup();
		Spinner target = (Spinner) pop.findViewById(R.id.owner_spinner);
		// The target list holds both server wardrobes, the current one included, in the order the
		// grid cached them.
		assertEquals(Arrays.asList("我的衣橱", "小衣橱"), spinnerTexts(target));
		// Position 1 is the small wardrobe, which already holds one cloth.
		target.setSelection(1);
		pop.findViewById(R.id.btn_confirm).performClick();
		assertEquals("1 + 2 > 2", "已超出衣橱容量", AppDriver.latestToast());

		// Tapping choose again clears the selection; only row 1, the trousers, is then picked.
		wi.findViewById(R.id.linear_choose).performClick();
		AppDriver.settle(100);
		list.getChildAt(1).findViewById(R.id.iv_edit).performClick();
		AppDriver.settle(100);
		wi.findViewById(R.id.btn_move).performClick();
		pop = popup();
		((Spinner) pop.findViewById(R.id.owner_spinner)).setSelection(1);
		pop.findViewById(R.id.btn_confirm).performClick();
		waitToast("移动成功");
		// The moved row leaves the list and the top stays.
		waitRows(wi, 1);
		assertEquals("清风上衣", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		// The small wardrobe now holds 2, exactly its capacity.
		assertEquals(2, new JSONObject(api("clothes/list", "appuserid", uid, "wardrobeid", small)).getJSONArray("jsonData").length());
	}

	@Test
	public void searchInTheWardrobeOnlineThenOfflineByStyleMaterialAndSeason() throws Exception {
		newUser();
		addCloth(wardrobe, TOP);
		addCloth(wardrobe, TROUSERS);
		// a top in another wardrobe stays out of this wardrobe's results
		addCloth(new JSONObject(api("wardrobe/add", "appuserid", uid, "wardrobename", "别处", "wardrobecapacity", "50")).getString("jsonData"), TOP);
		AppDriver.home();
		AppDriver.login(name, PW);
		final PropertyDao pDao = new PropertyDao(AppDriver.app());
		final ClothNetManagerDao cache = new ClothNetManagerDao(AppDriver.app());
		// Offline search later reads the owner, property and cloth caches the app fills after
		// login, so the test waits until all three are filled.
		waitFor("the app's caches", () -> !pDao.getOwnerAll(uid).isEmpty() && !pDao.getPropertyModels("3").isEmpty()
				&& cache.getClothInfoListByWardrobe(uid, wardrobe).size() == 2);
		WardrobeInfoActivity wi = openWardrobe(wardrobe, "我的衣橱");
		ListView list = waitRows(wi, 2);

		View pop = openSearch(wi);
		// The popup offers four filters; the owner is preset to the default member 我.
		assertEquals(Arrays.asList("款式", "请选择", "材质", "请选择", "归属", "我", "季节", "请选择", "搜索"), AppDriver.texts(pop));
		// Online, a style filter alone leaves only the top.
		choose(pop, R.id.style_spinner, "休闲");
		pop.findViewById(R.id.search).performClick();
		waitRows(wi, 1);
		assertEquals("清风上衣", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

		// From here searches run without a network, against the cached clothes.
		offline();
		pop = openSearch(wi);
		// Material 纤维 picks only the trousers.
		choose(pop, R.id.material_spinner, "纤维");
		pop.findViewById(R.id.search).performClick();
		waitRows(wi, 1);
		assertEquals("明月裤子", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		pop = openSearch(wi);
		choose(pop, R.id.style_spinner, "休闲");
		pop.findViewById(R.id.search).performClick();
		waitRows(wi, 1);
		assertEquals("清风上衣", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		pop = openSearch(wi);
		choose(pop, R.id.style_spinner, "休闲");
		// No cloth is both 休闲 and 秋季: the top is 休闲 夏季 and the trousers 韩版 秋季, so the search finds
		// nothing and shows the no-data panel.
		choose(pop, R.id.season_spinner, "秋季");
		pop.findViewById(R.id.search).performClick();
		assertEquals("衣物不存在", AppDriver.latestToast());
		assertEquals(View.VISIBLE, wi.findViewById(R.id.linear_no_data).getVisibility());
	}

	@Test
	public void loggedOutWithTheNetworkOnAWardrobeIsAddedAndOpenedLocally() throws Exception {
		// No user is registered and the network stays on, yet only the default tile shows.
		MyWardrobeActivity mw = openGrid(1);
		addWardrobe(mw, "阳台衣柜", "100件");
		assertEquals("衣橱添加成功", AppDriver.latestToast());
		// Even with the network on, a logged-out add goes to the local table under "-1".
		List<SysWardrobe> local = new LocalWardrobeDao(AppDriver.app()).getSysWardrobeAllByUserId("-1");
		assertEquals(1, local.size());
		// A cloth is put in the new local wardrobe so that opening it has a row to show.
		localCloth("" + local.get(0).getSysWardrobeId(), TOP);
		waitTiles(mw, 2);

		GridView grid = (GridView) mw.findViewById(R.id.grid_view);
		// Tile 1 is the local wardrobe; opening it lists clothes from the local table.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		WardrobeInfoActivity wi = (WardrobeInfoActivity) AppDriver.follow(AppDriver.nextStarted());
		ListView list = waitRows(wi, 1);
		assertEquals("清风上衣", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void deletingALocalWardrobeRemovesItsOwnClothesAndNoOther() throws Exception {
		// Both wardrobes are stored locally under "-1".
		String balcony = localWardrobe("阳台衣柜", 100, "-1");
		String shoes = localWardrobe("鞋柜", 50, "-1");
		localCloth(balcony, TOP);
		localCloth(balcony, TROUSERS); // row id 2, the shoe cabinet's wardrobe id
		localCloth(shoes, TOP);
		MyWardrobeActivity mw = openGrid(3);
		GridView grid = (GridView) mw.findViewById(R.id.grid_view);
		// The tile at position 1 is the shoe cabinet, as the remaining tiles below show.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		AppDriver.settle(100);
		grid.getChildAt(1).findViewById(R.id.iv_delete).performClick();
		AppDriver.settle(100);
		AppDriver.latestDialog().findViewById(R.id.btn_confirm).performClick();
		waitToast("删除成功");
		waitTiles(mw, 2);
		assertEquals(Arrays.asList("我的衣橱", "0/50件", "阳台衣柜", "2/100件"), AppDriver.texts(grid));
		ClothManagerDao clothes = new ClothManagerDao(AppDriver.app());
		// The balcony keeps both clothes, including the row whose id equals the shoe cabinet's
		// wardrobe id, so the delete must match on wardrobe id, not on cloth row id.
		assertEquals(2, clothes.getClothInfoListByWardrobe("-1", balcony).size());
		assertTrue(clothes.getClothInfoListByWardrobe("-1", shoes).isEmpty());
	}

	@Test
	public void localWardrobeEditRefusesACapacityBelowItsClothesAndATakenName() throws Exception {
		LocalWardrobeDao dao = new LocalWardrobeDao(AppDriver.app());
		String full = localWardrobe("阳台衣柜", 100, "-1");
		localWardrobe("卧室衣柜", 200, "-1");
		// 51 clothes, one more than the smallest capacity offered.
		for (int i = 0; i < 51; i++) {
			localCloth(full, "13");
		}
		offline();
		MyWardrobeActivity mw = openGrid(3);
		mw.findViewById(R.id.tv_right).performClick();
		AppDriver.settle(100);
		GridView grid = (GridView) mw.findViewById(R.id.grid_view);
		assertEquals("offline only local wardrobes are editable", Arrays.asList("阳台衣柜", "51/100件", "卧室衣柜", "0/200件"),
				AppDriver.texts(grid));

		// Position 0 is the balcony wardrobe, since offline only local tiles show in edit mode.
		grid.performItemClick(null, 0, 0);
		View pop = popup();
		pop.findViewById(R.id.linear_size).performClick();
		pick("50件");
		pop.findViewById(R.id.btn_confirm).performClick();
		// 50 is below the 51 clothes, so the edit is refused.
		assertEquals("您选择的衣橱容量低于当前衣物数量", AppDriver.latestToast());
		pop.findViewById(R.id.tv_add).performClick();
		type("卧室衣柜");
		pop.findViewById(R.id.linear_size).performClick();
		pick("150件");
		pop.findViewById(R.id.btn_confirm).performClick();
		assertEquals("衣橱名称不允许重复", AppDriver.latestToast());
		// The refused edits leave the stored capacity at 100.
		assertEquals(100, dao.getSysWardrobeById(full).getSysWardrobeCapacity());

		pop.findViewById(R.id.tv_add).performClick();
		// The popup keeps the 150件 picked before, so only the name changes back here.
		type("阳台衣柜");
		pop.findViewById(R.id.btn_confirm).performClick();
		assertEquals("its own name is not a duplicate", "衣橱修改成功", AppDriver.latestToast());
		assertEquals(150, dao.getSysWardrobeById(full).getSysWardrobeCapacity());
	}

	// ------------------------------------------------------------------ helpers

	private final int[] addedCloths = new int[3];
	/**
	 * Counts the recorded cloth ids; only the first three are stored, later calls still add
	 * clothes on the server.
	 */
	private int clothCount;

	/** Registers a user of this test's own on the server (phone code, check, register); keeps its ids. */
	private void newUser() throws Exception {
		// nanoTime modulo 10^8 gives at most eight digits, which %08d pads; for example n=42 gives
		// phone "13700000042" and name "wt42".
		long n = System.nanoTime() % 100000000L;
		name = "wt" + n;
		String phone = String.format("137%08d", n);
		api("userinterface/regiestusercode", "userphone", phone);
		// Registration needs the phone code checked first; it is read back from the test server's
		// record of the last code sent.
		api("userinterface/checkcode", "userphone", phone, "code", AppDriver.server().lastSmsCode(phone));
		uid = new JSONObject(api("userinterface/appregiest", "username", name, "password", PW, "phone", phone))
				.getJSONObject("jsonData").getString("userID");
		// getsyncid returns the default member and wardrobe the server created for the new user.
		JSONObject ids = new JSONObject(api("sync/getsyncid", "appuserid", uid)).getJSONObject("jsonData");
		member = ids.getString("familyMemberId");
		wardrobe = ids.getString("sysWardrobeId");
	}

	/** A cloth of this user on the server, owned by the default member. */
	private void addCloth(String wardrobeId, String properties) throws Exception {
		// The null value makes api send an image file part; jsonData holds the new cloth's id.
		int id = new JSONObject(api("clothes/add", "appuserid", uid, "wardrobeid", wardrobeId, "belongid", member,
				"propertylist", properties, "clothesimage", null)).getInt("jsonData");
		if (clothCount < addedCloths.length) {
			addedCloths[clothCount++] = id;
		}
	}

	/** Lets the server's ids run past the number (a wardrobe added and deleted each time). */
	private void idsPast(int number) throws Exception {
		int id;
		// Adds and deletes a wardrobe until the returned id reaches the number, so no extra tiles
		// remain; at least one round always runs. With the next id at 128, it adds 128, 129 and
		// 130 and stops.
		do {
			id = new JSONObject(api("wardrobe/add", "appuserid", uid, "wardrobename", "x" + System.nanoTime(), "wardrobecapacity", "50"))
					.getInt("jsonData");
			api("wardrobe/delete", "appuserid", uid, "wardrobeid", "" + id);
		} while (id < number);
	}

	private JSONArray serverWardrobes() throws Exception {
		return new JSONObject(api("wardrobe/all", "appuserid", uid)).getJSONArray("jsonData");
	}

	/** A multipart POST to the replacement server's API; a null value sends a small PNG under that name. */
	private static String api(String path, String... kv) throws Exception {
		// A nanoTime boundary per call keeps it distinct between requests.
		String b = "----wardrobe" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server().baseUrl() + "/ClothesManager/api/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// kv holds name and value pairs, so it must have an even length.
		for (int i = 0; i < kv.length; i += 2) {
			String head = "--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"";
			// A null value becomes a file part holding just the four PNG signature bytes.
			if (kv[i + 1] == null) {
				body.write((head + "; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				body.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
				body.write("\r\n".getBytes(StandardCharsets.UTF_8));
			} else {
				body.write((head + "\r\n\r\n" + kv[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
			}
		}
		// The closing boundary ends with "--", as multipart requires.
		body.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toByteArray());
		}
		// getInputStream throws on an HTTP error status, so such a call fails the test there.
		try (InputStream in = c.getInputStream()) {
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// Any reply whose code isn't 0 fails the test, with the path and reply in the message.
			assertTrue(path + " → " + reply, reply.startsWith("{\"code\":0"));
			return reply;
		}
	}

	/** A wardrobe in the local table (what the app stores offline); returns its id. */
	private static String localWardrobe(String name, int capacity, String user) {
		SysWardrobe w = new SysWardrobe();
		w.setSysWardrobeId(-1);
		w.setSysWardrobeName(name);
		w.setSysWardrobeCapacity(capacity);
		w.setAppuserId(Integer.parseInt(user));
		LocalWardrobeDao dao = new LocalWardrobeDao(AppDriver.app());
		dao.addWardrobe(w);
		// The row just added is taken to be the last one returned for that user, and its id is
		// returned as text.
		List<SysWardrobe> all = dao.getSysWardrobeAllByUserId(user);
		return "" + all.get(all.size() - 1).getSysWardrobeId();
	}

	/** A local cloth (logged out) in a local wardrobe, owned by the default member. */
	private static void localCloth(String wardrobeId, String properties) {
		// The fields mark a logged-out cloth: user and owner "-1", no image, and zeroed
		// maintenance fields.
		ClothAddModel m = new ClothAddModel();
		m.wardrobeId = wardrobeId;
		m.stateWardrobe = 0;
		m.belongId = "-1";
		m.state = 2;
		m.appUserId = "-1";
		m.propertyList = properties;
		m.clothesImage = "";
		m.maintenanceModeId = "0";
		m.clothesMaintenanceCreatetime = "0";
		new ClothManagerDao(AppDriver.app()).addCloth(m);
	}

	private static boolean guideShowing() {
		// Looks at every dialog Robolectric has recorded since the last ShadowDialog.reset.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof GuideDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Switches every network off, so Util.isNetworkAvailable is false. */
	private static void offline() {
		// Clearing the networks and the active info together is what makes the app's network check
		// false.
		ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static MyWardrobeActivity openGrid(int tiles) {
		MyWardrobeActivity mw = AppDriver.start(MyWardrobeActivity.class, new Intent(AppDriver.app(), MyWardrobeActivity.class));
		waitTiles(mw, tiles);
		return mw;
	}

	private static void waitTiles(MyWardrobeActivity mw, final int tiles) {
		final GridView grid = (GridView) mw.findViewById(R.id.grid_view);
		// Both the adapter count and the drawn child count must match, because callers then use
		// getChildAt on the tiles.
		waitFor(tiles + " tiles", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == tiles
				&& grid.getChildCount() == tiles);
	}

	private static WardrobeInfoActivity openWardrobe(String id, String title) {
		Intent intent = new Intent(AppDriver.app(), WardrobeInfoActivity.class).putExtra("wardrobe_id", id).putExtra("name", title);
		return AppDriver.start(WardrobeInfoActivity.class, intent);
	}

	private static ListView waitRows(WardrobeInfoActivity wi, final int rows) {
		final ListView list = (ListView) wi.findViewById(R.id.list_view);
		// As with tiles, the rows must be drawn as well as counted before callers read them with
		// getChildAt.
		waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows
				&& list.getChildCount() == rows);
		return list;
	}

	private static View openAddPopup(MyWardrobeActivity mw) {
		mw.findViewById(R.id.btn_add).performClick();
		return popup();
	}

	private static void addWardrobe(MyWardrobeActivity mw, String name, String size) {
		View pop = openAddPopup(mw);
		pop.findViewById(R.id.tv_add).performClick();
		type(name);
		pop.findViewById(R.id.linear_size).performClick();
		pick(size);
		pop.findViewById(R.id.btn_confirm).performClick();
		// A successful add closes the popup; if a check kept it open, cancel closes it so the next
		// call starts clean.
		if (shadowOf(AppDriver.app()).getLatestPopupWindow().isShowing()) {
			pop.findViewById(R.id.btn_cancle).performClick();
		}
	}

	private static View openSearch(WardrobeInfoActivity wi) {
		wi.findViewById(R.id.iv_right).performClick();
		AppDriver.settle(100);
		return popup();
	}

	private static View popup() {
		// Fails at once if no popup is showing, rather than returning a closed popup's view.
		assertTrue(shadowOf(AppDriver.app()).getLatestPopupWindow().isShowing());
		return shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
	}

	/** Types into the open InputDialog and confirms. */
	private static void type(String text) {
		Dialog d = AppDriver.latestDialog();
		((EditText) d.findViewById(R.id.name_Et)).setText(text);
		d.findViewById(R.id.btn_name_true).performClick();
		// The short settle lets the confirmed text reach the popup before the caller reads it.
		AppDriver.settle(50);
	}

	private static List<String> pickerItems() {
		ListView lv = (ListView) AppDriver.latestDialog().findViewById(R.id.wheel_view_wv);
		String[] out = new String[lv.getAdapter().getCount()];
		for (int i = 0; i < out.length; i++) {
			// Items are turned into text with ""+, so the list matches the labels shown.
			out[i] = "" + lv.getAdapter().getItem(i);
		}
		return Arrays.asList(out);
	}

	/** Taps an item of the open GenderSelectDialog. */
	private static void pick(String item) {
		ListView lv = (ListView) AppDriver.latestDialog().findViewById(R.id.wheel_view_wv);
		// The item is tapped by its position in the picker's own list.
		int i = pickerItems().indexOf(item);
		lv.performItemClick(null, i, i);
		AppDriver.settle(50);
	}

	/** The texts a spinner's adapter draws for its rows. */
	private static List<String> spinnerTexts(Spinner sp) {
		SpinnerAdapter a = sp.getAdapter();
		String[] out = new String[a.getCount()];
		for (int i = 0; i < out.length; i++) {
			// Each row view is built and its tv_name read, giving the text the user sees.
			out[i] = ((TextView) a.getView(i, null, sp).findViewById(R.id.tv_name)).getText().toString();
		}
		return Arrays.asList(out);
	}

	private static void choose(View pop, int spinner, String text) {
		Spinner sp = (Spinner) pop.findViewById(spinner);
		int i = spinnerTexts(sp).indexOf(text);
		// Position 0 is the unselected entry the popup shows as 请选择, so a real choice must have an
		// index above 0.
		assertTrue(text + " in " + spinnerTexts(sp), i > 0);
		sp.setSelection(i);
	}

	private static void waitToast(final String text) {
		// Polls until the latest toast equals the text, since toasts follow background calls.
		waitFor("toast " + text, () -> text.equals(AppDriver.latestToast()));
	}

	private static void waitFor(String what, Callable<Boolean> condition) {
		// Every wait in this class shares the 20 s limit.
		AppDriver.waitFor(what, 20000, condition);
	}
}
