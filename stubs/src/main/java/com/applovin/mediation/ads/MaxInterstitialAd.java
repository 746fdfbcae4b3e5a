// Stand-in for the AppLovin MAX interstitial (com.applovin.mediation.ads.MaxInterstitialAd): a load
// always fills; showAd calls onAdDisplayed then onAdHidden. Callbacks are posted on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdListener listener;
    private volatile MaxAd ad;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ad != null;
    }

    public void loadAd() {
        main.post(() -> {
            ad = new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL, "AppLovin", 0.002, adUnitId + "-placement");
            listener.onAdLoaded(ad);
        });
    }

    public void destroy() {
        ad = null;
    }

    public void showAd(String placement) {
        final MaxAd shown = ad;
        if (shown == null) {
            Log.w("MaxInterstitialAd", "showAd before the ad is ready: " + adUnitId);
            return;
        }
        ad = null;
        main.post(() -> {
            listener.onAdDisplayed(shown);
            listener.onAdHidden(shown);
        });
    }
}
