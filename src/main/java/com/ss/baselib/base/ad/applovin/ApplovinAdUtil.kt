/*
 * Routes interstitial, rewarded and banner ad requests to the AppLovin MAX tools held in this
 * object. When BigoAdManager.isRuUser is set, it picks between the AppLovin tool and a Bigo tool
 * by comparing their revenue values. initSdk initializes the MAX SDK, and its completion runs
 * initSdkUser and then initAdUnit, which creates each tool once from manifest meta-data ids. The
 * public show methods drop fast repeated taps and move onto the UI thread. They then check the
 * activity, the per-entrance config switch and tool readiness, and call the close listener with a
 * failed result whenever an ad cannot be shown.
 */
package com.ss.baselib.base.ad.applovin

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.annotation.Keep
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.ss.baselib.BaseLibApp
import com.ss.baselib.attribution.AdTrackingHelper
import com.ss.baselib.base.ad.applovin.tool.AppLovinBannerAd
import com.ss.baselib.base.ad.applovin.tool.AppLovinInterstitialAd
import com.ss.baselib.base.ad.applovin.tool.ApplovinOpenAdTool
import com.ss.baselib.base.ad.applovin.tool.ApplovinRewardAd
import com.ss.baselib.base.ad.applovin.tool.bigo.AdRevenueSwitcher
import com.ss.baselib.base.ad.applovin.tool.bigo.BigoAdManager
import com.ss.baselib.base.ad.applovin.tool.bigo.BigoInterAdTool
import com.ss.baselib.base.ad.applovin.tool.bigo.BigoRewardAdTool
import com.ss.baselib.base.ad.common.adListener.AdCloseListener
import com.ss.baselib.base.ad.common.adListener.RewardAdCloseListener
import com.ss.baselib.base.firebase.FirebaseTracker
import com.ss.baselib.base.netConfig.AdConfigManager
import com.ss.baselib.base.stat.StatisticsManager
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.ss.baselib.base.unity.UnityBaseTool
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.base.util.TaskManager
import com.ss.baselib.feature.widget.dialog.LoadingDialog
import java.util.Locale

object ApplovinAdUtil {
    /**
     * The tool fields are filled lazily by initAdUnit. rebuildInterTool and rebuildRewardTool can
     * swap them for new instances after a revenue comparison, so a reference returned earlier by
     * getInterTool or getRewardTool may no longer match the field.
     */
    private var applovinRewardTool: ApplovinRewardAd? = null
    private var applovinInterTool: AppLovinInterstitialAd? = null
    private var applovinBannerTool: AppLovinBannerAd? = null
    private var openAdTool: ApplovinOpenAdTool? = null
    /**
     * Becomes true after the first showBannerAds call that passes the config check; later calls
     * skip that check, whatever their entrance.
     */
    private var bannerShown = false
    /**
     * Set by setNeedBigoAd and rewritten by every isRuUser call; a true value only counts in a
     * debuggable build.
     */
    private var needBigoAd = false

    // 广告未就绪时先显示加载框，5秒后再尝试展示
    private fun showRewardAdWithDialog(
        activity: Activity,
        entrance: String,
        impressionListener: RewardAdCloseListener?
    ) {
        // The callback handed to LoadingDialog reports a closed ad with no reward (false, 0)
        // whenever the dialog invokes it.
        val dialog = LoadingDialog(activity) {
            if (impressionListener != null) {
                impressionListener.adClose(false, 0)
            }
        }
        TaskManager.execTaskOnUIThread(Runnable { dialog.show() })
        // After 5000 ms the task acts only if the dialog is still showing, so a dialog already
        // dismissed ends the flow here. Otherwise the reward tool gets one more try, or the
        // listener gets (false, 0) when the tool is missing or still not ready.
        TaskManager.execTaskOnUIThreadDelay(Runnable {
            if (dialog.isShowing) {
                dialog.dismiss()
                if (applovinRewardTool == null || !applovinRewardTool!!.isAdReady) {
                    if (impressionListener != null) {
                        impressionListener.adClose(
                            false,
                            0
                        )
                    }
                } else {
                    // Passes true as the fourth argument, which the first attempt in
                    // showRewardInternal leaves at its default.
                    applovinRewardTool!!.tryShowAd(
                        activity,
                        entrance,
                        impressionListener,
                        true
                    )
                }
            }
        }, 5000)
    }

