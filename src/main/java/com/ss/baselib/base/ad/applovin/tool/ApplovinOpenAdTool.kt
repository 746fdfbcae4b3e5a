/*
 * Manages one AppLovin MAX app-open ad. Creating the tool builds and loads the ad. Each ON_START
 * lifecycle event, once Unity loading has finished, sets the entrance to hot start, which shows
 * the ad if it is ready. Before a show, a black overlay covers the Unity activity's content. The
 * listener callbacks record statistics, save the show time in SharedPreferences under
 * key_open_ad_show_time, and, after the ad is hidden, rebuild the ad and load it again. Loading
 * and showing both wait until the install raw day reaches 2.
 */
package com.ss.baselib.base.ad.applovin.tool

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.sdk.AppLovinSdk
import com.ss.baselib.BaseLibApp
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil
import com.ss.baselib.base.ad.applovin.ApplovinConfig
import com.ss.baselib.base.stat.StatisticsManager
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.ss.baselib.base.stat.util.StatAppUtil
import com.ss.baselib.base.unity.UnityTool
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.base.util.TaskManager

/**
 * The tool must be added as a lifecycle observer for onStart to run. It acts as the listener for
 * each MaxAppOpenAd it creates.
 */
class ApplovinOpenAdTool(private var adUnitId: String) : LifecycleObserver, MaxAdListener {
    private var appOpenAd: MaxAppOpenAd? = null
    private var context: Context? = null
    private var adNetwork: String? = null
    private var thirdPartyPlacementId: String? = null
    private var lastShowTime: Long = 0
    private var entrance = ApplovinConfig.getOpenEntrance()
    private var contentView: ViewGroup? = null
    private var overlayLayout: RelativeLayout? = null
    /**
     * 300 * 1000 = 300000 ms (five minutes). initAd lowers this to 60000 ms in debuggable builds.
     */
    private var minShowInterval = 300 * 1000L

    init {
        initAd()
    }

    /**
     * The ad shows only if it exists, the SDK has initialized, the ad is ready, and the interval
     * check passes. If the ad is not ready, a load starts instead, so a later entrance can show
     * it.
     */
    private fun showIfReady() {
        if (appOpenAd == null) {
            return
        }
        val sdk = AppLovinSdk.getInstance(context)
        if (!sdk.isInitialized) {
            return
        }

        if (appOpenAd!!.isReady) {
            // Example: lastShowTime is 1000000 and now is 1200000, so 200000 < 300000. With a
            // hot-start entrance the show is skipped; with a cold-start entrance it goes ahead.
            val elapsedTime = Math.abs(System.currentTimeMillis() - lastShowTime)
            if (elapsedTime < minShowInterval && entrance == ApplovinConfig.hotStartValue) {
                LogUtil.d("applovin_open", "is ready but not reach time to show")
                return
            }
            // The overlay is placed before showAd, so black sits behind the ad. onAdHidden hides
            // the overlay again.
            attachOverlay()
            appOpenAd!!.showAd()
        } else {
            loadAdIfNeeded()
        }
    }

    /**
     * Replaces the ad object with a new instance and starts loading it. onAdHidden calls this
     * again, so each hide destroys the shown ad and gets a fresh one with this tool as its listener.
     */
    fun initAd() {
        context = BaseLibApp.getAppContext()
        appOpenAd?.destroy()
        appOpenAd = MaxAppOpenAd(adUnitId, BaseLibApp.getAppContext())
        appOpenAd?.setListener(this)
        loadAdIfNeeded()
        // Reading the saved time from preferences lets the show interval carry over across process
        // restarts.
        lastShowTime = SharedPreferencesDataManager.getInstance()
                .getLong("key_open_ad_show_time", 0)

        if (AppUtils.isDebuggable(BaseLibApp.getAppContext())) {
            minShowInterval = 60 * 1000
        }
    }

    fun attachOverlay() {
        // The content view and overlay are created once, then reused by toggling visibility. If
        // the content view is not found, the method returns without an overlay, and the caller
        // still shows the ad.
        if (contentView != null) {
            overlayLayout!!.visibility = View.VISIBLE
            return
        }
        contentView = BaseLibApp.getUnityActivity().findViewById<View>(android.R.id.content) as ViewGroup?
        if(contentView==null){
            return
        }
        overlayLayout = RelativeLayout(BaseLibApp.getUnityActivity())
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER_HORIZONTAL
        overlayLayout!!.layoutParams = params
        overlayLayout!!.setBackgroundColor(Color.BLACK)

        // Add the overlay to the content view
        contentView!!.addView(overlayLayout)
    }

