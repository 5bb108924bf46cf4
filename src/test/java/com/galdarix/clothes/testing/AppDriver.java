package com.galdarix.clothes.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.clothes.R;
import com.galdarix.clothes.ui.LoginActivity;
import com.galdarix.clothes.ui.MainActivity;
import com.galdarix.clothes.utl.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import replacement.server.ClothesServer;

/** What the launcher and the tests share: the replacement server, the main looper in step with real time, screens. */
public class AppDriver {

	private static ClothesServer server;

	/** Starts the replacement server once (per sandbox) on a free port of 127.0.0.1 and points the app's settings at it. */
	public static synchronized ClothesServer server() {
		if (server == null) {
			try {
				server = ClothesServer.start(0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			server.pointAppAt();
		}
		return server;
	}

	/**
	 * For each test: the server (kept for the whole sandbox, so tests use their own names for what they create) and
	 * the app's preferences, which SharedPreferencesUtil keeps in statics across tests, opened anew.
	 */
	public static ClothesServer fresh() {
		ClothesServer s = server();
		// Native graphics sets up its JNI class references on first use: do that here on the main thread, not in
		// the app's picture threads at once (that aborted the JVM: "JniConstants: Class not found: java/nio/...").
		Bitmap first = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		first.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		first.compress(Bitmap.CompressFormat.PNG, 100, png);
		android.graphics.BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
		try {
			for (String name : new String[] { "saveInfo", "saveEditor" }) {
				java.lang.reflect.Field f = SharedPreferencesUtil.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return s;
	}

	/** A form POST to the replacement server's API (test set-up and reading its state); returns the reply's text. */
	public static String post(String api, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "/ClothesManager/api/" + api).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets real time pass while the main looper runs what is due, so background threads and timers both go on. */
	public static void settle(long millis) {
		long end = SystemClock.uptimeMillis() + millis;
		do {
			step();
		} while (SystemClock.uptimeMillis() < end);
	}

	/** Runs the looper until the condition holds; fails after the timeout. */
	public static void waitFor(String what, long timeoutMillis, Callable<Boolean> condition) {
		long end = System.nanoTime() / 1000000 + timeoutMillis;
		try {
			while (!condition.call()) {
				if (System.nanoTime() / 1000000 > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				step();
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void step() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	public static SharedPreferencesUtil prefs() {
		return new SharedPreferencesUtil(app());
	}

	/** The app as a person starts it from the launcher after the first run: splash, then the home screen. */
	public static MainActivity home() throws Exception {
		SharedPreferencesUtil sp = prefs();
		sp.saveValue(sp.WELCOME_HINT, "1");
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		follow(launch);
		settle(2500);
		MainActivity main = (MainActivity) follow(nextStarted());
		settle(1000);
		return main;
	}

	/** Logs in through the login screen as a person would; returns the stored user id. */
	public static String login(String name, String password) {
		final SharedPreferencesUtil sp = prefs();
		LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
		((EditText) login.findViewById(R.id.edit_user_name)).setText(name);
		((EditText) login.findViewById(R.id.edit_user_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor("login of " + name, 15000, new Callable<Boolean>() {
			public Boolean call() {
				String u = sp.getValue(sp.USER);
				return !u.equals("") && !u.equals("-1");
			}
		});
		settle(300);
		return sp.getValue(sp.USER);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Starts the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return start(cls, intent);
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The texts a person sees in a view tree, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
				t = "[" + ((EditText) v).getHint() + "]";
			}
			if (t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window at the display's full size (and an open dialog over it) into target/screens/NAME.png. */
	public static File shot(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = draw(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		Dialog d = latestDialog();
		if (d != null && d.isShowing() && d.getWindow() != null) {
			Bitmap over = draw(d.getWindow().getDecorView(), d.getWindow().getAttributes().width, d.getWindow().getAttributes().height);
			new android.graphics.Canvas(bitmap).drawBitmap(over, (bitmap.getWidth() - over.getWidth()) / 2f,
					(bitmap.getHeight() - over.getHeight()) / 2f, null);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return f;
	}

	/** Lays the window out in the display as its layout asks: the whole display for MATCH_PARENT, at most that else. */
	private static Bitmap draw(View root, int width, int height) {
		int w = root.getResources().getDisplayMetrics().widthPixels;
		int h = root.getResources().getDisplayMetrics().heightPixels;
		root.measure(spec(w, width), spec(h, height));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getMeasuredWidth()), Math.max(1, root.getMeasuredHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		return bitmap;
	}

	private static int spec(int size, int layout) {
		return View.MeasureSpec.makeMeasureSpec(size,
				layout == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
	}

	/** Prints a screen's class and texts (and the latest toast and open dialog). */
	public static void report(Activity activity, String name) {
		System.out.println("== " + name + ": " + activity.getClass().getName());
		System.out.println("   texts: " + texts(activity.getWindow().getDecorView()));
		Dialog d = latestDialog();
		if (d != null && d.isShowing() && d.getWindow() != null) {
			System.out.println("   dialog: " + texts(d.getWindow().getDecorView()));
		}
		if (latestToast() != null) {
			System.out.println("   toast: " + latestToast());
		}
		System.out.println("   screen: " + shot(activity, name));
	}

}
