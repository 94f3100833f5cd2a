/*
 * A panel settings screen with a toolbar up button, a banner, and a ViewPager whose fragment pages
 * come from PanelPagerAdapter, opened on the first page. Up navigation is routed through
 * onBackPressed, so leaving by either route finishes the activity and plays the same exit slide.
 */
package com.calvotra.quickandeasy.assistivetouch.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.activity.panel.PanelPagerAdapter;
import com.calvotra.quickandeasy.assistivetouch.animation.ActivityTransitions;
import com.calvotra.quickandeasy.assistivetouch.util.AdHelper;

public class AsPanelSettingActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private PanelPagerAdapter panelAdapter;

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up event as handled after onBackPressed has already finished
        // the activity.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super finishes the activity, pairing with the enterSlide the main screen uses
        // when opening this one.
        ActivityTransitions.exitSlide(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel_setting_layout);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        new AdHelper(this).showBanner();

        viewPager = findViewById(R.id.setting_layout_viewpager);
        // The adapter gets the support fragment manager, so its pages are managed as fragments of
        // this activity.
        panelAdapter = new PanelPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(panelAdapter);
        viewPager.setCurrentItem(0);
    }
}
