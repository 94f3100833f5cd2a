/*
 * Keeps a floating button drawn over other apps from a foreground service and turns taps on it, or
 * on its popup menu, into device actions. onCreate builds the two notifications, the floating view
 * and its click, double-click and long-press handlers, and the touch controller. With overlay
 * permission it also builds the window parameters and the popup content. onStartCommand attaches
 * the button, loads saved gestures, lists and styling from the application object, then creates or
 * resets the MenuDialog and goes foreground. Button gestures reach handleShortcut, while menu taps
 * reach onItemClick and onItemLongClick, and all of them share one ActionManager. The
 * permissionPending flag links requestPermission to the popup's dismiss listener.
 */
package com.calvotra.quickandeasy.assistivetouch.service;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotra.quickandeasy.assistivetouch.AsEasyTouchApplication;
import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.activity.AsAppActivity;
import com.calvotra.quickandeasy.assistivetouch.activity.AsMainActivity;
import com.calvotra.quickandeasy.assistivetouch.activity.AsRequestPermissionActivity;
import com.calvotra.quickandeasy.assistivetouch.activity.AsScreenShotActivity;
import com.calvotra.quickandeasy.assistivetouch.activity.AsShowIconActivity;
import com.calvotra.quickandeasy.assistivetouch.animation.AnimationDialogListener;
import com.calvotra.quickandeasy.assistivetouch.device.ActionManager;
import com.calvotra.quickandeasy.assistivetouch.device.MemoryCleaner;
import com.calvotra.quickandeasy.assistivetouch.device.ScreenLocker;
import com.calvotra.quickandeasy.assistivetouch.menu.ButtonRegistry;
import com.calvotra.quickandeasy.assistivetouch.model.DoubleClickListener;
import com.calvotra.quickandeasy.assistivetouch.model.IconItem;
import com.calvotra.quickandeasy.assistivetouch.model.ShortcutItem;
import com.calvotra.quickandeasy.assistivetouch.util.ListLogger;
import com.calvotra.quickandeasy.assistivetouch.util.PermissionUtils;
import com.calvotra.quickandeasy.assistivetouch.util.ToastUtils;
import com.calvotra.quickandeasy.assistivetouch.util.VersionUtils;
import com.calvotra.quickandeasy.assistivetouch.view.floating.ActionClickListener;
import com.calvotra.quickandeasy.assistivetouch.view.floating.FloatingView;
import com.calvotra.quickandeasy.assistivetouch.view.floating.TouchController;

import java.util.ArrayList;

