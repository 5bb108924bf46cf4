/*
 * Covers the start of the app and two rules it depends on. The launcher test follows the launch
 * intent through AppDriver: the first activity, after a 2500 ms settle, starts WelcomeActivity,
 * whose enter button starts MainActivity. The Message test parses four kinds of jsonData with Gson
 * and checks that toString() gives back usable text. The last test checks that Util.hasNoSyncData
 * depends on the current user stored in preferences.
 */
package com.galdarix.clothes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.galdarix.clothes.dao.FamilyMemberDao;
import com.galdarix.clothes.service.model.FamilyMember;
import com.galdarix.clothes.service.model.Message;
import com.galdarix.clothes.testing.AppDriver;
import com.galdarix.clothes.ui.MainActivity;
import com.galdarix.clothes.ui.WelcomeActivity;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.galdarix.clothes.utl.Util;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start (splash → welcome → home) and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void fresh() {
		// Each test starts from a fresh app, so the logged-out home and the empty member table are
		// what the tests expect.
		AppDriver.fresh();
	}

	@Test
	public void launcherIntentReachesHomeWithItsFiveBlocks() throws Exception {
		Intent launch = AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName());
		AppDriver.follow(launch);
		// Settling 2500 ms lets the first screen's delayed start run; nextStarted then returns the
		// intent it queued.
		AppDriver.settle(2500);
		WelcomeActivity welcome = (WelcomeActivity) AppDriver.follow(AppDriver.nextStarted());
		welcome.findViewById(R.id.btn_enter).performClick();
		MainActivity main = (MainActivity) AppDriver.follow(AppDriver.nextStarted());
		// Home loads its blocks after it starts, so the grid is read only after this settle.
		AppDriver.settle(1500);

		GridView grid = (GridView) main.findViewById(R.id.home_grid);
		// Logged out, home shows five blocks and the menu name shows 未登录.
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals("未登录", ((TextView) main.findViewById(R.id.menu_name)).getText().toString());
		assertTrue(AppDriver.texts(grid).containsAll(java.util.Arrays.asList("我的衣橱", "衣物管理", "我的收藏")));
	}

	@Test
	public void messageGivesJsonDataBackAsTheTextItWas() throws Exception {
		Gson gson = new Gson();
		Message object = gson.fromJson("{\"code\":0,\"jsonData\":{\"userName\":\"a b\",\"userHeadImageUrl\":\"/upload/head/1.png\"}}", Message.class);
		// jsonData parsed from a JSON object must print back as JSON text that JSONObject can read
		// again.
		assertEquals("/upload/head/1.png", new JSONObject(object.getJsonData().toString()).getString("userHeadImageUrl"));
		Message array = gson.fromJson("{\"code\":0,\"jsonData\":[{\"sceneId\":1,\"sceneName\":\"上班\"}]}", Message.class);
		// An array must likewise print back as text that JSONArray can read.
		assertEquals("上班", new JSONArray(array.getJsonData().toString()).getJSONObject(0).getString("sceneName"));
		Message text = gson.fromJson("{\"code\":400,\"jsonData\":\"衣橱名称不允许重复\"}", Message.class);
		// A plain string must come back as the string itself, with no added quotes.
		assertEquals("衣橱名称不允许重复", text.getJsonData().toString());
		Message number = gson.fromJson("{\"code\":0,\"jsonData\":42}", Message.class);
		// The number may print as "42.0", so it is parsed as a double and cast instead of being
		// compared as text.
		assertEquals(42, (int) Double.parseDouble(number.getJsonData().toString()));
	}

	@Test
	public void offlineDataToSyncCountsOnlyForALoggedInUser() {
		SharedPreferencesUtil sp = AppDriver.prefs();
		FamilyMember member = new FamilyMember();
		member.setFamilyMemberName("小明");
		member.setLoginUserId("-1");
		// The member is stored under login user "-1", the id used when logged out.
		new FamilyMemberDao(AppDriver.app()).addMember(member);
		sp.saveValue(sp.USER, "-1");
		// While the current user is "-1", the stored member makes hasNoSyncData false.
		assertFalse(Util.hasNoSyncData(AppDriver.app()));
		sp.saveValue(sp.USER, "1");
		// After switching to user "1", the same row makes hasNoSyncData true: offline data counts
		// only once a user is logged in.
		assertTrue(Util.hasNoSyncData(AppDriver.app()));
	}
}
