/*
 * Robolectric tests that drive the account screens against the ClothesServer that AppDriver.fresh
 * returns before each test. Results are read from toasts, shared preferences, view texts, started
 * intents and sent broadcasts. Each test makes its own users through newUser, which posts to the
 * server's registration calls directly. Helpers type into fields, then click and either idle the
 * main looper or wait until the activity's progress dialog is gone, so a server round trip has
 * finished before an assertion. Tests that change static HostSettings fields put them back in
 * finally, since the fields would otherwise carry over into later tests.
 */
package com.galdarix.clothes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.clothes.dialog.CustomProgressDialog;
import com.galdarix.clothes.official.login.IDSAPIEncryptUtil;
import com.galdarix.clothes.testing.AppDriver;
import com.galdarix.clothes.ui.EditPhoneActivity;
import com.galdarix.clothes.ui.FamilyMemberActivity;
import com.galdarix.clothes.ui.FindPassWordActivity;
import com.galdarix.clothes.ui.LoginActivity;
import com.galdarix.clothes.ui.MainActivity;
import com.galdarix.clothes.ui.MyCodeActivity;
import com.galdarix.clothes.ui.MyDataActivity;
import com.galdarix.clothes.ui.RegistActivity;
import com.galdarix.clothes.ui.UserPasswordActivity;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.galdarix.clothes.utl.Util;
import com.galdarix.clothes.value.HostSettings;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import replacement.server.ClothesServer;

