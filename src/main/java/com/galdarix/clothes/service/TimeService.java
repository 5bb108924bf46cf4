/*
 * Bare service with no work of its own; onBind returns null, so clients cannot bind to it.
 */
package com.galdarix.clothes.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TimeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
