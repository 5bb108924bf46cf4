package com.evbelia.productname;

public class StringUtils {

	/**
	 * null 或 "" 返回 true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
