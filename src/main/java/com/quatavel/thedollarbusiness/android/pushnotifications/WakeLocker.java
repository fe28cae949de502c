/*
 * Holds at most one static wake lock between calls. acquire first releases any lock already held,
 * then takes a full wake lock that also turns the screen on and keeps it on briefly after release.
 * release lets the lock go and forgets it.
 */
package com.quatavel.thedollarbusiness.android.pushnotifications;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the device awake while a push message is turned into a notification.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		if (wakeLock != null) {
			wakeLock.release();
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "thedollarbusiness:WakeLock");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		// Clearing the field makes a second release call do nothing instead of releasing the lock
		// twice.
		wakeLock = null;
	}
}
