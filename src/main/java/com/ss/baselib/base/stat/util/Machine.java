/*
 * Reads the device's current language and the kind of network it is connected to, as short
 * strings.
 */
package com.ss.baselib.base.stat.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Machine {

    public static String getLanguage(Context context) {
        // Returns only the language code of the configuration's locale, such as "en", without a
        // country part.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * "wifi", "mobile" or "other" for the active connection, "none" without one.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Only Wi-Fi and mobile get their own names. Ethernet, VPN and any other connection type
        // all map to "other".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }
}
