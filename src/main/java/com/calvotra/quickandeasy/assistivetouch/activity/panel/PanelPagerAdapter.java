/*
 * Feeds the panel ViewPager two PanelFragment pages, passing each its number through the page
 * argument: position 0 is the main list and 1 is the setting list. getItem builds a new fragment
 * whenever the pager asks for one.
 */
package com.calvotra.quickandeasy.assistivetouch.activity.panel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class PanelPagerAdapter extends FragmentStatePagerAdapter {

    public PanelPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * POSITION_NONE tells the pager that every page is stale, so notifyDataSetChanged recreates
     * all fragments and they read their lists again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        PanelFragment panelFragment = new PanelFragment();
        Bundle args = new Bundle();
        args.putInt("page", position);
        panelFragment.setArguments(args);
        return panelFragment;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
