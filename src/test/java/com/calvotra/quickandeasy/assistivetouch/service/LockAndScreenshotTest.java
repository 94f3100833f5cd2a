/*
 * Drives the floating panel's lock and screenshot items end to end under Robolectric, using
 * helpers statically imported from FloatingButtonTest to start the service, open the panel and
 * click a slot. The lock tests follow two paths. With the delay off, the item first goes through
 * the device-admin activity and its notice dialog, then locks the keyguard directly once the admin
 * is active. Otherwise it opens a blanking activity that sets the screen timeout to zero and
 * restores it afterwards. The screenshot tests cover the storage permission round trip and, with
 * two shadows replacing the projection classes, the capture saved as a PNG.
 */
package com.calvotra.quickandeasy.assistivetouch.service;

import static com.calvotra.quickandeasy.assistivetouch.service.FloatingButtonTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.activity.AsDeviceAdminActivity;
import com.calvotra.quickandeasy.assistivetouch.activity.AsRequestPermissionActivity;
import com.calvotra.quickandeasy.assistivetouch.activity.AsScreenOffActivity;
import com.calvotra.quickandeasy.assistivetouch.activity.AsScreenShotActivity;
import com.calvotra.quickandeasy.assistivetouch.dialog.LockNoticeDialog;
import com.calvotra.quickandeasy.assistivetouch.preferences.LockDelaySettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LockAndScreenshotTest {
    /**
     * Colour that ScreenProjection paints onto the capture surface. The last test expects the
     * centre pixel of the saved PNG to equal it, which ties the saved file to the projected frame.
     */
    private static final int SCREEN = Color.rgb(12, 200, 34);

    /**
     * Calls the shared resetSaved after every test in this class.
     */
    @After
    public void tearDown() {
        resetSaved();
    }

    /** The host's part: the system's consent token becomes a projection. */
    @Implements(MediaProjectionManager.class)
    public static class ConsentingProjectionManager {
        /**
         * Ignores the result code and data and builds a MediaProjection by reflection, passing
         * null for the binder and the display manager. This only works together with
         * ScreenProjection, whose empty constructor means those nulls are never used.
         */
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            return ReflectionHelpers.callConstructor(MediaProjection.class,
                    ClassParameter.from(Context.class, app()), ClassParameter.from(IMediaProjection.class, null),
                    ClassParameter.from(DisplayManager.class, null));
        }
    }

    /** The host's part: the projected screen is one known colour, drawn onto the given surface
     * (the host's ImageReader surface has only the hardware canvas). */
    @Implements(MediaProjection.class)
    public static class ScreenProjection {
        /**
         * Empty constructor body, so a projection built with null collaborators is still usable.
         */
        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        }

        /**
         * Instead of mirroring a display, paints the caller's surface once with SCREEN and posts
         * it, so whatever reads that surface gets exactly one frame. The caller receives null
         * rather than a VirtualDisplay.
         */
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            Canvas canvas = surface.lockHardwareCanvas();
            canvas.drawColor(SCREEN);
            surface.unlockCanvasAndPost(canvas);
            return null;
        }

        /**
         * No-op, so releasing the projection after capture has nothing to undo.
         */
        @Implementation
        protected void stop() {
        }
    }

    /**
     * Takes the next activity the application started, or null when none is queued. Each call
     * consumes one entry, so tests call it once per expected launch.
     */
    private static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void lockWithoutDelayAsksForDeviceAdminThenLocks() {
        // With the delay disabled, the lock item takes the device-admin path rather than the
        // blanking activity.
        LockDelaySettings.setLockDelayEnabled(app(), false);
        startService();
        slot(openPanel(), MAIN, 3).performClick();
        Intent admin = next();
        assertEquals(AsDeviceAdminActivity.class.getName(), admin.getComponent().getClassName());

        // Building the admin activity shows the LockNoticeDialog. Pressing its OK button is what
        // fires the add-device-admin request, and that request must name this app's receiver.
        AsDeviceAdminActivity activity = Robolectric.buildActivity(AsDeviceAdminActivity.class, admin).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof LockNoticeDialog);
        notice.findViewById(R.id.btOK).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.intent.getAction());
        ComponentName receiver = new ComponentName(app(), AsEasyTouchDeviceAdminReceiver.class);
        assertEquals(receiver, ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // The receiver is marked active before RESULT_OK is delivered, as if the user had granted
        // admin. The activity then finishes and restarts the service with the START action.
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(receiver);
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(START, shadowOf(app()).getNextStartedService().getAction());

        // Clearing earlier launches lets the final assertNull show that, with admin active, the
        // same slot locks the keyguard without opening any activity.
        shadowOf(app()).clearNextStartedActivities();
        slot(openPanel(), MAIN, 3).performClick();
        assertTrue(((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertNull(next());
    }

    @Test
    public void lockWithDelayBlanksScreenUntilScreenOffOrTouch() {
        ContentResolver cr = app().getContentResolver();
        // A known non-zero timeout of 120000 ms lets the test see it swapped to 0 while the blank
        // screen is up and restored when it goes.
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        startService();
        slot(openPanel(), MAIN, 3).performClick();
        Intent off = next();
        assertEquals(AsScreenOffActivity.class.getName(), off.getComponent().getClassName());

        // Setup alone sets the timeout to 0 and the window brightness to BRIGHTNESS_OVERRIDE_OFF,
        // so the screen is dark and the device times out at once.
        ActivityController<AsScreenOffActivity> screen = Robolectric.buildActivity(AsScreenOffActivity.class, off).setup();
        assertEquals(0, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF,
                screen.get().getWindow().getAttributes().screenBrightness, 0f);
        // The receiver only runs after the looper is idled. It puts 120000 back and finishes the
        // activity.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertEquals(120000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertTrue(screen.get().isFinishing());

        // A second instance checks the other exit: an ACTION_DOWN touch also restores the timeout
        // and finishes the activity.
        AsScreenOffActivity touched = Robolectric.buildActivity(AsScreenOffActivity.class, off).setup().get();
        assertEquals(0, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        long now = SystemClock.uptimeMillis();
        touched.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(120000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertTrue(touched.isFinishing());
    }

    @Test
    public void screenshotAsksForStorageThenOpensCapture() {
        // With these lists the screenshot item sits in the first main slot.
        ServiceController<AsEasyTouchService> service = startService("[1021,1001,1002,1000,1012,1003]",
                "[1005,1007,1008,1017,1016,1015,1011]");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Runs the request twice. The denial leaves the capture unopened, and the grant opens
        // AsScreenShotActivity. comeBack(service) runs after each result, before the next launch
        // is read.
        for (int result : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            slot(openPanel(), MAIN, 1).performClick();
            Intent ask = next();
            // The item names the wanted permission in the permission_extra extra of the request
            // activity.
            assertEquals(storage[0], ask.getStringExtra("permission_extra"));
            Robolectric.buildActivity(AsRequestPermissionActivity.class, ask).setup().get()
                    .onRequestPermissionsResult(15, storage, new int[]{result});
            comeBack(service);
            assertEquals(result == PackageManager.PERMISSION_GRANTED,
                    String.valueOf(next().getComponent()).contains(AsScreenShotActivity.class.getName()));
        }
        // The denial's toast is still the latest one after the granted round.
        assertEquals("Permission request was denied", ShadowToast.getTextOfLatestToast());
        shadowOf(app()).clearNextStartedActivities();
        // Once the permission is already held, the item skips the request activity and opens the
        // capture directly.
        shadowOf(app()).grantPermissions(storage);
        slot(openPanel(), MAIN, 1).performClick();
        assertEquals(AsScreenShotActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Native graphics mode gives real bitmaps, so the PNG can be encoded and decoded. The two
     * shadows supply the consent and the coloured frame.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {ConsentingProjectionManager.class, ScreenProjection.class})
    public void screenshotSavesCapturedScreenAsPng() throws Exception {
        // A cancelled consent result toasts and finishes without capturing anything.
        AsScreenShotActivity refused = Robolectric.buildActivity(AsScreenShotActivity.class).setup().get();
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Screenshot cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        AsScreenShotActivity activity = Robolectric.buildActivity(AsScreenShotActivity.class).setup().get();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // An empty Intent is enough as data because ConsentingProjectionManager ignores it.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent());
        // Saving finishes later, so the test waits until the activity is finishing before reading
        // the folder.
        await(activity::isFinishing);
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots").listFiles();
        // Exactly one file in Pictures/Screenshots means the cancelled attempt saved nothing.
        assertEquals(1, saved.length);
        assertEquals("Screenshot saved to " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // A width equal to the display width and a centre pixel equal to SCREEN show that the
        // full-width frame drawn by ScreenProjection is what was written.
        assertEquals(app().getResources().getDisplayMetrics().widthPixels, png.getWidth());
        assertEquals(SCREEN, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
    }
}