public class AsEasyTouchService extends Service implements ActionClickListener {
    private ArrayList<IconItem> allActions = new ArrayList<>(9);
    private AsEasyTouchApplication app;
    Animation rocketAnimation;
    private Notification runningNotification;
    /**
     * Starts empty and is replaced by the application's saved list in onStartCommand, as are the
     * two lists below; the capacities are only initial sizes.
     */
    private ArrayList<IconItem> favoriteActions = new ArrayList<>(9);
    private ArrayList<IconItem> gestureActions = new ArrayList<>(6);
    private ArrayList<IconItem> quickActions = new ArrayList<>(7);
    /**
     * Defaults used until onStartCommand reads one_click, double_click and long_press. In
     * handleShortcut, 1019 opens recents, 1026 opens the popup and 1027 hides the button.
     */
    private int doubleClickAction = 1019;
    private int longPressAction = 1027;
    private int oneClickAction = 1026;
    private ActionManager functionManager;
    private ImageView iconView;
    private FrameLayout floatingLayout;
    private FloatingView floatingView;
    private int animSpeed;
    private int iconSize;
    private int panelColor;
    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;
    private WindowManager.LayoutParams layoutParams;
    private ViewGroup popupContent;
    private MenuDialog popupMenu;
    private TouchController.TouchParams touchParams;
    private Notification hiddenNotification;
    /**
     * Set by requestPermission just before it dismisses the menu; the dismiss listener consumes it
     * so the floating button stays hidden for that one dismissal.
     */
    private boolean permissionPending = false;
    private TouchController touchController;
    boolean stopped = false;
    /**
     * Set in onStartCommand from the saved alpha, mapped into a 0 to 1 range.
     */
    float iconAlpha;
    AnimationDialogListener rocketListener;
    private TextView timeoutText;
    /**
     * Stays null unless overlay permission was held in onCreate; cleanUp checks for null before
     * removing it.
     */
    private ViewGroup popupWrapper = null;
    public static String floatingTag = "floating";
    /**
     * Builds one of the two foreground notifications: isRunning true gives the running one, whose
     * main area opens AsMainActivity, and false gives the hidden one, whose main area opens
     * AsShowIconActivity.
     */
    private Notification buildNotification(boolean isRunning) {
        Intent notificationIntent = new Intent(this, AsMainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Both PendingIntents use request code 0 but target different activity classes, so they
        // stay distinct PendingIntents.
        PendingIntent clickIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        Intent clickMainIntent = new Intent(this, AsShowIconActivity.class);
        clickMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent clickMainpending = PendingIntent.getActivity(this, 0,
                clickMainIntent, 0);
        PendingIntent pendingBoost = PendingIntent.getActivity(this, 0,
                new Intent(this, AsMainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The minimum priority keeps the foreground notification unobtrusive. The large icon is
        // scaled to a chathead_size square.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_home)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher),
                        (int) getResources().getDimension(R.dimen.chathead_size),
                        (int) getResources().getDimension(R.dimen.chathead_size), false))
                .setOngoing(true);
        if (isRunning) {
            builder.setContentTitle(getResources().getString(R.string.app_name) + " is running")
                    .setTicker(getResources().getString(R.string.app_name) + " is running")
                    .setContentText("Notification keeps app always run properly");
        } else {
            builder.setContentTitle(getResources().getString(R.string.app_name) + " in here")
                    .setContentText("Click here back to screen")
                    .setTicker(getResources().getString(R.string.app_name) + " in here");
        }
        // The custom layout has a boost area that always opens AsMainActivity, and a main area
        // whose target and texts depend on isRunning.
        RemoteViews rv = new RemoteViews(this.getPackageName(), R.layout.custom_notification);

        rv.setOnClickPendingIntent(R.id.notification_layout_boost_container, pendingBoost);
        if (isRunning) {
            rv.setOnClickPendingIntent(R.id.notification_layout_main_container, clickIntent);
            rv.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(R.string.app_name));
            rv.setTextViewText(R.id.notification_layout_tv_second, "Touch to open");
        } else {
            rv.setOnClickPendingIntent(R.id.notification_layout_main_container, clickMainpending);
            rv.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(R.string.app_name) + " in here");
            rv.setTextViewText(R.id.notification_layout_tv_second, "Tap here back to screen");
        }
        Notification notification = builder.build();

