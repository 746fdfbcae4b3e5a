/*
 * Wraps one Bigo splash slot. It loads an ad at construction, shows it in the SDK's own ad
 * activity, and reports the impression with its per-impression revenue. After the ad ends it loads
 * the next one. Unlike the interstitial and rewarded tools, it sends no load, failure or close
 * events and takes no part in the revenue comparison.
 */
package com.ss.baselib.base.ad.applovin.tool.bigo

import com.ss.baselib.BaseLibApp
import com.ss.baselib.base.ad.applovin.ApplovinConfig
import com.ss.baselib.base.ad.applovin.tool.lifecycle.observer.LifecycleCallback
import com.ss.baselib.base.firebase.FirebaseTracker
import com.ss.baselib.base.stat.StatisticsManager
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.SplashAd
import sg.bigo.ads.api.SplashAdInteractionListener
import sg.bigo.ads.api.SplashAdLoader
import sg.bigo.ads.api.SplashAdRequest

/**
 * One Bigo splash (app open) slot. It loads at construction and after each show; the callback
 * hears onDone once per show, whether the ad ended, was skipped or failed.
 */
class BigoOpenAdTool(private val unitId: String) {
    private var ad: SplashAd? = null
    /**
     * Keeps a second loadAd from starting while a request is running.
     */
    private var loading = false

    val isAdReady: Boolean
        get() = ad?.isExpired == false

    init {
        loadAd()
    }

    private fun loadAd() {
        if (loading) {
            return
        }
        loading = true
        SplashAdLoader.Builder().withAdLoadListener(object : AdLoadListener<SplashAd> {
            override fun onError(error: AdError) {
                loading = false
                // No further load follows a failure, and showAd with no ad starts none, so the
                // slot stays empty.
                LogUtil.e(TAG, "onError:${error.code} ${error.message}")
            }

            override fun onAdLoaded(loaded: SplashAd) {
                loading = false
                ad = loaded
            }
        }).build().loadAd(SplashAdRequest.Builder().withSlotId(unitId).build())
    }

    fun showAd(entrance: String?, callback: LifecycleCallback?) {
        val shown = ad
        if (shown == null) {
            callback?.onDone()
            return
        }
        // Read before showing, since finish clears ad; a bid price of 3.0 gives 0.003.
        val revenue = (shown.bid?.price ?: 0.0) / 1000
        shown.setAdInteractionListener(object : SplashAdInteractionListener {
            // One show can fire several end callbacks, e.g. skipped and then closed. The flag lets
            // only the first destroy the ad, reload and call onDone.
            private var done = false

            private fun finish() {
                if (done) {
                    return
                }
                done = true
                shown.destroy()
                ad = null
                // The next load starts before onDone, so the caller already finds a request
                // running.
                loadAd()
                callback?.onDone()
            }

            override fun onAdImpression() {
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_show", entrance, ApplovinConfig.bigoName, NETWORK,
                    ApplovinConfig.bigoOpen, unitId, revenue
                )
                FirebaseTracker.logAdRevenue(
                    NETWORK, NETWORK, "APPOPEN", unitId, revenue,
                    AppUtils.getAppMetaDataBoolean(BaseLibApp.getAppContext(), ApplovinConfig.rewardAdJoinFcKey)
                )
            }

            override fun onAdError(error: AdError) {
                LogUtil.e(TAG, "onAdError:${error.code}")
                finish()
            }

            override fun onAdSkipped() {
                finish()
            }

            override fun onAdFinished() {
                finish()
            }

            override fun onAdClosed() {
                finish()
            }

            override fun onAdClicked() {
            }

            override fun onAdOpened() {
            }
        })
        shown.showInAdActivity()
    }

    companion object {
        private const val TAG = "bigo_open"
        private const val NETWORK = "bigo"
    }
}
