package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small working replacement for Tray's AppPreferences, which no registry here serves: the
 * app's own key-value store, kept in a private SharedPreferences file.
 */
public class AppPreferences {
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("tray", Context.MODE_PRIVATE);
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
