/*
 * Wraps a single analytics tracker, created lazily under sLock from the first caller's context.
 * sendEvent forwards category, action, label and value as one event and only prints any exception,
 * so tracking never interrupts the caller. onStart and onStop forward activity lifecycle calls to
 * EasyTracker.
 */
package com.miberia.lockscreen;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class GaStatistics {
	private Tracker mTracker;
	private static GaStatistics mSelf;
	private static final Object sLock = new Object(); 
	private GaStatistics(Context context) {
		mTracker = EasyTracker.getInstance(context);
	}
	
	public static GaStatistics getInstance(Context context) {
		// Later calls return the same instance, whatever context they pass.
		synchronized (sLock) {
			if (mSelf == null) {
				mSelf = new GaStatistics(context);
			}
			return mSelf;
		}
	}
	
	public void sendEvent(String category, String action, String label, Long value) {
		if (mTracker != null) {
			try {
				mTracker.send(MapBuilder.createEvent(category, action, label, value).build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onStart(Activity activity) {
		EasyTracker.getInstance(activity).activityStart(activity);
	}
	public void onStop(Activity activity) {
		EasyTracker.getInstance(activity).activityStop(activity);
	}
}
