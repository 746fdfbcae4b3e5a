package com.ss.baselib.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;

import com.ss.baselib.BaseLibApp;

public class AppUtils {
    private static final String TAG = "AppUtils";
    /**
     * Two calls closer than this count as one double click.
     */
    private static final long FAST_CLICK_INTERVAL = 1000;
    private static long sLastClickTime;

    public static Context getAppContext() {
        return BaseLibApp.getAppContext();
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "meta-data: " + e);
            return null;
        }
    }

    public static boolean getAppMetaDataBoolean(Context context, String key) {
        Bundle metaData = getMetaData(context);
        return metaData != null && metaData.getBoolean(key, false);
    }

    /**
     * The value as text, also when the manifest value parses as a number ("3" is kept as an
     * Integer); "" when the key is absent.
     */
    public static String getAppMetaDataString(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData == null || metaData.get(key) == null) {
            return "";
        }
        return String.valueOf(metaData.get(key));
    }

    /**
     * The Unity activity for calls from Unity, otherwise the last resumed Android activity.
     */
    public static Activity getWeakActivity(boolean isFromUnity) {
        return isFromUnity ? BaseLibApp.getUnityActivity() : BaseLibApp.getAndroidActivity();
    }

    /**
     * True when called again within FAST_CLICK_INTERVAL of the last accepted call; a rejected
     * call does not restart the interval. Uses the uptime clock, so changing the wall clock
     * has no effect.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime != 0 && now >= sLastClickTime && now - sLastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