    private fun hideOverlay() {
        // INVISIBLE keeps the overlay attached, so the next attachOverlay only has to make it
        // visible.
        overlayLayout!!.visibility = View.INVISIBLE
    }

    fun loadAdIfNeeded() {
        val diffDays = StatAppUtil.getInstallRawDay()
        // Example: an install raw day of 1 returns here without loading, so nothing can become
        // ready until day 2.
        if (diffDays < 2) {
            LogUtil.d("applovin_open", "not loadAd for installRawDay:$diffDays < 2")

            return
        }

        LogUtil.d("applovin_open", "loadAd")
        if (!appOpenAd!!.isReady) {
            LogUtil.d("applovin_open", "is not ready loadAd")
            if (appOpenAd != null) {
                appOpenAd!!.loadAd()
            }
        }
    }

    fun setEntrance(entrance: String) {
        this.entrance = entrance
        // The entrance is stored before the day check, so the statistics use it even during the
        // first days.
        val diffDays = StatAppUtil.getInstallRawDay()
        if (diffDays < 2) {
            return
        }
        showIfReady()
    }

    override fun onAdDisplayed(maxAd: MaxAd) {
        LogUtil.e("applovin_open", "onAdDisplayed:$adNetwork")
        // onStart and initAd read this time back to enforce minShowInterval.
        SharedPreferencesDataManager.getInstance().putLong("key_open_ad_show_time", System.currentTimeMillis())
        StatisticsManager.setStatWithInfoForAdSource("ad_show",
                entrance, ApplovinConfig.maxName, adNetwork, ApplovinConfig.maxOpen, thirdPartyPlacementId, maxAd.revenue)

        val isJoinFirebaseTrack = AppUtils.getAppMetaDataBoolean(BaseLibApp.getAppContext(),
                ApplovinConfig.rewardAdJoinFcKey)
        ApplovinAdUtil.trackAdRevenue(maxAd, isJoinFirebaseTrack)
    }

    override fun onAdLoaded(ad: MaxAd) {
        // The network and placement are cached here and reused by the display and close
        // statistics. The load-failure statistic sends nulls instead.
        adNetwork = ApplovinAdUtil.mapNetworkName(ad.networkName)
        thirdPartyPlacementId = ApplovinAdUtil.getPlacementId(ad)
        LogUtil.d("applovin_open", "onAdLoaded: adNetwork:" + adNetwork
                + "; thirdPartyAdPlacementId:" + thirdPartyPlacementId
                + ";")
    }

    override fun onAdHidden(maxAd: MaxAd) {
        LogUtil.e("applovin_open", "onOpenAdHidden")
        StatisticsManager.setStatWithInfoForAdSource(
                "ad_close", entrance, ApplovinConfig.maxName, adNetwork, ApplovinConfig.maxOpen, thirdPartyPlacementId)
        // The view change is posted to the UI thread. initAd then runs right away on the
        // callback's thread.
        TaskManager.execTaskOnUIThread { hideOverlay() }
        initAd()
    }

    override fun onAdClicked(ad: MaxAd) {
        LogUtil.d("applovin_open", "onOpenAdClicked")
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        LogUtil.e("applovin_open", "onAdLoadFailed:errorCode:" + error.code)
        // This callback does not reload. The next load comes from showIfReady when an entrance is
        // set while the ad is not ready.
        StatisticsManager.setStatWithInfoForAdSource("ad_failed", null, ApplovinConfig.maxName, null, ApplovinConfig.maxOpen, null)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        LogUtil.e("applovin_open", "onOpenAdDisplayFailed")
        loadAdIfNeeded()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // The saved show time is refreshed on every start, so a show recorded in another session
        // still counts toward the interval.
        lastShowTime = SharedPreferencesDataManager.getInstance()
                .getLong("key_open_ad_show_time", 0)
        LogUtil.d("applovin_open", "onStart")
        // Until UnityTool.isLoadingFinish is true, foreground starts neither show nor load
        // anything through this path.
        if (UnityTool.isLoadingFinish) setEntrance(ApplovinConfig.hotStartValue)
    }
}
