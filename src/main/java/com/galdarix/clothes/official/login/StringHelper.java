package com.galdarix.clothes.official.login;

public class StringHelper {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** the bytes as lower-case hex, two digits a byte */
	public static String toString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
