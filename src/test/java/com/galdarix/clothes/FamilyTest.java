/*
 * Robolectric tests that drive the family-member screens end to end, against a server reached
 * through AppDriver.post, and check grid tiles, the member form, the local database, pushed
 * messages and toasts. Each test starts from AppDriver.fresh. It creates users with user(), seeds
 * server members with post and device-only members with local, then logs in and opens the grid
 * with openFamily. The field family holds the grid controller now open, and openFamily closes the
 * previous one, so reopening after network(false) exercises the offline path. Sync pushes are
 * driven by draining a user's server outbox and handing each message to
 * PushManager.deliverMessage.
 */
package com.galdarix.clothes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.galdarix.clothes.dao.ClothManagerDao;
import com.galdarix.clothes.dao.FamilyMemberDao;
import com.galdarix.clothes.dao.PropertyDao;
import com.galdarix.clothes.database.DBOpenHelper;
import com.galdarix.clothes.dialog.BaiDuMessageDialog;
import com.galdarix.clothes.dialog.FamilySelectDialog;
import com.galdarix.clothes.dialog.GuideDialog;
import com.galdarix.clothes.model.ClothAddModel;
import com.galdarix.clothes.service.model.FamilyMember;
import com.galdarix.clothes.testing.AppDriver;
import com.galdarix.clothes.ui.FamilyMemberActivity;
import com.galdarix.clothes.ui.FamilyMemberManagerActivity;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zbar.lib.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Family members (grid, add, edit, delete), linking another account by QR code and the push-driven sync. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

	/**
	 * Appended to user names and mixed into phone numbers, so users made close together still
	 * differ; being static, it keeps counting across tests, while the instance fields start fresh
	 * for each test method.
	 */
	private static int seq;

	private SharedPreferencesUtil sp;
	/**
	 * Controller of the grid activity now open, null until openFamily runs in a test; back() and
	 * the receiver test pause and resume it directly.
	 */
	private ActivityController<FamilyMemberActivity> family;

	/**
	 * Runs before every test: it resets the app state through AppDriver, then keeps the prefs
	 * helper used to assert the stored user and the cached member list.
	 */
	@Before
	public void fresh() {
		AppDriver.fresh();
		sp = AppDriver.prefs();
	}

	// ------------------------------------------------------------------------------------------- jobs

	@Test
	public void gridShowsServerMembersLocalOnesAndTheAddTileAndKeepsThemForOffline() throws Exception {
		String[] u = user();
		// A server member with sex 1 and an empty image, so the grid has a server entry besides
		// the default one.
		post("family/add", "appuserid", u[0], "familyname", "外婆", "familysex", "1", "familyage", "66",
				"familyheight", "155", "familyimage", "");
		local("小宝", u[0]);
		login(u);

		FamilyMemberActivity fam = openFamily();
		// Order is the default member first, then server members, then device-only members, with
		// the add tile always last.
		assertEquals(Arrays.asList("我", "外婆", "小宝", "添加成员"), tiles(fam));
		assertTrue(shown(GuideDialog.class));
		// The owner list in PropertyDao gets the default and server members but not the
		// device-only 小宝.
		assertEquals(Arrays.asList("我", "外婆"), names(new PropertyDao(AppDriver.app()).getOwnerAll(u[0])));
		// The server list is also cached in prefs under "<userid>_member_list", which the offline
		// path reads.
		assertTrue(sp.getValue(u[0] + "_member_list").contains("外婆"));

		// A member added on the server after the cache was written, then the network is dropped,
		// so a reopened grid must come from the cache and must not show 外公.
		post("family/add", "appuserid", u[0], "familyname", "外公", "familyimage", "");
		network(false);
		assertEquals(Arrays.asList("我", "外婆", "小宝", "添加成员"), tiles(openFamily()));
	}

	@Test
	public void loggedOutGridShowsTheDefaultMemberAndLocalOnes() throws Exception {
		local("小贝", "-1");
		FamilyMemberActivity fam = openFamily();
		assertEquals(Arrays.asList("我", "小贝", "添加成员"), tiles(fam));
		assertEquals("-1", sp.getValue(sp.USER));
	}

	@Test
	public void addMemberOnlineWithAGalleryPhotoAndDuplicateNameGetsTheServerText() throws Exception {
		String[] u = user();
		login(u);
		FamilyMemberActivity fam = openFamily();

		FamilyMemberManagerActivity add = openAdd(fam);
		fill(add, "外公", "男", "70", "168");
		photo(add, "图库");
		save(add);
		assertEquals("保存成功", AppDriver.latestToast());
		assertTrue(add.isFinishing());
		JsonObject m = serverMember(u[0], "外公");
		// The form's 男 is stored as sex 0; the offline test shows 女 stored as 1.
		assertEquals(0, m.get("familyMemberSex").getAsInt());
		assertEquals("168", m.get("familyMemberHeight").getAsString());
		// A non-empty image url shows the gallery photo was uploaded along with the member.
		assertFalse(m.get("familyImageUrl").getAsString().isEmpty());
		assertEquals(Arrays.asList("我", "外公", "添加成员"), back());

		FamilyMemberManagerActivity again = openAdd(fam);
		// Only the name is set, so a duplicate is refused with the server's text and the form
		// stays open.
		fill(again, "外公", null, null, null);
		save(again);
		assertEquals("成员名称不允许重复", AppDriver.latestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void addMemberOfflineWithACameraPhotoStoresItLocally() throws Exception {
		network(false);
		FamilyMemberActivity fam = openFamily();
		FamilyMemberManagerActivity add = openAdd(fam);
		// Saving with an empty name only shows a prompt and does not close the form.
		save(add);
		assertEquals("请输入成员姓名", AppDriver.latestToast());
		assertFalse(add.isFinishing());

		fill(add, "小宝", "女", "5", "110");
		photo(add, "拍照");
		save(add);
		assertTrue(add.isFinishing());
		// Saved under "-1" because no one is logged in; get(0) works because this is the only
		// device-only member.
		FamilyMember saved = new FamilyMemberDao(AppDriver.app()).getAllMemberByUserId("-1").get(0);
		assertEquals("小宝", saved.getFamilyMemberName());
		assertEquals(Integer.valueOf(1), saved.getFamilyMemberSex());
		assertEquals("110", saved.getFamilyMemberHeight());
		// Offline, the image url is a local file path, and the camera file must exist there.
		assertTrue(new File(saved.getFamilyImageUrl()).exists());
		assertEquals(Arrays.asList("我", "小宝", "添加成员"), back());
	}

	@Test
	public void editServerMemberOnlineUpdatesThatMember() throws Exception {
		String[] u = user();
		// jsonData of family/add carries the new member's id, used to prove the edit kept the same
		// record.
		String id = post("family/add", "appuserid", u[0], "familyname", "阿姨", "familysex", "1", "familyage", "40",
				"familyheight", "160", "familyimage", "").get("jsonData").getAsString();
		login(u);
		FamilyMemberActivity fam = openFamily();

		Intent open = tap(fam, "阿姨");
		// flag 1 opens the form to edit a server member; 0 means add and 3 means edit a
		// device-only member.
		assertEquals(1, open.getIntExtra("flag", -1));
		FamilyMemberManagerActivity edit = (FamilyMemberManagerActivity) AppDriver.follow(open);
		// Text views read in screen order: title, save button, then each label followed by its
		// prefilled value.
		assertEquals(Arrays.asList("阿姨", "保存", "头像", "姓名", "阿姨", "性别", "女", "年龄", "40", "身高", "160"),
				AppDriver.texts(edit.getWindow().getDecorView()));
		fill(edit, "姑姑", null, null, "162");
		save(edit);
		assertEquals("保存成功", AppDriver.latestToast());
		JsonObject m = serverMember(u[0], "姑姑");
		assertEquals(id, m.get("familyMemberId").getAsString());
		assertEquals("162", m.get("familyMemberHeight").getAsString());
		// Renaming replaces the old name on the server; it does not add a second member.
		assertNull(serverMember(u[0], "阿姨"));
		assertEquals(Arrays.asList("我", "姑姑", "添加成员"), back());
	}

	@Test
	public void editOfflineSavesLocalMembersAndRefusesServerOnes() throws Exception {
		String[] u = user();
		post("family/add", "appuserid", u[0], "familyname", "舅舅", "familyimage", "");
		local("小宝", u[0]);
		login(u);
		// Opening online first writes the member cache, so the offline grid on the next line still
		// lists the server member 舅舅.
		openFamily();
		network(false);
		FamilyMemberActivity fam = openFamily();

		Intent open = tap(fam, "小宝");
		assertEquals(3, open.getIntExtra("flag", -1));
		FamilyMemberManagerActivity edit = (FamilyMemberManagerActivity) AppDriver.follow(open);
		fill(edit, "小宝宝", null, "6", null);
		save(edit);
		assertTrue(edit.isFinishing());
		// get(0) is safe because 小宝 is the user's only device-only member.
		FamilyMember saved = new FamilyMemberDao(AppDriver.app()).getAllMemberByUserId(u[0]).get(0);
		assertEquals("小宝宝", saved.getFamilyMemberName());
		assertEquals("6", saved.getFamilyMemberAge());

		FamilyMemberManagerActivity server = (FamilyMemberManagerActivity) AppDriver.follow(tap(fam, "舅舅"));
		fill(server, "大舅", null, null, null);
		save(server);
		assertEquals("离线状态不可操作网络数据", AppDriver.latestToast());
		assertNotNull(serverMember(u[0], "舅舅"));
	}

	@Test
	public void deleteServerMemberOnlineAndLocalMemberOffline() throws Exception {
		String[] u = user();
		String id = post("family/add", "appuserid", u[0], "familyname", "表哥", "familyimage", "").get("jsonData")
				.getAsString();
		String localId = local("小宝", u[0]);
		// Gives the device-only member a cloth, so the later delete can be checked to remove that
		// member's clothes too.
		localCloth(localId, u[0]);
		login(u);
		FamilyMemberActivity fam = openFamily();

		// A long press enters delete mode: the default member and the add tile leave the grid and
		// the right title text becomes 取消.
		longPress(fam, "表哥");
		assertEquals(Arrays.asList("表哥", "小宝"), tiles(fam));
		assertEquals("取消", ((TextView) fam.findViewById(R.id.tv_right)).getText().toString());
		deleteBadge(fam, "表哥");
		assertNull(serverMember(u[0], "表哥"));
		// Deleting online also drops the member from PropertyDao, which leaves only the default
		// owner.
		assertEquals(Arrays.asList("我"), names(new PropertyDao(AppDriver.app()).getOwnerAll(u[0])));
		assertEquals(Arrays.asList("小宝"), tiles(fam));

		// Reopen online to refresh the cache without 表哥, then reopen offline to delete the
		// device-only member there.
		openFamily();
		network(false);
		fam = openFamily();
		longPress(fam, "小宝");
		deleteBadge(fam, "小宝");
		assertEquals(0, new FamilyMemberDao(AppDriver.app()).getAllMemberByUserId(u[0]).size());
		// Deleting a device-only member also removes the cloth rows whose clothesInfoBelongId is
		// its id.
		assertEquals(0, count("select count(*) from cloth_table where clothesInfoBelongId=?", localId));
		// With no deletable member left, the grid leaves delete mode: the default and add tiles
		// return and the scan icon shows again.
		assertEquals(Arrays.asList("我", "添加成员"), tiles(fam));
		assertEquals(View.VISIBLE, fam.findViewById(R.id.iv_right).getVisibility());
	}

	@Test
	public void scanningAnotherUsersCodeSendsTheSyncRequest() throws Exception {
		String[] a = user(), b = user();
		// No user is logged in yet, so the scan icon only shows a toast and starts no activity for
		// a result.
		FamilyMemberActivity fam = openFamily();
		fam.findViewById(R.id.iv_right).performClick();
		assertEquals("离线情况下不能同步", AppDriver.latestToast());
		assertNull(shadowOf(fam).getNextStartedActivityForResult());

		login(a);
		fam = openFamily();
		// A valid code reads "userid:" followed by the other user's numeric id.
		scan(fam, "userid:" + b[0]);
		assertEquals("同步请求已发送，请等待对方确认", AppDriver.latestToast());
		assertFalse(fam.progressDialog != null && fam.progressDialog.isShowing());
		// Sending the request queues exactly one push for b, whose startusersny names a as the
		// sender.
		List<String> pushes = AppDriver.server().drainOutbox(b[0]);
		assertEquals(1, pushes.size());
		JsonObject p = JsonParser.parseString(pushes.get(0)).getAsJsonObject();
		assertEquals("fromappusersyn", p.get("flag").getAsString());
		assertEquals(a[0], p.get("startusersny").getAsString());
	}

	@Test
	public void otherUserAgreesOrRefusesInThePushDialog() throws Exception {
		String[] a = user(), b = user();
		// Starting the request on the server queues the push that b's device will receive.
		post("userinterface/startsynuser", "userid", a[0], "touserid", b[0]);
		login(b);
		deliver(b[0]);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof BaiDuMessageDialog && ask.isShowing());
		// The question comes from a push with no grid open, so it must use the overlay window
		// type.
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ask.getWindow().getAttributes().type);
		// The hint names the requesting user a, after the leading 您的.
		assertTrue(((TextView) ask.findViewById(R.id.tv_hint)).getText().toString().startsWith("您的" + a[1]));
		ask.findViewById(R.id.btn_confirm).performClick();
		AppDriver.waitFor("agree", 5000, () -> !ask.isShowing());
		// Agreeing sends a toappusersyn push back to the requester.
		assertEquals("toappusersyn", onlyPush(a[0]).get("flag").getAsString());

		post("userinterface/startsynuser", "userid", a[0], "touserid", b[0]);
		deliver(b[0]);
		Dialog ask2 = ShadowDialog.getLatestDialog();
		// Second round: b refuses, then a logs in and gets a toast made of b's name and the
		// refusal text.
		ask2.findViewById(R.id.btn_cancle).performClick();
		AppDriver.waitFor("refuse", 5000, () -> !ask2.isShowing());
		login(a);
		deliver(a[0]);
		AppDriver.waitFor("refusal", 5000, () -> ShadowToast.showedToast(b[1] + "拒绝了您的同步请求"));
	}

	@Test
	public void starterPicksAMemberOfTheOtherUserAndTheGridRefreshes() throws Exception {
		String[] a = user(), b = user();
		post("family/add", "appuserid", b[0], "familyname", "奶奶", "familyimage", "");
		post("userinterface/startsynuser", "userid", a[0], "touserid", b[0]);
		// flag1 "0" records b's answer on the server, which queues the push that opens a's picker.
		post("userinterface/handlersyninfo", "userid", b[0], "touserid", a[0], "flag1", "0");
		// Empties b's outbox so the earlier request push cannot be delivered later in this test.
		AppDriver.server().drainOutbox(b[0]);
		login(a);
		FamilyMemberActivity fam = openFamily();

		deliver(a[0]);
		final Dialog pick = ShadowDialog.getLatestDialog();
		assertTrue(pick instanceof FamilySelectDialog && pick.isShowing());
		final GridView grid = (GridView) pick.findViewById(R.id.family_grid);
		AppDriver.waitFor("other user's members", 5000, () -> grid.getAdapter() != null);
		assertEquals(Arrays.asList("我", "奶奶"), names(grid));
		// Position 1 is 奶奶 in the picker, because the other user's default member sits at 0.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		AppDriver.waitFor("sync", 5000, () -> !pick.isShowing());
		assertEquals("同步成功", AppDriver.latestToast());
		// The grid updates once the sync finishes, with no reopen, so the test waits until the new
		// tile appears.
		AppDriver.waitFor("grid refresh", 5000, () -> tiles(fam).contains("奶奶"));
		assertEquals(Arrays.asList("我", "奶奶", "添加成员"), tiles(fam));
	}

	@Test
	public void aPickTheServerRefusesKeepsThePickerOpen() throws Exception {
		String[] a = user(), b = user();
		// Keeps the new member's id so it can be deleted on the server after the picker has
		// loaded.
		int nana = post("family/add", "appuserid", b[0], "familyname", "奶奶", "familyimage", "").get("jsonData").getAsInt();
		post("userinterface/startsynuser", "userid", a[0], "touserid", b[0]);
		post("userinterface/handlersyninfo", "userid", b[0], "touserid", a[0], "flag1", "0");
		login(a);
		deliver(a[0]);
		final Dialog pick = ShadowDialog.getLatestDialog();
		final GridView grid = (GridView) pick.findViewById(R.id.family_grid);
		AppDriver.waitFor("other user's members", 5000, () -> grid.getAdapter() != null);
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, pick.getWindow().getAttributes().type);
		// Removing the member now means the pick below names a member the server no longer has.
		post("family/delete", "appuserid", b[0], "familyid", "" + nana);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		AppDriver.waitFor("refusal", 5000, () -> "成员不存在".equals(AppDriver.latestToast()));
		// After the server refuses, the picker stays open so another member can be chosen.
		assertTrue(pick.isShowing());
	}

	// ------------------------------------------------------------------------------------------- rules

	@Test
	public void qrTextMustNameAnotherUsersNumericId() throws Exception {
		String[] a = user();
		login(a);
		FamilyMemberActivity fam = openFamily();
		// Text without the "userid:" prefix, then a non-numeric id, are both rejected as invalid
		// codes.
		scan(fam, "hello");
		assertEquals("二维码无效", AppDriver.latestToast());
		scan(fam, "userid:abc");
		assertEquals("二维码无效", AppDriver.latestToast());
		// The scanner's own id is refused, and 999999 is taken here as an id no registered user
		// has.
		scan(fam, "userid:" + a[0]);
		assertEquals("不能同步自己的家庭成员", AppDriver.latestToast());
		scan(fam, "userid:999999");
		assertEquals("对方用户不存在", AppDriver.latestToast());
	}

	@Test
	public void onlyAddedMembersAreDeletable() throws Exception {
		FamilyMemberActivity fam = openFamily();
		// Logged out, the default member refuses a long press with a toast.
		longPress(fam, "我");
		assertEquals("默认家庭成员不能删除", AppDriver.latestToast());

		String[] u = user();
		post("family/add", "appuserid", u[0], "familyname", "叔叔", "familyimage", "");
		login(u);
		openFamily();
		network(false);
		fam = openFamily();
		// Offline, a long press on a server member only shows a toast and leaves the grid out of
		// delete mode.
		longPress(fam, "叔叔");
		assertEquals("离线状态不可操作网络数据", AppDriver.latestToast());
		assertEquals(Arrays.asList("我", "叔叔", "添加成员"), tiles(fam));

		// online, a member kept only on this device is deleted here, not asked of the server
		network(true);
		local("小宝", u[0]);
		fam = openFamily();
		longPress(fam, "叔叔");
		assertEquals(Arrays.asList("叔叔", "小宝"), tiles(fam));
		deleteBadge(fam, "小宝");
		assertEquals(0, new FamilyMemberDao(AppDriver.app()).getAllMemberByUserId(u[0]).size());
		// Deleting the device-only member online leaves the server member untouched.
		assertNotNull(serverMember(u[0], "叔叔"));
		assertEquals(Arrays.asList("叔叔"), tiles(fam));

		// In delete mode the back key is consumed and only leaves the mode: the activity stays,
		// the tiles return and the right title text hides.
		assertTrue(fam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(fam.isFinishing());
		assertEquals(Arrays.asList("我", "叔叔", "添加成员"), tiles(fam));
		assertEquals(View.GONE, fam.findViewById(R.id.tv_right).getVisibility());
	}

	@Test
	public void pushesAreHandledByFlagAndOnlyForTheirUser() throws Exception {
		String[] a = user();
		login(a);
		// Records the dialog count and clears toasts, so the four ignored pushes below can be
		// shown to leave no trace.
		int dialogs = ShadowDialog.getShownDialogs().size();
		ShadowToast.reset();
		// Ignored pushes: another user's id under each flag's own user key, an unknown flag, and
		// text that is not JSON.
		push("{\"flag\":\"fromappusersyn\",\"touserid\":999999,\"startusersny\":5,\"username\":\"x\"}");
		push("{\"flag\":\"noappusersyn\",\"startuserid\":999999,\"jsonData\":\"别人的\"}");
		push("{\"flag\":\"unknown\"}");
		push("not json");
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertNull(AppDriver.latestToast());

		push("{\"flag\":\"fromappusersyn\",\"touserid\":" + a[0] + ",\"startusersny\":5,\"username\":\"x\"}");
		assertTrue(ShadowDialog.getLatestDialog() instanceof BaiDuMessageDialog);
		push("{\"flag\":\"toappusersyn\",\"touserid\":" + a[0] + "}");
		assertTrue(ShadowDialog.getLatestDialog() instanceof FamilySelectDialog);
		// noappusersyn names its user under startuserid rather than touserid, and its jsonData
		// text becomes the toast.
		push("{\"flag\":\"noappusersyn\",\"startuserid\":" + a[0] + ",\"jsonData\":\"对方拒绝\"}");
		assertEquals("对方拒绝", AppDriver.latestToast());
	}

	@Test
	public void refreshReceiverIsOnlyRegisteredWhileTheGridIsShown() throws Exception {
		openFamily();
		// Receivers are counted by the action "0"; one is registered while the grid is resumed,
		// none while paused, and repeated pause and resume leaves exactly one.
		assertEquals(1, receiversFor("0"));
		family.pause();
		assertEquals(0, receiversFor("0"));
		family.resume();
		family.pause().resume();
		assertEquals(1, receiversFor("0"));
	}

	// ------------------------------------------------------------------------------------------- helpers

	/** Registers a user of its own on the replacement server (SMS code, check, register); {id, name, password}. */
	private static String[] user() throws Exception {
		// nanoTime mod 1e9 plus seq gives a short name that is unlikely to repeat within a run.
		String name = "fam" + System.nanoTime() % 1000000000L + (seq++);
		// "139" plus eight zero-padded digits from microseconds plus seq; for example a remainder
		// of 1234 gives "13900001234".
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + seq) % 100000000L);
		post("userinterface/requestcode", "userphone", phone);
		// The code is read back from the server's record of the last SMS sent to that phone, then
		// checked before registering.
		post("userinterface/checkcode", "userphone", phone, "code", AppDriver.server().lastSmsCode(phone));
		JsonObject r = post("userinterface/appregiest", "username", name, "password", "pw123", "phone", phone);
		JsonElement data = r.get("jsonData");
		// jsonData may arrive as an object or as a JSON-encoded string; both are parsed to the
		// same object.
		JsonObject o = data.isJsonObject() ? data.getAsJsonObject()
				: JsonParser.parseString(data.getAsString()).getAsJsonObject();
		return new String[] { o.get("userID").getAsString(), name, "pw123" };
	}

	/** A form POST to the replacement server (test set-up and reading its state). */
	private static JsonObject post(String api, String... kv) throws Exception {
		return JsonParser.parseString(AppDriver.post(api, kv)).getAsJsonObject();
	}

	private static JsonObject serverMember(String userid, String name) throws Exception {
		JsonArray list = post("family/list", "appuserid", userid).get("jsonData").getAsJsonArray();
		for (JsonElement e : list) {
			// Exact name match over the user's list; null means no such member, which tests use to
			// prove a delete or rename.
			if (e.getAsJsonObject().get("familyMemberName").getAsString().equals(name)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private void login(String[] u) {
		AppDriver.login(u[1], u[2]);
	}

	/** A member kept on this device only; returns its local id. */
	private static String local(String name, String userid) {
		FamilyMember m = new FamilyMember();
		m.setFamilyMemberName(name);
		m.setFamilyMemberAge("5");
		m.setFamilyMemberSex(0);
		m.setFamilyMemberHeight("110");
		m.setLoginUserId(userid);
		// addMember returns no id here, so the id is read back as the last entry of the user's
		// member list.
		new FamilyMemberDao(AppDriver.app()).addMember(m);
		List<FamilyMember> all = new FamilyMemberDao(AppDriver.app()).getAllMemberByUserId(userid);
		return "" + all.get(all.size() - 1).getFamilyMemberId();
	}

	private static void localCloth(String memberId, String userid) {
		ClothAddModel c = new ClothAddModel();
		c.belongId = memberId;
		c.state = 0;
		c.wardrobeId = "-1";
		c.stateWardrobe = 2;
		c.appUserId = userid;
		new ClothManagerDao(AppDriver.app()).addCloth(c);
		assertEquals(1, count("select count(*) from cloth_table where clothesInfoBelongId=?", memberId));
	}

	private static int count(String sql, String arg) {
		SQLiteDatabase db = new DBOpenHelper(AppDriver.app()).getReadableDatabase();
		// The try-with-resources closes the cursor before finally closes the database; count(*)
		// always yields one row, so column 0 holds the count.
		try (Cursor c = db.rawQuery(sql, new String[] { arg })) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	private static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A mobile network info in the connected or disconnected state, registered under
		// TYPE_MOBILE.
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true,
				on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
		// When off, the active network is null, so code that asks for the active network sees none
		// at all.
		shadowOf(cm).setActiveNetworkInfo(on ? info : null);
	}

	/** The grid screen, shown anew (the previous one, if any, closed). */
	private FamilyMemberActivity openFamily() {
		if (family != null) {
			// The previous grid is driven through pause, stop and destroy so that it does not stay
			// alive beside the new one.
			family.pause().stop().destroy();
		}
		family = Robolectric.buildActivity(FamilyMemberActivity.class,
				new Intent(AppDriver.app(), FamilyMemberActivity.class)).setup();
		final FamilyMemberActivity fam = family.get();
		// Since && binds before ||, this waits until the grid has an adapter, or a toast is shown
		// while no progress dialog exists, so a failed load also ends the wait.
		AppDriver.waitFor("family grid", 5000, () -> ((GridView) fam.findViewById(R.id.family_grid)).getAdapter() != null
				|| AppDriver.latestToast() != null && fam.progressDialog == null);
		return fam;
	}

	/** Back on the grid from the member screen: it reloads in onResume. */
	private List<String> back() {
		final FamilyMemberActivity fam = family.get();
		final GridView grid = (GridView) fam.findViewById(R.id.family_grid);
		// The adapter is replaced on reload, so a different adapter instance shows that onResume
		// has reloaded the grid.
		final Object before = grid.getAdapter();
		family.pause().resume();
		AppDriver.waitFor("reload", 5000, () -> grid.getAdapter() != before);
		return tiles(fam);
	}

	private static List<String> tiles(Activity fam) {
		return names((GridView) fam.findViewById(R.id.family_grid));
	}

	private static List<String> names(GridView grid) {
		List<FamilyMember> list = new ArrayList<FamilyMember>();
		// A null adapter yields an empty list; each item, the add tile included, is cast to
		// FamilyMember.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			list.add((FamilyMember) grid.getAdapter().getItem(i));
		}
		return names(list);
	}

	private static List<String> names(List<FamilyMember> list) {
		List<String> out = new ArrayList<String>();
		for (FamilyMember m : list) {
			out.add(m.getFamilyMemberName());
		}
		return out;
	}

	/** The tile a person sees for that name (the grid's adapter makes it, with its listeners). */
	private static View tile(Activity fam, String name) {
		GridView grid = (GridView) fam.findViewById(R.id.family_grid);
		int i = tiles(fam).indexOf(name);
		assertTrue(name + " in " + tiles(fam), i >= 0);
		// A fresh view from the adapter with no convertView, so it carries the click listeners the
		// adapter sets.
		return grid.getAdapter().getView(i, null, grid);
	}

	private static Intent tap(Activity fam, String name) {
		tile(fam, name).performClick();
		// Returns the intent the click started without launching it; callers pass it to
		// AppDriver.follow when they need the screen.
		AppDriver.settle(50);
		return AppDriver.nextStarted();
	}

	private static void longPress(Activity fam, String name) {
		tile(fam, name).performLongClick();
		AppDriver.settle(50);
	}

	private static void deleteBadge(final Activity fam, String name) {
		final int before = tiles(fam).size();
		View badge = tile(fam, name).findViewById(R.id.iv_delete);
		// The delete badge is visible only in delete mode, so this also asserts that mode is on.
		assertEquals(View.VISIBLE, badge.getVisibility());
		badge.performClick();
		AppDriver.settle(50);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(AppDriver.app().getString(R.string.delete_member_hint),
				((TextView) confirm.findViewById(R.id.tv_hint)).getText().toString());
		confirm.findViewById(R.id.btn_confirm).performClick();
		// The delete is treated as done once the name is gone or the tile count has changed.
		AppDriver.waitFor("delete of " + name, 5000, () -> !tiles(fam).contains(name) || tiles(fam).size() != before);
	}

	private static FamilyMemberManagerActivity openAdd(Activity fam) throws Exception {
		Intent i = tap(fam, "添加成员");
		// flag 0 marks the member form as adding a new member.
		assertEquals(0, i.getIntExtra("flag", -1));
		return (FamilyMemberManagerActivity) AppDriver.follow(i);
	}

	private static void fill(Activity m, String name, String sex, String age, String height) {
		((EditText) m.findViewById(R.id.edit_user_name)).setText(name);
		if (sex != null) {
			choose(m, R.id.user_gender_Rlt, sex);
		}
		if (age != null) {
			choose(m, R.id.user_age_Rlt, age);
		}
		if (height != null) {
			choose(m, R.id.user_height_Rlt, height);
		}
	}

	/** Opens the row's choice list and taps the entry. */
	private static void choose(Activity m, int row, String value) {
		m.findViewById(row).performClick();
		// The row's click opens a dialog whose list is found through the latest dialog; each entry
		// equal to value is clicked, and if none matches nothing is chosen.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_wv);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (value.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		AppDriver.settle(30);
	}

	/** Picks 拍照 or 图库 and answers the camera / gallery as the system would with a 640×480 picture. */
	private static void photo(Activity m, String source) throws Exception {
		if (source.equals("拍照")) {
			// The camera path needs a provider under the MediaStore authority before the capture
			// intent is built.
			Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		}
		choose(m, R.id.userIcon_Iv, source);
		ShadowActivity.IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		// A 640×480 bitmap filled with one solid colour stands for the taken or picked picture.
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		File f;
		Intent data = new Intent();
		if (source.equals("拍照")) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
			// Camera: the picture is written to the EXTRA_OUTPUT path, and the result intent
			// carries no data.
			f = new File(((Uri) req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, req.intent.getAction());
			// Gallery: the picture is written to external storage and returned as a file uri in
			// the result data.
			f = new File(Environment.getExternalStorageDirectory(), "gallery.png");
			data.setData(Uri.fromFile(f));
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality argument 100 has no effect on the file.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivers RESULT_OK for the request, as the system would when the camera or gallery
		// returns.
		shadowOf(m).receiveResult(req.intent, Activity.RESULT_OK, data);
	}

	/**
	 * The system's media provider, as far as starting the camera needs it: Android turns the file:// output of an
	 * ACTION_IMAGE_CAPTURE intent into the scanned file's uri (kept as the same file here).
	 */
	public static class MediaScanner extends android.content.ContentProvider {
		/**
		 * Answers any call with a bundle whose EXTRA_STREAM is a file uri for the path passed as
		 * arg; the other operations do nothing.
		 */
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, android.content.ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private static void save(final Activity m) {
		// The earlier toast is compared by identity, not equals, so any newly shown toast object
		// ends the wait.
		final String before = AppDriver.latestToast();
		m.findViewById(R.id.tv_right).performClick();
		// Save is treated as done when the form finishes, a new toast appears, or no dialog is
		// showing.
		AppDriver.waitFor("save", 5000, () -> m.isFinishing() || AppDriver.latestToast() != before
				|| ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		AppDriver.settle(50);
	}

	/** The right title icon → the scanner stand-in (its text field stands for the camera) → its result back. */
	private static void scan(final FamilyMemberActivity fam, String text) throws Exception {
		fam.findViewById(R.id.iv_right).performClick();
		ShadowActivity.IntentForResult req = shadowOf(fam).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), req.intent.getComponent().getClassName());
		// The scanner is started for a result, with flag 0.
		assertEquals(0, req.intent.getIntExtra("flag", -1));
		CaptureActivity cap = Robolectric.buildActivity(CaptureActivity.class, req.intent).setup().get();
		// The first child of the scanner's content view holds an EditText that takes the code text
		// and a Button that returns it.
		ViewGroup root = (ViewGroup) ((ViewGroup) cap.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof EditText) {
				((EditText) root.getChildAt(i)).setText(text);
			}
		}
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof Button) {
				root.getChildAt(i).performClick();
			}
		}
		// Toasts are cleared so the wait below ends only on the answer to this scan.
		ShadowToast.reset();
		// The scanner's own result code and intent are passed back as the grid's activity result.
		shadowOf(fam).receiveResult(req.intent, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
		AppDriver.waitFor("answer to " + text, 5000, () -> AppDriver.latestToast() != null);
	}

	/** Delivers the pushes the server keeps for the user, as the push service would. */
	private static void deliver(String userid) {
		// Draining the outbox means each queued push is delivered only once.
		for (String message : AppDriver.server().drainOutbox(userid)) {
			push(message);
		}
		AppDriver.settle(300);
	}

	private static void push(String message) {
		PushManager.deliverMessage(AppDriver.app(), message);
		AppDriver.settle(100);
	}

	private static JsonObject onlyPush(String userid) {
		List<String> box = AppDriver.server().drainOutbox(userid);
		assertEquals(1, box.size());
		return JsonParser.parseString(box.get(0)).getAsJsonObject();
	}

	/**
	 * True if any dialog shown so far in the test is of the given type, even if it has since been
	 * closed.
	 */
	private static boolean shown(Class<? extends Dialog> type) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d)) {
				return true;
			}
		}
		return false;
	}

	private static int receiversFor(String action) {
		int n = 0;
		// Counts the application's registered receivers whose filter includes the action.
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(AppDriver.app()).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction(action)) {
				n++;
			}
		}
		return n;
	}
}
