package com.galdarix.clothes.utl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdarix.clothes.dao.ClothManagerDao;
import com.galdarix.clothes.dao.FamilyMemberDao;
import com.galdarix.clothes.dao.LocalWardrobeDao;
import com.galdarix.clothes.model.ClothInfo;
import com.galdarix.clothes.service.model.SysClothesProperty;
import com.galdarix.clothes.value.StaticValue;

public class Util {

	/** colour words: the properties have no colour category */
	private static final String[] COLORS = { "红色", "粉红色", "酒红色", "玫红色", "橙色", "黄色", "绿色", "军绿色",
			"青色", "蓝色", "天蓝色", "深蓝色", "浅蓝色", "藏青色", "紫色", "黑色", "白色", "米白色", "灰色", "深灰色",
			"浅灰色", "粉色", "棕色", "褐色", "咖啡色", "驼色", "米色", "卡其色", "杏色", "金色", "银色", "花色" };

	/**
	 * Whether the current user has data kept only on this phone that SyncUserDataThread would upload:
	 * family members, wardrobes or clothes of the user or of nobody ('-1'). False while nobody is
	 * logged in ("" or "-1"): there is no account to upload to.
	 */
	public static boolean hasNoSyncData(Context context) {
		SharedPreferencesUtil sp = new SharedPreferencesUtil(context);
		String userId = sp.getValue(sp.USER);
		if (userId.equals("") || userId.equals("-1")) {
			return false;
		}
		if (new FamilyMemberDao(context).getAllMemberByUserId(userId).size() > 0) {
			return true;
		}
		if (new LocalWardrobeDao(context).getSysWardrobeAllByUserId(userId).size() > 0) {
			return true;
		}
		return new ClothManagerDao(context).getClothInfoList(userId).size() > 0;
	}

	/** true when any network is connected */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * true when the server branches apply: the network is connected and a user is logged in. A
	 * logged-out user (USER empty or "-1") keeps the local stores, whatever the network.
	 */
	public static boolean isServerUser(Context context) {
		SharedPreferencesUtil sp = new SharedPreferencesUtil(context);
		String userId = sp.getValue(sp.USER);
		return isNetworkAvailable(context) && !"".equals(userId) && !"-1".equals(userId);
	}

	/** true when the network in use is the mobile (cellular) one */
	public static boolean isMOBILEConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return info.getType() == ConnectivityManager.TYPE_MOBILE;
			}
		}
		return false;
	}

	/**
	 * The picture cut to a circle (an ellipse for a non-square one), as MainActivity.roundCorners draws it.
	 * The source is left as it is.
	 */
	public static Bitmap roundCorners(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		Bitmap clipped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(clipped);
		canvas.drawRoundRect(new RectF(0, 0, width, height), width / 2, height / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		return clipped;
	}

	public static boolean checkEmail(String email) {
		if (email == null) {
			return false;
		}
		return Pattern.matches("^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$", email);
	}

	/** an 11-digit mainland China mobile number */
	public static boolean isMobileNO(String mobiles) {
		if (mobiles == null) {
			return false;
		}
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Finds in a scanned or spoken text a colour word, a material (a property of category 4 材质), and
	 * a style (a property of category 3 款式, else of category 2 类型). The property names are those of the
	 * local property table once PublicUtils has opened it, else the built-in PublicUtils.jsonProperty.
	 * Where several names occur, the longest wins. Null when none of the three is found.
	 */
	public static ClothInfo discernClothInfo(String text) {
		if (text == null || text.length() == 0) {
			return null;
		}
		List<SysClothesProperty> properties = null;
		if (PublicUtils.dao != null) {
			properties = PublicUtils.dao.getPropertyAll();
		}
		if (properties == null || properties.size() == 0) {
			properties = new Gson().fromJson(PublicUtils.jsonProperty,
					new TypeToken<List<SysClothesProperty>>() {}.getType());
		}
		List<String> materials = new ArrayList<String>();
		List<String> styles = new ArrayList<String>();
		List<String> kinds = new ArrayList<String>();
		for (SysClothesProperty p : properties) {
			String name = p.getClothesPropertyName();
			if (name == null || name.length() == 0 || name.equals(StaticValue.no_has) || p.getClothesPropertyLevel() == null) {
				continue;
			}
			switch (p.getClothesPropertyLevel()) {
			case 2:
				kinds.add(name);
				break;
			case 3:
				styles.add(name);
				break;
			case 4:
				materials.add(name);
				break;
			default:
				break;
			}
		}
		String color = findWord(text, Arrays.asList(COLORS));
		String material = findWord(text, materials);
		String style = findWord(text, styles);
		if (style == null) {
			style = findWord(text, kinds);
		}
		if (color == null && material == null && style == null) {
			return null;
		}
		ClothInfo info = new ClothInfo();
		info.setClothColor(color);
		info.setClothMaterial(material);
		info.setClothStyle(style);
		return info;
	}

	/** the longest of the words that occurs in the text, or null */
	private static String findWord(String text, List<String> words) {
		String found = null;
		for (String word : words) {
			if (text.contains(word) && (found == null || word.length() > found.length())) {
				found = word;
			}
		}
		return found;
	}
}
