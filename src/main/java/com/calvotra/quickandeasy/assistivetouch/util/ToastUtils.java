/*
 * Keeps one static Toast so repeated calls replace the shown text instead of queueing new toasts.
 * The first call's context, duration and placement, 130 pixels above the bottom, stay fixed for
 * all later calls, since only the text is updated.
 */
package com.calvotra.quickandeasy.assistivetouch.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;

    public static void showToast(Context context, String message, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, message, duration);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 130);
        } else {
            toast.setText(message);
        }
        toast.show();
    }
}
