/*
 * Gathers device and app facts for statistics: the SIM or locale country, the Android ID, the
 * version name and code, the process name and a channel read from manifest meta-data. The
 * install-age helpers all start from getAppFirstInstallTime, which persists the first time it is
 * asked as the reference point. They then either compare day starts after shifting both times by
 * 28800000 ms, or count whole 24-hour periods.
 */
package com.ss.baselib.base.stat.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;

import java.util.List;
import java.util.Locale;

public class StatAppUtil {

  /**
   * Holds the last value read or written by getAppFirstInstallTime and is overwritten on each
   * call.
   */
  private static long sAppInstallTime;

  public static String getSimCountry(Context cxt) {
    String simCountry = "";
    try {
      TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
      simCountry = tm.getSimCountryIso();
    } catch (Exception ex) {
    }
    // An exception from the telephony lookup, including a missing service, leaves the value empty,
    // and an empty or null value falls back to the locale country.
    if (simCountry == null || simCountry.trim().equals("")) {
      simCountry = getCountry();
    } else {
      // For a comma-separated value the first non-blank of the first two parts wins, lowercased:
      // "GB,US" gives "gb" and ",US" gives "us"; if both parts are blank, the locale country is
      // used.
      if (simCountry.contains(",")) {
        String[] result = simCountry.split(",");
        if (result != null && result.length > 1) {
          if ((result[0] != null) && !result[0].trim().equals("")) {
            simCountry = result[0].toLowerCase();
          } else if ((result[1] != null) && !result[1].trim().equals("")) {
            simCountry = result[1].toLowerCase();
          } else {
            simCountry = getCountry();
          }
        } else {
          simCountry = simCountry.toLowerCase();
        }
      } else {
        simCountry = simCountry.toLowerCase();
      }
    }
    return simCountry;
  }

  public static String getCountry() {
    String country = Locale.getDefault().getCountry();
    return country.toLowerCase();
  }

  public static String getAndroidId(Context context) {
    if (context != null) {
      return android.provider.Settings.Secure.getString(context.getContentResolver(),
          android.provider.Settings.Secure.ANDROID_ID);
    }
    return null;
  }

  public static String getVersionName(Context ctx) {
    String versionName = "";
    try {
      versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return versionName;
  }

  public static int getVersionCode(Context ctx) {
    int versioncode = 0;
    try {
      versioncode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return versioncode;
  }

  public static String getProcessName(Context cxt) {
    // Matches this process's pid against the running-process list; returns null when the list is
    // null or has no named match.
    int pid = android.os.Process.myPid();
    ActivityManager mActivityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
    if (list == null) {
      return null;
    }
    for (ActivityManager.RunningAppProcessInfo appProcess : list) {
      if (appProcess.pid == pid) {
        String processName = appProcess.processName;
        if (processName != null) {
          return processName;
        }
      }
    }
    return null;
  }

  public static long getAppFirstInstallTime() {
    // The first call finds no stored value (default -1), stores the current time and returns it;
    // later calls return that stored time, so the value marks the first call rather than the
    // package install.
    sAppInstallTime = SharedPreferencesDataManager.getInstance().getLong("key_first_open_time", -1);
    if (sAppInstallTime < 0) {
      sAppInstallTime = System.currentTimeMillis();
      SharedPreferencesDataManager.getInstance().putLong("key_first_open_time", sAppInstallTime);
    }
    return sAppInstallTime;
  }

  public static boolean isDiffDayForSign(long todayMills, long signTimeMills) {
    // Each time is shifted by 28800000 ms, and its remainder within a day is subtracted to get the
    // start of its day. Example: sign 0 and today 57600000 give day starts 0 and -28800000, a diff
    // of 86400000, so the result is true although the times are 16 hours apart.
    long day = (todayMills + 28800000L) % ONE_DAY_Mill;
    long sDay = (signTimeMills + 28800000L) % ONE_DAY_Mill;
    long diff = (todayMills - day) - (signTimeMills - sDay);
    if (diff < ONE_DAY_Mill) {
      return false;
    }
    return true;
  }

  private static long ONE_DAY_Mill = 1000 * 3600 * 24;

  public static boolean isSecRetention() {
    long curMills = System.currentTimeMillis();
    long installMills = getAppFirstInstallTime();
    long day = (curMills + 28800000L) % ONE_DAY_Mill;
    long iDay = (installMills + 28800000L) % ONE_DAY_Mill;
    long diff = (curMills - day) - (installMills - iDay);
    // True only when the current day start is exactly one day after the first-open day start; the
    // same day and any later day return false.
    if (ONE_DAY_Mill == diff) {
      return true;
    }
    return false;
  }

  public static int getInstallDays() {
    long instMills = getAppFirstInstallTime();
    long currMills = System.currentTimeMillis();
    // Counts elapsed whole 24-hour periods plus one, so the first 24 hours give 1 and 30 hours
    // after first open gives 2.
    long duringDays = (currMills - instMills) / ONE_DAY_Mill + 1;
    return (int) duringDays;
  }

  public static int getInstallRawDay() {
    long currMills = System.currentTimeMillis();
    if (currMills < 0) {
      return 1;
    }
    long instMills = getAppFirstInstallTime();
    long day = (currMills + 28800000L) % ONE_DAY_Mill;
    long iDay = (instMills + 28800000L) % ONE_DAY_Mill;
    long diff = (currMills - day) - (instMills - iDay);
    // Uses day starts instead of raw elapsed time, so the day after first open gives 2 even if
    // fewer than 24 hours have passed; abs keeps the result non-negative when the stored time lies
    // ahead of the clock.
    long duringDays = Math.abs(diff / ONE_DAY_Mill + 1);
    return (int) duringDays;
  }

  public static String getAppChannel(Context context) {
    return getAppChannel(context, "Channel", "200");
  }

  /**
   * Scans manifest meta-data for channelKey and returns its value as text; the default is returned
   * when the key is absent, when there is no meta-data or when the package lookup fails.
   */
  public static String getAppChannel(Context context, String channelKey, String defaultChannel) {
    try {
      ApplicationInfo appInfo = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(),
              PackageManager.GET_META_DATA);
      if (appInfo.metaData != null) {
        for (String key : appInfo.metaData.keySet()) {
          if (key.equals(channelKey)) {
            return appInfo.metaData.get(key).toString();
          }
        }
      }

    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return defaultChannel;
  }
}
