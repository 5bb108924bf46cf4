package com.galdarix.clothes.utl;

import android.content.Context;
import android.widget.Toast;

/**
 * One reused Toast: a new text replaces the one on screen instead of queueing behind it.
 */
public class ToastUtils {

	private Toast mToast;

	public void showToast(String text, Context context) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}

	/** takes the toast off the screen */
	public void cancel() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
}
