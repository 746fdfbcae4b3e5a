/*
 * Keeps one AppLovin MAX interstitial for one ad unit loaded, reports each stage to
 * StatisticsManager, and starts a new load after every close or failed display. The revenue field
 * doubles as a readiness marker: loadAd and show set it to zero, onAdLoaded sets it to the loaded
 * ad's revenue, and isAdReady needs it above zero. LoadStateTracker's isLoading flag keeps loadAd
 * from starting a second request while one is pending. show records the caller's entrance and
 * close listener. The listener gets true after a normal close and false when display fails. Failed
 * loads are retried after a growing delay.
 */
package com.ss.baselib.base.ad.applovin.tool

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil
import com.ss.baselib.base.ad.applovin.ApplovinConfig
import com.ss.baselib.base.ad.applovin.j.LoadStateTracker
import com.ss.baselib.base.ad.common.AdPlatUtil
import com.ss.baselib.base.ad.common.adListener.AdCloseListener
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
import kotlin.math.pow

/**
 * AppLovin聚合插页广告处理.
 *
 */
class AppLovinInterstitialAd(activity: Activity, adUnitId: String) {

    private val interstitialAd = MaxInterstitialAd(adUnitId, activity)
    /**
     * Revenue of the loaded, not yet shown ad; zero means there is no ad to offer.
     */
    var revenue = 0.0

    /**
     * Copy of the loaded ad's network that callers can read; loadAd clears it to null while a
     * request is pending.
     */
    var adNetwork: String? = null
    private var retryCount = 0.0
    private var closeListener: AdCloseListener? = null
    private var entrance: String = ApplovinConfig.getInterEntrance()
    /**
     * Always created here; the safe calls below only matter if it is later set to null.
     */
    private var state: LoadStateTracker? = LoadStateTracker(log_tag)
    var adUnitId: String? = null

