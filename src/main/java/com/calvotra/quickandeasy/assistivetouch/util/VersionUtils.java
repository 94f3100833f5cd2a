package com.calvotra.quickandeasy.assistivetouch.util;

import android.os.Build;

public class VersionUtils {

    /**
     * Checks if Oreo or later.
     *
     * @return true on Oreo or later
     */
    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Checks if Marshmallow or later.
     *
     * @return true on Marshmallow or later
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
