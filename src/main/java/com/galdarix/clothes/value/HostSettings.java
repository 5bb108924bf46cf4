package com.galdarix.clothes.value;

/**
 * The outside services the app talks to, each read once from a system property whose default is the
 * address the code has always named, so that runs and tests can point them at this machine.
 */
public class HostSettings {
	/** The ClothesManager server (named as 203.0.113.10, .76 and .1: one service). */
	public static final String CLOTHES_MANAGER = System.getProperty("clothes.server", "http://203.0.113.10:8090") + "/ClothesManager";
	/** The 3D goods service. */
	public static final String GOODS = System.getProperty("clothes.goods", "http://api.example/unity/");
	/** The IDS sign-in service. */
	public static final String IDS = System.getProperty("clothes.ids", "http://ids.example");
	/** The APK downloads. */
	public static final String DOWNLOADS = System.getProperty("clothes.downloads", "http://downloads.example");
}
