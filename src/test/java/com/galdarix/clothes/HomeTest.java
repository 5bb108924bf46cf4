/*
 * Drives the clothes app end to end under Robolectric against a local HTTP server reached through
 * AppDriver.server(). It covers the start-up load, offline sync, care reminders, the side menu,
 * ads, news, push, settings, feedback, sign-on from another app and the back key. The tests read
 * results from three places: the app's SQLite tables through rows, its preferences through
 * AppDriver.prefs(), and the server's private store through held and field. Helpers such as
 * signOn, offlineMember, offlineCloth and serve set up each case; serve swaps the server's root
 * handler, so any test that calls it restores the server with serve(null) in a finally block.
 */
package com.galdarix.clothes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.galdarix.clothes.dao.ClothManagerDao;
import com.galdarix.clothes.dao.ClothNetManagerDao;
import com.galdarix.clothes.dao.FamilyMemberDao;
import com.galdarix.clothes.dao.LocalWardrobeDao;
import com.galdarix.clothes.database.DBOpenHelper;
import com.galdarix.clothes.dialog.SaveTimeDialog;
import com.galdarix.clothes.model.ClothAddModel;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.service.model.FamilyMember;
import com.galdarix.clothes.service.model.SysMessageInfo;
import com.galdarix.clothes.service.model.SysWardrobe;
import com.galdarix.clothes.testing.AppDriver;
import com.galdarix.clothes.thread.InitDataThread;
import com.galdarix.clothes.thread.SyncUserDataThread;
import com.galdarix.clothes.ui.AboutUsActivity;
import com.galdarix.clothes.ui.FeedbackActivity;
import com.galdarix.clothes.ui.HelpActivity;
import com.galdarix.clothes.ui.MainActivity;
import com.galdarix.clothes.ui.NewsActivity;
import com.galdarix.clothes.ui.SettingActivity;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.galdarix.clothes.utl.Util;
import com.galdarix.clothes.widget.SlidingMenu;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import replacement.server.ClothesServer;

