// Stand-in for the AppLovin MAX app-open ad (com.applovin.mediation.ads.MaxAppOpenAd): a load always
// fills (onAdLoaded posted on the main looper).
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxAppOpenAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdListener listener;
    private volatile MaxAd ad;

    public MaxAppOpenAd(String adUnitId, Context context) {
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
            ad = new MaxAd(adUnitId, MaxAdFormat.APP_OPEN, "AppLovin", 0.002, adUnitId + "-placement");
            listener.onAdLoaded(ad);
        });
    }
}
