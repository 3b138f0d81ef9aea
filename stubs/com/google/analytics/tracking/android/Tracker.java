/*
 * Stand-in for Google Analytics for Android v3's Tracker, which no registry here serves. It sends
 * nothing: each hit's fields are written to the log.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {
	static final String TAG = "GAStandIn";

	public void send(Map<String, String> params) {
		Log.i(TAG, "send " + params);
	}
}
