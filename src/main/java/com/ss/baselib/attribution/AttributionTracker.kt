/*
 * Takes install attribution either as a key-value map or as a TenjinConfig, keeps any non-organic
 * result in the object's fields, then stores it in shared preferences and reports it to Firebase.
 * Both handlers fill the same fields and call saveShotData, which maps the raw source to a label,
 * writes the shot_ keys, sends the tracking event and finally messages Unity. The fields persist
 * across calls, so a value one path does not set keeps its earlier value; for example, the map
 * path leaves creativeId as it was.
 */
package com.ss.baselib.attribution

import android.text.TextUtils
import com.ss.baselib.feature.attribution.config.TenjinConfig
import com.ss.baselib.base.firebase.FirebaseTracker
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.unity3d.player.UnityPlayer

object AttributionTracker {
    const val AD_NETWORK_KEY = "ad_network"
    const val CAMPAIGN_NAME_KEY = "campaign_name"
    const val CAMPAIGN_ID_KEY = "campaign_id"
    const val SITE_ID_KEY = "site_id"
    const val ADVERTISING_ID_KEY = "advertising_id"
    const val BYTEDANCE_LABEL = "ByteDance Global - Android"
    const val APPLOVIN_LABEL = "AppLovin - Android"
    const val UNITY_LABEL = "UnityAds - Android"
    const val MINTEGRAL_LABEL = "MIntegral - Android"
    const val TIKTOK_SOURCE = "tiktok"
    const val APPLOVIN_SOURCE = "applovin"
    const val APPLIFIER_SOURCE = "applifier"
    const val MINTEGRAL_SOURCE = "mintegral"

    private var adNetwork = ""
    private var campaignName = ""
    private var campaignId = ""
    private var advertisingId = ""
    private var creativeId = ""
    private var siteId = ""
    private var mintegralCampaignName = ""
    private var attributionVersion = "1"
    private var firstInstall = true

    /**
     * Empty values and values longer than 100 characters are skipped, so whatever was stored
     * before stays; a 101-character campaign id is not written.
     */
    private fun saveIfValid(key: String, value: String) {
        if (!TextUtils.isEmpty(value)) {
            if (value.length > 100) return
            SharedPreferencesDataManager.getInstance().putString(key, value)
        }
    }

    /**
     * Only a non-empty ad_network that is not "organic" in any letter case is accepted; other
     * missing keys become empty strings. After saving, AdTrackingHelper is notified, which the
     * Tenjin path does not do.
     */
    fun handleAdInstallData(data: Map<String, String>) {
        val tempAdNetwork = data[AD_NETWORK_KEY]
        if (!TextUtils.isEmpty(tempAdNetwork) && !"organic".equals(tempAdNetwork, ignoreCase = true)) {
            adNetwork = tempAdNetwork!!
            campaignName = data[CAMPAIGN_NAME_KEY] ?: ""
            campaignId = data[CAMPAIGN_ID_KEY] ?: ""
            siteId = data[SITE_ID_KEY] ?: ""
            advertisingId = data[ADVERTISING_ID_KEY] ?: ""
            saveShotData()
            AdTrackingHelper.onAttributionSaved()
        }
    }

    fun handleTenjinInstall(tenjinInstallDTO: TenjinConfig) {
        if (!TextUtils.isEmpty(tenjinInstallDTO.adNetwork)
            && !"organic".equals(
                tenjinInstallDTO.adNetwork,
                ignoreCase = true
            )
        ) {
            // This flag is set only on the Tenjin path, and only for non-organic attribution.
            SharedPreferencesDataManager.getInstance().putBoolean("is_get_server_campaign", true)
            adNetwork = tenjinInstallDTO.adNetwork ?: ""
            campaignName = tenjinInstallDTO.campaignName ?: ""
            campaignId = tenjinInstallDTO.campaignId ?: ""
            siteId = tenjinInstallDTO.siteId ?: ""
            creativeId = tenjinInstallDTO.creativeId ?: ""
            saveShotData()
        }
    }

    //判断是否有adNetwork
    fun hasAdNetwork(data: Map<String, String>): Boolean {
        // Uses the same test as handleAdInstallData, so true means that call would store and
        // report this map.
        return !TextUtils.isEmpty(data[AD_NETWORK_KEY]) && !"organic".equals(
            data[AD_NETWORK_KEY],
            ignoreCase = true
        )
    }

    fun saveShotData() {
        // Locals start from the raw fields; only the four known sources are renamed, and any other
        // source is stored and reported as it came.
        var mediaSource = adNetwork
        var adCampaign = campaignName
        mintegralCampaignName = ""
        when (mediaSource) {
            TIKTOK_SOURCE -> {
                //去除tiktok '(' 后内容
                val index = campaignName.indexOf('(')
                // For example, "Summer (US)" becomes "Summer"; a name without '(' is kept whole.
                // Only shot_adc gets the trimmed name, while the Firebase report receives
                // campaignName unchanged.
                if (index != -1) {
                    adCampaign = campaignName.substring(0, index).trim()
                }
                mediaSource = BYTEDANCE_LABEL
            }
            APPLOVIN_SOURCE -> {
                mediaSource = APPLOVIN_LABEL
            }
            APPLIFIER_SOURCE -> {
                mediaSource = UNITY_LABEL
            }
            MINTEGRAL_SOURCE -> {
                // Set only for mintegral, so another network's attribution saves and reports none.
                mintegralCampaignName = campaignName
                mediaSource = MINTEGRAL_LABEL
            }
        }

        //保存数据
        SharedPreferencesDataManager.getInstance()
            .putString("shot_ms", mediaSource)
        SharedPreferencesDataManager.getInstance()
            .putString("shot_adc", adCampaign)
        // Unlike shot_ms and shot_adc, which are written even when empty, these four keys go
        // through saveIfValid and may be left unwritten.
        saveIfValid("shot_ad_campaign_id", campaignId)
        saveIfValid("shot_ad_creavive_id", creativeId)
        saveIfValid("shot_ad_site_id", siteId)
        saveIfValid("shot_ad_set_id", mintegralCampaignName)
        // firstInstall and attributionVersion are never reassigned in this object, so they are
        // stored and reported with their initial values.
        SharedPreferencesDataManager.getInstance()
            .putBoolean("shot_ad_is_first_install", firstInstall)
        //数据上报
        FirebaseTracker.trackAdAttribution(
            mediaSource,
            campaignName,
            campaignId,
            creativeId,
            mintegralCampaignName,
            siteId,
            attributionVersion,
            firstInstall
        )
        //同步设置给unity
        try {
            // Any exception from this call is swallowed, so a failure here does not reach the
            // caller after storage and reporting have finished.
            UnityPlayer.UnitySendMessage("MainThreadHandler", "isBonusShow", "0")
        } catch (e: Exception) {

        }
    }
}
