/*
 * Holds every menu button as a shared static IconItem and builds the lists and the ID lookup that
 * the menu draws from. init must run first: it keeps the context used for loading drawables and
 * creates each item with its numeric ID, label and icon. Lists and maps built before init hold
 * nulls. Every build call returns a new collection, but the items inside are the same objects. So
 * an order change made through the public fields, as ActionManager does, shows wherever that item
 * appears.
 */
package com.calvotra.quickandeasy.assistivetouch.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.model.IconItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Silences the lint hint to use a SparseArray for the Integer-keyed HashMap in buildIdMap.
 */
@SuppressLint("UseSparseArrays")
public class ButtonRegistry {

    private static IconItem home;
    private static IconItem device;
    private static IconItem lock;
    private static IconItem favor;
    /**
     * Other classes read and change the public items, and ActionManager rewrites the order of the
     * toggle items among them.
     */
    public static IconItem location;
    public static IconItem wifi;
    public static IconItem airplaneMode;
    public static IconItem bluetooth;
    public static IconItem autoRotate;
    public static IconItem flashlight;
    public static IconItem soundMode;
    private static IconItem clean;
    public static IconItem emptyBack;
    private static IconItem volumeUp;
    private static IconItem volumeDown;
    private static IconItem backButton;
    private static IconItem brightness;
    private static IconItem notification;
    private static IconItem recent;
    private static IconItem apps;
    private static IconItem screenshot;
    private static IconItem power;
    private static IconItem volumes;
    public static IconItem addButton;
    public static IconItem lookupBack;
    private static IconItem none;
    private static IconItem camera;
    private static IconItem hideButton;
    private static IconItem openPanel;
    private static IconItem data;

