/*
 * Checks whether the device can find its location, and if neither provider is on, asks the user to
 * turn one on. The dialog's positive button opens the system location settings, and cancel just
 * closes it.
 */
package com.alrevio.leknsk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.alrevio.leknsk.R;

public class MyLocationManager {

    /**
     * When neither the GPS nor the network provider is on, offers the location settings in a
     * dialog; otherwise does nothing.
     */
    public static void checkEnabledLocationSpotting(final Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A device with no location service gets no dialog, because there is nothing to check.
        if (locationManager == null) return;
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // One provider is enough. For example, GPS off with network on returns here and shows no
        // dialog.
        if (gpsEnabled || networkEnabled) return;

        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.location_disabled))
                .setPositiveButton(activity.getString(R.string.location_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only opens the settings screen. Nothing here checks the providers again
                        // after the user returns, so a caller that needs the new state must call
                        // this method again.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
