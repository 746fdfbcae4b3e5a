/*
 * Wraps one Bigo interstitial slot for the revenue comparison with AppLovin. The tool holds at
 * most one loaded ad and exposes its bid and per-impression revenue to the code that compares
 * prices. It reports each load, failure, impression and close to the stat server. show hands the
 * ad to the player; on close or display error it releases the ad and starts the next load. The
 * loading flag keeps those reloads, construction and onLose from running two requests at once.
 */
package com.ss.baselib.base.ad.applovin.tool.bigo

import com.ss.baselib.BaseLibApp
import com.ss.baselib.base.ad.applovin.ApplovinConfig
import com.ss.baselib.base.ad.common.AdPlatUtil
import com.ss.baselib.base.ad.common.adListener.AdCloseListener
import com.ss.baselib.base.cashout.bean.UploadAdParam
import com.ss.baselib.base.firebase.FirebaseTracker
import com.ss.baselib.base.stat.StatisticsManager
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.network.cashout.CashOutClient
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener
import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.AdBid
import sg.bigo.ads.api.InterstitialAd
import sg.bigo.ads.api.InterstitialAdLoader
import sg.bigo.ads.api.InterstitialAdRequest

/**
 * One Bigo interstitial slot. It loads at construction and again after each close, display error
 * or lost comparison; revenue is the loaded ad's bid price, 0 while none is loaded.
 */
class BigoInterAdTool(private val unitId: String) {
    /**
     * Null until a load succeeds and again after release; show copies it into a local, so the
     * listener works on the ad it was given.
     */
    private var ad: InterstitialAd? = null
    /**
     * True for the whole request, so a second loadAd in that time returns without asking again.
     */
    private var loading = false
    /**
     * Entrance sent with load and failure events; after a show it keeps the entrance last passed
     * to show.
     */
    private var entrance = ApplovinConfig.getInterEntrance()
    /**
     * Per-impression price of the held ad, e.g. a bid price of 2.5 gives 0.0025; 0 when there is
     * no ad or no bid.
     */
    var revenue = 0.0

    /**
     * False both when no ad is held (null == false) and when the held ad has expired.
     */
    val isAdReady: Boolean
        get() = ad?.isExpired == false

    /**
     * Null when no ad is held, and AdRevenueSwitcher then sends neither a win nor a loss notice.
     */
    val bid: AdBid?
        get() = ad?.bid

    init {
        loadAd()
    }

    private fun loadAd() {
        if (loading) {
            return
        }
        loading = true
        InterstitialAdLoader.Builder().withAdLoadListener(object : AdLoadListener<InterstitialAd> {
            override fun onError(error: AdError) {
                loading = false
                LogUtil.e(TAG, "onError:${error.code} ${error.message}")
                // A failed load leaves ad as it was and schedules no retry; the next attempt comes
                // from a later close, display error or onLose.
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_failed", entrance, ApplovinConfig.bigoName, null,
                    ApplovinConfig.bigoInter, error.code.toString()
                )
            }

            override fun onAdLoaded(loaded: InterstitialAd) {
                loading = false
                ad = loaded
                // The bid price is an eCPM; revenue is per impression, like MaxAd.getRevenue.
                revenue = (loaded.bid?.price ?: 0.0) / 1000
                LogUtil.d(TAG, "onAdLoaded unitId:$unitId revenue:$revenue")
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_loaded", entrance, ApplovinConfig.bigoName, NETWORK,
                    ApplovinConfig.bigoInter, unitId
                )
            }
        }).build().loadAd(InterstitialAdRequest.Builder().withSlotId(unitId).build())
    }

    fun show(entrance: String, listener: AdCloseListener?) {
        val shown = ad
        // No ad: the listener hears false at once, and no load is started from here.
        if (shown == null) {
            listener?.adClose(false)
            return
        }
        this.entrance = entrance
        shown.setAdInteractionListener(object : AdInteractionListener {
            override fun onAdError(error: AdError) {
                LogUtil.e(TAG, "onAdError:${error.code}")
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_error", entrance, ApplovinConfig.bigoName, NETWORK,
                    ApplovinConfig.bigoInter, unitId
                )
                // The listener hears first, then the ad is destroyed and revenue reset, then the
                // next load starts.
                listener?.adClose(false)
                release()
                loadAd()
            }

            override fun onAdImpression() {
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_show", entrance, ApplovinConfig.bigoName, NETWORK,
                    ApplovinConfig.bigoInter, unitId, revenue
                )
                FirebaseTracker.logAdRevenue(
                    NETWORK, NETWORK, "INTER", unitId, revenue,
                    AppUtils.getAppMetaDataBoolean(BaseLibApp.getAppContext(), ApplovinConfig.interAdJoinFcKey)
                )
                SharedPreferencesDataManager.getInstance().increaseInterAdShowTimes()
            }

            override fun onAdClicked() {
            }

            override fun onAdOpened() {
            }

            override fun onAdClosed() {
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_close", entrance, ApplovinConfig.bigoName, NETWORK,
                    ApplovinConfig.bigoInter, unitId
                )
                // "I" is uploaded only while the cash-out switch saved from the shot config is on.
                if (AdPlatUtil.isAdUpload()) {
                    CashOutClient.orCreateInstance.uploadAd(UploadAdParam("I"))
                }
                listener?.adClose(true)
                release()
                loadAd()
            }
        })
        shown.show()
    }

    /**
     * Does not load again; onLose or a show callback has to start the next load.
     */
    fun release() {
        ad?.destroy()
        ad = null
        revenue = 0.0
    }

    /**
     * Lost the revenue comparison to AppLovin after release(): a new ad is loaded to compete next
     * time.
     */
    fun onLose(reason: String, win: Boolean) {
        LogUtil.d(TAG, "onLose reason:$reason win:$win")
        // Returns at once if a load is already running.
        loadAd()
    }

    companion object {
        private const val TAG = "bigo_inter"
        private const val NETWORK = "bigo"
    }
}
