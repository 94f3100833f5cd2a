package com.calvotra.quickandeasy.assistivetouch.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.preferences.PreferenceHelper;

/**
 * Tells the user that Lock uses device administrator rights. AsMainActivity opens it on every
 * launch until it is accepted; leaving it any other way stores nothing.
 */
public class AsDeviceAdminNoticeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_admin_notice);

        findViewById(R.id.device_admin_notice_accept).setOnClickListener(v -> {
            PreferenceHelper.getInstance(this).putBoolean("isAccept", true);
            finish();
        });
    }
}
