package com.allevex.busimobile;

import android.widget.EditText;

import com.allevex.helper.KeyInitializer;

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

/** J2 to J4: the login screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    Host host;

    @Before
    public void start() throws Exception {
        host = Host.withServer();
        host.launch();
        host.runFor(Duration.ofMillis(10));
        host.current.findViewById(R.id.buttonEnter).performClick();
        host.runFor(Duration.ofMillis(10));
    }

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void securityStartGetsSessionKeyAndPassesAppCheck() {
        assertEquals(MobileAccountLoginActivity.class, host.current.getClass());
        host.until(() -> KeyInitializer.aesKeyReady, "session key");
        assertEquals(32, appEnv.getInstance().getDeviceID().length());
        // the app check disables the form and enables it again once the server accepts it
        EditText mobile = (EditText) host.current.findViewById(R.id.editTextAccountMobile);
        host.until(() -> !mobile.isEnabled(), "app check sent");
        host.until(mobile::isEnabled, "app check passed");
        assertNull(ShadowDialog.getLatestDialog());
    }

    private void ready() {
        EditText mobile = (EditText) host.current.findViewById(R.id.editTextAccountMobile);
        host.until(() -> KeyInitializer.aesKeyReady && mobile.isEnabled(), "app check passed");
    }

    private void loginWithPassword(String phone, String password) {
        ready();
        ((EditText) host.current.findViewById(R.id.editTextAccountMobile)).setText(phone);
        host.current.findViewById(R.id.safeInputViewAccPwd).performClick();
        host.typeKeys(host.current.findViewById(R.id.safeKeyboardView), password);
        host.current.findViewById(R.id.buttonAccountLogin).performClick();
    }

    @Test
    public void passwordLoginOpensHomePageAndWrongPasswordIsRefused() {
        host.server.store().addAccount("13800000001", "135790");
        loginWithPassword("13800000001", "135791");
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "refusal");
        assertEquals(MobileAccountLoginActivity.class, host.current.getClass());
        ShadowDialog.getLatestDialog().dismiss();

        ((com.allevex.keyboard.usafe.SafeInputView) host.current.findViewById(R.id.safeInputViewAccPwd)).clearText();
        loginWithPassword("13800000001", "135790");
        host.until(() -> host.current instanceof MobileAccountHomePageActivity, "home page");
    }

    private void loginWithSmsCode(String phone) {
        ready();
        host.current.findViewById(R.id.textViewAuthCodeLogin).performClick();
        ((EditText) host.current.findViewById(R.id.editTextAuthCodeMobile)).setText(phone);
        host.current.findViewById(R.id.textViewRequestAuthCode).performClick();
        host.until(() -> host.server.store().smsCode(phone) != null, "SMS code");
        ((EditText) host.current.findViewById(R.id.editTextSMAuthCode)).setText(host.server.store().smsCode(phone));
        host.runFor(Duration.ofMillis(10));
        host.current.findViewById(R.id.buttonAuthCodeLogin).performClick();
    }

    @Test
    public void smsCodeLoginOpensHomePage() {
        host.server.store().addAccount("13800000002", "246810");
        loginWithSmsCode("13800000002");
        host.until(() -> host.current instanceof MobileAccountHomePageActivity, "home page");
    }

    @Test
    public void smsCodeLoginOfUnknownNumberOpensPasswordSetup() {
        loginWithSmsCode("13800000003");
        host.until(() -> host.current instanceof SetupMobileLoginPwdActivity, "password setup");
    }
}
