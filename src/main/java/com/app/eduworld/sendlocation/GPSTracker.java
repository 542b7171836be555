/*
 * Building the tracker registers it with each enabled provider, GPS first, so later callbacks keep
 * overwriting latitude and longitude; the getters return the latest values. Both start at 0, and
 * 0,0 serves as "no fix yet" when seeding from last known locations.
 */
package com.app.eduworld.sendlocation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The device position from LocationManager: the last known fix of the GPS or network provider,
 * kept up to date while the tracker lives. When neither provider is on, canGetLocation() is false
 * and showSettingsAlert() offers the location settings.
 */
public class GPSTracker implements LocationListener {

    /**
     * At most one update a minute, and only after 10 m of movement.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context mContext;
    private boolean canGetLocation = false;
    private double latitude = 0;
    private double longitude = 0;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            // This is set before the permission-checked calls, so it stays true even when both
            // calls throw SecurityException and no fix ever comes.
            canGetLocation = true;
            try {
                // Without a Looper argument, updates are delivered on the calling thread's Looper,
                // so the tracker has to be built on a thread that has one.
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                Location last = locationManager.getLastKnownLocation(provider);
                // Seeds only while no position is held, so a GPS fix seeded first is not replaced
                // by the network one. Live updates replace it later.
                if (last != null && latitude == 0 && longitude == 0) {
                    onLocationChanged(last);
                }
            } catch (SecurityException e) {
                // the location permission is not granted: no fix from this provider
                e.printStackTrace();
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("GPS is settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Nothing here reads the providers again afterwards; canGetLocation changes only
                // in a new tracker.
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Latitude and longitude are replaced together from the same fix.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    /**
     * These callbacks are empty, so a provider switched on or off later does not change
     * canGetLocation.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
