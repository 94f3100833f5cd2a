package com.calvotra.quickandeasy.assistivetouch.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Turns the screen off without device admin, so fingerprint unlock keeps working: it sets the
 * shortest screen-off timeout and shows a black window at the lowest brightness. When the screen
 * goes off, or the user touches it, the kept timeout is put back and it finishes. Needs
 * write-settings access, which ScreenLocker checks first.
 */
public class AsScreenOffActivity extends Activity {
    private int keptTimeout;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restoreAndFinish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keptTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        // The system raises 0 to its own minimum timeout.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);

        View black = new View(this);
        black.setBackgroundColor(Color.BLACK);
        setContentView(black);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
        getWindow().setAttributes(attributes);

        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        restoreAndFinish();
        return true;
    }

    private void restoreAndFinish() {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, keptTimeout);
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }
}
