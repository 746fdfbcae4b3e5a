/*
 * Each method passes msg through String.valueOf, so a null message is logged as the text "null".
 * The one-argument d uses the fixed tag "BaseLib".
 */
package com.ss.baselib.base.util;

import android.util.Log;

/**
 * Log output through android.util.Log, switched off as a whole by setLogEnable(false).
 */
public class LogUtil {
    private static final String TAG = "BaseLib";
    /**
     * Starts as true, so messages are printed until setLogEnable(false) is called.
     */
    private static boolean sLogEnable = true;

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sLogEnable) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sLogEnable) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (sLogEnable) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sLogEnable) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
