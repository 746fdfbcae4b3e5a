/*
 * Wraps one AppLovin MAX rewarded ad unit: it loads an ad as soon as it is built, reports every
 * lifecycle step to StatisticsManager, shows the ad on demand and reloads after each close or
 * failure. The listener installed in init drives the cycle: requestLoad marks the tracker as
 * loading, onAdLoaded stores the network and revenue, and tryShowAd treats the ad as ready only
 * while that revenue is positive. The tracker is reset on every load result and close, and a
 * failed load is retried after a delay that doubles each time. The reward outcome reaches the
 * caller through the RewardAdCloseListener passed to tryShowAd.
 */
package com.ss.baselib.base.ad.applovin.tool

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil
import com.ss.baselib.base.ad.applovin.ApplovinConfig
import com.ss.baselib.base.ad.applovin.j.LoadStateTracker
import com.ss.baselib.base.ad.common.AdPlatUtil
import com.ss.baselib.base.ad.common.adListener.RewardAdCloseListener
import com.ss.baselib.base.cashout.bean.UploadAdParam
import com.ss.baselib.base.stat.StatisticsManager
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.ss.baselib.base.stat.util.StatAppUtil
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.base.util.TaskManager
import com.ss.baselib.network.cashout.CashOutClient
import java.util.concurrent.TimeUnit
import kotlin.math.min

class ApplovinRewardAd(activity: Activity, adUnitId: String) {

    private val rewardedAd: MaxRewardedAd = MaxRewardedAd.getInstance(adUnitId, activity)
    /**
     * Read by every statistics call, so events are tagged with the entrance of the latest
     * requestLoad or tryShowAd call.
     */
    private var entrance = ApplovinConfig.getRewardEntrance()
    var adUnitId: String?
    private var retryCount = 0.0
    private var closeListener: RewardAdCloseListener? = null
    /**
     * Copied from the loaded MaxAd and set back to 0.0 when a load starts or an ad is shown, so a
     * positive value means a loaded ad that has not been shown yet.
     */
    var revenue = 0.0
    private var adStateTracker: LoadStateTracker? = LoadStateTracker("applovin_reward")

    var adNetwork: String? = null
    val isAdReady: Boolean
        get() = rewardedAd.isReady && revenue > 0.0

    init {
        this.adUnitId = adUnitId

        // The listener is installed before the requestLoad call at the end of init, so callbacks
        // from that first load are not missed.
        rewardedAd.setListener(object : MaxRewardedAdListener {
            // 0 or 1: set to 1 when the user earns the reward, and back to 0 on each new load, so
            // it describes only the ad currently loaded.
            private var rewardCount = 0
            private var adNetworkName: String? = null
            private var placementId: String? = null
            override fun onAdLoaded(ad: MaxAd) {
                val networkName = ad.networkName
                adNetworkName = ApplovinAdUtil.mapNetworkName(networkName)
                adNetwork = adNetworkName
                placementId = ApplovinAdUtil.getPlacementId(ad)
                revenue = ad.revenue
                StatisticsManager.setStatWithInfoForAdSource("ad_loaded",
                    entrance,
                    ApplovinConfig.maxName,
                    adNetworkName,
                    ApplovinConfig.mobpubMediaReward,
                    placementId
                )
                LogUtil.d("applovin_reward",
                    "onAdLoaded:adId:" + this@ApplovinRewardAd.adUnitId + " adNetwork:" + adNetworkName + "; thirdPartyAdPlacementId:" + placementId + "; mRevenue:" + revenue
                )
                // A successful load clears the backoff, so the next failure waits 2 seconds again.
                retryCount = 0.0
                rewardCount = 0
                adStateTracker?.reset()
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                LogUtil.e("applovin_reward", "onAdLoadFailed:errorCode:$error")
                StatisticsManager.setStatWithInfoForAdSource("ad_failed",
                    entrance,
                    ApplovinConfig.maxName,
                    null,
                    ApplovinConfig.mobpubMediaReward,
                    error.code.toString()
                )
                // Rewarded ad failed to load
                // Retry with exponentially higher delays up to a maximum delay of 64 seconds
                retryCount++
                adStateTracker?.reset()
                // retryCount is raised before this point, so the first failure waits 2^1 = 2 s,
                // the second 4 s, and from the sixth failure on it waits 2^6 = 64 s.
                val delayMillis = TimeUnit.SECONDS.toMillis(
                    Math.pow(
                        2.0,
                        min(6.0, retryCount)
                    ).toLong()
                )
                // The retry passes isRetry = true so requestLoad keeps the backoff count; the
                // lambda reads entrance only when it runs, so it uses the latest entrance.
                TaskManager.execTaskOnUIThreadDelay(
                    { requestLoad(entrance, true) }, delayMillis
                )
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                LogUtil.e(
                    "applovin_reward",
                    "onAdDisplayFailed:errorCode:$error \n $ad"
                )
                StatisticsManager.setStatWithInfoForAdSource("ad_error",
                    entrance,
                    ApplovinConfig.maxName,
                    adNetworkName,
                    ApplovinConfig.mobpubMediaReward,
                    placementId
                )
                // A failed display is reported as not closed normally, with 0 rewards, and then a
                // new load starts.
                closeListener?.adClose(false, 0)
                adStateTracker?.reset()
                requestLoad(entrance)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                LogUtil.e(
                    "applovin_reward",
                    "onAdDisplayed:$adNetworkName mRevenue:$revenue"
                )
                StatisticsManager.setStatWithInfoForAdSource("ad_show",
                    entrance,
                    ApplovinConfig.maxName,
                    adNetworkName,
                    ApplovinConfig.mobpubMediaReward,
                    placementId,
                    ad.revenue
                )
                // This boolean manifest meta-data value is passed to trackAdRevenue.
                val isJoinFirebaseTrack = AppUtils.getAppMetaDataBoolean(activity, "RewardAdJoinFc")
                ApplovinAdUtil.trackAdRevenue(ad, isJoinFirebaseTrack)
                SharedPreferencesDataManager.getInstance().increaseRewardAdShowTimes()
                adStateTracker?.setShowLoading(true)
            }

            override fun onAdClicked(ad: MaxAd) {
                LogUtil.e("applovin_reward", "onAdClicked")
                StatisticsManager.setStatWithInfoForAdSource("ad_click",
                    entrance,
                    ApplovinConfig.maxName,
                    adNetworkName,
                    ApplovinConfig.mobpubMediaReward,
                    placementId
                )
            }

            override fun onAdHidden(ad: MaxAd) {
                LogUtil.e("applovin_reward", "onRewardedVideoAdClosed:rewardCount:$rewardCount")
                StatisticsManager.setStatWithInfoForAdSource("ad_close",
                    entrance,
                    ApplovinConfig.maxName,
                    adNetworkName,
                    ApplovinConfig.mobpubMediaReward,
                    placementId)

                // rewardCount is reported as it is at close time: 1 if onUserRewarded fired for
                // this ad, otherwise 0.
                closeListener?.adClose(true, rewardCount)
                // The upload happens only when uploads are enabled and the user earned the reward.
                if (AdPlatUtil.isAdUpload() && rewardCount > 0) {
                    CashOutClient.orCreateInstance.uploadAd(UploadAdParam("R"))
                }
                adStateTracker?.reset()
                requestLoad(entrance)
            }

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                LogUtil.e("applovin_reward", "onUserRewarded: amount:" + reward.amount)
                rewardCount = 1
            }

            override fun onRewardedVideoStarted(ad: MaxAd) {
                LogUtil.e("applovin_reward", "onRewardedVideoStarted:")
            }

            override fun onRewardedVideoCompleted(ad: MaxAd) {
                LogUtil.e("applovin_reward", "onRewardedVideoCompleted:")
            }
        })

