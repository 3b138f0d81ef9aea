/*
 * Reaches the lock shortcut's target the way a launcher would and checks what it does under three
 * device-admin states: active, absent, and active but refused by lockNow.
 */
package com.miberia.lockscreen;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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

	/** Starts the activity that the launcher shortcut's intent resolves to. */
	private Activity tapShortcut() throws Exception {
		Util.sendShortcut(app);
		// The first broadcast is the shortcut, as each test's application starts with none
		// recorded; its EXTRA_SHORTCUT_INTENT is resolved through the package manager so the
		// manifest decides which activity runs.
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		Intent intent = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	@Test
	public void lockNowWithAdminActive() throws Exception {
		shadowOf(dpm).setActiveAdmin(admin);
		Activity activity = tapShortcut();

		// Robolectric's lockNow marks the keyguard locked, so this shows lockNow was called.
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutAdminItAsksForActivation() throws Exception {
		Activity activity = tapShortcut();

		ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
		// Without an active admin it asks the system to add one, for result
		// REQUEST_ACTIVE_LOCKSCREEN, and still finishes.
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.intent.getAction());
		assertEquals(Util.REQUEST_ACTIVE_LOCKSCREEN, prompt.requestCode);
		assertTrue(activity.isFinishing());
	}

	@Implements(DevicePolicyManager.class)
	public static class RefusingDevicePolicyManager extends ShadowDevicePolicyManager {
		@Implementation
		@Override
		protected void lockNow() {
			throw new SecurityException("no force-lock policy");
		}
	}

	@Test
	@Config(shadows = RefusingDevicePolicyManager.class)
	public void aRefusedLockRemovesAdminAndAsksAgain() throws Exception {
		shadowOf(dpm).setActiveAdmin(admin);
		tapShortcut();

		// After the refusal the admin is removed, the device admin list is opened and a toast asks
		// for activation again.
		assertFalse(dpm.isAdminActive(admin));
		assertEquals("com.android.settings.DeviceAdminSettings",
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(app.getString(R.string.onekey_lock_error_active_again), ShadowToast.getTextOfLatestToast());
	}
}
