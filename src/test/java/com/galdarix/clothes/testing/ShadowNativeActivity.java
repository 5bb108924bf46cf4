package com.galdarix.clothes.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stands in for the Unity engine's native loader: NativeActivity.onCreate would load the engine's native library,
 * which is a host that is not rebuilt here, so create/destroy run Activity's own code only.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

	@RealObject
	private NativeActivity real;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		reflector(ActivityReflector.class, real).onCreate(savedInstanceState);
	}

	@Implementation
	protected void onDestroy() {
		reflector(ActivityReflector.class, real).onDestroy();
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);

		@Direct
		void onDestroy();
	}
}
