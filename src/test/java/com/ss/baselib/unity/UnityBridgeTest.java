/*
 * Exercises MainActivity's start-up and the static UnityTool calls the game makes under
 * Robolectric: the rate dialog, app sharing, notch height, network time, zone-adjusted local time
 * and level analytics. Tests that need a live host start the activity through startUnity, and they
 * drain the main looper with idle before asserting, because the dialog and the splash removal run
 * as posted work. The Unity activity held by BaseLibApp, SharedPreferencesDataManager and
 * FirebaseAnalytics.events live outside each test, so a test that depends on one of them sets or
 * clears it first.
 */
package com.ss.baselib.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.FrameLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ss.baselib.BaseLibApp;
import com.ss.baselib.MainActivity;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;
import com.ss.baselib.base.unity.UnityBaseTool;
import com.ss.baselib.base.unity.UnityTool;
import com.unity3d.player.j;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The Unity activity's start and the bridge the game calls, as the game uses them. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    /**
     * Runs the tasks waiting on the main looper, so posted work such as showing a dialog or
     * removing the splash has happened before the asserts read the state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() drives create, start, resume and visible; the extra idle lets the start-up work
     * posted by those steps finish too.
     */
    private static MainActivity startUnity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void staticSplashCoversPlayerUntilItsFirstViewGoes() {
        // Only create() runs here, so the player's children can be read before the later lifecycle
        // steps remove them.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // After create, the player must hold a j at index 0 and the splash FrameLayout at index 1.
        ViewGroup player = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, player.getChildCount());
        assertTrue(player.getChildAt(0) instanceof j);
        View splash = player.getChildAt(1);
        assertTrue(splash instanceof FrameLayout);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().height);

        // The player removes its placeholder once it is on screen; the splash goes with it.
        controller.start().resume().visible();
        idle();
        // A count of 0 shows the j child left as well, and the null parent shows the splash was
        // detached, not just hidden.
        assertEquals(0, player.getChildCount());
        assertNull(splash.getParent());
    }

    @Test
    public void rateDialogOpensOnUnityActivityAndTellsTheChoice() {
        // The one-argument overload has to find the started activity itself; the base-context
        // check proves the dialog was built on it.
        MainActivity activity = startUnity();
        List<Boolean> heard = new ArrayList<>();

        UnityTool.showRateDialog(heard::add);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        // The overload that takes the activity directly must behave the same; its negative button
        // reports false.
        UnityTool.showRateDialog(activity, heard::add);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Each choice reaches the listener once and in click order: true first, then false.
        assertEquals(List.of(true, false), heard);
    }

    @Test
    public void rateDialogWithoutActivityAnswersFalseOnce() {
        // With no Unity activity there is nothing to host a dialog, yet the listener must still be
        // answered.
        BaseLibApp.setUnityActivity(null);
        List<Boolean> heard = new ArrayList<>();

        UnityTool.showRateDialog(heard::add);
        idle();
        assertEquals(List.of(false), heard);
        // The false answer comes without any dialog being built.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void shareAppOpensChooserWithTheText() {
        startUnity();
        UnityTool.shareApp("Come play with me");

        // The chooser must wrap a plain-text ACTION_SEND whose EXTRA_TEXT is the game's text
        // unchanged.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Come play with me", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notchHeightIsTheCutoutsHeightOrZero() {
        MainActivity activity = startUnity();
        // Before any cutout exists, the height is 0.
        assertEquals(0, UnityTool.getNotchHeight());

        // No Robolectric API puts a cutout into a window's insets; set it in the window's insets
        // state, where the window manager delivers it, and drop the insets cached before.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(110, 0, 210, 80), null, null);
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        root.getInsetsController().getState().setDisplayCutout(cutout);
        ReflectionHelpers.setField(root, "mLastWindowInsets", null);
        assertEquals(80, UnityTool.getNotchHeight());
    }

    @Test
    public void netTimeRunsOnFromTheServerClock() {
        // The server answered an hour ahead of this device, a minute ago.
        long now = System.currentTimeMillis();
        // Server stamp now+3,540,000 ms, taken at local now−60,000 ms; adding the 60,000 ms
        // elapsed gives now+3,600,000.
        SharedPreferencesDataManager.getInstance().putLong("key_net_timestamp", now - 60_000L + 3_600_000L);
        SharedPreferencesDataManager.getInstance().putLong("key_local_timestamp", now - 60_000L);

        long net = UnityTool.getNetTimeStamp();
        long expected = System.currentTimeMillis() + 3_600_000L;
        // The 2,000 ms window absorbs the time between the two currentTimeMillis calls.
        assertTrue("net " + net + " expected about " + expected, Math.abs(net - expected) < 2_000L);
    }

    @Test
    public void localTimeUsesTheZoneSetByTheGame() {
        // One instant inside New York's daylight saving and one outside it, so a fixed offset
        // would fail.
        long summer = 1_720_000_000_000L; // July 2024
        long winter = 1_705_000_000_000L; // January 2024
        UnityBaseTool.setTimeZone("Asia/Tokyo");
        assertEquals(summer + 9 * 3_600_000L, UnityTool.getLocalTimeStamp(summer));

        UnityBaseTool.setTimeZone("America/New_York");
        // The offset follows the zone rules at that instant: 1,720,000,000,000 − 14,400,000 =
        // 1,719,985,600,000.
        assertEquals(summer - 4 * 3_600_000L, UnityTool.getLocalTimeStamp(summer));
        assertEquals(winter - 5 * 3_600_000L, UnityTool.getLocalTimeStamp(winter));
    }

    @Test
    public void arriveLevelLogsOnlyConfiguredLevels() {
        // events outlives each test, so it is emptied before anything is counted.
        FirebaseAnalytics.events.clear();
        // Level 11 must log nothing while level 50 logs alluser_level_50, so only chosen levels
        // produce an event.
        UnityTool.arriveLevel(11);
        assertEquals(List.of(), FirebaseAnalytics.events);

        UnityTool.arriveLevel(50);
        assertEquals(List.of("alluser_level_50"), FirebaseAnalytics.events);
    }
}
