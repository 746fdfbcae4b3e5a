/*
 * Gives the Unity side static entry points for vibration, billing, reward, interstitial and banner
 * ads, rating dialogs, a server-time estimate and stored config values. The three ad helpers sit
 * in static fields and are created once by initAdUnit. Each show method posts to the UI thread and
 * reports failure through its listener when there is no activity or the entrance is closed. When a
 * helper does not exist yet, the method creates the ad units instead and does not call the
 * listener. A failed reward attempt gets one retry behind a loading dialog after 5000 ms.
 */
package com.nortatro.matchtriple3d.tilemaster.base.unity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.nortatro.matchtriple3d.tilemaster.MatchTripleApp;
import com.nortatro.matchtriple3d.tilemaster.base.ad.common.adListener.AdCloseListener;
import com.nortatro.matchtriple3d.tilemaster.base.ad.common.adListener.RewardAdCloseListener;
import com.nortatro.matchtriple3d.tilemaster.base.listener.LoadingDialogListener;
import com.nortatro.matchtriple3d.tilemaster.base.listener.RateDialogListener;
import com.nortatro.matchtriple3d.tilemaster.base.netConfig.AdConfigManager;
import com.nortatro.matchtriple3d.tilemaster.base.netConfig.EmailManager;
import com.nortatro.matchtriple3d.tilemaster.base.util.AppUtils;
import com.nortatro.matchtriple3d.tilemaster.base.util.LogUtil;
import com.nortatro.matchtriple3d.tilemaster.base.util.TaskManager;
import com.nortatro.matchtriple3d.tilemaster.base.util.ToastUtils;

import e.i.a.a.c.b.a.c.a;
import e.i.a.a.c.b.a.c.b;
import e.i.a.a.c.b.a.c.c_2;
import e.i.a.a.c.k.a.e_2;

public class UnityTool {
    /**
     * The reward, interstitial and banner helpers stay null until initAdUnit runs, and every show
     * path tests them for null first.
     */
    private static c_2 mApplovinRewardTool;
    private static a sApplovinBannerTool;
    private static b sApplovinInterTool;
    private static long currenTime;
    /**
     * Once true, showBannerAds skips the config check for every later entrance.
     */
    private static boolean checkedBannerConfig = false;

