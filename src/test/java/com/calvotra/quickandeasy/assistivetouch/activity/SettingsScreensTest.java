/*
 * Tests three settings screens (the panel, the gestures and the display). Each test clicks a row,
 * picks from the latest dialog's grid, then checks the visible label and the value saved in the
 * application. The helpers must run in order: pick(...) reads whatever dialog the click before it
 * opened. serviceRunning() decides whether a change restarts AsEasyTouchService, so the panel test
 * checks for no restart first and sets it afterwards. The display test also delivers the restart
 * intent to a live service and measures the floating button it rebuilds.
 */
package com.calvotra.quickandeasy.assistivetouch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvotra.quickandeasy.assistivetouch.AsEasyTouchApplication;
import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.preferences.AppPreferences;
import com.calvotra.quickandeasy.assistivetouch.service.AsEasyTouchService;
import com.calvotra.quickandeasy.assistivetouch.service.FloatingButtonTest;
import com.calvotra.quickandeasy.assistivetouch.view.floating.FloatingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private static final String START = "com.calvotra.quickandeasy.assistivetouch.foregroundservice.action.startforeground";

    /**
     * Shared by every helper below. Both the started services and the fake running-service list
     * are read from and written to this application.
     */
    private final AsEasyTouchApplication app = (AsEasyTouchApplication) RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() {
        // Clears the cached singleton, so the next getInstance builds a fresh AppPreferences for
        // this test's application instead of reusing saved values.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
    }

    private void pick(int position) {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.select_action_gv_icon);
        // The view argument is null and the id equals the position. The grid belongs to the most
        // recent dialog, so this must follow the click that opened the picker.
        grid.performItemClick(null, position, position);
    }

    private void serviceRunning() {
        // Fakes the ActivityManager's running-service list so that AsEasyTouchService appears to
        // be running.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, AsEasyTouchService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    private Intent nextStartedService() {
        return shadowOf(app).getNextStartedService();
    }

    private View page(AsPanelSettingActivity activity, int page) {
        // Each fragment is matched by its "page" argument, so every fragment here must carry
        // arguments. If no fragment matches, the AssertionError below fails the test.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("page") == page) return f.getView();
        }
        throw new AssertionError("page " + page + " not shown");
    }

    @Test
    public void panelSettingsPickReplacesSlotSavesAndRestartsRunningService() {
        AsPanelSettingActivity activity = Robolectric.buildActivity(AsPanelSettingActivity.class).setup().get();
        // Runs the pending main-looper work before the pages are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View main = page(activity, 0);
        View setting = page(activity, 1).findViewById(R.id.popup_setting_container);
        assertEquals("1/2 MAIN", ((TextView) main.findViewById(R.id.panel_fragment_tv_title)).getText().toString());
        assertEquals("2/2 SETTING", ((TextView) page(activity, 1).findViewById(R.id.panel_fragment_tv_title)).getText().toString());

        // The row menu_sub_2 maps to list index 1: the assertion further down expects 1019 at
        // getSettingShortcuts().get(1).
        setting.findViewById(R.id.menu_sub_2_container).performClick();
        pick(2);
        assertEquals("Recent", ((TextView) setting.findViewById(R.id.menu_tv_2)).getText().toString());
        // No restart is queued, because the service is not yet reported as running.
        assertNull(nextStartedService());

        serviceRunning();
        // Slot 1 of the main page maps to index 0, which is why get(0) is expected to be 1000
        // ("Home") after the lists are reloaded.
        main.findViewById(R.id.menu_sub_1_container).performClick();
        pick(1);
        assertEquals("Home", ((TextView) main.findViewById(R.id.menu_tv_1)).getText().toString());
        Intent restart = nextStartedService();
        assertEquals(AsEasyTouchService.class.getName(), restart.getComponent().getClassName());
        assertEquals(START, restart.getAction());

        // Reloads the shortcut lists from what the screen saved, so the ids below show what was
        // persisted, not only what is on screen.
        app.loadLists();
        assertEquals(1019, app.getSettingShortcuts().get(1).getActionId());
        assertEquals(1000, app.getMainShortcuts().get(0).getActionId());
        assertEquals(1001, app.getMainShortcuts().get(1).getActionId());
    }

    @Test
    public void gestureSettingsPicksAreShownAndSaved() {
        AsGestureSettingActivity activity = Robolectric.buildActivity(AsGestureSettingActivity.class).setup().get();
        // The seven arrays line up by index, one column per gesture. For example, i = 2 clicks the
        // long-click row, picks grid position 10, and expects the label "Camera" and the id 1028
        // saved under "long_press".
        int[] rows = {R.id.gesture_click_container, R.id.gesture_double_click_container, R.id.gesture_long_click_container};
        int[] labels = {R.id.gesture_click_tv_second, R.id.gesture_double_click_tv_second, R.id.gesture_long_click_tv_second};
        String[] keys = {"one_click", "double_click", "long_press"};
        String[] defaults = {"Open Panel", "Recent", "Hide Button"};
        // These grid positions differ from the panel picker's: here "Home" is at position 3, while
        // the panel test picks it at position 1.
        int[] picks = {3, 9, 10};
        String[] names = {"Home", "Lock", "Camera"};
        int[] ids = {1000, 1002, 1028};
        for (int i = 0; i < 3; i++) {
            TextView label = activity.findViewById(labels[i]);
            assertEquals(defaults[i], label.getText().toString());
            activity.findViewById(rows[i]).performClick();
            pick(picks[i]);
            assertEquals(names[i], label.getText().toString());
            assertEquals(ids[i], app.getInt(keys[i]));
        }
    }

    @Test
    public void displaySettingsAreSavedAndResizeTheButton() {
        // Lets the service attach its floating button, which the end of this test measures.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<AsEasyTouchService> service = Robolectric.buildService(AsEasyTouchService.class,
                new Intent(app, AsEasyTouchService.class).setAction(START)).create().startCommand(0, 1);
        // Marks the service as running so that each display change queues a restart intent.
        serviceRunning();
        AsDisplaySettingActivity activity = Robolectric.buildActivity(AsDisplaySettingActivity.class).setup().get();
        activity.findViewById(R.id.display_setting_anim_20x_container).performClick();
        // Clicking the 20x row saves speed 3, and the 5x row saves speed 1.
        assertEquals(3, app.getAnimSpeed());
        assertTrue(((RadioButton) activity.findViewById(R.id.display_setting_anim_20x)).isChecked());
        activity.findViewById(R.id.display_setting_anim_5x_container).performClick();
        assertEquals(1, app.getAnimSpeed());

        SeekBar size = activity.findViewById(R.id.display_setting_seekbar_size);
        SeekBar alpha = activity.findViewById(R.id.display_setting_seekbar_alpha);
        size.setProgress(30);
        // setProgress does not call onStopTrackingTouch, so the listener is invoked directly. The
        // assertions show that saving happens there.
        activity.seekListener.onStopTrackingTouch(size);
        alpha.setProgress(80);
        activity.seekListener.onStopTrackingTouch(alpha);
        assertEquals(30, app.getIconSize());
        assertEquals(80, app.getAlpha());

        Intent restart = null;
        // Drains every queued start and keeps only the last one, so the newest saved settings are
        // what is delivered.
        for (Intent i = nextStartedService(); i != null; i = nextStartedService()) restart = i;
        assertEquals(START, restart.getAction());
        // Delivers the restart to the same service as start id 2, so it rebuilds the button from
        // the saved size and alpha.
        service.withIntent(restart).startCommand(0, 2);
        FloatingView button = FloatingButtonTest.button();
        // The expected size of 80 dp is converted to pixels with this display's density, so the
        // check holds on any configuration.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, app.getResources().getDisplayMetrics());
        assertEquals(px, button.getChildAt(0).getLayoutParams().width);
        assertEquals(px, button.getChildAt(0).getLayoutParams().height);
        // The expected value works out to 90 × 0.9 / 100 = 0.81, checked within 1e-4.
        assertEquals(90 * 0.9f / 100f, button.getAlpha(), 1e-4);
    }
}