    private fun showBannerInternal() {
        if (applovinBannerTool != null) {
            applovinBannerTool!!.show()
        }
    }

    private fun showInterInternal(
        isFromUnity: Boolean,
        impressionListener: AdCloseListener?,
        entrance: String
    ) {
        // With no activity available the request is abandoned at once and the listener receives
        // adClose(false).
        val activity = AppUtils.getWeakActivity(isFromUnity)
        if (activity == null) {
            if (impressionListener != null) {
                impressionListener.adClose(false)
            }
            return
        }

        // 根据广告控制开关，看一下是否要显示广告
        if (!AdConfigManager.getInstance().isConfigOpen(entrance)) {
            if (impressionListener != null) {
                impressionListener.adClose(false)
            }
            return
        }

        //非俄罗斯用户
        if (!BigoAdManager.isRuUser) {
            if (applovinInterTool != null) {
                if (applovinInterTool!!.isAdReady()) {
                    applovinInterTool!!.show(entrance, impressionListener)
                } else {
                    if (impressionListener != null) {
                        impressionListener.adClose(false)
                    }
                }
            } else {
                // Creating the tools here does not serve this request: the listener still gets
                // adClose(false), and only a later call can use the new tool once it has loaded.
                ApplovinAdUtil.initAdUnit(activity)
                if (impressionListener != null) {
                    impressionListener.adClose(false)
                }
            }
        } else {
            //俄罗斯用户
            val findInterAdTool = selectInterTool(activity)
            // selectInterTool may release the losing Bigo tool or replace applovinInterTool with a
            // new instance before returning, so the branches read the current field or call
            // findInterAdTool again rather than reuse older values.
            if (findInterAdTool is AppLovinInterstitialAd) {
                LogUtil.d("applovin_inter", "showInterAD:select applovin ")
                if (applovinInterTool!!.isAdReady()) {
                    applovinInterTool!!.show(entrance, impressionListener)
                } else {
                    if (impressionListener != null) {
                        impressionListener.adClose(false)
                    }
                }
            } else if (findInterAdTool is BigoInterAdTool) {
                LogUtil.d("applovin_inter", "showInterAD:select bigo ")
                // The force-unwrap relies on selectInterTool having just returned a Bigo tool from
                // the same lookup.
                val bigoInterTool = BigoAdManager.findInterAdTool()
                if (bigoInterTool!!.isAdReady) {
                    bigoInterTool.show(entrance, impressionListener)
                } else {
                    if (impressionListener != null) {
                        impressionListener.adClose(false)
                    }
                }
            } else {
                // Reached when selection yields null, which happens when neither tool exists;
                // tools are created for later calls and this request fails.
                ApplovinAdUtil.initAdUnit(activity)
                if (impressionListener != null) {
                    impressionListener.adClose(false)
                }
            }
        }
    }

