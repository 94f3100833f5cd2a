/*
 * Tests the floating button and its service: a tap opens the panel, a double tap shows recents, a
 * long press hides the button, a drag moves its window, saved gestures replace the defaults, the
 * permission paths work, and boot starts the service. The static helpers prepare saved
 * preferences, start the service in the foreground, find the attached button, synthesize touches,
 * advance the main looper's clock and stand in for the system. Because AppPreferences outlives a
 * test, every start and every teardown passes through resetSaved.
 */
package com.calvotra.quickandeasy.assistivetouch.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AppOpsManager;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calvotra.quickandeasy.assistivetouch.AsEasyTouchApplication;
import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.activity.AsAppActivity;
import com.calvotra.quickandeasy.assistivetouch.activity.AsRequestPermissionActivity;
import com.calvotra.quickandeasy.assistivetouch.activity.AsShowIconActivity;
import com.calvotra.quickandeasy.assistivetouch.preferences.AppPreferences;
import com.calvotra.quickandeasy.assistivetouch.view.floating.FloatingView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Jobs 3 and 17; the static helpers also serve PopupItemsTest and LockAndScreenshotTest. */
@RunWith(RobolectricTestRunner.class)
public class FloatingButtonTest {
    /**
     * This is the foreground-start action that the service expects. The notification, boot and
     * settings paths all send it too, as the assertions show.
     */
    static final String START = "com.calvotra.quickandeasy.assistivetouch.foregroundservice.action.startforeground";
    /**
     * These are the three panel page containers that slot() searches within.
     */
    static final int MAIN = R.id.popup_main_container, SETTING = R.id.popup_setting_container,
            FAVOR = R.id.popup_favor_container;

    static AsEasyTouchApplication app() {
        return (AsEasyTouchApplication) RuntimeEnvironment.getApplication();
    }

    /** AppPreferences keeps its first context, so saved values outlive a test: back to the first-run ones. */
    static void resetSaved() {
        AppPreferences prefs = AppPreferences.getInstance(app());
        prefs.initDefaults();
        prefs.initOneClick();
        // Writing null erases each saved list, so the service falls back to its first-run lists.
        for (String list : new String[]{"list_main", "list_setting", "list_favor"}) prefs.putString(list, null);
    }

    static ServiceController<AsEasyTouchService> startService() {
        return startService(null, null);
    }

    /** main and setting are saved panel lists of ids (JSON); null gives the first-run lists. */
    static ServiceController<AsEasyTouchService> startService(String main, String setting) {
        // Resets first, so that only the given lists differ from a fresh install. Passing null for
        // either list keeps the first-run one.
        resetSaved();
        AppPreferences.getInstance(app()).putString("list_main", main);
        AppPreferences.getInstance(app()).putString("list_setting", setting);
        ShadowSettings.setCanDrawOverlays(true);
        // Delivers start id 1. Tests that restart the service later deliver id 2.
        return Robolectric.buildService(AsEasyTouchService.class, new Intent(START)).create().startCommand(0, 1);
    }

