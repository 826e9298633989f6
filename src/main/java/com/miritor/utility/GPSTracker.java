/*
 * Registers itself with the LocationManager for network and GPS updates, at most one per minute or
 * per 10 metres moved, delivered on the main looper. It picks the freshest last known fix and
 * writes each new position into global.userlat and global.userlon as strings. The constructor
 * seeds latitude and longitude from those globals and then calls getLocation, so the getters
 * return the last stored position until a fix arrives. Provider enable and disable callbacks rerun
 * getLocation, and stopUsingGPS unregisters the listener.
 */
package com.miritor.utility;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.miritor.calvavex.R;

/**
 * Follows the device position through the GPS and network providers and keeps global.userlat and
 * global.userlon current.
 */
public class GPSTracker extends Service implements LocationListener {

    /**
     * 60,000 ms, the minimum time between updates from each provider.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    /**
     * In metres: a smaller move produces no update.
     */
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context mContext;
    private LocationManager locationManager;
    private Location location;
    private double latitude;
    private double longitude;

    public boolean isGPSEnabled = false;
    public boolean isNetworkEnabled = false;
    private boolean canGetLocation = false;

    public GPSTracker(Context context) {
        // Keeps the application context when one exists, so an activity passed in is not held.
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            // The globals are strings. Text that does not parse makes both coordinates fall back
            // to 0.
            latitude = Double.parseDouble(global.userlat);
            longitude = Double.parseDouble(global.userlon);
        } catch (NumberFormatException e) {
            latitude = 0;
            longitude = 0;
        }
        getLocation();
    }

    /**
     * Reads the providers' state and last known position and (re)registers for updates. Without
     * location permission it only reads the providers' state.
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
            // Returns the previous fix when the service is unavailable. This is null on the first
            // call.
            if (locationManager == null) return location;
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Set before the permission check, so canGetLocation reports provider state even
            // without permission.
            canGetLocation = isGPSEnabled || isNetworkEnabled;
            // An early return here leaves any earlier registration in place.
            if (!canGetLocation || !hasPermission()) return location;

            Location best = null;
            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                best = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (isGPSEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // The newer fix wins, and GPS wins a tie because of >=. Example: network at t=1000
                // and GPS at t=1000 gives GPS. GPS at t=900 keeps the network fix.
                if (gpsLocation != null && (best == null || gpsLocation.getTime() >= best.getTime())) {
                    best = gpsLocation;
                }
            }
            // When neither provider has a last known fix, location and the coordinates keep their
            // earlier values.
            if (best != null) updatePosition(best);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return location;
    }

    private boolean hasPermission() {
        // Either permission passes this check. Both providers are then requested.
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Every fix passes through here, so the fields and the globals always change together.
     */
    private void updatePosition(Location newLocation) {
        location = newLocation;
        latitude = newLocation.getLatitude();
        longitude = newLocation.getLongitude();
        global.userlat = String.valueOf(latitude);
        global.userlon = String.valueOf(longitude);
    }

    /**
     * After this call no onLocationChanged arrives until getLocation registers again.
     */
    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(GPSTracker.this);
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

    /**
     * Asks the user to switch location on, with a button to the system location settings.
     */
    public void showSettingsAlert(final Context context) {
        // Built on the context passed in rather than mContext, because showing a dialog needs an
        // activity's window.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getString(R.string.gps_settings_title));
        alertDialog.setMessage(context.getString(R.string.gps_settings_message));
        alertDialog.setPositiveButton(context.getString(R.string.ok_btn), (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // NEW_TASK lets the settings screen start even when context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
        alertDialog.setNegativeButton(context.getString(R.string.cancel_btn), (dialog, which) -> dialog.cancel());
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        updatePosition(newLocation);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Re-reads provider state so canGetLocation, and the registrations, follow the change.
        getLocation();
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Same refresh as on disable. A newly enabled provider gets registered here.
        getLocation();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }
}