        requestLoad()
    }

    fun requestLoad(
        entrance: String = this.entrance,
        isRetry: Boolean = false
    ) {
        // A second request is dropped while the tracker still reports a load in progress.
        if (adStateTracker?.isLoading == true) {
            LogUtil.e("applovin_reward", "adLoading no request")
            return
        }

        // Only a fresh request resets the backoff; a retry keeps counting.
        if (!isRetry) {
            retryCount = 0.0
        }

        // Clearing revenue makes isAdReady false until onAdLoaded sets it again.
        revenue = 0.0

        adStateTracker?.isLoading = true
        adNetwork = null
        LogUtil.d("applovin_reward", "loadAd adId:" + adUnitId)
        this.entrance = entrance
        StatisticsManager.setStatWithInfoForAdSource("ad_request",
            entrance, ApplovinConfig.maxName,
            null,
            ApplovinConfig.mobpubMediaReward,
            null)
        rewardedAd.loadAd()
    }

    /**
     * Both parameters are ignored; the call only destroys the MAX ad.
     */
    fun destroyRewardedAd(
        entrance: String = this.entrance,
        force: Boolean = false
    ) {
        rewardedAd.destroy()
        LogUtil.e("applovin_reward", "loadAdByDestory")
    }

    /**
     * Lost the revenue comparison to Bigo: the MAX ad is destroyed, and ApplovinAdUtil builds a new
     * tool for the same ad unit.
     */
    fun onLose(reason: String, win: Boolean) {
        LogUtil.d("applovin_reward", "onLose reason:$reason win:$win")
        destroyRewardedAd()
    }

    fun tryShowAd(
        activity: Activity,
        entrance: String,
        listener: RewardAdCloseListener?,
        isCheckAdParams: Boolean = false
    ): Boolean {
        StatisticsManager.setStatWithInfo("ad_trigger",
            entrance, null,
            isCheckAdParams.toString(),
            ApplovinConfig.mobpubMediaReward,
            null)
        this.entrance = entrance
        closeListener = listener
        // isAdReady needs both the SDK's ready flag and a positive revenue; otherwise a load is
        // started and false is returned, and the listener stays stored for a later show.
        if (isAdReady) {
            MaxRewardedAd.updateActivity(activity)
            // The install-day count, converted to a string, is passed as the MAX placement
            // argument.
            rewardedAd.showAd(StatAppUtil.getInstallDays().toString())
            // Clear the revenue at showing so the shown ad no longer counts as ready
            resetRevenue()
            return true
        } else {
            // do request
            requestLoad(entrance)
        }
        return false
    }

    private fun resetRevenue() {
        revenue = 0.0
    }
}
