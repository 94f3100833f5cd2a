/*
 * Logs a list's size at error level, then each non-null item's action id and name at debug level,
 * all under the tag "TEST"; null entries are skipped.
 */
package com.calvotra.quickandeasy.assistivetouch.util;

import android.util.Log;

import com.calvotra.quickandeasy.assistivetouch.model.IconItem;

import java.util.ArrayList;

public class ListLogger {
    public static void logItems(String tag, ArrayList<IconItem> list) {
        Log.e("TEST", tag + " SIZE: " + list.size());
        for (IconItem iconItem : list) {
            if (iconItem != null)
                Log.d("TEST", "List: id = " + iconItem.getActionId() + " " + iconItem.getName());
        }
    }
}
