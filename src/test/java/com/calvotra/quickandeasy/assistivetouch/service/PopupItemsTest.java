/*
 * Exercises each kind of panel item through the helpers from FloatingButtonTest. Tests click a
 * slot by page and position, then read back device settings, the next started activity, toasts,
 * slot captions or whether the panel is still showing. Some tests pass two bracketed lists to
 * startService to change which items the slots hold before opening the panel. Covered are page
 * switching, Wi-Fi, Bluetooth, rotation and brightness toggles, the timeout seek bar, the torch,
 * ringer and volume, and items that open system screens. So are memory cleaning, accessibility
 * navigation and a favourites slot filled from AsAppActivity. The last test checks that the app
 * grid's list changes only through the main looper.
 */
package com.calvotra.quickandeasy.assistivetouch.service;

import static com.calvotra.quickandeasy.assistivetouch.service.FloatingButtonTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.device.MemoryCleaner;
import com.calvotra.quickandeasy.assistivetouch.activity.AsAppActivity;
import com.calvotra.quickandeasy.assistivetouch.activity.AsRequestPermissionActivity;
import com.calvotra.quickandeasy.assistivetouch.model.ShortcutItem;
import com.calvotra.quickandeasy.assistivetouch.preferences.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupItemsTest {
    @After
    public void tearDown() {
        resetSaved();
    }

    /**
     * Returns the text of the slot's second child, which these tests treat as its caption. The
     * slot must be a ViewGroup with a TextView at index 1, or the casts fail.
     */
    private static String label(MenuDialog panel, int container, int n) {
        return ((TextView) ((ViewGroup) slot(panel, container, n)).getChildAt(1)).getText().toString();
    }

    /** Main, setting and favourites pages as V(isible) or G(one). */
    private static String pages(MenuDialog panel) {
        StringBuilder s = new StringBuilder();
        // Order is fixed as main, setting, favourites, so "GVG" means only the setting page is
        // visible.
        for (int page : new int[]{MAIN, SETTING, FAVOR}) s.append(panel.findViewById(page).getVisibility() == View.VISIBLE ? 'V' : 'G');
        return s.toString();
    }

    /**
     * Consumes the next started activity and names it by its action when it has one, otherwise by
     * its component class. With no launch queued the intent is null and this throws, so call it
     * only when a launch is expected.
     */
    private static String opened() {
        Intent i = shadowOf(app()).getNextStartedActivity();
        return i.getAction() != null ? i.getAction() : i.getComponent().getClassName();
    }

    /**
     * Traces the page items. Main slot 2 opens settings (GVG), setting slot 7 returns to main
     * (VGG), main slot 6 opens favourites (GGV) and favourites slot 9 returns to main. The panel
     * never closes.
     */
    @Test
    public void pageItemsSwitchPages() {
        startService();
        MenuDialog panel = openPanel();
        slot(panel, MAIN, 2).performClick();
        assertEquals("GVG", pages(panel));
        slot(panel, SETTING, 7).performClick();
        assertEquals("VGG", pages(panel));
        slot(panel, MAIN, 6).performClick();
        assertEquals("GGV", pages(panel));
        slot(panel, FAVOR, 9).performClick();
        assertEquals("VGG", pages(panel));
        assertTrue(panel.isShowing());
    }

    @Test
    public void toggleItemsFlipDeviceState() throws Exception {
        // In this layout main slot 1 switches to the setting page, whose first four slots are
        // Wi-Fi, Bluetooth, rotation and brightness.
        startService("[1001,1002,1000,1012,1003,1018]", "[1005,1007,1008,1017,1016,1015,1011]");
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        ContentResolver cr = app().getContentResolver();
        boolean wifiOn = wifi.isWifiEnabled(), btOn = bt.isEnabled();
        MenuDialog panel = openPanel();
        slot(panel, MAIN, 1).performClick();
        // Two rounds of three clicks. After round 1, Wi-Fi and Bluetooth are the opposite of where
        // they started and rotation is 1. After round 2 both are back and rotation is 0, since
        // flips % 2 gives 1 and then 0.
        for (int flips = 1; flips <= 2; flips++) {
            for (int n = 1; n <= 3; n++) slot(panel, SETTING, n).performClick();
            assertEquals(wifiOn ^ (flips == 1), wifi.isWifiEnabled());
            assertEquals(btOn ^ (flips == 1), bt.isEnabled());
            assertEquals(flips % 2, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION));
        }
        List<Integer> levels = new ArrayList<>();
        // Four presses walk brightness through 63, 153 and 255 and then automatic mode, recorded
        // as -1 when SCREEN_BRIGHTNESS_MODE reads 1.
        for (int i = 0; i < 4; i++) {
            slot(panel, SETTING, 4).performClick();
            levels.add(Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0) == 1 ? -1
                    : Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
        }
        assertEquals(Arrays.asList(63, 153, 255, -1), levels);
        assertTrue(panel.isShowing());
    }

    @Test
    public void withoutBluetoothAndWithAnEmptyLastSlotThePanelStaysUp() {
        // With Bluetooth unsupported and 0 as the last setting entry, setting slot 7 is hidden.
        // Clicking setting slot 2 twice must still leave the panel up.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        startService("[1018,1001,1002,1000,1012,1003]", "[1005,1007,1008,1017,1016,1015,0]");
        MenuDialog panel = openPanel();
        slot(panel, MAIN, 2).performClick();
        assertEquals(View.GONE, panel.findViewById(SETTING).findViewById(R.id.menu_sub_7).getVisibility());
        slot(panel, SETTING, 2).performClick();
        slot(panel, SETTING, 2).performClick();
        assertTrue(panel.isShowing());
    }

    @Test
    public void timeoutBarLabelsAndSavesTheTimeout() {
        ServiceController<AsEasyTouchService> service = startService();
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        View popup = null;
        // Finds the brightness popup among the views the window manager holds by looking for the
        // timeout bar. The last match wins, and if none is attached, popup stays null and the next
        // line throws.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.main_popup_bright_control_sbtimeout) != null) popup = v;
        }
        SeekBar bar = popup.findViewById(R.id.main_popup_bright_control_sbtimeout);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand.
        // Progress 3 ends up as the "2 min" label and a 120000 ms timeout.
        bar.setProgress(3);
        service.get().seekBarListener.onStopTrackingTouch(bar);
        assertEquals("2 min", ((TextView) popup.findViewById(R.id.main_popup_bright_control_tvtimeout)).getText().toString());
        assertEquals(120000, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
    }

    @Test
    public void flashlightAsksForCameraThenSwitchesTheTorch() throws Exception {
        ServiceController<AsEasyTouchService> service = startService();
        CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        // Adds camera "0" with the torch off so the torch item has something to switch.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameras.setTorchMode("0", false);
        MenuDialog panel = openPanel();
        slot(panel, MAIN, 2).performClick();
        // Without the camera permission the torch item opens the request activity. Once idle, both
        // the panel and the floating button are gone.
        slot(panel, SETTING, 4).performClick();
        Intent ask = shadowOf(app()).getNextStartedActivity();
        assertEquals(AsRequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(Manifest.permission.CAMERA, ask.getStringExtra("permission_extra"));
        idle(0);
        assertFalse(panel.isShowing());
        assertNull(button());

        // After the grant and comeBack, the same item turns the torch on and a second press turns
        // it off. await polls because the switch is not checked as immediate.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.buildActivity(AsRequestPermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(15, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        comeBack(service);
        panel = openPanel();
        slot(panel, MAIN, 2).performClick();
        slot(panel, SETTING, 4).performClick();
        await(() -> shadowOf(cameras).getTorchMode("0"));
        slot(panel, SETTING, 4).performClick();
        await(() -> !shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void soundItemsNeedPolicyAccessThenChangeRingerAndVolume() {
        startService();
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        MenuDialog panel = openPanel();
        // Without notification policy access the ringer item opens the policy access settings and
        // leaves the ringer at normal.
        slot(panel, MAIN, 5).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, opened());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        panel = openPanel();
        List<Integer> modes = new ArrayList<>();
        // With access granted, three presses step from normal to vibrate, then silent, then
        // normal, and the caption follows the mode.
        for (int i = 0; i < 3; i++) {
            slot(panel, MAIN, 5).performClick();
            modes.add(audio.getRingerMode());
        }
        assertEquals(Arrays.asList(AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT,
                AudioManager.RINGER_MODE_NORMAL), modes);
        assertEquals("Normal", label(panel, MAIN, 5));

        slot(panel, MAIN, 2).performClick();
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
        // Starting from 3, volume up (setting slot 6) gives 4 and two volume downs (slot 5) give
        // 2, so each click moves one step. Long presses jump to the stream maximum and to 0.
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        slot(panel, SETTING, 6).performClick();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        slot(panel, SETTING, 5).performClick();
        slot(panel, SETTING, 5).performClick();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        slot(panel, SETTING, 6).performLongClick();
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_RING));
        slot(panel, SETTING, 5).performLongClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void screenItemsOpenTheirScreens() {
        startService("[1004,1006,1025,1028,1020,1001]", "[1005,1007,1008,1017,1016,1015,1011]");
        // Each row is page, slot, whether to long-press, and the expected action or class. The
        // data usage row expects an explicit settings activity class because that launch carries
        // no action.
        Object[][] cases = {
                {MAIN, 1, false, Settings.ACTION_LOCATION_SOURCE_SETTINGS},
                {MAIN, 1, true, Settings.ACTION_LOCATION_SOURCE_SETTINGS},
                {MAIN, 2, false, Settings.ACTION_AIRPLANE_MODE_SETTINGS},
                {MAIN, 3, false, "com.android.settings.Settings$DataUsageSummaryActivity"},
                {MAIN, 4, false, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA},
                {MAIN, 5, false, AsAppActivity.class.getName()},
                {MAIN, 6, true, Settings.ACTION_SETTINGS},
                {SETTING, 1, true, Settings.ACTION_WIFI_SETTINGS},
                {SETTING, 2, true, Settings.ACTION_BLUETOOTH_SETTINGS},
                {SETTING, 3, true, Settings.ACTION_DISPLAY_SETTINGS},
                {SETTING, 4, true, Settings.ACTION_DISPLAY_SETTINGS},
        };
        for (Object[] c : cases) {
            MenuDialog panel = openPanel();
            // In this layout a click on main slot 6 shows the setting page, while its long press
            // row opens system settings.
            if ((int) c[0] == SETTING) slot(panel, MAIN, 6).performClick();
            View item = slot(panel, (int) c[0], (int) c[1]);
            if ((boolean) c[2]) item.performLongClick(); else item.performClick();
            // Idling runs any posted launch and dismissal before the checks. Every row expects the
            // panel closed afterwards.
            idle(0);
            assertEquals(c[3], opened());
            assertFalse(panel.isShowing());
        }
    }

    @Test
    public void cleanPlaysRocketThenToasts() throws Exception {
        // Resetting MemoryCleaner.lastCleanTime to 0 makes the first press run the animation. The
        // second press, moments later, starts none but still closes the panel.
        MemoryCleaner.lastCleanTime = 0;
        startService("[1009,1001,1002,1000,1012,1003]", "[1005,1007,1008,1017,1016,1015,1011]");
        MenuDialog panel = openPanel();
        ViewGroup clean = (ViewGroup) slot(panel, MAIN, 1);
        clean.performClick();
        assertNotNull(clean.getChildAt(0).getAnimation());
        // At 100 ms the caption is hidden, and by 800 ms in total the panel has closed. The toast
        // comes later and is either the freed-RAM or the good-condition message.
        idle(100);
        assertEquals(View.GONE, clean.getChildAt(1).getVisibility());
        idle(700);
        assertFalse(panel.isShowing());
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Freed RAM: .*|Your phone is in good condition\\."));

        clean.getChildAt(0).clearAnimation();
        panel = openPanel();
        slot(panel, MAIN, 1).performClick();
        assertNull(clean.getChildAt(0).getAnimation());
        assertFalse(panel.isShowing());
    }

    @Test
    public void navigationItemsGoThroughTheAccessibilityService() throws Exception {
        startService("[1000,1022,1019,1018,1023,1003]", "[1005,1007,1008,1017,1016,1015,1011]");
        // Before the accessibility service is connected, the first item opens accessibility
        // settings and toasts a hint.
        slot(openPanel(), MAIN, 1).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, opened());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Turn on accessibility"));

        // Once connected, main slots 1 to 5 perform home, back, recents, notifications and power
        // dialog in that order. Each one closes the panel and starts no activity.
        ServiceController<AsNavigationService> nav = connectNavigation();
        for (int n = 1; n <= 5; n++) {
            MenuDialog panel = openPanel();
            slot(panel, MAIN, n).performClick();
            idle(0);
            assertFalse(panel.isShowing());
        }
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_BACK,
                AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS,
                AccessibilityService.GLOBAL_ACTION_POWER_DIALOG), shadowOf(nav.get()).getGlobalActionsPerformed());
        assertNull(shadowOf(app()).getNextStartedActivity());
        nav.destroy();
    }

    @Test
    public void favouriteSlotTakesPickedAppAndKeepsIt() throws Exception {
        // Registers a launchable app labelled Notes with the shadow package manager, so it appears
        // in the picker grid and can be started later.
        String pkg = "org.example.notes";
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app().getPackageManager()).installPackage(p);
        shadowOf(app().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, filter);

        ServiceController<AsEasyTouchService> service = startService();
        MenuDialog panel = openPanel();
        slot(panel, MAIN, 6).performClick();
        slot(panel, FAVOR, 3).performClick();
        Intent pick = shadowOf(app()).getNextStartedActivity();
        // Favourites slot 3 opens the picker with pos 2, so positions handed to the picker are
        // zero-based.
        assertEquals(2, pick.getIntExtra("pos", -1));
        AsAppActivity apps = Robolectric.buildActivity(AsAppActivity.class, pick).setup().get();
        GridView grid = apps.findViewById(R.id.app_app_gv_icon);
        // The grid fills asynchronously, so the test waits for at least two entries and then scans
        // for the item whose action is the package name.
        await(() -> grid.getAdapter().getCount() >= 2);
        int pos = 0;
        while (!pkg.equals(((ShortcutItem) grid.getAdapter().getItem(pos)).getAction())) pos++;
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        assertTrue(apps.isFinishing());
        // Picking finishes the picker and queues a service start. Feeding that intent to
        // startCommand reopens the panel on the favourites page.
        service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);

        panel = (MenuDialog) ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        assertEquals(View.VISIBLE, panel.findViewById(FAVOR).getVisibility());
        assertEquals("Notes", label(panel, FAVOR, 3));
        // The saved list_favor array holds the package at index 2, with nulls before it.
        assertTrue(AppPreferences.getInstance(app()).getString("list_favor").startsWith("[null,null,\"" + pkg + "\""));
        slot(panel, FAVOR, 3).performClick();
        assertEquals(pkg, shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());

        // A fresh service must reload the favourite from preferences. A long press then clears it,
        // hides the caption and writes null back, and a click opens the picker again.
        service.destroy();
        Robolectric.buildService(AsEasyTouchService.class, new Intent(START)).create().startCommand(0, 1);
        panel = openPanel();
        slot(panel, MAIN, 6).performClick();
        assertEquals("Notes", label(panel, FAVOR, 3));
        slot(panel, FAVOR, 3).performLongClick();
        assertEquals(View.GONE, ((ViewGroup) slot(panel, FAVOR, 3)).getChildAt(1).getVisibility());
        assertTrue(AppPreferences.getInstance(app()).getString("list_favor").startsWith("[null,null,null"));
        slot(panel, FAVOR, 3).performClick();
        assertEquals(AsAppActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appGridListChangesOnlyOnTheMainThread() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Background work is collected into a list instead of run. It is then run on a separate
        // thread, and the count stays 0 until the main looper is idled, showing the result reaches
        // the grid through the main thread.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        AsAppActivity apps = Robolectric.buildActivity(AsAppActivity.class).setup().get();
        GridView grid = apps.findViewById(R.id.app_app_gv_icon);
        Thread loader = new Thread(background.get(0));
        loader.start();
        loader.join();
        assertEquals(0, grid.getAdapter().getCount());
        idle(0);
        assertTrue(grid.getAdapter().getCount() > 0);
    }
}
