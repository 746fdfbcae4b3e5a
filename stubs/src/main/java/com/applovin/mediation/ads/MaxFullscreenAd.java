// Stand-in helper for the AppLovin MAX full-screen ads (interstitial, rewarded, app-open): a load
// always fills (onAdLoaded posted on the main looper), and a shown ad is used up.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

abstract class MaxFullscreenAd<L extends MaxAdListener> {
    final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    L listener;
    volatile MaxAd ad;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ad != null;
    }

    public void loadAd() {
        main.post(() -> {
            ad = new MaxAd(adUnitId, format, "AppLovin", 0.002, adUnitId + "-placement");
            listener.onAdLoaded(ad);
        });
    }

    public void destroy() {
        ad = null;
    }

    /** Shows the loaded ad, if any: onAdDisplayed, then onAdHidden. */
    void showThenHide() {
        final MaxAd shown = take();
        if (shown != null) {
            main.post(() -> {
                listener.onAdDisplayed(shown);
                listener.onAdHidden(shown);
            });
        }
    }

    /** The loaded ad, taken for showing; null (and logged) before the ad is ready. */
    MaxAd take() {
        final MaxAd shown = ad;
        if (shown == null) {
            Log.w(getClass().getSimpleName(), "showAd before the ad is ready: " + adUnitId);
        }
        ad = null;
        return shown;
    }
}
