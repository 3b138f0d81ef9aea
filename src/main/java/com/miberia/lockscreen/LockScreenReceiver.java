/*
 * An empty device-admin receiver; every callback keeps the platform default.
 */
package com.miberia.lockscreen;

import android.app.admin.DeviceAdminReceiver;

public class LockScreenReceiver extends DeviceAdminReceiver  {
}
