/*
 * Static helpers for permission checks and for opening the system screen where the user lets this
 * app change system settings. canWriteSettings treats versions before Marshmallow as always
 * allowed, since that right is only asked for at runtime from then on. hasPermission compares the
 * self-check result with PERMISSION_GRANTED.
 */
package com.calvotra.quickandeasy.assistivetouch.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

public class PermissionUtils {
    public static void openWriteSettings(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // Needed because the context may be a service or other non-activity context, from which an
        // activity can only be started as a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Checks if KitKat or later.
     *
     * @return true on KitKat or later
     */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;

        } else {
            return false;
        }
    }

    public static boolean canWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                return false;
            }
        }
        return true;
    }
    public static boolean isFingerprintAvailable(Context context) {
        // Both checks must pass: detected hardware alone is not enough without at least one
        // enrolled fingerprint.
        FingerprintManagerCompat compat = FingerprintManagerCompat.from(context);
        return compat.isHardwareDetected() && compat.hasEnrolledFingerprints();
    }
}
