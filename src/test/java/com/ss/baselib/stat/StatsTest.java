/*
 * Tests event sending, the local stats cache and its batch upload, the retry interceptor and the
 * cash-out upload, checking what reached StandInServer through its received() log. Before each
 * test, the setup waits until the app start has reported its own GAID outcome and canStat is set,
 * then restarts the server. After each test, canStat is set back to true in case the test cleared
 * it. Helpers turn the log's "path body" entries into bodies or parsed events. settle waits a
 * fixed time, for checks that something did not happen.
 */
package com.ss.baselib.stat;

import static com.ss.baselib.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ss.baselib.base.cashout.bean.UploadAdParam;
import com.ss.baselib.base.stat.StatisticsManager;
import com.ss.baselib.base.stat.bean.Stat;
import com.ss.baselib.base.stat.cache.CacheStat;
import com.ss.baselib.base.stat.cache.StatCacheHelper;
import com.ss.baselib.base.stat.cache.StatDbHelper;
import com.ss.baselib.base.stat.cache.receiver.NetworkChangeReceiver;
import com.ss.baselib.base.stat.retrofit.interceptor.RetryInterceptor;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;
import com.ss.baselib.base.unity.UnityBaseTool;
import com.ss.baselib.network.cashout.CashOutClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.server.StandInServer;

