// Stand-in for the AppLovin MAX app-open ad (com.applovin.mediation.ads.MaxAppOpenAd): a load always
// fills; showAd calls onAdDisplayed then onAdHidden. Callbacks are posted on the main looper.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxAppOpenAd extends MaxFullscreenAd<MaxAdListener> {
    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.APP_OPEN);
    }

    public void showAd() {
        showThenHide();
    }
}
