/*
 * Static entry points that show rating dialogs, share text, report notch and banner sizes, show
 * AppLovin ads, launch billing, send feedback and analytics events, and read persisted config.
 * Several actions need an Activity, taken from BaseLibApp.getUnityActivity,
 * AppUtils.getWeakActivity or UnityPlayer.currentActivity, and are skipped when there is none. The
 * time helpers combine a persisted server timestamp with locally elapsed time and the timezone
 * kept by UnityBaseTool.
 */
package com.ss.baselib.base.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ss.baselib.BaseLibApp;
import com.ss.baselib.analytics.FacebookEventLogger;
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil;
import com.ss.baselib.base.ad.common.AdPlatUtil;
import com.ss.baselib.base.ad.common.adListener.AdCloseListener;
import com.ss.baselib.base.ad.common.adListener.RewardAdCloseListener;
import com.ss.baselib.base.firebase.FirebaseTracker;
import com.ss.baselib.base.listener.RateDialogListener;
import com.ss.baselib.base.netConfig.EmailManager;
import com.ss.baselib.base.netConfig.FeedbackManager;
import com.ss.baselib.base.netConfig.ShotConfigManager;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;
import com.ss.baselib.base.stat.util.DisplayUtils;
import com.ss.baselib.base.util.AppUtils;
import com.ss.baselib.base.util.LogUtil;
import com.ss.baselib.base.util.TaskManager;
import com.ss.baselib.billing.BillingManager;
import com.ss.baselib.notch.NotchManager;
import com.ss.baselib.feature.rate.RateDialogHelper;
import com.unity3d.player.UnityPlayer;

import java.util.TimeZone;

public class UnityTool {
    /**
     * Set to true by isLoadingFinish(); nothing here resets it.
     */
    public static boolean isLoadingFinish = false;

    @Keep
    public static void showRateDialog(Activity activity, RateDialogListener rateDialogListener) {
        RateDialogHelper.showRateDialog(activity, rateDialogListener);
    }

