package com.calvotra.quickandeasy.assistivetouch.view.floating;

import android.view.View;

import com.calvotra.quickandeasy.assistivetouch.model.IconItem;

/**
 * Receives the taps and long presses on the popup panel's items.
 */
public interface ActionClickListener {
    void onItemClick(View view, IconItem actionInfo, int position);

    void onItemLongClick(View view, IconItem actionInfo, int position);
}
