// Stand-in for the AppLovin MAX SDK entry point (com.applovin.sdk.AppLovinSdk): initialises at once
// (callback posted on the main looper); the mediation debugger only logs.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private volatile boolean initialized;
    private String mediationProvider;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initializeSdk(SdkInitializationCompletionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Initialised at once with no network work; the SDK contacts its servers first.
            initialized = true;
            Log.i(TAG, "initialized, mediation provider " + mediationProvider);
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    public void setUserIdentifier(String userIdentifier) {
        // Only logged here, unlike the SDK, which keeps the id.
        Log.i(TAG, "setUserIdentifier " + userIdentifier);
    }

    public void showMediationDebugger() {
        Log.i(TAG, "showMediationDebugger: the stand-in has no debugger screen");
    }

    public interface SdkInitializationCompletionListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