/** Events, the stats cache and the cash-out upload against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void appStarted() throws Exception {
        // The app start holds events back until the GAID lookup ends, then reports its outcome;
        // a restart of the server then leaves it with a clean record.
        waitUntil(() -> StatisticsManager.canStat.get() && ShadowLog.getLogsForTag("statistics").stream()
                .anyMatch(log -> log.msg.equals("statistics succ")));
        StandInServer.start(18080);
    }

    @After
    public void canStatAgain() {
        // This runs even when a test's asserts fail partway, so a false canStat never leaks into
        // the next test.
        StatisticsManager.canStat.set(true);
    }

    @Test
    public void statEventArrivesWithNameRemarksAndDeviceHeader() {
        // Sets the gaid and mobile id that the device header and the event's mobile_id should
        // carry.
        StatisticsManager.getInstance().updateUserId("gaid-1", "mob-42");
        // The arguments are the event name, location, remark and remark2. The name arrives with
        // _debug appended, as the waits below expect.
        UnityBaseTool.statEvent("level_end", "lv3", "coins", "120");
        waitUntil(() -> event("level_end_debug") != null);
        JsonObject stat = event("level_end_debug");
        assertEquals("lv3", stat.get("location").getAsString());
        assertEquals("coins", stat.get("remark").getAsString());
        assertEquals("120", stat.get("remark2").getAsString());
        assertEquals("mob-42", stat.get("mobile_id").getAsString());
        // devices() lines up with received() by index, so the event's index picks the header that
        // was sent with it.
        JsonObject device = JsonParser.parseString(StandInServer.devices().get(eventAt("level_end_debug")))
                .getAsJsonObject();
        assertEquals("mob-42", device.get("mobile_id").getAsString());
        assertEquals("gaid-1", device.get("gaid").getAsString());
        assertEquals("com.ss.baselib", device.get("package_name").getAsString());

        // A new stored id reaches the next event once the identity fields are reloaded.
        SharedPreferencesDataManager.getInstance().saveUUID("gaid-2");
        StatisticsManager.setMobileId();
        UnityBaseTool.statEvent("level_start", "lv4", null, null);
        waitUntil(() -> event("level_start_debug") != null);
        assertEquals("gaid-2", event("level_start_debug").get("mobile_id").getAsString());
    }

    @Test
    public void serverDownEventIsTriedThreeTimesCachedThenSentInABatchAndRemoved() throws Exception {
        // With the server down, every send fails, and after its tries the event lands in the
        // cache.
        StandInServer.stop();
        UnityBaseTool.statEvent("offline_evt", "lv1", "why", "net");
        waitUntil(() -> cachedEvents().contains("offline_evt"));
        // Each try logs the Stat's text under "statistics", so counting those lines for
        // offline_evt counts the tries.
        long tries = ShadowLog.getLogsForTag("statistics").stream()
                .filter(log -> log.msg.startsWith("Stat{") && log.msg.contains("\"event\":\"offline_evt\"")).count();
        assertEquals(3, tries);

        StandInServer.start(18080);
        StatCacheHelper.startUploadCacheStat("test");
        waitUntil(() -> !cachedEvents().contains("offline_evt"));
        List<String> batches = entries("stat/batch");
        assertEquals(1, batches.size());
        assertTrue(batches.get(0).contains("\"event\":\"offline_evt\"") && batches.get(0).contains("\"remark\":\"why\""));
        // Every request that reached the server, the batch included, carried a device header with
        // mobile_id.
        assertTrue(StandInServer.devices().stream().allMatch(device -> device.contains("\"mobile_id\"")));
    }

    @Test
    public void adUploadReachesCashOutServer() {
        // The upload body is expected to be exactly {"lx":"R"} on the cashout/ad/upload path.
        CashOutClient.getOrCreateInstance().uploadAd(new UploadAdParam("R"));
        waitUntil(() -> StandInServer.received().contains("cashout/ad/upload {\"lx\":\"R\"}"));
    }

    @Test
    public void retryInterceptorTriesThreeTimesOnlyWhenThereIsNoAnswer() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // RetryInterceptor comes before the counting interceptor, so each retry passes through the
        // counter once.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor(new RetryInterceptor.Builder()))
                .addInterceptor(chain -> {
                    calls.incrementAndGet();
                    return chain.proceed(chain.request());
                }).build();
        int deadPort;
        // Binding to port 0 and then closing the socket leaves a port where nothing listens, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        try {
            // A refused connection throws IOException; by then the counter shows three tries.
            client.newCall(new Request.Builder().url("http://127.0.0.1:" + deadPort + "/time").build()).execute();
            fail("no server, no answer");
        } catch (IOException expected) {
            assertEquals(3, calls.get());
        }
        // An answer, even "no such endpoint", is not retried.
        calls.set(0);
        // A 404 is an answer, so it comes back after a single try.
        assertEquals(404, client.newCall(new Request.Builder().url("http://127.0.0.1:18080/nope").build()).execute().code());
        assertEquals(1, calls.get());
    }

    @Test
    public void heldEventsWaitForCanStatThenGoOut() {
        // With canStat false, both the direct event and the cache upload must hold off.
        StatisticsManager.canStat.set(false);
        UnityBaseTool.statEvent("held_evt", null, null, null);
        StatCacheHelper.addCache(stat("cached_evt", 1));
        StatCacheHelper.startUploadCacheStat("held");
        settle();
        assertEquals(null, event("held_evt_debug"));
        assertTrue(entries("stat/batch").isEmpty());

        StatisticsManager.canStat.set(true);
        // Once canStat is true, uploadDelayedEvent sends the held event.
        StatisticsManager.uploadDelayedEvent();
        waitUntil(() -> event("held_evt_debug") != null);
        // A new trigger after canStat returns uploads the cached row.
        StatCacheHelper.startUploadCacheStat("free");
        waitUntil(() -> cachedEvents().isEmpty());
    }

    @Test
    public void cacheGoesUpInBatchesOfTwentyAtMostOnceIn180s() {
        // 45 rows at most twenty per batch give 20 + 20 + 5, which the sorted sizes below check.
        for (int i = 0; i < 45; i++) {
            StatCacheHelper.addCache(stat("b" + i, 1000 + i));
        }
        StatCacheHelper.startUploadCacheStat("first");
        waitUntil(() -> cachedEvents().isEmpty() && entries("stat/batch").size() == 3);
        // Sorted, since the batches may arrive in any order.
        List<Integer> sizes = entries("stat/batch").stream().map(body -> JsonParser.parseString(body)
                .getAsJsonObject().getAsJsonArray("log_detail_list").size()).sorted().collect(Collectors.toList());
        assertEquals(List.of(5, 20, 20), sizes);

        StatCacheHelper.addCache(stat("late", 2000));
        // Within 180 s of the last upload a trigger sends nothing: late stays cached and the batch
        // count stays at three.
        StatCacheHelper.startUploadCacheStat("too soon");
        settle();
        assertEquals(List.of("late"), cachedEvents());
        assertEquals(3, entries("stat/batch").size());

        // Moving the last upload time back 181 s passes the 180 s gap, so the next trigger sends
        // late as a fourth batch.
        SharedPreferencesDataManager.getInstance().putLong(StatCacheHelper.KEY_LAST_UPLOAD_STAT_TIME,
                System.currentTimeMillis() - 181_000);
        StatCacheHelper.startUploadCacheStat("later");
        waitUntil(() -> cachedEvents().isEmpty() && entries("stat/batch").size() == 4);
    }

    @Test
    public void cacheGoesUpWhenTheNetworkComesBack() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkChangeReceiver.Companion.registerReceiver(app);
        StatCacheHelper.addCache(stat("while_offline", 1));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A broadcast reporting a disconnected network must not upload, so the row stays cached.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(List.of("while_offline"), cachedEvents());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Once the network is reported as connected, the receiver starts the upload, and one batch
        // goes out.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> cachedEvents().isEmpty() && entries("stat/batch").size() == 1);
        // Unregisters the receiver so it does not react to broadcasts in later tests.
        NetworkChangeReceiver.Companion.unRegisterReceiver(app);
    }

    private static Stat stat(String event, long logTime) {
        Stat stat = new Stat();
        stat.setEvent(event);
        stat.setLogTime(logTime);
        return stat;
    }

    /** Bodies the server received on path. */
    private static List<String> entries(String path) {
        List<String> bodies = new ArrayList<>();
        for (String entry : StandInServer.received()) {
            if (entry.startsWith(path + " ")) {
                // Drops the path and its space, leaving only the body.
                bodies.add(entry.substring(path.length() + 1));
            }
        }
        return bodies;
    }

    /** Index in received() of the stat event called name, or -1. */
    private static int eventAt(String name) {
        List<String> received = StandInServer.received();
        for (int i = 0; i < received.size(); i++) {
            // 11 is the length of "stat/event ", so the substring is the JSON body; the index of
            // the first match is returned.
            if (received.get(i).startsWith("stat/event ") && name.equals(JsonParser.parseString(received.get(i)
                    .substring(11)).getAsJsonObject().get("event").getAsString())) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject event(String name) {
        int at = eventAt(name);
        // Parses the body of the first event with that name, or returns null when there is none.
        return at < 0 ? null : JsonParser.parseString(StandInServer.received().get(at).substring(11)).getAsJsonObject();
    }

    private static List<String> cachedEvents() {
        // Reads the event names straight from the cache table, in the order the helper returns
        // them.
        return StatDbHelper.INSTANCE.getCacheStats().stream().map(CacheStat::getEvent).collect(Collectors.toList());
    }

    /**
     * Waits 500 ms, then idles the main looper so that callbacks posted to it have run before any
     * check.
     */
    private static void settle() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

}
