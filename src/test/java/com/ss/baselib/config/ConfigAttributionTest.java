/*
 * Checks that values fetched at app start reach the getters the game calls: ad entrances, the shot
 * config and attribution. It also checks that email and feedback report success or failure to
 * their listeners. Before the server starts, reflection points it at a temp copy of its data file,
 * so a test can edit the data and rerun startServices without touching the file in the repo.
 * waitFor polls by sleeping only, without idling the main looper. receivedWith searches the server
 * log by path and by body fragments.
 */
package com.ss.baselib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.baselib.BaseLibApp;
import com.ss.baselib.attribution.AdTrackingHelper;
import com.ss.baselib.base.netConfig.AdConfigManager;
import com.ss.baselib.base.netConfig.EmailManager;
import com.ss.baselib.base.netConfig.FeedbackManager;
import com.ss.baselib.base.unity.UnityBaseTool;
import com.ss.baselib.base.unity.UnityTool;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * The app's start fetches against the stand-in server, which answers from a temp copy of
 * stubs/server/data.json so that a test may change the data.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigAttributionTest {
    /**
     * The temp copy the server reads for this class; a test that edits it writes the original text
     * back.
     */
    private static Path data;
    /**
     * The server's static dataFile field, kept so that teardown can point it back at the repo
     * file.
     */
    private static Field dataFile;

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempFile("standin-data", ".json");
        // REPLACE_EXISTING is needed because createTempFile has already made the file, and a plain
        // copy would refuse to overwrite it.
        Files.copy(Paths.get("stubs/server/data.json"), data, StandardCopyOption.REPLACE_EXISTING);
        dataFile = StandInServer.class.getDeclaredField("dataFile");
        dataFile.setAccessible(true);
        // This must be set before start, so the app's first fetches read the copy.
        dataFile.set(null, data.toString());
        StandInServer.start(18080);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandInServer.stop();
        // Restores the default path, because the field is static and other test classes read the
        // repo data through it.
        dataFile.set(null, "stubs/server/data.json");
        Files.deleteIfExists(data);
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 150 tries, 100 ms apart (about 15 s), before the final assert names what failed.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static boolean receivedWith(String path, String... parts) {
        for (String entry : StandInServer.received()) {
            // The path must be followed by a space, so "stat/event" cannot match a longer path.
            // Then every part must appear in the same entry, and the first entry that holds them
            // all returns true.
            boolean all = entry.startsWith(path + " ");
            for (String part : parts) {
                all &= entry.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void closingAnEntranceInTheDataTurnsItsAdsOffAtTheNextStart() throws Exception {
        AdConfigManager config = AdConfigManager.getInstance();
        // level_end is open as the data stood at app start.
        assertTrue(config.isConfigOpen("level_end"));
        String json = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        // This is an exact text replacement. The assert after it fails if the data's formatting
        // changes and nothing gets replaced.
        String closed = json.replace("{\"entrance\": \"level_end\", \"open\": true}",
                "{\"entrance\": \"level_end\", \"open\": false}");
        assertFalse("data.json lists level_end as open", closed.equals(json));
        Files.write(data, closed.getBytes(StandardCharsets.UTF_8));
        try {
            // Reruns the start fetches against the edited data.
            BaseLibApp.getApp().startServices();
            waitFor("level_end closed", () -> !config.isConfigOpen("level_end"));
            assertTrue(config.isConfigOpen("revive"));
            // An entrance that the config does not list counts as open.
            assertTrue("an entrance the config does not list stays open", config.isConfigOpen("not_listed"));
        } finally {
            // Puts the data back so that later tests see level_end open again.
            Files.write(data, json.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void shotConfigValuesComeBackFromUnityToolGetters() throws Exception {
        // A true cashoutTipsSwitch shows the shot config has been saved; the other getters are
        // read only after that.
        waitFor("shot config saved", UnityTool::cashoutTipsSwitch);
        assertEquals("3|5|10|20", UnityTool.levelConfig());
        assertEquals("0.3|0.5|1.0", UnityTool.AdProbConfig());
        assertEquals("https://play.google.com/store/apps/details?id=com.ss.baselib", UnityTool.getShareLink());
        assertEquals("api.bigo.example.com", UnityTool.getKeyConfiguredValue("bigo_host_ru"));
        // An unknown key yields an empty string, not null.
        assertEquals("", UnityTool.getKeyConfiguredValue("no_such_key"));
        assertTrue(UnityBaseTool.isBonusShow());
    }

    @Test
    public void attributionEndsInUnityGettersAndTheNextEvent() throws Exception {
        // Starts the attribution fetch; the wait then polls mediaSource until the saved value
        // matches.
        AdTrackingHelper.init();
        waitFor("attribution saved", () -> "ByteDance Global - Android".equals(UnityBaseTool.mediaSource()));
        // tiktok's label, and the campaign name without its "(v2)" tail
        assertEquals("Summer Sale", UnityBaseTool.adCampaign());
        assertEquals("cr-7", UnityBaseTool.adCreativeId());

        // The event should go out carrying the saved attribution fields, which are checked as
        // fragments of one logged body.
        UnityBaseTool.uploadTenjinEvent("tenjin_level_5");
        waitFor("event with attribution", () -> receivedWith("stat/event", "tenjin_level_5",
                "\"media_source\":\"ByteDance Global - Android\"", "\"ad_campaign\":\"Summer Sale\"",
                "cmp-1001", "tj-5f2c9a"));
    }

    /**
     * Sends both requests at once. Each listener adds one line to a blocking queue, so the test
     * thread can wait for the callbacks with a timeout.
     */
    private static BlockingQueue<String> sendEmailAndFeedback() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        UnityTool.email("mail from test", new EmailManager.EmailResponseListener() {
            @Override
            public void onSuccess() {
                heard.add("email ok");
            }

            @Override
            public void onFailure(String msg) {
                heard.add("email failed");
            }
        });
        UnityTool.feedback("feedback from test", new FeedbackManager.FeedbackListener() {
            @Override
            public void onSuccess() {
                heard.add("feedback ok");
            }

            @Override
            public void onFailure(String msg) {
                heard.add("feedback failed");
            }
        });
        return heard;
    }

    private static String heardBoth(BlockingQueue<String> heard) throws InterruptedException {
        // Waits up to 15 s for each answer; a missing answer becomes "null" through
        // String.valueOf.
        String first = String.valueOf(heard.poll(15, TimeUnit.SECONDS));
        String second = String.valueOf(heard.poll(15, TimeUnit.SECONDS));
        // The order of arrival is not fixed, so the email result is always put first, giving, for
        // example, "email ok, feedback ok".
        return first.startsWith("email") ? first + ", " + second : second + ", " + first;
    }

    @Test
    public void emailAndFeedbackArriveAndTheListenersHearSuccess() throws Exception {
        assertEquals("email ok, feedback ok", heardBoth(sendEmailAndFeedback()));
        assertTrue(receivedWith("email", "mail from test"));
        assertTrue(receivedWith("feedback", "feedback from test"));
    }

    @Test
    public void withTheServerDownTheListenersHearFailure() throws Exception {
        // With the server stopped, both calls must fail. The finally block restarts the server for
        // the remaining tests.
        StandInServer.stop();
        try {
            assertEquals("email failed, feedback failed", heardBoth(sendEmailAndFeedback()));
        } finally {
            StandInServer.start(18080);
        }
    }
}
