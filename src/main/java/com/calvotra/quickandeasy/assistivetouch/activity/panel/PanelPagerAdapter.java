package com.calvotra.quickandeasy.assistivetouch.activity.panel;

import android.os.Bundle;
import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.r;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Two pages: position 0 is the main panel and 1 is the setting panel.
 */
public class PanelPagerAdapter extends r {

    public PanelPagerAdapter(m fm) {
        super(fm);
    }

    @Override
    public int a(Object object) {
        return -2;
    }

    @Override
    public h a(int position) {
        PanelFragment panelFragment = new PanelFragment();
        Bundle args = new Bundle();
        // The position becomes the fragment's "page" argument, so positions must match
        // PanelFragment's page numbers.
        args.putInt("page", position);
        panelFragment.b(args);
        return panelFragment;
    }

    @Override
    public void a(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int b() {
        return 2;
    }
}
