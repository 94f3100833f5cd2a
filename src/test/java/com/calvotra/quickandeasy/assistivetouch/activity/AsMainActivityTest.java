package com.calvotra.quickandeasy.assistivetouch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.calvotra.quickandeasy.assistivetouch.AsEasyTouchApplication;
import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.dialog.AutostartDialog;
import com.calvotra.quickandeasy.assistivetouch.dialog.ColorDialog;
import com.calvotra.quickandeasy.assistivetouch.dialog.PermissionDialog;
import com.calvotra.quickandeasy.assistivetouch.dialog.RateDialog;
import com.calvotra.quickandeasy.assistivetouch.dialog.ThemeDialog;
import com.calvotra.quickandeasy.assistivetouch.preferences.LockDelaySettings;
import com.calvotra.quickandeasy.assistivetouch.preferences.PreferenceHelper;
import com.calvotra.quickandeasy.assistivetouch.service.AsEasyTouchService;
import com.calvotra.quickandeasy.assistivetouch.service.FloatingButtonTest;
import com.calvotra.quickandeasy.assistivetouch.service.MenuDialog;
import com.calvotra.quickandeasy.assistivetouch.util.AdHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AsMainActivityTest {
    private static final String START = "com.calvotra.quickandeasy.assistivetouch.foregroundservice.action.startforeground";
    private static final String STOP = "com.calvotra.quickandeasy.assistivetouch.foregroundservice.action.stopforeground";
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.calvotra.quickandeasy.assistivetouch";

    private AsEasyTouchApplication app;
    private String brand;

    @Before
    public void setUp() {
        app = (AsEasyTouchApplication) RuntimeEnvironment.getApplication();
        brand = Build.BRAND;
        prefs().putBoolean("isAccept", true);
        prefs().putInt(AsMainActivity.launchTimeKey, 2);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        setBrand(brand);
    }

    private PreferenceHelper prefs() {
        return PreferenceHelper.getInstance(app);
    }

    private AsMainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(AsMainActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(AsMainActivity.class, launcher).setup().get();
    }

    private void drainStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        while (shadowOf(app).getNextStartedService() != null) ;
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private ServiceController<AsEasyTouchService> startService(Intent intent) {
        assertEquals(AsEasyTouchService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(AsEasyTouchService.class, intent).create().startCommand(0, 1);
    }

    private void setBrand(String name) {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", name);
    }

    private void setWriteSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void launchAsksForMissingPermissionsAndNoticeUntilAccepted() {
        prefs().putBoolean("isAccept", false);
        ShadowSettings.setCanDrawOverlays(false);
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        AsMainActivity activity = launch();

        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextActivity().getAction());
        Intent overlay = nextActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        assertEquals(app.getString(R.string.str_permission_remind), ShadowToast.getTextOfLatestToast());
        assertEquals(AsDeviceAdminNoticeActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(activity).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
        dialog.findViewById(R.id.btOK).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity().getAction());
        assertFalse(dialog.isShowing());

        AsDeviceAdminNoticeActivity notice = Robolectric.buildActivity(AsDeviceAdminNoticeActivity.class).setup().get();
        notice.findViewById(R.id.device_admin_notice_accept).performClick();
        assertTrue(notice.isFinishing());
        assertTrue(prefs().getBoolean("isAccept", false));

        ShadowSettings.setCanDrawOverlays(true);
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        drainStarted();
        launch();
        assertNull(nextActivity());
        assertEquals(START, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void overlayResultAndSwitchFollowThePermission() {
        AsMainActivity activity = launch();
        drainStarted();
        shadowOf(activity).callOnActivityResult(AsMainActivity.overlayRequestCode + 1, Activity.RESULT_OK, null);
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(activity).callOnActivityResult(AsMainActivity.overlayRequestCode, Activity.RESULT_CANCELED, null);
        assertEquals(START, shadowOf(app).getNextStartedService().getAction());
        assertNull(ShadowDialog.getLatestDialog());

        ShadowSettings.setCanDrawOverlays(false);
        SwitchCompat touch = activity.findViewById(R.id.switch_touch_enable);
        touch.setChecked(false);
        drainStarted();
        touch.setChecked(true);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(AsMainActivity.overlayRequestCode,
                shadowOf(activity).getNextStartedActivityForResult().requestCode);

        AsEasyTouchService service = startService(new Intent(app, AsEasyTouchService.class).setAction(START)).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void touchSwitchStartsAndStopsServiceWhichPostsRunningNotification() {
        AsMainActivity activity = launch();
        drainStarted();
        SwitchCompat touch = activity.findViewById(R.id.switch_touch_enable);
        assertTrue(touch.isChecked());
        activity.findViewById(R.id.main_switch_container).performClick();
        assertFalse(touch.isChecked());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(STOP, stop.getAction());
        touch.performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(START, start.getAction());

        ServiceController<AsEasyTouchService> controller = startService(start);
        AsEasyTouchService service = controller.get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        String running = app.getString(R.string.app_name) + " is running";
        assertEquals(running, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(running, n.tickerText.toString());
        assertEquals("Notification keeps app always run properly", n.extras.getString(Notification.EXTRA_TEXT));
        assertFalse(shadowOf(service).isStoppedBySelf());

        controller.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void pickedThemeIsSavedAndShownOnFloatingIcon() {
        app.setThemeIndex(0);
        AsMainActivity activity = launch();
        ServiceController<AsEasyTouchService> service = startService(shadowOf(app).getNextStartedService());
        activity.findViewById(R.id.main_floating_icon_setting_theme_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ThemeDialog);
        GridView grid = dialog.findViewById(R.id.theme_activity_gv_icon);
        assertEquals(app.getThemeIconIds().size(), grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(6, null, grid), 6, 6);
        assertFalse(dialog.isShowing());
        assertEquals(6, app.getThemeIndex());

        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        ImageView icon = FloatingButtonTest.button().findViewById(R.id.floatingview_icon);
        assertEquals((int) app.getThemeIconIds().get(6), shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pickedColourIsSavedAndPaintsPopupPanel() {
        Integer[] colors = app.getBackgroundColors();
        app.setColor(colors[0]);
        AsMainActivity activity = launch();
        ServiceController<AsEasyTouchService> service = startService(shadowOf(app).getNextStartedService());
        activity.findViewById(R.id.color_settings_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ColorDialog);
        GridView grid = dialog.findViewById(R.id.theme_activity_gv_icon);
        View current = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, current.findViewById(R.id.color_item_layout_checked).getVisibility());
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        assertEquals((int) colors[3], app.getColor());

        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2).get().showPopup();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof MenuDialog && popup.isShowing());
        View background = popup.findViewById(R.id.main_popup_gv_background);
        assertEquals((int) colors[3], ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void lockDelayCardNeedsEnrolledFingerprintAndSavesSwitch() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setHasEnrolledFingerprints(true);
        LockDelaySettings.setLockDelayEnabled(app, true);
        AsMainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_view_lock_delay).getVisibility());
        SwitchCompat lockDelay = activity.findViewById(R.id.main_lock_delay_sw);
        assertTrue(lockDelay.isChecked());
        activity.findViewById(R.id.main_lock_delay_container).performClick();
        assertFalse(LockDelaySettings.isLockDelayEnabled(app));
        lockDelay.performClick();
        assertTrue(LockDelaySettings.isLockDelayEnabled(app));

        fingerprints.setHasEnrolledFingerprints(false);
        activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.card_view_lock_delay).getVisibility());
        assertFalse(LockDelaySettings.isLockDelayEnabled(app));
    }

    @Test
    public void vendorRowOpensVendorScreenThenGuideWhoseOkEndsThePrompt() {
        setBrand("Xiaomi");
        prefs().putInt(AsMainActivity.launchTimeKey, 0);
        AsMainActivity activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, prefs().getInt(AsMainActivity.launchTimeKey, 0));
        drainStarted();
        View row = activity.findViewById(R.id.initial_settings_container);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        assertEquals("com.miui.securitycenter", nextActivity().getComponent().getPackageName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(nextActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent guide = nextActivity();
        assertEquals(AsGuildActivity.class.getName(), guide.getComponent().getClassName());

        AsGuildActivity guideScreen = Robolectric.buildActivity(AsGuildActivity.class, guide).setup().get();
        guideScreen.findViewById(R.id.guild_button).performClick();
        assertTrue(guideScreen.isFinishing());
        assertEquals(3, prefs().getInt(AsMainActivity.launchTimeKey, 0));
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void autostartDialogOnSecondLaunchOpensEachVendorScreenOnlyForKnownBrands() {
        String[][] vendors = {{"Huawei", "com.huawei.systemmanager"}, {"OPPO", "com.oppo.safe"},
                {"samsung", "com.samsung.android.sm"}};
        for (String[] vendor : vendors) {
            setBrand(vendor[0]);
            prefs().putInt(AsMainActivity.launchTimeKey, 1);
            launch();
            drainStarted();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof AutostartDialog && dialog.isShowing());
            dialog.findViewById(R.id.btOK).performClick();
            assertFalse(dialog.isShowing());
            Intent vendorScreen = nextActivity();
            assertEquals(vendor[1], vendorScreen.getComponent() != null
                    ? vendorScreen.getComponent().getPackageName() : vendorScreen.getPackage());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(AsGuildActivity.class.getName(), nextActivity().getComponent().getClassName());
            assertEquals(2, prefs().getInt(AsMainActivity.launchTimeKey, 0));
            ShadowDialog.reset();
        }

        setBrand("google");
        prefs().putInt(AsMainActivity.launchTimeKey, 1);
        AsMainActivity activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.initial_settings_container).getVisibility());
        assertEquals(2, prefs().getInt(AsMainActivity.launchTimeKey, 0));
    }

    @Test
    public void xiaomiWithoutSecurityCenterFallsBackToSystemSettings() {
        setBrand("Xiaomi");
        AsMainActivity activity = launch();
        drainStarted();
        shadowOf(app).checkActivities(true);
        Intent settings = new Intent(Settings.ACTION_SETTINGS);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "com.android.settings.Settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(settings, info);
        activity.findViewById(R.id.initial_settings_container).performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextActivity().getAction());
        assertNull(nextActivity());
    }

    @Test
    public void backShowsRateDialogAndMenuAndOtherRowsOpenStorePages() {
        AsMainActivity activity = launch();
        drainStarted();
        activity.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        rate.findViewById(R.id.btRate).performClick();
        Intent store = nextActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        assertFalse(rate.isShowing());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        assertEquals(STORE, nextActivity().getDataString());

        activity.findViewById(R.id.main_other_share_container).performClick();
        assertTrue(nextActivity().getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btExit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyThirdRowClickLoadsInterstitialAndSettingsScreenShowsBanner() {
        AsMainActivity activity = launch();
        drainStarted();
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.layout_settings_container).performClick();
            assertEquals(AsPanelSettingActivity.class.getName(), nextActivity().getComponent().getClassName());
        }
        AsPanelSettingActivity panel = Robolectric.buildActivity(AsPanelSettingActivity.class).setup().get();
        View banner = panel.findViewById(R.id.adMobView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.setVisibility(View.GONE);
        new AdHelper(panel).showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
