/*
 * Static facade that reads persisted user, attribution and timezone values from
 * SharedPreferencesDataManager and forwards events and version queries to other helpers. The
 * timezone stored through setTimeZone is the one that getOffset and UnityTool.getLocalTimeStamp
 * use.
 */
package com.ss.baselib.base.unity;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.ss.baselib.attribution.AdTrackingHelper;
import com.ss.baselib.base.netConfig.ShotConfigManager;
import com.ss.baselib.base.stat.StatisticsManager;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;
import com.ss.baselib.base.stat.util.Machine;
import com.ss.baselib.base.stat.util.StatAppUtil;
import com.ss.baselib.base.util.AppUtils;
import com.ss.baselib.base.util.LogUtil;

import java.util.TimeZone;

public class UnityBaseTool {

  public static void statEvent(String eventPrefix, String eventSubfix, String optionalParam, String paramValue) {
    // The second and fourth arguments of setStatWithInfo are always null here.
    StatisticsManager.setStatWithInfo(eventPrefix, null, eventSubfix, null, optionalParam, paramValue);
  }

  public static String country() {
    // The SIM-country default is computed on every call, even when a stored country exists.
    return SharedPreferencesDataManager.getInstance().getString("key_user_country", StatAppUtil.getSimCountry(AppUtils.getAppContext()));
  }

  public static String lang() {
    return Machine.getLanguage(AppUtils.getAppContext());
  }

  public static int appVersion() {
    return StatAppUtil.getVersionCode(AppUtils.getAppContext());
  }

  public static int appRawVersion() {
    return SharedPreferencesDataManager.getInstance().getKeyFirstVersionCode();
  }

  public static String appVersionName() {
    return StatAppUtil.getVersionName(AppUtils.getAppContext());
  }

  public static String getTimeZone() {
    // Falls back to the device's default zone ID until setTimeZone stores one.
    return SharedPreferencesDataManager.getInstance().getString("key_timezone", TimeZone.getDefault().getID());
  }

  public static void setTimeZone(String timezone) {
    SharedPreferencesDataManager.getInstance().putString("key_timezone", timezone);
  }

  public static int getOffset(long timeNow) {
    // Gives the offset in ms at the given instant, so daylight saving is applied; an ID that
    // TimeZone does not recognise resolves to GMT and gives 0. Example: "Asia/Tokyo" gives
    // 32400000.
    return TimeZone.getTimeZone(getTimeZone()).getOffset(timeNow);
  }

  public static int installDays() {
    return StatAppUtil.getInstallDays();
  }

  public static String mobileId() {
    return SharedPreferencesDataManager.getInstance().getUUID();
  }

  public static String mediaSource() {
    // This and the other attribution getters return "" when nothing is stored under their key.
    return SharedPreferencesDataManager.getInstance().getString("shot_ms", "");
  }

  public static String gaid() {
    return SharedPreferencesDataManager.getInstance().getString("shot_gaid", "");
  }

  public static String adCampaign() {
    return SharedPreferencesDataManager.getInstance().getString("shot_adc", "");
  }

  public static String adGroup() {
    // Always empty; no stored value is read.
    return "";
  }

  public static String adSet() {
    return SharedPreferencesDataManager.getInstance().getString("shot_ad_set_id", "");
  }

  public static String adCreativeId() {
    return SharedPreferencesDataManager.getInstance().getString("shot_ad_creavive_id", "");
  }

  public static String getMobileJson() {
    return new Gson().toJson(StatisticsManager.getInstance().getmMobile());
  }

  public static void uploadTenjinEvent(String eventName) {
    AdTrackingHelper.uploadEvent(eventName);
  }

  @Keep
  public static boolean isBonusShow() {
    boolean bonus = ShotConfigManager.getInstance().isBonusShow();
    // Logs each result at error level under the "shot" tag before returning it.
    LogUtil.e("shot", "isBonusShow:" + bonus);
    return bonus;
  }
}
