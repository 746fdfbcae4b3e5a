// Stand-in for the AppLovin MAX rewarded ad (com.applovin.mediation.ads.MaxRewardedAd): one instance
// per ad unit; a load always fills; showAd calls onAdDisplayed, onRewardedVideoStarted,
// onRewardedVideoCompleted, onUserRewarded (amount 1), then onAdHidden. Callbacks are posted on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private volatile MaxAd ad;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd rewardedAd = instances.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, rewardedAd);
        }
        return rewardedAd;
    }

    public static void updateActivity(Activity activity) {
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ad != null;
    }

    public void loadAd() {
        main.post(() -> {
            ad = new MaxAd(adUnitId, MaxAdFormat.REWARDED, "AppLovin", 0.002, adUnitId + "-placement");
            listener.onAdLoaded(ad);
        });
    }

    public void destroy() {
        ad = null;
    }

    public void showAd(String placement) {
        final MaxAd shown = ad;
        if (shown == null) {
            Log.w("MaxRewardedAd", "showAd before the ad is ready: " + adUnitId);
            return;
        }
        ad = null;
        main.post(() -> {
            listener.onAdDisplayed(shown);
            listener.onRewardedVideoStarted(shown);
            listener.onRewardedVideoCompleted(shown);
            listener.onUserRewarded(shown, () -> 1);
            listener.onAdHidden(shown);
        });
    }
}
