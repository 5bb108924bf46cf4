/*
 * Drives the clothes screens under Robolectric against the server at HostSettings.CLOTHES_MANAGER,
 * and against the local SQLite tables through the DAOs. Each test follows the same path. The
 * nested Account helper creates a server user over plain HTTP and seeds clothes, members and
 * wardrobes. signIn then logs the app in and waits until the start-up caches are filled. The test
 * builds a screen with manager() or AppDriver.start, waits on its progress dialog with idle(), and
 * reads tiles, list rows and popups through reflection on the activity's private fields. Results
 * are checked through AppDriver's latest toast and next started intent.
 */
package com.galdarix.clothes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdarix.clothes.dao.ClothManagerDao;
import com.galdarix.clothes.dao.ClothNetManagerDao;
import com.galdarix.clothes.dao.LocalWardrobeDao;
import com.galdarix.clothes.dao.PropertyDao;
import com.galdarix.clothes.model.ClothAddModel;
import com.galdarix.clothes.model.ClothInfo;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.service.model.SysWardrobe;
import com.galdarix.clothes.testing.AppDriver;
import com.galdarix.clothes.ui.ClothAddByScanActivity;
import com.galdarix.clothes.ui.ClothAddBySpeechActivity;
import com.galdarix.clothes.ui.ClothInfoActivity;
import com.galdarix.clothes.ui.ClothesManagerActivity;
import com.galdarix.clothes.ui.MainActivity;
import com.galdarix.clothes.ui.MipcaActivityCapture;
import com.galdarix.clothes.utl.Util;
import com.galdarix.clothes.value.HostSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Clothes (issue 6): browse by member, search, detail and edit, add (form, speech, scan), care plans and their
 * batch removal, logged in (replacement server) and logged out (SQLite, user "-1"); and the rules they rest on.
 * Property ids are those of PublicUtils.jsonProperty (the seed): 11 清风, 12 明月 (brand); 13 上衣, 14 裤子 (kind);
 * 15 休闲, 16 甜美, 19 日版 (style); 20 纯棉, 23 真丝 (material); 24 春季, 25 夏季 (season); 28 干洗, 29 水洗 (care
 * method); 31 洗衣液 (care product); 34 15天, 36 6个月 (care interval).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ClothesTest {

	/**
	 * Every account created by account() gets this password, and signIn logs in with it.
	 */
	private static final String PASSWORD = "pw123456";
	/**
	 * Per-run counter bumped by each account() call. It is added both into the number behind the
	 * phone and into the name, so two accounts made within the same microsecond still differ.
	 */
	private static int accounts;

	/**
	 * Runs before every test, so no test sees another's preferences, tables or queued intents
	 * beyond what AppDriver.fresh leaves.
	 */
	@Before
	public void fresh() {
		AppDriver.fresh();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void browseShowsOneTabPerMemberAndTheirClothesAsTiles() throws Exception {
		// The server gives every new user a default member 我 (a.me); 女儿 is added on top, giving
		// two tabs.
		Account a = account("女儿");
		// Mode 0 keeps the cloth out of the open care-plan list, as the plan tests below show.
		a.cloth(a.me, "12,13,15", 0);
		a.cloth(a.me, "11,14,15", 0);
		a.signIn();
		// idle() waits until the first load's progress dialog is gone, so the tiles are already
		// built.
		ClothesManagerActivity cma = idle(manager(null).get());

		// Tabs follow the server's member order: the default member first, then the added one.
		assertEquals(Arrays.asList("我", "女儿"), AppDriver.texts(cma.findViewById(R.id.linear_type)));
		// A tile names brand then kind, so "12,13,15" reads "明月 上衣" and "11,14,15" reads "清风 裤子".
		assertEquals(Arrays.asList("明月 上衣", "清风 裤子"), tiles(cma));
		assertEquals(View.VISIBLE, cma.findViewById(R.id.clothes_manager_add).getVisibility());
		// the hidden TopBar read its attributes by position: titles land on the right buttons
		assertTrue(allTexts(cma.findViewById(R.id.topBar)).containsAll(Arrays.asList("衣物管理", "保养计划")));

		((LinearLayout) cma.findViewById(R.id.linear_type)).getChildAt(1).findViewById(R.id.tv_type).performClick();
		// The daughter owns nothing, so the screen's "no clothes" toast is the only sign that the
		// reply has arrived.
		AppDriver.waitFor("the daughter's empty list", 8000, () -> "衣物不存在".equals(AppDriver.latestToast()));
		// An empty list swaps the add button in the title bar for the in-page add panel.
		assertEquals(View.VISIBLE, cma.findViewById(R.id.linear_add).getVisibility());
		assertEquals(View.GONE, cma.findViewById(R.id.clothes_manager_add).getVisibility());
		cma.findViewById(R.id.btn_add).performClick();
		// The in-page add button opens the manual add form.
		assertEquals(ClothAddByScanActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	@Test
	public void searchOnlineSendsTheChosenPropertiesAndOwner() throws Exception {
		Account a = account("女儿");
		// Of the three clothes, only the first is style 16, season 25 and owned by 我, so only it
		// should survive the search.
		a.cloth(a.me, "12,13,16,25", 0);
		a.cloth(a.me, "11,14,15,25", 0);
		a.cloth(a.member("女儿"), "11,13,16,25", 0);
		a.signIn();
		ClothesManagerActivity cma = idle(manager(null).get());

		View pop = search(cma);
		select(pop, R.id.style_spinner, "甜美");
		select(pop, R.id.season_spinner, "夏季");
		select(pop, R.id.attribution_spinner, "我");
		pop.findViewById(R.id.search).performClick();
		// Waits on the tile count rather than the dialog, because the search replaces the tiles in
		// place.
		AppDriver.waitFor("search reply", 8000, () -> tiles(cma).size() == 1);
		assertEquals(Arrays.asList("明月 上衣"), tiles(cma));

		pop = search(cma);
		select(pop, R.id.style_spinner, "日版");
		pop.findViewById(R.id.search).performClick();
		// No cloth has style 19, so the empty reply shows the toast.
		AppDriver.waitFor("empty search", 8000, () -> "衣物不存在".equals(AppDriver.latestToast()));
		assertEquals(View.VISIBLE, cma.findViewById(R.id.linear_add).getVisibility());
		// The previous result's tiles must be cleared on an empty reply, not left stale.
		assertEquals("no tile of the earlier result is left to tap", 0, tiles(cma).size());
	}

	@Test
	public void searchOnlineAddsOnlyTheSearchedMembersMatchingLocalClothes() throws Exception {
		Account a = account("女儿");
		// The server holds only the daughter's cloth; the local table below adds one for 我 under
		// the same user and default wardrobe.
		a.cloth(a.member("女儿"), "11,13,16", 0);
		a.signIn();
		localCloth("12,14,15,", "0", "" + a.wardrobe, "" + a.id, "" + a.me);
		ClothesManagerActivity cma = idle(manager(null).get());
		// The first tab shows the local cloth (12,14) even though the server has none for 我.
		assertEquals(Arrays.asList("明月 裤子"), tiles(cma));

		View pop = search(cma);
		select(pop, R.id.attribution_spinner, "女儿");
		pop.findViewById(R.id.search).performClick();
		AppDriver.waitFor("search reply", 8000, () -> cma.progressDialog == null);
		// Searching for 女儿 shows only her server cloth; the local cloth belongs to 我 and is not
		// mixed in.
		assertEquals(Arrays.asList("清风 上衣"), tiles(cma));

		pop = search(cma);
		select(pop, R.id.style_spinner, "甜美");
		select(pop, R.id.attribution_spinner, "我");
		// The local cloth for 我 has style 15, not 16, so this search finds nothing, locally or on
		// the server.
		pop.findViewById(R.id.search).performClick();
		AppDriver.waitFor("empty search", 8000, () -> "衣物不存在".equals(AppDriver.latestToast()));
	}

	@Test
	public void backFromThePlansTheFirstTabsClothesAreReloadedAfterAnotherScreen() throws Exception {
		Account a = account("女儿");
		a.cloth(a.me, "12,13,15", 0);
		a.cloth(a.member("女儿"), "11,14,15", 0);
		a.signIn();
		// The controller is kept so that pause/resume can later imitate returning from another
		// screen.
		ActivityController<ClothesManagerActivity> cc = manager(null);
		ClothesManagerActivity cma = idle(cc.get());
		((LinearLayout) cma.findViewById(R.id.linear_type)).getChildAt(1).findViewById(R.id.tv_type).performClick();
		// btn_right opens the care plans, and btn_left comes back; the tab last chosen was the
		// daughter's.
		idle(cma).findViewById(R.id.btn_right).performClick();
		idle(cma).findViewById(R.id.btn_left).performClick();
		idle(cma);
		cc.pause().resume();
		// After resume, the first tab (我) is reloaded, so its cloth 12,13 shows rather than the
		// daughter's.
		assertEquals(Arrays.asList("明月 上衣"), tiles(idle(cma)));
	}

	@Test
	public void searchWithoutAnyStyleTakesTheNoneLabelAsNoFilter() throws Exception {
		// Wardrobe "-1" with the short overload makes a logged-out cloth for member "-1".
		localCloth("12,13,", "0", "-1");
		PropertyDao p = new PropertyDao(AppDriver.app());
		List<com.galdarix.clothes.service.model.SysClothesProperty> all = p.getPropertyAll();
		// Drops every level-3 property (the styles 15, 16 and 19) and writes the rest back, so the
		// style spinner has no real choices.
		all.removeIf(x -> x.getClothesPropertyLevel() == 3);
		p.addProperty(all);
		ClothesManagerActivity cma = idle(manager(null).get());
		View pop = search(cma);
		select(pop, R.id.style_spinner, "暂无款式");
		pop.findViewById(R.id.search).performClick();
		// Choosing the "no style" label must not filter by style, so the one local cloth still
		// shows.
		assertEquals(Arrays.asList("明月 上衣"), tiles(cma));
	}

	@Test
	public void clothDetailEditsAreSavedOnTheServer() throws Exception {
		Account a = account("女儿");
		int id = a.cloth(a.me, "12,13,15,20,24", 0);
		// The old image URL is kept to prove that the edit uploaded a new image.
		String oldImage = a.serverCloth(id).getString("clothesInfoImageUrl");
		a.signIn();
		ClothesManagerActivity cma = idle(manager(null).get());

		tile(cma, 0).performClick();
		Intent open = AppDriver.nextStarted();
		// The tile hands its server record to the detail screen as a serialized ClothesInfo.
		assertTrue(open.getSerializableExtra("info") instanceof ClothesInfo);
		ClothInfoActivity info = (ClothInfoActivity) AppDriver.follow(open);
		assertEquals("春季", cell(info, "季节").getText().toString());
		// Season goes from 24 to 25 and the owner from 我 to 女儿.
		pick(info, "季节", "夏季");
		pick(info, "归属", "女儿");
		photoFromGallery(info, info.findViewById(R.id.iv_img));
		// ClothInfoActivity.path1 is static and is set once a photo is taken or picked; the add
		// test below compares against it too.
		assertNotNull(ClothInfoActivity.path1);
		info.findViewById(R.id.scan_add).performClick();
		// The detail screen finishes only after the server has accepted the update.
		AppDriver.waitFor("update", 8000, () -> info.isFinishing());

		assertEquals("修改衣物成功", AppDriver.latestToast());
		JSONObject c = a.serverCloth(id);
		assertEquals(a.member("女儿"), c.getInt("clothesInfoBelongId"));
		// 12, 13 and 20 are kept, 25 is added and 24 is gone; style 15 is not asserted here.
		assertTrue(propertyIds(c).containsAll(Arrays.asList(12, 13, 20, 25)));
		assertFalse(propertyIds(c).contains(24));
		assertNotEquals(oldImage, c.getString("clothesInfoImageUrl"));
	}

	@Test
	public void addClothLoggedOutSavesItToTheLocalTableAfterItsInputChecks() throws Exception {
		ActivityController<ClothesManagerActivity> cc = manager(null);
		ClothesManagerActivity cma = cc.get();
		// A fixed settle replaces idle() here: logged out, the screen reads the local table, and
		// USER is then "-1".
		AppDriver.settle(500);
		assertEquals("-1", AppDriver.prefs().getValue(AppDriver.prefs().USER));
		cma.findViewById(R.id.btn_add).performClick();
		ClothAddByScanActivity add = (ClothAddByScanActivity) AppDriver.follow(AppDriver.nextStarted());

		// The add form checks in a fixed order: first the image, then, with the plan switched off,
		// it refuses care fields; once the plan is on (iv_turn), it needs a care method.
		add.findViewById(R.id.scan_add).performClick();
		assertEquals("请添加衣物图片", AppDriver.latestToast());
		photoFromCamera(add, add.findViewById(R.id.iv_img));
		cell(add, "保养方式").performClick();
		assertEquals("请开启保养计划", AppDriver.latestToast());
		add.findViewById(R.id.iv_turn).performClick();
		add.findViewById(R.id.scan_add).performClick();
		assertEquals("请选择保养方式", AppDriver.latestToast());
		pick(add, "类型", "裤子");
		pick(add, "材质", "真丝");
		pick(add, "保养方式", "干洗");
		pick(add, "保养用品", "洗衣液");
		pick(add, "保养时间", "15天");
		add.findViewById(R.id.scan_add).performClick();

		assertEquals("添加衣物成功", AppDriver.latestToast());
		assertTrue(add.isFinishing());
		List<ClothesInfo> rows = new ClothManagerDao(AppDriver.app()).getClothInfoList("-1", "-1");
		assertEquals(1, rows.size());
		// Only 14, 23, 28, 31 and 34 were picked; 11, 15 and 24 come from the form's initial
		// choices. The list is stored in ascending order with a trailing comma.
		assertEquals("11,14,15,23,24,28,31,34,", rows.get(0).getPropertyList());
		// Switching the plan on stores maintenance mode 1.
		assertEquals(1, rows.get(0).getClothesInfoMaintenanceMode().intValue());
		assertEquals(ClothInfoActivity.path1, rows.get(0).getClothesInfoImageUrl());
		// Pause/resume makes the screen reload from the table, so the new cloth appears as 11,14.
		cc.pause().resume();
		assertEquals(Arrays.asList("清风 裤子"), tiles(idle(cma)));
	}

	@Test
	public void addClothLoggedInUploadsItIntoThePreselectedWardrobe() throws Exception {
		Account a = account("女儿");
		// wardrobe() returns the new wardrobe's id, which is passed as a string extra so the form
		// preselects it.
		int second = a.wardrobe("换季柜");
		a.signIn();
		Intent intent = new Intent(AppDriver.app(), ClothAddByScanActivity.class).putExtra("wardrobeId", "" + second);
		ClothAddByScanActivity add = AppDriver.start(ClothAddByScanActivity.class, intent);

		assertEquals("换季柜", cell(add, "衣橱").getText().toString());
		photoFromCamera(add, add.findViewById(R.id.iv_img));
		pick(add, "归属", "女儿");
		pick(add, "款式", "甜美");
		add.findViewById(R.id.scan_add).performClick();
		AppDriver.waitFor("upload", 8000, () -> add.isFinishing());

		assertEquals("添加衣物成功", AppDriver.latestToast());
		// Empty propertylist and familyid list every cloth of the user.
		JSONArray all = a.post("/api/clothes/search", "appuserid=" + a.id + "&propertylist=&familyid=").getJSONArray("jsonData");
		assertEquals(1, all.length());
		JSONObject c = all.getJSONObject(0);
		assertEquals(second, c.getInt("wardrobeId"));
		assertEquals(a.member("女儿"), c.getInt("clothesInfoBelongId"));
		// 16 was picked and 11, 13, 20 and 24 are the form's initial choices; propertyIds sorts,
		// so the order is fixed.
		assertEquals(Arrays.asList(11, 13, 16, 20, 24), propertyIds(c));
		assertFalse(c.getString("clothesThumbnailTwo").isEmpty());
	}

	@Test
	public void speechRecognitionOpensTheAddScreenPrefilled() throws Exception {
		ClothAddBySpeechActivity speech = AppDriver.start(ClothAddBySpeechActivity.class,
				new Intent(AppDriver.app(), ClothAddBySpeechActivity.class));

		// Speech with no known word fills the result text, shows the hint toast and starts
		// nothing.
		say(speech, "你好");
		assertEquals("你好", ((TextView) speech.findViewById(R.id.speech_result)).getText().toString());
		assertEquals("未识别到“红色”、“羊绒”、“大衣”", AppDriver.latestToast());
		assertNull(AppDriver.nextStarted());

		// "真丝" and "韩版" are recognised, so the speech screen closes and opens the add form with a
		// ClothInfo.
		say(speech, "一件真丝的韩版上衣");
		Intent next = AppDriver.nextStarted();
		assertTrue(speech.isFinishing());
		ClothInfo info = (ClothInfo) next.getSerializableExtra("info");
		assertEquals("真丝", info.getClothMaterial());
		assertEquals("韩版", info.getClothStyle());
		ClothAddByScanActivity add = (ClothAddByScanActivity) AppDriver.follow(next);
		assertEquals("真丝", cell(add, "材质").getText().toString());
		assertEquals("韩版", cell(add, "款式").getText().toString());
	}

	@Test
	public void scanFromTheAddPopupOpensTheAddScreenPrefilled() throws Exception {
		ClothesManagerActivity cma = idle(manager(null).get());
		// The add button opens a popup listing manual, speech and scan entries under its title.
		PopupWindow pop = addPopup(cma);
		assertTrue(pop.isShowing());
		assertEquals(Arrays.asList("添加衣物", "手动添加", "语音添加", "扫描添加"), AppDriver.texts(pop.getContentView()));
		pop.getContentView().findViewById(R.id.cloth_manager_scan).performClick();
		// Choosing scan dismisses the popup before starting the capture screen for a result.
		assertFalse(pop.isShowing());
		ShadowActivity.IntentForResult scan = shadowOf(cma).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());

		MipcaActivityCapture capture = AppDriver.start(MipcaActivityCapture.class, scan.intent);
		capture.findViewById(R.id.btn_sure).performClick();
		// An empty capture field only gives a toast; the capture screen stays open.
		assertEquals("输入扫描到的内容", AppDriver.latestToast());
		assertFalse(capture.isFinishing());
		((EditText) capture.findViewById(R.id.capture_preview)).setText("纯棉休闲裤子 红色");
		capture.findViewById(R.id.btn_sure).performClick();
		assertTrue(capture.isFinishing());
		// Hands the capture screen's result back to the clothes screen, which parses it like
		// speech.
		shadowOf(cma).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

		Intent next = AppDriver.nextStarted();
		ClothInfo info = (ClothInfo) next.getSerializableExtra("info");
		// From "纯棉休闲裤子 红色", the colour 红色 goes into the ClothInfo, and 纯棉 and 休闲 go into the form
		// cells below.
		assertEquals("红色", info.getClothColor());
		ClothAddByScanActivity add = (ClothAddByScanActivity) AppDriver.follow(next);
		assertEquals("纯棉", cell(add, "材质").getText().toString());
		assertEquals("休闲", cell(add, "款式").getText().toString());

		// A scan with no known word shows the raw text plus the hint, and the next started intent
		// carries no extras.
		shadowOf(cma).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "ISBN 978-7"));
		assertEquals("扫描到的数据为：ISBN 978-7\n未识别到“红色”、“羊绒”、“大衣”", AppDriver.latestToast());
		assertNull(AppDriver.nextStarted().getExtras());
	}

	@Test
	public void carePlansOnTheServerListByModeToggleAndOpenForEditing() throws Exception {
		Account a = account();
		// Only this cloth is mode 1 with care fields (29, 31, 36); the mode-0 cloth and the mode-1
		// cloth with no care fields are not in the open list.
		int on = a.cloth(a.me, "12,13,29,31,36", 1);
		a.cloth(a.me, "11,14,28", 0);
		a.cloth(a.me, "11,13", 1);
		a.signIn();
		// The "index" extra "1" opens the screen straight on the care plans.
		Intent fromHome = new Intent(AppDriver.app(), ClothesManagerActivity.class).putExtra("index", "1");
		ClothesManagerActivity cma = manager(fromHome).get();
		ListView open = list(cma, "openListView");
		AppDriver.waitFor("open plans", 8000, () -> open.getAdapter() != null && open.getAdapter().getCount() == 1);
		View row = row(cma, open, 0);
		// An open-plan row shows the name, then the care method, product and interval, in that
		// order.
		assertEquals(Arrays.asList("明月 上衣", "保养方式：水洗", "保养用品：洗衣液", "保养时间：6个月"), AppDriver.texts(row));

		// Closing a plan sends the toggle to the server, which stores mode 0, and the row leaves
		// the open list.
		row.findViewById(R.id.btn_close).performClick();
		AppDriver.waitFor("toggle", 8000, () -> open.getAdapter().getCount() == 0);
		assertEquals("保养计划修改成功", AppDriver.latestToast());
		assertEquals(0, a.serverCloth(on).getInt("clothesInfoMaintenanceMode"));

		cma.findViewById(R.id.plan_close).performClick();
		ListView closed = list(cma, "closeListView");
		// The closed list shows two rows once the toggled plan has joined it.
		AppDriver.waitFor("closed plans", 8000, () -> closed.getAdapter() != null && closed.getAdapter().getCount() == 2);
		closed.performItemClick(row(cma, closed, 0), 0, 0);
		Intent edit = AppDriver.nextStarted();
		// Tapping a closed row opens the add form in edit mode, titled 修改衣物, and the batch edit
		// button is shown.
		assertTrue(edit.getBooleanExtra("edit", false));
		ClothAddByScanActivity add = (ClothAddByScanActivity) AppDriver.follow(edit);
		assertEquals("修改衣物", ((TextView) add.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, cma.findViewById(R.id.btn_edit).getVisibility());

		// "no plans" may also come as code 304 with a text: the rows go with the old list
		field(cma, "handler", android.os.Handler.class).obtainMessage(ClothesManagerActivity.GET_SAVE_SU,
				"{\"code\":304,\"jsonData\":\"暂无保养计划\"}").sendToTarget();
		AppDriver.settle(100);
		assertEquals(0, closed.getAdapter().getCount());
	}

	@Test
	public void batchRemovalFromThePlanOnTheServer() throws Exception {
		Account a = account();
		int one = a.cloth(a.me, "12,13,28,31,34", 0);
		int two = a.cloth(a.me, "11,14,29", 0);
		a.signIn();
		// plansClosed waits until both mode-0 clothes show in the closed list.
		ClothesManagerActivity cma = plansClosed(manager(null).get(), 2);

		cma.findViewById(R.id.btn_edit).performClick();
		assertEquals(View.VISIBLE, cma.findViewById(R.id.linear_sel).getVisibility());
		// Deleting with nothing selected gives a toast and no dialog.
		cma.findViewById(R.id.btn_delete).performClick();
		assertEquals("请选择衣物", AppDriver.latestToast());
		// tv_count2 selects every row; its text then shows the count, here 2.
		cma.findViewById(R.id.tv_count2).performClick();
		assertEquals("全选（2）", ((TextView) cma.findViewById(R.id.tv_count2)).getText().toString());
		cma.findViewById(R.id.btn_delete).performClick();
		// The delete asks for confirmation, and only the confirm button sends the removal.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		AppDriver.waitFor("reload", 8000, () -> "暂无关闭的保养计划".equals(AppDriver.latestToast()));

		assertEquals(View.GONE, cma.findViewById(R.id.linear_sel).getVisibility());
		// Batch removal strips the care properties (28, 31, 34 and 29) and leaves the cloth itself
		// with 12,13 and 11,14.
		assertEquals(Arrays.asList(12, 13), propertyIds(a.serverCloth(one)));
		assertEquals(Arrays.asList(11, 14), propertyIds(a.serverCloth(two)));
	}

	@Test
	public void localCarePlansToggleAndBatchRemovalLoggedOut() throws Exception {
		ClothManagerDao dao = new ClothManagerDao(AppDriver.app());
		// Three mode-1 clothes, but the open list shows two; the one with only 11,13 has no care
		// fields.
		localCloth("12,13,28,31,34,", "1", "-1");
		localCloth("11,14,29,", "1", "-1");
		localCloth("11,13,", "1", "-1");
		ClothesManagerActivity cma = idle(manager(null).get());
		cma.findViewById(R.id.btn_right).performClick();
		ListView open = list(cma, "openListView");
		assertEquals(2, open.getAdapter().getCount());

		// Closing a local plan writes mode 0 to the table, so one row remains open and one cloth
		// is now mode 0.
		row(cma, open, 0).findViewById(R.id.btn_close).performClick();
		AppDriver.waitFor("row collapses", 3000, () -> open.getAdapter().getCount() == 1);
		assertEquals(1, dao.getClothInfoListByCode("-1", "0").size());

		cma.findViewById(R.id.plan_close).performClick();
		cma.findViewById(R.id.btn_edit).performClick();
		ListView closed = list(cma, "closeListView");
		// One row is selected by its icon, so the counter reads 1 rather than the total.
		row(cma, closed, 0).findViewById(R.id.iv_select).performClick();
		AppDriver.settle(100);
		assertEquals("全选（1）", ((TextView) cma.findViewById(R.id.tv_count2)).getText().toString());
		cma.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		AppDriver.settle(100);

		// Logged out, the delete goes to the table, toasts 衣物删除成功 and finishes the screen.
		assertEquals("衣物删除成功", AppDriver.latestToast());
		assertTrue(cma.isFinishing());
		List<ClothesInfo> rows = dao.getClothInfoList("-1", "-1");
		// The removed cloth keeps 12,13 with mode 0, while one other cloth is still mode 1.
		assertEquals("12,13,", rows.get(0).getPropertyList());
		assertEquals(0, rows.get(0).getClothesInfoMaintenanceMode().intValue());
		assertEquals(1, dao.getClothInfoListByCode("-1", "1").size());
	}

	@Test
	public void twoPlansToggledTogetherEachLeaveTheList() throws Exception {
		localCloth("12,13,28,31,34,", "1", "-1");
		localCloth("11,14,29,31,34,", "1", "-1");
		localCloth("12,14,28,31,36,", "1", "-1");
		ClothesManagerActivity cma = idle(manager(null).get());
		cma.findViewById(R.id.btn_right).performClick();
		ListView open = list(cma, "openListView");
		View first = row(cma, open, 0), second = row(cma, open, 1);
		// Both rows are closed before either has collapsed. Both must leave, and the settle lets
		// any late collapse finish before the survivor is read.
		first.findViewById(R.id.btn_close).performClick();
		second.findViewById(R.id.btn_close).performClick();
		AppDriver.waitFor("rows collapse", 3000, () -> open.getAdapter().getCount() == 1);
		AppDriver.settle(300);
		// The one plan left is the third cloth, 12,14.
		assertEquals("明月 裤子", AppDriver.texts(row(cma, open, 0)).get(0));
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void searchFiltersLocalClothesWhenLoggedOutOrOffline() throws Exception {
		// Local clothes: 16/20/25, 15/23/25 and 16/23/24, all owned by "-1".
		localCloth("12,13,16,20,25,", "0", "-1");
		localCloth("11,14,15,23,25,", "0", "-1");
		localCloth("11,13,16,23,24,", "0", "-1");
		ClothesManagerActivity cma = idle(manager(null).get());
		assertEquals(3, tiles(cma).size());

		// logged out ("-1"), network on: the server knows no "-1", the filter is local
		View pop = search(cma);
		select(pop, R.id.style_spinner, "甜美");
		pop.findViewById(R.id.search).performClick();
		// Style 16 matches the first and third; both keep table order.
		assertEquals(Arrays.asList("明月 上衣", "清风 上衣"), tiles(cma));

		networkOff();
		pop = search(cma);
		select(pop, R.id.style_spinner, "甜美");
		select(pop, R.id.material_spinner, "真丝");
		select(pop, R.id.season_spinner, "春季");
		pop.findViewById(R.id.search).performClick();
		// Offline, filters combine: 16 and 23 and 24 match only the third cloth.
		assertEquals(Arrays.asList("清风 上衣"), tiles(cma));

		pop = search(cma);
		select(pop, R.id.style_spinner, "日版");
		// "请选择" resets a spinner to no filter, so only style 19 applies and nothing matches.
		select(pop, R.id.material_spinner, "请选择");
		select(pop, R.id.season_spinner, "请选择");
		pop.findViewById(R.id.search).performClick();
		assertEquals("衣物不存在", AppDriver.latestToast());
		assertEquals(View.VISIBLE, cma.findViewById(R.id.linear_add).getVisibility());
		assertEquals(0, tiles(cma).size());
	}

	@Test
	public void offlineTheClothesComeFromTheServerCacheAndTheLocalTable() throws Exception {
		Account a = account();
		a.cloth(a.me, "12,13,16", 0);
		a.signIn();
		// Waits until the home screen's start-up has cached the server cloth in the net table.
		AppDriver.waitFor("the clothes cache", 8000, () -> new com.galdarix.clothes.dao.ClothNetManagerDao(AppDriver.app())
				.getClothInfoList("" + a.id, "").size() == 1);
		networkOff();
		ActivityController<ClothesManagerActivity> cc = manager(null);
		ClothAddByScanActivity add = AppDriver.start(ClothAddByScanActivity.class, new Intent(AppDriver.app(), ClothAddByScanActivity.class));
		photoFromCamera(add, add.findViewById(R.id.iv_img));
		// Offline and logged in, the new cloth goes to the local table and joins the cached server
		// cloth on resume.
		pick(add, "品牌", "森马");
		add.findViewById(R.id.scan_add).performClick();
		assertEquals("添加衣物成功", AppDriver.latestToast());
		cc.pause().resume();

		assertEquals(Arrays.asList("明月 上衣", "森马 上衣"), tiles(cc.get()));
		View pop = search(cc.get());
		select(pop, R.id.style_spinner, "甜美");
		pop.findViewById(R.id.search).performClick();
		// The offline search filters both sources; the new cloth keeps the form's default style,
		// not 16.
		assertEquals(Arrays.asList("明月 上衣"), tiles(cc.get()));
	}

	@Test
	public void editFormChecksTheWardrobeOnlyWhenItChanges() throws Exception {
		SysWardrobe small = new SysWardrobe();
		small.setSysWardrobeName("小柜");
		// Capacity 1 makes the wardrobe full as soon as one cloth sits in it.
		small.setSysWardrobeCapacity(1);
		small.setAppuserId(-1);
		assertTrue(new LocalWardrobeDao(AppDriver.app()).addWardrobe(small));
		String smallId = "" + new LocalWardrobeDao(AppDriver.app()).getSysWardrobeAllByUserId("-1").get(0).getSysWardrobeId();
		AppDriver.prefs().saveValue(AppDriver.prefs().USER, "-1");
		localCloth("12,13,", "0", smallId);
		localCloth("11,14,", "0", "-1");
		List<ClothesInfo> rows = new ClothManagerDao(AppDriver.app()).getClothInfoList("-1", "-1");

		// Both rows are read after the two inserts; row 0 is the cloth already in 小柜.
		ClothInfoActivity inSmall = detail(rows.get(0));
		// the form fills the detail screen's width
		layout(inSmall);
		// At a 720-wide layout, the form must be as wide as the detail area.
		assertEquals(inSmall.findViewById(R.id.linear_details).getWidth(), inSmall.findViewById(R.id.linear_info).getWidth());
		pick(inSmall, "季节", "夏季");
		inSmall.findViewById(R.id.scan_add).performClick();
		// Saving the cloth already in the full wardrobe succeeds, because its wardrobe did not
		// change.
		assertEquals("修改衣物成功", AppDriver.latestToast());

		ClothInfoActivity other = detail(rows.get(1));
		pick(other, "衣橱", "小柜");
		other.findViewById(R.id.scan_add).performClick();
		// Moving the other cloth into the full wardrobe is refused before anything else is
		// checked.
		assertEquals("您选择的衣橱容量已满", AppDriver.latestToast());
		other.findViewById(R.id.iv_turn).performClick();
		other.findViewById(R.id.scan_add).performClick();
		// With the plan switched on, the care-method check applies, so that edit is never saved.
		assertEquals("请选择保养方式", AppDriver.latestToast());

		// Row 0 now holds 25 from the edit, plus 15 and 20 that the form filled in.
		assertEquals("12,13,15,20,25,", new ClothManagerDao(AppDriver.app()).getClothInfoList("-1", "-1").get(0).getPropertyList());
	}

	@Test
	public void theEditFormOpensWhenTheServerSentNoProperties() throws Exception {
		AppDriver.prefs().saveValue(AppDriver.prefs().USER, "-1");
		localCloth("12,13,", "0", "-1");
		// An empty property list is stored, so the form has no options to offer.
		assertTrue(new PropertyDao(AppDriver.app()).addProperty(new ArrayList<>()));
		ClothInfoActivity info = detail(new ClothManagerDao(AppDriver.app()).getClothInfoList("-1", "-1").get(0));
		info.findViewById(R.id.scan_add).performClick();
		// The form still saves when no properties are known.
		assertEquals("修改衣物成功", AppDriver.latestToast());
	}

	@Test
	public void discernClothInfoReadsColourMaterialAndStyleFromTheAppsNames() {
		ClothInfo all = Util.discernClothInfo("粉红色的纯棉甜美上衣");
		assertEquals("粉红色", all.getClothColor());
		assertEquals("纯棉", all.getClothMaterial());
		assertEquals("甜美", all.getClothStyle());
		// no style word (level 3): the kind (level 2) stands for it
		assertEquals("裤子", Util.discernClothInfo("麻质裤子").getClothStyle());
		assertEquals("麻", Util.discernClothInfo("麻质裤子").getClothMaterial());
		ClothInfo colour = Util.discernClothInfo("红色");
		assertEquals("红色", colour.getClothColor());
		assertNull(colour.getClothMaterial());
		// Text with no known word, English or empty, gives null rather than an empty ClothInfo.
		assertNull(Util.discernClothInfo("hello"));
		assertNull(Util.discernClothInfo(""));
	}

	@Test
	public void daoTurnsCareIntervalsIntoDaysAndListsPlansByMode() {
		ClothManagerDao dao = new ClothManagerDao(AppDriver.app());
		localCloth("12,13,28,34,", "1", "-1");
		localCloth("11,14,29,36,", "0", "-1");
		localCloth("11,13,", "1", "-1");
		List<ClothesInfo> rows = dao.getClothInfoList("-1", "-1");
		// The DAO turns interval 34 into "15" days and 36 into "180"; the name joins brand and
		// kind without a space.
		assertEquals("15", rows.get(0).getTime());
		assertEquals("180", rows.get(1).getTime());
		assertEquals("明月上衣", rows.get(0).getName());

		// By mode 1 only the first cloth is listed; the third is mode 1 but has no care fields.
		List<ClothesInfo> open = dao.getClothInfoListByCode("-1", "1");
		assertEquals(1, open.size());
		assertEquals(rows.get(0).getClothesInfoId(), open.get(0).getClothesInfoId());
		assertEquals(1, dao.getClothInfoListByCode("-1", "0").size());

		// deleteClothByIds takes a comma-joined id list and strips the care properties, so
		// 11,14,29,36 becomes 11,14 and nothing is left in mode 1.
		assertTrue(dao.deleteClothByIds(rows.get(0).getClothesInfoId() + "," + rows.get(1).getClothesInfoId()));
		assertEquals(0, dao.getClothInfoListByCode("-1", "1").size());
		assertEquals("11,14,", dao.getClothInfoList("-1", "-1").get(1).getPropertyList());
	}

	@Test
	public void closedCarePlansListLoggedOutWithAClothOfNoProperties() throws Exception {
		// A cloth with an empty property string must not break the closed list; only the other
		// cloth shows.
		localCloth("", "0", "-1");
		localCloth("11,13,29,", "0", "-1");
		plansClosed(manager(null).get(), 1);
	}

	@Test
	public void aCareIntervalOfMonthsInWordsGivesNoDayCount() {
		ClothesInfo c = new ClothesInfo();
		c.setUser("-1");
		// The record is built from JSON strings the way the server cache stores them: a wardrobe,
		// a member and one level-8 property.
		c.setWardrobeJson("{\"sysWardrobeId\":1,\"sysWardrobeName\":\"衣橱\",\"sysWardrobeCapacity\":9,\"sysWardrobeStatus\":1,\"appuserId\":1}");
		c.setFamilyJson("{\"familyMemberId\":1,\"familyMemberName\":\"我\",\"familyUserId\":1}");
		c.setPropertyJson("[{\"clothesPropertyId\":50,\"clothesPropertyName\":\"三个月\",\"clothesPropertyLevel\":8,"
				+ "\"clothesPropertyStatus\":1,\"clothesPropertyType\":1}]");
		ClothNetManagerDao dao = new ClothNetManagerDao(AppDriver.app());
		dao.addCloth(Arrays.asList(c));
		ClothesInfo row = dao.getClothInfoList("-1", "").get(0);
		// With no brand or kind, the name reads 未知, and an interval written in words gives no day
		// count (null).
		assertEquals("未知", row.getName());
		assertNull(row.getTime());
	}

	// ------------------------------------------------------------------ helpers

	/** A server user of our own (unique name), with its default member 我 and wardrobe, plus the named members. */
	private static Account account(String... members) throws Exception {
		Account a = new Account();
		// Adds the counter and keeps 8 digits, so the phone fits "137%08d"; for example, n = 12345
		// gives 13700012345.
		long n = (System.nanoTime() / 1000 + (++accounts)) % 100000000L;
		// The name is "cl", then n in base 36, then the counter.
		a.name = "cl" + Long.toString(n, 36) + accounts;
		String phone = String.format("137%08d", n);
		a.post("/api/userinterface/regiestusercode", "userphone=" + phone);
		// The server's lastSmsCode supplies the code that registration texted to the phone.
		a.post("/api/userinterface/checkcode", "userphone=" + phone + "&code=" + AppDriver.server().lastSmsCode(phone));
		// Registration returns the new user's id under jsonData.userID.
		a.id = a.post("/api/userinterface/appregiest", "username=" + a.name + "&password=" + PASSWORD + "&phone=" + phone
				+ "&age=&email=&usersex=1").getJSONObject("jsonData").getInt("userID");
		// getsyncid returns the default member and wardrobe that registration created.
		JSONObject ids = a.post("/api/sync/getsyncid", "appuserid=" + a.id).getJSONObject("jsonData");
		a.me = ids.getInt("familyMemberId");
		a.wardrobe = ids.getInt("sysWardrobeId");
		for (String m : members) {
			// Member names are Chinese, so they are URL-encoded into the form body.
			a.post("/api/family/add", "appuserid=" + a.id + "&familyname=" + URLEncoder.encode(m, "UTF-8")
					+ "&familysex=1&familyage=2012&familyheight=140&familyimage=");
		}
		return a;
	}

	static class Account {
		String name;
		int id, me, wardrobe;

		/**
		 * Posts a UTF-8 form body and parses the reply as JSON; the HTTP status is not checked.
		 */
		JSONObject post(String path, String form) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(HostSettings.CLOTHES_MANAGER + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			c.getOutputStream().write(form.getBytes("UTF-8"));
			return new JSONObject(read(c));
		}

		/**
		 * Looks the member up by name in the server's family list, and fails the test if it is
		 * absent.
		 */
		int member(String name) throws Exception {
			JSONArray list = post("/api/family/list", "appuserid=" + id).getJSONArray("jsonData");
			for (int i = 0; i < list.length(); i++) {
				if (name.equals(list.getJSONObject(i).getString("familyMemberName"))) {
					return list.getJSONObject(i).getInt("familyMemberId");
				}
			}
			throw new AssertionError("no member " + name);
		}

		int wardrobe(String name) throws Exception {
			// jsonData may come as an integer or a decimal, so it is parsed as a double and
			// truncated.
			return (int) Double.parseDouble(post("/api/wardrobe/add", "appuserid=" + id + "&wardrobename="
					+ URLEncoder.encode(name, "UTF-8") + "&wardrobecapacity=50").get("jsonData").toString());
		}

		/** A cloth on the server (multipart clothes/add, as the app sends it); returns its id. */
		int cloth(int belong, String properties, int mode) throws Exception {
			// The boundary carries nanoTime so that it never collides with field content.
			String b = "----clothes" + System.nanoTime();
			HttpURLConnection c = (HttpURLConnection) new URL(HostSettings.CLOTHES_MANAGER + "/api/clothes/add").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String[][] fields = { { "appuserid", "" + id }, { "wardrobeid", "" + wardrobe }, { "belongid", "" + belong },
					{ "propertylist", properties }, { "maintenancemodeid", "" + mode }, { "clothesimagewidth", "30" },
					{ "clothesimageheight", "40" }, { "clothesmaintenancecreatetime", "" + System.currentTimeMillis() } };
			for (String[] f : fields) {
				body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
			}
			// Sends the three image parts the endpoint expects, each with the same tiny PNG-typed
			// body.
			for (String f : new String[] { "clothesimage", "clothesthumbnailone", "clothesthumbnailtwo" }) {
				body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f + "\"; filename=\"" + f
						+ ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
				body.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
				body.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary ends with "--" to mark the end of the multipart body.
			body.write(("--" + b + "--\r\n").getBytes("UTF-8"));
			OutputStream out = c.getOutputStream();
			out.write(body.toByteArray());
			JSONObject reply = new JSONObject(read(c));
			// The reply is the failure message, so a rejected upload shows the server's answer.
			assertEquals(reply.toString(), 0, reply.getInt("code"));
			return reply.getInt("jsonData");
		}

		JSONObject serverCloth(int clothId) throws Exception {
			// Lists all of the user's clothes and scans them for the id; there is no lookup by id.
			JSONArray all = post("/api/clothes/search", "appuserid=" + id + "&propertylist=&familyid=").getJSONArray("jsonData");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getInt("clothesInfoId") == clothId) {
					return all.getJSONObject(i);
				}
			}
			throw new AssertionError("no cloth " + clothId);
		}

		/** Logs in through the login screen, then the home screen's start-up caches members, wardrobes and clothes. */
		void signIn() throws Exception {
			// Starting MainActivity after login triggers the start-up sync that fills the local
			// caches.
			AppDriver.login(name, PASSWORD);
			AppDriver.start(MainActivity.class, new Intent(AppDriver.app(), MainActivity.class));
			final int members = post("/api/family/list", "appuserid=" + id).getJSONArray("jsonData").length();
			AppDriver.waitFor("start-up data", 15000, new Callable<Boolean>() {
				public Boolean call() {
					// Ready once the cached owners match the server's member count and at least
					// one wardrobe is cached; the settle then lets the clothes cache finish.
					return new PropertyDao(AppDriver.app()).getOwnerAll("" + id).size() == members
							&& new PropertyDao(AppDriver.app()).getSysWardrobeAll("" + id).size() > 0;
				}
			});
			AppDriver.settle(1000);
		}
	}

	private static String read(HttpURLConnection c) throws Exception {
		// Reads the whole reply in 4 KB chunks before decoding, so multi-byte characters are never
		// split.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static List<Integer> propertyIds(JSONObject cloth) throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		JSONArray list = cloth.getJSONArray("sysClothesPropertieList");
		for (int i = 0; i < list.length(); i++) {
			ids.add(list.getJSONObject(i).getInt("clothesPropertyId"));
		}
		// Sorted, so tests can compare against a fixed ascending list whatever order the server
		// uses.
		java.util.Collections.sort(ids);
		return ids;
	}

	/** A cloth of the logged-out user in cloth_table, filed under the default member 我 (state 2). */
	private static void localCloth(String properties, String mode, String wardrobeId) {
		localCloth(properties, mode, wardrobeId, "-1", "-1");
	}

	private static void localCloth(String properties, String mode, String wardrobeId, String user, String belong) {
		ClothAddModel m = new ClothAddModel();
		m.appUserId = user;
		m.belongId = belong;
		// A member or wardrobe id of "-1" gets state 2, and any other id gets 0; stateWardrobe
		// follows the same rule.
		m.state = "-1".equals(belong) ? 2 : 0;
		m.wardrobeId = wardrobeId;
		m.stateWardrobe = "-1".equals(wardrobeId) ? 2 : 0;
		m.propertyList = properties;
		m.maintenanceModeId = mode;
		// No image file exists at this path; the tests only need a non-empty value.
		m.clothesImage = "/nowhere.png";
		m.clothesMaintenanceCreatetime = "" + System.currentTimeMillis();
		assertTrue(new ClothManagerDao(AppDriver.app()).addCloth(m));
	}

	private static ActivityController<ClothesManagerActivity> manager(Intent intent) {
		if (intent == null) {
			intent = new Intent(AppDriver.app(), ClothesManagerActivity.class);
		}
		// setup() runs create, start and resume; the short settle lets posted work run.
		ActivityController<ClothesManagerActivity> c = Robolectric.buildActivity(ClothesManagerActivity.class, intent).setup();
		AppDriver.settle(100);
		return c;
	}

	/** Waits for the screen's server request (its progress dialog closes on the reply). */
	private static ClothesManagerActivity idle(final ClothesManagerActivity cma) {
		// The screen sets progressDialog to null once its reply is handled, so a null dialog means
		// the load is done.
		AppDriver.waitFor("the screen's request", 8000, () -> cma.progressDialog == null);
		return cma;
	}

	private static ClothesManagerActivity plansClosed(ClothesManagerActivity cma, final int rows) throws Exception {
		// Opens the plans, switches to the closed tab, then waits for exactly the expected row
		// count.
		idle(cma).findViewById(R.id.btn_right).performClick();
		idle(cma).findViewById(R.id.plan_close).performClick();
		final ListView closed = list(cma, "closeListView");
		AppDriver.waitFor("closed plans", 8000, () -> closed.getAdapter() != null && closed.getAdapter().getCount() == rows);
		return cma;
	}

	private static ClothInfoActivity detail(ClothesInfo cloth) {
		// Opens the detail screen with the cloth as its "info" extra, as a tile tap does.
		return AppDriver.start(ClothInfoActivity.class, new Intent(AppDriver.app(), ClothInfoActivity.class).putExtra("info", cloth));
	}

	private static void networkOff() {
		ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks every known network as disconnected and clears the active one, so any check of
		// connectivity sees offline.
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(ni.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					ni.getType(), ni.getSubtype(), false, NetworkInfo.State.DISCONNECTED));
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		// Confirms that the app's own check agrees before the test goes on.
		assertFalse(Util.isNetworkAvailable(AppDriver.app()));
	}

	/** The tile names of the clothes page, in list order. */
	private static List<String> tiles(ClothesManagerActivity cma) {
		List<String> names = new ArrayList<String>();
		// Walks tiles by index until tile() returns null, which gives their order across both
		// columns.
		for (int i = 0; tile(cma, i) != null; i++) {
			names.add(((TextView) tile(cma, i).findViewById(R.id.tv_name)).getText().toString());
		}
		return names;
	}

	private static View tile(ClothesManagerActivity cma, int index) {
		// Tiles alternate between two columns: index 5 is odd, so it is child 5/2 = 2 of
		// second_column.
		ViewGroup column = (ViewGroup) field(cma, "clothManagerView", View.class).findViewById(index % 2 == 0 ? R.id.first_column : R.id.second_column);
		return index / 2 < column.getChildCount() ? column.getChildAt(index / 2) : null;
	}

	private static <T> T field(Object o, String name, Class<T> type) {
		try {
			// getDeclaredField looks only at the runtime class, so the field must be declared
			// there, not in a superclass; any failure becomes a RuntimeException.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return type.cast(f.get(o));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static ListView list(ClothesManagerActivity cma, String name) {
		return field(cma, name, ListView.class);
	}

	/** The row on screen (laid out, as PlanAdapter's collapse needs). */
	private static View row(Activity activity, ListView list, int position) {
		// The list builds its rows only after layout, and getChildAt counts from the first visible
		// row.
		layout(activity);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// A fixed 720×1280 exact measure gives every view a real size, which the width checks and
		// row collapses rely on.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
	}

	private static PopupWindow addPopup(ClothesManagerActivity cma) {
		cma.findViewById(R.id.clothes_manager_add).performClick();
		// The add popup is kept in the private field addPop.
		return field(cma, "addPop", PopupWindow.class);
	}

	private static View search(ClothesManagerActivity cma) {
		cma.findViewById(R.id.btn_search).performClick();
		PopupWindow pop = field(cma, "searchPop", PopupWindow.class);
		// The search popup must be showing before its spinners are read.
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}

	private static void select(View pop, int spinnerId, String label) {
		Spinner spinner = (Spinner) pop.findViewById(spinnerId);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// Matches the label in each option's rendered view, since spinner items may not be
			// plain strings; the first match wins.
			if (AppDriver.texts(spinner.getAdapter().getView(i, null, spinner)).contains(label)) {
				spinner.setSelection(i);
				return;
			}
		}
		throw new AssertionError("no " + label);
	}

	/** The value cell of the form row labelled label. */
	private static TextView cell(Activity activity, String label) {
		List<TextView> found = new ArrayList<TextView>();
		cells(activity.getWindow().getDecorView(), label, found);
		// Exactly one row may carry the label, so a duplicated label fails instead of picking
		// either.
		assertEquals(label, 1, found.size());
		return found.get(0);
	}

	private static void cells(View v, String label, List<TextView> found) {
		TextView property = (TextView) v.findViewById(R.id.tv_property);
		// findViewById searches the whole subtree, so the parent check keeps only a row whose own
		// direct child is the label; a match stops the descent there.
		if (property != null && property.getParent() == v && label.equals(property.getText().toString())) {
			found.add((TextView) v.findViewById(R.id.tv_info));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				cells(((ViewGroup) v).getChildAt(i), label, found);
			}
		}
	}

	/** Taps the row's value and chooses in the select dialog. */
	private static void pick(Activity activity, String label, String choice) {
		cell(activity, label).performClick();
		choose(choice);
	}

	private static void choose(String choice) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog opened by the tap must be showing, or the choice would go to a stale one.
		assertTrue(d.isShowing());
		ListView options = (ListView) d.findViewById(R.id.wheel_view_wv);
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			if (choice.equals(options.getAdapter().getItem(i))) {
				// Items are compared with equals against the string; the click passes no view,
				// only the position.
				options.performItemClick(null, i, i);
				AppDriver.settle(50);
				return;
			}
		}
		throw new AssertionError("no option " + choice);
	}

	/** The camera (a device) answers with a "data" bitmap. */
	private static void photoFromCamera(Activity activity, View image) {
		image.performClick();
		choose("拍照");
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The camera result carries a 300×400 bitmap under "data", which the screen saves as its
		// image.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)));
	}

	/** The gallery (another app) answers with a file Uri. */
	private static void photoFromGallery(Activity activity, View image) throws Exception {
		File file = new File(AppDriver.app().getCacheDir(), "gallery.png");
		// Writes a real PNG into the cache dir, so the screen can decode the picked file.
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		image.performClick();
		choose("图库");
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** The voice dialog stand-in: its text field stands for the microphone, "说完了" reports it. */
	private static void say(ClothAddBySpeechActivity speech, String words) {
		speech.findViewById(R.id.img_startSpeech).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Layout assumed for the dialog: its first child is the text field, and the second is a
		// group whose second child is the done button.
		ViewGroup root = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(0)).setText(words);
		Button done = (Button) ((ViewGroup) root.getChildAt(1)).getChildAt(1);
		assertEquals("说完了", done.getText().toString());
		done.performClick();
	}

	/** Texts of a view tree, hidden views included. */
	private static List<String> allTexts(View v) {
		// Parents come before children, and empty texts are skipped.
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(allTexts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
