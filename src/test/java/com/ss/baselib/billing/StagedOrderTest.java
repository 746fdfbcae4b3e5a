/*
 * Starts the app as a non-debuggable build with one order already stored under key_staging_order,
 * then watches that list and the server log. An order enters the list through reportPurchase and
 * leaves only after the server takes its upload. A failed upload therefore keeps the order for
 * uploadStagingOrders to resend. Both tests first need the start-up resend to have emptied the
 * list.
 */
package com.ss.baselib.billing;

import static com.ss.baselib.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.ss.baselib.BaseLibApp;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import stubs.server.StandInServer;

/**
 * Orders stay staged until the server confirms them; a release build (orders are skipped
 * in debuggable builds) that starts with one staged order resends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StagedOrderTest.ReleaseAppWithStagedOrder.class)
public class StagedOrderTest {
    /**
     * The JSON array that the app reads from key_staging_order, holding one order.
     */
    static final String STAGED = "[{\"product\":\"coins_500\",\"orderId\":\"GPA.staged-1\","
            + "\"purchaseTime\":1700000000000,\"type\":2,\"purchaseToken\":\"tok-staged\"}]";

    /** The app as installed from a release build, with an order left staged by an earlier run. */
    public static class ReleaseAppWithStagedOrder extends BaseLibApp {
        @Override
        public void onCreate() {
            // Clearing FLAG_DEBUGGABLE before super.onCreate runs makes the app take its release
            // path, where staged orders are uploaded.
            getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
            // commit writes synchronously, so the order is stored before super.onCreate reads the
            // staging list.
            getSharedPreferences("baselib_stat", MODE_PRIVATE).edit().putString("key_staging_order", STAGED).commit();
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    private static String staged() {
        return SharedPreferencesDataManager.getInstance().getString("key_staging_order", "[]");
    }

    /**
     * Matches the entry's leading path and the order id anywhere in the body.
     */
    private static boolean serverGotOrder(String orderId) {
        return StandInServer.received().stream()
                .anyMatch(entry -> entry.startsWith("order/upload") && entry.contains(orderId));
    }


    @Test
    public void stagedOrderIsResentAtStartAndRemovedOnceConfirmed() {
        // "[]" is also the default, so a list that has been emptied and one that has been removed
        // both pass.
        waitUntil(() -> serverGotOrder("GPA.staged-1") && staged().equals("[]"));
    }

    @Test
    public void reportedOrderCarriesItsTypeAndStaysStagedUntilConfirmed() throws Exception {
        // The start-up resend must clear the list first, so any staged entry seen next comes from
        // the report below.
        waitUntil(() -> staged().equals("[]"));
        StandInServer.stop();
        BillingRepository.getInstance().reportPurchase(BillingTestBase.foreignSignedPurchase("vip_weekly", "tok-sub"));
        waitUntil(() -> staged().contains("GPA.tok-sub"));
        // The pause and the looper idle give the failed upload time to end before the check that
        // the order is still staged.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(staged().contains("GPA.tok-sub")); // the upload failed: still staged

        StandInServer.start(18080);
        // With the server back, an explicit resend uploads the order and empties the list.
        BillingRepository.getInstance().uploadStagingOrders();
        waitUntil(() -> serverGotOrder("GPA.tok-sub") && staged().equals("[]"));
        // The subscription sku goes up with type 1.
        assertTrue(StandInServer.received().stream().anyMatch(entry -> entry.startsWith("order/upload")
                && entry.contains("\"productId\":\"vip_weekly\"") && entry.contains("\"type\":1")));
    }
}
