/*
 * Drives the login screen under Robolectric: each test gets a new Host whose server store it seeds
 * with accounts, cards and ads, then works the views and waits on host.until for an activity, a
 * dialog or the server's log of answered requests. start opens the login screen before every test,
 * and stop shuts the server down after it. The static helpers chain together, and the card and
 * account tests reuse them: ready must run before either login helper, because the form stays
 * disabled until the session key exists and the app check has passed.
 */
package com.allevex.busimobile;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.allevex.helper.KeyInitializer;
import com.allevex.stub.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The login screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Set anew in start for each test, so a test never sees another test's store, activities or
     * server log.
     */
    Host host;

    @Before
    public void start() throws Exception {
        host = Host.withServer();
        openLogin(host);
    }

    @After
    public void stop() {
        // Stops the server that Host.withServer started in start.
        host.server.stop();
    }

    @Test
    public void securityStartGetsSessionKeyAndPassesAppCheck() {
        assertEquals(MobileAccountLoginActivity.class, host.current.getClass());
        // KeyInitializer.aesKeyReady is a static flag, so this waits for the session key exchange
        // that launching the app set off.
        host.until(() -> KeyInitializer.aesKeyReady, "session key");
        assertEquals(32, appEnv.getInstance().getDeviceID().length());
        // the app check disables the form and enables it again once the server has accepted it
        EditText mobile = (EditText) host.current.findViewById(R.id.editTextAccountMobile);
        // PhoneIsRegister must appear among the requests the server answered, and the field must
        // be enabled again; either alone could hold before the check has finished.
        host.until(() -> host.server.answered.contains("PhoneIsRegister") && mobile.isEnabled(), "app check passed");
        // No dialog means the security start raised no error.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Launches the app and goes from its guide screen to the login screen. */
    static void openLogin(Host host) {
        // A first launch shows the guide screen, as StartTest checks, and its enter button leads
        // to the login screen; each runFor lets the looper bring up the next activity.
        host.launch();
        host.runFor(Duration.ofMillis(10));
        host.current.findViewById(R.id.buttonEnter).performClick();
        host.runFor(Duration.ofMillis(10));
    }

    static void ready(Host host) {
        EditText mobile = (EditText) host.current.findViewById(R.id.editTextAccountMobile);
        // Both conditions are needed before typing, since the mobile field is disabled while the
        // check is still running.
        host.until(() -> KeyInitializer.aesKeyReady && mobile.isEnabled(), "app check passed");
    }

    static void loginWithPassword(Host host, String phone, String password) {
        ready(host);
        ((EditText) host.current.findViewById(R.id.editTextAccountMobile)).setText(phone);
        // The password is not set as text: clicking the field brings up the safe keyboard, and
        // typeKeys presses its keys one by one.
        host.current.findViewById(R.id.safeInputViewAccPwd).performClick();
        host.typeKeys(host.current.findViewById(R.id.safeKeyboardView), password);
        host.current.findViewById(R.id.buttonAccountLogin).performClick();
    }

    @Test
    public void passwordLoginOpensHomePageAndWrongPasswordIsRefused() {
        // The stored password is 135790; the first try, 135791, differs only in its last digit.
        host.server.store().addAccount("13800000001", "135790");
        loginWithPassword(host, "13800000001", "135791");
        // A refused login shows a dialog and leaves the login activity in place, as the next line
        // checks.
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "refusal");
        assertEquals(MobileAccountLoginActivity.class, host.current.getClass());
        ShadowDialog.getLatestDialog().dismiss();

        ((com.allevex.keyboard.usafe.SafeInputView) host.current.findViewById(R.id.safeInputViewAccPwd)).clearText();
        // The password field was cleared above so that only 135790 goes in on this try.
        loginWithPassword(host, "13800000001", "135790");
        host.until(() -> host.current instanceof MobileAccountHomePageActivity, "home page");
    }

    /** SMS-code login once the security start has passed; the card and account tests log in this way too. */
    static void loginWithSmsCode(Host host, String phone) {
        ready(host);
        // Switches the screen from the password form to the SMS-code form.
        host.current.findViewById(R.id.textViewAuthCodeLogin).performClick();
        ((EditText) host.current.findViewById(R.id.editTextAuthCodeMobile)).setText(phone);
        host.current.findViewById(R.id.textViewRequestAuthCode).performClick();
        ((EditText) host.current.findViewById(R.id.editTextSMAuthCode)).setText(host.smsCode(phone));
        // Lets the looper run briefly after the code is filled in, before login is pressed.
        host.runFor(Duration.ofMillis(10));
        host.current.findViewById(R.id.buttonAuthCodeLogin).performClick();
    }

    @Test
    public void smsCodeLoginOpensHomePage() {
        host.server.store().addAccount("13800000002", "246810");
        loginWithSmsCode(host, "13800000002");
        host.until(() -> host.current instanceof MobileAccountHomePageActivity, "home page");
    }

    @Test
    public void smsCodeLoginOfUnknownNumberOpensPasswordSetup() {
        // No account is added for this number, so the SMS login leads to password setup instead of
        // the home page.
        loginWithSmsCode(host, "13800000003");
        host.until(() -> host.current instanceof SetupMobileLoginPwdActivity, "password setup");
    }

    @Test
    public void homePageListsBoundCardsAndOpensAdPage() {
        host.server.store().addAccount("13800000004", "112233");
        host.server.store().addCard("6225880000001111", "111111", "222222", "88.50");
        // Binding the one card to the account is what makes the home page list exactly one card.
        host.server.store().bind("13800000004", "6225880000001111");
        host.server.store().addAd("http://127.0.0.1:1/ad.png", "http://127.0.0.1:1/ad.html");
        loginWithSmsCode(host, "13800000004");
        host.until(() -> host.current instanceof MobileAccountHomePageActivity, "home page");
        ListView cards = (ListView) host.current.findViewById(R.id.listCardInfo);
        // The list fills only after the app has asked the server, so this waits until the adapter
        // exists and holds the one bound card.
        host.until(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1, "bound card");

        // the fragment tag gives the pager its own id
        ViewPager banner = (ViewPager) host.current.getFragmentManager().findFragmentById(R.id.adboardHomePageBanner).getView();
        // one ad, wrapped by the cyclic pager with a copy at each end
        host.until(() -> {
            // a tap on the banner opens the ad's page once the ad has replaced the default banner
            for (int i = 0; i < banner.getChildCount(); i++) banner.getChildAt(i).performClick();
            // Children are clicked again on every check, because until then the pager may still
            // show the default banner.
            return host.current instanceof WebPageActivity;
        }, "ad page");
        // The web page receives its address under "url" in the "params" bundle, and it must be the
        // ad's page address, not its image.
        assertEquals("http://127.0.0.1:1/ad.html", host.current.getIntent().getBundleExtra("params").getString("url"));
    }

    @Test
    public void heartbeatForcesUserOffWhenLoggedInElsewhere() {
        // addAccount returns the stored account, which is needed below to log the same account in
        // from another device.
        Store.Account account = host.server.store().addAccount("13800000005", "112233");
        loginWithSmsCode(host, "13800000005");
        host.until(() -> host.current instanceof MobileAccountHomePageActivity, "home page");
        // A second login for the same account from "another-device" is what the app's heartbeat
        // has to notice.
        host.server.store().login(account, "another-device");
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "forced-offline dialog");
        assertTrue(host.dialogTexts().contains("当前手机账户已在其他设备登录，您将被迫下线"));
    }
}