    init {
        this.adUnitId = adUnitId
        interstitialAd.setListener(object : MaxAdListener {
            // These fields hide the outer ones of the same name inside the listener. They are not
            // cleared by loadAd, so events report the last loaded ad's network and placement.
            private var adNetwork: String? = null
            private var thirdPartyPlacementId: String? = null

            override fun onAdLoaded(ad: MaxAd) {
                LogUtil.e(log_tag, "onAdLoaded")
                val networkName = ad.networkName
                adNetwork = ApplovinAdUtil.mapNetworkName(networkName)
                // Copies the network outward, since the bare name here refers to the listener's
                // own field.
                this@AppLovinInterstitialAd.adNetwork = adNetwork
                thirdPartyPlacementId = ApplovinAdUtil.getPlacementId(ad)
                // A positive value such as 0.002 makes isAdReady true once the SDK also reports
                // the ad ready.
                revenue = ad.revenue
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_loaded", entrance, ApplovinConfig.maxName, adNetwork,
                    ApplovinConfig.mobpubMediaScreen, thirdPartyPlacementId
                )
                LogUtil.d(
                    log_tag,
                    "onAdLoaded:adId:${this@AppLovinInterstitialAd.adUnitId} " +
                            "adNetwork:" + adNetwork + "; thirdPartyAdPlacementId:" + thirdPartyPlacementId + ";"
                )
                retryCount = 0.0
                state?.reset()
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                LogUtil.e(log_tag, "onAdLoadFailed:errorCode:$error")
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_failed", entrance, ApplovinConfig.maxName, null,
                    ApplovinConfig.mobpubMediaScreen, error.code.toString()
                )
                // Same backoff as the banner: 2 s after the first failure, up to 64 s from the
                // sixth failure on.
                retryCount++
                state?.reset()
                // Exponential backoff: 2^retryCount seconds, capped at 2^6
                val delayMillis = TimeUnit.SECONDS.toMillis(
                    2.0.pow(min(6.0, retryCount)).toLong()
                )
                TaskManager.execTaskOnUIThreadDelay(
                    { loadAd(isRetry = true) },
                    delayMillis
                )
            }

            override fun onAdDisplayed(ad: MaxAd) {
                state?.setShowLoading(true)
                LogUtil.e(log_tag, "onAdDisplayed network:$adNetwork revenue:$revenue")

                // The show event carries the displayed ad's own revenue as an extra argument.
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_show", entrance, ApplovinConfig.maxName, adNetwork,
                    ApplovinConfig.mobpubMediaScreen, thirdPartyPlacementId, ad.revenue
                )
                // The manifest meta-data flag decides whether revenue tracking also gets true as
                // its second argument; activity is the constructor parameter captured by this
                // listener.
                val isJoinFirebaseTrack = AppUtils.getAppMetaDataBoolean(activity, "InterAdJoinFc")
                ApplovinAdUtil.trackAdRevenue(ad, isJoinFirebaseTrack)
                SharedPreferencesDataManager.getInstance().increaseInterAdShowTimes()


            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                LogUtil.e(log_tag, "onAdDisplayFailed:errorCode:$error \n $ad")
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_error", entrance, ApplovinConfig.maxName, adNetwork,
                    ApplovinConfig.mobpubMediaScreen, thirdPartyPlacementId
                )
                // The caller learns the ad never showed before a fresh load is started.
                closeListener?.adClose(false)
                state?.reset()
                loadAd()
            }

            override fun onAdHidden(ad: MaxAd) {
                LogUtil.e(log_tag, "onInterstitialVideoAdClosed:")
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_close", entrance, ApplovinConfig.maxName, adNetwork,
                    ApplovinConfig.mobpubMediaScreen, thirdPartyPlacementId
                )
                // An "I" upload is sent only when AdPlatUtil allows ad uploads.
                if (AdPlatUtil.isAdUpload()) {
                    CashOutClient.orCreateInstance.uploadAd(UploadAdParam("I"))
                }
                // The caller is told the ad closed normally before the next load begins.
                closeListener?.adClose(true)
                state?.reset()
                loadAd()
            }

            override fun onAdClicked(ad: MaxAd) {
                LogUtil.e(log_tag, "onInterstitialVideoAdPlayClicked")
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_click", entrance, ApplovinConfig.maxName, adNetwork,
                    ApplovinConfig.mobpubMediaScreen, thirdPartyPlacementId
                )
            }
        })
        // 首次加载
        loadAd()
    }

    /**
     * 展示接口调用后重置收益为零.
     */
    private fun resetRevenue() {
        revenue = 0.0
    }

    fun isAdReady(): Boolean {
        // The ad counts as ready only if the SDK reports it ready and revenue is above zero.
        // revenue is set in onAdLoaded and cleared by loadAd and at showAd, so a shown ad is not
        // offered again. A not-ready answer also triggers a load.
        val isAdReady = interstitialAd.isReady && revenue > 0.0
        if (!isAdReady) {
            loadAd()
        }
        return isAdReady
    }

    fun loadAd(entrance: String = this.entrance, isRetry: Boolean = false) {
        if (state?.isLoading == true) {
            LogUtil.e(log_tag, "adLoading no request")
            return
        }
        if (!isRetry) {
            retryCount = 0.0
        }
        // Clearing network and revenue while a request is pending keeps isAdReady false until
        // onAdLoaded.
        adNetwork = null
        state?.isLoading = true
        revenue = 0.0
        LogUtil.d(log_tag, "loadAd adId:$adUnitId")
        this.entrance = entrance
        StatisticsManager.setStatWithInfoForAdSource(
            "ad_request", entrance, ApplovinConfig.maxName, null,
            ApplovinConfig.mobpubMediaScreen, null
        )
        interstitialAd.loadAd()
    }

    fun destroyAndReset(entrance: String = this.entrance, isRetry: Boolean = false) {
        // The parameters are not used; zeroing revenue makes isAdReady false afterwards.
        interstitialAd.destroy()
        revenue = 0.0
        LogUtil.e(log_tag, "loadAdByDestory")
    }

    /**
     * Lost the revenue comparison to Bigo: the MAX ad is destroyed, and ApplovinAdUtil builds a new
     * tool for the same ad unit.
     */
    fun onLose(reason: String, win: Boolean) {
        // The reason and win values are only logged.
        LogUtil.d(log_tag, "onLose reason:$reason win:$win")
        destroyAndReset()
    }


    /**
     * 展示插页广告.
     *
     * @return true广告展示成功，false广告不可展示
     */
    fun show(entrance: String, adCloseListener: AdCloseListener?): Boolean {
        // The trigger is counted on every call, whether or not an ad can be shown.
        StatisticsManager.setStatWithInfo("ad_trigger", entrance, ApplovinConfig.mobpubMediaScreen)
        this.entrance = entrance
        // Each call replaces the listener, so an earlier caller is not told about later closes.
        closeListener = adCloseListener
        return if (isAdReady()) {
            interstitialAd.showAd(StatAppUtil.getInstallDays().toString())
            // Revenue drops to zero at showAd, so isAdReady stays false until the next onAdLoaded.
            resetRevenue()
            true
        } else {
            // isAdReady has already asked for a load with this same entrance, so this call usually
            // meets the isLoading guard and returns.
            loadAd(entrance)
            false
        }
    }


    companion object {

        private const val log_tag = "applovin_inter"
    }
}