        // Setting contentView after build replaces the builder's standard body with the custom
        // layout; the title and ticker set above still go into the notification.
        notification.contentView = rv;
        return notification;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * Brightness is written on every progress step, and the timeout label is also updated live.
     * The timeout value is stored only when the thumb is released, and stream volumes are applied
     * only then too.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.main_popup_bright_control_sblevel:
                    setScreenBrightness(progress);
                    break;
                case R.id.main_popup_bright_control_sbtimeout:
                    setScreenTimeout(seekBar.getProgress(), false);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            switch (seekBar.getId()) {
                case R.id.main_popup_bright_control_sbtimeout:
                    setScreenTimeout(progress, true);
                    break;
                case R.id.main_popup_sound_sb_media:
                    functionManager.getSoundMode().setStreamVolume(AudioManager.STREAM_MUSIC, progress);
                    break;
                case R.id.main_popup_sound_sb_call:
                    functionManager.getSoundMode().setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress);
                    break;
                case R.id.main_popup_sound_sb_alarm:
                    functionManager.getSoundMode().setStreamVolume(AudioManager.STREAM_ALARM, progress);
                    break;
                case R.id.main_popup_sound_sb_ring:
                    // Ring volume is changed only with Do Not Disturb policy access; without it
                    // checkNotificationPolicy dismisses the popup and opens the access screen
                    // instead.
                    if (checkNotificationPolicy())
                        functionManager.getSoundMode().setStreamVolume(AudioManager.STREAM_RING, progress);
                    break;
            }
        }
    };

    private void setScreenBrightness(int brightnessValue) {
        // Writes the raw progress as the system brightness, which needs the write-settings
        // permission that showPopup checks before the popup can be shown.
        Settings.System.putInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                brightnessValue
        );
    }

    /**
     * Maps a seekbar index to a label and a timeout in milliseconds. For example, index 3 shows "2
     * min" and gives 120000. Any other index clears the label and leaves timeOutValue at -1, which
     * is what gets written when isSave is true. timeoutText is only set in onCreate when overlay
     * permission is held.
     */
    private void setScreenTimeout(int timeout, boolean isSave) {
        int timeOutValue = -1;
        switch (timeout) {
            case 0:
                timeoutText.setText("15 sec");
                timeOutValue = 15000;
                break;
            case 1:
                timeoutText.setText("30 sec");
                timeOutValue = 30000;
                break;
            case 2:
                timeoutText.setText("1 min");
                timeOutValue = 60000;
                break;
            case 3:
                timeoutText.setText("2 min");
                timeOutValue = 120000;
                break;
            case 4:
                timeoutText.setText("5 min");
                timeOutValue = 300000;
                break;
            case 5:
                timeoutText.setText("10 min");
                timeOutValue = 600000;
                break;
            case 6:
                timeoutText.setText("30 min");
                timeOutValue = 1800000;
                break;
            default:
                timeoutText.setText("");
        }
        if (isSave) {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT,
                    timeOutValue
            );
        }

    }

    private void requestPermission(String permission) {
        // Tears the overlay down before leaving: cleanUp detaches the touch controller, removes
        // the popup wrapper and releases the flashlight. The foreground notification then switches
        // to the hidden one, which leads back to the button.
        cleanUp();
        startForeground(101, hiddenNotification);
        // This is set before the menu is dismissed, and only when it is showing, since only then
        // does the dismiss listener from createPopup run. It sees the flag, clears it and leaves
        // the floating button hidden instead of showing it again.
        permissionPending = popupMenu.isShowing();
        Log.e("TEST", "requestPermission " + permissionPending);
        popupMenu.dismiss();
        // The activity reads the wanted permission from the "permission_extra" extra.
        Intent intent = new Intent(this, AsRequestPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("permission_extra", permission);
        this.startActivity(intent);
    }

    /**
     * Global actions need AsNavigationService enabled in the accessibility settings and its static
     * instance set. If either is missing, the user is sent to the accessibility settings and
     * nothing is performed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void performNavigationAction(int navigationAction) {
        if (!this.isAccessibilityEnabled() || AsNavigationService.instance == null) {
            this.openAccessibilitySettings();
            return;
        }
        try {
            AsNavigationService.instance.performGlobalAction(navigationAction);
        } catch (Exception ex) {
            ToastUtils.showToast(this, "Not support", Toast.LENGTH_SHORT);
        }
    }

    // Runs the action configured for a click, double click or long press on the floating button.
    private void handleShortcut(int actionId) {
        Intent intent;
        switch (actionId) {
            case 1000:
                // Dismissing first lets the dismiss listener show the floating button again before
                // the global action runs.
                popupMenu.dismiss();
                performNavigationAction(AccessibilityService.GLOBAL_ACTION_HOME);
                break;
            case 1002:
                popupMenu.dismiss();
                new ScreenLocker(this).lockScreen();
                break;
            case 1009:
                // The button path passes true to clean, while the popup path in onItemClick passes
                // false.
                functionManager.getMemoryCleaner().clean(true);
                break;
            case 1010:
                if (!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                    requestPermission(Manifest.permission.CAMERA);
                } else {
                    if (functionManager.getFlashlight().isOn()) {
                        functionManager.getFlashlight().setOn(false);
                    } else {
                        functionManager.getFlashlight().setOn(true);
                    }
                    // Passes true, as resetToggles and cleanUp do, while the same action in
                    // onItemClick passes false.
                    functionManager.toggleFlashlight(true);
                }
                break;
            case 1018:
                popupMenu.dismiss();
                performNavigationAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 1019:
                popupMenu.dismiss();
                performNavigationAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            case 1020:
                popupMenu.dismiss();
                intent = new Intent(this, AsAppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("lauch_app", true);
                startActivity(intent);
                break;
            case 1021:
                if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    popupMenu.dismiss();
                    intent = new Intent(this, AsScreenShotActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case 1022:
                popupMenu.dismiss();
                performNavigationAction(AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case 1023:
                popupMenu.dismiss();
                performNavigationAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;
            case 1026:
                showPopup();
                break;
            case 1027:
                // Hides the button entirely: after teardown, the foreground notification becomes
                // the hidden one, and tapping it opens AsShowIconActivity.
                cleanUp();
                floatingView.hide();
                startForeground(101, hiddenNotification);
                break;
            case 1028:
                // Opens any camera app that handles the still-image intent; NEW_TASK is needed
                // because the call comes from a service.
                intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void cleanUp() {
        // Undoes what onStartCommand and onCreate set up; onStartCommand reattaches the controller
        // on its next call.
        if (touchController != null) {
            touchController.detach();
        }
        // Removal uses the same overlay-permission condition under which the wrapper was created.
        // removeView throws IllegalArgumentException when the view is not attached, so that case
        // is only logged.
        if (popupWrapper != null && AsMainActivity.hasOverlayPermission(this)) {
            try {
                windowManager.removeView(popupWrapper);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Flashlight release sits in its own try so that a failure there cannot stop teardown from
        // finishing.
        try {
            functionManager.getFlashlight().release();
            functionManager.toggleFlashlight(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openAccessibilitySettings() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        ToastUtils.showToast(this, "Turn on accessibility for Assistive Touch  to use this function", Toast.LENGTH_LONG);
    }

    public void showPopup() {
        // The popup holds brightness and timeout controls that write system settings, so without
        // that permission the user is sent to grant it and nothing opens.
        if (!PermissionUtils.canWriteSettings(this)) {
            PermissionUtils.openWriteSettings(this);
            return;
        }
        // Acts only when the dialog exists, which createPopup ensures in onStartCommand, and is
        // not already showing. Toggle states are refreshed, the main menu is selected, and the
        // button is hidden. The dismiss listener shows the button again later.
        if (popupMenu != null && !popupMenu.isShowing()) {
            this.resetToggles();
            popupMenu.switchMenu(MenuDialog.MAIN_MENU, true, -1);
            popupMenu.show();
            touchController.hideFloating();
        }
    }

    // Runs the action of a tapped popup menu item, chosen by its action id.
    @Override
    public void onItemClick(View view, IconItem actionInfo, int position) {

        // Taps on empty grid cells arrive with a null item and are ignored.
        if (actionInfo == null) {
            return;
        }

        Intent intent;
        int actionId = actionInfo.getActionId();
        switch (actionId) {
            case 1000:
                popupMenu.dismiss();
                performNavigationAction(AccessibilityService.GLOBAL_ACTION_HOME);
                break;
            // Menu switches first record the tapped position as an offset, then call switchMenu
            // with that position; 1024 switches to menu index 5.
            case 1001:
                popupMenu.setMainOffset(position);
                popupMenu.switchMenu(MenuDialog.SETTING_MENU, false, position);
                break;
            case 1002:
                popupMenu.dismiss();
                new ScreenLocker(this).lockScreen();
                break;
            case 1003:
                popupMenu.setSettingOffset(position);
                popupMenu.switchMenu(MenuDialog.FAVOR_MENU, false, position);
                break;
            case 1004:
                popupMenu.dismiss();
                functionManager.getLocation().openLocationSettings();
                break;
            case 1005:
                // Passing false here, as with Bluetooth and auto-rotate below, contrasts with the
                // true that resetToggles passes.
                functionManager.toggleWifi(false);
                // Wi-Fi, Bluetooth and auto-rotate items carry their state in getOrder(), which is
                // passed on to their setters.
                functionManager.getWifi().setWifiEnabled(actionInfo.getOrder());
                break;
            case 1006:
                popupMenu.dismiss();
                functionManager.getAirplane().open();
                break;
            case 1007:
                functionManager.toggleBluetooth(false);
                functionManager.getBluetooth().setEnabled(actionInfo.getOrder());
                break;
            case 1008:
                functionManager.toggleAutoRotate(false);
                functionManager.getAutoRotate().setAutoRotation(actionInfo.getOrder());
                break;
            case 1009:
                // If cleaning ran recently, the menu just closes. Otherwise the rocket animation
                // runs on the tapped cell, which is assumed to be a LinearLayout whose first child
                // is a FrameLayout holding the icon and whose second child is the label.
                // clean(false) runs in both cases.
                if (MemoryCleaner.recentlyCleaned()) {
                    popupMenu.dismiss();
                } else {
                    rocketListener.setup(this, (ImageView) ((FrameLayout) ((LinearLayout) view)
                                    .getChildAt(0)).getChildAt(0),
                            (TextView) ((LinearLayout) view).getChildAt(1), popupMenu);
                    ((LinearLayout) view).getChildAt(0).startAnimation(rocketAnimation);
                }
                functionManager.getMemoryCleaner().clean(false);
                break;
            case 1010:

                if (!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                    requestPermission(Manifest.permission.CAMERA);
                } else {
                    if (functionManager.getFlashlight().isOn()) {
                        functionManager.getFlashlight().setOn(false);
                    } else {
                        functionManager.getFlashlight().setOn(true);
                    }
                    functionManager.toggleFlashlight(false);
                }
                break;
            case 1011:
            // Both ids lead back to the main menu.
            case 1014:
                popupMenu.switchMenu(MenuDialog.MAIN_MENU, false, position);
                break;
            case 1012:
                if (checkNotificationPolicy()) {
                    functionManager.getSoundMode().toggleRingerMode();
                    functionManager.applySoundMode();
                }
                break;
            case 1013:
                popupMenu.dismiss();
                intent = new Intent(this, AsAppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pos", position);
                startActivity(intent);
                break;
            case 1015:
                if (checkNotificationPolicy()) {
                    functionManager.getSoundMode().volumeUp();
                    functionManager.applySoundMode();
                }
                break;
            case 1016:
                if (checkNotificationPolicy()) {
                    functionManager.getSoundMode().volumeDown();
                    functionManager.applySoundMode();
                }
                break;
            case 1017:
                // cycleBrightness returns the new level, which is kept in the item's order.
                // refreshActions then copies it to matching items in the quick and gesture lists
                // so that every copy shows the same level.
                actionInfo.setOrder(functionManager.getBrightness().cycleBrightness());
                refreshActions(actionInfo);
                break;
            case 1018:
                popupMenu.dismiss();
                performNavigationAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 1019:
                popupMenu.dismiss();
                performNavigationAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            case 1020:
                popupMenu.dismiss();
                intent = new Intent(this, AsAppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("lauch_app", true);
                startActivity(intent);
                break;
            case 1021:
                if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    popupMenu.dismiss();
                    intent = new Intent(this, AsScreenShotActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case 1022:
                popupMenu.dismiss();
                performNavigationAction(AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case 1023:
                popupMenu.dismiss();
                performNavigationAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;
            case 1024:
                popupMenu.setSubMenuOffset(position);
                popupMenu.switchMenu(5, false, position);
                break;
            case 1025:
                popupMenu.dismiss();
                functionManager.openDataUsage();
                break;
            case 1028:
                popupMenu.dismiss();
                intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 2000:
                popupMenu.dismiss();
                // App shortcut items carry the target in their description, which is handed to the
                // launcher.
                functionManager.getAppLauncher().launchApp(actionInfo.getDescription());
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, IconItem actionInfo, int position) {
        // Long presses mostly open the system settings screen behind a toggle instead of flipping
        // it. Unlike onItemClick, the item is used without a null check.
        int actionId = actionInfo.getActionId();
        switch (actionId) {
            case 1000:
                popupMenu.dismiss();
                performNavigationAction(AccessibilityService.GLOBAL_ACTION_HOME);
                break;
            case 1001:
                popupMenu.dismiss();
                functionManager.openSettings();
                break;
            case 1004:
                popupMenu.dismiss();
                functionManager.getLocation().openLocationSettings();
                break;
            case 1005:
                popupMenu.dismiss();
                functionManager.getWifi().openWifiSettings();
                break;
            case 1006:
                popupMenu.dismiss();
                functionManager.getAirplane().open();
                break;
            case 1007:
                popupMenu.dismiss();
                functionManager.getBluetooth().openSettings();
                break;
            case 1008:
            // Long-pressing the auto-rotate item opens the same brightness settings screen as the
            // brightness item.
            case 1017:
                popupMenu.dismiss();
                functionManager.getBrightness().openSettings();
                break;
            case 1015:
                if (checkNotificationPolicy()){
                    // Long-pressing volume up sets the maximum and long-pressing volume down
                    // mutes, both only with policy access.
                    functionManager.getSoundMode().setVolumeMax();
                    functionManager.applySoundMode();
                }
                break;
            case 1016:
                if (checkNotificationPolicy()){
                    functionManager.getSoundMode().setVolumeMute();
                    functionManager.applySoundMode();
                }
                break;
            case 1025:
                popupMenu.dismiss();
                functionManager.openDataUsage();
                break;
            case 2000:
                // Removes an app shortcut by putting the shared add-button placeholder back in its
                // slot. The favorites menu is then rebuilt and shown, and the list is saved under
                // "list_favor" so the change outlasts the service.
                favoriteActions.remove(position);
                favoriteActions.add(position, ButtonRegistry.addButton);
                popupMenu.showFavorMenu();
                popupMenu.switchMenu(MenuDialog.FAVOR_MENU, true, -1);
                app.saveList("list_favor", favoriteActions);
                break;
        }
    }

    /**
     * Re-reads each toggle's current state so the popup icons match the device; showPopup calls
     * this before each show.
     */
    public void resetToggles() {
        functionManager.applySoundMode();
        functionManager.toggleWifi(true);
        functionManager.toggleBluetooth(true);
        functionManager.toggleAutoRotate(true);
        functionManager.toggleLocation(true);
        functionManager.toggleFlashlight(true);
        functionManager.toggleAirplane(true);
    }

    /**
     * Checks whether AsNavigationService is on. It reads the master ACCESSIBILITY_ENABLED flag,
     * which defaults to 0 if missing, then splits ENABLED_ACCESSIBILITY_SERVICES on ':' and
     * compares each entry to "package/class" ignoring case. For example, a value of
     * "other/x.Y:<pkg>/com.calvotra.quickandeasy.assistivetouch.service.AsNavigationService"
     * matches on its second entry.
     */
    public boolean isAccessibilityEnabled() {
        String service = getPackageName() + "/"
                + "com.calvotra.quickandeasy.assistivetouch.service.AsNavigationService";
        int accessibilityEnable = 0;
        try {
            accessibilityEnable = Settings.Secure.getInt(getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnable == 1) {
            String settingValue = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue == null) {
                return false;
            }
            colonSplitter.setString(settingValue);
            while (colonSplitter.hasNext()) {
                String accessibilityService = colonSplitter.next();
                if (accessibilityService.equalsIgnoreCase(service)) {
                    return true;
                }
            }
        } else {
            Log.d("TEST", "*** ACCESSIBILITY IS DISABLED***");
        }
        return false;
    }

    /**
     * Only items in quickActions and gestureActions that compare equal through IconItem.equals
     * take the new order; favoriteActions is not touched. The menu is then redrawn if it exists.
     */
    public void refreshActions(IconItem action) {
        for (IconItem quickAction : quickActions) {
            if (quickAction != null && quickAction.equals(action)) {
                quickAction.setOrder(action.getOrder());
            }
        }
        for (IconItem mainAction : gestureActions) {
            if (mainAction != null && mainAction.equals(action)) {
                mainAction.setOrder(action.getOrder());
            }
        }
        if (popupMenu != null) {
            popupMenu.refreshMainMenus();
        }
    }


    /**
     * The first call builds the dialog around the current list objects and installs the dismiss
     * listener. Later calls dismiss and reset the existing dialog, so onStartCommand can call this
     * on every start.
     */
    public void createPopup() {
        if (popupMenu == null) {
            popupMenu = new MenuDialog(this, gestureActions, quickActions, favoriteActions);
            // The listener shows the button again on each dismissal, except the one caused by
            // requestPermission, and it does nothing once onDestroy has nulled touchController.
            popupMenu.setOnDismissListener(dialog -> {
                if (permissionPending) {
                    permissionPending = false;
                } else if (touchController != null) {
                    touchController.showFloating();
                }
            });
        } else {
            popupMenu.dismiss();
            popupMenu.reset();
        }
        floatingView.setPopup(popupMenu);
    }

    /**
     * Adds the popup wrapper, not the button, to the window. onStartCommand calls this on every
     * start, so any exception, such as the wrapper already being attached or windowManager never
     * being set without overlay permission, is logged and ignored.
     */
    private void addFloatingView() {
        try {
            windowManager.addView(popupWrapper, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both notifications are built once and swapped with startForeground(101, ...) as the button
     * is shown or hidden.
     */
    private void buildNotifications() {
        runningNotification = buildNotification(true);
        hiddenNotification = buildNotification(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created first, because the click paths and cleanUp all go through it.
        functionManager = new ActionManager(this);

        buildNotifications();
        floatingLayout = (FrameLayout) LayoutInflater.from(this)
                .inflate(R.layout.floatingview_layout, null, false);
        iconView = floatingLayout.findViewById(R.id.floatingview_icon);

        floatingView = new FloatingView(this);
        floatingView.addView(floatingLayout);
        // The handlers read the gesture fields at click time, so values loaded later in
        // onStartCommand take effect without re-registering.
        floatingView.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick(FloatingView view) {
                handleShortcut(oneClickAction);
            }

            @Override
            public void onDoubleClick(FloatingView view) {
                handleShortcut(doubleClickAction);
            }
        });
        floatingView.setOnLongPressListener(v -> {
            handleShortcut(longPressAction);
        });

        touchController = new TouchController(this, this);

        touchParams = new TouchController.TouchParams();
        // Scale 1 matches the setScale(1f) applied when the controller attaches the view.
        touchParams.scale = 1f;

        for (IconItem quick : gestureActions) {
            if (quick == null){
                Log.d("TEST", "Get action NULL");
                continue;
            }
            Log.d("TEST", "Get action " + quick.getName());
        }
        // One animation and listener are shared. onItemClick calls setup on the listener with the
        // tapped cell's views before each start.
        rocketAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rocket_anim);
        rocketListener = new AnimationDialogListener();
        rocketAnimation.setAnimationListener(rocketListener);
        // windowManager, layoutParams, popupContent and timeoutText are only set here, so without
        // overlay permission they stay null.
        if (AsMainActivity.hasOverlayPermission(this)) {

            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int windowFlags;
            int windowType;
            // A non-focusable window lets key input keep going to the app underneath. Oreo and
            // later require TYPE_APPLICATION_OVERLAY for app overlays, while earlier versions use
            // TYPE_PHONE.
            windowFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowType = VersionUtils.isOreoOrLater() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    windowType,
                    windowFlags,
                    PixelFormat.TRANSLUCENT);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            popupContent = (FrameLayout) inflater.inflate(R.layout.main_popup, null);
            timeoutText = popupContent.findViewById(R.id.main_popup_bright_control_tvtimeout);
            layoutParams.windowAnimations = android.R.style.Animation_Dialog;
            popupWrapper = new FrameLayout(this);
            popupWrapper.addView(popupContent);
            // The wrapper is what gets added to the window, and its content starts hidden.
            popupContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // app is only set in onStartCommand when overlay permission is held, so favorites are
        // saved only if the lists were actually loaded.
        if (app != null) {
            ListLogger.logItems("onDestroy", favoriteActions);
            app.saveList("list_favor", favoriteActions);
        }
        super.onDestroy();
        cleanUp();
        // Clearing the controller stops the dismiss listener from showing the button after
        // teardown.
        touchController = null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("TEST", "Received Start Foreground Intent ");
        // Runs before the permission check; without overlay permission it fails and the exception
        // is caught inside.
        addFloatingView();
        if (AsMainActivity.hasOverlayPermission(this)) {

            try {
                // If attaching fails, for example because an earlier start already attached the
                // view, the controller is detached and attached once more.
                touchController.attach(floatingView, touchParams);
                floatingView.setScale(1f);
            } catch (Exception e) {
                e.printStackTrace();
                touchController.detach();
                touchController.attach(floatingView, touchParams);
                floatingView.setScale(1f);
            }

            app = (AsEasyTouchApplication) getApplicationContext();
            app.loadLists();

            oneClickAction = app.getInt("one_click");
            doubleClickAction = app.getInt("double_click");
            longPressAction = app.getInt("long_press");

            // These replace the fields each start, but a popup created earlier keeps the lists it
            // was given, since createPopup only resets an existing dialog.
            gestureActions = app.getMainShortcuts();
            favoriteActions = app.getAppItems();
            quickActions = app.getSettingShortcuts();
            // The saved theme index selects one of the theme icon resources.
            iconView.setImageResource(app.getThemeIconIds().get(app.getThemeIndex()));
            animSpeed = app.getAnimSpeed();
            // For example, a saved size of 20 gives an icon of 70 dp.
            iconSize = app.getIconSize() + 50;
            // For example, a saved alpha of 80 gives (80 + 10) × 0.9 / 100 = 0.81, and 0 gives
            // 0.09, so the button never becomes fully transparent.
            iconAlpha = (app.getAlpha() + 10) * 0.9f / 100f;
            panelColor = app.getColor();

            floatingView.applyStyle(iconSize, iconAlpha);
            createPopup();
            popupMenu.findViewById(R.id.main_popup_gv_background).setBackgroundColor(panelColor);
            // An add-app request carries a ShortcutItem under "add_app_key" and a favorites slot
            // under "pos". The slot is replaced only when the package icon can be loaded. Either
            // way the popup opens on the favorites menu and the list is saved.
            if (intent != null) {
                ShortcutItem shortcutItem = intent.getParcelableExtra("add_app_key");
                int position = intent.getIntExtra("pos", 0);
                if (shortcutItem != null) {
                    Drawable d = null;
                    try {
                        d = this.getPackageManager().getApplicationIcon(shortcutItem.getAction());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (d != null) {
                        ListLogger.logItems("startCommand1", favoriteActions);
                        favoriteActions.remove(position);
                        favoriteActions.add(position, new IconItem(2000,
                                shortcutItem.getLabel(),
                                d,
                                1, shortcutItem.getAction()));
                        popupMenu.showFavorMenu();
                    }
                    showPopup();
                    popupMenu.switchMenu(MenuDialog.FAVOR_MENU, true, -1);
                    app.saveList("list_favor", favoriteActions);
                }
            }
            // Uses id 101, the same id requestPermission and the hide action use, so each call
            // replaces the notification instead of adding one.
            startForeground(101, runningNotification);
            // A stop request still goes foreground first, then immediately leaves foreground and
            // stops the service.
            if (intent != null && "com.calvotra.quickandeasy.assistivetouch.foregroundservice.action.stopforeground".equals(intent.getAction())) {
                Log.i("TEST", "Received Stop Foreground Intent");
                stopForeground(true);
                stopSelf();
            }
        } else {
            stopForeground(true);
            stopSelf();
        }
        // START_STICKY lets the system restart the service with a null intent, which is why both
        // intent uses above check for null.
        return START_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkNotificationPolicy() {
        if (VersionUtils.isMarshmallowOrLater()) {
            NotificationManager n = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (n.isNotificationPolicyAccessGranted()) {
                return true;
            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                popupMenu.dismiss();
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {

                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the speed loaded in onStartCommand, or 0 before any start has loaded it.
     */
    public int getAnimSpeed() {
        return animSpeed;
    }
}
