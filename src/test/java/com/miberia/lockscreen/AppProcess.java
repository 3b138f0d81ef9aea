/*
 * restart runs in each test's @Before, before anything touches the app, and launch starts the app
 * as a launcher tap would, then lets posted work finish.
 */
package com.miberia.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric gives each test a new Application but keeps the app's static fields: this drops the
 * singletons and settings statics that hold the previous test's application, as a new process
 * would.
 */
final class AppProcess {

	static void restart() throws Exception {
		for (Class<?> owner : new Class<?>[] {PreferenceManagers.class, ScreenOnOffHelper.class, SettingsFragment.class}) {
			for (Field field : owner.getDeclaredFields()) {
				// Final statics such as ScreenOnOffHelper.sLock stay; every other static is set to
				// null, which would throw for a primitive field.
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// Util is not in the list above, so its home-package collection is emptied here instead.
		Util.homePkgs.clear();
	}

	/** Starts the activity that the manifest's MAIN/LAUNCHER intent resolves to. */
	static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(Util.SELF_PACKAGE_NAME);
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		// Runs work the activity posted while starting, so callers see its settled state.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