    private fun showRewardInternal(
        isFromUnity: Boolean,
        impressionListener: RewardAdCloseListener?,
        entrance: String
    ) {
        val activity = AppUtils.getWeakActivity(isFromUnity)
        if (activity == null) {
            if (impressionListener != null) {
                impressionListener.adClose(false, 0)
            }
            return
        }

        // 根据广告控制开关，看一下是否要显示广告
        if (!AdConfigManager.getInstance().isConfigOpen(entrance)) {
            if (impressionListener != null) {
                impressionListener.adClose(false, 0)
            }
            return
        }
        if (!BigoAdManager.isRuUser) {
            if (applovinRewardTool != null) {
                // On a false result the request falls back to showRewardAdWithDialog, which waits
                // 5 seconds and retries once instead of failing immediately.
                if (!applovinRewardTool!!.tryShowAd(activity, entrance, impressionListener)) {
                    showRewardAdWithDialog(activity, entrance, impressionListener)
                }
            } else {
                ApplovinAdUtil.initAdUnit(activity)
                if (impressionListener != null) {
                    impressionListener.adClose(false, 0)
                }
            }
        } else {
            val selectRewardTool = selectRewardTool(activity)
            if (selectRewardTool is ApplovinRewardAd) {
                LogUtil.d("applovin_reward", "showRewardAD:select applovin ")
                if (!applovinRewardTool!!.tryShowAd(activity, entrance, impressionListener)) {
                    showRewardAdWithDialog(activity, entrance, impressionListener)
                }
            } else if (selectRewardTool is BigoRewardAdTool) {
                LogUtil.d("applovin_reward", "showRewardAD:select bigo")
                val bigoRewardTool = BigoAdManager.findRewardAdTool()
                // An unready Bigo tool also falls back to the dialog, but that delayed retry
                // checks only applovinRewardTool, so the Bigo ad is not tried again there.
                if (bigoRewardTool!!.isAdReady) {
                    bigoRewardTool.show(entrance, impressionListener)
                } else {
                    showRewardAdWithDialog(activity, entrance, impressionListener)
                }
            } else {
                ApplovinAdUtil.initAdUnit(activity)
                if (impressionListener != null) {
                    impressionListener.adClose(false, 0)
                }
            }
        }
    }

    /**
     * 选择 Applovin or Bigo inter广告
     */
    private fun selectInterTool(activity: Context): Any? {
        // On the non-Bigo path the AppLovin tool is returned as is, which may be null.
        if (!BigoAdManager.isRuUser) {
            //非俄罗斯用户
            return applovinInterTool
        } else {
            //俄罗斯用户
            val findInterAdTool = BigoAdManager.findInterAdTool()
            // With no Bigo tool yet, BigoAdManager.initSdk is started and AppLovin serves this
            // request.
            if (findInterAdTool == null) {
                //1.还没准备好视频广告，先用applovin 同时完成 bigo广告初始化
                BigoAdManager.initSdk()
                return applovinInterTool
            } else {
                // 2.都准备好了，计算一下应该用applovin 还是bigo
                if (applovinInterTool != null && BigoAdManager.findInterAdTool() != null) {
                    LogUtil.d(
                        "applovin_inter",
                        "sApplovinInterTool:revenue:${applovinInterTool?.revenue} sBigoInterTool!!.revenue:${BigoAdManager.findInterAdTool()?.revenue}"
                    )
                    val applovinR = applovinInterTool!!.revenue
                    // AppLovin wins only with strictly greater revenue, so a tie goes to Bigo. For
                    // 0.03 against 0.02, AppLovin is kept and the Bigo tool is released. For 0.02
                    // against 0.02, Bigo is picked and applovinInterTool is rebuilt as a fresh
                    // instance with the same ad unit id.
                    return if (applovinR > findInterAdTool!!.revenue) {
                        AdRevenueSwitcher.preferApplovin(findInterAdTool, applovinInterTool!!)
                        rebuildInterTool(BigoAdManager.findInterAdTool())
                        applovinInterTool
                    } else {
                        AdRevenueSwitcher.preferBigo(findInterAdTool, applovinInterTool!!)
                        rebuildInterTool(applovinInterTool)
                        BigoAdManager.findInterAdTool()
                    }
                } else {
                    if (applovinInterTool != null) {
                        return applovinInterTool
                    } else {
                        return BigoAdManager.findInterAdTool()
                    }
                }
            }
        }
    }

