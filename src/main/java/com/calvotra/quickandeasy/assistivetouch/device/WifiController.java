package com.calvotra.quickandeasy.assistivetouch.device;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class WifiController {

	// Context
	private Context context;

	// Wifi Manager
	private WifiManager wifiManager;

	/**
	 * Constructor
	 * 
	 * @param c
	 *            Context
	 */
	public WifiController(Context c) {
		context = c;
		wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Is wifi enabled
	 * 
	 * @return 1 when wifi is enabled, 0 otherwise
	 */
	public int isWifiEnabled() {
		// Returns 1 or 0 rather than a boolean, matching the int argument of setWifiEnabled.
		return wifiManager.isWifiEnabled() ? 1 : 0;
	}

	/**
	 * Set wifi enabled/disabled
	 * 
	 * @param enabled
	 *            0 to disable, other to enable
	 */
	public void setWifiEnabled(int enabled) {
		// Any nonzero value enables, e.g. 1, 2 or -1; only 0 disables.
		wifiManager.setWifiEnabled(enabled != 0);
	}

	/**
	 * Open wifi settings
	 */
	public void openWifiSettings() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		// Needed because the stored context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