    /** The attached floating button (the shadow also lists a view whose second addView threw). */
    public static FloatingView button() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // A FloatingView with no parent is skipped. The method returns null once the button is
            // detached, which the hide tests rely on.
            if (v instanceof FloatingView && v.getParent() != null) return (FloatingView) v;
        }
        return null;
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both the current uptime, and meta state is 0. The
        // coordinates are relative to the view.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void tap(View v) {
        // Down and up at the same point with no clock advance, so there is no move and no long
        // press.
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, MotionEvent.ACTION_UP, 10, 10);
    }

    static void longPress(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        // Advances the fake clock 50 ms past the long-press timeout, so the long-press callback
        // fires before the finger lifts.
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        touch(v, MotionEvent.ACTION_UP, 10, 10);
    }

    static void idle(long ms) {
        // Moves the paused main looper's clock forward and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static MenuDialog openPanel() {
        tap(button());
        // Waits 250 ms so a single tap is resolved: doubleTapShowsRecents shows that a second tap
        // inside this wait becomes a double tap.
        idle(250);
        return (MenuDialog) ShadowDialog.getLatestDialog();
    }

    static View slot(MenuDialog panel, int container, int n) {
        // Resolves menu_sub_n_container by name. The lookup is scoped to the container because
        // every page uses the same ids.
        int id = app().getResources().getIdentifier("menu_sub_" + n + "_container", "id", app().getPackageName());
        return panel.findViewById(container).findViewById(id);
    }

    /** Waits for background work (AsyncTasks) and what it posts to the main looper. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times at 20 ms, about 5 s of real time. Each round runs what
        // background threads posted to the main looper. The final assertion fails if the condition
        // never became true.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    /** After a permission request the finished request screen opens AsShowIconActivity, which restarts the button. */
    static void comeBack(ServiceController<AsEasyTouchService> service) {
        // Builds the activity from the intent that the request screen started, then hands the
        // restart it queued to the running service as start id 2.
        Robolectric.buildActivity(AsShowIconActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
    }

    /** The system's part: accessibility on for the navigation service, which it then connects. */
    static ServiceController<AsNavigationService> connectNavigation() throws Exception {
        ContentResolver cr = app().getContentResolver();
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app().getPackageName() + "/" + AsNavigationService.class.getName());
        ServiceController<AsNavigationService> nav = Robolectric.buildService(AsNavigationService.class).create();
        // Calls onServiceConnected through reflection, as the system would once accessibility is
        // on; setAccessible is needed because the method is not public.
        Method connected = AsNavigationService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(nav.get());
        return nav;
    }

    @After
    public void tearDown() {
        // Saved preferences would otherwise leak into the next test.
        resetSaved();
    }

    @Test
    public void tapOpensPanelAndHidesButtonUntilDismissed() {
        startService();
        FloatingView b = button();
        MenuDialog panel = openPanel();
        assertTrue(panel.isShowing());
        // The button is hidden while the panel shows, and becomes visible again once the panel is
        // dismissed.
        assertEquals(View.INVISIBLE, b.getVisibility());
        panel.findViewById(R.id.main_popup_background_dismiss).performClick();
        // Runs the dismissal work that was posted to the looper.
        idle(0);
        assertFalse(panel.isShowing());
        assertEquals(View.VISIBLE, b.getVisibility());
    }

    @Test
    public void doubleTapShowsRecents() throws Exception {
        ServiceController<AsNavigationService> nav = connectNavigation();
        startService();
        tap(button());
        tap(button());
        idle(250);
        assertEquals(AccessibilityService.GLOBAL_ACTION_RECENTS, (int) shadowOf(nav.get()).getGlobalActionsPerformed().get(0));
        // Exactly one global action is performed, and no panel dialog is opened.
        assertEquals(1, shadowOf(nav.get()).getGlobalActionsPerformed().size());
        assertNull(ShadowDialog.getLatestDialog());
        nav.destroy();
    }

    @Test
    public void longPressHidesButtonAndNotificationBringsItBack() {
        ServiceController<AsEasyTouchService> service = startService();
        FloatingView b = button();
        longPress(b);
        idle(250);
        // The button view is detached, so button() finds nothing, yet the same object is kept at
        // GONE.
        assertNull(button());
        assertEquals(View.GONE, b.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        Notification hidden = shadowOf(service.get()).getLastForegroundNotification();
        // The notification title ends with " in here" while the button is hidden, and with " is
        // running" once it is shown again.
        assertTrue(hidden.extras.getString(Notification.EXTRA_TITLE).endsWith(" in here"));

        // Inflates the notification's remote views so the click goes through the same pending
        // intent a user's tap would.
        View shown = hidden.contentView.apply(app(), new FrameLayout(app()));
        shown.findViewById(R.id.notification_layout_main_container).performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(AsShowIconActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(AsShowIconActivity.class, open).setup();
        Intent restart = shadowOf(app()).getNextStartedService();
        assertEquals(START, restart.getAction());
        service.withIntent(restart).startCommand(0, 2);
        // The same FloatingView object is reattached rather than a new one being created.
        assertSame(b, button());
        assertEquals(View.VISIBLE, b.getVisibility());
        assertTrue(shadowOf(service.get()).getLastForegroundNotification().extras
                .getString(Notification.EXTRA_TITLE).endsWith(" is running"));
    }

    @Test
    public void dragMovesButtonWindowAndIsNoClick() {
        startService();
        FloatingView b = button();
        // Keeps a reference to the window's LayoutParams object, so the reads after the drag see
        // the updated position.
        WindowManager.LayoutParams window = b.getViewRootImpl().mWindowAttributes;
        int x = window.x, y = window.y;
        touch(b, MotionEvent.ACTION_DOWN, 10, 10);
        // A move of 50 and 100 pixels from the down point is expected to shift the window by
        // exactly that much: x + 50 and y + 100. A move this large is not treated as a click.
        touch(b, MotionEvent.ACTION_MOVE, 60, 110);
        touch(b, MotionEvent.ACTION_UP, 60, 110);
        idle(250);
        assertEquals(x + 50, window.x);
        assertEquals(y + 100, window.y);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, b.getVisibility());
    }

    @Test
    public void savedGesturesReplaceTheDefaults() {
        // The first start creates the preferences and resets them. It is destroyed so that the
        // fresh service below reads the gestures saved after it.
        startService().destroy();
        app().saveInt("one_click", 1028);
        app().saveInt("double_click", 1026);
        app().saveInt("long_press", 1020);
        Robolectric.buildService(AsEasyTouchService.class, new Intent(START)).create().startCommand(0, 1);
        tap(button());
        idle(250);
        // With these saved ids, a single tap starts the still-image camera, a long press opens
        // AsAppActivity, and a double tap opens the panel.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app()).getNextStartedActivity().getAction());
        longPress(button());
        Intent apps = shadowOf(app()).getNextStartedActivity();
        assertEquals(AsAppActivity.class.getName(), apps.getComponent().getClassName());
        assertTrue(apps.getBooleanExtra("lauch_app", false));
        tap(button());
        tap(button());
        idle(250);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void permissionAskedByAGestureLeavesTheButtonToComeBackAfterThePanel() {
        startService().destroy();
        // This id makes a long press ask for a permission, which detaches the button while the
        // request screen opens.
        app().saveInt("long_press", 1010);
        ServiceController<AsEasyTouchService> service =
                Robolectric.buildService(AsEasyTouchService.class, new Intent(START)).create().startCommand(0, 1);
        longPress(button());
        idle(250);
        assertNull(button());
        assertEquals(AsRequestPermissionActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Stands in for the finished request screen opening AsShowIconActivity; comeBack does the
        // same using the recorded intent.
        Robolectric.buildActivity(AsShowIconActivity.class).setup();
        service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        FloatingView b = button();
        MenuDialog panel = openPanel();
        panel.findViewById(R.id.main_popup_background_dismiss).performClick();
        idle(0);
        // The test's point: after the panel is dismissed, the button is visible, rather than
        // staying hidden from the permission request.
        assertEquals(View.VISIBLE, b.getVisibility());
    }

    @Test
    public void withoutWriteSettingsTapOpensThatScreenInsteadOfThePanel() {
        startService();
        AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Denies WRITE_SETTINGS for this app's uid, so a tap opens the system's write-settings
        // screen and the button stays visible.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(button());
        idle(250);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, button().getVisibility());
    }

    @Test
    public void bootStartsTheService() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivers the boot broadcast to the app's receiver, which queues the foreground start
        // checked below.
        idle(0);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(AsEasyTouchService.class.getName(), started.getComponent().getClassName());
        assertEquals(START, started.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Plays the system's part by running the queued start with overlay permission, after which
        // a button is attached.
        Robolectric.buildService(AsEasyTouchService.class, started).create().startCommand(0, 1);
        assertNotNull(button());
    }
}