    /**
     * 计算收益，判断选择Applovin or Bigo
     */
    private fun selectRewardTool(activity: Context): Any? {
        if (!BigoAdManager.isRuUser) {
            //非俄罗斯用户
            return applovinRewardTool
        } else {
            //俄罗斯用户
            val findRewardAdTool = BigoAdManager.findRewardAdTool()
            // With no Bigo rewarded tool yet, the Bigo SDK is started and AppLovin serves the
            // request, which is null if no AppLovin tool exists either.
            if (findRewardAdTool == null) {
                //1.还没准备好视频广告，先用applovin 同时完成 bigo广告初始化
                BigoAdManager.initSdk()
                return applovinRewardTool
            } else {
                // 2.都准备好了，计算一下应该用applovin 还是bigo
                if (applovinRewardTool != null && BigoAdManager.findRewardAdTool() != null) {
                    LogUtil.d(
                        "applovin_reward",
                        "sApplovinRewardTool:revenue:${applovinRewardTool?.revenue} sBigoRewardTool!!.revenue:${BigoAdManager.findRewardAdTool()?.revenue}"
                    )
                    // Unlike the interstitial selection, an unready Bigo rewarded tool skips the
                    // revenue comparison, so AppLovin is returned and nothing is released or
                    // rebuilt.
                    if (!findRewardAdTool.isAdReady) {
                        return applovinRewardTool
                    }
                    val applovinR = applovinRewardTool!!.revenue
                    return if (applovinR > findRewardAdTool!!.revenue) {
                        AdRevenueSwitcher.preferApplovin(findRewardAdTool, applovinRewardTool!!)
                        rebuildRewardTool(BigoAdManager.findRewardAdTool())
                        applovinRewardTool
                    } else {
                        AdRevenueSwitcher.preferBigo(findRewardAdTool, applovinRewardTool!!)
                        rebuildRewardTool(applovinRewardTool)
                        BigoAdManager.findRewardAdTool()
                    }
                } else {
                    if (applovinRewardTool != null) {
                        return applovinRewardTool
                    } else {
                        return BigoAdManager.findRewardAdTool()
                    }
                }
            }
        }
    }

    // 竞价失败的一方：applovin 重新创建，bigo 释放
    private fun rebuildInterTool(tool: Any?) {
        // A losing AppLovin tool is told it lost and replaced by a new AppLovinInterstitialAd on
        // the active activity with the same ad unit id. A losing Bigo tool is released and then
        // told it lost.
        if (tool != null) {
            if (tool is AppLovinInterstitialAd) {
                val adUnitId = tool.adUnitId
                tool.onLose("revenue", false)
                val activity = BaseLibApp.getActiveActivity()
                applovinInterTool = AppLovinInterstitialAd(activity, adUnitId!!)
            } else if (tool is BigoInterAdTool) {
                tool.release()
                tool.onLose("revenue", false)
            }
        }
    }

    /**
     * Same handling as rebuildInterTool, applied to the rewarded tools and the applovinRewardTool
     * field.
     */
    private fun rebuildRewardTool(tool: Any?) {
        if (tool != null) {
            if (tool is ApplovinRewardAd) {
                val adUnitId = tool.adUnitId
                tool.onLose("revenue", false)
                val activity = BaseLibApp.getActiveActivity()
                applovinRewardTool = ApplovinRewardAd(activity, adUnitId!!)
            } else if (tool is BigoRewardAdTool) {
                tool.release()
                tool.onLose("revenue", false)
            }
        }
    }

    private fun hideBannerInternal() {
        if (applovinBannerTool != null) {
            // The reference is kept after destroy, so a later showBannerAds calls show on this
            // same instance.
            applovinBannerTool!!.destroy()
        }
    }

    @Keep
    fun initAdUnit(activity: Activity, isOnlyOpen: Boolean = false) {
        LogUtil.e("applovin_sdk", "initAdUnit")
        // With isOnlyOpen true, nothing is created here. Otherwise each tool is created only if
        // its meta-data id is non-empty and its field is still null, so repeated calls from the
        // show paths never replace existing tools.
        if (isOnlyOpen) {
            return
        }
        initRewardTool(
            activity,
            AppUtils.getAppMetaDataString(activity, "MaxRewardAdId")
        )
        initInterTool(
            activity,
            AppUtils.getAppMetaDataString(activity, "MaxInterAdId")
        )
        initBannerTool(
            activity,
            AppUtils.getAppMetaDataString(activity, "MaxBannerAdId")
        )
    }

