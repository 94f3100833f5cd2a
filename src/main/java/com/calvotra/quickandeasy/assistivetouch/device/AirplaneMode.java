/*
 * Reads whether airplane mode is on and opens the system airplane-mode settings screen; nothing
 * here changes the setting itself.
 */
package com.calvotra.quickandeasy.assistivetouch.device;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.calvotra.quickandeasy.assistivetouch.util.ToastUtils;

public class AirplaneMode {
    private Context context;

    public AirplaneMode(Context context) {
        this.context = context;
    }

    public boolean isAirplaneModeOn() {
        // A missing value defaults to 0, and any nonzero value counts as on.
        return (Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
    }

    public void open() {
        try {
            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            // The flag is needed because the activity is started from a plain Context. A device
            // without this screen gets a short toast instead.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context, "This device is not supported!", Toast.LENGTH_SHORT);
        }

    }
}
