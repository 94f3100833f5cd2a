package com.calvotra.quickandeasy.assistivetouch.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.calvotra.quickandeasy.assistivetouch.R;

/**
 * The floating button's saved display values, gestures and shortcut lists. Every getter gives -1
 * (or null for strings) while its value is unset, which is how loadLists detects a first run.
 */
public class AppPreferences {

	private static final String THEME_KEY = "theme";
	private static final String ANIM_SPEED_KEY = "size";
	private static final String ICON_SIZE_KEY = "position";
	private static final String ALPHA_KEY = "alpha";
	private static final String COLOR_KEY = "color";

	public static String PREFS_NAME = "AsAppPreferences";

	private static AppPreferences instance;

	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@SuppressLint("CommitPrefEdits")
	private AppPreferences(Context c) {
		context = c;
		preferences = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public static AppPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new AppPreferences(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The first-run display values: theme 0, speed 2, size 50, alpha 35 and the first panel
	 * colour.
	 */
	public void initDefaults() {
		saveThemeIndex(0);
		saveAnimSpeed(2);
		saveIconSize(50);
		saveAlpha(35);
		saveColor(context.getResources().getIntArray(R.array.backgoundlist)[0]);
	}

	/**
	 * Single tap opens the panel (1026), double tap shows recents (1019), long press hides the
	 * button (1027).
	 */
	public void initOneClick() {
		putInt("one_click", 1026);
		putInt("double_click", 1019);
		putInt("long_press", 1027);
	}

	public void putInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public int getInt(String key) {
		return preferences.getInt(key, -1);
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public String getString(String key) {
		return preferences.getString(key, null);
	}

	public void saveThemeIndex(int theme) {
		putInt(THEME_KEY, theme);
	}

	public int getThemeIndex() {
		return getInt(THEME_KEY);
	}

	public void saveAnimSpeed(int animSpeed) {
		putInt(ANIM_SPEED_KEY, animSpeed);
	}

	public int getAnimSpeed() {
		return getInt(ANIM_SPEED_KEY);
	}

	public void saveIconSize(int iconSize) {
		putInt(ICON_SIZE_KEY, iconSize);
	}

	public int getIconSize() {
		return getInt(ICON_SIZE_KEY);
	}

	public void saveAlpha(int alpha) {
		putInt(ALPHA_KEY, alpha);
	}

	public int getAlpha() {
		return getInt(ALPHA_KEY);
	}

	public void saveColor(int color) {
		putInt(COLOR_KEY, color);
	}

	public int getColor() {
		return getInt(COLOR_KEY);
	}
}
