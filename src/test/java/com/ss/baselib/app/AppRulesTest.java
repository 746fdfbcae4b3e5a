/*
 * Robolectric checks of start-up helper rules. They cover the one-second double-click guard,
 * manifest meta-data reads by type, the update-user test that compares first and current version
 * code, install-day counting from the stored first open time, and first-day ad milestones reported
 * to FirebaseAnalytics.events. Each test sets the preferences, shadow clock or package info it
 * needs before asserting.
 */
package com.ss.baselib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ss.baselib.BaseLibApp;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;
import com.ss.baselib.base.stat.util.StatAppUtil;
import com.ss.baselib.base.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The rules the start's helpers carry. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
    /**
     * 86,400,000 ms. The trailing L makes the last multiplication long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void fastDoubleClickRejectsCallsWithinOneSecondOfTheLastAcceptedOne() {
        // The last accepted time outlives the test; start past it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // Timeline from t: accepted at t, rejected at t, rejected at t+600, accepted at t+1000.
        // Only an accepted call moves the reference time.
        assertFalse(AppUtils.isFastDoubleClick());
        assertTrue(AppUtils.isFastDoubleClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertTrue(AppUtils.isFastDoubleClick());
        // 1000 ms after the accepted call, although only 400 ms after the rejected one.
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        assertFalse(AppUtils.isFastDoubleClick());
    }

    @Test
    public void metaDataIsReadByTypeAndNumbersAlsoAsText() {
        BaseLibApp app = BaseLibApp.getApp();
        assertEquals("max_inter_unit", AppUtils.getAppMetaDataString(app, "MaxInterAdId"));
        // A manifest value of digits is stored as a number; it still reads as text.
        assertEquals("10182906", AppUtils.getAppMetaDataString(app, "BigoAdAppId"));
        // Missing keys read as the empty string for text and as false for booleans.
        assertEquals("", AppUtils.getAppMetaDataString(app, "NoSuchKey"));
        assertTrue(AppUtils.getAppMetaDataBoolean(app, "InterAdJoinFc"));
        assertFalse(AppUtils.getAppMetaDataBoolean(app, "NoSuchKey"));
    }

    @Test
    public void updateUserIsOneWhoseFirstVersionDiffersFromTheCurrent() {
        BaseLibApp app = BaseLibApp.getApp();
        SharedPreferencesDataManager spdm = SharedPreferencesDataManager.getInstance();
        // The installed app starts at version 1. Setting versionCode to 2 turns it into an update
        // user, and after initFirstData the first version reads 1.
        assertFalse(spdm.isUpdateUser());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertTrue(spdm.isUpdateUser());
        spdm.initFirstData();
        assertEquals(1, spdm.getKeyFirstVersionCode());

        // A fresh install of version 2 is no update user, also before its first data is stored.
        app.getSharedPreferences("baselib_stat", 0).edit().clear().commit();
        assertFalse(spdm.isUpdateUser());
        spdm.initFirstData();
        assertEquals(2, spdm.getKeyFirstVersionCode());
        assertFalse(spdm.isUpdateUser());
    }

    @Test
    public void installDaysCountFromTheFirstOpen() {
        SharedPreferencesDataManager spdm = SharedPreferencesDataManager.getInstance();
        long now = System.currentTimeMillis();
        // A first open time of -1 makes getInstallDays store the current time and count day 1.
        spdm.putLong("key_first_open_time", -1);
        assertEquals(1, StatAppUtil.getInstallDays());
        assertTrue(spdm.getLong("key_first_open_time", -1) >= now);

        // A first open one day and one second ago gives day 2.
        spdm.putLong("key_first_open_time", now - DAY - 1000);
        assertEquals(2, StatAppUtil.getInstallDays());
        // Calendar days (UTC+8): one millisecond before today began is yesterday.
        long todayStart = now - (now + 8 * 3600 * 1000L) % DAY;
        spdm.putLong("key_first_open_time", todayStart - 1);
        // One ms before today began: getInstallDays still counts 1, but the calendar-based
        // getInstallRawDay gives 2 and isSecRetention holds. At exactly todayStart, the raw day is
        // 1.
        assertEquals(1, StatAppUtil.getInstallDays());
        assertEquals(2, StatAppUtil.getInstallRawDay());
        assertTrue(StatAppUtil.isSecRetention());
        spdm.putLong("key_first_open_time", todayStart);
        assertEquals(1, StatAppUtil.getInstallRawDay());
        assertFalse(StatAppUtil.isSecRetention());
    }

    @Test
    public void adShowsOfBothKindsCountTowardsTheFirstDayAdEvents() {
        SharedPreferencesDataManager spdm = SharedPreferencesDataManager.getInstance();
        FirebaseAnalytics.events.clear();
        // newuser_day1_ad is "5|10|20": the fifth ad seen, whatever its kind, is reported.
        for (int i = 0; i < 3; i++) {
            spdm.increaseInterAdShowTimes();
            spdm.increaseRewardAdShowTimes();
        }
        assertEquals(1, FirebaseAnalytics.events.stream().filter(e -> e.startsWith("newuser_day1_ad_")).count());
        assertTrue(FirebaseAnalytics.events.contains("newuser_day1_ad_5"));
    }
}
