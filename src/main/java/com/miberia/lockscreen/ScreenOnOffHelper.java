/*
 * Registers one runtime receiver for screen on and off per process and passes each broadcast on to
 * Observable observers; the class never unregisters it, so observers must remove themselves.
 */
package com.miberia.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Observable;

/**
 * Process-wide observable of the screen state: observers get Boolean.TRUE when the screen turns on
 * and Boolean.FALSE when it turns off. The receiver is registered at run time on the application
 * context, since these broadcasts can't be declared in the manifest.
 */
public class ScreenOnOffHelper extends Observable {
	private static ScreenOnOffHelper mSelf;
	private static final Object sLock = new Object();

	private ScreenOnOffHelper(Context context) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Without setChanged, notifyObservers would send nothing.
				setChanged();
				notifyObservers(Boolean.valueOf(Intent.ACTION_SCREEN_ON.equals(intent.getAction())));
			}
		}, filter);
	}

	public static ScreenOnOffHelper getInstance(Context context) {
		synchronized (sLock) {
			if (mSelf == null) {
				// The application context is held because mSelf and the receiver live for the
				// whole process.
				mSelf = new ScreenOnOffHelper(context.getApplicationContext());
			}
			return mSelf;
		}
	}
}
