/*
 * Wraps one Bigo rewarded slot for the revenue comparison with AppLovin. The tool holds at most
 * one loaded ad and exposes its bid and per-impression revenue. Each show gets a fresh listener
 * that counts whether the player earned the reward. That count goes to the game's listener and
 * decides the cash-out upload. After a close or display error the ad is released and the next load
 * starts; the loading flag keeps reloads, construction and onLose from overlapping.
 */
package com.ss.baselib.base.ad.applovin.tool.bigo

import com.ss.baselib.BaseLibApp
import com.ss.baselib.base.ad.applovin.ApplovinConfig
import com.ss.baselib.base.ad.common.AdPlatUtil
import com.ss.baselib.base.ad.common.adListener.RewardAdCloseListener
import com.ss.baselib.base.cashout.bean.UploadAdParam
import com.ss.baselib.base.firebase.FirebaseTracker
import com.ss.baselib.base.stat.StatisticsManager
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.network.cashout.CashOutClient
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.AdBid
import sg.bigo.ads.api.RewardAdInteractionListener
import sg.bigo.ads.api.RewardVideoAd
import sg.bigo.ads.api.RewardVideoAdLoader
import sg.bigo.ads.api.RewardVideoAdRequest

/**
 * One Bigo rewarded slot, loaded and reloaded like BigoInterAdTool. The listener hears the reward
 * count (0 or 1) when the ad closes.
 */
class BigoRewardAdTool(private val unitId: String) {
    /**
     * Null until a load succeeds and again after release.
     */
    private var ad: RewardVideoAd? = null
    /**
     * True for the whole request, so a second loadAd in that time returns without asking again.
     */
    private var loading = false
    /**
     * Entrance sent with load and failure events; after a show it keeps the entrance last passed
     * to show.
     */
    private var entrance = ApplovinConfig.getRewardEntrance()
    /**
     * Per-impression price of the held ad, e.g. a bid price of 4.0 gives 0.004; 0 when there is no
     * ad or no bid.
     */
    var revenue = 0.0

    /**
     * False both with no ad (null == false) and with an expired one.
     */
    val isAdReady: Boolean
        get() = ad?.isExpired == false

    /**
     * Null when no ad is held, and AdRevenueSwitcher then notifies nobody.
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
        RewardVideoAdLoader.Builder().withAdLoadListener(object : AdLoadListener<RewardVideoAd> {
            override fun onError(error: AdError) {
                loading = false
                LogUtil.e(TAG, "onError:${error.code} ${error.message}")
                // Leaves ad as it was and schedules no retry.
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_failed", entrance, ApplovinConfig.bigoName, null,
                    ApplovinConfig.bigoReward, error.code.toString()
                )
            }

            override fun onAdLoaded(loaded: RewardVideoAd) {
                loading = false
                ad = loaded
                // The bid price is an eCPM; revenue is per impression, like MaxAd.getRevenue.
                revenue = (loaded.bid?.price ?: 0.0) / 1000
                LogUtil.d(TAG, "onAdLoaded unitId:$unitId revenue:$revenue")
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_loaded", entrance, ApplovinConfig.bigoName, NETWORK,
                    ApplovinConfig.bigoReward, unitId
                )
            }
        }).build().loadAd(RewardVideoAdRequest.Builder().withSlotId(unitId).build())
    }

    fun show(entrance: String, listener: RewardAdCloseListener?) {
        val shown = ad
        // No ad: the listener hears not shown and no reward, and no load starts from here.
        if (shown == null) {
            listener?.adClose(false, 0)
            return
        }
        this.entrance = entrance
        shown.setAdInteractionListener(object : RewardAdInteractionListener {
            // Per show, since each show builds a new listener; it never goes above 1 however often
            // onAdRewarded fires.
            private var rewardCount = 0

            override fun onAdRewarded() {
                rewardCount = 1
            }

            override fun onAdError(error: AdError) {
                LogUtil.e(TAG, "onAdError:${error.code}")
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_error", entrance, ApplovinConfig.bigoName, NETWORK,
                    ApplovinConfig.bigoReward, unitId
                )
                // A display error reports 0 even if the reward callback had already fired.
                listener?.adClose(false, 0)
                release()
                loadAd()
            }

            override fun onAdImpression() {
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_show", entrance, ApplovinConfig.bigoName, NETWORK,
                    ApplovinConfig.bigoReward, unitId, revenue
                )
                FirebaseTracker.logAdRevenue(
                    NETWORK, NETWORK, "REWARDED", unitId, revenue,
                    AppUtils.getAppMetaDataBoolean(BaseLibApp.getAppContext(), ApplovinConfig.rewardAdJoinFcKey)
                )
                // Counts impressions, so a shown but never closed ad is still counted.
                SharedPreferencesDataManager.getInstance().increaseRewardAdShowTimes()
            }

            override fun onAdClicked() {
            }

            override fun onAdOpened() {
            }

            override fun onAdClosed() {
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_close", entrance, ApplovinConfig.bigoName, NETWORK,
                    ApplovinConfig.bigoReward, unitId
                )
                // The game hears the close before the upload and before the ad is released.
                listener?.adClose(true, rewardCount)
                // "R" is uploaded only when the cash-out switch is on and the player was rewarded.
                if (AdPlatUtil.isAdUpload() && rewardCount > 0) {
                    CashOutClient.orCreateInstance.uploadAd(UploadAdParam("R"))
                }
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
        private const val TAG = "bigo_reward"
        private const val NETWORK = "bigo"
    }
}
