package com.allevex.busimobile;

import android.widget.EditText;

import com.allevex.helper.KeyInitializer;
import com.allevex.keyboard.usafe.SafeInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J5 to J8, J10: registration, passwords and the personal centre against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    Host host;

    @Before
    public void start() throws Exception {
        host = Host.withServer();
        host.launch();
        host.runFor(Duration.ofMillis(10));
        host.current.findViewById(R.id.buttonEnter).performClick();
        EditText mobile = (EditText) host.until(() -> host.current instanceof MobileAccountLoginActivity, "login")
                .findViewById(R.id.editTextAccountMobile);
        host.until(() -> KeyInitializer.aesKeyReady && mobile.isEnabled(), "app check passed");
    }

    @After
    public void stop() {
        host.server.stop();
    }

    private boolean dialogShows() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private void register(String phone) {
        host.current.findViewById(R.id.textViewRegister).performClick();
        host.until(() -> host.current instanceof MobileAccountNewUserRegisteActivity, "registration");
        ((EditText) host.current.findViewById(R.id.editTextMobile)).setText(phone);
        host.current.findViewById(R.id.textViewRequestAuthCode).performClick();
        host.until(() -> host.server.store().smsCode(phone) != null || dialogShows(), "SMS code");
    }

    private void typePasswords(int first, String password, int second, String confirm) {
        host.current.findViewById(first).performClick();
        host.typeKeys(host.current.findViewById(R.id.safeKeyboardView), password);
        host.current.findViewById(second).performClick();
        host.typeKeys(host.current.findViewById(R.id.safeKeyboardView), confirm);
    }

    @Test
    public void newUserRegistersSetsPasswordAndReachesHomePage() {
        register("13900000001");
        ((EditText) host.current.findViewById(R.id.editTextSMAuthCode)).setText(host.server.store().smsCode("13900000001"));
        host.current.findViewById(R.id.linearLayoutCheck).performClick();
        host.current.findViewById(R.id.buttonNext).performClick();
        host.until(() -> host.current instanceof SetupMobileLoginPwdActivity, "password setup");

        typePasswords(R.id.safeInputViewPwd, "135790", R.id.safeInputViewConfirmPwd, "135790");
        host.current.findViewById(R.id.buttonOK).performClick();
        host.until(() -> host.current instanceof MobileAccountHomePageActivity, "home page");
        assertEquals("135790", host.server.store().account("13900000001").password);
    }

    @Test
    public void registeredNumberIsOfferedLogin() {
        host.server.store().addAccount("13900000002", "135790");
        register("13900000002");
        assertTrue(dialogShows());
    }
}
