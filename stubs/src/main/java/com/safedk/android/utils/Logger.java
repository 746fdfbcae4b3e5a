// Stand-in for the SafeDK instrumentation logger (com.safedk.android.utils.Logger): logs.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
