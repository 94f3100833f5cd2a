package com.calvotra.quickandeasy.assistivetouch.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;


public class Bluetooth {
    private Context context;
    private BluetoothAdapter adapter;

    public Bluetooth(Context context){
        this.context=context;
        // getDefaultAdapter returns null when the device has no Bluetooth. The methods below allow
        // for that.
        adapter =BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns 1 or 0 rather than a boolean, to match the icon order values. With a null adapter
     * the NullPointerException is caught and 0 is returned.
     */
    public int isEnabled() {
        try {
            return adapter.isEnabled()?1:0;
        }catch(NullPointerException e){
            return 0;
        }
    }

    /**
     * 0 disables Bluetooth and any other value enables it. The adapter is fetched again if it was
     * null at construction; on a device without Bluetooth both do nothing.
     */
    public void setEnabled(int newState) {
        if (adapter==null){
            adapter =BluetoothAdapter.getDefaultAdapter();
        }
        if (newState == 0) {
            try {
                adapter.disable();
            }catch(NullPointerException e){
                e.printStackTrace();
            }
        }else{
            try {
                adapter.enable();
            }catch(NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    public void openSettings() {
        Intent intent=new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
