/*
 * Static helpers for the settings screen and other classes. The device-admin steps (activate,
 * check, lock, remove) all name the same LockScreenReceiver component, and the request codes are
 * the values SettingsFragment.onActivityResult switches on. Home-launcher packages are cached in a
 * static list on first lookup, and the running-task helpers compare the foreground package against
 * it. The rest broadcast a launcher shortcut, open the uninstall screen and open a store listing.
 */
package com.miberia.lockscreen;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Util {
    public static final String SELF_PACKAGE_NAME = "com.miberia.lockscreen";
	public static final String ACTION_START_MONITOR = "action_start_monitor";
    /**
     * These three must stay distinct because onActivityResult tells the returning screen apart by
     * this value alone.
     */
    public static final int REQUEST_ACTIVE_LOCKSCREEN = 1;
    public static final int REQUEST_INACTIVE_LOCKSCREEN = 2;
    public static final int REQUEST_OPEN_POPUP_WINDOW = 3;

    /**
     * Filled by getHomes and never cleared, so a launcher installed after the first non-empty
     * lookup is not seen until the process restarts.
     */
    public static List<String> homePkgs = new ArrayList<String>();

    /**
     * Broadcasts the install-shortcut action; the launcher that receives it adds an icon named
     * shortcut_name that starts MainActivity of this package.
     */
    public static void sendShortcut(final Context ctx) {
        final Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, ctx.getString(R.string.shortcut_name));

        // Define the component name and intent
        final ComponentName comp = new ComponentName(SELF_PACKAGE_NAME,
                SELF_PACKAGE_NAME + ".MainActivity");

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
                Intent.ACTION_MAIN).setComponent(comp));

        // Define the icon
        Parcelable icon = Intent.ShortcutIconResource.fromContext(ctx,
                R.drawable.ic_shortcut);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        ctx.sendBroadcast(shortcut);
    }

    public static boolean isOneKeyLockActive(final Context context) {
        final DevicePolicyManager dpm = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);

        return dpm.isAdminActive(new ComponentName(context,
                LockScreenReceiver.class));

    }

    public static void lockNow(final Context context) {
        final DevicePolicyManager dpm = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);

        // Only works while the admin checked by isOneKeyLockActive is active; DevicePolicyManager
        // throws SecurityException otherwise.
        dpm.lockNow();
    }

    public static void uninstallSelf(Activity activity) {
        final Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts(
                "package", SELF_PACKAGE_NAME, null));

        // Uses the inactive request code so that returning from the uninstall screen makes
        // SettingsFragment re-read the admin state.
        activity.startActivityForResult(intent, REQUEST_INACTIVE_LOCKSCREEN);
    }

    public static boolean unActiveOneKeyLock(final Context context) {
        final DevicePolicyManager admin = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);

        admin.removeActiveAdmin(new ComponentName(context,
                LockScreenReceiver.class));
        // The result does not depend on removeActiveAdmin; callers get true whenever no exception
        // is thrown.
        return true;
    }

	public static String getTopApp(Context context){
		ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is asked for; null is returned when the list is null or empty.
		List<ActivityManager.RunningTaskInfo> mRunningTaskInfo = activityManager.getRunningTasks(1);
		String topActivity = null;
		if (mRunningTaskInfo != null && mRunningTaskInfo.size() > 0) {
			topActivity = mRunningTaskInfo.get(0).topActivity.getPackageName();
		}
		return topActivity;
	}
	
    public static boolean isTopHomeApp(Context context) {
		String topActivity = "";
		
		// Any failure from the task query is swallowed and the lookup still runs with the initial
		// value.
		try {
			ActivityManager activityManager = (ActivityManager) context
				.getApplicationContext().getSystemService(
										  Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> mRunningTaskInfo = activityManager
				.getRunningTasks(1);
			if (mRunningTaskInfo != null && mRunningTaskInfo.size() > 0) {
				topActivity = mRunningTaskInfo.get(0).topActivity.getPackageName();
			}
		} catch (Exception ex) {
		}
	
		return getHomes(context).contains(topActivity);
	}
	
    public static boolean isHomeApp(final Context ctx, final String name) {
        return getHomes(ctx).contains(name);
    }

    public static List<String> getHomes(final Context ctx) {
        // The query runs again on each call while the cache is empty, for example when no home
        // activity was found; a failure mid-loop leaves a partial list.
        if (homePkgs == null || homePkgs.size() <= 0) {
            try {
                final PackageManager packageManager = ctx.getPackageManager();
                final Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                final List<ResolveInfo> resolveInfo = packageManager
                        .queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                for (final ResolveInfo ri : resolveInfo) {
                    homePkgs.add(ri.activityInfo.packageName);
                }
            } catch (final Exception e) {

            }
        }
        return homePkgs;

    }
	
	public static void enableLockScreen(Activity context) {

		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
    	intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
    			new ComponentName(context, LockScreenReceiver.class));
    	intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, 
    			context.getString(R.string.onekey_lock_prompt));
    	// The system admin screen shows onekey_lock_prompt; its result returns to this activity
    	// under REQUEST_ACTIVE_LOCKSCREEN.
    	context.startActivityForResult(intent, REQUEST_ACTIVE_LOCKSCREEN);
    }	 
	
    public static void freeTattooLocker(final Context ctx) {
        String market = "market://details?id="
                + "com.ztapps.lockermaster";

        // With no app to handle the market URI, startActivity throws and the no_market toast is
        // shown instead.
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(market));
            ctx.startActivity(intent);
        } catch (final Exception e) {
            Toast.makeText(ctx, R.string.no_market, Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
