/*
 * Bootstraps the app process. onCreate records the static app and context references and turns
 * logging on or off from the debuggable flag. Only when PackageUtil's process check passes does it
 * register activity lifecycle callbacks and run startServices, which fetches the advertising ID,
 * sets user properties, loads ad and remote configs and uploads staged billing orders; other
 * processes get a per-process WebView data directory suffix on Android P and later. Weak
 * references to a Unity-hosted activity and a plain Android activity are set from outside and read
 * back through the getters. The lifecycle callbacks count started activities to keep a foreground
 * flag and flush cached stats when the app leaves the foreground.
 */
package com.ss.baselib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.ss.baselib.base.firebase.FirebaseTracker;
import com.ss.baselib.base.netConfig.AdConfigManager;
import com.ss.baselib.base.netConfig.AdManager;
import com.ss.baselib.base.netConfig.ShotConfigManager;
import com.ss.baselib.base.stat.StatisticsManager;
import com.ss.baselib.base.stat.cache.StatCacheHelper;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;
import com.ss.baselib.base.stat.util.PackageUtil;
import com.ss.baselib.base.stat.util.StatAppUtil;
import com.ss.baselib.base.unity.MessengerHandler;
import com.ss.baselib.base.util.AppUtils;
import com.ss.baselib.base.util.LogUtil;
import com.ss.baselib.base.util.TaskManager;
import com.ss.baselib.base.util.ToolUtil;
import com.ss.baselib.billing.BillingRepository;
import com.ss.baselib.config.ActivityTracker;
import com.ss.baselib.feature.remote.config.ConfigLoader;

import org.litepal.LitePal;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Custom Application base class for the BaseLib framework, handling setup and initialization logic.
 */
public class BaseLibApp extends Application {
    /**
     * Shared handler bound to the main looper, so code on any thread can post work to run on the
     * UI thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    @Keep
    public static MessengerHandler sMessengerHandler = new MessengerHandler(Looper.getMainLooper());

    /**
     * Gets the singleton instance of the application.
     *
     * @return The application instance.
     */
    public static BaseLibApp getApp() {
        // Assigned only in onCreate, so this returns null if it is called before onCreate runs.
        return app;
    }

    /**
     * Gets the application context.
     *
     * @return The application's context.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Retrieves the Google Advertising ID asynchronously using a Future.
     *
     * @param context The application context.
     * @return A Future containing the Google Advertising ID.
     */
    public static Future<String> fetchAdvertisingIdFuture(Context context) {
        // The lookup runs on a pool thread because getAdvertisingIdInfo blocks and may not be
        // called on the main thread. Any exception it throws reaches the caller as an
        // ExecutionException from Future.get.
        return TaskManager.submitTaskOnThreadPool(() -> {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return adInfo.getId();
        });
    }

    /**
     * Fetches the Google Advertising ID if it hasn't been retrieved yet.
     * The ID is used for user identification and is saved for future use.
     */
    private void fetchGaidIfNeeded() {
        // The persisted flag is cleared once the wait below ends with a value, an empty result or
        // one of the caught exceptions. After that, later launches skip the lookup unless
        // something else sets the flag again.
        if (SharedPreferencesDataManager.getInstance().needGetGaid()) {
            LogUtil.d("statistics", "start get gaid");
            // canStat stays false until the ID is resolved; the worker below sets it back to true
            // and then calls uploadDelayedEvent.
            StatisticsManager.canStat.set(false);
            long start = System.currentTimeMillis();
            Future<String> futureGaid = fetchAdvertisingIdFuture(this);
            // The wait for the result runs in a second pool task, so this method returns without
            // blocking onCreate.
            TaskManager.execThreadPoolTask(() -> {
                String gaid = "";
                String eventType = "";
                if (null != futureGaid) {
                    try {
                        // Waits at most 2000 ms. For example, if the lookup takes 3 s, a
                        // TimeoutException is caught, gaid stays empty and eventType becomes
                        // TimeoutException.
                        gaid = futureGaid.get(2000, TimeUnit.MILLISECONDS);
                        if (TextUtils.isEmpty(gaid)) {
                            eventType = "EmptyResult";
                        } else {
                            // Hyphens are stripped, so an ID such as aaaa-bb is stored as aaaabb.
                            gaid = gaid.replace("-", "");
                            eventType = "GetGAIDSuccess";
                        }
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        eventType = "ExecutionException";
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        eventType = "InterruptedException";
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                        eventType = "TimeoutException";
                    }
                }
                SharedPreferencesDataManager.getInstance().setNeedGetGaid(false);
                SharedPreferencesDataManager.getInstance().putString("shot_gaid", gaid);
                // The same gaid, which may be empty, is stored as shot_gaid and passed to
                // saveUUID. The user ID update on the next line then reads the UUID back from
                // preferences.
                SharedPreferencesDataManager.getInstance().saveUUID(gaid);
                StatisticsManager.getInstance().updateUserId(gaid, SharedPreferencesDataManager.getInstance().getUUID());
                StatisticsManager.canStat.set(true);
                StatisticsManager.uploadDelayedEvent();
                // Reports which branch was taken and how long it took since start. For example, a
                // success after 350 ms logs GetGAIDSuccess with the value 350.
                StatisticsManager.setStatWithInfo("get_gaid_result", null, eventType, String.valueOf(System.currentTimeMillis() - start));
            });
        }
    }

    /**
     * Prefers the Unity activity over the Android activity. Returns null when neither reference
     * was set or both activities have been garbage-collected.
     */
    public static Activity getActiveActivity() {
        if (unityActivityRef != null && unityActivityRef.get() != null) {
            LogUtil.e("devtag", "unityContext != null ");
            return unityActivityRef.get();
        }
        if (androidActivityRef != null && androidActivityRef.get() != null) {
            LogUtil.e("devtag", "androidContext != null ");
            return androidActivityRef.get();
        }
        return null;
    }

