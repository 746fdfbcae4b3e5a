/*
 * Holds the fixed names and keys that the ad code passes around, plus process-wide mutable
 * "entrance" labels, one for each ad format, read and written through paired getters and setters.
 * Because this is a Kotlin object, a value written through one setter is seen by every later
 * caller in the process.
 */
package com.ss.baselib.base.ad.applovin

object ApplovinConfig {
    /**
     * Used as an app meta-data key. ApplovinOpenAdTool.onAdDisplayed reads it as a boolean and
     * passes the result to ApplovinAdUtil.trackAdRevenue.
     */
    const val rewardAdJoinFcKey = "RewardAdJoinFc"
    const val interAdJoinFcKey = "InterAdJoinFc"
    /**
     * These are entrance values. When an ApplovinOpenAdTool's entrance equals hotStartValue, it
     * applies its minimum interval between shows; any other entrance skips that check.
     */
    const val coldStartValue = "cold_start"
    const val hotStartValue = "hot_start"
    const val appKeyPrimary = "YOUR_APP_KEY_PRIMARY"

    const val appKeySecondary = "YOUR_APP_KEY_SECONDARY"

    const val appKeyTertiary = "YOUR_APP_KEY_TERTIARY"
    const val maxRewardAdId = "MaxRewardAdId"
    const val maxRewardAdId2 = "MaxRewardAdId2"
    const val maxInterAdId = "MaxInterAdId"
    const val maxInterAdId2 = "MaxInterAdId2"
    const val maxBannerAdId = "MaxBannerAdId"
    const val maxOpenAdId = "MaxOpenAdId"
    const val bigoAdAppId = "BigoAdAppId"

    const val bigoInterId = "BigoInterId"
    const val bigoRewardId = "BigoRewardId"
    const val bigoOpenId = "BigoOpenId"

    const val pangleOpenAppId = "PangleOpenAppId"
    const val pangleOpenSlotId = "PangleOpenSlotId"

    /**
     * Passed as the mediation name in every open-ad statistic that StatisticsManager records.
     */
    val maxName = "MAX"
    const val admobName = "Admob"
    const val bigoName = "Bigo"

    /**
     * These defaults stay in place until a setter replaces them. ApplovinOpenAdTool copies
     * getOpenEntrance() only once, when it is constructed, so a later setOpenEntrance call does
     * not change an existing tool.
     */
    private var rewardEntranceGlobal = "reward_entrance_global"
    private var interEntranceGlobal = "inter_entrance_global"
    private var bannerEntranceGlobal = "banner_entrance_global"
    private var openEntranceGlobal = "open_entrance_global"

    /**
     * Public ad-format labels that go into statistics; ApplovinOpenAdTool sends maxOpen with each
     * of its events.
     */
    var mobpubMediaReward = "mobpub_media_reward"
    var mobpubMediaScreen = "mobpub_media_screen"
    var mobpubMediaBanner = "mobpub_media_banner"
    var maxOpen = "max_open"
    var bigoOpen = "bigo_open"
    var bigoReward = "bigo_reward"
    var bigoInter = "bigo_inter"
    var isInitialized = false

    fun setInterEntrance(entrance: String) {
        interEntranceGlobal = entrance
    }

    fun setRewardEntrance(entrance: String) {
        rewardEntranceGlobal = entrance
    }

    fun getInterEntrance(): String {
        return interEntranceGlobal
    }

    fun getRewardEntrance(): String {
        return rewardEntranceGlobal
    }

    fun getOpenEntrance(): String {
        return openEntranceGlobal
    }

    fun setOpenEntrance(openEntrance: String) {
        openEntranceGlobal = openEntrance
    }

    fun getBannerEntrance(): String {
        return bannerEntranceGlobal
    }

    fun setBannerEntrance(bannerEntrance: String) {
        bannerEntranceGlobal = bannerEntrance
    }
}