    public static void showRateDialog(RateDialogListener rateDialogListener) {
        // The dialog is launched on the UI thread; when there is no current Activity the listener
        // gets finish(false), so a caller waiting on it still receives an answer.
        TaskManager.execTaskOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity weakActivity = AppUtils.getWeakActivity(true);
                if (weakActivity == null) {
                    if (rateDialogListener != null) {
                        rateDialogListener.finish(false);
                    }
                    return;
                }
                RateDialogHelper.launch(weakActivity, rateDialogListener);
            }
        });
    }

    @Keep
    public static String getShareLink() {
        String shareLink = ShotConfigManager.getInstance().getShareLink();
        LogUtil.e("shot", "shareLink:" + shareLink);
        return shareLink;
    }

    public static void shareApp(String msg) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
        // A null title lets the system chooser use its default heading; nothing is started without
        // a Unity activity.
        Intent chooserIntent = Intent.createChooser(shareIntent, null);
        Activity activity = BaseLibApp.getUnityActivity();
        if (activity != null) {
            activity.startActivity(chooserIntent);
        }
    }

    public static int getNotchHeight() {
        Activity activity = BaseLibApp.getUnityActivity();
        int height = 0;
        if (activity != null) {
            Rect rect = NotchManager.getNotchRect(activity);
            // Returns the height in px of the notch rectangle, or 0 when there is no activity or
            // no rectangle.
            if (rect == null) {return 0;}
            height = rect.bottom - rect.top;
        }
        return height;
    }

    public static void isLoadingFinish() {
        isLoadingFinish = true;
    }

    public static String getKeyConfiguredValue(String key) {
        return ShotConfigManager.getInstance().getKeyConfiguredValue(key);
    }

    @Keep
    public static void showFullVideoAD(boolean isGuide, String placement, AdCloseListener adCloseListener) {
        // Needs both an initialised ad SDK and a non-empty placement; otherwise the same "not
        // init" log is written and adCloseListener is never called, so no close callback arrives.
        if (AdPlatUtil.isADSDKInit() && !TextUtils.isEmpty(placement)) {
            LogUtil.e("adPlatform", "showFullVideoAD");
            LogUtil.e("applovin_inter", "showInterAD: " + placement);
            ApplovinAdUtil.INSTANCE.showFullVideoAD(isGuide, placement, adCloseListener);
        } else {
            LogUtil.e("adPlatform", "ad sdk not init");
        }
    }

    @Keep
    public static void showRewardAD(boolean isGuide, String placement, RewardAdCloseListener rewardAdCloseListener) {
        // Uses the same guard as showFullVideoAD; when the guard fails, rewardAdCloseListener is
        // not called.
        if (AdPlatUtil.isADSDKInit() && !TextUtils.isEmpty(placement)) {
            LogUtil.e("adPlatform", "showRewardAD");
            ApplovinAdUtil.INSTANCE.showRewardAD(isGuide, placement, rewardAdCloseListener);
        } else {
            LogUtil.e("adPlatform", "ad sdk not init");
        }
    }

    @Keep
    public static void showBannerAds(String placement) {
        if (AdPlatUtil.isADSDKInit() && !TextUtils.isEmpty(placement)) {
            LogUtil.e("adPlatform", "showBannerAds");
            ApplovinAdUtil.INSTANCE.showBannerAds(placement);
        } else {
            LogUtil.e("adPlatform", "ad sdk not init");
        }
    }

    @Keep
    public static void hideBannerAds() {
        // Only the SDK state is checked, because hiding needs no placement.
        if (AdPlatUtil.isADSDKInit()) {
            LogUtil.e("adPlatform", "hideBannerAds");
            ApplovinAdUtil.INSTANCE.hideBannerAds();
        } else {
            LogUtil.e("adPlatform", "ad sdk not init");
        }
    }

    @Keep
    public static void showAdDebugger() {
        // Uses UnityPlayer.currentActivity directly and skips the SDK-init check that the other ad
        // calls make.
        ApplovinAdUtil.INSTANCE.showMediationDebugger(UnityPlayer.currentActivity);
    }

    public static int getBannerHeight() {
        // Fixed 50 dp banner height, converted to pixels with DisplayUtils.dip2px.
        return DisplayUtils.dip2px(BaseLibApp.getAppContext(), 50);
    }

    public static long getNetTimeStamp() {
        // Estimates server time as the stored server timestamp plus the local time elapsed since
        // the paired local timestamp. Example: net 1000000, local 900000 and now 960000 give
        // 1060000. If both keys are missing (-1), the result equals the current local time;
        // changing the device clock shifts the estimate.
        long startRequestTamp = SharedPreferencesDataManager.getInstance().getLong("key_net_timestamp", -1);
        long localInitTimestamp = SharedPreferencesDataManager.getInstance().getLong("key_local_timestamp", -1);
        long interSysTime = System.currentTimeMillis() - localInitTimestamp;
        long currNetTIme = interSysTime + startRequestTamp;
        LogUtil.e("cqw", "interSysTime:" + interSysTime + " currNetTIme:" + currNetTIme);
        return currNetTIme;
    }

    public static long getLocalTimeStamp(long netTime) {
        // Adds the stored zone's offset at that instant, for example 32400000 ms for "Asia/Tokyo",
        // so the result is a shifted epoch value for local display, not a UTC instant.
        return netTime + TimeZone.getTimeZone(UnityBaseTool.getTimeZone()).getOffset(netTime);
    }

    public static void vibrate() {
        Vibrator vibrator = (Vibrator) BaseLibApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (vibrator.hasVibrator()) {
                try {
                    // Gives a 25 ms pulse only when a vibrator exists; a NullPointerException from
                    // the call is swallowed.
                    vibrator.vibrate(25);
                } catch (NullPointerException e) {
                }
            }
        }
    }

    public static void setUserCost(String dollars,String exchangeRateId,int afc,int ofc){
        // Stores the four values under separate keys, with dollars and the exchange rate ID as
        // strings and afc/ofc as ints; nothing is validated.
        LogUtil.d("FirebaseRevenueManager","cost:"+dollars);
        SharedPreferencesDataManager.getInstance().putString("key_user_cost", dollars);
        SharedPreferencesDataManager.getInstance().putString("key_user_exchange_rate",exchangeRateId);
        SharedPreferencesDataManager.getInstance().putInt("key_user_afc", afc);
        SharedPreferencesDataManager.getInstance().putInt("key_user_ofc", ofc);
    }

    public static void launchBillingFlow(String price) {
        Activity activity = BaseLibApp.getUnityActivity();
        if (activity != null) {
            // Without a Unity activity the purchase call is skipped and nothing reports it.
            BillingManager.INSTANCE.launchBillingFlowNew(price, activity);
        }
    }

    public static boolean isSkuOwn(String sku) {
        return BillingManager.INSTANCE.isSkuPurchased(sku);
    }

    public static void feedback(String extra, FeedbackManager.FeedbackListener listener) {
        FeedbackManager.getInstance().feedback(extra, listener);
    }

    @Keep
    public static void email(String extra, EmailManager.EmailResponseListener listener) {
        EmailManager.getInstance().email(extra, listener);
    }

    public static void arriveLevel(int level){
        FirebaseTracker.INSTANCE.logLevel(level);
    }

    public static void fbEvent(String eventName,String paramKey,String paramValue){
        // With a null or empty paramKey the event is logged without parameters and paramValue is
        // ignored.
        if(TextUtils.isEmpty(paramKey)){
            FacebookEventLogger.Companion.getInstance().logEvent(eventName);
        }else{
            FacebookEventLogger.Companion.getInstance().logEventWithParam(eventName,paramKey,paramValue);
        }
    }

    public static String AdProbConfig() {
        String adProbConfig =
                SharedPreferencesDataManager.getInstance().getString("shot_ad_prob_config", null);
        // Null or empty stored values become "", so callers never receive null.
        if (TextUtils.isEmpty(adProbConfig)) {
            return "";
        }
        return adProbConfig;
    }

    public static String levelConfig() {
        String levelConfig =
                SharedPreferencesDataManager.getInstance().getString("shot_level_config", null);
        if (TextUtils.isEmpty(levelConfig)) {
            return "";
        }
        return levelConfig;
    }

    public static boolean cashoutTipsSwitch() {
        // Defaults to false when nothing is stored.
        return SharedPreferencesDataManager.getInstance().getBoolean("shot_cashout_tips", false);
    }
}
