/*
 * Drives billing through the game's entry points (MainActivity, UnityTool) and checks two records:
 * the billing client's call log and the messages the game received. Each test begins from the
 * state BillingTestBase resets before it. It then waits in startGame or startGameAndQueries until
 * the client is ready before it acts. Purchases come from foreignSignedPurchase, so they carry a
 * signature made with a key the app does not hold.
 */
package com.ss.baselib.billing;

import static com.ss.baselib.Waits.waitUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;
import com.ss.baselib.base.unity.UnityTool;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The purchase flow and purchase processing, from the game's side (MainActivity, UnityTool). */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest extends BillingTestBase {

    /**
     * Keeps only the launchBillingFlow entries, in call order, so a test can compare them with an
     * exact list.
     */
    private static List<String> launches() {
        List<String> launches = new ArrayList<>();
        for (String call : BillingClient.calls()) {
            if (call.startsWith("launchBillingFlow")) launches.add(call);
        }
        return launches;
    }

    /**
     * Counts onUserCancel messages. Each launched flow here ends unpaid and adds one, so a count
     * of n means n flows have ended.
     */
    private static long userCancels() {
        return UnityPlayer.messages.stream().filter("MainThreadHandler.onUserCancel()"::equals).count();
    }

    @Test
    public void purchaseFlowForInappAndSubsEndsUnpaid() {
        startGame();
        // Each launch waits for its cancel before the next one starts, so the flows never overlap
        // and launches() lists them in this order.
        UnityTool.launchBillingFlow("coins_100");
        waitUntil(() -> userCancels() == 1);
        UnityTool.launchBillingFlow("vip_weekly");
        waitUntil(() -> userCancels() == 2);

        // The inapp launch carries null in the last field, while the subscription carries an offer
        // named after its sku.
        assertEquals(asList("launchBillingFlow inapp coins_100 null",
                "launchBillingFlow subs vip_weekly offer-vip_weekly"), launches());
        assertFalse(UnityTool.isSkuOwn("coins_100"));
        assertFalse(UnityTool.isSkuOwn("vip_weekly"));
    }

    @Test
    public void purchaseWithForeignSignatureIsRefusedAndGrantsNothing() throws Exception {
        // Both purchases are queued before start-up, so the connection's purchase queries return
        // them.
        BillingClient.addTestPurchase("inapp", foreignSignedPurchase("remove_ads", "tok-ads"));
        BillingClient.addTestPurchase("inapp", foreignSignedPurchase("coins_100", "tok-coins"));
        startGameAndQueries();

        assertTrue(ShadowLog.getLogsForTag(BillingRepository.TAG).stream()
                .anyMatch(log -> log.msg.startsWith("processPurchases. Signature is not valid")));
        assertFalse(UnityTool.isSkuOwn("remove_ads"));
        assertFalse(UnityTool.isSkuOwn("coins_100"));
        // Zero calls means neither purchase was consumed or acknowledged, and no flow was
        // launched.
        assertEquals(0, BillingClient.calls().size()); // nothing consumed or acknowledged
        assertTrue(UnityPlayer.messages.stream().noneMatch(m -> m.contains("onDisburseEntitlements")));
    }

    @Test
    public void nonConsumableNoLongerFoundIsPurchasableAgain() throws Exception {
        // Stored ownership set to true and canPurchase set to false describe an earlier purchase
        // that the queries no longer return; start-up must clear both.
        SharedPreferencesDataManager.getInstance().putBoolean("remove_ads", true);
        setCanPurchase("remove_ads", false);
        startGame();
        waitUntil(() -> !UnityTool.isSkuOwn("remove_ads") && Boolean.TRUE.equals(canPurchase("remove_ads")));
    }

    // ---- processing rules ----

    @Test
    public void liveUpdatesNeverTakeBackANonConsumable() throws Exception {
        // The start-up queries finish first, so they cannot reset remove_ads after it is set
        // below.
        startGameAndQueries();
        SharedPreferencesDataManager.getInstance().putBoolean("remove_ads", true);
        BillingRepository repository = BillingRepository.getInstance();
        // Three live updates follow: an empty success list, response code 7 with a null list, and
        // a purchase whose signature fails. None of them may clear remove_ads or call the client.
        repository.onPurchasesUpdated(result(0), new ArrayList<>());
        repository.onPurchasesUpdated(result(7), null);
        repository.onPurchasesUpdated(result(0), asList(foreignSignedPurchase("remove_ads", "tok-live")));
        settle();

        assertTrue(UnityTool.isSkuOwn("remove_ads"));
        assertEquals(0, BillingClient.calls().size());
    }

    @Test
    public void consumableIsGrantedOnlyFromALiveUpdate() throws Exception {
        startGame();
        BillingRepository repository = BillingRepository.getInstance();
        // With true (coins_500) nothing may be disbursed, and with false (coins_100) it is; the
        // asserts below check both.
        repository.acknowledgePurchase(foreignSignedPurchase("coins_500", "tok-q"), "tok-q", true);
        repository.acknowledgePurchase(foreignSignedPurchase("coins_100", "tok-l"), "tok-l", false);
        waitUntil(() -> UnityPlayer.messages.contains("MainThreadHandler.onDisburseEntitlements(coins_100)"));
        // Waits further after coins_100 arrives, so a late coins_500 disbursement would also have
        // shown up before the absence check.
        settle();

        assertFalse(UnityPlayer.messages.contains("MainThreadHandler.onDisburseEntitlements(coins_500)"));
    }

    @Test
    public void skuOutsideTheInappListIsBoughtAsSubscription() {
        startGame();
        // gold_pass is not in the inapp list, so its launch goes out as subs with an offer named
        // after it.
        UnityTool.launchBillingFlow("gold_pass");
        waitUntil(() -> userCancels() == 1);

        assertEquals(asList("launchBillingFlow subs gold_pass offer-gold_pass"), launches());
    }

    /**
     * Builds a result with only a response code, where 0 means success.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
