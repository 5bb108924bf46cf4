package com.galdarix.clothes.official.login;

import java.io.UnsupportedEncodingException;

import android.util.Base64;

public class Base64Util {

	/** the text's bytes in the given charset, Base64-encoded on one line */
	public static String encode(String data, String charset) throws UnsupportedEncodingException {
		return Base64.encodeToString(data.getBytes(charset), Base64.NO_WRAP);
	}
}