    public static void vibrate() {
        Vibrator vibrator = (Vibrator) MatchTripleApp.g().getSystemService(Context.VIBRATOR_SERVICE);
        // Does nothing when the device has no vibrator; otherwise it gives a fixed 30 ms pulse.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(30);
        }
    }

    public static boolean isRemoveAdsUser() {
        // This is the same check as isSkuOwn, with the remove-ads product id.
        return e.i.a.a.c.c.a.a_4.c("com.iap.removeads");
    }

    public static void launchBillingFlow(String productId) {
        Activity activity = MatchTripleApp.j();
        // With no current activity, the purchase flow is not started and the caller gets no
        // signal.
        if (activity != null) {
            e.i.a.a.c.c.a.a_4.d(productId, activity);
        }
    }

    public static boolean isSkuOwn(String productId) {
        return e.i.a.a.c.c.a.a_4.c(productId);
    }

    @Keep
    public static void showRewardAD(final boolean isUnity, final String entrance, final RewardAdCloseListener listener) {
        // A call rejected as a fast double click returns without ever calling the listener.
        if (!AppUtils.isFastDoubleClick()) {
            TaskManager.execTaskOnUIThread(new Runnable() {
                public void run() {
                    Activity activity = AppUtils.getWeakActivity(isUnity);
                    if (activity == null) {
                        RewardAdCloseListener rewardAdCloseListener = listener;
                        if (rewardAdCloseListener != null) {
                            rewardAdCloseListener.adClose(false, 0);
                        }
                        return;
                    }
                    // A closed entrance reports failure with amount 0, the same as when there is
                    // no activity.
                    if (!AdConfigManager.getInstance().isConfigOpen(entrance)) {
                        RewardAdCloseListener rewardAdCloseListener2 = listener;
                        if (rewardAdCloseListener2 != null) {
                            rewardAdCloseListener2.adClose(false, 0);
                        }
                    } else if (UnityTool.mApplovinRewardTool != null) {
                        // The first attempt passes false. If nothing is shown, a loading dialog
                        // covers a 5 second wait before a retry that passes true.
                        if (!UnityTool.mApplovinRewardTool.i(activity, entrance, listener, false)) {
                            UnityTool.rewardAdDelayLoading(activity, entrance, listener);
                        } else return;
                    } else {
                        // With no tool yet, the units are created but this request ends without a
                        // listener call, so the caller must ask again.
                        UnityTool.initAdUnit(activity);
                    }
                }
            });
        }
    }

    @Keep
    public static void showFullVideoAD(final boolean isUnity, final String entrance, final AdCloseListener listener) {
        if (!AppUtils.isFastDoubleClick()) {
            LogUtil.e("applovin_inter", "showInterAD: " + entrance);
            TaskManager.execTaskOnUIThread(new Runnable() {
                public void run() {
                    Activity activity = AppUtils.getWeakActivity(isUnity);
                    if (activity == null) {
                        AdCloseListener adCloseListener = listener;
                        if (adCloseListener != null) {
                            adCloseListener.adClose(false);
                        }
                        return;
                    }
                    if (!AdConfigManager.getInstance().isConfigOpen(entrance)) {
                        AdCloseListener adCloseListener2 = listener;
                        if (adCloseListener2 != null) {
                            adCloseListener2.adClose(false);
                        }
                    } else if (UnityTool.sApplovinInterTool != null) {
                        // Interstitials get no delayed retry; an immediate failure goes straight
                        // to the listener.
                        if (!UnityTool.sApplovinInterTool.i(entrance, listener)) {
                            AdCloseListener adCloseListener3 = listener;
                            if (adCloseListener3 != null) {
                                adCloseListener3.adClose(false);
                            }
                        }
                    } else {
                        UnityTool.initAdUnit(activity);
                    }
                }
            });
        }
    }

    @Keep
    public static void showBannerAds(final String from) {
        if (!checkedBannerConfig) {
            if (!AdConfigManager.getInstance().isConfigOpen(from)) {
                return;
            }
            // This is set only after a passing check, so a closed entrance on an early call leaves
            // later calls to be checked again.
            checkedBannerConfig = true;
        }
        // Calls made before initAdUnit find no banner tool and do nothing.
        TaskManager.execTaskOnUIThread(() -> {
            a bannerTool = sApplovinBannerTool;
            if (bannerTool != null) {
                bannerTool.h();
            }
        });
    }

    @Keep
    public static void hideBannerAds() {
        TaskManager.execTaskOnUIThread(() -> {
            a sApplovinBannerTool = UnityTool.sApplovinBannerTool;
            if (sApplovinBannerTool != null) {
                sApplovinBannerTool.e();
            }
        });
    }

    public static void arriveLevel(int level) {
        e.i.a.a.c.i.c_2.l(level);
    }

    public static String levelConfig() {
        String config = e.i.a.a.c.g.c.a.d().i("shot_level_config", (String) null);
        // A null or empty stored value becomes "", so callers never get null.
        return TextUtils.isEmpty(config) ? "" : config;
    }

    @Keep
    public static void email(String subject, EmailManager.EmailResponseListener listener) {
        EmailManager.getInstance().email(subject, listener);
    }

    // Estimates the current server time from the last synced server and local timestamps.
    public static long getNetTimeStamp() {
        long netTimeStamp = e.i.a.a.c.g.c.a.d().g("key_net_timestamp", -1);
        long localTimeStamp = e.i.a.a.c.g.c.a.d().g("key_local_timestamp", -1);
        // Example: with net 1,000,000, local 900,000 and now 960,000, the elapsed time is 60,000
        // and the result is 1,060,000. If both reads give the -1 defaults, the result equals the
        // local clock.
        long interSystemTime = System.currentTimeMillis() - localTimeStamp;
        long currNetTime = interSystemTime + netTimeStamp;
        LogUtil.e("cqw", "interSysTime:" + interSystemTime + " currNetTIme:" + currNetTime);
        return currNetTime;
    }

    public static void showRateDialog(final RateDialogListener rateDialogListener) {
        TaskManager.execTaskOnUIThread(new Runnable() {
            public void run() {
                // Unlike the ad methods, this always asks for the Unity-side activity; when none
                // exists, the listener gets finish(false).
                Activity activity = AppUtils.getWeakActivity(true);
                if (activity == null) {
                    RateDialogListener listener = rateDialogListener;
                    if (listener != null) {
                        listener.finish(false);
                    }
                    return;
                }
                e.i.a.a.c.f.a.a(activity, rateDialogListener);
            }
        });
    }

    @Keep
    public static void showRateDialog(Activity activity, RateDialogListener listener) {
        // Uses the supplied activity directly, with no UI-thread post and no null check.
        e.i.a.a.c.f.a.b(activity, listener);
    }

    private static void rewardAdDelayLoading(final Activity activity, final String entrance, final RewardAdCloseListener listener) {
        // The dialog's finish callback is empty; closing is driven by the delayed task below.
        final e_2 loading = new e_2(activity, new LoadingDialogListener() {
            public void finish() {
            }
        });
        TaskManager.execTaskOnUIThread(new Runnable() {
            public void run() {
                loading.show();
            }
        });
        // The show is posted first and this check runs 5000 ms later on the UI thread, which gives
        // the reward tool that long to load before the second attempt.
        TaskManager.execTaskOnUIThreadDelay(new Runnable() {
            public void run() {
                Dialog dialog = loading;
                if (dialog != null) {
                    dialog.dismiss();
                    if (UnityTool.mApplovinRewardTool != null) {
                        if (!UnityTool.mApplovinRewardTool.i(activity, entrance, listener, true)) {
                            // string resource: ad not available tip
                            ToastUtils.showCenterShortToast(2131755136);
                            RewardAdCloseListener rewardAdCloseListener = listener;
                            if (rewardAdCloseListener != null) {
                                rewardAdCloseListener.adClose(false, 0);
                            }
                        }
                    } else {
                        // If the tool is still missing after the wait, the units are created and
                        // the listener is not called.
                        UnityTool.initAdUnit(activity);
                    }
                }
            }
        }, 5000);
    }

    @Keep
    public static void initAdUnit(Activity activity) {
        LogUtil.e("applovin", "initAdUnit");
        // Recorded only on the first call; later calls keep the original time.
        if (currenTime == 0) {
            currenTime = System.currentTimeMillis();
        }
        // Unit ids come from the shared bean, and each init helper ignores its id once its tool
        // exists.
        e.i.a.a.c.b.a.b mAdUnitBean = e.i.a.a.c.b.a.b.j;
        initRewardAd(activity, mAdUnitBean.e());
        initInterAd(activity, mAdUnitBean.c());
        initBannerAd(activity, mAdUnitBean.a());
    }

    private static void initRewardAd(Activity activity, String adUnitId) {
        // The first activity passed is kept for this tool; activities from later calls are not
        // used.
        if (mApplovinRewardTool == null) {
            mApplovinRewardTool = new c_2(activity, adUnitId);
        }
    }

    private static void initInterAd(Activity activity, String adUnitId) {
        if (sApplovinInterTool == null) {
            sApplovinInterTool = new b(activity, adUnitId);
        }
    }

    private static void initBannerAd(Activity activity, String adUnitId) {
        if (sApplovinBannerTool == null) {
            sApplovinBannerTool = new a(activity, adUnitId);
        }
    }

    public static boolean isPushUser() {
        return e.i.a.a.c.g.c.a.d().b("key_firebase_cloud_messaging", false);
    }
}
