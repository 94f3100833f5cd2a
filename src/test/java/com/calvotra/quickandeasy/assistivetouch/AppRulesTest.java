package com.calvotra.quickandeasy.assistivetouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.provider.Settings;

import com.calvotra.quickandeasy.assistivetouch.device.Brightness;
import com.calvotra.quickandeasy.assistivetouch.device.MemoryCleaner;
import com.calvotra.quickandeasy.assistivetouch.device.VolumeController;
import com.calvotra.quickandeasy.assistivetouch.menu.ButtonRegistry;
import com.calvotra.quickandeasy.assistivetouch.model.IconItem;
import com.calvotra.quickandeasy.assistivetouch.preferences.AppPreferences;
import com.calvotra.quickandeasy.assistivetouch.util.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
    private final AsEasyTouchApplication app = (AsEasyTouchApplication) RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() {
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
    }

    private static int[] ids(ArrayList<IconItem> items) {
        return items.stream().mapToInt(i -> i == null ? 0 : i.getActionId()).toArray();
    }

    @Test
    public void freshInstallGetsDefaultGesturesDisplayAndLists() {
        app.loadLists();
        assertEquals(1026, app.getInt("one_click"));
        assertEquals(1019, app.getInt("double_click"));
        assertEquals(1027, app.getInt("long_press"));
        assertEquals(0, app.getThemeIndex());
        assertEquals(2, app.getAnimSpeed());
        assertEquals(50, app.getIconSize());
        assertEquals(35, app.getAlpha());
        assertEquals(app.getResources().getIntArray(R.array.backgoundlist)[0], app.getColor());
        assertArrayEquals(new int[]{1018, 1001, 1002, 1000, 1012, 1003}, ids(app.getMainShortcuts()));
        assertEquals(7, app.getSettingShortcuts().size());
        assertEquals(9, app.getAppItems().size());
        assertSame(ButtonRegistry.addButton, app.getAppItems().get(0));
        assertEquals("1014", app.getAppItems().get(8).getDescription());
    }

    @Test
    public void savedListsSurviveRestartAndUnknownFavouritesBecomeAddButtons() {
        app.loadLists();
        IconItem home = ButtonRegistry.buildIdMap().get(1000), wifi = ButtonRegistry.buildIdMap().get(1005);
        app.saveList("list_main", new ArrayList<>(Arrays.asList(home, null, home, home, home, home)));
        app.saveList("list_setting", new ArrayList<>(Arrays.asList(wifi, wifi, null, wifi, wifi, wifi, wifi)));
        String own = app.getPackageName();
        app.saveList("list_favor", new ArrayList<>(Arrays.asList(
                new IconItem(2000, "Me", null, 1, own), ButtonRegistry.addButton,
                new IconItem(2000, "Gone", null, 1, "com.example.uninstalled"), ButtonRegistry.lookupBack)));

        app.loadLists();
        assertArrayEquals(new int[]{1000, 0, 1000, 1000, 1000, 1000}, ids(app.getMainShortcuts()));
        assertArrayEquals(new int[]{1005, 1005, 0, 1005, 1005, 1005, 1005}, ids(app.getSettingShortcuts()));
        ArrayList<IconItem> favor = app.getAppItems();
        assertEquals(own, favor.get(0).getDescription());
        assertSame(ButtonRegistry.addButton, favor.get(1));
        assertSame(ButtonRegistry.addButton, favor.get(2));
        assertSame(ButtonRegistry.lookupBack, favor.get(3));
        assertEquals(4, favor.size());
    }

    @Test
    public void storedThemeIndexAboveTheListFallsBackToZero() {
        app.setThemeIndex(38);
        assertEquals(38, app.getThemeIndex());
        app.setThemeIndex(40);
        assertEquals(0, app.getThemeIndex());
    }

    @Test
    public void brightnessCyclesAutoThenThreeLevels() {
        ContentResolver resolver = app.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        Brightness brightness = new Brightness(app);
        int[][] steps = {{1, 63}, {2, 153}, {3, 255}};
        for (int[] step : steps) {
            assertEquals(step[0], brightness.cycleBrightness());
            assertEquals(0, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
            assertEquals(step[1], Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        }
        assertEquals(0, brightness.cycleBrightness());
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void ringerModeCyclesNormalVibrateSilent() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        VolumeController volume = new VolumeController(app);
        int[] expected = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
        for (int mode : expected) {
            volume.toggleRingerMode();
            assertEquals(mode, audio.getRingerMode());
        }
    }

    @Test
    public void recentlyCleanedOnlyWithinSixtySecondsOfAPastClean() {
        long now = System.currentTimeMillis();
        try {
            MemoryCleaner.lastCleanTime = 0;
            assertFalse(MemoryCleaner.recentlyCleaned());
            MemoryCleaner.lastCleanTime = now - 30_000;
            assertTrue(MemoryCleaner.recentlyCleaned());
            MemoryCleaner.lastCleanTime = now - 61_000;
            assertFalse(MemoryCleaner.recentlyCleaned());
            MemoryCleaner.lastCleanTime = now + 10_000;
            assertFalse(MemoryCleaner.recentlyCleaned());
        } finally {
            MemoryCleaner.lastCleanTime = 0;
        }
    }

    @Test
    public void fingerprintNeedsHardwareAndAnEnrolledFinger() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprint = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setHasEnrolledFingerprints(false);
        assertFalse(PermissionUtils.isFingerprintAvailable(app));
        fingerprint.setHasEnrolledFingerprints(true);
        assertTrue(PermissionUtils.isFingerprintAvailable(app));
        fingerprint.setIsHardwareDetected(false);
        assertFalse(PermissionUtils.isFingerprintAvailable(app));
    }
}
