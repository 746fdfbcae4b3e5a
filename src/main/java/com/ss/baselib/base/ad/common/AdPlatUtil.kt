package com.ss.baselib.base.ad.common

import android.app.Activity
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil
import com.ss.baselib.base.ad.applovin.ApplovinConfig
import com.ss.baselib.base.ad.applovin.tool.bigo.BigoAdManager
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager

/**
 * Starts the ad SDKs once the Unity activity is up and answers whether ads may be asked for.
 */
object AdPlatUtil {

    /**
     * AppLovin MAX for everyone; Bigo as well for the users BigoAdManager.isRuUser accepts, whose
     * ads then compete with AppLovin on revenue.
     */
    fun initAllSdk(activity: Activity) {
        ApplovinAdUtil.initSdk(activity)
        if (BigoAdManager.isRuUser) {
            BigoAdManager.initSdk()
        }
        ApplovinConfig.isInitialized = true
    }

    /**
     * True once initAllSdk has run; the Unity bridge asks for no ad before.
     */
    @JvmStatic
    fun isADSDKInit(): Boolean {
        return ApplovinConfig.isInitialized
    }

    /**
     * Ad closes are uploaded to the cash-out server only while cash-out is switched on: the shot
     * config's shot_cashout_tips, the switch the game reads through UnityTool.cashoutTipsSwitch.
     */
    fun isAdUpload(): Boolean {
        return SharedPreferencesDataManager.getInstance().getBoolean("shot_cashout_tips", false)
    }
}