    private fun initBannerTool(activity: Activity, bannerId: String) {
        if (TextUtils.isEmpty(bannerId)) {
            return
        }
        if (applovinBannerTool == null) {
            applovinBannerTool = AppLovinBannerAd(activity, bannerId)
        }
    }

    private fun initInterTool(activity: Activity, interId: String) {
        if (TextUtils.isEmpty(interId)) {
            return
        }
        if (applovinInterTool == null) {
            applovinInterTool =
                AppLovinInterstitialAd(
                    activity,
                    interId
                )
        }
    }

    private fun initRewardTool(activity: Activity, rewardId: String) {
        if (TextUtils.isEmpty(rewardId)) {
            return
        }
        if (applovinRewardTool == null) {
            applovinRewardTool =
                ApplovinRewardAd(
                    activity,
                    rewardId
                )
        }
    }

    /**
     * 初始化applovinSDK
     */
    fun initSdk(
        activity: Activity,
        isOnlyOpen: Boolean = false
    ) {
        // An already initialized SDK skips configuration and goes straight to initSdkUser.
        // Otherwise the mediation provider and verbose logging (on only in debuggable builds) are
        // set before initializeSdk, and the ad tools are created only inside its completion
        // callback.
        if (AppLovinSdk.getInstance(activity).isInitialized) {
            LogUtil.d("applovin_sdk", "Max SDK already initialized")
            initSdkUser(activity, isOnlyOpen)
            return
        }
        AppLovinSdk.getInstance(activity).mediationProvider = "max"
        AppLovinSdk.getInstance(activity).settings.setVerboseLogging(
            AppUtils.isDebuggable(activity)
        )
        AppLovinSdk.getInstance(activity).initializeSdk(
            AppLovinSdk.SdkInitializationCompletionListener
            {
                onSdkInitialized(activity, isOnlyOpen, it)
            })
    }

    /**
     * 所有SDK初始化成功之后的后续操作
     */
    private fun onSdkInitialized(
        activity: Activity,
        isOnlyOpen: Boolean,
        config: AppLovinSdkConfiguration
    ) {
        // AppLovin SDK is initialized, configure and start loading ads.
        LogUtil.d("applovin_sdk", "applovin init success")
        // The configuration object is not read; success leads to the same initSdkUser path as an
        // already initialized SDK.
        initSdkUser(activity, isOnlyOpen)
    }

    fun initSdkUser(activity: Activity, isOnlyOpen: Boolean = false) {
        // A non-empty stored uuid becomes the MAX user identifier; an empty one only logs a
        // statistics event, and the ad units are created either way.
        if (!TextUtils.isEmpty(SharedPreferencesDataManager.getInstance().uuid)) {
            AppLovinSdk.getInstance(activity)
                .setUserIdentifier(SharedPreferencesDataManager.getInstance().uuid)
        } else {
            StatisticsManager.setStatWithInfo("applovin_inited_not_uuid")
        }
        initAdUnit(activity, isOnlyOpen)
    }

    /**
     * 上报Applovin广告收益
     */
    fun trackAdRevenue(ad: MaxAd?, isImpression: Boolean) {
        // A null ad is ignored. Otherwise the revenue goes to Firebase under the source "applovin"
        // with the mapped network name and the format label, and the same ad goes to
        // AdTrackingHelper.reportAd.
        if (ad == null) return
        val mapNetworkName: String = mapNetworkName(ad.networkName)
        FirebaseTracker.logAdRevenue(
            "applovin",
            mapNetworkName,
            ad.format.label,
            ad.adUnitId,
            ad.revenue,
            isImpression
        )
        AdTrackingHelper.reportAd(ad)
    }

    /**
     * applovin 网盟平台名称的映射
     */
    fun mapNetworkName(originalNetworkName: String): String {
        var mappedName = originalNetworkName.lowercase(Locale.getDefault())
        // The match is on the lowercased name, so "DT Exchange" maps too. Any unlisted name is
        // returned lowercased, for example "AppLovin" becomes "applovin".
        when (mappedName) {
            "unity ads" -> mappedName = "unity"
            "dt exchange" -> mappedName = "fyber"
            "liftoff monetize" -> mappedName = "vungle"
        }
        return mappedName
    }

