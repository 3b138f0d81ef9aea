/*
 * Holds one process-wide wrapper around the default SharedPreferences, built from the application
 * context so no activity is kept alive. The typed getters return the given default when a key is
 * absent. Every put opens an editor, writes one value and commits it. The key constants name the
 * stored settings; LockScreenService uses POSITION_X and POSITION_Y to restore the icon's place.
 */
package com.miberia.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceManagers {

	private final SharedPreferences mSharedPreferences;
	private static PreferenceManagers configManager;
	public final static String POSITION_X = "POSITION_X";
	public final static String POSITION_Y = "POSITION_Y";
	public final static String UNINSTALL = "uninstall";
	public final static String USE_SUSPEND_ICON = "use_suspend_icon";
	public final static String SEND_SHORTCUT = "send_shortcut";
	public final static String START_LOCK_SCREEN = "start_lock_screen";
	public final static String FIRST_INSTALL = "FIRST_INSTALL";
	
	private static final Object sLock = new Object();

	/**
	 * Synchronized on sLock, so concurrent first calls build only one instance; later calls ignore
	 * the context they pass.
	 */
	public static PreferenceManagers getInstance(Context context) {
		synchronized (sLock) {
			if (null == configManager)
				configManager = new PreferenceManagers(context
						.getApplicationContext());
			return configManager;
		}
	}

	private PreferenceManagers(Context context) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mSharedPreferences
				.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {

					@Override
					public void onSharedPreferenceChanged(SharedPreferences prefs,
							String key) {
					}
				});
	}

	public int getIntPref(String key, int defaultValue) {
		// Reading a key stored under a different type throws ClassCastException.
		return mSharedPreferences.getInt(key, defaultValue);
	}

	public void putIntPref(String key, int value) {
		SharedPreferences.Editor editPrefs = mSharedPreferences.edit();
		editPrefs.putInt(key, value);
		// commit writes to storage synchronously before returning, so any later get sees the
		// value.
		editPrefs.commit();
	}

	public long getLongPref(String key, long defaultValue) {
		return mSharedPreferences.getLong(key, defaultValue);
	}

	public void putLongPref(String key, long value) {
		SharedPreferences.Editor editPrefs = mSharedPreferences.edit();
		editPrefs.putLong(key, value);
		editPrefs.commit();
	}

	public boolean getBooleanPref(String key, boolean defaultValue) {
		return mSharedPreferences.getBoolean(key, defaultValue);
	}

	public void putBooleanPref(String key, boolean value) {
		SharedPreferences.Editor editPrefs = mSharedPreferences.edit();
		editPrefs.putBoolean(key, value);
		editPrefs.commit();
	}

	public void putStringPref(String key, String value) {
		SharedPreferences.Editor editPrefs = mSharedPreferences.edit();
		editPrefs.putString(key, value);
		editPrefs.commit();
	}

	public String getStringPref(String key, String defaultValue) {
		return mSharedPreferences.getString(key, defaultValue);
	}

	public float getFloatPref(String key, float defaultValue) {
		return mSharedPreferences.getFloat(key, defaultValue);
	}

	public void putFloatPref(String key, float value) {
		SharedPreferences.Editor editPrefs = mSharedPreferences.edit();
		editPrefs.putFloat(key, value);
		editPrefs.commit();
	}
}
