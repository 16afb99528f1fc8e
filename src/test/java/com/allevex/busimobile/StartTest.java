package com.allevex.busimobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: the launcher screen leads through the guide (first run of a version) or the countdown to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunShowsGuideThenLaterRunsCountDownToLogin() {
        Host host = new Host();
        host.launch();
        host.runFor(Duration.ofMillis(10));
        assertEquals(ActivityGuide.class, host.current.getClass());
        host.current.findViewById(R.id.buttonEnter).performClick();
        host.runFor(Duration.ofMillis(10));
        assertEquals(MobileAccountLoginActivity.class, host.current.getClass());

        host.launch();
        host.runFor(Duration.ofMillis(10));
        assertEquals(ActivityLaunch.class, host.current.getClass());
        host.runFor(Duration.ofMillis(1100));
        assertTrue(host.texts().contains("2秒"));
        host.runFor(Duration.ofSeconds(2));
        assertEquals(MobileAccountLoginActivity.class, host.current.getClass());
    }
}
