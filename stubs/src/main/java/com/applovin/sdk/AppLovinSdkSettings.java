// Stand-in for AppLovin MAX SDK settings (com.applovin.sdk.AppLovinSdkSettings): verbose logging flag only.
package com.applovin.sdk;

import android.util.Log;

public class AppLovinSdkSettings {
    public void setVerboseLogging(boolean verbose) {
        Log.i("AppLovinSdk", "setVerboseLogging " + verbose);
    }
}
