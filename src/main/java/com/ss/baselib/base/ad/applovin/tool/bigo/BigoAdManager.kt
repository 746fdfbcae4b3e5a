/*
 * Keeps at most one Bigo open, interstitial and rewarded ad tool, and creates them only for users
 * that isRuUser accepts. initSdk either builds the units right away, when the SDK is already
 * initialized and the user qualifies, or first initializes the SDK with the app id from manifest
 * meta-data and builds the units in the completion callback. Each tool is created only when its
 * manifest unit id is not empty and no tool exists yet, so later calls keep the existing instance.
 * Callers get the tools through the find methods, which return null until creation has happened.
 */
package com.ss.baselib.base.ad.applovin.tool.bigo

import android.content.Context
import android.text.TextUtils
import com.ss.baselib.BaseLibApp
import com.ss.baselib.base.ad.applovin.tool.lifecycle.observer.LifecycleCallback
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.ss.baselib.base.unity.UnityBaseTool
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.api.AdConfig

object BigoAdManager {
    var openAdTool: BigoOpenAdTool? = null

    var interAdTool: BigoInterAdTool? = null

    var rewardAdTool: BigoRewardAdTool? = null

    var testBigoAd = true

    fun initSdk(
        needShowOpenAd: Boolean = false
    ) {
        // In the other branch the SDK is initialized; an empty BigoAdAppId stops everything, and
        // no tool is created.
        if (BigoAdSdk.isInitialized() && isRuUser) {
            LogUtil.i("bigo_sdk", "initBigoAdSdk: ---------0000")
            initAdUnits(BaseLibApp.getAppContext())
        } else {
            val appId = AppUtils.getAppMetaDataString(
                BaseLibApp.getAppContext(), "BigoAdAppId"
            )
            if (TextUtils.isEmpty(appId)) {
                LogUtil.e("bigo_sdk", "Bigo app id 为空")
                return
            }
            val adConfig = AdConfig.Builder()
                .setAppId(appId)
                .setDebug(AppUtils.isDebuggable(BaseLibApp.getAppContext()))
            // A non-empty host string stored in preferences is passed to the SDK as the host_rules
            // extra.
            val ruHost = SharedPreferencesDataManager.getInstance()
                .getString("bigo_host_ru", "")
            LogUtil.d("bigo_sdk", "initBigoAdSdk: ruHost: $ruHost")
            if (!TextUtils.isEmpty(ruHost)) {
                adConfig.addExtra("host_rules", ruHost)
            }
            BigoAdSdk.initialize(BaseLibApp.getAppContext(), adConfig.build()) {
                LogUtil.e("bigo_sdk", "initBigoAdSdk succ")
                // If needShowOpenAd is true, only the open ad tool is created in the callback;
                // otherwise all three tools are.
                if (isRuUser) {
                    if (needShowOpenAd) {
                        LogUtil.e("bigo_sdk", "initBigoAdSdk initBigoOpenAd")
                        initOpenAdFromMeta()
                    } else {
                        initAdUnits(BaseLibApp.getAppContext())
                    }
                }
            }
        }
    }

    private fun initAdUnits(context: Context) {
        LogUtil.d("bigo_sdk", "initBigoAdUnit")
        initOpenAdFromMeta()
        var unitId = AppUtils.getAppMetaDataString(
            BaseLibApp.getAppContext(), "BigoInterId"
        )
        createInterAdTool(unitId)
        unitId = AppUtils.getAppMetaDataString(
            BaseLibApp.getAppContext(), "BigoRewardId"
        )
        createRewardAdTool(unitId)
    }

    private fun createInterAdTool(unitId: String) {
        if (TextUtils.isEmpty(unitId)) {
            return
        }
        // An existing tool is kept, so calling initSdk again does not replace a loaded unit.
        if (interAdTool == null) {
            interAdTool = BigoInterAdTool(unitId)
        }
    }

    private fun createRewardAdTool(unitId: String) {
        if (TextUtils.isEmpty(unitId)) {
            return
        }
        if (rewardAdTool == null) {
            rewardAdTool = BigoRewardAdTool(unitId)
        }
    }

    fun findInterAdTool(): BigoInterAdTool? {
        return interAdTool
    }

    fun findOpenAdTool(): BigoOpenAdTool? {
        return openAdTool
    }

    fun findRewardAdTool(): BigoRewardAdTool? {
        return rewardAdTool
    }

    val isRuUser: Boolean
        get() {
            val country = UnityBaseTool.country()
            LogUtil.i(
                "applovin_sdk",
                "getIsRuUser: --------get Country = $country  isNeedTestBigoAd by Debug: = $testBigoAd "
            )
            // In a debuggable build with testBigoAd true, every user counts as RU; otherwise only
            // the country code "ru", in any letter case, qualifies, and a null country does not.
            if (AppUtils.isDebuggable(BaseLibApp.getAppContext())) {
                if (testBigoAd) {
                    return true
                }
            }
            return "ru".equals(country, ignoreCase = true)
        }

    fun initOpenAd(adId: String) {
        LogUtil.e("applovin_sdk", "initBigoOpenAd")
        if (TextUtils.isEmpty(adId)) {
            return
        }
        if (openAdTool == null) {
            openAdTool = BigoOpenAdTool(adId)
        }
    }

    fun initOpenAdFromMeta() {
        val bigoOpenId = AppUtils.getAppMetaDataString(
            BaseLibApp.getAppContext(), "BigoOpenId"
        )
        initOpenAd(bigoOpenId)
    }

    /**
     * The callback is always settled: onDone fires at once when there is no tool or its ad is not
     * ready; otherwise it goes to the tool's showAd.
     */
    fun showBigoOpenAd(entrance: String?, callback: LifecycleCallback?) {
        LogUtil.d("applovin_bigo_open", "showBigoOpenAd 外部入口")
        if (openAdTool == null) {
            // The missing tool is created here for later calls, but this call still ends without
            // showing an ad.
            initOpenAdFromMeta()
            LogUtil.e("applovin_bigo_open", "sBigoOpenAdTool == null")
            callback?.onDone()
        } else if (!openAdTool!!.isAdReady) {
            LogUtil.e("applovin_bigo_open", "BigoOpenAdTool.is Not AdReady()")
            callback?.onDone()
        } else {
            LogUtil.d("applovin_bigo_open", "showAdIfAReady")
            openAdTool?.showAd(entrance, callback)
        }
    }
}