    /**
     * 展示Applovin调试页
     */
    fun showMediationDebugger(context: Context) {
        AppLovinSdk.getInstance(context).showMediationDebugger()
    }

    fun setNeedBigoAd(isNeedBigo: Boolean) {
        needBigoAd = isNeedBigo
    }

    @Keep
    fun showOpenAd(isFromUnity: Boolean, entrance: String) {
    }

    @Keep
    fun showBannerAds(entrance: String) {
        // The config switch is checked only until the first banner passes it; after bannerShown is
        // set, every call posts a show.
        if (!bannerShown) {
            if (!AdConfigManager.getInstance().isConfigOpen(entrance)) {
                return
            }
            bannerShown = true
        }
        // showBannerInternal runs on the UI thread and does nothing while no banner tool exists,
        // for example before initAdUnit or when the banner id is empty.
        TaskManager.execTaskOnUIThread(Runnable { showBannerInternal() })
    }

    @Keep
    fun hideBannerAds() {
        TaskManager.execTaskOnUIThread(Runnable { hideBannerInternal() })
    }

    @Keep
    fun showFullVideoAD(
        isFromUnity: Boolean,
        entrance: String,
        impressionListener: AdCloseListener?
    ) {
        // A fast repeated call returns before anything is posted and never calls the listener, so
        // a caller waiting on adClose gets no callback for that tap.
        if (AppUtils.isFastDoubleClick()) {
            return
        }
        LogUtil.e("applovin_inter", "showInterAD: $entrance")
        TaskManager.execTaskOnUIThread(Runnable {
            showInterInternal(isFromUnity, impressionListener, entrance)
        })
    }

    @Keep
    fun showRewardAD(
        isFromUnity: Boolean,
        entrance: String,
        impressionListener: RewardAdCloseListener?
    ) {
        // As on the interstitial path, a dropped fast tap never reaches the listener.
        if (AppUtils.isFastDoubleClick()) {
            return
        }
        TaskManager.execTaskOnUIThread(Runnable {
            showRewardInternal(
                isFromUnity,
                impressionListener,
                entrance
            )
        })
    }

    fun getInterTool(): AppLovinInterstitialAd? {
        return applovinInterTool
    }

    fun getOpenAdTool(): ApplovinOpenAdTool? {
        return openAdTool
    }

    fun getRewardTool(): ApplovinRewardAd? {
        return applovinRewardTool
    }

    //ru 俄罗斯使用bigo 其他地区用appLovin

    fun isRuUser(): Boolean {
        // The checks run in order. A debuggable build with needBigoAd already true returns true;
        // otherwise a country equal to "ru" in any case, such as "RU", returns true. Every other
        // case clears needBigoAd, so in a release build an earlier setNeedBigoAd(true) is undone
        // unless the country matches.
        val country = UnityBaseTool.country()
        LogUtil.i(
            "TAG",
            "getIsRuUser: --------get Country = ${country}   isNeedBigoAd = $needBigoAd "
        )

        if (AppUtils.isDebuggable(BaseLibApp.getAppContext()) && needBigoAd) {
            needBigoAd = true
            return true
        }

        if ("ru".equals(country, ignoreCase = true)) {
            needBigoAd = true
            return true
        }
        needBigoAd = false
        return false
    }

    fun getNeedBigoAd(): Boolean {
        return needBigoAd
    }

    fun getPlacementId(maxAd: MaxAd): String {
        // The id is cut from the ad's toString text: for "x thirdPartyAdPlacementId=abc, y" it
        // returns "abc". Without the marker it returns an empty string, and without a following
        // comma it returns the rest of the text.
        return maxAd.toString().substringAfter("thirdPartyAdPlacementId=", "")
            .substringBefore(',')
    }
}
