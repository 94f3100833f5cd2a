/*
 * Steps the screen brightness through three fixed manual levels and automatic mode by writing
 * system settings, and opens the display settings screen. cycleBrightness is the public entry
 * point. The private readers and writers wrap Settings.System, and they treat a missing setting as
 * manual mode or as brightness 0.
 */
package com.calvotra.quickandeasy.assistivetouch.device;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;


public class Brightness {
    private Context context;

    public Brightness(Context context) {
        this.context = context;
    }

    private void setBrightness(int newValue) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, newValue);
    }

    private void setAutoMode(boolean auto) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                auto ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    private boolean isAutoMode() {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private int getBrightness() {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // A missing value reads as 0, so the next cycle sets 63.
            return 0;
        }
    }

    /**
     * The cycle goes auto → 63 (returns 1) → 153 (2) → 255 (3) → auto (0). A manual value between
     * levels jumps to the next one up: for example, 100 becomes 153 and the method returns 2. At
     * 255 or above, auto mode is switched on and the manual level is left as it was.
     */
    public int cycleBrightness(){
        if (isAutoMode()){
            setAutoMode(false);
            setBrightness(63);
            return 1;
        }
        int b=getBrightness();
        Log.d("TEST", "Brightness: " + b);
        if (b<63){
            setBrightness(63);
            return 1;
        }else if (b<153){
            setBrightness(153);
            return 2;
        }else if (b<255){
            setBrightness(255);
            return 3;
        }else{
            setAutoMode(true);
            return 0;
        }
    }

    public void openSettings() {
        try {
            Intent intent=new Intent(Settings.ACTION_DISPLAY_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
