package com.allevex.busimobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher screen leads through the guide (first run of a version) or the countdown to the login screen. */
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

        host.shown.clear();
        host.launch();
        host.runFor(Duration.ofMillis(10));
        // the spinner's endless animation runs the looper on through the countdown
        List<String> shown = host.shown;
        assertEquals(3, shown.size());
        assertTrue(shown.get(1).startsWith("ActivityLaunch@"));
        assertTrue(shown.get(2).startsWith("MobileAccountLoginActivity@"));
        long launched = Long.parseLong(shown.get(1).split("@")[1]);
        long login = Long.parseLong(shown.get(2).split("@")[1]);
        assertTrue("countdown of 3 s", login - launched >= 3000);
    }
}
