package com.ss.baselib.config;

import android.app.Activity;

import com.ss.baselib.BaseLibApp;

import java.lang.ref.WeakReference;

/**
 * Keeps BaseLibApp's Android activity at the last resumed one. The Unity activity is registered
 * by MainActivity itself.
 */
public class ActivityTracker {
    private static final ActivityTracker sInstance = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return sInstance;
    }

    public void onActivityResumed(Activity activity) {
        BaseLibApp.setAndroidActivity(new WeakReference<>(activity));
    }
}
