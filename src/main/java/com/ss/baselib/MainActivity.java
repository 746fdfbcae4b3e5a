/*
 * Unity host activity. On creation it lays the window out behind the system bars with navigation
 * hidden and registers itself as BaseLibApp's Unity activity. It then schedules billing setup
 * after 1 s on a pool thread and ad and analytics SDK setup after 2.5 s on the UI thread. Billing
 * callbacks are forwarded as messages to the Unity object MainThreadHandler. When manifest
 * metadata enables it, a static splash layout covers the Unity player until a child of type j is
 * removed from the player. The billing connection and network receiver are released in onDestroy.
 */
package com.ss.baselib;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.ss.baselib.base.ad.common.AdPlatUtil;
import com.ss.baselib.base.firebase.FirebaseTracker;
import com.ss.baselib.base.stat.cache.StatCacheHelper;
import com.ss.baselib.base.stat.cache.receiver.NetworkChangeReceiver;
import com.ss.baselib.base.util.AppUtils;
import com.ss.baselib.base.util.TaskManager;
import com.ss.baselib.attribution.AdTrackingHelper;
import com.ss.baselib.billing.BillingCallback;
import com.ss.baselib.billing.BillingManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.j;

import java.lang.ref.WeakReference;

public class MainActivity extends MessagingUnityPlayerActivity {
    private void showStaticSplash() {
        if (AppUtils.getAppMetaDataBoolean(this, "ShowStaticSplashScreen")) {
            // The layout is looked up by name at run time; if screen_static_splash does not exist,
            // the id is 0 and inflation fails.
            ViewGroup splashView = (FrameLayout) FrameLayout.inflate(this, getResources().getIdentifier("screen_static_splash", "layout", getPackageName()), null);
            mUnityPlayer.addView(splashView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mUnityPlayer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                public void onChildViewAdded(View parent, View child) {
                }

                public void onChildViewRemoved(View parent, View child) {
                    if (child instanceof j) {
                        // The listener detaches itself before removing the splash, so removing the
                        // splash does not call this method again and the splash is removed at most
                        // once.
                        mUnityPlayer.setOnHierarchyChangeListener(null);
                        mUnityPlayer.removeView(splashView);
                    }
                }
            });
        }
    }

    private void registerUnityCallback() {
        // Each callback passes its result to Unity by method name; a cancel sends an empty string
        // and an entitlement sends the SKU.
        BillingManager.INSTANCE.startConnection(new BillingCallback() {
            @Override
            public void onUserCancel() {
                UnityPlayer.UnitySendMessage("MainThreadHandler", "onUserCancel", "");
            }

            @Override
            public void onDisburseEntitlements(@NonNull String sku) {
                UnityPlayer.UnitySendMessage("MainThreadHandler", "onDisburseEntitlements", sku);
            }
        });
    }

    private void initSdks() {
        AudienceNetworkAds.initialize(this);
        AdPlatUtil.INSTANCE.initAllSdk(this);
        FirebaseTracker.INSTANCE.logRetention();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        AdTrackingHelper.init();

        // Only a weak reference is stored, so the static field does not keep this activity alive
        // after it is destroyed.
        BaseLibApp.setUnityActivity(new  WeakReference<>(this));
        // Register Unity-related callbacks and initialize SDKs
        TaskManager.execThreadPoolTaskDelay(() -> registerUnityCallback(), 1000);
        TaskManager.execTaskOnUIThreadDelay(() -> initSdks(), 2500);
        // Register network change receiver and start uploading cached stats
        NetworkChangeReceiver.Companion.registerReceiver(this);
        StatCacheHelper.startUploadCacheStat("app start init");
        showStaticSplash();
    }

    @Override
    protected void onDestroy() {
        // The billing connection is ended before super.onDestroy, and the network receiver is
        // unregistered after it.
        BillingManager.INSTANCE.endConnection();
        super.onDestroy();
        // Unregister network change receiver
        NetworkChangeReceiver.Companion.unRegisterReceiver(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported before normal dispatch, and the method returns whatever the
        // superclass dispatch returns.
        DetectTouchUtils.activityOnTouch("com.google.firebase.messaging", ev);
        return super.dispatchTouchEvent(ev);
    }
}
