/*
 * Stores statistics events in the local database and later uploads them in slices of at most 20.
 * addCache saves one event. startUploadCacheStat checks the network, the stat switch and a
 * three-minute throttle, then loads the cached rows on a pool thread and passes them to
 * uploadStatMulti, either directly or through uploadStatWithSub.
 */
package com.ss.baselib.base.stat.cache;

import android.util.Log;

import com.ss.baselib.base.stat.StatisticsManager;
import com.ss.baselib.base.stat.bean.Stat;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;
import com.ss.baselib.base.util.AppUtils;
import com.ss.baselib.base.util.LogUtil;
import com.ss.baselib.base.util.TaskManager;

import java.util.List;

public class StatCacheHelper {
    /**
     * SharedPreferences key for the millisecond time of the last upload run that found cached
     * rows.
     */
    public static final  String KEY_LAST_UPLOAD_STAT_TIME = "key_last_upload_stat_time";
    private static final String TAG                       = "StatCacheHelper";

    public static void addCache(Stat stat) {

        // Events with an empty name are dropped; getEvent() must not be null here.
        if (stat.getEvent().isEmpty()) {
            LogUtil.i(TAG, "addCache: --------- return event isEmpty ");
            return;
        }
        CacheStat cacheStat = StatDbHelper.INSTANCE.getLogFromStat(stat);
        cacheStat.save();
    }

    /**
     * 上传本地缓存的 stat，每批最多 20 条
     */
    public static void startUploadCacheStat(String tag) {
        LogUtil.i(TAG, "startUploadCacheStat: ----tag = " + tag);
        if (!AppUtils.isNetworkAvailable()) {
            return;
        }
        if (!StatisticsManager.canStat.get()) {
            return;
        }

        final long lastTime =
                SharedPreferencesDataManager.getInstance().getLong(KEY_LAST_UPLOAD_STAT_TIME, 0);
        // 180 * 1000 ms is three minutes. The abs also blocks runs when the clock has moved back
        // by less than that, and a stored 0 lets the first run through.
        if (Math.abs(System.currentTimeMillis() - lastTime) < 180 * 1000) {
            LogUtil.i(TAG, "startUploadCacheStat: ----  interval time is too short = ");
            return;
        }
        TaskManager.execThreadPoolTask(() -> {
            try {
                List<CacheStat> list = StatDbHelper.INSTANCE.getCacheStats();
                LogUtil.i(TAG, "startUploadCacheStat: --------- size = " + list.size());
                if (list != null && list.size() > 0) {
                    if (list.size() > 20) {

                        uploadStatWithSub(list);
                    } else {
                        StatisticsManager.getInstance().uploadStatMulti(list);
                    }
                    // Written only after the upload calls return without an exception for a
                    // non-empty list.
                    SharedPreferencesDataManager.getInstance()
                            .putLong(KEY_LAST_UPLOAD_STAT_TIME, System.currentTimeMillis());
                }
            } catch (Exception e) {
                Log.e(TAG, "startUploadCacheStat: -------- upload error ");
                e.printStackTrace();
            }

        });

    }

    public static void uploadStatWithSub(List<CacheStat> list) {
        // Rounds up: 45 rows give (45 + 19) / 20 = 3 slices, [0,20), [20,40) and [40,45).
        final int subCount = (list.size() + 20 - 1) / 20;
        for (int i = 0; i < subCount; i++) {
            final int start = i * 20;
            int end = (i + 1) * 20;
            if (end > list.size()) {
                end = list.size();
            }
            List<CacheStat> result = list.subList(start, end);
            StatisticsManager.getInstance().uploadStatMulti(result);
            LogUtil.i(TAG, "startUploadCacheStat2: ----- i = " + i);
        }
    }

}
