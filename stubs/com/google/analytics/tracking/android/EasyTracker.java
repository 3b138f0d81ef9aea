/*
 * Stand-in for Google Analytics for Android v3's EasyTracker, which no registry here serves. It
 * tracks nothing: activity starts and stops are written to the log.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker extends Tracker {
	private static final EasyTracker sInstance = new EasyTracker();

	/**
	 * Context is ignored here; the library reads its settings through it.
	 */
	public static EasyTracker getInstance(Context context) {
		return sInstance;
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "activityStop " + activity.getClass().getName());
	}
}
