/*
 * Stand-in for the Unity player (a host that is not rebuilt here: the engine, its native
 * libraries and the "3DRoom" scene are not part of this project). It is a plain view that the
 * activity puts into its layout. UnitySendMessage only records each message in SENT, in order,
 * for a test or driver to read; the engine's answers are the activity's public callbacks
 * (HumanLoadedOver, ClothCount, ...), which the driver calls itself.
 */
package com.unity3d.player;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

	/** Every UnitySendMessage call as {gameObject, method, argument}. */
	public static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<String[]>());

	private final Bundle settings = new Bundle();

	public UnityPlayer(ContextWrapper context) {
		super(context);
		// the colour stands for the engine's drawing surface
		setBackgroundColor(Color.DKGRAY);
	}

	public static void UnitySendMessage(String gameObject, String method, String argument) {
		SENT.add(new String[] { gameObject, method, argument });
	}

	/** The player settings; empty here, so every lookup gets its default. */
	public Bundle getSettings() {
		return settings;
	}

	public View getView() {
		return this;
	}

	public void quit() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	/** No engine takes the event. */
	public boolean injectEvent(KeyEvent event) {
		return false;
	}

	/** No engine takes the event. */
	public boolean injectEvent(MotionEvent event) {
		return false;
	}
}
