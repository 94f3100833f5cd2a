package com.calvotra.quickandeasy.assistivetouch.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that the Lock shortcut needs for lockNow. Its only policy is force-lock, in
 * res/xml/device_admin.xml.
 */
public class AsEasyTouchDeviceAdminReceiver extends DeviceAdminReceiver {
}
