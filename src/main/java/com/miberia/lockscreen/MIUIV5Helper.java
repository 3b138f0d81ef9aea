/*
 * Decides whether the app runs on MIUI with popup windows blocked for it, and opens the system's
 * details page for a package so the user can switch them on there.
 */
package com.miberia.lockscreen;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * MIUI blocks windows over other apps behind its own "show popup windows" switch, which it keeps
 * as the app's SYSTEM_ALERT_WINDOW app-op.
 */
public class MIUIV5Helper {

	/**
	 * True where the system property ro.miui.ui.version.name is set. SystemProperties is hidden
	 * from apps, so it is read by reflection.
	 */
	public static boolean isMiui() {
		// Any failure, such as the class or method being absent or a non-String result, counts as
		// not MIUI.
		try {
			Class<?> properties = Class.forName("android.os.SystemProperties");
			String version = (String) properties.getMethod("get", String.class)
					.invoke(null, "ro.miui.ui.version.name");
			return !TextUtils.isEmpty(version);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True only on MIUI while this app may not show windows over other apps.
	 */
	public static boolean disableWindowAlter(Context context) {
		// Off MIUI nothing asks AppOpsManager, so other devices never count as blocked.
		if (!isMiui()) {
			return false;
		}
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		// Any mode but MODE_ALLOWED, e.g. MODE_IGNORED or MODE_DEFAULT, counts as blocked.
		return appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
				context.getApplicationInfo().uid, context.getPackageName()) != AppOpsManager.MODE_ALLOWED;
	}

	public static void showInstalledAppDetails(Context context, String packageName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", packageName, null));
		context.startActivity(intent);
	}
}
