package com.calvotra.quickandeasy.assistivetouch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvotra.quickandeasy.assistivetouch.service.AsEasyTouchService;

/**
 * Brings the floating button back: sends the service its start action and closes, showing
 * nothing.
 */
public class AsShowIconActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, AsEasyTouchService.class);
        intent.setAction("com.calvotra.quickandeasy.assistivetouch.foregroundservice.action.startforeground");
        startService(intent);
        finish();
    }
}
