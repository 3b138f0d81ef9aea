/*
 * Drives SettingsFragment, which the manifest names as launcher and which shows a
 * PreferenceFragment: each test drops static state, launches it, taps rows by key or buttons by
 * id, and checks the intents, results, services, broadcasts and toasts that follow. Results from
 * the admin prompt, the popup notice and the uninstaller are fed back with receiveResult to see
 * how the checkboxes and LockScreenService follow them.
 */
package com.miberia.lockscreen;

import android.app.Activity;
import android.app.Application;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
	private Application app;
	private DevicePolicyManager dpm;
	private ComponentName admin;

	@Before
	public void setUp() throws Exception {
		AppProcess.restart();
		app = RuntimeEnvironment.getApplication();
		dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		admin = new ComponentName(app, LockScreenReceiver.class);
	}

	private static PreferenceFragment prefs(Activity activity) {
		// The preference fragment is the one placed in android.R.id.content.
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private static CheckBoxPreference box(Activity activity, String key) {
		return (CheckBoxPreference) prefs(activity).findPreference(key);
	}

	/** Taps the preference's row in the settings list. */
	private static void click(Activity activity, String key) {
		// Taps through the ListView so the preference's own click handling runs rather than a bare
		// setChecked; rows are matched by identity, and a key with no row throws AssertionError
		// naming it.
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == prefs(activity).findPreference(key)) {
				list.performItemClick(null, i, i);
				// Lets work posted by the click run before the caller checks.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(key);
	}

	private static String startedService(Application app) {
		// Each call takes the next recorded start off the queue, or null when none is left, so
		// successive calls see successive starts.
		Intent intent = shadowOf(app).getNextStartedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static String stoppedService(Application app) {
		Intent intent = shadowOf(app).getNextStoppedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void launcherOpensSettingsWithTheRealAdminState() throws Exception {
		shadowOf(dpm).setActiveAdmin(admin);
		// Cleared so the log checked below holds only this launch.
		ShadowLog.clear();
		Activity activity = AppProcess.launch();

		assertTrue(activity instanceof SettingsFragment);
		assertTrue(activity.getActionBar().isShowing());
		// With admin active both boxes start ticked; with nothing saved and no MIUI property the
		// icon box is ticked too.
		assertTrue(box(activity, "start_lock_screen").isChecked());
		assertTrue(box(activity, "use_suspend_icon").isChecked());
		assertNotNull(prefs(activity).findPreference("uninstall"));
		assertNotNull(activity.findViewById(R.id.add_shortcut));
		assertNotNull(activity.findViewById(R.id.tattoo_locker));
		// Launch also starts the icon service.
		assertEquals(LockScreenService.class.getName(), startedService(app));
		// EasyTracker here writes activity starts to the log, which is how the analytics call is
		// seen.
		assertTrue(ShadowLog.getLogs().toString().contains("activityStart " + SettingsFragment.class.getName()));
	}

	@Test
	public void settingsComeBackFromSavedStateAfterTheProcessIsKilled() throws Exception {
		Bundle state = new Bundle();
		// State is saved from a first instance, statics are dropped, and a new instance is built
		// from that state, as after the system kills and recreates the process.
		Robolectric.buildActivity(SettingsFragment.class).setup().saveInstanceState(state);
		AppProcess.restart();
		Activity activity = Robolectric.buildActivity(SettingsFragment.class).setup(state).get();

		assertTrue(box(activity, "use_suspend_icon").isChecked());
	}

	@Test
	public void tickingStartLockScreenAsksForAdminAndFollowsTheResult() throws Exception {
		SettingsFragment activity = (SettingsFragment) AppProcess.launch();
		click(activity, "start_lock_screen");

		ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
		// With no admin, ticking asks the system to add LockScreenReceiver as admin, with the
		// prompt string as explanation and REQUEST_ACTIVE_LOCKSCREEN as request code.
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.intent.getAction());
		assertEquals(Util.REQUEST_ACTIVE_LOCKSCREEN, prompt.requestCode);
		assertEquals(admin, prompt.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertEquals(app.getString(R.string.onekey_lock_prompt),
				prompt.intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));

		// A cancelled prompt leaves the box unticked and starts no service.
		shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
		assertFalse(box(activity, "start_lock_screen").isChecked());
		assertNull(startedService(app));

		// Admin is made active before the OK result arrives, as the system does on acceptance;
		// then the box, the saved preference and the service all follow.
		shadowOf(dpm).setActiveAdmin(admin);
		shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, null);
		assertTrue(box(activity, "start_lock_screen").isChecked());
		assertTrue(PreferenceManagers.getInstance(app).getBooleanPref("start_lock_screen", false));
		assertEquals(LockScreenService.class.getName(), startedService(app));
	}

	@Test
	public void untickingStartLockScreenRemovesAdminAndStopsTheIcon() throws Exception {
		shadowOf(dpm).setActiveAdmin(admin);
		Activity activity = AppProcess.launch();
		// With admin active, tapping the ticked box removes the admin and stops the service.
		click(activity, "start_lock_screen");

		assertFalse(dpm.isAdminActive(admin));
		assertFalse(box(activity, "start_lock_screen").isChecked());
		assertEquals(LockScreenService.class.getName(), stoppedService(app));
	}

	@Test
	public void suspendIconStartsAndStopsTheServiceWherePopupsAreAllowed() throws Exception {
		// Saved as off before launch so the first tap turns it on.
		PreferenceManagers.getInstance(app).putBooleanPref("use_suspend_icon", false);
		Activity activity = AppProcess.launch();

		// Off MIUI a tap starts the service at once and the next tap stops it.
		click(activity, "use_suspend_icon");
		assertTrue(box(activity, "use_suspend_icon").isChecked());
		assertEquals(LockScreenService.class.getName(), startedService(app));

		click(activity, "use_suspend_icon");
		assertFalse(box(activity, "use_suspend_icon").isChecked());
		assertEquals(LockScreenService.class.getName(), stoppedService(app));
	}

	@Test
	public void onMiuiWithPopupsBlockedTheIconWaitsForPermission() throws Exception {
		// isMiui reads this property, and MODE_IGNORED makes disableWindowAlter return true.
		ShadowSystemProperties.override("ro.miui.ui.version.name", "V5");
		AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		int uid = app.getApplicationInfo().uid;
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, uid, app.getPackageName(),
				AppOpsManager.MODE_IGNORED);
		SettingsFragment activity = (SettingsFragment) AppProcess.launch();
		// With popups blocked the box starts unticked.
		assertFalse(box(activity, "use_suspend_icon").isChecked());

		// Tapping opens NoticeActivity for REQUEST_OPEN_POPUP_WINDOW and then the app details
		// page, and the box stays unticked until permission is given.
		click(activity, "use_suspend_icon");
		ShadowActivity.IntentForResult notice = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(NoticeActivity.class.getName(), notice.intent.getComponent().getClassName());
		assertEquals(Util.REQUEST_OPEN_POPUP_WINDOW, notice.requestCode);
		// The first plain start in the queue is dropped; the details page is the one after it.
		shadowOf(activity).getNextStartedActivity();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:" + Util.SELF_PACKAGE_NAME, details.getDataString());
		assertFalse(box(activity, "use_suspend_icon").isChecked());

		// Permission is granted while the notice is up; NoticeActivity sets no result, so
		// RESULT_CANCELED is what the settings activity receives, and with the app-op now allowed
		// that result ticks the box and starts the service.
		NoticeActivity noticeActivity = Robolectric.buildActivity(NoticeActivity.class, notice.intent).setup().get();
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, uid, app.getPackageName(),
				AppOpsManager.MODE_ALLOWED);
		noticeActivity.findViewById(R.id.button_know).performClick();
		assertTrue(noticeActivity.isFinishing());
		shadowOf(activity).receiveResult(notice.intent, Activity.RESULT_CANCELED, null);
		assertTrue(box(activity, "use_suspend_icon").isChecked());
		assertEquals(LockScreenService.class.getName(), startedService(app));

		// The first install's reset happens once: the user's choice stays on the next visit.
		assertTrue(box(AppProcess.launch(), "use_suspend_icon").isChecked());
	}

	@Test
	public void addButtonSendsTheLockShortcut() throws Exception {
		Activity activity = AppProcess.launch();
		activity.findViewById(R.id.add_shortcut).performClick();

		// The shortcut is an INSTALL_SHORTCUT broadcast carrying the name, the icon as a resource
		// reference and an intent that resolves to MainActivity.
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(app.getString(R.string.shortcut_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getResources().getResourceName(R.drawable.ic_shortcut), icon.resourceName);
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainActivity.class.getName(),
				app.getPackageManager().resolveActivity(target, 0).activityInfo.name);

		// The send_shortcut row sends the same broadcast again.
		click(activity, "send_shortcut");
		assertEquals(shortcut.getAction(), shadowOf(app).getBroadcastIntents().get(1).getAction());
	}

	@Test
	public void uninstallRemovesAdminThenAsksTheSystem() throws Exception {
		shadowOf(dpm).setActiveAdmin(admin);
		SettingsFragment activity = (SettingsFragment) AppProcess.launch();
		// The admin is removed before the uninstaller starts for REQUEST_INACTIVE_LOCKSCREEN; if
		// it is cancelled, the lock box stays unticked and the service is stopped.
		click(activity, "uninstall");

		assertFalse(dpm.isAdminActive(admin));
		ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
		assertEquals("package:" + Util.SELF_PACKAGE_NAME, uninstall.intent.getDataString());
		assertEquals(Util.REQUEST_INACTIVE_LOCKSCREEN, uninstall.requestCode);

		shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
		assertFalse(box(activity, "start_lock_screen").isChecked());
		assertEquals(LockScreenService.class.getName(), stoppedService(app));
	}

	@Test
	public void uninstallWithNoInstallerShowsItFailed() throws Exception {
		Activity activity = AppProcess.launch();
		// From here, starting an intent that no activity resolves throws
		// ActivityNotFoundException; none handles ACTION_DELETE, so the app shows uninstallfailed.
		shadowOf(app).checkActivities(true);
		click(activity, "uninstall");

		assertEquals(app.getString(R.string.uninstallfailed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recommendRowOpensTheStoreListing() throws Exception {
		Activity activity = AppProcess.launch();
		// Cleared after launch so only this click's SETTINGS_FREE event can be in the log, as
		// Tracker here logs each hit's fields.
		ShadowLog.clear();
		activity.findViewById(R.id.tattoo_locker).performClick();
		assertEquals(MARKET, shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(ShadowLog.getLogs().toString().contains(StatsConstants.SETTINGS_FREE));

		// free_layout opens the same store listing with ACTION_VIEW.
		activity.findViewById(R.id.free_layout).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(MARKET, store.getDataString());

		// With no store app to resolve the intent, the click shows no_market instead.
		shadowOf(app).checkActivities(true);
		activity.findViewById(R.id.free_layout).performClick();
		assertEquals(app.getString(R.string.no_market), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyStartsTheMonitorAndLeaves() throws Exception {
		Activity activity = AppProcess.launch();
		// A back key down broadcasts ACTION_START_MONITOR and finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertEquals(Util.ACTION_START_MONITOR, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertTrue(activity.isFinishing());
	}

	/**
	 * The store listing that both recommend views open.
	 */
	private static final String MARKET = "market://details?id=com.ztapps.lockermaster";
}
