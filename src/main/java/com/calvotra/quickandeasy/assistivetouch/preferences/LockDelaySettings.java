/*
 * Persists one flag, saying whether screen locking is delayed, in Tray AppPreferences under a
 * fixed key.
 */
package com.calvotra.quickandeasy.assistivetouch.preferences;

import android.content.Context;

import net.grandcentrix.tray.AppPreferences;

public class LockDelaySettings {

    private static final String LOCK_DELAY_KEY = "is_lock_delay_key";

    public static void setLockDelayEnabled(Context context, boolean enabled) {
        AppPreferences prefs = new AppPreferences(context);
        prefs.put(LOCK_DELAY_KEY, enabled);
    }

    public static boolean isLockDelayEnabled(Context context) {
        // A flag that was never written reads as true, so the delay starts enabled.
        return new AppPreferences(context).getBoolean(LOCK_DELAY_KEY, true);
    }
}