    /**
     * Builds the main menu. Position 0 is always null, so real items start at index 1. Back and
     * notification appear only on API 16 and up, screenshot and power on API 21 and up, and device
     * and favor only when page is 0. For example, on API 19 with page 1 the list
     * holds null plus 20 items.
     */
    public static ArrayList<IconItem> buildList(int page) {
        // Example: on API 21 with page 0, every conditional block adds its items, giving null plus
        // 22 entries.
        ArrayList<IconItem> list=new ArrayList<IconItem>();
        list.add(null);
        list.add(home);
        list.add(recent);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            list.add(backButton);
            list.add(notification);
        }
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            list.add(screenshot);
            list.add(power);
        }
        list.add(lock);
        // Any page other than 0, including a negative one, leaves out device and favor.
        if (page== 0){
            list.add(device);
            list.add(favor);
        }
        list.add(location);
        list.add(wifi);
        list.add(airplaneMode);
        list.add(bluetooth);
        list.add(autoRotate);
        list.add(clean);
        list.add(flashlight);
        list.add(data);
        list.add(soundMode);
        list.add(volumeUp);
        list.add(volumeDown);
        list.add(brightness);
        list.add(apps);
        return list;
    }

    /**
     * The keys are the same IDs given to the items in init, 1000 through 1029, each used once, so
     * the map holds 30 entries. The map also reaches items that no list contains: addButton,
     * lookupBack, emptyBack and volumes.
     */
    public static HashMap<Integer, IconItem> buildIdMap() {
        HashMap<Integer, IconItem> map=new HashMap<Integer, IconItem>();
        map.put(1013, addButton);
        map.put(1000, home);
        map.put(1001, device);
        map.put(1002, lock);
        map.put(1003, favor);
        map.put(1004, location);
        map.put(1005, wifi);
        map.put(1006, airplaneMode);
        map.put(1007, bluetooth);
        map.put(1008, autoRotate);
        map.put(1009, clean);
        map.put(1010, flashlight);
        map.put(1025, data);
        map.put(1012, soundMode);
        map.put(1015, volumeUp);
        map.put(1016, volumeDown);
        map.put(1017, brightness);

        map.put(1014, lookupBack);
        map.put(1011, emptyBack);

        map.put(1018, notification);
        map.put(1019, recent);
        map.put(1020, apps);
        map.put(1021, screenshot);
        map.put(1022, backButton);
        map.put(1023, power);
        map.put(1024, volumes);
        map.put(1026, openPanel);
        map.put(1027, hideButton);
        map.put(1029, none);
        map.put(1028, camera);
        return map;
    }

    /**
     * init sets this field and loadDrawable reads it, so a drawable cannot load before init has
     * run.
     */
    private static Context appContext;

    /**
     * Calling init again replaces each static item with a new object, while lists and maps built
     * earlier still refer to the old ones.
     */
    public static void init(Context context){
        // The context must be stored first, because every item below loads its drawable through
        // it.
        appContext=context;
        home=new IconItem(1000, "Home", loadDrawable(R.drawable.ic_home));
        device=new IconItem(1001, "Device", loadDrawable(R.drawable.ic_device));
        lock=new IconItem(1002, "Lock", loadDrawable(R.drawable.ic_lock));
        favor=new IconItem(1003, "Favor", loadDrawable(R.drawable.ic_favor));
        location=new IconItem(1004, "Location", loadDrawable(R.drawable.ic_navigation), 1);
        wifi=new IconItem(1005, "Wi-Fi", loadDrawable(R.drawable.ic_wifi), 1);
        airplaneMode=new IconItem(1006, "Airplane", loadDrawable(R.drawable.ic_airplane_mode), 1);
        bluetooth=new IconItem(1007, "Bluetooth", loadDrawable(R.drawable.ic_bluetooth), 1);
        autoRotate=new IconItem(1008, "Auto Rote", loadDrawable(R.drawable.rote_list), 1);
        clean=new IconItem(1009, "Clean", loadDrawable(R.drawable.clean_anim_list));
        flashlight=new IconItem(1010, "Flashlight", loadDrawable(R.drawable.ic_flashlight), 0);
        emptyBack=new IconItem(1011, "", loadDrawable(R.drawable.ic_back));
        soundMode =new IconItem(1012, "Sound Mode", loadDrawable(R.drawable.sound_mode_list), 2);
        addButton =new IconItem(1013, "", loadDrawable(R.drawable.action_add));
        lookupBack=new IconItem(1014, "", loadDrawable(R.drawable.ic_back), 1, "1014");
        volumeUp=new IconItem(1015, "Volume Up", loadDrawable(R.drawable.ic_volume_up));
        volumeDown=new IconItem(1016, "Volume Down", loadDrawable(R.drawable.ic_volume_down));
        brightness=new IconItem(1017, "Brightness", loadDrawable(R.drawable.ic_bright_auto));
        notification=new IconItem(1018, "Notification", loadDrawable(R.drawable.ic_notification));
        recent=new IconItem(1019, "Recent", loadDrawable(R.drawable.ic_recent));
        apps=new IconItem(1020, "Apps", loadDrawable(R.drawable.ic_apps));
        screenshot=new IconItem(1021, "Screenshot", loadDrawable(R.drawable.ic_screenshot));
        backButton=new IconItem(1022, "Back", loadDrawable(R.drawable.ic_details));
        power=new IconItem(1023, "Power", loadDrawable(R.drawable.ic_power));
        volumes=new IconItem(1024, "Volumes", loadDrawable(R.drawable.ic_volume_up));
        data=new IconItem(1025, "Data", loadDrawable(R.drawable.ic_data));
        openPanel=new IconItem(1026, "Open Panel", loadDrawable(R.drawable.ic_open_panel));
        hideButton=new IconItem(1027, "Hide Button", loadDrawable(R.drawable.ic_hide_button));
        camera=new IconItem(1028, "Camera", loadDrawable(R.drawable.ic_camera));
        none=new IconItem(1029, "None", loadDrawable(R.drawable.ic_close));
    }

    private static Drawable loadDrawable(int resId) {
        // ContextCompat chooses the right drawable loader for the running API level.
        return ContextCompat.getDrawable(appContext, resId);
    }

    /**
     * Unlike buildList, there is no null at index 0, and back and notification are added on every
     * API level. None, openPanel, hideButton and camera appear only in this list. That gives 14
     * items on API 21 and up and 12 below.
     */
    public static ArrayList<IconItem> buildCompactList() {
        ArrayList<IconItem> list=new ArrayList<IconItem>();
        list.add(none);
        list.add(openPanel);
        list.add(hideButton);
        list.add(home);
        list.add(recent);
        list.add(backButton);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            list.add(screenshot);
            list.add(power);
        }
        list.add(notification);
        list.add(lock);
        list.add(camera);
        list.add(clean);
        list.add(flashlight);
        list.add(apps);
        return list;
    }
}
