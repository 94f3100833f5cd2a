/*
 * The main settings screen of the floating touch feature. On creation it starts the floating
 * overlay service, or first asks for overlay permission, and wires one shared click listener and
 * one shared switch listener to every settings row. It also loads ads and applies fonts and icon
 * tints. Theme and color picks are stored on the application object, and the start action is then
 * sent to the service again through startFloatingService, which needs overlay permission. The
 * permission round trip ends in onActivityResult. Per-row counters call AdHelper.initAds on every
 * third use, and back presses go through a rate dialog and then a double-press exit.
 */
package com.calvotra.quickandeasy.assistivetouch.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotra.quickandeasy.assistivetouch.AsEasyTouchApplication;
import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.animation.ActivityTransitions;
import com.calvotra.quickandeasy.assistivetouch.dialog.AutostartDialog;
import com.calvotra.quickandeasy.assistivetouch.dialog.ColorDialog;
import com.calvotra.quickandeasy.assistivetouch.dialog.PermissionDialog;
import com.calvotra.quickandeasy.assistivetouch.dialog.RateDialog;
import com.calvotra.quickandeasy.assistivetouch.dialog.ThemeDialog;
import com.calvotra.quickandeasy.assistivetouch.model.OnItemSelectedListener;
import com.calvotra.quickandeasy.assistivetouch.preferences.LockDelaySettings;
import com.calvotra.quickandeasy.assistivetouch.preferences.PreferenceHelper;
import com.calvotra.quickandeasy.assistivetouch.service.AsEasyTouchService;
import com.calvotra.quickandeasy.assistivetouch.util.AdHelper;
import com.calvotra.quickandeasy.assistivetouch.util.PermissionUtils;
import com.calvotra.quickandeasy.assistivetouch.util.ToastUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AsMainActivity extends AppCompatActivity {
    /**
     * Read only by onBackPressed. While it is false, every back press shows the rate dialog
     * instead of leaving. It is static, so its value outlives this activity instance.
     */
    public static boolean rateDialogPending;
    /**
     * Loaded from assets in onCreate and null before that. They are public and static, so any
     * class can read them once an instance has been created.
     */
    public static Typeface boldTypeface, regularTypeface, mediumTypeface;
    /**
     * Passed to startActivityForResult in requestOverlayPermission and matched again in
     * onActivityResult.
     */
    public static int overlayRequestCode = 1234;
    /**
     * The literal is the stored preference key, so changing it makes updateVendorGuideCounter
     * count from 0 again.
     */
    public static String launchTimeKey = "lauch_time";

    private AsEasyTouchApplication app;
    /**
     * Set by the first back press once rateDialogPending is true, and cleared 2100 ms later by a
     * posted runnable.
     */
    private boolean exitPending = false;
    /**
     * Each counter starts at 1. A use that finds 3 calls initAds and resets it to 1, so taps go
     * 1→2, 2→3, then on the third tap initAds runs, and this repeats every third use.
     */
    private int switchClickCount = 1, layoutClickCount = 1, displayClickCount = 1, gestureClickCount = 1;
    private SwitchCompat touchEnableSwitch;
    /**
     * Assigned only in setupLockDelay when a fingerprint is available. The rows that toggle it get
     * their listener in that same branch, so clickListener never touches it while it is null.
     */
    private SwitchCompat lockDelaySwitch;

    @SuppressLint("NewApi")
    public static boolean hasOverlayPermission(Context context) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.canDrawOverlays(context);
    }

    /**
     * True while AsEasyTouchService is running, as the activity manager lists it.
     */
    public static boolean isServiceEnabled(Context context) {
        // Compares each running service's class name with AsEasyTouchService's and returns on the
        // first match. An empty list gives false.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AsEasyTouchService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void shareApp() {
        // Plain-text share of the app name plus its store listing address, offered through a
        // system chooser.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)
                + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share via"));
        ActivityTransitions.enterSlide(this);
    }

    private void rateApp() {
        // Opens this package's store page, then shows a thank-you toast right away, whether or not
        // the user rates.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/apps/details?id=" + getPackageName()));

        startActivity(intent);
        ActivityTransitions.enterSlide(this);

        ToastUtils.showToast(AsMainActivity.this, "\uD83D\uDE03 \uD83D\uDE03 \uD83D\uDE03 " +
                "Thank for your rating and comment" + " \uD83D\uDE03 \uD83D\uDE03 \uD83D\uDE03", Toast.LENGTH_LONG);
    }

    public void startFloatingService() {
        Intent service = new Intent(this, AsEasyTouchService.class);
        // The service reads this action to enter its foreground mode. If the service is already
        // running, startService delivers the action to it again instead of creating a second
        // instance.
        service.setAction("com.calvotra.quickandeasy.assistivetouch.foregroundservice.action.startforeground");
        startService(service);
    }

    public void stopFloatingService() {
        Intent service = new Intent(this, AsEasyTouchService.class);
        // Stopping also goes through startService, with a stop action that the service handles
        // itself, rather than through stopService.
        service.setAction("com.calvotra.quickandeasy.assistivetouch.foregroundservice.action.stopforeground");
        startService(service);
    }

    void handleUpgrade(boolean showMessage) {

    }

    /**
     * One listener shared by every row, dispatching on the clicked view's id. Ids with no case are
     * ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_other_rate_container:
                    rateApp();
                    break;
                case R.id.main_other_share_container:
                    Intent moreApps = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                    startActivity(moreApps);
                    break;

                case R.id.main_lock_delay_container:
                case R.id.main_lock_delay_sw_container:
                    // Toggling the switch fires checkedChangeListener, so a tap on the row
                    // persists the lock-delay flag exactly as a tap on the switch does.
                    lockDelaySwitch.setChecked(!lockDelaySwitch.isChecked());
                    break;

                case R.id.main_switch_container:
                case R.id.main_switch_sw_onoff_container:
                    // The toggle goes through checkedChangeListener, which starts or stops the
                    // service and advances switchClickCount.
                    touchEnableSwitch.setChecked(!touchEnableSwitch.isChecked());
                    break;
                case R.id.initial_settings_container:
                    // The guide is posted 1000 ms after the settings screen is launched, so it
                    // starts after that screen and shows above it. Brands without a case in
                    // openVendorSecuritySettings get only the guide.
                    openVendorSecuritySettings();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(AsMainActivity.this, AsGuildActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    }, 1000);
                    break;
                case R.id.layout_settings_container:
                    startActivity(new Intent(AsMainActivity.this, AsPanelSettingActivity.class));
                    ActivityTransitions.enterSlide(AsMainActivity.this);

                    if (layoutClickCount == 3) {
                        new AdHelper(AsMainActivity.this).initAds();
                        layoutClickCount = 1;
                    } else layoutClickCount++;
                    break;

                case R.id.main_floating_icon_setting_theme_container:
                    // The chosen index is stored on the application, and the start action is sent
                    // to the service again if overlay permission allows. Otherwise permission is
                    // requested.
                    new ThemeDialog(AsMainActivity.this,
                            android.R.style.Theme_Holo_Dialog_NoActionBar).setListener(new OnItemSelectedListener() {
                        @Override
                        public void onSelect(int themeIndex) {
                            app.setThemeIndex(themeIndex);
                            if (hasOverlayPermission(AsMainActivity.this)) {
                                startFloatingService();
                            } else {
                                requestOverlayPermission();
                            }
                        }
                    });
                    break;

                case R.id.main_floating_icon_setting_display_container:
                    startActivity(new Intent(AsMainActivity.this, AsDisplaySettingActivity.class));
                    ActivityTransitions.enterSlide(AsMainActivity.this);

                    if (displayClickCount == 3) {
                        new AdHelper(AsMainActivity.this).initAds();
                        displayClickCount = 1;
                    } else displayClickCount++;
                    break;

                case R.id.main_floating_icon_setting_gesture_container:
                    startActivity(new Intent(AsMainActivity.this, AsGestureSettingActivity.class));
                    ActivityTransitions.enterSlide(AsMainActivity.this);

                    if (gestureClickCount == 3) {
                        new AdHelper(AsMainActivity.this).initAds();
                        gestureClickCount = 1;
                    } else gestureClickCount++;
                    break;

                case R.id.color_settings_container:
                    // The current color is given to the dialog. The callback receives an index
                    // into app.getBackgroundColors(), and the color value at that index, not the
                    // index, is stored.
                    int currentColor = app.getColor();
                    new ColorDialog(AsMainActivity.this,
                            android.R.style.Theme_Holo_Dialog_NoActionBar, currentColor).setListener(new OnItemSelectedListener() {
                        @Override
                        public void onSelect(int colorIdx) {
                            app.setColor(app.getBackgroundColors()[colorIdx]);
                            if (hasOverlayPermission(AsMainActivity.this)) {
                                startFloatingService();
                            } else {
                                requestOverlayPermission();
                            }
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Shared by the touch-enable switch and the lock-delay switch. It fires for programmatic
     * setChecked calls once attached, as well as for user taps.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.switch_touch_enable:
                    if (isChecked) {
                        // When permission is missing the switch stays checked. Starting the
                        // service then waits for onActivityResult.
                        if (hasOverlayPermission(AsMainActivity.this)) {
                            startFloatingService();
                        } else requestOverlayPermission();
                    } else {
                        stopFloatingService();
                    }

                    // Both turning on and turning off count toward the every-third-change initAds
                    // call.
                    if (switchClickCount == 3) {
                        new AdHelper(AsMainActivity.this).initAds();
                        switchClickCount = 1;
                    } else switchClickCount++;
                    break;
                case R.id.main_lock_delay_sw:
                    // Persists the flag at once. No service restart is needed here.
                    LockDelaySettings.setLockDelayEnabled(AsMainActivity.this, isChecked);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Needs the static typefaces, so it must run after onCreate loads them.
     */
    public void applyTypefaces() {

        ((TextView) findViewById(R.id.main_general_label_tv)).setTypeface(mediumTypeface);
        ((TextView) findViewById(R.id.main_panel_label_tv)).setTypeface(mediumTypeface);
        ((TextView) findViewById(R.id.main_floating_icon_setting_label)).setTypeface(mediumTypeface);
        ((TextView) findViewById(R.id.main_other_label_tv)).setTypeface(mediumTypeface);

        ((TextView) findViewById(R.id.main_switch_tv_first)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.main_init_setting_tv_first)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.main_layout_setting_tv_first)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.main_color_setting_tv_first)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.main_floating_icon_setting_theme_tv_first)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.main_floating_icon_setting_display_tv_first)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.main_floating_icon_setting_gesture_tv_first)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.main_other_rate_tv)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.main_other_share_tv)).setTypeface(regularTypeface);
    }

    @SuppressLint("NewApi")
    public void requestOverlayPermission() {
        // Every caller reaches this only after hasOverlayPermission returned false, which cannot
        // happen below API 23, so this check runs only on API 23 or later.
        if (!Settings.canDrawOverlays(AsMainActivity.this)) {
            // Opens the system overlay screen for this package. The result arrives in
            // onActivityResult under overlayRequestCode, and the reminder toast shows while that
            // screen opens.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, overlayRequestCode);
            ToastUtils.showToast(AsMainActivity.this, getString(R.string.str_permission_remind),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * For four brand values it tries a brand-specific settings screen inside try/catch, since
     * starting an activity throws when the component is not installed. The fallbacks differ:
     * general settings for the first brand, the system app's launch intent for the second and
     * fourth, and none for the third. Any other brand gets nothing.
     */
    public void openVendorSecuritySettings() {
        if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
            try {
                Intent intent = new Intent("miui.intent.action.LICENSE_MANAGER");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty");
                // NEW_TASK starts the other app's screen in its own task rather than stacking it
                // on this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

        } else if (Build.BRAND.equalsIgnoreCase("Huawei")) {
            try {
                Intent intent = new Intent("huawei.intent.action.HSM_BOOTAPP_MANAGER");
                intent.setPackage("com.huawei.systemmanager");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent intent = getPackageManager().
                            getLaunchIntentForPackage("com.huawei.systemmanager");
                    // getLaunchIntentForPackage returns null when the package is absent or has no
                    // launcher entry, so nothing is started in that case.
                    if (null != intent) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

        } else if (Build.BRAND.equalsIgnoreCase("OPPO")) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.oppo.safe", "com.oppo.safe.SecureSafeMainActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (Build.BRAND.equalsIgnoreCase("samsung")) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.ui.ram.RamActivity");
                intent.setAction(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent intent = getPackageManager().
                            getLaunchIntentForPackage("com.samsung.android.sm");
                    if (null != intent) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    private void openDeviceAdminNotice() {
        // Opened without finishing this activity, so onCreate goes on building the main screen
        // underneath the notice.
        startActivity(new Intent(this, AsDeviceAdminNoticeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag defaults to false, so the notice opens on each creation until something stores
        // true under that key.
        if (!PreferenceHelper.getInstance(this).getBoolean("isAccept", false))
            openDeviceAdminNotice();

        app = (AsEasyTouchApplication) getApplicationContext();
        app.incrementLaunchCount();

        setContentView(R.layout.activity_main);
        new AdHelper(this).showBanner();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Fonts are reloaded on every creation, including recreation after a configuration change,
        // before applyTypefaces uses them.
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        // Must run on every creation, because the guide dialog depends on how many times this has
        // run.
        updateVendorGuideCounter();

        touchEnableSwitch = findViewById(R.id.switch_touch_enable);
        // The switch is forced on and the service started on every creation, whatever the previous
        // state. The listener is attached only afterwards, so this setChecked neither triggers the
        // listener nor advances switchClickCount.
        touchEnableSwitch.setChecked(true);
        if (hasOverlayPermission(AsMainActivity.this)) {
            startFloatingService();
        } else {
            requestOverlayPermission();
        }
        touchEnableSwitch.setOnCheckedChangeListener(checkedChangeListener);

        setupLockDelay();

        findViewById(R.id.main_switch_container).setOnClickListener(clickListener);
        findViewById(R.id.initial_settings_container).setOnClickListener(clickListener);
        findViewById(R.id.layout_settings_container).setOnClickListener(clickListener);
        findViewById(R.id.color_settings_container).setOnClickListener(clickListener);
        findViewById(R.id.main_floating_icon_setting_theme_container).setOnClickListener(clickListener);
        findViewById(R.id.main_floating_icon_setting_display_container).setOnClickListener(clickListener);
        findViewById(R.id.main_floating_icon_setting_gesture_container).setOnClickListener(clickListener);
        findViewById(R.id.main_other_rate_container).setOnClickListener(clickListener);
        findViewById(R.id.main_other_share_container).setOnClickListener(clickListener);

        if (PermissionUtils.isKitKatOrLater()) {
            // Only the container's visibility depends on the version. Both ad views below load
            // their requests either way.
            findViewById(R.id.ad_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ad_container).setVisibility(View.GONE);
        }

        ((AdView) findViewById(R.id.adView1)).loadAd(new AdRequest.Builder().build());
        ((AdView) findViewById(R.id.largeBanner)).loadAd(new AdRequest.Builder().build());

        tintIcons();
        applyTypefaces();
        showVendorSettingsButton();

        // This may open another screen in the same onCreate as the notice and the overlay request.
        if (!PermissionUtils.canWriteSettings(AsMainActivity.this)) {
            PermissionUtils.openWriteSettings(this);
        }
    }

    /**
     * Applies a MULTIPLY filter with the icon_main color, which scales each pixel of the icon by
     * that color.
     */
    private void tintIcons() {
        ((ImageView) findViewById(R.id.main_switch_icon)).setColorFilter(getResources().
                getColor(R.color.icon_main), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.main_init_setting_icon)).setColorFilter(getResources().
                getColor(R.color.icon_main), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_layout_setting_icon)).setColorFilter(getResources().
                getColor(R.color.icon_main), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_color_setting_icon)).setColorFilter(getResources().
                getColor(R.color.icon_main), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.main_floating_icon_setting_theme_iv_icon)).setColorFilter(getResources().
                getColor(R.color.icon_main), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_floating_icon_setting_display_iv_icon)).setColorFilter(getResources().
                getColor(R.color.icon_main), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_floating_icon_setting_display_iv_icon)).setColorFilter(getResources().
                getColor(R.color.icon_main), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_floating_icon_setting_gesture_iv_icon)).setColorFilter(getResources().
                getColor(R.color.icon_main), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.main_other_rate_icon)).setColorFilter(getResources().
                getColor(R.color.icon_main), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_other_share_icon)).setColorFilter(getResources().
                getColor(R.color.icon_main), PorterDuff.Mode.MULTIPLY);
    }

    private void showVendorSettingsButton() {
        // Because && binds tighter than ||, the API 21 or later condition limits only the fourth
        // brand. This method only ever sets VISIBLE, so for other devices the row keeps its layout
        // visibility.
        if (Build.BRAND.equalsIgnoreCase("Xiaomi") || Build.BRAND.equalsIgnoreCase("Huawei") ||
                Build.BRAND.equalsIgnoreCase("OPPO") ||
                Build.BRAND.equalsIgnoreCase("samsung") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.initial_settings_container).setVisibility(View.VISIBLE);
        }
    }

    private void updateVendorGuideCounter() {
        // Counts creations of this activity, stopping at 2. The first run reads 0 and stores 1.
        // The second reads 1, shows AutostartDialog on the listed brands, and stores 2. After that
        // the stored value is never written again, so the dialog can appear at most once.
        int launchTime = PreferenceHelper.getInstance(this).getInt(launchTimeKey, 0);
        if (launchTime == 1 && (Build.BRAND.equalsIgnoreCase("Xiaomi") || Build.BRAND.equalsIgnoreCase("Huawei") ||
                Build.BRAND.equalsIgnoreCase("OPPO") || (Build.BRAND.equalsIgnoreCase("samsung") &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))) {
            new AutostartDialog(this);
        }
        if (launchTime < 2) {
            PreferenceHelper.getInstance(this).putInt(launchTimeKey, (launchTime + 1));
        }
    }

    /**
     * The lock-delay card is shown only when PermissionUtils.isFingerprintAvailable is true.
     * Otherwise the card is hidden and the stored flag is forced to false.
     */
    private void setupLockDelay() {
        if (PermissionUtils.isFingerprintAvailable(this)) {
            findViewById(R.id.card_view_lock_delay).setVisibility(View.VISIBLE);

            boolean isLockDelayEnabled = LockDelaySettings.isLockDelayEnabled(this);
            lockDelaySwitch = findViewById(R.id.main_lock_delay_sw);
            // The stored value is applied before the listener is attached, so restoring it does
            // not write it back.
            lockDelaySwitch.setChecked(isLockDelayEnabled);
            lockDelaySwitch.setOnCheckedChangeListener(checkedChangeListener);

            findViewById(R.id.main_lock_delay_container).setOnClickListener(clickListener);
            findViewById(R.id.main_lock_delay_sw_container).setOnClickListener(clickListener);

            ((ImageView) findViewById(R.id.main_lock_delay_iv_icon)).setColorFilter(getResources().
                    getColor(R.color.icon_main), PorterDuff.Mode.MULTIPLY);
        } else {
            findViewById(R.id.card_view_lock_delay).setVisibility(View.GONE);
            // Forcing false keeps a flag stored earlier from staying on when the switch cannot be
            // reached.
            LockDelaySettings.setLockDelayEnabled(this, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Permission is checked again directly instead of trusting resultCode from the settings
        // screen.
        if (requestCode == overlayRequestCode) {
            if (hasOverlayPermission(AsMainActivity.this)) {
                startFloatingService();
            } else {
                new PermissionDialog(AsMainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Until rateDialogPending becomes true, back never leaves. For example, once it is true,
        // presses at 0 s and 1.5 s exit, while a second press at 2.5 s only shows the toast again.
        if (!rateDialogPending) {
            new RateDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar).show();

        } else {
            if (exitPending) {
                super.onBackPressed();
            } else {
                exitPending = true;
                ToastUtils.showToast(AsMainActivity.this, "Press back again to exit", Toast.LENGTH_SHORT);
                // The runnable is never cancelled. Each first press posts its own, which clears
                // the flag 2100 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2100);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share:
                shareApp();
                break;

            case R.id.menu_rate:
                rateApp();
                break;

            default:
                break;
        }
        // Share and rate are handled here, but the call still falls through to super, so the items
        // are not reported as consumed by this method alone.
        return super.onOptionsItemSelected(item);
    }

    public void onUpgradeAppButtonClicked(View view) {
        handleUpgrade(true);
    }
}
