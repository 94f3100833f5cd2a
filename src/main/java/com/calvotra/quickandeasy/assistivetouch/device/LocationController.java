package com.calvotra.quickandeasy.assistivetouch.device;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationController {
    private Context context;
    private LocationManager locationManager;

    /**
     * Constructor
     * @param c Context
     */
    public LocationController(Context c) {
        context = c;
        locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Get information if GPS is enabled.
     * @return 1 when GPS is enabled, 0 otherwise
     */
    public int isGpsEnabled() {
        // Only the GPS provider is checked, so location that is on with network only still reports
        // 0.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
    }
    
    /**
     * Open screen for location settings
     */
    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Needed because the stored context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
