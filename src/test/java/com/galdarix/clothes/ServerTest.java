/*
 * Drives one round trip through the app's own sync and init threads. A user signs on, then
 * HomeTest helpers seed offline members, wardrobes and clothes. SyncUserDataThread pushes them to
 * the server and must leave the three offline tables empty. InitDataThread then pulls the user's
 * data back into SQLite. The assertions compare the cached names and ids with the server's, and
 * download the uploaded picture to check its size.
 */
package com.galdarix.clothes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdarix.clothes.dao.ClothNetManagerDao;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.testing.AppDriver;
import com.galdarix.clothes.thread.InitDataThread;
import com.galdarix.clothes.thread.SyncUserDataThread;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The replacement server through the app's own callers: offline data synced up, then loaded back down. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	@Before
	public void fresh() {
		// Clears app state before each test, so one test's signed-on user and seeded rows never
		// reach the next.
		AppDriver.fresh();
	}

	@Test
	public void clothesSyncedUpComeBackDownIntoSqliteWithTheServersIds() throws Exception {
		// The nanoTime suffix gives each run its own user name, so repeated runs against the same
		// server don't collide on registration.
		HomeTest.signOn("server-" + System.nanoTime(), "小云");
		// The id is read back from preferences because InitDataThread and the cloth query below
		// both need it.
		String uid = AppDriver.prefs().getValue("curr_user");
		String son = HomeTest.offlineMember("儿子");
		// This member and the wardrobe below reuse names the new user already has on the server,
		// which is what makes numbered copies appear later.
		HomeTest.offlineMember("我");
		String kids = HomeTest.offlineWardrobe("童装");
		HomeTest.offlineWardrobe("我的衣橱");
		String picture = HomeTest.png("coat");
		// The coat points at the local son and local kids wardrobe, so after sync its owner and
		// wardrobe ids must have been rewritten to the server's.
		HomeTest.offlineCloth("11,13,15,20,25,29,31,34", System.currentTimeMillis(), 0, son, 0, kids, picture);
		// The trousers pass "-1" for member and wardrobe; the assertions below expect them to land
		// on the server's member 我 and wardrobe 我的衣橱.
		HomeTest.offlineCloth("12,14", System.currentTimeMillis(), 2, "-1", 2, "-1", HomeTest.png("trousers"));

		HomeTest.Recorder sync = new HomeTest.Recorder();
		new SyncUserDataThread(AppDriver.app(), sync).start();
		// Blocks until the sync thread reports SYNC_OVER, so the table counts below see the
		// finished sync.
		sync.await(SyncUserDataThread.SYNC_OVER);
		assertEquals(0, HomeTest.rows("select id from cloth_table").size() + HomeTest.rows("select id from family_members").size()
				+ HomeTest.rows("select id from wardrobe_local").size());
		// Init runs only after sync, so it loads the rows the sync just created on the server.
		HomeTest.Recorder init = new HomeTest.Recorder();
		new InitDataThread(init, uid, AppDriver.app()).start();
		// The owner, wardrobe and cloth queries below read rows InitDataThread writes, so they run
		// only after the recorder has seen 1007.
		init.await(1007);

		// names the server already had come back numbered; ids of local members and wardrobes became the server's
		assertTrue(HomeTest.rows("select familyMemberName from owner_table").containsAll(java.util.Arrays.asList("我", "我(1)", "儿子")));
		assertTrue(HomeTest.rows("select sysWardrobeName from wardrobe_table").containsAll(java.util.Arrays.asList("我的衣橱", "我的衣橱(1)", "童装")));
		String sonId = HomeTest.rows("select familyMemberId from owner_table where familyMemberName='儿子'").get(0);
		String kidsId = HomeTest.rows("select sysWardrobeId from wardrobe_table where sysWardrobeName='童装'").get(0);
		String meId = HomeTest.rows("select familyMemberId from owner_table where familyMemberName='我'").get(0);
		String mineId = HomeTest.rows("select sysWardrobeId from wardrobe_table where sysWardrobeName='我的衣橱'").get(0);
		List<ClothesInfo> clothes = new ClothNetManagerDao(AppDriver.app()).getClothInfoList(uid, "");
		assertEquals(2, clothes.size());
		// The server's order of the two clothes is not fixed, so the coat is picked by its name
		// and the trousers are whichever is left.
		ClothesInfo coat = clothes.get(0).getName().equals("清风上衣") ? clothes.get(0) : clothes.get(1);
		ClothesInfo trousers = coat == clothes.get(0) ? clothes.get(1) : clothes.get(0);
		assertEquals(sonId, coat.getClothesInfoBelongId() + "");
		assertEquals(kidsId, coat.getWardrobeId() + "");
		assertEquals("15", coat.getTime());
		assertEquals("明月裤子", trousers.getName());
		assertEquals(meId, trousers.getClothesInfoBelongId() + "");
		assertEquals(mineId, trousers.getWardrobeId() + "");
		// the picture is the uploaded file, served back
		assertEquals(new File(picture).length(), fetch(coat.getClothesInfoImageUrl()));
		assertTrue(fetch(coat.getClothesThumbnailOne()) > 0);
		assertFalse(HomeTest.rows("select familyImageUrl from owner_table where familyMemberName='儿子'").get(0).isEmpty());
		// The sync recorder saw SYNC_OVER and no other message.
		assertEquals(java.util.Arrays.asList(SyncUserDataThread.SYNC_OVER), sync.whats);
	}

	/**
	 * Opens the path under /ClothesManager on the test server and counts bytes one read() at a
	 * time until -1; an HTTP error surfaces as an exception from openStream.
	 */
	private static long fetch(String path) throws Exception {
		InputStream in = new URL(AppDriver.server().baseUrl() + "/ClothesManager" + path).openStream();
		long n = 0;
		while (in.read() != -1) {
			n++;
		}
		in.close();
		return n;
	}
}
