/*
 * Sends analytics to Firebase: ad-attribution user properties, ad-revenue impressions, and custom
 * events for ads watched, levels reached and retention days. Level, day-one ad and retention
 * events fire only when the count or install day appears in a list from
 * BillingConfig.loadSkusFromMeta, and the event name joins that config key with the number.
 * Day-one events also require a non-update user on install day 1, retention events use a
 * SharedPreferences flag so each day fires at most once, and all named events go through logEvent.
 */
package com.ss.baselib.base.firebase

import android.os.Bundle
import android.text.TextUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.ss.baselib.BaseLibApp
import com.ss.baselib.analytics.FacebookEventLogger
import com.ss.baselib.base.stat.StatisticsManager
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.ss.baselib.base.stat.util.StatAppUtil
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.config.BillingConfig

/**
 * Firebase 事件与用户属性上报
 */
object FirebaseTracker {
    private const val TAG = "firebase"

    /**
     * Created when the object is first used, from the BaseLibApp context; setUserProperty and
     * logAdRevenue both use it.
     */
    private val analytics = FirebaseAnalytics.getInstance(BaseLibApp.getAppContext())

    /**
     * 设置广告归因相关的 user_property
     */
    fun trackAdAttribution(
        @AdParams mediaSource: String,
        @AdParams adCampaign: String,
        @AdParams adCampaignId: String,
        @AdParams adCreative: String,
        @AdParams adSet: String,
        @AdParams adSite: String,
        @AdParams agentCode: String,
        @AdParams isFirstInstall: Boolean,
    ) {
        LogUtil.d(
            TAG, "media_source:$mediaSource; ad_campaign:$adCampaign; ad_campaign_id:$adCampaignId; "
                    + "ad_creative:$adCreative; ad_set:$adSet; ad_site_id:$adSite; agent_code:$agentCode; "
                    + "is_first_install:$isFirstInstall;"
        )

        setUserProperty(AdParams.mediaSourceKey, mediaSource)
        setUserProperty(AdParams.adCampaignKey, adCampaign)
        setUserProperty(AdParams.adCampaignIdKey, adCampaignId)
        setUserProperty(AdParams.adCreativeKey, adCreative)
        setUserProperty(AdParams.adSetKey, adSet)
        setUserProperty(AdParams.adSiteIdKey, adSite)
        setUserProperty(AdParams.agentCodeKey, agentCode)
        // The flag is sent as the text "true" or "false", because user properties take strings.
        setUserProperty(AdParams.isFirstInstallKey, isFirstInstall.toString())
    }

    fun setUserProperty(key: String, value: String?) {
        LogUtil.d(TAG, "key:$key, value:$value")
        // A null value is passed straight through, which clears that user property in Firebase.
        analytics.setUserProperty(key, value)
    }

    /**
     * 记录新用户安装第一天看过的第 N 个广告
     */
    private val day1AdsEvents = arrayListOf<String>()
    fun logDay1Ads(count: Int) {
        // Update users and anyone not on install day 1 are skipped, so only ads watched on the
        // first install day are counted.
        if (SharedPreferencesDataManager.getInstance().isUpdateUser
            || StatAppUtil.getInstallDays() != 1
        ) {
            return
        }
        val events = BillingConfig.loadSkusFromMeta(BillingConfig.newUserDay1Ad, day1AdsEvents)
        if (events.size == 0) {
            LogUtil.e(BillingConfig.name, "day1AdsConfig config empty ")
            return
        }
        if (events.contains(count.toString())) {
            // For example, if count 3 is listed in the config, the event name is the newUserDay1Ad
            // value followed by "_3".
            val event = BillingConfig.newUserDay1Ad + "_" + count
            logEvent(event)
        }
    }