/** Home, start-up services, news, push, settings, app update and feedback (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void fresh() {
		// Resets the app through AppDriver before every test, so no test depends on data another
		// one left behind.
		AppDriver.fresh();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void startUpLoadsTheUsersDataIntoSqliteAndTheMenu() throws Exception {
		// Logs in and waits for the whole start-up load before reading tables, because the load
		// runs off the main thread and partial rows would make the counts below unstable.
		AppDriver.login("demo", "demo123");
		MainActivity main = AppDriver.home();
		waitInit(main, "demo");
		// The demo account must yield exactly 39 property rows; the other tables are only checked
		// to contain the expected names, so extra server rows do not break them.
		assertEquals(39, rows("select id from property_table").size());
		assertTrue(rows("select name from scene").containsAll(Arrays.asList("推荐", "上班")));
		assertTrue(rows("select familyMemberName from owner_table").containsAll(Arrays.asList("我", "女儿")));
		assertTrue(rows("select sysWardrobeName from wardrobe_table").containsAll(Arrays.asList("我的衣橱", "换季衣橱")));
		assertTrue(rows("select clothesInfoId from cloth_net_table").containsAll(Arrays.asList("51", "52", "53", "54")));
		SharedPreferencesUtil sp = AppDriver.prefs();
		assertTrue(sp.getValue("1_user_info").contains("13800000001"));
		assertTrue(sp.getValue("1_member_list").contains("女儿"));
		assertTrue(sp.getValue("1head_info").contains("/upload/head/1_1.png"));
	}

	@Test
	public void offlineDataIsOfferedForSyncAtSignOnAndComesBackFromTheServer() throws Exception {
		// The member and wardrobe are stored locally before any sign-on, so the sign-on that
		// follows finds unsynced data and offers the sync.
		offlineMember("外婆");
		offlineWardrobe("冬衣");
		// The nanoTime suffix gives each run a new openid, so the server creates a fresh account
		// and no earlier run's data shows up.
		MainActivity main = signOn("home-sync-" + System.nanoTime(), "小周");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("检测到有未同步的离线数据，是否同步", "同步"), AppDriver.texts(ask.getWindow().getDecorView()));
		// TYPE_APPLICATION means the prompt is an ordinary window of the activity; the network
		// case further down expects an overlay instead.
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, ask.getWindow().getAttributes().type); // a window of the home screen
		ask.findViewById(R.id.btn_name_true).performClick();
		waitInit(main, "小周");
		assertTrue(rows("select familyMemberName from owner_table").contains("外婆"));
		assertTrue(rows("select sysWardrobeName from wardrobe_table").contains("冬衣"));
		// Both local offline tables must be empty after the sync, so the sum of their row counts
		// is 0.
		assertEquals(0, rows("select id from family_members").size() + rows("select id from wardrobe_local").size());
	}

	@Test
	public void networkComingBackOffersTheSyncToo() throws Exception {
		signOn("home-net-" + System.nanoTime(), "小吴");
		offlineWardrobe("鞋柜");
		// Gives the shadow ActivityManager a running task whose top and base activity are
		// MainActivity before the connectivity broadcast is sent.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(AppDriver.app(), MainActivity.class);
		ActivityManager am = (ActivityManager) AppDriver.app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Arrays.asList(task));
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// A connected Wi-Fi NetworkInfo travels in the broadcast's extra, the same extra a real
		// connectivity change carries.
		change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AppDriver.app().sendBroadcast(change);
		AppDriver.settle(200);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("检测到有未同步的离线数据，是否同步", AppDriver.texts(ask.getWindow().getDecorView()).get(0));
		// Raised from the broadcast rather than from an activity, the prompt must use
		// TYPE_APPLICATION_OVERLAY.
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ask.getWindow().getAttributes().type);
		ask.findViewById(R.id.btn_name_true).performClick();
		// after the sync the receiver reloads owners, wardrobes and properties (addinit)
		AppDriver.waitFor("wardrobes reloaded", 15000, () -> rows("select sysWardrobeName from wardrobe_table").contains("鞋柜"));
		assertEquals(0, rows("select id from wardrobe_local").size());
	}

	@Test
	public void careReminderListsTheDueClothesAndResetsTheirLocalTime() throws Exception {
		// Setting the current user to "-1" makes every cloth below a local, offline cloth.
		AppDriver.prefs().saveValue("curr_user", "-1");
		long day = 86400000L, now = System.currentTimeMillis();
		// Traced per the plans in the line comments: 16 days old on a 15-day plan is due; 29 on 30
		// is not; 181 on 180 is due; 400 on 365 is due; 300 on 365 is not.
		offlineCloth("11,13,29,34", now - 16 * day, 2, "-1", 2, "-1", png("a")); // 15天, due
		offlineCloth("12,14,28,35", now - 29 * day, 2, "-1", 2, "-1", png("b")); // 30天, not yet
		offlineCloth("39,13,30,36", now - 181 * day, 2, "-1", 2, "-1", png("c")); // 6个月 = 180 days, due
		offlineCloth("40,14,29,31,37", now - 400 * day, 2, "-1", 2, "-1", png("d")); // 一年 = 365 days, due
		offlineCloth("40,13,29,31,37", now - 300 * day, 2, "-1", 2, "-1", png("e")); // 一年, not yet
		AppDriver.start(MainActivity.class, new Intent(AppDriver.app(), MainActivity.class));
		AppDriver.waitFor("reminder", 10000, () -> reminder() != null);
		List<String> texts = AppDriver.texts(reminder().getWindow().getDecorView());
		assertTrue(texts.containsAll(Arrays.asList("清风上衣", "保养方式：水洗", "森马上衣", "保养方式：打油", "test1裤子")));
		assertFalse(texts.contains("明月裤子"));
		assertFalse(texts.contains("test1上衣"));
		// Ordered by id, the rows follow the insertion order above, so index 0 is the first cloth
		// and index 4 the last.
		List<String> times = rows("select clothesMaintenanceCreatetime from cloth_table order by id");
		// A due cloth's care time must be reset to a time no earlier than now, while the two that
		// are not due keep their exact old values.
		assertTrue(Long.parseLong(times.get(0)) >= now);
		assertEquals(now - 29 * day, Long.parseLong(times.get(1)));
		assertTrue(Long.parseLong(times.get(2)) >= now);
		assertTrue(Long.parseLong(times.get(3)) >= now);
		assertEquals(now - 300 * day, Long.parseLong(times.get(4)));
	}

	@Test
	public void careReminderResetsAServerClothOnTheServerAndInSqlite() throws Exception {
		signOn("home-care-" + System.nanoTime(), "小郑");
		String uid = AppDriver.prefs().getValue("curr_user");
		// set-up: a cloth on the server on a one-year plan whose care time passed (the app's own uploads always send the current time)
		long old = System.currentTimeMillis() - 400 * 86400000L;
		RequestParams params = new RequestParams();
		params.addBodyParameter("appuserid", uid);
		params.addBodyParameter("clothesimage", new File(png("server")));
		params.addBodyParameter("wardrobeid", rows("select sysWardrobeId from wardrobe_table").get(0));
		params.addBodyParameter("belongid", rows("select familyMemberId from owner_table").get(0));
		params.addBodyParameter("propertylist", "11,13,29,31,37");
		params.addBodyParameter("maintenancemodeid", "1");
		params.addBodyParameter("clothesmaintenancecreatetime", old + "");
		final List<String> added = new ArrayList<String>();
		// Posts straight to the server's add endpoint with the old time, since the app's own
		// uploads would send the current time.
		new HttpUtils(10000).send(HttpRequest.HttpMethod.POST, AppDriver.server().baseUrl() + "/ClothesManager/api/clothes/add", params,
				new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> info) {
						// Success and failure both add an entry, so the wait below ends either
						// way; the later assertions then show whether the cloth really arrived.
						added.add(info.result);
					}

					public void onFailure(HttpException e, String msg) {
						added.add(msg);
					}
				});
		AppDriver.waitFor("cloth on the server", 10000, () -> !added.isEmpty());

		AppDriver.start(MainActivity.class, new Intent(AppDriver.app(), MainActivity.class));
		AppDriver.waitFor("reminder", 10000, () -> reminder() != null);
		assertTrue(AppDriver.texts(reminder().getWindow().getDecorView()).contains("清风上衣"));
		// This toast shows the app has sent the reset care time to the server, so the local and
		// server checks below only run after that update.
		AppDriver.waitFor("update", 10000, () -> "保存衣物成功".equals(AppDriver.latestToast()));
		ClothesInfo local = new ClothNetManagerDao(AppDriver.app()).getClothInfoList(uid, "").get(0);
		assertTrue(Long.parseLong(local.getClothesMaintenanceCreatetime()) > old);
		String served = ask("clothes/allbyuserid", uid);
		// The server's JSON must carry the same new care time as the local row, which proves both
		// sides were updated to one value.
		assertTrue(served.contains("\"clothesMaintenanceCreatetime\":\"" + local.getClothesMaintenanceCreatetime() + "\""));
	}

	@Test
	public void sideMenuOpensItsEntriesAndFollowsLoginAndLogout() throws Exception {
		MainActivity main = AppDriver.home();
		// Before any login the menu header must show the not-logged-in text.
		assertEquals("未登录", menuName(main));
		SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.id_menu);
		main.findViewById(R.id.iv_left).performClick();
		assertTrue(menu.menuIsShow());
		main.findViewById(R.id.linear_my_data).performClick();
		assertEquals("请先登录后操作", AppDriver.latestToast());
		// The refused entry must start no screen at all, so nextStarted has nothing to return.
		assertNull(AppDriver.nextStarted());
		assertOpens("LoginActivity", main.findViewById(R.id.linear_user_pic));
		assertOpens("FamilyMemberActivity", main.findViewById(R.id.linear_family));
		assertOpens("SettingActivity", main.findViewById(R.id.linear_setting));

		AppDriver.login("demo", "demo123");
		waitInit(main, "demo");
		// A finished login closes the open menu, and the user picture then opens nothing because
		// the user is already signed in.
		assertFalse(menu.menuIsShow());
		main.findViewById(R.id.linear_user_pic).performClick();
		assertNull(AppDriver.nextStarted());
		assertOpens("MyDataActivity", main.findViewById(R.id.linear_my_data));
		// The exit broadcast clears the header, and the user-info update broadcast makes the app
		// reload and show the name again.
		main.sendBroadcast(new Intent("com.galdarix.clothes.user.exit"));
		AppDriver.settle(100);
		assertEquals("未登录", menuName(main));
		main.sendBroadcast(new Intent("com.galdarix.clothes.user.update.info"));
		AppDriver.waitFor("name again", 10000, () -> "demo".equals(menuName(main)));
	}

	/** Home comes back from other screens: it still listens for a login once, until it is closed. */
	@Test
	public void homeListensForLoginOnceHoweverOftenItComesBack() throws Exception {
		// setup() runs the activity through create, start and resume.
		org.robolectric.android.controller.ActivityController<MainActivity> home = org.robolectric.Robolectric
				.buildActivity(MainActivity.class).setup();
		// Two extra pause/resume rounds must not register the login receiver again: the count
		// stays at 1, and it falls to 0 only after destroy.
		home.pause().resume().pause().resume();
		assertEquals(1, loginReceivers());
		home.pause().stop().destroy();
		assertEquals(0, loginReceivers());
	}

	@Test
	public void adsComeFromTheServerAdvanceAndOpenTheirPage() throws Exception {
		MainActivity main = AppDriver.start(MainActivity.class, new Intent(AppDriver.app(), MainActivity.class));
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager_top);
		// Waits for at least two ads so that the auto-advance below has a page to move to.
		AppDriver.waitFor("ads", 10000, () -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 2);
		int count = pager.getAdapter().getCount();
		// One marker view per ad page, so the marker row's child count must equal the pager's page
		// count.
		assertEquals(count, ((android.widget.LinearLayout) main.findViewById(R.id.linear_mark)).getChildCount());
		assertTrue(AppDriver.prefs().getValue("local_ad").contains("衣物保养小贴士"));
		int first = pager.getCurrentItem();
		AppDriver.waitFor("next ad", 6000, () -> pager.getCurrentItem() != first);
		// Advancing wraps around: with 3 ads and first at 2, the next item is (2 + 1) % 3 = 0.
		assertEquals((first + 1) % count, pager.getCurrentItem());
		tap(pager);
		Intent news = AppDriver.nextStarted();
		assertTrue(news.getStringExtra("news").startsWith(AppDriver.server().baseUrl()
				+ "/ClothesManager/api/sysMessage/showHTMLById?messageinfoid="));
		Activity detail = AppDriver.follow(news);
		// The detail screen's WebView must load exactly the URL that the ad passed in the news
		// extra.
		assertEquals(news.getStringExtra("news"), shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void adsOfflineComeFromTheCacheOrAreTheDefaultPicture() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the default network inactive and nothing cached, the pager holds a single default
		// page.
		shadowOf(cm).setDefaultNetworkActive(false);
		MainActivity main = AppDriver.start(MainActivity.class, new Intent(AppDriver.app(), MainActivity.class));
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager_top);
		assertEquals(1, pager.getAdapter().getCount());
		tap(pager);
		// Tapping the default page only shows the connection-failure toast and starts nothing.
		assertEquals("服务器连接失败", AppDriver.latestToast());
		assertNull(AppDriver.nextStarted());

		// Two cached ads in local_ad give two pages on the next start, even though the network is
		// still off.
		AppDriver.prefs().saveValue("local_ad", "[{\"messageInfoId\":81,\"picturePath\":\"/upload/ad/81.png\"},"
				+ "{\"messageInfoId\":82,\"picturePath\":\"/upload/ad/82.png\"}]");
		main = AppDriver.start(MainActivity.class, new Intent(AppDriver.app(), MainActivity.class));
		assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager_top)).getAdapter().getCount());
	}

	@Test
	public void homeEntriesOpenTheirScreensAndTheWasherAppIsDownloaded() throws Exception {
		MainActivity main = AppDriver.start(MainActivity.class, new Intent(AppDriver.app(), MainActivity.class));
		assertOpens("ClothAddByScanActivity", main.findViewById(R.id.index_start_scan));
		assertOpens("NewsActivity", main.findViewById(R.id.linear_index_news));
		main.findViewById(R.id.linear_index_cloth).performClick();
		Intent plan = AppDriver.nextStarted();
		assertEquals("ClothesManagerActivity", plan.getComponent().getShortClassName().replace(".ui.", ""));
		// The clothes entry opens the clothes manager with the extra index set to "1".
		assertEquals("1", plan.getStringExtra("index"));
		GridView grid = (GridView) main.findViewById(R.id.home_grid);
		String[] screens = { "MyWardrobeActivity", "ClothesManagerActivity", "MyCollectionActivity" };
		for (int i = 0; i < screens.length; i++) {
			// Grid positions 0 to 2 each open a screen, position 4 passes the forum URL in an
			// extra, and position 3 offers the washer app download.
			grid.performItemClick(grid.getChildAt(i), i, i);
			assertEquals(screens[i], AppDriver.nextStarted().getComponent().getShortClassName().replace(".ui.", ""));
		}
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		assertEquals("http://forum.example/forum/xyj/", AppDriver.nextStarted().getStringExtra("forum"));

		grid.performItemClick(grid.getChildAt(3), 3, 3);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("您还未安装洗衣机应用，是否下载安装", "下载", "取消"), AppDriver.texts(ask.getWindow().getDecorView()));
		ask.findViewById(R.id.btn_name_true).performClick();
		AppDriver.settle(50);
		assertEquals("开始下载...", AppDriver.latestToast());
		// Waits for an install intent whose data path names the downloaded APK; a length above
		// zero shows the file was actually written.
		Intent install = awaitInstall();
		File apk = new File(install.getData().getPath());
		assertEquals("washer_app.apk", apk.getName());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void newsListsTheServersNewsAndOpensOne() throws Exception {
		NewsActivity news = AppDriver.start(NewsActivity.class, new Intent(AppDriver.app(), NewsActivity.class));
		ListView list = (ListView) news.findViewById(R.id.list_view);
		// Waits for two or more items, as the list is filled asynchronously from the server.
		AppDriver.waitFor("news", 10000, () -> list.getAdapter().getCount() >= 2);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((SysMessageInfo) list.getAdapter().getItem(i)).getMessageInfoTitle());
		}
		assertTrue(titles.containsAll(Arrays.asList("衣物保养小贴士", "春季新品上市")));
		// The server's draft message must not appear in the list.
		assertFalse(titles.contains("夏季促销（草稿）"));
		int spring = titles.indexOf("春季新品上市");
		// getChildAt(spring) treats the child index as the adapter position, which holds while the
		// list is scrolled to its top.
		list.performItemClick(list.getChildAt(spring), spring, spring);
		Intent open = AppDriver.nextStarted();
		assertTrue(open.getStringExtra("news").endsWith("/api/sysMessage/showHTMLById?messageinfoid=81"));
		Activity detail = AppDriver.follow(open);
		assertEquals(open.getStringExtra("news"), shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void pushBindsRegistersWithTheServerAndNotifiesOnlyWhenSwitchedOn() throws Exception {
		signOn("home-push-" + System.nanoTime(), "小孙");
		final SharedPreferencesUtil sp = AppDriver.prefs();
		final String uid = sp.getValue(sp.USER);
		// The server keeps push registrations keyed by user id as an Integer, so the String uid is
		// converted before the lookup.
		AppDriver.waitFor("push registration", 10000, () -> ((Map<?, ?>) held("pushRegistrations")).containsKey(Integer.valueOf(uid)));
		Object registration = ((Map<?, ?>) held("pushRegistrations")).get(Integer.valueOf(uid));
		assertEquals(sp.getValue(sp.BAIDU_USER_ID), field(registration, "baiduuserid"));

		String push = "{\"flag\":\"pushsysteminfo\",\"title\":\"衣物保养小贴士\",\"abstractinfo\":\"真丝衣物请干洗\",\"messageId\":\"82\"}";
		// Delivers a push message with flag pushsysteminfo, which must produce a notification
		// whose intent opens the detail of message 82.
		PushManager.deliverMessage(AppDriver.app(), push);
		AppDriver.settle(100);
		NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("衣物保养小贴士", shadowOf(n).getContentTitle().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("NewsDetailActivity", open.getComponent().getShortClassName().replace(".ui.", ""));
		assertTrue(open.getStringExtra("news").endsWith("showHTMLById?messageinfoid=82"));

		// Clearing every notification first makes the later count of 0 prove that no new one was
		// posted.
		nm.cancelAll();
		SettingActivity settings = AppDriver.start(SettingActivity.class, new Intent(AppDriver.app(), SettingActivity.class));
		((ToggleButton) settings.findViewById(R.id.tb)).performClick();
		// Turning the toggle off stores "0" under user_push_ followed by the uid, and with that
		// value a push posts no notification.
		assertEquals("0", sp.getValue("user_push_" + uid));
		PushManager.deliverMessage(AppDriver.app(), push);
		AppDriver.settle(100);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void settingsShowTheVersionCheckForUpdatesAndOpenTheirPages() throws Exception {
		SettingActivity settings = AppDriver.start(SettingActivity.class, new Intent(AppDriver.app(), SettingActivity.class));
		assertEquals("V1.0", ((TextView) settings.findViewById(R.id.txt_version)).getText().toString());
		assertTrue(((ToggleButton) settings.findViewById(R.id.tb)).isChecked());
		settings.findViewById(R.id.rela_get_new_version).performClick();
		// The server first reports version 1, which the app treats as no update.
		AppDriver.waitFor("answer", 10000, () -> "没有新版本".equals(AppDriver.latestToast()));
		// Raising the server's version to 2 makes the app offer a download; the finally block sets
		// it back to 1 so later tests see the usual version.
		AppDriver.server().setAppInfo("0011", 2, "download/clothes.apk");
		try {
			settings.findViewById(R.id.rela_get_new_version).performClick();
			AppDriver.waitFor("offer", 10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("检测到有新版本，是否下载"));
		} finally {
			AppDriver.server().setAppInfo("0011", 1, "download/clothes.apk");
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_name_true).performClick();
		// Confirming the offer must end in an install intent for clothes.apk, the name the server
		// was given.
		assertEquals("clothes.apk", new File(awaitInstall().getData().getPath()).getName());

		assertOpens("HelpActivity", settings.findViewById(R.id.rela_help));
		HelpActivity help = AppDriver.start(HelpActivity.class, new Intent(AppDriver.app(), HelpActivity.class));
		// The help pager is expected to hold five pages.
		assertEquals(5, ((ViewPager) help.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertOpens("AboutUsActivity", settings.findViewById(R.id.rela_about_us));
		AboutUsActivity about = AppDriver.start(AboutUsActivity.class, new Intent(AppDriver.app(), AboutUsActivity.class));
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.about_version_code)).getText().toString());
		settings.findViewById(R.id.rela_opinion_return).performClick();
		// Feedback needs a login: before it, a toast and no screen; after it, the feedback screen
		// opens.
		assertEquals("请先登录", AppDriver.latestToast());
		assertNull(AppDriver.nextStarted());
		AppDriver.login("demo", "demo123");
		assertOpens("FeedbackActivity", settings.findViewById(R.id.rela_opinion_return));
	}

	@Test
	public void feedbackChecksItsLengthThanksAndStartsAgain() throws Exception {
		AppDriver.login("demo", "demo123");
		FeedbackActivity feedback = AppDriver.start(FeedbackActivity.class, new Intent(AppDriver.app(), FeedbackActivity.class));
		EditText content = (EditText) feedback.findViewById(R.id.edit_content);
		TextView submit = (TextView) feedback.findViewById(R.id.btn_submit);
		// Text made only of spaces is refused like empty text.
		content.setText("   ");
		submit.performClick();
		assertEquals("请输入宝贵意见", AppDriver.latestToast());
		String words = "衣橱的保养提醒很有用，希望能加上天气推荐。";
		StringBuilder text = new StringBuilder();
		// The sentence is repeated until the text has at least 500 chars; the cut to 500 plus one
		// more char makes 501, one over the limit.
		while (text.length() < 500) {
			text.append(words);
		}
		content.setText(text.substring(0, 500) + "谢");
		submit.performClick();
		assertEquals("输入的内容超出限制了", AppDriver.latestToast());
		// Exactly 500 chars are accepted, so 500 is the longest feedback that can be sent.
		final String sent = text.substring(0, 500);
		content.setText(sent);
		submit.performClick();
		// After sending, the thank-you layout shows, the input hides and the button becomes a
		// return button.
		AppDriver.waitFor("thanks", 10000, () -> feedback.findViewById(R.id.ok_Lyt).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, content.getVisibility());
		assertEquals("返回", submit.getText().toString());
		boolean stored = false;
		// The server's feeds map is searched for an entry with this text and the demo user name,
		// since no screen shows stored feedback.
		for (Object feed : ((Map<?, ?>) held("feeds")).values()) {
			stored |= sent.equals(field(feed, "feedContext")) && "demo".equals(field(feed, "feedUsername"));
		}
		assertTrue(stored);
		// Pressing the return button resets the form: the thank-you layout hides, the text is
		// cleared and the button label is restored.
		submit.performClick();
		assertEquals(View.GONE, feedback.findViewById(R.id.ok_Lyt).getVisibility());
		assertEquals("", content.getText().toString());
		assertEquals("提交", submit.getText().toString());
	}

	@Test
	public void signOnFromAnotherAppLogsInOrFallsBackToTheLoginScreen() throws Exception {
		SharedPreferencesUtil sp = AppDriver.prefs();
		// WELCOME_HINT is set to "1" before launch, and after the settle the next started activity
		// is expected to be MainActivity.
		sp.saveValue(sp.WELCOME_HINT, "1");
		Intent launch = AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName());
		String openid = "home-sso-" + System.nanoTime();
		launch.putExtra("userName", openid);
		launch.putExtra("nike", "小李");
		AppDriver.follow(launch);
		// Waits 2500 ms so the launch screen has time to hand over to the home screen.
		AppDriver.settle(2500);
		MainActivity main = (MainActivity) AppDriver.follow(AppDriver.nextStarted());
		waitInit(main, "小李");
		assertEquals(openid, sp.getValue(sp.OTHER_APP_USER));
		// A sign-on from another app stores the openid, a third-party login flag of "1" and the
		// user data JSON with the nickname.
		assertEquals("1", sp.getValue(sp.OTHER_THRID_LOGIN));
		assertTrue(sp.getValue(sp.OTHER_THRID_DATA).contains("\"userName\":\"小李\""));
		assertTrue(rows("select familyMemberName from owner_table").contains("我"));
		assertNull(AppDriver.nextStarted());

		Intent again = new Intent(AppDriver.app(), MainActivity.class);
		again.putExtra("userName", openid);
		// Coming back with the same openid keeps that user signed in, so the current user is not
		// "-1".
		AppDriver.start(MainActivity.class, again);
		assertEquals(openid, sp.getValue(sp.OTHER_APP_USER));
		assertFalse("-1".equals(sp.getValue(sp.USER)));

		Intent blank = new Intent(AppDriver.app(), MainActivity.class);
		// An openid of only spaces counts as missing: the app shows the incomplete-login toast,
		// opens the login screen and sets the user back to "-1".
		blank.putExtra("userName", "  ");
		blank.putExtra("nike", "小李");
		AppDriver.start(MainActivity.class, blank);
		AppDriver.waitFor("refusal", 10000, () -> "登录信息不完整".equals(AppDriver.latestToast()));
		assertEquals("LoginActivity", AppDriver.nextStarted().getComponent().getShortClassName().replace(".ui.", ""));
		assertEquals("-1", sp.getValue(sp.USER));
	}

	@Test
	public void backClosesTheMenuFirstAndLeavesOnlyOnASecondPressWithinTwoSeconds() throws Exception {
		MainActivity main = AppDriver.start(MainActivity.class, new Intent(AppDriver.app(), MainActivity.class));
		SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.id_menu);
		main.findViewById(R.id.iv_left).performClick();
		// The first back press closes the open menu and does not finish the activity.
		back(main);
		assertFalse(menu.menuIsShow());
		assertFalse(main.isFinishing());
		back(main);
		assertEquals("再按一次退出应用", AppDriver.latestToast());
		// Idling the main looper 2100 ms goes past the two-second window, so the third press
		// counts as a new first press and the fourth one inside the window finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		back(main);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	// ------------------------------------------------------------------ rules the jobs rest on

	@Test
	public void syncGoesOnPastAMemberThatFailsAndDoesNothingWithoutAUser() throws Exception {
		signOn("home-fail-" + System.nanoTime(), "小钱");
		// The blank-named member comes first, so this test shows that one failed member upload
		// does not stop the sync of the next one.
		offlineMember("  "); // the server refuses a blank name
		offlineMember("奶奶");
		Recorder sync = new Recorder();
		new SyncUserDataThread(AppDriver.app(), sync).start();
		sync.await(SyncUserDataThread.SYNC_OVER);
		String uid = AppDriver.prefs().getValue("curr_user");
		String members = ask("family/list", uid);
		assertTrue(members.contains("奶奶"));

		// With an empty current user the sync thread must only report SYNC_OVER and leave the
		// local wardrobe untouched.
		AppDriver.prefs().saveValue("curr_user", "");
		offlineWardrobe("阳台柜");
		Recorder none = new Recorder();
		new SyncUserDataThread(AppDriver.app(), none).start();
		none.await(SyncUserDataThread.SYNC_OVER);
		// Waits a further 1500 ms so that any late message would have arrived before the list of
		// messages is checked.
		AppDriver.settle(1500);
		assertEquals(Arrays.asList(SyncUserDataThread.SYNC_OVER), none.whats);
		assertEquals(1, rows("select id from wardrobe_local").size());
	}

	@Test
	public void syncKeepsTheOfflineDataWhenNoAnswerComesAndSendsItNextTime() throws Exception {
		signOn("home-drop-" + System.nanoTime(), "小冯");
		String uid = AppDriver.prefs().getValue("curr_user");
		// One cloth belongs to an offline member whose local id is passed as belong, so the member
		// and the cloth must be synced together.
		offlineCloth("11,13", System.currentTimeMillis(), 0, offlineMember("外公"), 2, "-1", png("coat"));
		offlineCloth("12,14", System.currentTimeMillis(), 2, "-1", 2, "-1", png("trousers"));
		try {
			// Closing the exchange without a reply cuts the connection; the second handler sends
			// status 200 with -1 as length, which means no body at all.
			serve(ex -> ex.close()); // the connection drops
			sync();
			serve(ex -> {
				ex.sendResponseHeaders(200, -1); // an empty answer
				ex.close();
			});
			sync();
		} finally {
			serve(null);
		}
		// Neither failed attempt may remove offline rows: one member and both clothes are still
		// stored locally.
		assertEquals(1, rows("select id from family_members").size());
		assertEquals(2, rows("select id from cloth_table").size());
		sync();
		assertTrue(ask("family/list", uid).contains("外公"));
		// Two occurrences of clothesInfoId split the answer into three pieces, so the server now
		// holds both clothes.
		assertEquals(3, ask("clothes/allbyuserid", uid).split("clothesInfoId").length); // two clothes
		assertEquals(0, rows("select id from cloth_table").size());
	}

	@Test
	public void aMemberPictureCutOffMidwayIsFetchedAgainAtTheNextStart() throws Exception {
		// The download is expected to use a .tmp file next to the final picture; this path must
		// not exist after a broken download.
		File pic = new File(Environment.getExternalStorageDirectory(), "PhotoWallFalls/1_12.png.tmp");
		try {
			serve(ex -> {
				// Only the picture 1_12.png is broken; every other request goes to the server's
				// normal handler.
				if (!ex.getRequestURI().getPath().endsWith("/1_12.png")) {
					own(ex);
					return;
				}
				// Length 0 makes the server send a chunked body; after 20 bytes the handler
				// throws, so the client sees the stream break midway.
				ex.sendResponseHeaders(200, 0);
				ex.getResponseBody().write(new byte[20]);
				ex.getResponseBody().flush();
				throw new IOException("the connection is lost");
			});
			AppDriver.login("demo", "demo123");
			waitInit(AppDriver.home(), "demo");
		} finally {
			serve(null);
		}
		assertFalse(pic.exists());
		waitInit(AppDriver.home(), "demo");
		// The next start fetches the picture again, and its size must match the bytes the server
		// holds under that path.
		assertEquals(((byte[]) ((Map<?, ?>) held("files")).get("/upload/family/1_12.png")).length, pic.length());
	}

	@Test
	public void homeChecksTheNetworkBeforeDownloadingTheWasherApp() throws Exception {
		MainActivity main = AppDriver.start(MainActivity.class, new Intent(AppDriver.app(), MainActivity.class));
		ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is turned off after the home screen starts, so only the download step finds
		// it missing.
		shadowOf(cm).setDefaultNetworkActive(false);
		GridView grid = (GridView) main.findViewById(R.id.home_grid);
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_name_true).performClick();
		AppDriver.settle(50);
		assertEquals("请连接网络后再下载", AppDriver.latestToast());
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		// Cancelling the offer must start nothing, which the 500 ms settle gives time to show.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_name_cancle).performClick();
		AppDriver.settle(500);
		assertNull(AppDriver.nextStarted());
	}

	// ------------------------------------------------------------------ helpers (ServerTest uses them too)

	private static int loginReceivers() {
		// Counts registered receivers whose filter includes MainActivity.LOGIN_SU; a receiver
		// registered twice would be counted twice.
		int n = 0;
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(AppDriver.app()).getRegisteredReceivers()) {
			n += w.getIntentFilter().hasAction(MainActivity.LOGIN_SU) ? 1 : 0;
		}
		return n;
	}

	/** Another app starts this one with its sign-on extras (as FirstActivity passes them on); waits for the login. */
	static MainActivity signOn(String openid, String nike) {
		Intent in = new Intent(AppDriver.app(), MainActivity.class);
		in.putExtra("userName", openid);
		in.putExtra("nike", nike);
		MainActivity main = AppDriver.start(MainActivity.class, in);
		final SharedPreferencesUtil sp = AppDriver.prefs();
		// Signing on is finished when the stored openid of the other app equals the one passed in.
		AppDriver.waitFor("sign-on of " + nike, 10000, () -> openid.equals(sp.getValue(sp.OTHER_APP_USER)));
		AppDriver.settle(300);
		// waitInit runs only when Util.hasNoSyncData returns false; when it returns true, signOn
		// returns right after the 300 ms settle.
		if (!Util.hasNoSyncData(AppDriver.app())) {
			waitInit(main, nike);
		}
		return main;
	}

	/** Waits until the start-up load of the user named has ended (name in the menu, progress gone). */
	static void waitInit(MainActivity main, String name) {
		// Both conditions are needed: the name shows before the load ends, and a null
		// progressDialog alone also holds before any load starts.
		AppDriver.waitFor("data of " + name, 15000, () -> name.equals(menuName(main)) && main.progressDialog == null);
	}

	/**
	 * Reads the user name shown in the side menu header, which the tests use to follow login and
	 * logout.
	 */
	static String menuName(MainActivity main) {
		return ((TextView) main.findViewById(R.id.menu_name)).getText().toString();
	}

	/** A family member added while offline (user "-1"), with a photo; returns its local id. */
	static String offlineMember(String name) throws Exception {
		FamilyMember m = new FamilyMember();
		m.setFamilyMemberName(name);
		m.setFamilyMemberAge("6");
		m.setFamilyMemberSex(0);
		m.setFamilyMemberHeight("120");
		m.setFamilyImageUrl(png(name));
		// User id "-1" is the marker for data stored while no one is signed in.
		m.setLoginUserId("-1");
		new FamilyMemberDao(AppDriver.app()).addMember(m);
		// The member's local id is taken as the table's largest id, so it assumes the new row got
		// the highest id.
		return last("family_members");
	}

	/** A wardrobe added while offline; returns its local id. */
	static String offlineWardrobe(String name) {
		SysWardrobe w = new SysWardrobe();
		// Wardrobe id and user id -1 mark a wardrobe that exists only locally.
		w.setSysWardrobeId(-1);
		w.setAppuserId(-1);
		w.setSysWardrobeName(name);
		w.setSysWardrobeCapacity(30);
		new LocalWardrobeDao(AppDriver.app()).addWardrobe(w);
		return last("wardrobe_local");
	}

	/** A cloth added while offline, with picture and thumbnails. */
	static void offlineCloth(String properties, long careTime, int state, String belong, int stateWardrobe, String wardrobe,
			String picture) throws Exception {
		// State, belong, stateWardrobe and wardrobe are passed through unchanged; the size "40" by
		// "60" matches the bitmap that png draws.
		ClothAddModel m = new ClothAddModel();
		m.appUserId = "-1";
		m.propertyList = properties;
		m.clothesMaintenanceCreatetime = careTime + "";
		m.maintenanceModeId = "1";
		m.clothesImage = picture;
		m.clothesThumbnailOne = png("one");
		m.clothesThumbnailTwo = png("two");
		m.clothesImageWidth = "40";
		m.clothesImageHeight = "60";
		m.state = state;
		m.belongId = belong;
		m.stateWardrobe = stateWardrobe;
		m.wardrobeId = wardrobe;
		new ClothManagerDao(AppDriver.app()).addCloth(m);
	}

	/** A small picture file in the app's files. */
	static String png(String name) throws Exception {
		// The nanoTime suffix keeps file names unique, so two calls with the same name never
		// overwrite each other.
		File f = new File(AppDriver.app().getFilesDir(), name + System.nanoTime() + ".png");
		Bitmap b = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	/** The first column of a query on the app's database. */
	static List<String> rows(String sql) {
		// Each call opens its own helper and closes the database at the end, so no handle stays
		// open between queries.
		SQLiteDatabase db = new DBOpenHelper(AppDriver.app()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		List<String> out = new ArrayList<String>();
		// Only column 0 is read, as a String; a query with no rows returns an empty list.
		while (c.moveToNext()) {
			out.add(c.getString(0));
		}
		c.close();
		db.close();
		return out;
	}

	private static String last(String table) {
		// On an empty table max(id) still gives one row with a null value, so this returns null
		// rather than failing.
		return rows("select max(id) from " + table).get(0);
	}

	private static void sync() {
		// Sends the messages to a fresh Recorder and blocks until the thread reports SYNC_OVER.
		Recorder r = new Recorder();
		new SyncUserDataThread(AppDriver.app(), r).start();
		r.await(SyncUserDataThread.SYNC_OVER);
	}

	/** From now on the replacement server answers with this handler (null: with its own again). */
	static void serve(HttpHandler h) throws Exception {
		// Reads the HttpServer held in the private field http and replaces its root context, so
		// every path goes to the new handler.
		HttpServer http = (HttpServer) field(AppDriver.server(), "http");
		http.removeContext("/");
		http.createContext("/", h != null ? h : HomeTest::own);
	}

	/** The replacement server's own answer. */
	static void own(HttpExchange ex) throws IOException {
		try {
			// Calls the server's private handle method; both reflection errors and exceptions
			// thrown inside handle are wrapped in an IOException.
			Method m = ClothesServer.class.getDeclaredMethod("handle", HttpExchange.class);
			m.setAccessible(true);
			m.invoke(AppDriver.server(), ex);
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}

	/** A handler that keeps the what of every message it gets. */
	static class Recorder extends Handler {
		/**
		 * Message codes in the order they were handled; the list is filled on the main looper.
		 */
		final List<Integer> whats = new ArrayList<Integer>();

		Recorder() {
			// Bound to the main looper, so messages from the sync thread are handled only while
			// that looper runs.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			whats.add(msg.what);
		}

		void await(int what) {
			// Polls through AppDriver.waitFor, with a limit of 20000 ms, until the given code has
			// been recorded.
			AppDriver.waitFor("message " + what, 20000, () -> whats.contains(what));
		}
	}

	/** The server's answer to the user's POST, through the start-up thread's own client. */
	static String ask(String endpoint, String uid) {
		// No handler is given to the thread; only its postRequest is used, sending appuserid as
		// the one form field.
		return new InitDataThread(null, uid, AppDriver.app()).postRequest(AppDriver.server().baseUrl() + "/ClothesManager/api/" + endpoint,
				Arrays.<NameValuePair> asList(new BasicNameValuePair("appuserid", uid)));
	}

	/** What the replacement server holds, for what no screen of the app shows: a field of its store. */
	static Object held(String name) throws Exception {
		// Reads the server's private store first, then the named field of that store.
		Field store = ClothesServer.class.getDeclaredField("store");
		store.setAccessible(true);
		Object s = store.get(AppDriver.server());
		Field f = s.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(s);
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared by the object's own class, not those it
		// inherits.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static SaveTimeDialog reminder() {
		// Returns the first care-reminder dialog still showing; null means none is open yet.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof SaveTimeDialog && d.isShowing()) {
				return (SaveTimeDialog) d;
			}
		}
		return null;
	}

	private static Intent awaitInstall() {
		final List<Intent> found = new ArrayList<Intent>();
		// Each poll takes one started intent and keeps it only if its type is the APK type, so any
		// other intent started meanwhile is thrown away.
		AppDriver.waitFor("install", 10000, () -> {
			Intent i = AppDriver.nextStarted();
			if (i != null && "application/vnd.android.package-archive".equals(i.getType())) {
				found.add(i);
			}
			return !found.isEmpty();
		});
		return found.get(0);
	}

	private static void assertOpens(String screen, View v) {
		v.performClick();
		Intent i = AppDriver.nextStarted();
		assertEquals(screen, i.getComponent().getShortClassName().replace(".ui.", ""));
	}

	private static void tap(View v) {
		// The down and up events are 50 ms and 2 pixels apart, small enough that the pager takes
		// them as a tap and not a drag.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 102, 100, 0));
	}

	private static void back(Activity a) {
		// Both the down and the up event are sent, because the activity handles a back press only
		// when the up event follows a down.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
