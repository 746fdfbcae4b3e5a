// Stand-in for Meta Audience Network (com.facebook.ads.AudienceNetworkAds): initialize only logs.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public final class AudienceNetworkAds {
    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "initialize");
    }
}
