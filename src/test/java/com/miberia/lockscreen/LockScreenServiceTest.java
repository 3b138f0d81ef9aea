/*
 * Starts LockScreenService under Robolectric, finds the floating MyImageView it adds through the
 * window manager, and checks its place, its touch handling, the activities it starts and when it
 * is shown. The main looper is advanced by hand after each step, so posted and delayed work runs
 * only when a test lets time pass.
 */
package com.miberia.lockscreen;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
	private Application app;
	private PreferenceManagers prefs;

	@Before
	public void setUp() throws Exception {
		AppProcess.restart();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManagers.getInstance(app);
	}

	private List<View> windows() {
		// The shadow keeps every view added through the window manager and not yet removed, so
		// being in this list means the icon is shown.
		ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return windowManager.getViews();
	}

	private MyImageView icon() {
		for (View view : windows()) {
			if (view instanceof MyImageView) {
				return (MyImageView) view;
			}
		}
		return null;
	}

	private static WindowManager.LayoutParams params(View view) {
		return (WindowManager.LayoutParams) view.getLayoutParams();
	}

	private ServiceController<LockScreenService> start() {
		// No flags and start id 1; the idle after it runs whatever onCreate and onStartCommand
		// posted.
		ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class)
				.create().startCommand(0, 1);
		idle(Duration.ZERO);
		return service;
	}

	private static void idle(Duration time) {
		// Runs tasks due within time on the fake clock; Duration.ZERO runs only those due now.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		idle(Duration.ZERO);
	}

	private void topTask(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Top");
		ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Replaces the running task list so the only task reported has its top activity in
		// packageName.
		shadowOf(activityManager).setTasks(Collections.singletonList(task));
	}

	@Test
	public void startShowsTheIconAtItsSavedPlace() {
		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		ServiceController<LockScreenService> service = start();

		MyImageView icon = icon();
		assertEquals(R.drawable.ic_suspend, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, params(icon).type);
		// With nothing saved the icon starts at the right edge and a quarter down, e.g. x 480 and
		// y 200 on a 480x800 screen, and that place is saved at once.
		assertEquals(screen.widthPixels, params(icon).x);
		assertEquals(screen.heightPixels / 4, params(icon).y);
		assertEquals(screen.widthPixels, prefs.getIntPref(PreferenceManagers.POSITION_X, -1));
		assertEquals(screen.heightPixels / 4, prefs.getIntPref(PreferenceManagers.POSITION_Y, -1));
		assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

		service.destroy();
		// A saved place wins over the defaults on the next start.
		prefs.putIntPref(PreferenceManagers.POSITION_X, 0);
		prefs.putIntPref(PreferenceManagers.POSITION_Y, 70);
		start();
		assertEquals(0, params(icon()).x);
		assertEquals(70, params(icon()).y);
	}

	@Test
	public void dragMovesTheIconAndSnapsItToTheNearestEdge() {
		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		start();
		MyImageView icon = icon();
		// A move puts the icon's centre under the finger, less the status bar: a 100x100 icon and
		// a 50 px bar at finger (150, 210) give x 100 and y 110.
		int statusBar = icon.getStatusBarHeight(app);

		touch(icon, MotionEvent.ACTION_DOWN, 100, 200);
		// Down makes the icon fully opaque; release sets its alpha back to 150.
		assertEquals(255, icon.getImageAlpha());

		touch(icon, MotionEvent.ACTION_MOVE, 150, 210);
		assertEquals(150 - icon.getWidth() / 2, params(icon).x);
		assertEquals(210 - icon.getHeight() / 2 - statusBar, params(icon).y);

		int releaseX = screen.widthPixels - 10;
		touch(icon, MotionEvent.ACTION_MOVE, releaseX, 210);
		touch(icon, MotionEvent.ACTION_UP, releaseX, 210);
		int releaseY = 210 - icon.getHeight() / 2 - statusBar;
		// Released 10 px from the right edge, x snaps to the screen width while y keeps the
		// dragged value, and both are saved.
		assertEquals(screen.widthPixels, params(icon).x);
		assertEquals(releaseY, params(icon).y);
		assertEquals(150, icon.getImageAlpha());
		assertEquals(screen.widthPixels, prefs.getIntPref(PreferenceManagers.POSITION_X, -1));
		assertEquals(releaseY, prefs.getIntPref(PreferenceManagers.POSITION_Y, -1));
		// A drag is not a tap, so it starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tapLocksAndLongPressOpensSettings() {
		start();
		MyImageView icon = icon();

		touch(icon, MotionEvent.ACTION_DOWN, 100, 200);
		// A 5 px shift between down and up still counts as a tap, which starts MainActivity.
		touch(icon, MotionEvent.ACTION_UP, 105, 205);
		assertEquals(MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		topTask("com.example.other");
		touch(icon, MotionEvent.ACTION_DOWN, 100, 200);
		// The finger stays down past the long-press timeout; with another app on top this opens
		// SettingsFragment.
		idle(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		assertEquals(SettingsFragment.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		topTask(Util.SELF_PACKAGE_NAME);
		touch(icon, MotionEvent.ACTION_DOWN, 100, 200);
		idle(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		// With this app already on top a long press starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void afterScreenOnTheIconShowsOnlyOverHome() {
		ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
		start();
		MyImageView icon = icon();

		topTask("com.example.other");
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// After screen on, with another app on top, the icon is removed within a second.
		idle(Duration.ofSeconds(1));
		assertFalse(windows().contains(icon));

		topTask(home.getPackageName());
		// Home on top brings it back a second later, so the check repeats while the screen is on.
		idle(Duration.ofSeconds(1));
		assertTrue(windows().contains(icon));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		topTask("com.example.other");
		// After screen off the icon stays for 3 s over another app, so the repeated check has
		// stopped.
		idle(Duration.ofSeconds(3));
		assertTrue(windows().contains(icon));
	}

	@Test
	public void stopRemovesTheIconAndItsPoll() {
		ServiceController<LockScreenService> service = start();
		MyImageView icon = icon();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// Screen on comes first so destroy has a running check to cancel.
		idle(Duration.ZERO);

		service.destroy();
		assertFalse(windows().contains(icon));
		// Destroy also removes the service's screen observer.
		assertEquals(0, ScreenOnOffHelper.getInstance(app).countObservers());
		// Three seconds later nothing has added the icon back.
		idle(Duration.ofSeconds(3));
		assertFalse(windows().contains(icon));
	}
}
