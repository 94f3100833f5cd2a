package com.calvotra.quickandeasy.assistivetouch.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {


	// List keys for EasyTouch preferences
	public static String MODE_IN_TIME_KEY = "mode_in_time";
	public static String MODE_OUT_TIME_KEY = "mode_out_time";
	public static String SCHEDULE_ONOFF_KEY = "schedule_onoff";
	public static String IS_RATE_KEY = "is_rate";
	public static String WHITELIST_ITEMS_KEY = "whitelistItems";
	public static String SELECTED_INDEX_KEY = "selected_index";
	public static String START_TIME_KEY = "start_time";
	public static String STOP_TIME_KEY = "stop_time";
	
	/**
	 * Names the preference file; changing it leaves earlier values in the old file.
	 */
	public static String PREFS_NAME = "AsSharedPreferenceUtils";

	// Instance of PreferenceHelper
	private static PreferenceHelper instance;

	// Shared preferences
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	// Constructor
	@SuppressLint("CommitPrefEdits")
	private PreferenceHelper(Context c) {
		preferences = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// One editor is reused for every write; the lint warning is suppressed because nothing is
		// committed here.
		editor = preferences.edit();
	}

	// Check if PreferenceHelper instance has already been created
	public static PreferenceHelper getInstance(Context context) {
		// Only the first caller's context is used; later calls ignore theirs.
		if (instance == null) {
			instance = new PreferenceHelper(context);
			return instance;
		} else {
			return instance;
		}
	}

	/**
	 * Put int value in Shared preferences
	 */
	public void putInt(String key, int value) {
		editor.putInt(key, value);
		// commit blocks until the value is written.
		editor.commit();
	}

	/**
	 * Put boolean in Shared Preferences
	 */
	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}


	/**
	 * Get int value from Shared preferences
	 */
	public int getInt(String key, int defaultValue) {
		// Returns the default when the key is absent; a key stored as another type throws
		// ClassCastException.
		return preferences.getInt(key, defaultValue);
	}
	/**
	 * Get boolean value from Shared preferences
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}


}