/**
 * Issue 5: login (with the IDS fallback), registration, password, phone, my data, QR card, logout.
 * The settings' package is instrumented: that leaves HostSettings' fields writable here, so tests can point the IDS
 * setting at a service that refuses, and at none, and both settings at one that answers "{}" (HostSettings reads its
 * properties once).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galdarix.clothes.value")
public class AccountTest {

	/**
	 * The server serves SMS codes for lastSmsCode, lets a test shorten a code's lifetime and hands
	 * out pushes queued for a user.
	 */
	private ClothesServer server;
	private SharedPreferencesUtil sp;

	@Before
	public void fresh() {
		// Both are taken again before every test. The tests also use distinct user names and phone
		// numbers, so none relies on another's accounts.
		server = AppDriver.fresh();
		sp = AppDriver.prefs();
	}

	// ------------------------------------------------------------------ login

	@Test
	public void loginStoresTheUserClosesAndTheMenuShowsTheName() throws Exception {
		int id = newUser("accLogin", "login123", "13900005001");
		MainActivity main = AppDriver.home();
		main.findViewById(R.id.linear_user_pic).performClick();
		// The menu's user-picture row starts the login screen; the started intent is then brought
		// up as the activity under test.
		final LoginActivity login = (LoginActivity) AppDriver.follow(AppDriver.nextStarted());
		type(login, R.id.edit_user_name, "accLogin");
		type(login, R.id.edit_user_password, "login123");
		login.findViewById(R.id.btn_login).performClick();
		// The login answer arrives asynchronously, so the test polls for up to 10 seconds until
		// the screen finishes.
		AppDriver.waitFor("login", 10000, () -> login.isFinishing());

		assertEquals("登录成功", AppDriver.latestToast());
		assertEquals(String.valueOf(id), sp.getValue(sp.USER));
		assertEquals("accLogin", sp.getValue(sp.USERNAME));
		// A direct server login leaves PASSWORD empty and OTHER_THRID_LOGIN empty. This contrasts
		// with the IDS sign-on in the next test, which stores both.
		assertEquals("", sp.getValue(sp.PASSWORD));
		assertEquals("", sp.getValue(sp.OTHER_THRID_LOGIN));
		assertFalse(spinnerShowing(login));
		final TextView menuName = (TextView) main.findViewById(R.id.menu_name);
		// The menu name updates after the login screen closes, so it is polled rather than read
		// once.
		AppDriver.waitFor("the menu's name", 10000, () -> menuName.getText().toString().equals("accLogin"));
	}

	@Test
	public void loginChecksItsInputInOrderAndItsButtonsLeadOn() throws Exception {
		LoginActivity login = AppDriver.start(LoginActivity.class, new Intent(AppDriver.app(), LoginActivity.class));
		// Each row is name, password and expected toast, and each row breaks just one check. The
		// expected toasts show the order: empty name, Chinese in the name, empty password, Chinese
		// in the password.
		String[][] cases = { { "", "", "请输入用户名" }, { "张三", "abc123", "用户名不能包含汉字" }, { "accCheck", "", "请输入密码" },
				{ "accCheck", "密码abc", "密码不能包含汉字" } };
		for (String[] c : cases) {
			type(login, R.id.edit_user_name, c[0]);
			type(login, R.id.edit_user_password, c[1]);
			click(login, R.id.btn_login);
			assertEquals(Arrays.toString(c), c[2], AppDriver.latestToast());
		}
		// After the last row the name field still holds a valid name. With a valid password typed,
		// only the network check is left to fail, giving "请检查网络" (check the network).
		offline();
		type(login, R.id.edit_user_password, "abc123");
		click(login, R.id.btn_login);
		assertEquals("请检查网络", AppDriver.latestToast());
		assertFalse(spinnerShowing(login));

		click(login, R.id.btn_user_name_delete);
		click(login, R.id.btn_user_password_delete);
		assertEquals("", text(login, R.id.edit_user_name));
		assertEquals("", text(login, R.id.edit_user_password));
		// The QQ and Sina buttons only toast that the service is unavailable.
		click(login, R.id.btn_qq);
		assertEquals("抱歉，暂时不可用", AppDriver.latestToast());
		click(login, R.id.btn_sina);
		assertEquals("抱歉，暂时不可用", AppDriver.latestToast());
		click(login, R.id.btn_lose_password);
		assertEquals(FindPassWordActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		click(login, R.id.tv_right);
		assertEquals(RegistActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		click(login, R.id.iv_left);
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordSignsOnThroughIdsAndSsologin() throws Exception {
		// The account exists, but the typed password is wrong. The server login fails and the app
		// signs on through IDS and then ssologin, which the 15-second wait allows for.
		newUser("accIds", "ids12345", "13900005002");
		final LoginActivity login = AppDriver.start(LoginActivity.class, new Intent(AppDriver.app(), LoginActivity.class));
		type(login, R.id.edit_user_name, "accIds");
		type(login, R.id.edit_user_password, "wrong999");
		login.findViewById(R.id.btn_login).performClick();
		AppDriver.waitFor("sign-on through IDS", 15000, () -> login.isFinishing());

		assertEquals("登录成功", AppDriver.latestToast());
		// An IDS sign-on is marked "2" and, unlike a direct login, keeps the typed password.
		assertEquals("2", sp.getValue(sp.OTHER_THRID_LOGIN));
		assertEquals("accIds", sp.getValue(sp.USERNAME));
		assertEquals("wrong999", sp.getValue(sp.PASSWORD));
		// ssologin answered with the account it keeps for that open id; the app stores its id
		JSONObject signedOn = new JSONObject(sp.getValue(sp.OTHER_THRID_DATA));
		assertEquals(String.valueOf(signedOn.getInt("userID")), sp.getValue(sp.USER));
		assertFalse(spinnerShowing(login));
	}

	/** The IDS setting pointed at a recorder that refuses every request, then at a port where nothing answers. */
	@Test
	public void idsRequestCarriesTheEncryptedInputAndARefusalOrDeadServiceShowsTheError() throws Exception {
		// The handler runs on the HTTP server's threads while the test thread reads, so every
		// access to the list is synchronized.
		final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
		// Port 0 lets the system choose a free port, which is read back when the setting is built.
		HttpServer ids = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ids.createContext("/", ex -> {
			synchronized (requests) {
				requests.add(form(new String(readAll(ex.getRequestBody()), "UTF-8")));
				// The query string is stored in the same map under "query", so one map describes
				// the whole request.
				requests.get(requests.size() - 1).put("query", ex.getRequestURI().getQuery());
			}
			// A reply with code 401 is what the app turns into "用户名或密码错误" (wrong name or
			// password).
			byte[] body = "{\"code\":401}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		ids.start();
		String idsSetting = HostSettings.IDS;
		HostSettings.class.getField("IDS").set(null, "http://127.0.0.1:" + ids.getAddress().getPort());
		try {
			LoginActivity login = AppDriver.start(LoginActivity.class, new Intent(AppDriver.app(), LoginActivity.class));

			// A login name made only of digits is sent to IDS as loginType mobile; the later
			// e-mail-shaped name is sent as email.
			loginAndWaitForToast(login, "13900005003", "acc77pw");
			assertEquals("用户名或密码错误", AppDriver.latestToast());
			assertFalse(spinnerShowing(login));
			assertFalse(login.isFinishing());
			Map<String, String> req = requests.get(0);
			assertEquals("idsServiceType=httpssoservice&serviceName=loginByUP", req.get("query"));
			assertEquals("YOUR_APP_ID", req.get("appId"));
			assertEquals("json", req.get("type"));
			String plain = decrypt(req.get("data"));
			// coSessionId is a 36-character hex-and-dash value, and the same value follows "v5.0";
			// the next assertion checks the two groups are equal.
			Matcher m = Pattern.compile("userName=loginType=mobile;loginKey=13900005003&password=acc77pw&clientIP=192\\.168\\.10\\.108"
					+ "&coSessionId=([0-9a-f-]{36})&version=v5\\.0([0-9a-f-]{36})").matcher(plain);
			assertTrue(plain, m.matches());
			assertEquals(m.group(1), m.group(2));
			// Encrypting the recovered plain text again gives the same data field, so the
			// encryption is deterministic for a given text and key.
			assertEquals(IDSAPIEncryptUtil.encrypt(plain, "MD5", "YOUR_SECRET_KEY"), req.get("data"));

			loginAndWaitForToast(login, "acc@example.com", "acc77pw");
			assertTrue(decrypt(requests.get(1).get("data")).startsWith("userName=loginType=email;loginKey=acc@example.com&password=acc77pw&"));

			// With the recorder stopped, the dead service yields the same toast. The request count
			// stays at 2, and nobody ends up logged in.
			ids.stop(0);
			loginAndWaitForToast(login, "accDead", "acc77pw");
			assertEquals("用户名或密码错误", AppDriver.latestToast());
			assertFalse(spinnerShowing(login));
			assertEquals(2, requests.size());
			assertFalse(login.isFinishing());
			assertTrue(sp.getValue(sp.USER).equals("") || sp.getValue(sp.USER).equals("-1"));
		} finally {
			ids.stop(0);
			HostSettings.class.getField("IDS").set(null, idsSetting);
		}
	}

	/** The server and the IDS sign-in answer "{}", no code: the login ends saying so, my data still opens. */
	@Test
	public void repliesWithoutACodeEndTheLoginAndStillOpenMyData() throws Exception {
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			// The content length of 2 matches the two bytes of "{}".
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes("UTF-8"));
			ex.close();
		});
		empty.start();
		String clothes = HostSettings.CLOTHES_MANAGER, ids = HostSettings.IDS, url = "http://127.0.0.1:" + empty.getAddress().getPort();
		// Both the ClothesServer setting and the IDS setting point at the empty responder, so each
		// login step gets a reply without a code.
		HostSettings.class.getField("CLOTHES_MANAGER").set(null, url);
		HostSettings.class.getField("IDS").set(null, url);
		try {
			LoginActivity login = AppDriver.start(LoginActivity.class, new Intent(AppDriver.app(), LoginActivity.class));
			loginAndWaitForToast(login, "accEmpty", "acc77pw");
			// "登录失败" means the login failed, and no user is stored.
			assertEquals("登录失败", AppDriver.latestToast());
			assertFalse(spinnerShowing(login));
			// USER is set by hand because the login failed; MyDataActivity needs a user to load.
			// Its empty profile leaves the age row showing the hint "请选择" (please choose).
			sp.saveValue(sp.USER, "1");
			MyDataActivity data = openMyData();
			assertEquals("请选择", ((TextView) data.findViewById(R.id.user_Age_Tv)).getHint().toString());
		} finally {
			empty.stop(0);
			HostSettings.class.getField("CLOTHES_MANAGER").set(null, clothes);
			HostSettings.class.getField("IDS").set(null, ids);
		}
	}

	// ------------------------------------------------------------------ registration

	@Test
	public void registrationMakesTheAccountLogsInAndOpensMyData() throws Exception {
		// Registration walks three panels (name and passwords, phone and SMS code, e-mail with
		// gender and birth year), then a done panel.
		String phone = "13900005010";
		LoginActivity login = AppDriver.start(LoginActivity.class, new Intent(AppDriver.app(), LoginActivity.class));
		click(login, R.id.tv_right);
		RegistActivity reg = (RegistActivity) AppDriver.follow(AppDriver.nextStarted());
		type(reg, R.id.user_name, "accRosa");
		type(reg, R.id.user_password, "rosa123");
		type(reg, R.id.user_sure_password, "rosa123");
		clickAndSettle(reg, R.id.btn_first_next);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.linear_regist_second).getVisibility());
		type(reg, R.id.edit_phone, phone);
		clickAndSettle(reg, R.id.btn_get_code);
		assertEquals("发送成功", AppDriver.latestToast());
		// The code comes straight from the server rather than from a real SMS.
		type(reg, R.id.edit_code, server.lastSmsCode(phone));
		clickAndSettle(reg, R.id.btn_second_next);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.linear_regist_thrid).getVisibility());
		type(reg, R.id.edit_email, "rosa@example.com");
		click(reg, R.id.rela_gender);
		// pick taps the row whose text matches in the GenderSelectDialog that the row click
		// opened.
		pick("女");
		click(reg, R.id.rela_birthday);
		pick("1992");
		assertEquals("女", text(reg, R.id.txt_gender));
		assertEquals("1992", text(reg, R.id.txt_birthday));
		clickAndSettle(reg, R.id.btn_thrid_done);

		assertEquals("注册成功", AppDriver.latestToast());
		assertEquals(View.VISIBLE, reg.findViewById(R.id.linear_regist_su).getVisibility());
		assertEquals("accRosa", sp.getValue(sp.USERNAME));
		assertEquals("rosa123", sp.getValue(sp.PASSWORD));
		assertTrue(broadcastSent("com.galdarix.clothes.login.su"));
		// The done panel's button closes both registration and login and opens MyDataActivity for
		// the new account.
		click(reg, R.id.btn_add_info);
		assertTrue(login.isFinishing());
		assertTrue(reg.isFinishing());
		final MyDataActivity data = (MyDataActivity) AppDriver.follow(AppDriver.nextStarted());
		AppDriver.waitFor("my data", 10000, () -> !spinnerShowing(data));
		assertEquals("accRosa", text(data, R.id.userName_Tv));
		assertEquals(phone, text(data, R.id.telephone_Tv));
		assertEquals("女", text(data, R.id.user_gender_tv));
		// The age shown is the current year minus the birth year, so a birth year of 1992 shows 8
		// when the current year is 2000.
		assertEquals(String.valueOf(Util.getCurrentYear() - 1992), text(data, R.id.user_Age_Tv));
		assertEquals("rosa@example.com", text(data, R.id.txt_email));
		// The profile is cached in preferences under USER + "_user_info", and its userID matches
		// USER.
		assertEquals(sp.getValue(sp.USER), String.valueOf(new JSONObject(sp.getValue(sp.getValue(sp.USER) + "_user_info")).getInt("userID")));
	}

	@Test
	public void registrationChecksTheInputOfEachPanel() throws Exception {
		// accTaken exists first so that the last row of the table can hit the taken-name check.
		newUser("accTaken", "taken123", "13900005011");
		RegistActivity reg = AppDriver.start(RegistActivity.class, new Intent(AppDriver.app(), RegistActivity.class));
		// Names of 3 and 13 characters and passwords of 5 and 13 characters are refused, while
		// 7-character ones pass.
		String[][] first = { { "", "", "", "请输入用户名" }, { "王五五五", "", "", "用户名不能包含汉字" }, { "abc", "", "", "用户名格式错误" },
				{ "abcdefghijklm", "", "", "用户名格式错误" }, { "accNew1", "", "", "请输入密码" }, { "accNew1", "密码密码密码", "", "密码不能包含汉字" },
				{ "accNew1", "12345", "", "密码格式错误" }, { "accNew1", "1234567890123", "", "密码格式错误" },
				{ "accNew1", "new1234", "", "请输入确认密码" }, { "accNew1", "new1234", "密码密码密码", "密码不能包含汉字" },
				{ "accNew1", "new1234", "new1235", "两次输入的密码不一致" }, { "accTaken", "new1234", "new1234", "用户名已存在" } };
		for (String[] c : first) {
			type(reg, R.id.user_name, c[0]);
			type(reg, R.id.user_password, c[1]);
			type(reg, R.id.user_sure_password, c[2]);
			clickAndSettle(reg, R.id.btn_first_next);
			assertEquals(Arrays.toString(c), c[3], AppDriver.latestToast());
			// Every failure keeps the first panel showing.
			assertEquals(View.VISIBLE, reg.findViewById(R.id.linear_regist_first).getVisibility());
		}
		// The last row left both passwords valid, so changing only the name to a fresh one lets
		// the panel advance.
		type(reg, R.id.user_name, "accNew1");
		clickAndSettle(reg, R.id.btn_first_next);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.linear_regist_second).getVisibility());

		// Rows cover an empty phone, one that is too short, and an 11-digit one not starting with
		// 1. Both buttons must give the same check.
		String[][] second = { { "", "", "请输入手机号" }, { "1390000", "", "手机号输入有误" }, { "23900005012", "", "手机号输入有误" } };
		for (String[] c : second) {
			type(reg, R.id.edit_phone, c[0]);
			click(reg, R.id.btn_get_code);
			assertEquals(Arrays.toString(c), c[2], AppDriver.latestToast());
			click(reg, R.id.btn_second_next);
			assertEquals(Arrays.toString(c), c[2], AppDriver.latestToast());
		}
		// This is accTaken's number, so requesting a code is refused as already registered.
		type(reg, R.id.edit_phone, "13900005011");
		clickAndSettle(reg, R.id.btn_get_code);
		assertEquals("该手机号码已注册", AppDriver.latestToast());
		type(reg, R.id.edit_phone, "13900005012");
		// An empty code is refused by the next button before anything reaches the server.
		type(reg, R.id.edit_code, "");
		click(reg, R.id.btn_second_next);
		assertEquals("请输入动态码", AppDriver.latestToast());
		clickAndSettle(reg, R.id.btn_get_code);
		type(reg, R.id.edit_code, server.lastSmsCode("13900005012"));
		clickAndSettle(reg, R.id.btn_second_next);

		// An address with no dot after the @ is refused, and the third panel stays.
		type(reg, R.id.edit_email, "new1@example");
		clickAndSettle(reg, R.id.btn_thrid_done);
		assertEquals("邮箱格式有误", AppDriver.latestToast());
		assertEquals(View.VISIBLE, reg.findViewById(R.id.linear_regist_thrid).getVisibility());
		// No registration completed, so nobody is logged in.
		assertTrue(sp.getValue(sp.USER).equals("") || sp.getValue(sp.USER).equals("-1"));
	}

	@Test
	public void registrationStepsBackAndTheDonePanelsCloseAlsoClosesLogin() throws Exception {
		String phone = "13900005013";
		LoginActivity login = AppDriver.start(LoginActivity.class, new Intent(AppDriver.app(), LoginActivity.class));
		click(login, R.id.tv_right);
		RegistActivity reg = (RegistActivity) AppDriver.follow(AppDriver.nextStarted());
		type(reg, R.id.user_name, "accBack");
		type(reg, R.id.user_password, "back123");
		type(reg, R.id.user_sure_password, "back123");
		clickAndSettle(reg, R.id.btn_first_next);
		// From the second panel, iv_left returns to the first.
		click(reg, R.id.iv_left);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.linear_regist_first).getVisibility());
		assertEquals(View.GONE, reg.findViewById(R.id.linear_regist_second).getVisibility());
		clickAndSettle(reg, R.id.btn_first_next);
		type(reg, R.id.edit_phone, phone);
		clickAndSettle(reg, R.id.btn_get_code);
		type(reg, R.id.edit_code, server.lastSmsCode(phone));
		clickAndSettle(reg, R.id.btn_second_next);
		// The back key on the third panel is consumed and returns to the second.
		assertTrue(reg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.VISIBLE, reg.findViewById(R.id.linear_regist_second).getVisibility());
		assertEquals(View.GONE, reg.findViewById(R.id.linear_regist_thrid).getVisibility());
		// the code was used up: checked again, it has expired
		type(reg, R.id.edit_code, "x");
		clickAndSettle(reg, R.id.btn_second_next);
		assertEquals("动态码失效", AppDriver.latestToast());
		clickAndSettle(reg, R.id.btn_get_code);
		type(reg, R.id.edit_code, server.lastSmsCode(phone));
		clickAndSettle(reg, R.id.btn_second_next);
		// gender and birth year left out
		clickAndSettle(reg, R.id.btn_thrid_done);
		assertEquals("注册成功", AppDriver.latestToast());

		// On the done panel, iv_left closes registration and the login screen that opened it.
		click(reg, R.id.iv_left);
		assertTrue(reg.isFinishing());
		assertTrue(login.isFinishing());
		MyDataActivity data = openMyData();
		assertEquals("accBack", text(data, R.id.userName_Tv));
		assertEquals("未知", text(data, R.id.user_gender_tv));
		assertEquals("", text(data, R.id.user_Age_Tv));
	}

	/** The states of an SMS code as the screens tell them (find password's screen here), and the resend countdown. */
	@Test
	public void smsCodeStatesAndTheCountdown() throws Exception {
		String phone = "13900005020";
		newUser("accSms", "sms12345", phone);
		FindPassWordActivity find = AppDriver.start(FindPassWordActivity.class, new Intent(AppDriver.app(), FindPassWordActivity.class));
		type(find, R.id.edit_phone, phone);
		clickAndSettle(find, R.id.btn_get_code);
		assertEquals("发送成功", AppDriver.latestToast());
		TextView button = (TextView) find.findViewById(R.id.btn_get_code);
		// The countdown text reads "NN秒" (NN seconds) for a value between 50 and 60, and the
		// button is not clickable while it runs.
		assertTrue(button.getText().toString(), button.getText().toString().matches("(5\\d|60)秒"));
		assertFalse(button.isClickable());

		String code = server.lastSmsCode(phone);
		// The wrong code is always different from the real one: if the real code is 000000, 111111
		// is typed instead.
		type(find, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
		clickAndSettle(find, R.id.btn_second_next);
		assertEquals("动态码错误", AppDriver.latestToast());
		// A 1 ms lifetime plus a 50 ms settle expires the code. finally restores 5 × 60 × 1000 =
		// 300000 ms, so later codes stay valid.
		server.setSmsTtlMillis(1);
		try {
			AppDriver.settle(50);
			type(find, R.id.edit_code, code);
			clickAndSettle(find, R.id.btn_second_next);
			assertEquals("动态码失效", AppDriver.latestToast());
		} finally {
			server.setSmsTtlMillis(5 * 60 * 1000L);
		}
		assertEquals(View.VISIBLE, find.findViewById(R.id.linear_find_password_first).getVisibility());

		// Advancing the main looper 61 seconds runs past the 60-second countdown. The button then
		// reads "重新获取" (get again) and is clickable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取", button.getText().toString());
		assertTrue(button.isClickable());
		clickAndSettle(find, R.id.btn_get_code);
		type(find, R.id.edit_code, server.lastSmsCode(phone));
		clickAndSettle(find, R.id.btn_second_next);
		assertEquals(View.VISIBLE, find.findViewById(R.id.linear_find_password_second).getVisibility());
		// a used code is gone
		click(find, R.id.iv_left);
		clickAndSettle(find, R.id.btn_second_next);
		assertEquals("动态码失效", AppDriver.latestToast());
	}

	// ------------------------------------------------------------------ find password

	@Test
	public void findPasswordSetsANewPasswordThatLogsIn() throws Exception {
		String phone = "13900005030";
		int id = newUser("accFind", "find123", phone);
		final LoginActivity login = AppDriver.start(LoginActivity.class, new Intent(AppDriver.app(), LoginActivity.class));
		click(login, R.id.btn_lose_password);
		FindPassWordActivity find = (FindPassWordActivity) AppDriver.follow(AppDriver.nextStarted());
		type(find, R.id.edit_phone, phone);
		clickAndSettle(find, R.id.btn_get_code);
		type(find, R.id.edit_code, server.lastSmsCode(phone));
		clickAndSettle(find, R.id.btn_second_next);
		// The second panel retitles the screen "修改密码" (change password).
		assertEquals("修改密码", text(find, R.id.tv_title));
		type(find, R.id.edit_password, "found456");
		type(find, R.id.edit_sure_password, "found456");
		clickAndSettle(find, R.id.btn_second_done);
		assertEquals("密码修改成功，请使用新密码进行登录", AppDriver.latestToast());
		// Only the reset screen finishes. The login screen under it stays open to try the new
		// password.
		assertTrue(find.isFinishing());

		type(login, R.id.edit_user_name, "accFind");
		type(login, R.id.edit_user_password, "found456");
		login.findViewById(R.id.btn_login).performClick();
		AppDriver.waitFor("login", 10000, () -> login.isFinishing());
		assertEquals(String.valueOf(id), sp.getValue(sp.USER));
		assertEquals("", sp.getValue(sp.OTHER_THRID_LOGIN));
	}

	@Test
	public void findPasswordChecksItsInput() throws Exception {
		FindPassWordActivity find = AppDriver.start(FindPassWordActivity.class, new Intent(AppDriver.app(), FindPassWordActivity.class));
		String[][] first = { { "", "", "请输入手机号" }, { "139000", "", "手机号输入有误" }, { "13900005031", "", "请输入动态码" } };
		for (String[] c : first) {
			type(find, R.id.edit_phone, c[0]);
			type(find, R.id.edit_code, c[1]);
			click(find, R.id.btn_second_next);
			assertEquals(Arrays.toString(c), c[2], AppDriver.latestToast());
			// A code is needed only by the next button, so the row expecting "请输入动态码" (enter the
			// code) is not tried on the get-code button.
			if (!c[2].equals("请输入动态码")) {
				click(find, R.id.btn_get_code);
				assertEquals(Arrays.toString(c), c[2], AppDriver.latestToast());
			}
		}
		// a phone nobody registered gets a code, passes the check, and the server refuses the reset
		clickAndSettle(find, R.id.btn_get_code);
		type(find, R.id.edit_code, server.lastSmsCode("13900005031"));
		clickAndSettle(find, R.id.btn_second_next);
		// Passwords of 5 and 13 characters are refused, as in registration.
		String[][] second = { { "", "", "请输入密码" }, { "12345", "", "密码格式错误" }, { "1234567890123", "", "密码格式错误" },
				{ "new123", "", "请输入确认密码" }, { "new123", "new124", "两次输入的密码不一致" } };
		for (String[] c : second) {
			type(find, R.id.edit_password, c[0]);
			type(find, R.id.edit_sure_password, c[1]);
			click(find, R.id.btn_second_done);
			assertEquals(Arrays.toString(c), c[2], AppDriver.latestToast());
		}
		// The password field still holds "new123" from the last row, so the confirmation now
		// matches.
		type(find, R.id.edit_sure_password, "new123");
		clickAndSettle(find, R.id.btn_second_done);
		// "该手机号码未注册" means the number is not registered, and the screen stays open.
		assertEquals("该手机号码未注册", AppDriver.latestToast());
		assertFalse(find.isFinishing());
		click(find, R.id.iv_left);
		assertEquals(View.VISIBLE, find.findViewById(R.id.linear_find_password_first).getVisibility());
		assertEquals("通过手机找回密码", text(find, R.id.tv_title));
	}

	// ------------------------------------------------------------------ change password

	@Test
	public void changePasswordThenLogInWithTheNewOne() throws Exception {
		int id = newUser("accPass", "pass123", "13900005040");
		AppDriver.login("accPass", "pass123");
		UserPasswordActivity pw = AppDriver.start(UserPasswordActivity.class, new Intent(AppDriver.app(), UserPasswordActivity.class));
		type(pw, R.id.old_pass_Et, "pass123");
		type(pw, R.id.new_pass_Et, "pass456");
		type(pw, R.id.sure_pass_Et, "pass456");
		clickAndSettle(pw, R.id.save_pass_Tv);
		// On success the edit fields give way to a result panel, and the save button turns into a
		// "返回" (back) button that finishes the screen.
		assertEquals(View.VISIBLE, pw.findViewById(R.id.ok_Lyt).getVisibility());
		assertEquals(View.GONE, pw.findViewById(R.id.edit_Lyt).getVisibility());
		assertEquals("返回", text(pw, R.id.save_pass_Tv));
		click(pw, R.id.save_pass_Tv);
		assertTrue(pw.isFinishing());

		// USER "-1" logs the app out. AppDriver.login with the new password must then return the
		// same user id.
		sp.saveValue(sp.USER, "-1");
		assertEquals(String.valueOf(id), AppDriver.login("accPass", "pass456"));
		assertEquals("", sp.getValue(sp.OTHER_THRID_LOGIN));
	}

	@Test
	public void changePasswordChecksItsInputAndAWrongOldPassword() throws Exception {
		newUser("accPass2", "pass123", "13900005041");
		AppDriver.login("accPass2", "pass123");
		UserPasswordActivity pw = AppDriver.start(UserPasswordActivity.class, new Intent(AppDriver.app(), UserPasswordActivity.class));
		// Each row breaks one check: first the old password, then the new one, then the
		// confirmation, then the match, then a new password equal to the old. The last row is
		// refused by the server as a wrong old password.
		String[][] cases = { { "", "", "", "请输入旧密码" }, { "12345", "", "", "旧密码格式错误" }, { "1234567890123", "", "", "旧密码格式错误" },
				{ "pass123", "", "", "请输入新密码" }, { "pass123", "12345", "", "新密码格式错误" }, { "pass123", "pass456", "", "请输入确认新密码" },
				{ "pass123", "pass456", "12345", "确认新密码格式错误" }, { "pass123", "pass456", "pass457", "两次输入的密码不一致" },
				{ "pass123", "pass123", "pass123", "新密码和旧密码一致，请重新输入" }, { "pass999", "pass456", "pass456", "原密码错误，请重新输入" } };
		for (String[] c : cases) {
			type(pw, R.id.old_pass_Et, c[0]);
			type(pw, R.id.new_pass_Et, c[1]);
			type(pw, R.id.sure_pass_Et, c[2]);
			clickAndSettle(pw, R.id.save_pass_Tv);
			assertEquals(Arrays.toString(c), c[3], AppDriver.latestToast());
			assertEquals(View.VISIBLE, pw.findViewById(R.id.edit_Lyt).getVisibility());
		}
		assertFalse(spinnerShowing(pw));
		// The old password still logs in, so none of the refused attempts changed it.
		sp.saveValue(sp.USER, "-1");
		AppDriver.login("accPass2", "pass123");
		assertEquals("", sp.getValue(sp.OTHER_THRID_LOGIN));
	}

	// ------------------------------------------------------------------ change phone

	@Test
	public void changePhoneReturnsTheNumberAndMyDataSavesIt() throws Exception {
		newUser("accPhone", "phone123", "13900005050");
		AppDriver.login("accPhone", "phone123");
		MyDataActivity data = openMyData();
		// Edit mode comes first; in view mode the phone row opens nothing.
		click(data, R.id.tv_right);
		click(data, R.id.user_telephone_Rlt);
		ShadowActivity.IntentForResult request = shadowOf(data).getNextStartedActivityForResult();
		// The current number is handed to EditPhoneActivity as the "phone" extra.
		assertEquals("13900005050", request.intent.getStringExtra("phone"));
		EditPhoneActivity edit = (EditPhoneActivity) AppDriver.follow(request.intent);
		assertEquals("原手机号：13900005050", text(edit, R.id.txt_old_phone));
		type(edit, R.id.edit_phone, "13900005051");
		clickAndSettle(edit, R.id.btn_get_code);
		assertEquals("发送成功", AppDriver.latestToast());
		type(edit, R.id.edit_code, server.lastSmsCode("13900005051"));
		clickAndSettle(edit, R.id.btn_second_next);
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The edit screen's result is fed back into MyDataActivity by hand, which then shows the
		// new number before saving.
		shadowOf(data).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("13900005051", text(data, R.id.telephone_Tv));

		// The number is stored only once edit mode is saved; the fresh screen then loads it from
		// the server.
		clickAndSettle(data, R.id.tv_right);
		assertEquals("修改信息成功", AppDriver.latestToast());
		assertEquals("13900005051", text(openMyData(), R.id.telephone_Tv));
	}

	@Test
	public void changePhoneChecksItsInput() throws Exception {
		EditPhoneActivity edit = AppDriver.start(EditPhoneActivity.class,
				new Intent(AppDriver.app(), EditPhoneActivity.class).putExtra("phone", "13900005052"));
		// An empty phone and a phone equal to the "phone" extra are refused by both buttons.
		String[][] cases = { { "", "", "请输入手机号" }, { "13900005052", "", "新手机号和原手机号相同" } };
		for (String[] c : cases) {
			type(edit, R.id.edit_phone, c[0]);
			click(edit, R.id.btn_get_code);
			assertEquals(Arrays.toString(c), c[2], AppDriver.latestToast());
			click(edit, R.id.btn_second_next);
			assertEquals(Arrays.toString(c), c[2], AppDriver.latestToast());
		}
		type(edit, R.id.edit_phone, "13900005053");
		click(edit, R.id.btn_second_next);
		assertEquals("请输入动态码", AppDriver.latestToast());
		clickAndSettle(edit, R.id.btn_get_code);
		type(edit, R.id.edit_code, "x");
		clickAndSettle(edit, R.id.btn_second_next);
		// A wrong code keeps the screen open with no spinner left.
		assertEquals("动态码错误", AppDriver.latestToast());
		assertFalse(edit.isFinishing());
		assertFalse(spinnerShowing(edit));
	}

	// ------------------------------------------------------------------ my data

	@Test
	public void myDataEditsTheProfileAndHeadPictureAndSavesThem() throws Exception {
		newUser("accData", "data123", "13900005060");
		AppDriver.login("accData", "data123");
		MyDataActivity data = openMyData();
		// The whole window's texts in order. newUser's defaults (birth year 1990 and sex "0") show
		// as "男" (male) and the matching age, and the height shows "未设置" (not set).
		assertEquals(Arrays.asList("我的资料", "编辑", "accData", "手机号", "13900005060", "性别", "男", "年龄",
				String.valueOf(Util.getCurrentYear() - 1990), "身高", "未设置", "邮箱", "修改密码", "我的二维码", "退出登录"),
				AppDriver.texts(data.getWindow().getDecorView()));

		click(data, R.id.tv_right);
		assertEquals("保存", text(data, R.id.tv_right));
		// In edit mode the title button reads "保存" (save) and the logout row is hidden but keeps
		// its space.
		assertEquals(View.INVISIBLE, data.findViewById(R.id.rela_quite).getVisibility());
		click(data, R.id.user_gender_Rlt);
		pick("女");
		click(data, R.id.user_age_Rlt);
		pick("1985");
		click(data, R.id.user_height_Rlt);
		pick("168");
		click(data, R.id.user_edit_email_Rlt);
		// The e-mail row opens an InputDialog. Confirming posts the trimmed text to the screen's
		// handler, and the idle delivers it.
		Dialog input = AppDriver.latestDialog();
		((EditText) input.findViewById(R.id.name_Et)).setText("data@example.com");
		input.findViewById(R.id.btn_name_true).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(data, R.id.userIcon_Iv);
		// "图库" (gallery) starts a GET_CONTENT request for images. Its result starts a crop of the
		// picked Uri, and the crop's bitmap comes back in the "data" extra.
		pick("图库");
		ShadowActivity.IntentForResult gallery = shadowOf(data).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(data).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadowOf(data).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		Bitmap face = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.rgb(200, 40, 90));
		shadowOf(data).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", face));
		assertEquals(Arrays.asList("女", String.valueOf(Util.getCurrentYear() - 1985), "168", "data@example.com"),
				Arrays.asList(text(data, R.id.user_gender_tv), text(data, R.id.user_Age_Tv), text(data, R.id.user_height_Tv),
						text(data, R.id.txt_email)));

		// Saving sends the changes, toasts success, broadcasts the update and returns to view
		// mode.
		clickAndSettle(data, R.id.tv_right);
		assertEquals("修改信息成功", AppDriver.latestToast());
		assertTrue(broadcastSent(MyDataActivity.USER_UPDATE_INFO_SU));
		assertEquals("编辑", text(data, R.id.tv_right));
		assertEquals(View.VISIBLE, data.findViewById(R.id.rela_quite).getVisibility());
		// out of edit mode again: the rows open nothing
		Dialog last = ShadowDialog.getLatestDialog();
		click(data, R.id.user_gender_Rlt);
		click(data, R.id.user_height_Rlt);
		assertTrue(last == ShadowDialog.getLatestDialog());

		MyDataActivity again = openMyData();
		assertEquals(Arrays.asList("女", String.valueOf(Util.getCurrentYear() - 1985), "168", "data@example.com"),
				Arrays.asList(text(again, R.id.user_gender_tv), text(again, R.id.user_Age_Tv), text(again, R.id.user_height_Tv),
						text(again, R.id.txt_email)));
		JSONObject stored = new JSONObject(sp.getValue(sp.getValue(sp.USER) + "_user_info"));
		// userAge stores the birth year itself, "1985", not the age, and the uploaded head picture
		// lives under /upload/head/.
		assertEquals("1985", stored.getString("userAge"));
		assertTrue(stored.getString("userHeadImageUrl"), stored.getString("userHeadImageUrl").startsWith("/upload/head/"));
	}

	@Test
	public void myDataRulesOfflineViewModeAndPictureSources() throws Exception {
		newUser("accRules", "rules123", "13900005061");
		AppDriver.login("accRules", "rules123");
		MyDataActivity data = openMyData();
		// view mode: the rows open nothing
		Dialog last = ShadowDialog.getLatestDialog();
		// In view mode none of the six rows opens a dialog or starts an activity.
		for (int row : new int[] { R.id.userIcon_Iv, R.id.user_gender_Rlt, R.id.user_age_Rlt, R.id.user_height_Rlt, R.id.user_edit_email_Rlt,
				R.id.user_telephone_Rlt }) {
			click(data, row);
		}
		assertTrue(last == ShadowDialog.getLatestDialog());
		assertNull(shadowOf(data).getNextStartedActivityForResult());
		// edit mode: the camera, a bad e-mail, the back key
		click(data, R.id.tv_right);
		// MediaScanner is registered under the "media" authority before the camera request is
		// started.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		click(data, R.id.userIcon_Iv);
		pick("拍照");
		ShadowActivity.IntentForResult camera = shadowOf(data).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(data).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(data).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop is asked for faceImage.jpg in external storage, where the camera request put
		// the photo.
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "faceImage.jpg")), crop.intent.getData());
		click(data, R.id.user_edit_email_Rlt);
		Dialog input = AppDriver.latestDialog();
		((EditText) input.findViewById(R.id.name_Et)).setText("rules@");
		input.findViewById(R.id.btn_name_true).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// "rules@" is refused on save with "邮箱格式有误" (bad e-mail format), and edit mode stays.
		clickAndSettle(data, R.id.tv_right);
		assertEquals("邮箱格式有误", AppDriver.latestToast());
		assertEquals("保存", text(data, R.id.tv_right));
		// The back key leaves edit mode without saving and is consumed, so the rows open nothing
		// again.
		assertTrue(data.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("编辑", text(data, R.id.tv_right));
		last = ShadowDialog.getLatestDialog();
		click(data, R.id.user_gender_Rlt);
		assertTrue(last == ShadowDialog.getLatestDialog());
		// a signed-on (IDS/third-party) user cannot change the password here
		sp.saveValue(sp.OTHER_THRID_LOGIN, "2");
		click(data, R.id.user_password_Rlt);
		assertEquals("该用户不能修改密码", AppDriver.latestToast());
		sp.saveValue(sp.OTHER_THRID_LOGIN, "");

		// Queued start intents are drained so the assertNull below checks only the offline clicks.
		forgetStartedScreens();
		offline();
		// Offline, the screen shows the cached profile without a spinner, and edit, QR and
		// password each toast that there is no network.
		MyDataActivity cached = AppDriver.start(MyDataActivity.class, new Intent(AppDriver.app(), MyDataActivity.class));
		assertEquals("13900005061", text(cached, R.id.telephone_Tv));
		assertEquals("男", text(cached, R.id.user_gender_tv));
		assertFalse(spinnerShowing(cached));
		click(cached, R.id.tv_right);
		assertEquals("没有网络，不能修改", AppDriver.latestToast());
		click(cached, R.id.user_create_ewm_Rlt);
		assertEquals("没有网络，无法生成", AppDriver.latestToast());
		click(cached, R.id.user_password_Rlt);
		assertEquals("没有网络，无法修改密码", AppDriver.latestToast());
		assertNull(AppDriver.nextStarted());
		// offline without the cached profile: the name the menu cached
		sp.saveValue(sp.getValue(sp.USER) + "_user_info", "");
		sp.saveValue(sp.getValue(sp.USER) + "head_info", "{\"userName\":\"accRules\",\"userHeadImageUrl\":\"\"}");
		MyDataActivity bare = AppDriver.start(MyDataActivity.class, new Intent(AppDriver.app(), MyDataActivity.class));
		assertEquals("请检查网络", AppDriver.latestToast());
		assertEquals("accRules", text(bare, R.id.userName_Tv));
	}

	@Test
	public void logoutClearsTheUserAndTheMenuSaysNotLoggedIn() throws Exception {
		newUser("accQuit", "quit123", "13900005070");
		MainActivity main = AppDriver.home();
		// The main screen is up before the login, so its menu must pick up the new name while
		// running.
		AppDriver.login("accQuit", "quit123");
		final TextView menuName = (TextView) main.findViewById(R.id.menu_name);
		AppDriver.waitFor("the menu's name", 10000, () -> menuName.getText().toString().equals("accQuit"));
		main.findViewById(R.id.linear_my_data).performClick();
		MyDataActivity data = (MyDataActivity) AppDriver.follow(AppDriver.nextStarted());
		// The 500 ms settle lets MyDataActivity finish loading before logout.
		AppDriver.settle(500);
		click(data, R.id.quit_Btn);

		assertTrue(data.isFinishing());
		// Logout sets USER to "-1" and clears the sign-on marker and OTHER_APP_USER. The menu then
		// reads "未登录" (not logged in), and the my-data row asks for a login.
		assertEquals("-1", sp.getValue(sp.USER));
		assertEquals("", sp.getValue(sp.OTHER_THRID_LOGIN));
		assertEquals("", sp.getValue(sp.OTHER_APP_USER));
		assertEquals("未登录", menuName.getText().toString());
		main.findViewById(R.id.linear_my_data).performClick();
		assertEquals("请先登录后操作", AppDriver.latestToast());
	}

	// ------------------------------------------------------------------ QR card

	@Test
	public void myQrCardShowsTheServersCodeThatTheFamilyScannerReads() throws Exception {
		int id = newUser("accCard", "card123", "13900005080");
		int other = newUser("accScan", "scan123", "13900005081");
		AppDriver.login("accCard", "card123");
		MyDataActivity data = openMyData();
		click(data, R.id.user_create_ewm_Rlt);
		MyCodeActivity card = (MyCodeActivity) AppDriver.follow(AppDriver.nextStarted());
		assertEquals("accCard", text(card, R.id.userName_Tv));
		final ImageView image = (ImageView) card.findViewById(R.id.image_code);
		AppDriver.waitFor("the QR image", 10000, () -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
		// ZXing reads the shown bitmap back; the server's code carries "userid:" followed by the
		// card owner's id.
		String read = decodeQr(image.getDrawable());
		assertEquals("userid:" + id, read);

		// USER is reset to "-1" before logging in as the second user.
		sp.saveValue(sp.USER, "-1");
		AppDriver.login("accScan", "scan123");
		FamilyMemberActivity family = AppDriver.start(FamilyMemberActivity.class, new Intent(AppDriver.app(), FamilyMemberActivity.class));
		AppDriver.settle(500);
		click(family, R.id.iv_right);
		ShadowActivity.IntentForResult scan = shadowOf(family).getNextStartedActivityForResult();
		// The scanned text is handed to the family screen as the scanner's "result" extra. The app
		// then asks the server to sync with the card owner and toasts that the request was sent.
		shadowOf(family).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", read));
		AppDriver.settle(1000);
		assertEquals("同步请求已发送，请等待对方确认", AppDriver.latestToast());
		List<String> pushes = server.drainOutbox(String.valueOf(id));
		// Exactly one push is queued for the card owner, and its startusersny is the scanning
		// user's id.
		assertEquals(1, pushes.size());
		assertEquals(other, new JSONObject(pushes.get(0)).getInt("startusersny"));
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * Stands in for the system's media provider, which the platform asks (MediaStore.scanFile) to turn a camera
	 * request's file:// output into a content:// one when the request starts.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** A user of this test's own, made through the server's registration calls (code sent, checked, account made). */
	private int newUser(String name, String password, String phone) throws Exception {
		// The three posts request a code, check it and create the account. The age "1990" and sex
		// "0" set here are what MyDataActivity assertions expect.
		AppDriver.post("userinterface/regiestusercode", "userphone", phone);
		AppDriver.post("userinterface/checkcode", "userphone", phone, "code", server.lastSmsCode(phone));
		JSONObject reply = new JSONObject(AppDriver.post("userinterface/appregiest", "username", name, "password", password, "phone", phone, "age", "1990",
				"email", "", "usersex", "0"));
		// Code 0 is a successful registration; anything else fails with the whole reply as the
		// message.
		assertEquals(reply.toString(), 0, reply.getInt("code"));
		return reply.getJSONObject("jsonData").getInt("userID");
	}

	private MyDataActivity openMyData() {
		MyDataActivity data = AppDriver.start(MyDataActivity.class, new Intent(AppDriver.app(), MyDataActivity.class));
		// The screen loads from the server, so it is ready only once its progress dialog is gone,
		// within 10 seconds.
		AppDriver.waitFor("my data", 10000, () -> !spinnerShowing(data));
		return data;
	}

	private void loginAndWaitForToast(final LoginActivity login, String name, String password) {
		// Clearing the recorded toasts means the wait below ends only on this attempt's answer.
		ShadowToast.reset();
		type(login, R.id.edit_user_name, name);
		type(login, R.id.edit_user_password, password);
		login.findViewById(R.id.btn_login).performClick();
		AppDriver.waitFor("the answer to " + name, 15000, () -> AppDriver.latestToast() != null);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs work already posted to the main thread, such as dialogs and handler
		// messages, but does not wait for network replies.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks and lets the server's answer arrive. */
	private static void clickAndSettle(Activity a, int id) {
		a.findViewById(id).performClick();
		// If the click shows no spinner the wait ends at once. The 100 ms settle lets work posted
		// after the dialog closes run.
		AppDriver.waitFor("the answer", 10000, () -> !spinnerShowing(a));
		AppDriver.settle(100);
	}

	/** Picks an item of the open GenderSelectDialog. */
	private static void pick(String item) {
		ListView list = (ListView) AppDriver.latestDialog().findViewById(R.id.wheel_view_wv);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).equals(item)) {
				// performItemClick runs the dialog's listener, which sends the row text and
				// dismisses. The idle then delivers that message. A missing item fails the test.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	/** Whether the activity's progress dialog is up. */
	private static boolean spinnerShowing(Activity a) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			// A dialog's context may wrap the activity, for example in a theme wrapper, so it is
			// unwrapped until it reaches the activity or a non-wrapper.
			while (c instanceof ContextWrapper && c != a) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			// Only a CustomProgressDialog that belongs to this activity and is showing counts.
			if (c == a && d instanceof CustomProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static boolean broadcastSent(String action) {
		// All broadcasts the application sent in this test are searched, not just the latest.
		for (Intent i : shadowOf(AppDriver.app()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	private static void forgetStartedScreens() {
		// Each call takes one queued start intent, so the loop ends once the queue is empty.
		while (AppDriver.nextStarted() != null) {
			// taken
		}
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Util.isNetworkAvailable walks getAllNetworkInfo and other checks use the active network,
		// so both are emptied.
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static String decodeQr(Drawable d) throws Exception {
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// The bitmap's ARGB pixels feed ZXing's luminance source, which HybridBinarizer turns into
		// black and white for the reader.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))))
				.getText();
	}

	/** The request data back in plain text: "digest&hex(DES(Base64(text)))" with the app's key. */
	private static String decrypt(String data) throws Exception {
		// Neither part contains '&', so the split gives exactly the digest and the hex.
		String[] parts = data.split("&");
		byte[] sealed = new byte[parts[1].length() / 2];
		for (int i = 0; i < sealed.length; i++) {
			// Each pair of hex digits becomes one byte; for example, "0a1f" gives the bytes 0x0a
			// and 0x1f.
			sealed[i] = (byte) Integer.parseInt(parts[1].substring(2 * i, 2 * i + 2), 16);
		}
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec takes the first 8 bytes of the key string as the DES key.
		des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("YOUR_SECRET_KEY".getBytes("UTF-8"))));
		// DES is undone first, then Base64, then the bytes are read as UTF-8.
		String plain = new String(Base64.getDecoder().decode(des.doFinal(sealed)), "UTF-8");
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"))) {
			md5.append(String.format("%02x", b));
		}
		// The digest part must be the lowercase hex MD5 of the plain text.
		assertEquals(md5.toString(), parts[0]);
		return plain;
	}

	private static Map<String, String> form(String body) throws java.io.IOException {
		Map<String, String> out = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			// Each pair must contain '=', since a pair without one makes substring fail. Keys and
			// values are URL-decoded, and LinkedHashMap keeps the body's order.
			out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return out;
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		// Reads to the end in 4 KB chunks and closes the stream.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
