/*
 * Builds analytics events and sends them to a statistics server and to Firebase Analytics.
 * getInstance creates one shared Stat record and one shared Mobile record and fills them once from
 * preferences, device and display info. Each setStatWithInfo call then refreshes the changeable
 * fields, writes the event fields into the shared Stat and posts it through Retrofit along with
 * the encrypted Mobile record. While canStat is false, events are deep-copied into a delay list
 * for uploadDelayedEvent to replay. A failed upload is retried twice more and then cached, and
 * uploadStatMulti later sends cached rows as one batch.
 */
package com.ss.baselib.base.stat;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.ss.baselib.BaseLibApp;
import com.ss.baselib.base.firebase.FirebaseTracker;
import com.ss.baselib.base.stat.bean.Mobile;
import com.ss.baselib.base.stat.bean.ResponseDTO;
import com.ss.baselib.base.stat.bean.Stat;
import com.ss.baselib.base.stat.cache.CacheStat;
import com.ss.baselib.base.stat.cache.StatBatch;
import com.ss.baselib.base.stat.cache.StatCacheHelper;
import com.ss.baselib.base.stat.cache.StatDbHelper;
import com.ss.baselib.base.stat.retrofit.BaseRetrofit;
import com.ss.baselib.base.stat.retrofit.service.StatService;
import com.ss.baselib.base.stat.retrofit.ss.DESUtils;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;
import com.ss.baselib.base.stat.util.DisplayUtils;
import com.ss.baselib.base.stat.util.Machine;
import com.ss.baselib.base.stat.util.StatAppUtil;
import com.ss.baselib.base.util.AppUtils;
import com.ss.baselib.base.util.LogUtil;
import com.ss.baselib.base.util.TimeUtils;
import com.ss.baselib.core.http.ClientIdentity;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class StatisticsManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * fields set in its locked block are visible.
     */
    private static volatile StatisticsManager mInstance;
    private static Retrofit mStatRetrofit;
    private static StatService mStatService;
    private static Mobile mMobile;
    /**
     * One mutable Stat reused for every event: each send overwrites it under the class lock, and
     * getmStat returns this same object rather than a copy.
     */
    private static Stat mStat;
    private static Context mContext;
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Gate read on each send: when false, events are queued in delayUploadStatList instead of
     * going to the server or Firebase; it is public so other code can switch it.
     */
    public static AtomicBoolean canStat = new AtomicBoolean(true);

    /**
     * Vector gives per-call synchronization; it holds independent copies, not references to the
     * shared mStat.
     */
    private static final List<Stat> delayUploadStatList = new Vector<>();

    private StatisticsManager() {
    }

    /**
     * Resets the per-event fields so a Stat returned by getmStat carries nothing left over from
     * the previous event; setStatWithInfo then writes the new values over them.
     */
    private void clearRubbishData(){
        mStat.setEvent(null);
        mStat.setEntrance(null);
        mStat.setLocation(null);
        mStat.setRemark(null);
        mStat.setRemark2(null);
        mStat.setPlan(null);
        mStat.setAdNetwork(null);
        mStat.setRevenue(0.0);
    }

    /**
     * Sets the stored UUID as a Firebase user property on every call, then logs the event with
     * each argument under a fixed bundle key; null strings go into the bundle as null values.
     */
    private static void firebaseStat(String event, String entrance, String location,
                                     String plan, String adNetwork, double revenue, String remark, String remark2) {
        mFirebaseAnalytics.setUserProperty("step_mobile_id", SharedPreferencesDataManager.getInstance().getUUID());

        Bundle bundle = new Bundle();
        bundle.putString("entrance", entrance);
        bundle.putString("location", location);
        bundle.putString("plan", plan);
        bundle.putString("network", adNetwork);
        bundle.putDouble("revenue", revenue);
        bundle.putString("remark", remark);
        bundle.putString("remark2", remark2);

        mFirebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * Double-checked locking: the first caller builds both shared records, the Retrofit service
     * and Firebase Analytics, and later callers skip the lock once mInstance is set.
     */
    public static StatisticsManager getInstance() {
        if (mInstance == null) {
            synchronized (StatisticsManager.class) {
                if (mInstance == null) {
                    StatisticsManager instance = new StatisticsManager();

                    mContext = AppUtils.getAppContext();

                    mMobile = new Mobile();
                    mStat = new Stat();

                    // init retrofit
                    mStatRetrofit = BaseRetrofit.getStatisticsRetrofit();
                    mStatService = mStatRetrofit.create(StatService.class);
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppUtils.getAppContext());
                    // Must run after mStat and mMobile are created, because it writes the
                    // first-open time into both.
                    initFirstTimeLaunch();
                    initUserInfo();
                    initStatInfo();
                    // Published only now, so no other thread sees the instance before its fields.
                    mInstance = instance;
                }
            }
        }
        return mInstance;
    }

    /**
     * Re-read on every getmMobile call, so stored campaign values and the current network type are
     * picked up without rebuilding the instance.
     */
    private static void getOtherMobileInfo() {
        mMobile.setAdCampaign(SharedPreferencesDataManager.getInstance().getString("shot_adc", ""));
        mMobile.setMediaSource(SharedPreferencesDataManager.getInstance().getString("shot_ms", ""));
        mMobile.setAdCampaignId(SharedPreferencesDataManager.getInstance().getString("shot_ad_campaign_id", ""));
        mMobile.setAdCreativeId(SharedPreferencesDataManager.getInstance().getString("shot_ad_creavive_id", ""));
        mMobile.setAdSet(SharedPreferencesDataManager.getInstance().getString("shot_ad_set_id", ""));
        mMobile.setAdSiteId(SharedPreferencesDataManager.getInstance().getString("shot_ad_site_id", ""));
        mMobile.setInstallDays(StatAppUtil.getInstallDays());
        mMobile.setNetType(Machine.getNetworkType(mContext) + "");
    }

    /**
     * Re-read on every send; if nothing is stored, agent code defaults to "1" and first-install
     * defaults to true.
     */
    private static void getOtherStatInfo(boolean isRetry) {
        mStat.setAdCampaign(SharedPreferencesDataManager.getInstance().getString("shot_adc", ""));
        mStat.setAgentCode(SharedPreferencesDataManager.getInstance().getString("shot_agent_code", "1"));
        mStat.setMediaSource(SharedPreferencesDataManager.getInstance().getString("shot_ms", ""));
        mStat.setAdCampaignId(SharedPreferencesDataManager.getInstance().getString("shot_ad_campaign_id", ""));
        mStat.setAdCreativeId(SharedPreferencesDataManager.getInstance().getString("shot_ad_creavive_id", ""));
        mStat.setAdSet(SharedPreferencesDataManager.getInstance().getString("shot_ad_set_id", ""));
        mStat.setAdSiteId(SharedPreferencesDataManager.getInstance().getString("shot_ad_site_id", ""));
        mStat.setFirstInstall(SharedPreferencesDataManager.getInstance().getBoolean("shot_ad_is_first_install", true));
        mStat.setInstallDays(StatAppUtil.getInstallDays());
        mStat.setNetType(Machine.getNetworkType(mContext) + "");
        mStat.setInstallDaysNature(StatAppUtil.getInstallRawDay());
    }

    /**
     * -1 marks "never stored". On the first launch the current time is saved and first_date is set
     * in Firebase; every later launch reuses the saved value, so both records keep the original
     * first-open time.
     */
    private static void initFirstTimeLaunch() {
        long firstTime = SharedPreferencesDataManager.getInstance().getLong("key_first_open_time", -1);
        if (firstTime < 0) {
            firstTime = System.currentTimeMillis();
            SharedPreferencesDataManager.getInstance().putLong("key_first_open_time", firstTime);
            FirebaseTracker.INSTANCE.setUserProperty("first_date", TimeUtils.getCurrentDay());
        }
        mStat.setFirstDate(firstTime);
        mMobile.setFirstDate(firstTime);
    }

    /**
     * Filled once inside getInstance; only country, the analytics id and the mobile id change
     * later, through the update methods.
     */
    private static void initStatInfo() {
        mStat.setAppVersion(StatAppUtil.getVersionCode(mContext));
        mStat.setAppRawVersion(SharedPreferencesDataManager.getInstance().getKeyFirstVersionCode());
        mStat.setAppVersionName(StatAppUtil.getVersionName(mContext));
        mStat.setPackageName(mContext.getPackageName());
        mStat.setMobileId(SharedPreferencesDataManager.getInstance().getUUID());
        mStat.setOsVersion(android.os.Build.VERSION.RELEASE);
        mStat.setPhoneModel(android.os.Build.MODEL);
        String tenjinId = SharedPreferencesDataManager.getInstance().getString("tenjin_analytic_id", "");
        if (!TextUtils.isEmpty(tenjinId)) {
            mStat.setTenjinAnalyticsId(tenjinId);
        }
        mStat.setScreenInch(DisplayUtils.getScreenInch(mContext));
        mStat.setScreenWH(DisplayUtils.screenWH(mContext));
        mStat.setDpi(DisplayUtils.dpi(mContext));
        mStat.setUpgradeUser(SharedPreferencesDataManager.getInstance().isUpdateUser());
        // A stored country takes precedence; the SIM country is used only while none has been
        // saved.
        mStat.setCountry(SharedPreferencesDataManager.getInstance().getString("key_user_country", StatAppUtil.getSimCountry(mContext)));
        mStat.setLang(Machine.getLanguage(mContext));
    }

    private static void initUserInfo() {
        mMobile.setAppVersion(StatAppUtil.getVersionCode(mContext));
        mMobile.setAppRawVersion(SharedPreferencesDataManager.getInstance().getKeyFirstVersionCode());
        mMobile.setAppVersionName(StatAppUtil.getVersionName(mContext));
        mMobile.setPackageName(mContext.getPackageName());
        mMobile.setMobileId(SharedPreferencesDataManager.getInstance().getUUID());
        mMobile.setMacMd5(SharedPreferencesDataManager.getInstance().getMacMd5());
        mMobile.setImeiMd5(SharedPreferencesDataManager.getInstance().getImeiMd5());
        mMobile.setGaid(SharedPreferencesDataManager.getInstance().getString("shot_gaid", ""));
        String tenjinId = SharedPreferencesDataManager.getInstance().getString("tenjin_analytic_id", "");
        if (!TextUtils.isEmpty(tenjinId)) {
            mMobile.setTenjinAnalyticsId(tenjinId);
        }
        mMobile.setOsVersion(android.os.Build.VERSION.RELEASE);
        mMobile.setPhoneModel(android.os.Build.MODEL);
        mMobile.setScreenInch(DisplayUtils.getScreenInch(mContext));
        mMobile.setScreenWH(DisplayUtils.screenWH(mContext));
        mMobile.setDpi(DisplayUtils.dpi(mContext));
        mMobile.setUpgradeUser(SharedPreferencesDataManager.getInstance().isUpdateUser());
        mMobile.setCountry(SharedPreferencesDataManager.getInstance().getString("key_user_country", StatAppUtil.getSimCountry(mContext)));
        mMobile.setLang(Machine.getLanguage(mContext));
        mMobile.setUserToken(SharedPreferencesDataManager.getInstance().getUserToken());
        mMobile.setUserId(SharedPreferencesDataManager.getInstance().getUserId());
    }

    /**
     * Both util calls run only for their side effects; their return values are discarded.
     */
    public void init(Context context) {
        StatAppUtil.getProcessName(context);
        StatAppUtil.getAppChannel(context);
    }

    public Mobile getmMobile() {
        getOtherMobileInfo();
        return mMobile;
    }

    /**
     * Returns the shared mStat itself after refreshing it, with its event fields cleared.
     */
    public Stat getmStat(boolean isRetry) {
        getOtherStatInfo(isRetry);
        clearRubbishData();
        return mStat;
    }

    /**
     * Only two-letter codes are accepted and they are always stored in lower case. Example: "US"
     * while mStat already holds "us" writes "us" to preferences, but because the in-memory check
     * ignores case, neither record is changed.
     */
    public void updateCountry(String country) {
        LogUtil.d(TagConst.STATISTICS, "sim country:" + mStat.getCountry() + "  new country:" + country);
        if (country != null && country.length() == 2) {
            SharedPreferencesDataManager.getInstance().putString("key_user_country", country.toLowerCase());
            if (!mStat.getCountry().equalsIgnoreCase(country) && !mMobile.getCountry().equalsIgnoreCase(country)) {
                LogUtil.d(TagConst.STATISTICS, "update country");
                mStat.setCountry(country.toLowerCase());
                mMobile.setCountry(country.toLowerCase());
            }
        }
    }

    /**
     * Null or empty ids are ignored. The id is persisted, so the init methods pick it up the next
     * time the instance is built.
     */
    public void updateTenjinAnalyticsId(String tenjinId) {
        LogUtil.d(TagConst.STATISTICS, "updateTenjinAnalyticsId:" + tenjinId);
        if (!TextUtils.isEmpty(tenjinId)) {
            SharedPreferencesDataManager.getInstance().putString("tenjin_analytic_id", tenjinId);
            mMobile.setTenjinAnalyticsId(tenjinId);
            mStat.setTenjinAnalyticsId(tenjinId);
        }
    }

    /**
     * Sets the gaid even when it is null; the mobile id also becomes the Crashlytics user id.
     */
    public void updateUserId(String gaid, String mobileId) {
        LogUtil.d(TagConst.STATISTICS, "updateGaid:" + gaid);
        mMobile.setGaid(gaid);
        mMobile.setMobileId(mobileId);
        mStat.setMobileId(mobileId);
        FirebaseCrashlytics.getInstance().setUserId(mobileId);
    }

    /**
     * Reloads the identity fields from preferences into both shared records; getmStat also clears
     * any pending event fields.
     */
    public static void setMobileId(){
        StatisticsManager statisticsManager = StatisticsManager.getInstance();
        mStat = statisticsManager.getmStat(false);
        mStat.setFirstInstall(SharedPreferencesDataManager.getInstance().getBoolean("shot_ad_is_first_install", true));
        mStat.setMobileId(SharedPreferencesDataManager.getInstance().getUUID());

        mMobile = statisticsManager.getmMobile();
        mMobile.setMobileId(SharedPreferencesDataManager.getInstance().getUUID());
        mMobile.setUserToken(SharedPreferencesDataManager.getInstance().getUserToken());
        mMobile.setUserId(SharedPreferencesDataManager.getInstance().getUserId());
    }

    /**
     * The convenience overloads pass null for omitted fields and 0 revenue; the ad-source variants
     * always leave plan null.
     */
    public static void setStatWithInfo(String event) {
        setStatWithInfo(event, null);
    }

    public static void setStatWithInfo(String event, String remark) {
        setStatWithInfo(event, null, remark, null);
    }

    public static void setStatWithInfo(String event, String entrance, String remark) {
        setStatWithInfo(event, entrance, null, null, remark, null);
    }

    public static void setStatWithInfo(String event, String entrance, String remark, String remark2) {
        setStatWithInfo(event, entrance, null, null, remark, remark2);
    }

    public static void setStatWithInfo(String event, String entrance, String location, String plan, String remark, String remark2) {
        setStatWithInfo(event, entrance, location, plan, null, 0, remark, remark2);
    }

    public static void setStatWithInfoForAdSource(String event, String entrance, String location,
                                                  String adNetwork, String remark, String remark2) {
        setStatWithInfoForAdSource(event, entrance, location, adNetwork, remark, remark2, 0);
    }

    public static void setStatWithInfoForAdSource(String event, String entrance, String location,
                                                  String adNetwork, String remark, String remark2, double revenue) {
        setStatWithInfo(event, entrance, location, null, adNetwork, revenue, remark, remark2);
    }

    /**
     * Entry for a first attempt: isRetry false, a budget of three attempts, and a log time taken
     * now so that retries keep the original time.
     */
    private static void setStatWithInfo(String event, String entrance, String location,
                                        String plan, String adNetwork, double revenue, String remark, String remark2) {
        setStatWithInfo(event, entrance, location, plan, adNetwork, revenue, remark, remark2, false, 3,
                System.currentTimeMillis());
    }

    private static void setStatWithInfo(String event, String entrance, String location,
                                        String plan, String adNetwork, double revenue, String remark, String remark2,
                                        Boolean isRetry, int retry, long logTime) {

        // The class lock serializes writes to the shared mStat; retries started from the network
        // callback take it again.
        synchronized (StatisticsManager.class) {
            StatisticsManager statisticsManager = StatisticsManager.getInstance();

            // refresh stat info
            mStat = statisticsManager.getmStat(isRetry);
            mStat.setEvent(event);
            mStat.setEntrance(entrance);
            mStat.setLocation(location);
            mStat.setRemark(remark);
            mStat.setRemark2(remark2);
            mStat.setPlan(plan);
            mStat.setAdNetwork(adNetwork);
            mStat.setRevenue(revenue);
            mStat.setLogTime(logTime);

            if (!canStat.get()) {
                // The Gson round trip makes a deep copy, because mStat is overwritten by the next
                // event; the early return skips both the upload and Firebase.
                Stat tempStat = new Gson().fromJson(new Gson().toJson(mStat), mStat.getClass());
                delayUploadStatList.add(tempStat);
                return;
            }

            Gson gson = new Gson();
            Mobile mobile = statisticsManager.getmMobile();
            LogUtil.d(TagConst.STATISTICS, mobile.toString());

            // Mobile goes to the server as encrypted JSON alongside the plain Stat object.
            String json = gson.toJson(mobile);
            String mobileMsg = DESUtils.encrypt(json);

            LogUtil.d(TagConst.STATISTICS, mStat.toString());
            Stat statBackup = mStat.clone();// copy without the debug suffix, cached if all retries fail
            // In debuggable builds only the uploaded event is renamed, for example "open" becomes
            // "open_debug"; Firebase and the cached backup keep the plain name.
            if(AppUtils.isDebuggable(BaseLibApp.getAppContext())){
                mStat.setEvent(mStat.getEvent() + "_debug");
            }
            // Asynchronous: the callbacks run after this method has returned and the lock has been
            // released. Retrofit also calls onResponse for HTTP error codes, so any server reply
            // counts as delivered.
            mStatService.statistic(mobileMsg, mStat).enqueue(new Callback<ResponseDTO>() {
                @Override
                public void onResponse(Call<ResponseDTO> call, Response<ResponseDTO> response) {
                    LogUtil.d(TagConst.STATISTICS, "statistics succ");
                }

                @Override
                public void onFailure(Call<ResponseDTO> call, Throwable t) {
                    // With the initial retry of 3, the first failure retries with 2, the second
                    // retries with 1, and the third finds 1 - 1 > 0 false and caches the record.
                    // That makes three attempts in total.
                    if (retry - 1 > 0) {
                        setStatWithInfo(event, entrance, location, plan, adNetwork, revenue, remark, remark2, true, retry - 1, logTime);
                    } else {
                        StatCacheHelper.addCache(statBackup);
                    }
                    LogUtil.e(TagConst.STATISTICS, "statistics fail");
                }
            });
            // Logged only on the first attempt, so retries do not count the event twice; this
            // happens whether or not the upload later succeeds.
            if (!isRetry) {
                firebaseStat(event, entrance, location, plan, adNetwork, revenue, remark, remark2);
            }
        }
    }

    /**
     * Replays each queued event through the normal send path. The 8-argument overload stamps the
     * current time, so replayed events carry the replay time as their log time. The list is
     * cleared after the loop.
     */
    public static void uploadDelayedEvent(){
        synchronized (StatisticsManager.class) {
        }
        for(Stat stat : delayUploadStatList){
            setStatWithInfo(stat.getEvent(), stat.getEntrance(), stat.getLocation(), stat.getPlan(), stat.getAdNetwork(), stat.getRevenue(), stat.getRemark(), stat.getRemark2());
        }
        delayUploadStatList.clear();
    }

    /**
     * Wraps the cached rows in a batch whose common fields come from the shared mStat, so
     * getInstance must have run first. Rows are deleted once the server replies; on failure they
     * stay stored for a later call.
     */
    public static void uploadStatMulti(List<CacheStat> cacheStats){
        synchronized (StatisticsManager.class) {
            StatBatch batch = StatDbHelper.INSTANCE.getStatBatchFromStat(mStat);
            batch.setLogDetailList(cacheStats);

            mStatService.statisticMulti(ClientIdentity.current(), batch).enqueue(new Callback<ResponseDTO>() {
                @Override
                public void onResponse(Call<ResponseDTO> call, Response<ResponseDTO> response) {
                    LogUtil.i("statistics", "uploadStatMulti:  ------  onResponse");
                    StatDbHelper.deleteMulti(cacheStats);
                }

                @Override
                public void onFailure(Call<ResponseDTO> call, Throwable t) {
                    LogUtil.i("statistics", "onError:  ---- ");
                }
            });
        }
    }
}
