/*
 * Drives the favourites screens, the fitting room, and the room's share and buy flows end to end
 * under Robolectric, against the ClothesServer that AppDriver.fresh hands out before each test. It
 * also checks the collage and collocation rules beneath them. Each test makes its own user through
 * newUser, which goes through the server's code-check registration and stores the id as the app's
 * current user, then seeds favourites with the same posts the app uses. The scene's side is played
 * by calling the room activity's public callbacks and by reading UnityPlayer.SENT, the messages
 * the activity sent, through sent, waitSent and arguments. Timed UI steps are pinned by advancing
 * the main looper's clock with idle, and asynchronous work is awaited with AppDriver.waitFor.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.evbelia.productname.ClothLstView;
import com.evbelia.productname.UnityPlayerNativeActivity;
import com.galdarix.clothes.dialog.GuideDialog;
import com.galdarix.clothes.model.CollocationCreateModel;
import com.galdarix.clothes.model.CollocationModel;
import com.galdarix.clothes.service.model.FavoriteInfo;
import com.galdarix.clothes.testing.AppDriver;
import com.galdarix.clothes.testing.ShadowNativeActivity;
import com.galdarix.clothes.thread.CreateCollectionThread;
import com.galdarix.clothes.ui.ChooseBuyActivity;
import com.galdarix.clothes.ui.CollectionDetailsActivity;
import com.galdarix.clothes.ui.MyCollectionActivity;
import com.galdarix.clothes.ui.ShareActivity;
import com.galdarix.clothes.utl.BitmapUtils;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import replacement.server.ClothesServer;

/**
 * Issue 9: favourites, the 3D fitting room (the test plays the engine's part through the activity's public
 * callbacks), sharing a screenshot and buying; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNativeActivity.class)
public class FittingRoomTest {

	/**
	 * Counts the users made by newUser across every test of the class, so two names built in the
	 * same nanoTime window still differ.
	 */
	private static int users;
	/**
	 * Set in fresh before each test; its baseUrl builds the expected links and its lastSmsCode
	 * completes registration.
	 */
	private ClothesServer server;
	/**
	 * USER holds the current user id the screens act for, and RUN_HINT records that the room guide
	 * was shown.
	 */
	private SharedPreferencesUtil sp;

	@Before
	public void fresh() {
		server = AppDriver.fresh();
		sp = AppDriver.prefs();
		// SENT is static and outlives a test, so clearing it keeps sent and arguments from
		// matching messages left by an earlier test's room.
		UnityPlayer.SENT.clear();
	}

	// ------------------------------------------------------------------------------------------ favourites

	@Test
	public void favouritesShowOneCollageTileEachAndNoneSaysSo() throws Exception {
		String uid = newUser();
		favourite(uid, "g101,g801");
		favourite(uid, "g201,g401,g1001");
		// collection waits until two tiles show, so the text and bitmap checks below do not race
		// the fetch.
		MyCollectionActivity list = collection(2);

		List<String> texts = AppDriver.texts(list.findViewById(R.id.mPager));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("白色纯棉短袖T恤 等2件", "无钢圈舒适文胸 等3件")));
		// the tiles show the collages the app made: two pictures side by side, three in two columns
		assertEquals(Arrays.asList(140, 70), size(tileBitmap(list, 0)));
		// Both tiles are 140 wide; the two-picture tile keeps the 2:1 shape of its 520 by 260
		// collage, and the three-picture one is nearly square.
		assertEquals(Arrays.asList(140, 134), size(tileBitmap(list, 1)));

		// A second user with no favourites becomes the current user, so the next screen fetches an
		// empty list.
		newUser();
		final MyCollectionActivity none = AppDriver.start(MyCollectionActivity.class, new Intent());
		// The empty case is reported only by a toast, so the wait polls the latest toast text
		// rather than the pager.
		AppDriver.waitFor("no favourites", 15000, () -> "暂无收藏衣物".equals(toast()));
		assertTrue(AppDriver.texts(none.findViewById(R.id.mPager)).isEmpty());
	}

	@Test
	public void aTileOpensTheFavouriteWithEachGoods() throws Exception {
		String uid = newUser();
		favourite(uid, "g401,g902");
		MyCollectionActivity list = collection(1);
		// Outside edit mode a tile click starts the details screen; nextStarted hands back that
		// intent and follow starts the activity.
		tile(list, 0).performClick();
		Intent details = AppDriver.nextStarted();
		assertEquals(CollectionDetailsActivity.class.getName(), details.getComponent().getClassName());
		CollectionDetailsActivity screen = (CollectionDetailsActivity) AppDriver.follow(details);

		// Texts come in view order: the title, then each goods' title, style and material lines,
		// then the three action buttons.
		assertEquals(Arrays.asList("我的收藏", "碎花连衣裙", "款式：裙子", "材质：清风", "真皮手提包", "款式：包", "材质：无", "删除", "试穿", "购买"),
				AppDriver.texts(screen.getWindow().getDecorView()));
		ViewGroup items = (ViewGroup) screen.findViewById(R.id.linear_my_cloth_details);
		// Only the first item, g401, is checked for the 3D marker.
		assertEquals(View.VISIBLE, items.getChildAt(0).findViewById(R.id.image_is_3d).getVisibility());
	}

	@Test
	public void chosenFavouritesAreDeleted() throws Exception {
		String uid = newUser();
		favourite(uid, "g101,g801");
		favourite(uid, "g201,g401");
		favourite(uid, "g501,g802");
		MyCollectionActivity list = collection(3);

		// tv_right toggles edit mode; its label flips between the cancel and edit texts, and the
		// selection bar linear_sel comes and goes with it.
		list.findViewById(R.id.tv_right).performClick();
		assertEquals("取消", text(list, R.id.tv_right));
		// Delete with nothing selected only warns and removes nothing.
		list.findViewById(R.id.btn_delete).performClick();
		assertEquals("请选择要删除的搭配", toast());
		// txt_count2 is a select-all toggle whose label carries the selected count: the first
		// click picks all three, the second clears them.
		list.findViewById(R.id.txt_count2).performClick();
		assertEquals("全选（3）", text(list, R.id.txt_count2));
		list.findViewById(R.id.txt_count2).performClick();
		assertEquals("全选（0）", text(list, R.id.txt_count2));
		tile(list, 1).performClick();
		assertEquals(View.VISIBLE, tile(list, 1).findViewById(R.id.iv_select).getVisibility());
		// Leaving edit mode drops the selection as well as hiding the markers, so tile 1 is not
		// part of the later delete.
		list.findViewById(R.id.tv_right).performClick();
		assertEquals("编辑", text(list, R.id.tv_right));
		assertEquals(View.GONE, list.findViewById(R.id.linear_sel).getVisibility());
		assertEquals(View.GONE, tile(list, 1).findViewById(R.id.iv_select).getVisibility());
		list.findViewById(R.id.tv_right).performClick();
		// Tiles 0 and 2 are both in the first column, rows 0 and 1; selecting them leaves the
		// middle favourite, tile 1, as the survivor.
		tile(list, 0).performClick();
		tile(list, 2).performClick();
		assertEquals("全选（2）", text(list, R.id.txt_count2));
		assertEquals(View.VISIBLE, tile(list, 0).findViewById(R.id.iv_select).getVisibility());
		// In edit mode tile clicks only select, so no details screen has been started.
		assertNull(AppDriver.nextStarted());

		list.findViewById(R.id.btn_delete).performClick();
		AppDriver.waitFor("deleted", 15000, () -> "删除成功".equals(toast()));
		// Only the survivor remains; its goods g201,g401 give the name of the first goods with a
		// count of 2.
		assertEquals(Arrays.asList("我的收藏", "编辑", "无钢圈舒适文胸 等2件"), AppDriver.texts(list.getWindow().getDecorView()));
		assertEquals(Arrays.asList("g201,g401"), goodsOfFavourites(uid));
	}

	@Test
	public void goodsDeletedFromAFavouriteAndTheListFollows() throws Exception {
		String uid = newUser();
		favourite(uid, "g201,g401,g1001");
		favourite(uid, "g102,g302");
		// The first tile is the three-goods favourite, so it can lose one goods and still hold
		// two.
		final MyCollectionActivity list = collection(2);

		// some goods: the favourite keeps the others, the list refetches when the details close
		tile(list, 0).performClick();
		final CollectionDetailsActivity details = (CollectionDetailsActivity) AppDriver.follow(AppDriver.nextStarted());
		ViewGroup items = (ViewGroup) details.findViewById(R.id.linear_my_cloth_details);
		// Delete with no box checked only warns.
		details.findViewById(R.id.btn_delete).performClick();
		assertEquals("请选择要删除的衣服", toast());
		((CheckBox) items.getChildAt(1).findViewById(R.id.check_delete)).setChecked(true);
		// Child 1 is g401, the middle goods, so the server's favourite keeps g201 and g1001 in
		// their order.
		details.findViewById(R.id.btn_delete).performClick();
		AppDriver.waitFor("goods deleted", 15000, () -> "删除成功".equals(toast()));
		assertEquals(Arrays.asList("g201,g1001", "g102,g302"), goodsOfFavourites(uid));
		// The screen drops the deleted row in place and stays open, since goods remain.
		assertEquals(2, items.getChildCount());
		// iv_left closes the details; the list refetches afterwards, so both waits below poll
		// instead of asserting at once.
		details.findViewById(R.id.iv_left).performClick();
		assertTrue(details.isFinishing());
		AppDriver.waitFor("list refetched", 15000, () -> AppDriver.texts(list.findViewById(R.id.mPager)).contains("无钢圈舒适文胸 等2件"));
		// the tile shows the new two-picture collage, not the three-picture one it showed before
		AppDriver.waitFor("new collage", 15000, () -> size(tileBitmap(list, 0)).equals(Arrays.asList(140, 70)));

		// all goods: the whole favourite goes and its tile with it
		tile(list, 1).performClick();
		// Tile 1 is the two-goods favourite g102,g302; checking both boxes empties it.
		final CollectionDetailsActivity second = (CollectionDetailsActivity) AppDriver.follow(AppDriver.nextStarted());
		items = (ViewGroup) second.findViewById(R.id.linear_my_cloth_details);
		((CheckBox) items.getChildAt(0).findViewById(R.id.check_delete)).setChecked(true);
		((CheckBox) items.getChildAt(1).findViewById(R.id.check_delete)).setChecked(true);
		second.findViewById(R.id.btn_delete).performClick();
		// Removing every goods deletes the favourite itself, and the details close without a tap
		// on back.
		AppDriver.waitFor("favourite deleted", 15000, () -> second.isFinishing());
		// settle gives the list time to refetch after the close before its texts are read.
		AppDriver.settle(200);
		assertEquals(Arrays.asList("无钢圈舒适文胸 等2件"), AppDriver.texts(list.findViewById(R.id.mPager)));
		assertEquals(Arrays.asList("g201,g1001"), goodsOfFavourites(uid));
	}

	@Test
	public void buyFromTheDetailsListsItsGoodsAndATapOpensTheLink() throws Exception {
		// details builds the model by hand, so the titles, brand and prices checked here come from
		// that helper and not from the server.
		CollectionDetailsActivity details = details("g101", "g801");
		details.findViewById(R.id.btn_buy).performClick();
		Intent buy = AppDriver.nextStarted();
		assertEquals(ChooseBuyActivity.class.getName(), buy.getComponent().getClassName());
		ChooseBuyActivity screen = (ChooseBuyActivity) AppDriver.follow(buy);
		// Runs the main looper's pending work so the goods list has its rows before their texts
		// are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("商品购买", "森马", "白色纯棉短袖T恤", "89.00", "森马", "直筒牛仔裤", "199.00"),
				AppDriver.texts(screen.getWindow().getDecorView()));
		ListView goods = (ListView) screen.findViewById(R.id.list_buy);
		// Position 1 is g801; its url, set by details, is what the VIEW intent carries.
		goods.performItemClick(goods.getChildAt(1), 1, 1);
		Intent link = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(server.baseUrl() + "/unity/goods?goods_id=g801", link.getDataString());
	}

	// ------------------------------------------------------------------------------------------ fitting room

	@Test
	public void tryOnEntersTheRoomSendsTheGoodsAndShowsThePanelWhenTheSceneIsReady() throws Exception {
		CollectionDetailsActivity details = details("g201", "g1001");
		// Try-on passes the favourite's goods ids, joined by commas, in the goods_id extra.
		details.findViewById(R.id.btn_test_cloth).performClick();
		Intent intent = AppDriver.nextStarted();
		assertEquals(UnityPlayerNativeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("g201,g1001", intent.getStringExtra("goods_id"));
		UnityPlayerNativeActivity room = (UnityPlayerNativeActivity) AppDriver.follow(intent);

		// first run: the guide; on mobile data: the WiFi question over it
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof GuideDialog);
		// The guide marks itself shown by storing RUN_HINT under its own name, which keeps it from
		// showing on later entries.
		assertEquals(sp.RUN_HINT, sp.getValue(sp.RUN_HINT));
		// The WiFi question opens after the guide, so it is the latest dialog.
		Dialog wifi = AppDriver.latestDialog();
		assertEquals(Arrays.asList("建议在WiFi环境下使用试衣间，是否继续？", "是", "否"), AppDriver.texts(wifi.getWindow().getDecorView()));
		// btn_name_true answers yes: the dialog closes and the room stays open.
		wifi.findViewById(R.id.btn_name_true).performClick();
		idle(0);
		assertFalse(wifi.isShowing());
		assertFalse(room.isFinishing());

		// Each SENT entry is the target object, the method and the argument; here the argument is
		// a JSON array with one model per goods, each holding goods_id and a mod_url under the
		// server's base url.
		String[] coming = waitSent("androidComing");
		JSONArray models = new JSONArray(coming[2]);
		assertEquals("3DRoom", coming[0]);
		assertEquals(2, models.length());
		assertEquals("g201", models.getJSONObject(0).getString("goods_id"));
		assertEquals(server.baseUrl() + "/unity/model/g1001.unity3d", models.getJSONObject(1).getString("mod_url"));

		View panel = room.findViewById(R.id.rela_content);
		assertEquals(View.GONE, panel.getVisibility());
		// HumanLoadedOver reports that the body is loaded, and the panel shows 800 ms later;
		// stepping 799 ms and then the last 1 ms pins that delay exactly.
		room.HumanLoadedOver();
		idle(799);
		assertEquals(View.GONE, panel.getVisibility());
		idle(1);
		assertEquals(View.VISIBLE, panel.getVisibility());
	}

	@Test
	public void roomEntryBranches() throws Exception {
		// goods without a 3D model
		UnityPlayerNativeActivity room = room("g999");
		// g999 has no 3D model, so the room toasts and never sends androidComing to the scene.
		AppDriver.waitFor("no 3D", 15000, () -> "该衣物无法试穿".equals(toast()));
		assertNull(sent("androidComing"));
		// "否" leaves the room
		AppDriver.latestDialog().findViewById(R.id.btn_name_cancle).performClick();
		// idle(0) runs the tasks already due without moving the clock, letting the cancel click's
		// finish take effect.
		idle(0);
		assertTrue(room.isFinishing());

		// on WiFi no question, and the guide only the first time
		ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A connected WiFi network as the active one skips the WiFi question.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Clearing the shown dialogs leaves the empty check below to this entry alone; the guide
		// stays away because RUN_HINT was stored by the g999 entry above.
		ShadowDialog.reset();
		room("g101");
		assertTrue(ShadowDialog.getShownDialogs().toString(), ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void theSceneReportsShowThePanelAndCloseTheRoom() throws Exception {
		UnityPlayerNativeActivity room = room("g101");
		View panel = room.findViewById(R.id.rela_content);
		// LoadingImage shows the panel after 1000 ms, a longer delay than HumanLoadedOver's 800.
		room.LoadingImage();
		idle(999);
		assertEquals(View.GONE, panel.getVisibility());
		idle(1);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// After hideBtn, a ClothCount of -1 still leaves the panel visible once the due tasks run.
		room.hideBtn();
		room.ClothCount("-1");
		idle(0);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The code 100012 is answered with the cannot-try-on toast.
		room.ClothCount("100012");
		idle(0);
		assertEquals("该衣物无法试穿", toast());
		// Backpage from the scene finishes the room, as the iv_left back arrow does for the second
		// room below.
		room.Backpage();
		assertTrue(room.isFinishing());
		UnityPlayerNativeActivity other = room("g101");
		other.findViewById(R.id.iv_left).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void aCategoryOpensItsClothesAndATapLoadsOneEmptySaysSo() throws Exception {
		final UnityPlayerNativeActivity room = ready(room("g101"));
		// radio_8 asks the server for that category and opens a popup grid with the result; popup
		// returns null until a showing popup holds grid_cloth.
		room.findViewById(R.id.radio_8).performClick();
		AppDriver.waitFor("cloth grid", 15000, () -> popup(R.id.grid_cloth) != null);
		PopupWindow pop = popup(R.id.grid_cloth);
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.grid_cloth);
		assertEquals(2, grid.getCount());
		// The progress dialog is gone once the grid shows.
		assertFalse(room.progressDialog != null && room.progressDialog.isShowing());
		// A GridView makes its child views only in layout, so it is measured and laid out by hand
		// before getChildAt can return item 1.
		grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
		grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
		// Item 1 of this category is g802; its click sends LoadClothByType with the goods id, type
		// and model id as JSON.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		JSONObject cloth = new JSONObject(sent("LoadClothByType")[2]);
		assertEquals("g802", cloth.getString("goods_id"));
		assertEquals("kuzi", cloth.getString("type"));
		assertEquals("mg802", cloth.getString("mod_id"));
		pop.dismiss();

		// a category the service has no clothes of: the toast, and the progress dialog goes (part3 S8)
		Map<String, Object> bags = withoutTemplets("g901", "g902");
		try {
			room.findViewById(R.id.radio_9).performClick();
			// The dialog shows as soon as the request starts, before the empty result arrives.
			assertTrue(room.progressDialog.isShowing());
			AppDriver.waitFor("empty category", 15000, () -> "没有相应的衣物".equals(toast()));
			assertFalse(room.progressDialog != null && room.progressDialog.isShowing());
		} finally {
			restoreTemplets(bags);
		}
	}

	@Test
	public void bodyShapeAndHeightSeekBarsSendTheValuesTheyShow() throws Exception {
		UnityPlayerNativeActivity room = ready(room("g101"));
		room.findViewById(R.id.btn_figure).performClick();
		View figure = popup(R.id.seek_bust).getContentView();
		// Each pass sets bust, waist and hip to the same p, giving three SetBody messages per
		// pass: p=33 gives 60+26.4=86, 60+19.8=79 and 70+19.8=89; p=100 gives 140, 120 and 130;
		// p=0 gives the minimums 60, 60 and 70.
		for (int p : new int[] { 33, 100, 0 }) {
			((SeekBar) figure.findViewById(R.id.seek_bust)).setProgress(p);
			((SeekBar) figure.findViewById(R.id.seek_waist)).setProgress(p);
			((SeekBar) figure.findViewById(R.id.seek_hip)).setProgress(p);
		}
		room.findViewById(R.id.btn_height).performClick();
		View height = popup(R.id.seek_height).getContentView();
		((SeekBar) height.findViewById(R.id.seek_height)).setProgress(33);
		// Height 33 gives 150+16.5, shown as 166 once the fraction is dropped.
		assertEquals("166", text(height, R.id.txt_height));
		((SeekBar) height.findViewById(R.id.seek_height)).setProgress(100);

		// 胸围 60 + 0.8p, 腰围 60 + 0.6p, 臀围 70 + 0.6p, 身高 150 + p/2, fractions dropped
		assertEquals(Arrays.asList("xiongwei/86", "yaowei/79", "tunwei/89", "xiongwei/140", "yaowei/120", "tunwei/130",
				"xiongwei/60", "yaowei/60", "tunwei/70", "shengao/166", "shengao/200"), arguments("SetBody"));
		// The figure labels show the last values set, the p=0 ones.
		assertEquals(Arrays.asList("胸围", "60", "腰围", "60", "臀围", "70"), AppDriver.texts(figure));
		// Height 100 gives 150+50=200, the top of the range.
		assertEquals("200", text(height, R.id.txt_height));
	}

	@Test
	public void undressAndCatwalkHideThePanelUntilTheShowIsOver() throws Exception {
		UnityPlayerNativeActivity room = ready(room("g101"));
		View panel = room.findViewById(R.id.rela_content);
		room.findViewById(R.id.btn_clean).performClick();
		assertEquals("", sent("ClearHumanCloth")[2]);
		// The catwalk hides the panel at once; TShowOver brings it back after 800 ms, pinned by
		// the 799 ms and 1 ms steps.
		room.findViewById(R.id.btn_cat_walk).performClick();
		assertNotNull(sent("TShowEvent"));
		assertEquals(View.GONE, panel.getVisibility());
		room.TShowOver();
		idle(799);
		assertEquals(View.GONE, panel.getVisibility());
		idle(1);
		assertEquals(View.VISIBLE, panel.getVisibility());
	}

	@Test
	public void aScreenshotIsSharedToWeChatOrMomentsAndWeiboQqAreNotAvailable() throws Exception {
		UnityPlayerNativeActivity room = ready(room("g101"));
		// Share asks the scene for a screenshot; ShotPicPath then delivers the saved file's path,
		// and the room starts the share screen with it.
		room.findViewById(R.id.btn_share).performClick();
		assertEquals("开始截屏~", toast());
		assertNotNull(sent("ShotScreen"));
		// shot gives a file for the room's picture, and its path is handed back as the scene's
		// answer.
		File shot = AppDriver.shot(room, "fitting-screenshot");
		room.ShotPicPath(shot.getAbsolutePath());
		Intent intent = AppDriver.nextStarted();
		assertEquals(shot.getAbsolutePath(), intent.getStringExtra("share_path"));
		ShareActivity share = (ShareActivity) AppDriver.follow(intent);
		assertEquals(Arrays.asList("分享", "微信", "微信朋友圈", "新浪微博", "QQ空间"), AppDriver.texts(share.getWindow().getDecorView()));

		// Clearing the log first means only the ShareSDK entries from these two clicks are
		// counted.
		ShadowLog.clear();
		share.findViewById(R.id.linear_weixin).performClick();
		share.findViewById(R.id.linear_friend).performClick();
		List<String> shared = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareSDK")) {
			shared.add(item.msg);
		}
		// Spaces on both sides stop the match from passing on a path that is only a prefix of a
		// longer one.
		String file = " filePath=" + shot.getAbsolutePath() + " ";
		assertEquals(2, shared.size());
		assertTrue(shared.get(0), shared.get(0).startsWith("Wechat share: type=2 ") && shared.get(0).contains(file));
		assertTrue(shared.get(1), shared.get(1).startsWith("WechatMoments share: type=2 text= ") && shared.get(1).contains(file));
		share.findViewById(R.id.linear_xinlang).performClick();
		assertEquals("抱歉，暂时不可用", toast());
		// Resetting toasts makes sure the second unavailable toast is a new one, not the first
		// still being the latest.
		ShadowToast.reset();
		share.findViewById(R.id.linear_qq).performClick();
		assertEquals("抱歉，暂时不可用", toast());
	}

	@Test
	public void theOutfitWornIsSavedAsAFavouriteAndShowsInTheList() throws Exception {
		String uid = newUser();
		UnityPlayerNativeActivity room = ready(room("g101"));
		// GetClothState tells the room how many clothes are worn, and that count is checked before
		// the ids are asked for.
		room.GetClothState("{\"count\":\"2\"}");
		// Favourite asks the scene for the worn ids with GetClothGoodsID; the answer comes back
		// through ClothsGoodIDs, which adds the ids as a new favourite of the current user.
		room.findViewById(R.id.btn_collection).performClick();
		assertNotNull(sent("GetClothGoodsID"));
		room.ClothsGoodIDs("g502,g802");
		AppDriver.waitFor("favourite added", 15000, () -> "收藏成功！".equals(toast()));
		assertEquals(Arrays.asList("g502,g802"), goodsOfFavourites(uid));

		MyCollectionActivity list = collection(1);
		// The tile is named after g502, the first goods, with a count of 2.
		assertEquals(Arrays.asList("休闲夹克 等2件"), AppDriver.texts(list.findViewById(R.id.mPager)));
	}

	@Test
	public void theOutfitWornIsSavedAsACollocation() throws Exception {
		newUser();
		UnityPlayerNativeActivity room = ready(room("g101"));
		room.GetClothState("{\"count\":\"3\"}");
		// Save works like favourite but stores the ids as a collocation; three ids is inside the
		// two-to-five range.
		room.findViewById(R.id.btn_save_dp).performClick();
		assertNotNull(sent("GetClothGoodsID"));
		room.ClothsGoodIDs("g101,g201,g801");
		AppDriver.waitFor("collocation saved", 15000, () -> "保存搭配成功".equals(toast()));
	}

	@Test
	public void outfitSizeAndLoginChecks() throws Exception {
		UnityPlayerNativeActivity room = ready(room("g101"));
		// A USER of -1 counts as logged out, so both favourite and save stop at the login toast.
		sp.saveValue(sp.USER, "-1");
		room.GetClothState("{\"count\":\"2\"}");
		room.findViewById(R.id.btn_collection).performClick();
		assertEquals("请先登录后操作", toast());
		room.findViewById(R.id.btn_save_dp).performClick();
		assertEquals("请先登录后操作", toast());

		newUser();
		// Count checks run before the scene is asked: 0 blocks favourite and buy, and save needs
		// between 2 and 5.
		room.GetClothState("{\"count\":\"0\"}");
		room.findViewById(R.id.btn_collection).performClick();
		assertEquals("无衣物收藏", toast());
		room.findViewById(R.id.btn_buy).performClick();
		assertEquals("无衣物购买", toast());
		room.GetClothState("{\"count\":\"1\"}");
		room.findViewById(R.id.btn_save_dp).performClick();
		assertEquals("搭配至少2件衣物", toast());
		room.GetClothState("{\"count\":\"6\"}");
		room.findViewById(R.id.btn_save_dp).performClick();
		assertEquals("搭配最多5件衣物", toast());
		// None of the failed count checks reached the scene.
		assertNull(sent("GetClothGoodsID"));

		// the ids the scene reports are checked again
		room.GetClothState("{\"count\":\"2\"}");
		// Count 2 passes, so save asks the scene, and each ClothsGoodIDs answer is counted again:
		// 1 id and 6 ids fail, and an empty answer has its own toast.
		room.findViewById(R.id.btn_save_dp).performClick();
		room.ClothsGoodIDs("g101");
		assertEquals("搭配至少两件以上", toast());
		room.ClothsGoodIDs("g101,g201,g301,g401,g501,g601");
		assertEquals("搭配最多五件衣物", toast());
		room.ClothsGoodIDs("");
		assertEquals("请先添加试衣", toast());
		// The rejected answers leave no progress dialog up.
		assertTrue(room.progressDialog == null || !room.progressDialog.isShowing());
		// Five ids is the upper bound and is saved.
		room.ClothsGoodIDs("g101,g201,g301,g401,g501");
		AppDriver.waitFor("five saved", 15000, () -> "保存搭配成功".equals(toast()));
	}

	@Test
	public void buyingWhatIsWornListsThoseGoods() throws Exception {
		UnityPlayerNativeActivity room = ready(room("g101"));
		room.GetClothState("{\"count\":\"2\"}");
		room.findViewById(R.id.btn_buy).performClick();
		assertNotNull(sent("GetClothGoodsID"));
		// The worn ids go straight into the buy screen's ids extra, and that screen then fetches
		// those goods.
		room.ClothsGoodIDs("g602,g1002");
		Intent intent = AppDriver.nextStarted();
		assertEquals("g602,g1002", intent.getStringExtra("ids"));
		final ChooseBuyActivity buy = (ChooseBuyActivity) AppDriver.follow(intent);
		AppDriver.waitFor("goods", 15000, () -> ((ListView) buy.findViewById(R.id.list_buy)).getCount() == 2);
		// settle after the count lets the rows bind before their texts are read.
		AppDriver.settle(100);
		assertEquals(Arrays.asList("商品购买", "清风", "格子长袖衬衫", "179.00", "明月", "黑色短靴", "459.00"),
				AppDriver.texts(buy.getWindow().getDecorView()));
	}

	@Test
	public void clothListViewShowsTheTempletsOfItsType() throws Exception {
		Activity host = AppDriver.start(Activity.class, new Intent());
		// ClothLstView is hosted in a plain activity; setParam with a type loads that type's
		// templets into lv.
		final ClothLstView view = new ClothLstView(host);
		host.setContentView(view);
		view.setParam("xiezi");
		AppDriver.waitFor("templets", 15000, () -> view.lv.getCount() == 2);
		AppDriver.settle(100);
		assertEquals(Arrays.asList("鞋子", "鞋子"), AppDriver.texts(view.lv));
	}

	// ------------------------------------------------------------------------------------------ rules

	@Test
	public void aFavouriteBecomesACollocationOfItsGoodsWithACollage() throws Exception {
		List<FavoriteInfo> infos = new ArrayList<FavoriteInfo>();
		// g999 is unknown to the server, which covers the unknown-goods case; 302 holds six goods,
		// one past the five pictures a collage takes.
		infos.add(favouriteInfo(301, "g101,g999"));
		infos.add(favouriteInfo(302, "g102,g201,g302,g402,g602,g902"));
		final List<CollocationCreateModel> models = new ArrayList<CollocationCreateModel>();
		// The thread builds one model per favourite and posts them together in one
		// CREATE_COLLECTION_SU message; the handler runs on the main looper and copies them out.
		new CreateCollectionThread(infos, new Handler(Looper.getMainLooper()) {
			@SuppressWarnings("unchecked")
			public void handleMessage(android.os.Message msg) {
				assertEquals(CreateCollectionThread.CREATE_COLLECTION_SU, msg.what);
				models.addAll((List<CollocationCreateModel>) msg.obj);
			}
		}, 1080, 1920, false).start();
		// Waits for both models; the checks below take their order to follow the input list.
		AppDriver.waitFor("collocations", 20000, () -> models.size() == 2);

		CollocationCreateModel two = models.get(0);
		assertEquals("301", two.getCollocationId());
		assertEquals("g101,g999", two.getClothId());
		// The name is the first goods' title plus the count of all goods.
		assertEquals("白色纯棉短袖T恤 等2件", two.getName());
		CollocationModel shirt = two.getGoodsList().get(0);
		assertEquals(Arrays.asList("g101", "白色纯棉短袖T恤", "短袖", "森马", "89.00", "1", server.baseUrl() + "/unity/pic/g101.png"),
				Arrays.asList(shirt.goods_id, shirt.goods_title, shirt.goods_type, shirt.brand_name, shirt.price, shirt.is3DCloth, shirt.res_pic));
		// goods the service does not know keep their id and nothing else; the collage is then the one picture there is
		CollocationModel unknown = two.getGoodsList().get(1);
		assertEquals(Arrays.asList("g999", null, null), Arrays.asList(unknown.goods_id, unknown.goods_title, unknown.is3DCloth));
		assertEquals(Arrays.asList(120, 160), size(android.graphics.BitmapFactory.decodeFile(two.getImagePath())));

		CollocationCreateModel six = models.get(1);
		assertEquals("302", six.getCollocationId());
		assertEquals(6, six.getGoodsList().size());
		assertEquals("g902", six.getGoodsList().get(5).goods_id);
		// The count in the name is 6, covering all goods, even though the collage uses five.
		assertEquals("条纹短袖衬衫 等6件", six.getName());
		// at most five pictures: the five-picture collage, 1080 / 2 - 20 wide and two thirds of that high
		assertEquals(Arrays.asList(520, 346), size(android.graphics.BitmapFactory.decodeFile(six.getImagePath())));
	}

	@Test
	public void theCollageOfTwoToFivePicturesPutsEachInItsCell() {
		// The screen width sets the collage width: 1080 / 2 - 20 = 520.
		BitmapUtils utils = new BitmapUtils(1080, 1920);
		Bitmap a = solid(Color.RED, 300, 400), b = solid(Color.GREEN, 400, 300), c = solid(Color.BLUE, 100, 100),
				d = solid(Color.YELLOW, 300, 400), e = solid(Color.MAGENTA, 500, 500);

		Bitmap two = utils.createTwoBitmap(a, b);
		// Two pictures sit side by side in 260-wide cells; (1,1) is margin background, and x=131
		// and x=389 fall inside the left and right cells.
		assertEquals(Arrays.asList(520, 260), size(two));
		assertColours(two, 1, 1, Color.RED, 131, 130, Color.GREEN, 389, 130);

		Bitmap three = utils.createThreeBitmap(a, b, c);
		// Three pictures: a fills a tall left cell and b and c stack on the right; (259,274) lies
		// on the gap between the columns.
		assertEquals(Arrays.asList(520, 548), size(three));
		assertColours(three, 259, 274, Color.RED, 131, 274, Color.GREEN, 389, 138, Color.BLUE, 389, 410);

		Bitmap four = utils.createFourBitmap(a, b, c, d);
		// Four pictures form a two by two grid of the same 520 by 548 size, filled left top, right
		// top, right bottom, left bottom.
		assertEquals(Arrays.asList(520, 548), size(four));
		assertColours(four, 259, 274, Color.RED, 131, 138, Color.GREEN, 389, 138, Color.BLUE, 389, 410, Color.YELLOW, 131, 410);

		Bitmap five = utils.createFiveBitmap(a, b, c, d, e);
		// Five pictures: a fills a tall left cell, then b to e fill two columns of two, b and c in
		// the middle, d and e on the right, 520 by 346.
		assertEquals(Arrays.asList(520, 346), size(five));
		assertColours(five, 173, 173, Color.RED, 87, 173, Color.GREEN, 259, 87, Color.BLUE, 259, 258,
				Color.YELLOW, 430, 87, Color.MAGENTA, 430, 258);
	}

	// ------------------------------------------------------------------------------------------ helpers

	/** A user of this test's own on the replacement server, the app's current user. */
	private String newUser() throws Exception {
		// The name mixes nanoTime modulo 10^8 with the counter, so users differ across runs and
		// within one run.
		String name = "fit" + (System.nanoTime() % 100000000L) + "u" + (++users);
		// The phone is 138 plus eight digits taken from the name's hash, zero padded by %08d.
		String phone = "138" + String.format("%08d", Math.abs(name.hashCode()) % 100000000);
		// Registration follows the app's own order: request a code, check it with the code the
		// server recorded, then register.
		AppDriver.post("userinterface/requestcode", "userphone", phone);
		AppDriver.post("userinterface/checkcode", "userphone", phone, "code", server.lastSmsCode(phone));
		JSONObject user = new JSONObject(AppDriver.post("userinterface/appregiest", "username", name, "password", "pw123456", "phone", phone));
		String uid = String.valueOf(user.getJSONObject("jsonData").getInt("userID"));
		// Saving the id as USER makes this user the one the app's screens act for.
		sp.saveValue(sp.USER, uid);
		return uid;
	}

	private void favourite(String uid, String goods) throws Exception {
		// A code of 0 is the server's success; goods is a comma-joined id list stored as one
		// favourite.
		assertEquals(0, new JSONObject(AppDriver.post("favorite/add", "appuserid", uid, "clothesid", goods)).getInt("code"));
	}

	private List<String> goodsOfFavourites(String uid) throws Exception {
		// Each favourite's threeClothesId is its comma-joined goods, returned in the server's
		// order.
		JSONArray a = new JSONObject(AppDriver.post("favorite/list", "appuserid", uid)).getJSONArray("jsonData");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.getJSONObject(i).getString("threeClothesId"));
		}
		return out;
	}

	/** The favourites screen of the current user, once it shows that many tiles. */
	private MyCollectionActivity collection(final int tiles) {
		final MyCollectionActivity list = AppDriver.start(MyCollectionActivity.class, new Intent());
		// tiles is matched against the number of texts in the pager, each tile showing one name
		// line.
		AppDriver.waitFor(tiles + " tiles", 20000, () -> AppDriver.texts(list.findViewById(R.id.mPager)).size() == tiles);
		return list;
	}

	/** Tile i of the waterfall: even ones in the first column, odd ones in the second. */
	private View tile(Activity list, int i) {
		// For example, i=3 is in the second column at row 1, and i=4 is in the first column at row
		// 2.
		return ((ViewGroup) list.findViewById(i % 2 == 0 ? R.id.first_column : R.id.second_column)).getChildAt(i / 2);
	}

	private Bitmap tileBitmap(final Activity list, final int i) {
		final ImageView iv = (ImageView) tile(list, i).findViewById(R.id.iv_item);
		// The picture is set only once its collage is loaded, so this waits until the drawable is
		// a BitmapDrawable.
		AppDriver.waitFor("tile picture", 15000, () -> iv.getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	/** The details of a favourite of these goods as the favourites screen hands them over. */
	private CollectionDetailsActivity details(String... goods) {
		CollocationCreateModel model = new CollocationCreateModel();
		model.setCollocationId("0");
		ArrayList<CollocationModel> list = new ArrayList<CollocationModel>();
		for (String id : goods) {
			CollocationModel m = new CollocationModel();
			m.goods_id = id;
			// Only g101 and g801 get real titles and prices; any other id uses itself as title and
			// an empty price.
			m.goods_title = id.equals("g101") ? "白色纯棉短袖T恤" : id.equals("g801") ? "直筒牛仔裤" : id;
			m.brand_name = "森马";
			m.price = id.equals("g101") ? "89.00" : id.equals("g801") ? "199.00" : "";
			// This url is the one the buy screen opens for each goods.
			m.url = server.baseUrl() + "/unity/goods?goods_id=" + id;
			list.add(m);
		}
		model.setGoodsList(list);
		Bundle extras = new Bundle();
		// The details screen reads the whole model from the Serializable extra named detail.
		extras.putSerializable("detail", model);
		return AppDriver.start(CollectionDetailsActivity.class, new Intent().putExtras(extras));
	}

	/** The fitting room as the details' try-on opens it. */
	private UnityPlayerNativeActivity room(String goods) {
		Intent intent = new Intent(AppDriver.app(), UnityPlayerNativeActivity.class);
		intent.putExtra("key", "YOUR_APP_KEY");
		intent.putExtra("secret", "YOUR_APP_SECRET");
		// goods_id carries the comma-joined ids to try on, as the details' try-on sends them.
		intent.putExtra("goods_id", goods);
		return AppDriver.start(UnityPlayerNativeActivity.class, intent);
	}

	/** The scene has its goods and reports it is ready. */
	private UnityPlayerNativeActivity ready(UnityPlayerNativeActivity room) {
		// Waiting for androidComing first makes sure the room has sent its goods before the scene
		// reports ready.
		waitSent("androidComing");
		room.HumanLoadedOver();
		// 800 ms is exactly the panel delay after HumanLoadedOver.
		idle(800);
		assertEquals(View.VISIBLE, room.findViewById(R.id.rela_content).getVisibility());
		return room;
	}

	private static void idle(long millis) {
		// Runs the main-looper tasks due within that many milliseconds of the looper's clock; 0
		// runs only those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The last message of that method sent to the scene, or null. */
	private static String[] sent(String method) {
		// Scans from the end under the list's lock, so the newest message of the method wins;
		// element 1 is the method and element 2 its argument.
		synchronized (UnityPlayer.SENT) {
			for (int i = UnityPlayer.SENT.size() - 1; i >= 0; i--) {
				if (UnityPlayer.SENT.get(i)[1].equals(method)) {
					return UnityPlayer.SENT.get(i);
				}
			}
		}
		return null;
	}

	private static String[] waitSent(final String method) {
		// Polls for up to 20 s, then reads again so the caller gets the entry that was found.
		AppDriver.waitFor(method, 20000, () -> sent(method) != null);
		return sent(method);
	}

	private static List<String> arguments(String method) {
		// Unlike sent, keeps every argument of the method in the order it was sent.
		List<String> out = new ArrayList<String>();
		synchronized (UnityPlayer.SENT) {
			for (String[] m : UnityPlayer.SENT) {
				if (m[1].equals(method)) {
					out.add(m[2]);
				}
			}
		}
		return out;
	}

	private static PopupWindow popup(int id) {
		PopupWindow p = shadowOf(AppDriver.app()).getLatestPopupWindow();
		// Only the newest popup is looked at, and only while it shows and holds that view, so an
		// older popup gives null.
		return p != null && p.isShowing() && p.getContentView().findViewById(id) != null ? p : null;
	}

	/** The text of the latest toast, also of one drawn with its own view (MyToast). */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		String text = ShadowToast.getTextOfLatestToast();
		// A toast built with its own view has no plain text, so the first text inside that view is
		// used.
		if ((text == null || text.isEmpty()) && t.getView() != null) {
			text = AppDriver.texts(t.getView()).get(0);
		}
		return text;
	}

	private static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	private static List<Integer> size(Bitmap b) {
		return Arrays.asList(b.getWidth(), b.getHeight());
	}

	private static Bitmap solid(int colour, int w, int h) {
		// ARGB_8888 keeps the colours exact, so pixel checks can compare them by hex value.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		return b;
	}

	/** The light grey background at x, y, then triples of colour, x, y. */
	private static void assertColours(Bitmap b, int x, int y, int... cxy) {
		int p = b.getPixel(x, y);
		// Every channel at 0xf0 or above counts as background, whatever the exact shade.
		assertTrue("background at " + x + "," + y + ": " + Integer.toHexString(p),
				Color.red(p) >= 0xf0 && Color.green(p) >= 0xf0 && Color.blue(p) >= 0xf0);
		// cxy is read in steps of three: colour, x, y.
		for (int i = 0; i < cxy.length; i += 3) {
			assertEquals("pixel " + cxy[i + 1] + "," + cxy[i + 2], Integer.toHexString(cxy[i]),
					Integer.toHexString(b.getPixel(cxy[i + 1], cxy[i + 2])));
		}
	}

	private static FavoriteInfo favouriteInfo(int id, String goods) {
		FavoriteInfo f = new FavoriteInfo();
		f.setFavoriteInfoId(id);
		f.setThreeClothesId(goods);
		return f;
	}

	/** Takes these goods out of the 3D-goods service's templet lists (the replacement server's store). */
	private Map<String, Object> withoutTemplets(String... goods) throws Exception {
		// Reaches the server's private store and its templets map by reflection, and holds the
		// store's lock while removing.
		Object store = field(server, "store");
		@SuppressWarnings("unchecked")
		Map<String, Object> templets = (Map<String, Object>) field(store, "templets");
		Map<String, Object> removed = new LinkedHashMap<String, Object>();
		synchronized (store) {
			for (String g : goods) {
				// Keeps each id's old value, null if it had none, so restoreTemplets can put it
				// back.
				removed.put(g, templets.remove(g));
			}
		}
		return removed;
	}

	private void restoreTemplets(Map<String, Object> removed) throws Exception {
		Object store = field(server, "store");
		@SuppressWarnings("unchecked")
		Map<String, Object> templets = (Map<String, Object>) field(store, "templets");
		synchronized (store) {
			// Puts back every removed entry under the same lock.
			templets.putAll(removed);
		}
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses, so the
		// field must be declared there.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
