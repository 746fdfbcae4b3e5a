/*
 * Exposes static queries for app version, language, SIM country, install age, device id and
 * several stored attribution strings, plus two timing hooks that report startup duration as a stat
 * event. The hooks share two static timestamps, so whenShowPageLoading must run before
 * whenShowPageHome for the reported figures to mean anything.
 */
package com.nortatro.matchtriple3d.tilemaster.base.unity;

import androidx.annotation.Keep;

import com.nortatro.matchtriple3d.tilemaster.MatchTripleApp;
import com.nortatro.matchtriple3d.tilemaster.base.netConfig.ShotConfigManager;
import com.nortatro.matchtriple3d.tilemaster.base.stat.util.Machine;
import com.nortatro.matchtriple3d.tilemaster.base.stat.util.StatAppUtil;
import com.nortatro.matchtriple3d.tilemaster.base.util.AppUtils;
import com.nortatro.matchtriple3d.tilemaster.base.util.LogUtil;

import e.i.a.a.c.g.c.a;

public class UnityBaseTool {
    /**
     * Set by whenShowPageLoading; stays 0 until then, and whenShowPageHome subtracts from it.
     */
    public static long showPageLoadingTimeMillis = 0;
    /**
     * Never assigned in this class; callers must set it before whenShowPageHome reads it.
     */
    public static long startUnityTimeMillis = 0;

    public static boolean isDebug() {
        return false;
    }

    public static String getVersionName() {
        return AppUtils.getVersionName();
    }

    public static String lang() {
        return Machine.getLanguage(AppUtils.getAppContext());
    }

    public static String country() {
        return StatAppUtil.getSimCountry(AppUtils.getAppContext());
    }

    public static int installDays() {
        return StatAppUtil.getInstallDays();
    }

    public static String mobileId() {
        return Machine.getRawAndroidId();
    }

    public static int appVersion() {
        return StatAppUtil.getVersionCode(AppUtils.getAppContext());
    }

    public static int appRawVersion() {
        return a.d().f();
    }

    public static String appVersionName() {
        return StatAppUtil.getVersionName(AppUtils.getAppContext());
    }

    public static String adSet() {
        return a.d().i("shot_ad_set_id", "");
    }

    public static String adGroup() {
        // Unlike adSet and adCampaign, nothing stored is read; the result is always an empty
        // string.
        return "";
    }

    public static String adCampaign() {
        return a.d().i("shot_adc", "");
    }

    public static String mediaSource() {
        return a.d().i("shot_ms", "");
    }

    public static void whenShowPageLoading() {
        MatchTripleApp.f().d = true;
        showPageLoadingTimeMillis = System.currentTimeMillis();
    }

    public static void whenShowPageHome() {
        // Both durations are whole seconds from integer division. For example, start 10,000,
        // loading 25,500 and now 31,900 give "15" and "6".
        statEvent("unity_start_time", null, String.valueOf((showPageLoadingTimeMillis - startUnityTimeMillis) / 1000), String.valueOf((System.currentTimeMillis() - showPageLoadingTimeMillis) / 1000));
    }

    public static void statEvent(String eventName, String value1, String value2, String value3) {
        e.i.a.a.c.g.a.t(eventName, null, value1, value2, value3, null);
    }

    @Keep
    public static boolean isBonusShow() {
        boolean isBonusShow = ShotConfigManager.getInstance().isBonusShow();
        LogUtil.e("cqw", "isBonusShow:" + isBonusShow);
        return isBonusShow;
    }
}
