/*
 * Application subclass that holds the app-wide shortcut lists and appearance settings. Appearance
 * getters reread AppPreferences on every call, and setters both cache and persist the value. A
 * private SharedPreferences file holds the launch counter and the ads flag. onCreate prepares
 * ButtonRegistry, that file, its editor and the PackageManager, and these must exist before the
 * counter, ads or list-building methods run. loadLists reads the stored JSON lists, or writes
 * defaults when none exist, then rebuildLists turns ids and package names into IconItems; saveList
 * writes edited lists back.
 */
package com.calvotra.quickandeasy.assistivetouch;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calvotra.quickandeasy.assistivetouch.menu.ButtonRegistry;
import com.calvotra.quickandeasy.assistivetouch.model.IconItem;
import com.calvotra.quickandeasy.assistivetouch.preferences.AppPreferences;
import com.calvotra.quickandeasy.assistivetouch.util.ListLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AsEasyTouchApplication extends Application {

	private int animSpeed, alpha, color, iconSize, theme;
	private ArrayList<IconItem> appItems = new ArrayList<IconItem>(6);
	private ArrayList<String> packageNames = new ArrayList<String>(8);

	private ArrayList<IconItem> mainShortcuts = new ArrayList<IconItem>(6);
	private ArrayList<Integer> mainIds = new ArrayList<Integer>(6);

	private ArrayList<IconItem> settingShortcuts = new ArrayList<IconItem>(8);
	private ArrayList<Integer> settingIds = new ArrayList<Integer>(6);

	private int launchCount;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	private PackageManager packageManager;

	public void setThemeIndex(int theme) {
		this.theme = theme;
		AppPreferences.getInstance(this).saveThemeIndex(theme);
	}

	public void setAnimSpeed(int animSpeed) {
		this.animSpeed = animSpeed;
		AppPreferences.getInstance(this).saveAnimSpeed(animSpeed);
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
		AppPreferences.getInstance(this).saveIconSize(iconSize);
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
		AppPreferences.getInstance(this).saveAlpha(alpha);
	}

	public void setColor(int color) {
		this.color = color;
		AppPreferences.getInstance(this).saveColor(color);
	}

	/**
	 * Reads the stored index and resets it to 0 only when it exceeds the theme list size, which is
	 * 4 fixed drawables plus 35 numbered ones, so 39. A stored 40 returns 0, while -1 passes
	 * through unchanged, which is the value loadLists checks for.
	 */
	public int getThemeIndex() {
		this.theme = AppPreferences.getInstance(this).getThemeIndex();
		if (theme > getThemeIconIds().size())
			theme = 0;
		return theme;
	}

	public int getAnimSpeed() {
		this.animSpeed = AppPreferences.getInstance(this).getAnimSpeed();
		return animSpeed;
	}

	public int getIconSize() {
		this.iconSize = AppPreferences.getInstance(this).getIconSize();
		return iconSize;
	}

	public int getAlpha() {
		this.alpha = AppPreferences.getInstance(this).getAlpha();
		Log.d("TEST", "GET ALPHA = " + alpha);
		return alpha;
	}

	public int getColor() {
		this.color = AppPreferences.getInstance(this).getColor();
		return color;
	}

	public void saveInt(String key, int value) {
		AppPreferences.getInstance(this).putInt(key, value);
	}

	public int getInt(String key) {
		return AppPreferences.getInstance(this).getInt(key);
	}

	public void saveList(String key, ArrayList<IconItem> list) {
		ListLogger.logItems("SAVELIST", list);

		// Main and setting slots are stored as action ids, with an empty slot written as 0.
		// rebuildLists turns 0 back into a null slot, so slot positions survive a round trip.
		if (key.equals("list_main")
				|| key.equals("list_setting")) {
			ArrayList<Integer> saved = new ArrayList<Integer>();
			for (IconItem item : list) {
				saved.add(item == null ? 0 : item.getActionId());
			}
			AppPreferences.getInstance(this).putString(key, new Gson().toJson(saved));
		} else if (key.equals("list_favor")) {
			ArrayList<String> saved = new ArrayList<String>();
			for (IconItem item : list) {
				saved.add(item.getDescription());
			}
			AppPreferences.getInstance(this).putString(key, new Gson().toJson(saved));
		}
	}

	public void markAdsClicked() {
		editor.putBoolean("click_ads2", true);
		editor.commit();
	}

	public void incrementLaunchCount() {
		// The count is reread from prefs first, so the increment builds on the persisted value
		// rather than the cached field, and commit writes it synchronously.
		launchCount = getLaunchCount();
		launchCount++;
		editor.putInt("share_pre_launch3", launchCount);
		editor.commit();
	}

	public int getLaunchCount() {
		this.launchCount = prefs.getInt("share_pre_launch3", 0);
		return launchCount;
	}

	/**
	 * Looks up a drawable by name at runtime. getIdentifier returns 0 when no such resource
	 * exists.
	 */
	public int getDrawableId(String prefix) {
		return getResources().getIdentifier(prefix, "drawable", getPackageName());
	}

	public ArrayList<Integer> getThemeIconIds() {
		ArrayList<Integer> themeList = new ArrayList<Integer>();
		themeList.add(R.drawable.theme_red);
		themeList.add(R.drawable.theme_blue);
		themeList.add(R.drawable.theme_aqua_blue);
		themeList.add(R.drawable.theme_orange);
		for (int i = 1; i <= 35; i++) {
			// Names are zero-padded to two digits, so i=7 gives "ic_main_icon_07". A missing
			// drawable still adds a 0 entry, which keeps positions aligned with the theme index.
			String prefix = "ic_main_icon_" + String.format("%02d", i);
			int id = getDrawableId(prefix);
			themeList.add(id);
		}
		return themeList;
	}

	public Integer[] getBackgroundColors() {
		int[] colors = getResources().getIntArray(R.array.backgoundlist);
		Integer[] backgoundlist = new Integer[colors.length];
		int index = 0;
		for (int colorValue : colors) {
			backgoundlist[index] = colorValue;
			index++;
		}
		return backgoundlist;
	}

	/**
	 * These getters return the live lists. rebuildLists clears and refills them in place, so
	 * callers holding a reference see the new contents.
	 */
	public ArrayList<IconItem> getMainShortcuts() {
		return this.mainShortcuts;
	}

	public ArrayList<IconItem> getSettingShortcuts() {
		return this.settingShortcuts;
	}

	public ArrayList<IconItem> getAppItems() {
		return this.appItems;
	}

	public void loadLists() {
		this.appItems.clear();
		this.mainShortcuts.clear();

		// A -1 theme index or one_click value is treated as settings never initialised.
		if (getThemeIndex() == -1) {
			AppPreferences.getInstance(this).initDefaults();
		}
		if (AppPreferences.getInstance(this).getInt("one_click") == -1) {
			AppPreferences.getInstance(this).initOneClick();
		}

		TypeToken<ArrayList<Integer>> intToken = new TypeToken<ArrayList<Integer>>() {
		};
		Type intListType = intToken.getType();
		TypeToken<ArrayList<String>> stringToken = new TypeToken<ArrayList<String>>() {
		};
		Type stringListType = stringToken.getType();

		String listMainJson = AppPreferences.getInstance(this).getString("list_main");
		String listSettingJson = AppPreferences.getInstance(this).getString("list_setting");
		String listFavorJson = AppPreferences.getInstance(this).getString("list_favor");

		// A missing main list is taken as first run. Defaults are appended to the current id and
		// package lists and persisted under all three keys. Otherwise the three lists are replaced
		// by the stored JSON.
		if (listMainJson == null) {
			initDefaultMainIds();
			AppPreferences.getInstance(this).putString("list_main",
					new Gson().toJson(mainIds));
			AppPreferences.getInstance(this).putString("list_setting",
					new Gson().toJson(settingIds));
			AppPreferences.getInstance(this).putString("list_favor",
					new Gson().toJson(packageNames));
		} else {
			this.mainIds = new Gson().fromJson(listMainJson, intListType);
			this.settingIds = new Gson().fromJson(listSettingJson, intListType);
			// Gson returns null for a null string, and rebuildLists handles a null package list.
			this.packageNames = new Gson().fromJson(listFavorJson, stringListType);
		}
		rebuildLists();
	}

	public void rebuildLists() {
		this.mainShortcuts.clear();
		this.settingShortcuts.clear();
		appItems.clear();

		if (this.packageNames == null) {
			// When favourites could not be loaded, defaults are rebuilt in memory only and are not
			// saved here.
			this.packageNames = new ArrayList<String>(8);
			initDefaultPackageNames();
		}

		for (String pa : this.packageNames) {
			// A null entry marks an empty favourite slot and is shown as the add button.
			if (pa == null) {
				appItems.add(ButtonRegistry.addButton);
			} else if (pa.equals("1014")) {
				appItems.add(ButtonRegistry.lookupBack);
			} else {
				ApplicationInfo applicationInfo = null;
				// An uninstalled or unknown package throws NameNotFoundException. Such a slot
				// falls back to the add button, so the item count always matches packageNames.
				try {
					applicationInfo = packageManager.getApplicationInfo(pa, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (applicationInfo != null) {
					String appName = applicationInfo.loadLabel(packageManager).toString();
					appItems.add(new IconItem(2000, appName,
							applicationInfo.loadIcon(packageManager),
							1, pa));
				} else {
					appItems.add(ButtonRegistry.addButton);
				}
			}
		}

		// A zero id marks an empty slot
		for (int id : mainIds) {
			if (id == 0) {
				mainShortcuts.add(null);
			} else {
				mainShortcuts.add(ButtonRegistry.buildIdMap().get(id));
			}
		}

		for (int id : settingIds) {
			if (id == 0) {
				settingShortcuts.add(null);
			} else {
				settingShortcuts.add(ButtonRegistry.buildIdMap().get(id));
			}
		}
	}

	public void initDefaultMainIds() {
		// The lists start empty, so these indexed inserts fill positions 0 to 5 for main and 0 to
		// 6 for settings, in display order.
		mainIds.add(0, 1018);
		mainIds.add(1, 1001);
		mainIds.add(2, 1002);
		mainIds.add(3, 1000);
		mainIds.add(4, 1012);
		mainIds.add(5, 1003);

		settingIds.add(0, 1005);
		settingIds.add(1, 1008);
		settingIds.add(2, 1017);
		settingIds.add(3, 1010);
		settingIds.add(4, 1016);
		settingIds.add(5, 1015);
		settingIds.add(6, 1011);

		initDefaultPackageNames();
	}

	public void initDefaultPackageNames() {
		// Eight empty favourite slots, then the "1014" marker at index 8, which rebuildLists
		// renders as the back button in the last position.
		packageNames.add(0, null);
		packageNames.add(1, null);
		packageNames.add(2, null);
		packageNames.add(3, null);
		packageNames.add(4, null);
		packageNames.add(5, null);
		packageNames.add(6, null);
		packageNames.add(7, null);
		packageNames.add(8, "1014");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The registry is initialised first, because rebuildLists reads its shared buttons and id
		// map.
		ButtonRegistry.init(this);

		prefs = getSharedPreferences("share_pre", MODE_PRIVATE);
		editor = prefs.edit();
		packageManager = getPackageManager();
		// Primes the cached launch count from storage.
		getLaunchCount();
	}
}
