/*
 * Locks the device on launch. If Util.isOneKeyLockActive is false, it calls Util.enableLockScreen
 * and finishes; otherwise it calls Util.lockNow and finishes. If locking throws, it calls
 * Util.unActiveOneKeyLock, opens the system device-admin settings screen and shows a toast asking
 * for activation again.
 */
package com.miberia.lockscreen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class MainActivity extends Activity {

	private KeyguardManager.KeyguardLock mKeyguardLock;
	private KeyguardManager mKeyguardManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Util.isOneKeyLockActive(MainActivity.this)) {
			Util.enableLockScreen(this);
			finish();
		} else {
			try {
				mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				// The keyguard lock is released only around Util.lockNow, and reenableKeyguard
				// restores it right afterwards.
				mKeyguardLock = mKeyguardManager.newKeyguardLock(getPackageName());
				if (null != mKeyguardLock) {
		        	mKeyguardLock.disableKeyguard();
				}
				Util.lockNow(MainActivity.this);
				if (null != mKeyguardLock) {
					mKeyguardLock.reenableKeyguard();
				}
				finish();
			} catch (Exception e) {
				try {
					Util.unActiveOneKeyLock(this);
					
					// The same toast appears on both paths below, even when starting the settings
					// screen throws.
					try {
						Intent intent = new Intent();
						intent.setClassName("com.android.settings", "com.android.settings.DeviceAdminSettings");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						Toast.makeText(
								this,
								getString(R.string.onekey_lock_error_active_again),
								Toast.LENGTH_SHORT).show();
					} catch (Exception e1) {
						Toast.makeText(
								this,
								getString(R.string.onekey_lock_error_active_again),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
