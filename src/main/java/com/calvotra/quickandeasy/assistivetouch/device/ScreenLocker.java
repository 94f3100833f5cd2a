package com.calvotra.quickandeasy.assistivetouch.device;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.calvotra.quickandeasy.assistivetouch.activity.AsDeviceAdminActivity;
import com.calvotra.quickandeasy.assistivetouch.activity.AsScreenOffActivity;
import com.calvotra.quickandeasy.assistivetouch.preferences.LockDelaySettings;
import com.calvotra.quickandeasy.assistivetouch.service.AsEasyTouchDeviceAdminReceiver;
import com.calvotra.quickandeasy.assistivetouch.util.PermissionUtils;

public class ScreenLocker {

	// Device manager
	private DevicePolicyManager devicePolicyManager;

	// Device admin receiver component
	private ComponentName adminComponent;

	// Context
	private Context context;

	public ScreenLocker(Context c) {
		context = c;
	}

	/**
	 * Lock screen
	 * Without lock delay, the screen is locked through the device admin,
	 * which is requested first if it is not active yet. With lock delay,
	 * the screen-off activity is started once the write settings
	 * permission has been granted.
	 */
	public void lockScreen() {
		Intent intent;
		// Lock delay defaults to enabled, so the screen-off activity path is taken unless it was
		// switched off.
		if (!LockDelaySettings.isLockDelayEnabled(context)) {
			devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			adminComponent = new ComponentName(context, AsEasyTouchDeviceAdminReceiver.class);
			if (devicePolicyManager.isAdminActive(adminComponent)) {
				try {
					// lockNow throws SecurityException when the admin lacks the force-lock policy;
					// it is logged and the screen stays on.
					devicePolicyManager.lockNow();
					return;
				} catch (SecurityException e) {
					e.printStackTrace();
					return;
				}
			} else {
				// This call does not lock; it only opens the admin request screen.
				intent = new Intent(context, AsDeviceAdminActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		} else {
			if (!PermissionUtils.canWriteSettings(context)) {
				// Returns without locking; the screen-off activity is only started once the
				// permission is held.
				PermissionUtils.openWriteSettings(context);
				return;
			}
			intent = new Intent(context, AsScreenOffActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
