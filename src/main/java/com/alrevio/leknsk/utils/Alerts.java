package com.alrevio.leknsk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.alrevio.leknsk.R;

public class Alerts {

    /**
     * Tells the user that the server does not answer. A dialog needs an activity window, so from
     * any other context (a service) nothing is shown.
     */
    public static void showServerNoAvailableAlertDialog(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.server_not_available))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
