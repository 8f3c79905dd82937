/*
 * Reports whether the device has a connected active network, using the application context so no
 * screen is held.
 */
package com.lorbeno.android.lorbeNo.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    private final Context context;

    private NetworkChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A new checker each time, so it always asks the current application's connectivity.
     */
    public static NetworkChecker getInstance(Context context) {
        return new NetworkChecker(context);
    }

    public boolean isOnline() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }
}
