/*
 * Connects the floating menu to device features. The constructor builds one controller for each
 * feature and passes the service to each as its Context, and the getters hand those controllers
 * out. The toggle methods keep the shared static IconItems of ButtonRegistry in step with device
 * state. Each toggle first writes a new order into its ButtonRegistry item and then calls
 * service.refreshActions with that same item. ButtonRegistry.init must have run before any toggle,
 * because every toggle dereferences one of its static items.
 */
package com.calvotra.quickandeasy.assistivetouch.device;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.calvotra.quickandeasy.assistivetouch.menu.ButtonRegistry;
import com.calvotra.quickandeasy.assistivetouch.service.AsEasyTouchService;

public class ActionManager {
    private AsEasyTouchService service;
    private VolumeController soundMode;
    private WifiController wifi;
    private Bluetooth bluetooth;
    private LocationController location;
    private AirplaneMode airplane;
    private RotationSetting autoRotate;
    private MemoryCleaner memoryCleaner;
    private Flashlight flashlight;
    private AppLauncher appLauncher;
    private Brightness brightness;

    public ActionManager(AsEasyTouchService serv) {
        this.service = serv;
        soundMode = new VolumeController(service);
        wifi = new WifiController(service);
        bluetooth = new Bluetooth(service);
        location = new LocationController(service);
        airplane = new AirplaneMode(service);
        autoRotate = new RotationSetting(service);
        memoryCleaner = new MemoryCleaner(service);
        flashlight = new Flashlight(service);
        appLauncher = new AppLauncher(service);
        brightness = new Brightness(service);
    }

    /**
     * Unlike the toggles, this method does no local cycling: the order always comes from the
     * controller's current ringer mode.
     */
    public void applySoundMode() {
        ButtonRegistry.soundMode.setOrder(soundMode.getRingerMode());
        service.refreshActions(ButtonRegistry.soundMode);
    }

    /**
     * With system true the real Wi-Fi state is read. Otherwise the stored order flips between 0
     * and 1 through (order + 1) % 2, so 1 becomes 0 and 0 becomes 1. The same pattern is used by
     * the toggles below.
     */
    public void toggleWifi(boolean system) {
        ButtonRegistry.wifi.setOrder(system ? wifi.isWifiEnabled() : (ButtonRegistry.wifi.getOrder() + 1) % 2);
        service.refreshActions(ButtonRegistry.wifi);
    }

    public VolumeController getSoundMode() {
        return soundMode;
    }

    public void toggleBluetooth(boolean system) {
        // Bluetooth.isEnabled yields 1 or 0, and also 0 when the device has no adapter, so system
        // mode then shows the item as off.
        ButtonRegistry.bluetooth.setOrder(system ? bluetooth.isEnabled() : (ButtonRegistry.bluetooth.getOrder() + 1) % 2);
        service.refreshActions(ButtonRegistry.bluetooth);
    }

    public WifiController getWifi() {
        return wifi;
    }

    public void toggleAutoRotate(boolean system) {
        ButtonRegistry.autoRotate.setOrder(system ? autoRotate.getAutoRotation() : (ButtonRegistry.autoRotate.getOrder() + 1) % 2);
        this.service.refreshActions(ButtonRegistry.autoRotate);
    }

    public Bluetooth getBluetooth() {
        return bluetooth;
    }

    public void toggleLocation(boolean system) {
        ButtonRegistry.location.setOrder(system ? location.isGpsEnabled() : (ButtonRegistry.location.getOrder() + 1) % 2);
        service.refreshActions(ButtonRegistry.location);
    }

    public LocationController getLocation() {
        return location;
    }

    public void toggleAirplane(boolean system) {
        // This parses as system ? (isAirplaneModeOn() ? 1 : 0) : (order + 1) % 2; the boolean is
        // turned into 1 or 0 because the order is an int.
        ButtonRegistry.airplaneMode.setOrder(system ? airplane.isAirplaneModeOn() ? 1 : 0 : (ButtonRegistry.airplaneMode.getOrder() + 1) % 2);
        service.refreshActions(ButtonRegistry.airplaneMode);
    }

    public AirplaneMode getAirplane() {
        return airplane;
    }

    public void toggleFlashlight(boolean system) {
        // With system true, the order mirrors Flashlight.isOn, which returns the flag recorded by
        // the torch's last setOn call rather than a hardware reading, so a torch never switched on
        // reports 0.
        if (system){
            Log.d("TEST", "start flash 1 " + (flashlight.isOn()?1:0));
            ButtonRegistry.flashlight.setOrder(flashlight.isOn()?1:0);
        }else {
            Log.d("TEST", "start flash 2 " + (ButtonRegistry.flashlight.getOrder() + 1) % 2);
            ButtonRegistry.flashlight.setOrder((ButtonRegistry.flashlight.getOrder() + 1) % 2);
        }
        service.refreshActions(ButtonRegistry.flashlight);
    }

    public RotationSetting getAutoRotate() {
        return autoRotate;
    }

    public MemoryCleaner getMemoryCleaner() {
        return memoryCleaner;
    }

    public Flashlight getFlashlight() {
        return flashlight;
    }

    public AppLauncher getAppLauncher() {
        return appLauncher;
    }

    public Brightness getBrightness() {
        return brightness;
    }

    public void openSettings() {
        Intent intent=new Intent(Settings.ACTION_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    public void openDataUsage() {
        Intent i = new Intent();
        // This targets one Settings activity by class name; if the device lacks it, the
        // ActivityNotFoundException is caught and only printed, so nothing opens and no message is
        // shown.
        i.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            service.startActivity(i);
        }catch(ActivityNotFoundException e){
            e.printStackTrace();
        }
    }
}
