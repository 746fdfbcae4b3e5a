// Stand-in for the AppLovin MAX rewarded ad (com.applovin.mediation.ads.MaxRewardedAd): one instance
// per ad unit; a load always fills; showAd calls onAdDisplayed, onRewardedVideoStarted,
// onRewardedVideoCompleted, onUserRewarded (amount 1), then onAdHidden. Callbacks are posted on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd<MaxRewardedAdListener> {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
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

    public void showAd(String placement) {
        final MaxAd shown = take();
        if (shown != null) {
            main.post(() -> {
                listener.onAdDisplayed(shown);
                listener.onRewardedVideoStarted(shown);
                listener.onRewardedVideoCompleted(shown);
                listener.onUserRewarded(shown, () -> 1);
                listener.onAdHidden(shown);
            });
        }
    }
}
