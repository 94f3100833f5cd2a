package com.calvotra.quickandeasy.assistivetouch.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility service behind the home, back, recents, notifications and power shortcuts.
 * AsEasyTouchService calls performGlobalAction on instance, which is set only while the system
 * has this service connected.
 */
public class AsNavigationService extends AccessibilityService {
    public static AsNavigationService instance;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
