package com.ss.baselib.attribution

import com.applovin.mediation.MaxAd
import com.ss.baselib.base.ad.applovin.ApplovinConfig
import com.ss.baselib.base.stat.StatisticsManager
import com.ss.baselib.base.stat.TagConst
import com.ss.baselib.base.stat.retrofit.BaseRetrofit
import com.ss.baselib.base.stat.retrofit.ServerCallback
import com.ss.baselib.base.stat.retrofit.service.StatService
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.ss.baselib.base.stat.util.ResponseUtil
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.core.http.ClientIdentity

/**
 * Gets this install's attribution from the server and hands it to AttributionTracker, and sends
 * the game's attribution events and ad revenue to the stat server.
 */
object AdTrackingHelper {

    /**
     * Asks the server once per start until a non-organic attribution has been saved
     * (is_get_server_campaign); after that the stored one is kept.
     */
    @JvmStatic
    fun init() {
        if (SharedPreferencesDataManager.getInstance().getBoolean("is_get_server_campaign", false)) {
            return
        }
        BaseRetrofit.getStatisticsRetrofit().create(StatService::class.java)
            .attribution(ClientIdentity.current()).enqueue(object : ServerCallback(TagConst.TENJIN, "attribution") {
                override fun onData(data: String?) {
                    val config = ResponseUtil.getTenjinConfig(data) ?: return
                    LogUtil.d(TagConst.TENJIN, "attribution: ${config.adNetwork} ${config.campaignName}")
                    AttributionTracker.handleTenjinInstall(config)
                    StatisticsManager.getInstance().updateTenjinAnalyticsId(config.analyticsId)
                    onAttributionSaved()
                }
            })
    }

    @JvmStatic
    fun uploadEvent(eventName: String?) {
        StatisticsManager.setStatWithInfo(eventName)
    }

    /**
     * The saved attribution, including the first-install flag, goes into the shared stat and
     * device info that the next events send.
     */
    fun onAttributionSaved() {
        StatisticsManager.setMobileId()
    }

    /**
     * One ad impression's revenue, as an "ad_revenue" event with the ad format as entrance.
     */
    fun reportAd(ad: MaxAd) {
        StatisticsManager.setStatWithInfoForAdSource(
            "ad_revenue", ad.format.label, ApplovinConfig.maxName, ad.networkName,
            ad.adUnitId, null, ad.revenue
        )
    }
}
