package com.ss.baselib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import stubs.server.StandInServer;

/**
 * The start: does the host's part under Robolectric. It starts the stand-in server, lets Robolectric
 * create BaseLibApp from the manifest, creates and resumes MainActivity, runs the main looper for a
 * while, and prints the app's log and what the server received. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {
    @BeforeClass
    public static void startServer() throws Exception {
        ShadowLog.stream = System.out;
        StandInServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> unity = Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        unity.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("---- the stand-in server received ----");
        for (String entry : StandInServer.received()) {
            System.out.println(entry);
        }
    }
}
