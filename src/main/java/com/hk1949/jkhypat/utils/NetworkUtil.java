/*
 * Reports whether the device has a connected active network, either as a boolean or as the
 * two-value NETWORK_STATE.
 */
package com.hk1949.jkhypat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public enum NETWORK_STATE {
        Connected, Disconnected
    }

    private final Context context;

    private NetworkUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NetworkUtil getInstance(Context context) {
        // Each call makes a new instance, which keeps only the application context.
        return new NetworkUtil(context);
    }

    public NETWORK_STATE getNetworkState() {
        return hasNetwork(context) ? NETWORK_STATE.Connected : NETWORK_STATE.Disconnected;
    }

    public static boolean hasNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing connectivity service or no active network counts as disconnected, and so does
        // a network that is still connecting.
        return info != null && info.isConnected();
    }
}