    /**
     * Ad revenue as Firebase's ad_impression event. join is the app's *AdJoinFc meta-data flag;
     * without it the revenue is only logged.
     */
    fun logAdRevenue(
        platform: String,
        network: String,
        format: String,
        adUnitId: String,
        revenue: Double,
        join: Boolean
    ) {
        LogUtil.d(
            TAG, "adRevenue platform:$platform network:$network format:$format " +
                    "adUnitId:$adUnitId revenue:$revenue join:$join"
        )
        if (!join) {
            return
        }
        val bundle = Bundle()
        bundle.putString("ad_platform", platform)
        bundle.putString("ad_source", network)
        bundle.putString("ad_format", format)
        bundle.putString("ad_unit_name", adUnitId)
        bundle.putDouble("value", revenue)
        // The currency is fixed to USD for every impression.
        bundle.putString("currency", "USD")
        analytics.logEvent("ad_impression", bundle)
    }

    /**
     * 基本事件跟踪
     */
    fun logEvent(event: String?) {
        // Null or empty names return early, so callers may pass a null event when nothing matched,
        // and the !! below never sees null.
        if (TextUtils.isEmpty(event)) {
            return
        }
        LogUtil.d(TAG, "eventWithName:$event")
        val analytics = FirebaseAnalytics.getInstance(AppUtils.getAppContext())
        analytics.logEvent(event!!, null)
    }

    /**
     * 上报关卡事件：全部用户关卡与新用户第一天关卡
     */
    private val userLevelEvents = arrayListOf<String>()
    private val day1LevelEvents = arrayListOf<String>()
    fun logLevel(count: Int) {
        // These locals shadow the fields of the same name; the fields themselves are what gets
        // passed into loadSkusFromMeta.
        val userLevelEvents = BillingConfig.loadSkusFromMeta(BillingConfig.allUserLevel, userLevelEvents)
        val day1LevelEvents = BillingConfig.loadSkusFromMeta(BillingConfig.newUserDay1Level, day1LevelEvents)
        // Returns only when both configs are empty; if just one is empty, its contains check fails
        // and that event stays null.
        if (userLevelEvents.size == 0 && day1LevelEvents.size == 0) {
            LogUtil.e(BillingConfig.name, "usrLevels or day1Levels config empty ")
            return
        }
        var day1Event: String? = null
        if (day1LevelEvents.contains(count.toString())) {
            day1Event = BillingConfig.newUserDay1Level + "_" + count
        }
        var usrEvent: String? = null
        if (userLevelEvents.contains(count.toString())) {
            usrEvent = BillingConfig.allUserLevel + "_" + count
        }
        // Sent for every user whenever the level is in the all-user list; a null event is dropped
        // by logEvent.
        logEvent(usrEvent)

        // This check comes after the all-user event, so update users and later install days still
        // get that event.
        if (SharedPreferencesDataManager.getInstance().isUpdateUser
            || StatAppUtil.getInstallDays() != 1
        ) {
            return
        }
        // 仅新用户安装第一天上报
        logEvent(day1Event)
    }

    /**
     * 按安装天数上报留存事件, 每个事件只上报一次
     */
    private val retentionEvents = arrayListOf<String>()
    fun logRetention() {
        val day = StatAppUtil.getInstallDays()
        val retentionConfig = BillingConfig.loadSkusFromMeta(BillingConfig.retention, retentionEvents)
        if (retentionConfig.size == 0) {
            LogUtil.e(BillingConfig.name, "retention config empty ")
            return
        }

        // Only days listed in the retention config are reported; on day 2, for example, the key is
        // "day2_" plus the retention config key, used both as the event name and as the preference
        // key.
        if (!retentionConfig.contains(day.toString())) {
            return
        }
        val key = "day" + day + "_" + BillingConfig.retention
        if (TextUtils.isEmpty(key)) {
            return
        }
        // Defaults to true, so a day that has not been reported before is logged.
        val needLog =
            SharedPreferencesDataManager.getInstance()
                .getBoolean(key, true)

        if (!needLog) {
            return
        }

        // 自定义数据上报日志服务
        StatisticsManager.setStatWithInfo(key)

        // Firebase
        logEvent(key)

        // Facebook
        FacebookEventLogger.instance.logEvent(key)

        // Written after all three reports, so later calls on the same install day stop at the
        // needLog check.
        SharedPreferencesDataManager.getInstance()
            .putBoolean(key, false)
    }

}
