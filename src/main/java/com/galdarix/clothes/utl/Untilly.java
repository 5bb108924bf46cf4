package com.galdarix.clothes.utl;

import android.graphics.Bitmap;

public class Untilly {

	/** the icon scaled to a square of 2 * halfWidth pixels */
	public static Bitmap zoomBitmap(Bitmap icon, int halfWidth) {
		return Bitmap.createScaledBitmap(icon, 2 * halfWidth, 2 * halfWidth, true);
	}
}
