package com.galdarix.clothes.value;

public class StaticValue {

	/** true while MainActivity is alive (the app is running) */
	public static boolean isRuning = false;

	/** name of the property value that means "none": put first in option lists, left out of cloth names */
	public static String no_has = "无";
}
