package com.ss.baselib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ss.baselib.BaseLibApp;
import com.ss.baselib.MainActivity;
import com.ss.baselib.base.stat.StatisticsManager;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;
import com.ss.baselib.base.unity.UnityTool;
import com.ss.baselib.base.util.AppUtils;
import com.ss.baselib.base.util.TaskManager;
import com.ss.baselib.base.util.TimeUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * The app start as a new user meets it: Robolectric creates BaseLibApp on first use, with the
 * stand-in server running.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {
    private static final String ANDROID_ID = "a1b2c3d4e5f60718";

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void firstLaunchThenSecondLaunch() throws Exception {
        // No GAID under Robolectric (no Play services), so the Android id is the fallback id.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, ANDROID_ID);
        int seen = StandInServer.received().size();
        long before = System.currentTimeMillis();
        // Keeps the pool busy so the GAID lookup waits and an event can be raised meanwhile.
        CountDownLatch hold = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            TaskManager.execThreadPoolTask(() -> awaitQuietly(hold));
        }
        // A new process: statistics start anew, as does what they told Firebase.
        Field statistics = StatisticsManager.class.getDeclaredField("mInstance");
        statistics.setAccessible(true);
        statistics.set(null, null);
        FirebaseAnalytics.userProperties.clear();
        BaseLibApp app = (BaseLibApp) RuntimeEnvironment.getApplication();
        SharedPreferencesDataManager spdm = SharedPreferencesDataManager.getInstance();
        SharedPreferences prefs = app.getSharedPreferences("baselib_stat", Context.MODE_PRIVATE);

        // Raised while there is no id yet: held back, then sent with the id, as is the outcome.
        assertTrue(spdm.needGetGaid());
        assertEquals("", spdm.getUUID());
        StatisticsManager.setStatWithInfo("held_event");
        hold.countDown();
        waitUntil(() -> events(seen).containsAll(List.of(
                "held_event_debug " + ANDROID_ID, "get_gaid_result_debug " + ANDROID_ID)));
        assertEquals(1, events(seen).stream().filter(e -> e.startsWith("held_event")).count());
        assertFalse(spdm.needGetGaid());
        assertEquals("", spdm.getString("shot_gaid", null));
        assertEquals(ANDROID_ID, spdm.getUUID());

        // First-run values: version code, first-open time (and Firebase's first_date), one open.
        assertEquals(1, prefs.getInt("key_first_version_code", -1));
        assertFalse(spdm.isUpdateUser());
        long firstOpen = spdm.getLong("key_first_open_time", -1);
        assertTrue(firstOpen >= before && firstOpen <= System.currentTimeMillis());
        assertEquals(TimeUtils.getCurrentDay(), FirebaseAnalytics.userProperties.get("first_date"));
        assertEquals(1, prefs.getInt("key_app_open_times", 0));

        // Net time from the server, and the clock that Unity reads runs on from it.
        assertNetClock(before);

        // The Unity activity registers itself; the tracker follows the resumed Android activity.
        Activity unity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(unity, AppUtils.getWeakActivity(false));
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(unity, AppUtils.getWeakActivity(true));
        assertSame(other, AppUtils.getWeakActivity(false));

        // Second launch after an update, with a wrong stored clock: first-run values stay.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        spdm.putLong("key_net_timestamp", 0);
        spdm.putLong("key_local_timestamp", System.currentTimeMillis());
        long relaunch = System.currentTimeMillis();
        assertTrue(UnityTool.getNetTimeStamp() < before);
        app.onCreate();
        assertEquals(2, prefs.getInt("key_app_open_times", 0));
        assertEquals(1, spdm.getKeyFirstVersionCode());
        assertTrue(spdm.isUpdateUser());
        assertEquals(firstOpen, spdm.getLong("key_first_open_time", -1));
        assertEquals(ANDROID_ID, spdm.getUUID());
        assertNetClock(relaunch);
        assertEquals(1, events(seen).stream().filter(e -> e.startsWith("get_gaid_result")).count());
    }

    /**
     * The server answered after since, and the clock Unity reads is the server's time run on
     * from then: not before it, and not past this JVM's clock, which the server shares.
     */
    private static void assertNetClock(long since) throws InterruptedException {
        SharedPreferencesDataManager spdm = SharedPreferencesDataManager.getInstance();
        waitUntil(() -> spdm.getLong("key_net_timestamp", -1) >= since
                && spdm.getLong("key_local_timestamp", -1) >= spdm.getLong("key_net_timestamp", -1));
        long net = spdm.getLong("key_net_timestamp", -1);
        long unityNow = UnityTool.getNetTimeStamp();
        assertTrue(unityNow >= net && unityNow <= System.currentTimeMillis());
    }

    /** "event mobile_id" of each stat event the server received since index from. */
    private static List<String> events(int from) {
        List<String> events = new ArrayList<>();
        List<String> received = StandInServer.received();
        for (String entry : received.subList(from, received.size())) {
            int space = entry.indexOf(' ');
            if (space > 0 && entry.substring(0, space).endsWith("stat/event")) {
                JsonObject stat = JsonParser.parseString(entry.substring(space + 1)).getAsJsonObject();
                events.add(stat.get("event").getAsString() + " "
                        + (stat.has("mobile_id") ? stat.get("mobile_id").getAsString() : ""));
            }
        }
        return events;
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
