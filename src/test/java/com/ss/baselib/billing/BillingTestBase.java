package com.ss.baselib.billing;

import static com.ss.baselib.Waits.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ss.baselib.BaseLibApp;
import com.ss.baselib.MainActivity;
import com.ss.baselib.base.billingrepo.localdb.AugmentedSkuDetails;
import com.ss.baselib.base.billingrepo.localdb.LocalBillingDb;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.concurrent.Executors;

/** Shared steps: a fresh billing state per test, the game start, waits and test purchases. */
abstract class BillingTestBase {

    @Before
    public void freshBilling() throws Exception {
        BillingClient.resetTestState();
        UnityPlayer.messages.clear();
        // The singletons outlive Robolectric's per-test application; start them anew.
        clearStatic(BillingRepository.class, "sInstance");
        clearStatic(LocalBillingDb.class, "instance");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Opens the game screen; MainActivity connects billing and hands the game its callbacks. */
    static void startGame() {
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> BillingRepository.getInstance().isBillingClientReady()
                && BillingRepository.getInstance().getPurchaseListener() != null);
    }

    /** startGame, then both purchase queries of the connection (one per product-details answer) done. */
    static void startGameAndQueries() {
        startGame();
        waitUntil(() -> ShadowLog.getLogsForTag(BillingRepository.TAG).stream()
                .filter(log -> log.msg.equals("NO Purchase NonConsumable Item:remove_ads")).count() == 2
                && Boolean.TRUE.equals(canPurchase("remove_ads")));
        settle();
    }

    /** Lets started background work finish, for checks that nothing happened. */
    static void settle() {
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** canPurchase of the Room cache row, or null when there is none (Room refuses the main thread). */
    static Boolean canPurchase(String sku) {
        try {
            AugmentedSkuDetails row = Executors.newSingleThreadExecutor().submit(
                    () -> LocalBillingDb.Companion.getDatabase(BaseLibApp.getAppContext()).dao().getBySku(sku)).get();
            return row == null ? null : row.getCanPurchase();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void setCanPurchase(String sku, boolean value) throws Exception {
        Executors.newSingleThreadExecutor().submit(
                () -> LocalBillingDb.Companion.getDatabase(BaseLibApp.getAppContext()).dao().upsertCanPurchase(sku, value)).get();
    }

    /** A purchase signed with the test's own throwaway key, which the app's public key does not match. */
    static Purchase foreignSignedPurchase(String sku, String token) throws Exception {
        String json = "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":1700000000000,"
                + "\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}";
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(generator.generateKeyPair().getPrivate());
        signer.update(json.getBytes());
        return new Purchase(json, Base64.getEncoder().encodeToString(signer.sign()));
    }
}
