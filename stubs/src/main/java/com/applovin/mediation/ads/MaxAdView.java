// Stand-in for the AppLovin MAX banner view (com.applovin.mediation.ads.MaxAdView): a load always fills
// (onAdLoaded posted on the main looper); revenue is paid while a loaded banner is on a window.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends View {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Ignored here; the SDK reports under this placement.
     */
    public void setPlacement(String placement) {
    }

    /**
     * Empty: banners never refresh here, unlike the SDK.
     */
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Always fills; the SDK may call onAdLoadFailed instead.
            ad = new MaxAd(adUnitId, MaxAdFormat.BANNER, "AppLovin", 0.0005, adUnitId + "-placement");
            listener.onAdLoaded(ad);
            payIfShown();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        payIfShown();
    }

    private void payIfShown() {
        if (ad != null && isAttachedToWindow() && revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }
}
