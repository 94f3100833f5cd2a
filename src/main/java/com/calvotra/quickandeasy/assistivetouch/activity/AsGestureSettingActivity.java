/*
 * Shows the action bound to each of three gestures (single tap, double tap, long press) and lets
 * the user change it. onCreate loads the application's lists, reads each gesture's saved action id
 * and looks its name up in ButtonRegistry.buildIdMap(). Tapping a row opens ActionListDialog with
 * that row's view id. The dialog hands the id back with a position in
 * ButtonRegistry.buildCompactList(), and the picked item's name is shown and its action id saved
 * under the gesture's key. After each pick a start intent goes to AsEasyTouchService, but only
 * when AsMainActivity reports the service enabled.
 */
package com.calvotra.quickandeasy.assistivetouch.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotra.quickandeasy.assistivetouch.AsEasyTouchApplication;
import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.animation.ActivityTransitions;
import com.calvotra.quickandeasy.assistivetouch.dialog.ActionListDialog;
import com.calvotra.quickandeasy.assistivetouch.menu.ButtonRegistry;
import com.calvotra.quickandeasy.assistivetouch.model.IconItem;
import com.calvotra.quickandeasy.assistivetouch.service.AsEasyTouchService;
import com.calvotra.quickandeasy.assistivetouch.util.AdHelper;

import java.util.HashMap;

/**
 * Lets the user pick the action for single tap, double tap and long press. Each choice is saved by
 * the action's id.
 */
public class AsGestureSettingActivity extends AppCompatActivity {
    /**
     * The three row value texts are bound in onCreate and rewritten by the dialog callback
     * whenever their gesture gets a new action.
     */
    private TextView oneClickText;
    private TextView doubleClickText;
    private TextView longPressText;
    /**
     * This is set in onCreate, so the click listener can only use it after onCreate has run.
     */
    private AsEasyTouchApplication application;
    private HashMap<Integer, String> speedNames = new HashMap<>();

    /**
     * One listener serves all three rows and tells them apart only by the view id of the row that
     * was tapped.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gesture_click_container:
                case R.id.gesture_double_click_container:
                case R.id.gesture_long_click_container:
                    // The row's view id goes into the dialog and comes back as the id argument of
                    // the listener, so the inner switch matches on the same three container ids.
                    ActionListDialog actionDialog = new ActionListDialog(AsGestureSettingActivity.this, v.getId());
                    actionDialog.setOnDismissListener(dialog -> {
                    });
                    // Stores the chosen action for the gesture whose row opened the dialog
                    actionDialog.setListener((id, position) -> {
                        // The position must index the list in the same order the dialog showed it,
                        // because the item is fetched again from a freshly built compact list.
                        IconItem iconItem = ButtonRegistry.buildCompactList().get(position);
                        switch (id) {
                            case R.id.gesture_click_container:
                                oneClickText.setText(iconItem.getName());
                                // The action id saved here is the key onCreate later looks up in
                                // ButtonRegistry.buildIdMap(). Both registries must agree on ids.
                                application.saveInt("one_click", iconItem.getActionId());
                                break;
                            case R.id.gesture_double_click_container:
                                doubleClickText.setText(iconItem.getName());
                                application.saveInt("double_click", iconItem.getActionId());
                                break;
                            case R.id.gesture_long_click_container:
                                longPressText.setText(iconItem.getName());
                                application.saveInt("long_press", iconItem.getActionId());
                                break;
                        }
                        // This runs after any of the three cases, once the new value has been
                        // stored.
                        startEasyTouchService();
                    });
            }
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow is routed through the back handling, and returning true marks the
        // navigation as handled.
        onBackPressed();
        ActivityTransitions.exitSlide(AsGestureSettingActivity.this);
        return true;
    }

    /**
     * The shared regular typeface from AsMainActivity goes on both the label and the value text of
     * every row, so it must already be set when this runs.
     */
    public void applyTypeface() {
        TextView textView = findViewById(R.id.gesture_click_tv_first);
        textView.setTypeface(AsMainActivity.regularTypeface);

        textView = findViewById(R.id.gesture_click_tv_second);
        textView.setTypeface(AsMainActivity.regularTypeface);

        textView = findViewById(R.id.gesture_double_click_tv_first);
        textView.setTypeface(AsMainActivity.regularTypeface);

        textView = findViewById(R.id.gesture_double_click_tv_second);
        textView.setTypeface(AsMainActivity.regularTypeface);

        textView = findViewById(R.id.gesture_long_click_tv_first);
        textView.setTypeface(AsMainActivity.regularTypeface);

        textView = findViewById(R.id.gesture_long_click_tv_second);
        textView.setTypeface(AsMainActivity.regularTypeface);
    }

    public void startEasyTouchService() {
        // When the service is not enabled, the new choice is still saved but no intent is sent.
        if (AsMainActivity.isServiceEnabled(AsGestureSettingActivity.this)) {
            Intent serviceIntent = new Intent(AsGestureSettingActivity.this, AsEasyTouchService.class);
            // The service reads this action string to choose how it starts, here the foreground
            // start path.
            serviceIntent.setAction("com.calvotra.quickandeasy.assistivetouch.foregroundservice.action.startforeground");
            startService(serviceIntent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.exitSlide(AsGestureSettingActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_setting_layout);
        new AdHelper(this).showBanner();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The cast only works when the manifest declares AsEasyTouchApplication as the application
        // class. Otherwise it throws ClassCastException.
        application = (AsEasyTouchApplication) getApplicationContext();
        // Writes the default gestures on a first run, before the service has ever loaded them.
        application.loadLists();

        speedNames.put(1, getString(R.string.str_anim_speed_smooth));
        speedNames.put(2, getString(R.string.str_anim_speed_normal));
        speedNames.put(3, getString(R.string.str_anim_speed_quick));

        View clickItem = findViewById(R.id.gesture_click_container);
        clickItem.setOnClickListener(clickListener);

        View doubleClickItem = findViewById(R.id.gesture_double_click_container);
        doubleClickItem.setOnClickListener(clickListener);

        View longClickItem = findViewById(R.id.gesture_long_click_container);
        longClickItem.setOnClickListener(clickListener);

        oneClickText = findViewById(R.id.gesture_click_tv_second);
        doubleClickText = findViewById(R.id.gesture_double_click_tv_second);
        longPressText = findViewById(R.id.gesture_long_click_tv_second);

        // Each saved id must be a key in buildIdMap(). A missing id yields null, and calling
        // getName() on it throws.
        oneClickText.setText(ButtonRegistry.buildIdMap().get(application.getInt("one_click")).getName());
        doubleClickText.setText(ButtonRegistry.buildIdMap().get(application.getInt("double_click")).getName());
        longPressText.setText(ButtonRegistry.buildIdMap().get(application.getInt("long_press")).getName());

        ImageView icon = findViewById(R.id.gesture_click_icon);
        // MULTIPLY tints each gesture icon with icon_blue while keeping its shape and shading.
        icon.setColorFilter(getResources().getColor(R.color.icon_blue), PorterDuff.Mode.MULTIPLY);

        icon = findViewById(R.id.gesture_double_click_icon);
        icon.setColorFilter(getResources().getColor(R.color.icon_blue), PorterDuff.Mode.MULTIPLY);

        icon = findViewById(R.id.gesture_long_click_icon);
        icon.setColorFilter(getResources().getColor(R.color.icon_blue), PorterDuff.Mode.MULTIPLY);

        // This runs last because the TextViews it styles exist only once setContentView has
        // inflated the layout.
        applyTypeface();
    }
}