    /**
     * Returns null if no reference was set or if its activity has been garbage-collected.
     */
    public static Activity getAndroidActivity() {
        if (androidActivityRef != null && androidActivityRef.get() != null)
            return androidActivityRef.get();
        return null;
    }

    public static Activity getUnityActivity() {
        if (unityActivityRef != null && unityActivityRef.get() != null) {
            LogUtil.e("devtag", "unityContext != null ");
            return unityActivityRef.get();
        }
        return null;
    }

    /**
     * Initializes logging and process-related settings.
     */
    private void initLogAndProcess() {
        // Enable or disable logging based on whether the app is debuggable
        LogUtil.setLogEnable(AppUtils.isDebuggable(appContext));
        LogUtil.i(TAG, "BaseLib revision = affe678, buildTime = 2023-11-21 14:29:26");
        // Check if the current process is the main process
        if (PackageUtil.checkAndInitProcessInfo(this)) {
            registerLifecycleCallbacks();
            ToolUtil.getNetTime();
            // Start services and initialize components
            startServices();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P on, WebView cannot share one data directory across processes, so each
            // non-passing process uses its own process name as a suffix.
            WebView.setDataDirectorySuffix(PackageUtil.getCurProcessName());
        }
        // Fetch FCM token for debug builds
        if (AppUtils.isDebuggable(appContext)) {
            // The token is only written to the log, and a failed request only logs its exception.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                LogUtil.d("Fetching FCM registration token failed " + task.getException());
                                return;
                            }
                            // Get the FCM token
                            String token = task.getResult();
                            LogUtil.d("FirebaseMessaging token : " + token);
                        }
                    });
        }
    }

    /**
     * Runs right after fetchGaidIfNeeded has only submitted its pool tasks. On a first launch the
     * UUID may therefore still be empty here, and Crashlytics gets no user ID for that run.
     */
    private void initUserInfo() {
        // Initialize user information
        String uuid = SharedPreferencesDataManager.getInstance().getUUID();
        if (!TextUtils.isEmpty(uuid)) {
            FirebaseCrashlytics.getInstance().setUserId(uuid);
        }
        FirebaseTracker.INSTANCE.setUserProperty("app_version", String.valueOf(StatAppUtil.getVersionCode(this)));
        FirebaseTracker.INSTANCE.setUserProperty("country", StatAppUtil.getSimCountry(this));
        // Initialize first data and app open time
        SharedPreferencesDataManager.getInstance().initFirstData();
        SharedPreferencesDataManager.getInstance().appOpenTimeByInc();
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void initAds() {
        AdManager.getInstance().adPlatformSelect();
        ShotConfigManager.getInstance().getShotConfigs();
        AdConfigManager.getInstance().adConfig();
    }

    /**
     * Callers pass a WeakReference, so this static field does not keep a destroyed activity alive.
     */
    public static void setAndroidActivity(WeakReference<Activity> context) {
        androidActivityRef = context;

    }

    public static void setUnityActivity(WeakReference<Activity> context) {
        unityActivityRef = context;

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Secondary dex files are loaded here, before onCreate, so classes in them are available
        // when startup code runs.
        MultiDex.install(this);
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
    }

    /**
     * Starts various required services and components for the app.
     */
    public void startServices() {
        // fetchGaidIfNeeded returns as soon as its tasks are submitted, so the steps below run
        // while the advertising ID lookup may still be pending.
        fetchGaidIfNeeded();
        initUserInfo();
        // Initialize ad SDKs and ad configuration
        initAds();
        ConfigLoader.getInstance().load();
        BillingRepository.getInstance().uploadStagingOrders();
    }

    /**
     * Checks whether the app is currently in the foreground.
     *
     * @return True if the app is in the foreground, false otherwise.
     */
    public boolean isAppForeground() {
        // Starts as true and changes only through the lifecycle callbacks, which are registered
        // only when the process check passes.
        return isForeground;
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/ss/baselib/BaseLibApp;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // Initialize context references for the application
        app = this;
        appContext = this;
        // initLogAndProcess reads appContext, so the two assignments above must run before it.
        initLogAndProcess();
        // LitePal database initialization
        LitePal.initialize(this);

    }

    // Static references to the application instance and context
    private static BaseLibApp app;
    private static Context appContext;

    // Weak references to the main activity
    private static WeakReference<Activity> unityActivityRef;
    private static WeakReference<Activity> androidActivityRef;

    // Counter for the number of activities started
    private int activityCount = 0;

    // Flag indicating whether the app is in the foreground
    private boolean isForeground = true;

    /**
     * Custom lifecycle callbacks for tracking activity states.
     */
    private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // Track the currently resumed activity
            ActivityTracker.getInstance().onActivityResumed(activity);

        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            // Counts starts minus stops. When moving between activities, the new one is started
            // before the old one is stopped, so the count stays above zero.
            activityCount++;
            // Network time is requested on every activity start, not only when the app returns to
            // the foreground.
            ToolUtil.getNetTime();
            if (!isForeground) {
                isForeground = true;
                LogUtil.e("devtag", "app into forground ");
            }
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            activityCount--;
            // Using <= 0 means a count that went negative still marks the app as in the
            // background. For example, one start and one stop take the count from 1 to 0 and
            // trigger the cache upload.
            if (activityCount <= 0) {
                isForeground = false;
                LogUtil.e("devtag", "app out of forground ");
                StatCacheHelper.startUploadCacheStat("app stop");
            }
        }

        // Implement other lifecycle callbacks with empty methods
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    };

    protected static final String TAG = "BaseLibApp";
}
