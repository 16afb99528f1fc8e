package com.allevex.busimobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The README's start command: the app under its host, Robolectric. It launches MainActivity from
 * the launcher intent with the stand-in server running, runs the main looper on and prints each
 * screen that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host host = Host.withServer();
        System.out.println("stand-in server at " + host.server.baseUrl());
        host.launch();
        host.runFor(Duration.ofMillis(100));
        System.out.println("screens shown: " + host.shown);
        System.out.println("screen " + host.describe());
        host.runFor(Duration.ofSeconds(4));
        System.out.println("screen " + host.describe());
        host.server.stop();
    }
}
