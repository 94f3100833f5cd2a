/*
 * Starts AsEasyTouchService with the start-foreground action for any broadcast this receiver gets,
 * since the intent's action is never checked. It uses startForegroundService on Oreo and later and
 * startService before.
 */
package com.calvotra.quickandeasy.assistivetouch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvotra.quickandeasy.assistivetouch.util.VersionUtils;

public class AsAutoStart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, AsEasyTouchService.class);
        service.setAction("com.calvotra.quickandeasy.assistivetouch.foregroundservice.action.startforeground");
        if (VersionUtils.isOreoOrLater()) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }

}
