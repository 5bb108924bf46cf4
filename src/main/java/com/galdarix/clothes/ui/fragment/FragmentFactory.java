/*
 * Maps a tag string to a new fragment. Only the INDEX tag yields one; every other tag, including
 * the other four constants and null, gives null.
 */
package com.galdarix.clothes.ui.fragment;

import android.support.v4.app.Fragment;

public class FragmentFactory {

	public static Fragment getFragmentByTag(String tag) {

		Fragment f = null;

		if (INDEX.equals(tag)) f = new IndexFragment();

		return f;
	}

	public static final String INDEX = "index";
	public static final String CLOTHES = "clothes";
	public static final String MATCH = "match";
	public static final String NEWS = "news";
	public static final String SETTING = "setting";
}
