package com.calvotra.quickandeasy.assistivetouch.device;

import android.content.Context;
import android.provider.Settings;


public class RotationSetting {
    private Context context;

    /**
     * Constructor
     * @param c Context
     */
    public RotationSetting(Context c) {
        context = c;
    }

    /**
     * Get if auto rotation is enabled.
     * @return Real mode: 0 for off, 1 for on
     */
    public int getAutoRotation() {
        int mode = 0;
        try {
            // A missing setting leaves mode at 0, so it reads as off.
            mode = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return mode;
    }

    /**
     * Set auto rotation setting.
     * @param mode Real operation mode: 0 for off, 1 for on
     */
    public void setAutoRotation(int mode) {
        // Writing system settings needs the write-settings permission; the value is stored
        // unchecked, so pass only 0 or 1.
        Settings.System.putInt(
                context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION,
                mode);
    }
}
