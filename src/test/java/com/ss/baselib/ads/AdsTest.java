/*
 * Robolectric tests of the ad flow as the game drives it through UnityTool. Each test resets the
 * process-wide ad state, builds MainActivity, runs the main looper's clock past the delayed SDK
 * start, then calls an ad entry and records what the game callback heard. StandInServer runs on
 * port 18080 for the whole class; it supplies the entrances and records what it receives. Results
 * are read from the heard list, FirebaseAnalytics.events, the activity's content view and
 * ShadowDialog.
 */
package com.ss.baselib.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ss.baselib.MainActivity;
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil;
import com.ss.baselib.base.ad.applovin.ApplovinConfig;
import com.ss.baselib.base.ad.applovin.tool.AppLovinInterstitialAd;
import com.ss.baselib.base.ad.applovin.tool.ApplovinOpenAdTool;
import com.ss.baselib.base.ad.applovin.tool.ApplovinRewardAd;
import com.ss.baselib.base.ad.applovin.tool.bigo.BigoAdManager;
import com.ss.baselib.base.ad.applovin.tool.bigo.BigoInterAdTool;
import com.ss.baselib.base.ad.applovin.tool.bigo.BigoRewardAdTool;
import com.ss.baselib.base.netConfig.AdConfigManager;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;
import com.ss.baselib.base.unity.UnityTool;
import com.ss.baselib.base.util.AppUtils;
import com.ss.baselib.feature.widget.dialog.LoadingDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/** The game's ad calls through UnityTool, after MainActivity has started the ad SDKs. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /** Entrances of stubs/server/data.json: one open, one closed. */
    private static final String OPEN = "revive";
    private static final String CLOSED = "reward_closed";

    /**
     * Callback results in arrival order: "shown,count" for rewards and "shown" for interstitials.
     * JUnit makes a new instance for each test, so the list starts empty every time.
     */
    private final List<String> heard = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class and shared by all its tests.
        StandInServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** The ad objects are process-wide and outlive Robolectric's per-test application. */
    @Before
    public void freshAds() throws Exception {
        // The names must match the private static fields exactly. After a rename, getDeclaredField
        // throws NoSuchFieldException, and every test fails in this setup method.
        setStatic(ApplovinAdUtil.class, "applovinRewardTool", null);
        setStatic(ApplovinAdUtil.class, "applovinInterTool", null);
        setStatic(ApplovinAdUtil.class, "applovinBannerTool", null);
        setStatic(ApplovinAdUtil.class, "bannerShown", false);
        setStatic(AppUtils.class, "sLastClickTime", 0L);
        BigoAdManager.INSTANCE.setInterAdTool(null);
        BigoAdManager.INSTANCE.setRewardAdTool(null);
        BigoAdManager.INSTANCE.setOpenAdTool(null);
        // The debuggable test build would send every user to Bigo; the country decides here.
        BigoAdManager.INSTANCE.setTestBigoAd(false);
        // Without this reset, noAdBeforeTheSdkStart would find the flag left true by an earlier
        // test and fail its assertFalse.
        ApplovinConfig.INSTANCE.setInitialized(false);
        // events is a static list, so it is cleared here before lastImpression and the first-day
        // checks read it.
        FirebaseAnalytics.events.clear();
        // The ru tests call country again before start(), and they then expect Bigo tools to
        // exist.
        country("us");
    }

    @Test
    public void rewardOnOpenEntrancePlaysAndRewards() {
        start();
        UnityTool.showRewardAD(true, OPEN, this::reward);
        idle(100);
        assertEquals(List.of("true,1"), heard);
    }

    @Test
    public void rewardOnClosedEntranceClosesAtOnce() {
        start();
        // Polls until the entrance config has arrived, since only then can CLOSED be seen as
        // closed. The real sleeps inside waitUntil give the request's threads time to finish.
        waitUntil(() -> !AdConfigManager.getInstance().isConfigOpen(CLOSED));
        UnityTool.showRewardAD(true, CLOSED, this::reward);
        // idle() with no duration runs only tasks already due. The close therefore has to come
        // without any delay, leaving "false,0".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("false,0"), heard);
    }

    @Test
    public void rewardNotReadyShowsLoadingDialogAndRetriesAfter5s() {
        start();
        ApplovinAdUtil.INSTANCE.getRewardTool().setRevenue(0); // as right after a show
        UnityTool.showRewardAD(true, OPEN, this::reward);
        // At 4900 ms the 5 s retry has not run yet: the LoadingDialog is up and the callback has
        // stayed silent.
        idle(4900);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);
        assertTrue(dialog.isShowing());
        assertTrue(heard.isEmpty());
        // 4900 + 200 = 5100 ms passes the 5000 ms retry, which dismisses the dialog and plays the
        // ad.
        idle(200);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("true,1"), heard);
    }

    @Test
    public void retryStillNotReadyClosesWithoutReward() {
        start();
        ApplovinRewardAd tool = ApplovinAdUtil.INSTANCE.getRewardTool();
        tool.setRevenue(0);
        UnityTool.showRewardAD(true, OPEN, this::reward);
        // Timeline: the reload lands within the first 1000 ms, the revenue is zeroed again, and
        // 1000 + 4100 = 5100 ms passes the retry. The retry finds the ad not ready and reports
        // "false,0".
        idle(1000);
        tool.setRevenue(0); // the reload came, but the ad is still not ready at the retry
        idle(4100);
        assertEquals(List.of("false,0"), heard);
    }

    @Test
    public void cancellingTheLoadingDialogClosesOnceAndSkipsTheRetry() {
        start();
        ApplovinAdUtil.INSTANCE.getRewardTool().setRevenue(0);
        UnityTool.showRewardAD(true, OPEN, this::reward);
        idle(100);
        // cancel() goes through LoadingDialog's onCancel, unlike dismiss(). The following 6000 ms
        // pass the 5 s retry, and a single "false,0" shows the retry did not report a second time.
        ShadowDialog.getLatestDialog().cancel();
        idle(6000);
        assertEquals(List.of("false,0"), heard);
    }

    @Test
    public void interstitialPlaysAndUploadsTheClose() throws Exception {
        start();
        waitUntil(() -> SharedPreferencesDataManager.getInstance().getBoolean("shot_cashout_tips", false));
        UnityTool.showFullVideoAD(true, "level_end", this::inter);
        idle(100);
        assertEquals(List.of("true"), heard);
        // The upload goes out asynchronously, so the test polls the server's log for an ad/upload
        // entry whose body has "lx":"I".
        waitUntil(() -> StandInServer.received().stream()
                .anyMatch(e -> e.contains("ad/upload") && e.contains("\"lx\":\"I\"")));
        // The next ad loaded right after the close and is still ready ten seconds after the show.
        Thread.sleep(10_500);
        // Thread.sleep passes real time, not looper time, so readiness is checked after ten
        // seconds of wall-clock time.
        assertTrue(ApplovinAdUtil.INSTANCE.getInterTool().isAdReady());
    }

    @Test
    public void openAdShowsOverABlackCoverThatComesBackOnTheNextAttach() {
        MainActivity activity = start();
        // Puts the first open two days back before the open ad is asked to show.
        SharedPreferencesDataManager.getInstance().putLong("key_first_open_time",
                System.currentTimeMillis() - Duration.ofDays(2).toMillis());
        // A new tool on max_open_unit, built apart from the tools the SDK start made.
        ApplovinOpenAdTool tool = new ApplovinOpenAdTool("max_open_unit");
        idle(100);
        // Setting the cold-start entrance leads to the show. A stored show time above zero proves
        // it happened.
        tool.setEntrance(ApplovinConfig.coldStartValue);
        idle(100);
        assertTrue(SharedPreferencesDataManager.getInstance().getLong("key_open_ad_show_time", 0) > 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The cover is taken as the last child of android.R.id.content. It is INVISIBLE after the
        // show, and attachOverlay makes it VISIBLE again.
        View cover = content.getChildAt(content.getChildCount() - 1);
        assertTrue(cover instanceof RelativeLayout);
        assertEquals(View.INVISIBLE, cover.getVisibility());
        tool.attachOverlay();
        assertEquals(View.VISIBLE, cover.getVisibility());
    }

    @Test
    public void bannerAttachesAtTheBottomAndGoesOnHide() {
        MainActivity activity = start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        UnityTool.showBannerAds("main_banner");
        idle(100);
        // The banner must be the content frame's last child, with bottom-center gravity.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof MaxAdView);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertTrue(UnityTool.getBannerHeight() > 0);
        UnityTool.hideBannerAds();
        idle(100);
        // An index of -1 means hideBannerAds removed the view rather than just hiding it.
        assertEquals(-1, content.indexOfChild(banner));
    }

    @Test
    public void ruUserGetsBigoAndTheHigherRevenueWins() {
        country("ru");
        start();
        // With country ru, start() is expected to leave both Bigo tools in place and the Bigo
        // interstitial ready.
        BigoInterAdTool bigo = BigoAdManager.INSTANCE.findInterAdTool();
        assertNotNull(bigo);
        assertNotNull(BigoAdManager.INSTANCE.findRewardAdTool());
        assertTrue(bigo.isAdReady());

        // Bigo pays more: Bigo plays, the AppLovin tool is rebuilt.
        AppLovinInterstitialAd max = ApplovinAdUtil.INSTANCE.getInterTool();
        // Bigo's bid is twice AppLovin's; for example, AppLovin 0.5 gives Bigo 1.0.
        bigo.setRevenue(max.getRevenue() * 2);
        UnityTool.showFullVideoAD(true, "level_end", this::inter);
        idle(100);
        assertEquals(List.of("true"), heard);
        assertTrue(lastImpression().contains("ad_platform=bigo"));
        assertNotSame(max, ApplovinAdUtil.INSTANCE.getInterTool());

        // AppLovin pays more: AppLovin plays and stays, Bigo is released and loads again.
        idle(1100);
        max = ApplovinAdUtil.INSTANCE.getInterTool();
        assertTrue(max.isAdReady());
        // For example, AppLovin 1.0 against Bigo 0.5.
        bigo.setRevenue(max.getRevenue() / 2);
        UnityTool.showFullVideoAD(true, "level_end", this::inter);
        idle(100);
        assertEquals(List.of("true", "true"), heard);
        assertTrue(lastImpression().contains("ad_platform=applovin"));
        assertSame(max, ApplovinAdUtil.INSTANCE.getInterTool());
        assertTrue(bigo.isAdReady());
    }

    @Test
    public void ruRewardWithBigoNotReadyGoesToAppLovinUnchanged() {
        country("ru");
        start();
        BigoRewardAdTool bigo = BigoAdManager.INSTANCE.findRewardAdTool();
        // release() leaves the Bigo reward tool not ready, so no comparison is made and the
        // AppLovin tool object is kept.
        bigo.release();
        ApplovinRewardAd max = ApplovinAdUtil.INSTANCE.getRewardTool();
        UnityTool.showRewardAD(true, OPEN, this::reward);
        idle(100);
        assertEquals(List.of("true,1"), heard);
        assertSame(max, ApplovinAdUtil.INSTANCE.getRewardTool());
        assertTrue(lastImpression().contains("ad_platform=applovin"));
    }

    @Test
    public void tieGoesToBigo() {
        country("ru");
        start();
        BigoRewardAdTool bigo = BigoAdManager.INSTANCE.findRewardAdTool();
        // With equal revenues, the impression must name bigo: a tie does not go to AppLovin.
        bigo.setRevenue(ApplovinAdUtil.INSTANCE.getRewardTool().getRevenue());
        UnityTool.showRewardAD(true, OPEN, this::reward);
        idle(100);
        assertEquals(List.of("true,1"), heard);
        assertTrue(lastImpression().contains("ad_platform=bigo"));
    }

    @Test
    public void fifthAdOfANewUsersFirstDayGoesToFirebase() {
        start();
        // Five reward shows, each followed by 1100 ms so the next ad can load. The fifth show on
        // the first day produces newuser_day1_ad_5.
        for (int i = 0; i < 5; i++) {
            UnityTool.showRewardAD(true, OPEN, this::reward);
            idle(1100);
        }
        assertEquals(5, heard.size());
        assertTrue(FirebaseAnalytics.events.contains("newuser_day1_ad_5"));
    }

    @Test
    public void noAdBeforeTheSdkStart() {
        // Only 100 ms of looper time pass, well short of the delayed SDK start. The reward call
        // therefore finds no tool, and the game hears nothing.
        Robolectric.buildActivity(MainActivity.class).setup();
        UnityTool.showRewardAD(true, OPEN, this::reward);
        idle(100);
        assertFalse(ApplovinConfig.INSTANCE.isInitialized());
        assertTrue(heard.isEmpty());
        assertNull(ApplovinAdUtil.INSTANCE.getRewardTool());
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3000); // past the 2.5 s delayed SDK start, its callbacks and the first loads
        return activity;
    }

    private void reward(boolean shown, int count) {
        heard.add(shown + "," + count);
    }

    private void inter(boolean shown) {
        heard.add(String.valueOf(shown));
    }

    /**
     * Scans newest first and returns the empty string when no ad_impression event exists, so the
     * contains checks fail rather than throw.
     */
    private static String lastImpression() {
        List<String> events = FirebaseAnalytics.events;
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).startsWith("ad_impression")) {
                return events.get(i);
            }
        }
        return "";
    }

    private static void country(String country) {
        // Stored before start(), so it is in place when the SDK start runs.
        SharedPreferencesDataManager.getInstance().putString("key_user_country", country);
    }

    private static void idle(long millis) {
        // Advances the looper's clock and runs the tasks due in that span. It does not wait for
        // pool threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitUntil(BooleanSupplier done) {
        // Up to 100 rounds of 50 ms looper time plus 50 ms real sleep, about 5 s of wall time,
        // before the assertion fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that class itself, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
