package com.ss.baselib.base.stat.sharePrefrences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.baselib.BaseLibApp;
import com.ss.baselib.base.firebase.FirebaseTracker;
import com.ss.baselib.base.stat.util.StatAppUtil;

/**
 * The library's one preferences file: identity, first-run values, counters and the keys that the
 * other parts read and write by name.
 */
public class SharedPreferencesDataManager {
    private static final String SP_NAME = "baselib_stat";
    private static final String KEY_NEED_GET_GAID = "key_need_get_gaid";
    private static final String KEY_UUID = "key_uuid";
    private static final String KEY_FIRST_VERSION_CODE = "key_first_version_code";
    private static final String KEY_APP_OPEN_TIMES = "key_app_open_times";
    private static final String KEY_INTER_AD_SHOW_TIMES = "key_inter_ad_show_times";
    private static final String KEY_REWARD_AD_SHOW_TIMES = "key_reward_ad_show_times";

    private static volatile SharedPreferencesDataManager sInstance;

    private SharedPreferencesDataManager() {
    }

    public static SharedPreferencesDataManager getInstance() {
        if (sInstance == null) {
            synchronized (SharedPreferencesDataManager.class) {
                if (sInstance == null) {
                    sInstance = new SharedPreferencesDataManager();
                }
            }
        }
        return sInstance;
    }

    private Context context() {
        return BaseLibApp.getAppContext();
    }

    private SharedPreferences sp() {
        return context().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public boolean needGetGaid() {
        return sp().getBoolean(KEY_NEED_GET_GAID, true);
    }

    public void setNeedGetGaid(boolean need) {
        putBoolean(KEY_NEED_GET_GAID, need);
    }

    /**
     * Stores the user id: the GAID, or the Android id when there is no GAID.
     */
    public void saveUUID(String gaid) {
        String uuid = TextUtils.isEmpty(gaid) ? StatAppUtil.getAndroidId(context()) : gaid;
        putString(KEY_UUID, uuid);
    }

    public String getUUID() {
        return sp().getString(KEY_UUID, "");
    }

    /**
     * Runs on every start; only the first one stores the version code it was installed with.
     */
    public void initFirstData() {
        if (!sp().contains(KEY_FIRST_VERSION_CODE)) {
            putInt(KEY_FIRST_VERSION_CODE, StatAppUtil.getVersionCode(context()));
        }
    }

    /**
     * The version code of the first start; before that is stored, the current one.
     */
    public int getKeyFirstVersionCode() {
        return sp().getInt(KEY_FIRST_VERSION_CODE, StatAppUtil.getVersionCode(context()));
    }

    /**
     * A user who first ran an older version of the app.
     */
    public boolean isUpdateUser() {
        return getKeyFirstVersionCode() != StatAppUtil.getVersionCode(context());
    }

    public synchronized void appOpenTimeByInc() {
        putInt(KEY_APP_OPEN_TIMES, sp().getInt(KEY_APP_OPEN_TIMES, 0) + 1);
    }

    /**
     * Each interstitial or rewarded show counts; the sum is the number of ads the user has seen,
     * which FirebaseTracker reports for new users on their first day.
     */
    public synchronized void increaseInterAdShowTimes() {
        putInt(KEY_INTER_AD_SHOW_TIMES, sp().getInt(KEY_INTER_AD_SHOW_TIMES, 0) + 1);
        FirebaseTracker.INSTANCE.logDay1Ads(adShowTimes());
    }

    public synchronized void increaseRewardAdShowTimes() {
        putInt(KEY_REWARD_AD_SHOW_TIMES, sp().getInt(KEY_REWARD_AD_SHOW_TIMES, 0) + 1);
        FirebaseTracker.INSTANCE.logDay1Ads(adShowTimes());
    }

    private int adShowTimes() {
        return sp().getInt(KEY_INTER_AD_SHOW_TIMES, 0) + sp().getInt(KEY_REWARD_AD_SHOW_TIMES, 0);
    }

    public String getMacMd5() {
        return sp().getString("key_mac_md5", "");
    }

    public String getImeiMd5() {
        return sp().getString("key_imei_md5", "");
    }

    public String getUserToken() {
        return sp().getString("key_user_token", "");
    }

    public String getUserId() {
        return sp().getString("key_user_id", "");
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }
}
