/*
 * Shows an AppLovin MAX banner pinned to the bottom of the activity's content view and reports
 * each stage of its life to StatisticsManager. The view starts loading as soon as the object is
 * built, but it is only attached by show, which also starts auto-refresh; destroy detaches it and
 * stops refresh. The listener saves the network and placement id of each loaded ad, so later
 * close, click, error and revenue events carry them. The loading flag keeps loadAd from starting a
 * second request while one is pending. Failed loads are retried on the UI thread after a delay
 * that grows with each failure.
 */
package com.ss.baselib.base.ad.applovin.tool

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.ss.baselib.BaseLibApp
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil
import com.ss.baselib.base.ad.applovin.ApplovinConfig
import com.ss.baselib.base.stat.StatisticsManager
import com.ss.baselib.base.stat.util.DisplayUtils
import com.ss.baselib.base.stat.util.StatAppUtil
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.base.util.TaskManager
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/**
 * AppLovin聚合广告banner广告处理.
 *
 */
class AppLovinBannerAd(activity: Activity, adUnitId: String) {
    private val adView = MaxAdView(adUnitId, activity)
    /**
     * Held as a Double so it can be passed straight to min and pow in the backoff formula.
     */
    private var retryCount = 0.0
    /**
     * The `!!` throws at construction if the activity has no content view, so this object must be
     * built after the activity's layout is set.
     */
    private val container: ViewGroup = activity.findViewById<ViewGroup>(android.R.id.content)!!
    private var loading = false
    /**
     * Starts with the configured banner entrance and is replaced by the entrance passed to each
     * loadAd call, so all later events are reported under it.
     */
    private var entrance = ApplovinConfig.getBannerEntrance()
    private var adNetwork: String? = null
    private var thirdPartyPlacementId: String? = null

    init {
        adView.setListener(object : MaxAdViewAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                LogUtil.e(log_tag, "onAdLoaded")
                val networkName = ad.networkName
                // The mapped network and placement id are kept in fields because the hidden,
                // clicked, display-failed and revenue callbacks carry them in their stats.
                adNetwork = ApplovinAdUtil.mapNetworkName(networkName)
                thirdPartyPlacementId = ApplovinAdUtil.getPlacementId(ad)
                LogUtil.d(
                    log_tag,
                    "onAdLoaded: " +
                            "adNetwork:" + adNetwork + "; thirdPartyAdPlacementId:" + thirdPartyPlacementId + ";"
                )
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_loaded", entrance, ApplovinConfig.maxName, adNetwork,
                    ApplovinConfig.mobpubMediaBanner, null
                )
                // A success clears the backoff so the next failure waits 2 s again, and clearing
                // loading lets the next loadAd call go through.
                retryCount = 0.0
                loading = false
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                LogUtil.e(log_tag, "onAdLoadFailed:errorCode:$error")
                // On failure the last stats argument carries the error code rather than a
                // placement id.
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_failed", entrance, ApplovinConfig.maxName, null,
                    ApplovinConfig.mobpubMediaBanner, error.code.toString()
                )
                // The count is raised before the delay is computed: the first failure waits 2 s,
                // the third waits 8 s, and the sixth and all later failures wait 64 s.
                retryCount++
                loading = false
                // Exponential backoff: 2^retryCount seconds, capped at 2^6
                val delayMillis = TimeUnit.SECONDS.toMillis(
                    2.0.pow(min(6.0, retryCount))
                        .toLong()
                )
                TaskManager.execTaskOnUIThreadDelay({
                    // isRetry keeps the count growing; if another load is already pending when the
                    // delay runs out, this call is dropped by the loading guard.
                    loadAd(
                        isRetry = true
                    )
                }, delayMillis)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                LogUtil.e(log_tag, "onAdDisplayed")
            }

            override fun onAdHidden(ad: MaxAd) {
                LogUtil.e(log_tag, "onAdHidden:")
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_close", entrance, ApplovinConfig.maxName, adNetwork,
                    ApplovinConfig.mobpubMediaBanner, thirdPartyPlacementId
                )
            }

            override fun onAdClicked(ad: MaxAd) {
                LogUtil.e(log_tag, "onAdClicked")
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_click", entrance, ApplovinConfig.maxName, adNetwork,
                    ApplovinConfig.mobpubMediaBanner, thirdPartyPlacementId
                )
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                LogUtil.e(log_tag, "onAdDisplayFailed:errorCode:$error \n $ad")
                StatisticsManager.setStatWithInfoForAdSource(
                    "ad_error", entrance, ApplovinConfig.maxName, adNetwork,
                    ApplovinConfig.mobpubMediaBanner, thirdPartyPlacementId
                )
                // A plain reload resets the retry count, because this failure is about display,
                // not loading.
                loadAd()
            }

            override fun onAdExpanded(ad: MaxAd?) {
            }

            override fun onAdCollapsed(ad: MaxAd?) {
            }
        })

        // Paid revenue is what this banner reports as "ad_show", and it is tracked with false as
        // the second argument.
        adView.setRevenueListener { ad ->
            LogUtil.e(log_tag, "onAdRevenuePaid:")
            StatisticsManager.setStatWithInfoForAdSource(
                "ad_show", entrance, ApplovinConfig.maxName, adNetwork,
                ApplovinConfig.mobpubMediaBanner, thirdPartyPlacementId
            )
            ApplovinAdUtil.trackAdRevenue(ad, false)
        }
        // Height comes from the adaptive banner size for the Unity activity, in dp, and is
        // converted to pixels; width fills the parent.
        val height = MaxAdFormat.BANNER.getAdaptiveSize(BaseLibApp.getUnityActivity()).height
        val heightPx = AppLovinSdkUtils.dpToPx(BaseLibApp.getAppContext(), height)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            heightPx
        )
        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        adView.layoutParams = params
        // The screen width in dp is only computed for the log line below.
        val screenW = DisplayUtils.getScreenWidth(BaseLibApp.getAppContext())
        val resetWidth = AppLovinSdkUtils.pxToDp(BaseLibApp.getAppContext(), screenW)
        LogUtil.e(log_tag, "resetWidth:$resetWidth screenW:$screenW")

        loadAd()
    }

    /**
     * The view object is kept, so a later show call can add it back and restart refresh.
     */
    fun destroy() {
        container.removeView(adView)
        adView.stopAutoRefresh()
    }

    fun loadAd(entrance: String = this.entrance, isRetry: Boolean = false) {
        if (loading) {
            LogUtil.e(log_tag, "adLoading no request")
            return
        }
        // Only a fresh call restarts the backoff, so a retry continues the count.
        if (!isRetry) {
            retryCount = 0.0
        }
        loading = true
        LogUtil.e(log_tag, "loadAd")
        this.entrance = entrance
        StatisticsManager.setStatWithInfoForAdSource(
            "ad_request", entrance, ApplovinConfig.maxName, null,
            ApplovinConfig.mobpubMediaBanner, null
        )
        adView.loadAd()
    }

    fun show() {
        // Calling show again while the view is attached does nothing, so refresh is started only
        // once per attachment.
        if (container.indexOfChild(adView) != -1) {
            return
        }
        container.addView(adView)
        // The placement string is the install-day count, so shows are grouped by how many days the
        // app has been installed.
        adView.setPlacement(StatAppUtil.getInstallDays().toString())
        adView.startAutoRefresh()
    }

    companion object {
        private const val log_tag = "applovin_banner"
    }
}
