/*
 * Starts another installed app by package name through the package manager's launch intent, and
 * returns whether the start succeeded.
 */
package com.calvotra.quickandeasy.assistivetouch.device;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.calvotra.quickandeasy.assistivetouch.util.ToastUtils;

public class AppLauncher {
	Context context;

	PackageManager packageManager;

	public AppLauncher(Context context) {
		this.context = context;
		packageManager = context.getPackageManager();
	}

	/**
	 * Launch application
	 * 
	 * @param packageName
	 *            application to launch
	 * @return true if launch is successful, false otherwise
	 */
	public boolean launchApp(String packageName) {
		// Null means the package has no launchable activity or is not installed; that case returns
		// false without any message.
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);

		if (intent == null) {
			return false;
		} else {
			try {
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				// Only this failure path shows a toast.
				ToastUtils.showToast(context, "Not found",
						Toast.LENGTH_SHORT);
				return false;
			}
		}
	}
}
