/*
 * Drives the account screens under Robolectric: registration with an SMS code, password setup,
 * password change and reset, the personal centre, the update page and the agreement dialog.
 * start() opens the login screen and waits until it is ready, using LoginTest, so every test
 * begins there. Tests click views on host.current, type on the secure keyboard, then poll with
 * host.until for the next activity or for a change in the server's store. Many assertions read
 * back what the server stored, so the screens and the server's records are checked together.
 * stop() shuts the server after each test.
 */
package com.allevex.busimobile;

import android.widget.EditText;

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

/** Registration, passwords and the personal centre against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Created anew for each test by start(). It holds the server, the current activity and the
     * helpers that wait and type.
     */
    Host host;

    @Before
    public void start() throws Exception {
        // withServer gives each test its own server and store, so accounts added by one test are
        // not seen by the next.
        host = Host.withServer();
        LoginTest.openLogin(host);
        LoginTest.ready(host);
    }

    @After
    public void stop() {
        host.server.stop();
    }

    private boolean dialogShows() {
        // getLatestDialog is null until a dialog has been created, so it is checked first. A
        // dismissed dialog can still be the latest one, which is why isShowing is also needed.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private void register(String phone) {
        host.current.findViewById(R.id.textViewRegister).performClick();
        // A click only schedules the next activity. until keeps polling until the registration
        // screen is current.
        host.until(() -> host.current instanceof MobileAccountNewUserRegisteActivity, "registration");
        ((EditText) host.current.findViewById(R.id.editTextMobile)).setText(phone);
        host.current.findViewById(R.id.textViewRequestAuthCode).performClick();
        // Either condition ends the wait. A new number gets a code stored on the server, while an
        // already registered number gets a dialog instead, which registeredNumberIsOfferedLogin
        // relies on.
        host.until(() -> host.server.store().smsCode(phone) != null || dialogShows(), "SMS code");
    }

    /**
     * Both secure inputs share one safeKeyboardView. Each input is therefore clicked right before
     * its keys are typed, so the keys go to that input.
     */
    private void typePasswords(int first, String password, int second, String confirm) {
        host.current.findViewById(first).performClick();
        host.typeKeys(host.current.findViewById(R.id.safeKeyboardView), password);
        host.current.findViewById(second).performClick();
        host.typeKeys(host.current.findViewById(R.id.safeKeyboardView), confirm);
    }

    @Test
    public void newUserRegistersSetsPasswordAndReachesHomePage() {
        // The SMS code is read straight from the server's store after register() has waited for it
        // to appear.
        register("13900000001");
        ((EditText) host.current.findViewById(R.id.editTextSMAuthCode)).setText(host.server.store().smsCode("13900000001"));
        // The agreement row is ticked before next is pressed.
        host.current.findViewById(R.id.linearLayoutCheck).performClick();
        host.current.findViewById(R.id.buttonNext).performClick();
        host.until(() -> host.current instanceof SetupMobileLoginPwdActivity, "password setup");

        typePasswords(R.id.safeInputViewPwd, "135790", R.id.safeInputViewConfirmPwd, "135790");
        host.current.findViewById(R.id.buttonOK).performClick();
        host.until(() -> host.current instanceof MobileAccountHomePageActivity, "home page");
        // The store keeps the password as typed, so the test compares it directly with "135790".
        assertEquals("135790", host.server.store().account("13900000001").password);
    }

    @Test
    public void registeredNumberIsOfferedLogin() {
        // The account exists before registration starts. Requesting a code therefore shows a
        // dialog instead of storing a code.
        host.server.store().addAccount("13900000002", "135790");
        register("13900000002");
        assertTrue(dialogShows());
    }

    /**
     * The account must be in the store before loginWithSmsCode runs. The avatar row on the home
     * page then leads to the personal centre.
     */
    private void openPersonalCentre(String phone, String password) {
        host.server.store().addAccount(phone, password);
        LoginTest.loginWithSmsCode(host, phone);
        host.until(() -> host.current instanceof MobileAccountHomePageActivity, "home page");
        host.current.findViewById(R.id.linearLayoutMyIcon).performClick();
        host.until(() -> host.current instanceof PersonalCenterActivity, "personal centre");
    }

    @Test
    public void changeLoginPasswordFromPersonalCentre() {
        openPersonalCentre("13900000003", "135790");
        host.current.findViewById(R.id.linearLayoutModiLogonPwd).performClick();
        host.until(() -> host.current instanceof ModifyMobileLoginPwdActivity, "change password");
        // The old password has its own input. It is typed here before typePasswords fills the new
        // password and its confirmation.
        host.current.findViewById(R.id.safeInputViewOldPwd).performClick();
        host.typeKeys(host.current.findViewById(R.id.safeKeyboardView), "135790");
        typePasswords(R.id.safeInputViewNewPwd, "246800", R.id.safeInputViewNewPwdConfirm, "246800");
        host.current.findViewById(R.id.buttonOK).performClick();
        // No screen is awaited here. The change counts as done once the server's stored password
        // equals the new value.
        host.until(() -> "246800".equals(host.server.store().account("13900000003").password), "new password stored");
    }

    @Test
    public void versionRowOpensUpdatePageWithItsChoices() {
        // The server offers 9.3.0 with forcing off. The update page should therefore let the user
        // skip, with exit hidden.
        host.server.store().setVersion("9.3.0", "9.2.0", false, "新功能");
        openPersonalCentre("13900000004", "135790");
        host.current.findViewById(R.id.linearLayoutVersion).performClick();
        host.until(() -> host.current instanceof com.allevex.updateutils.CheckVersionActivity, "update page");
        // Either check passes: the version may appear as its own text or inside a longer string.
        assertTrue(host.texts().contains("v9.3.0") || host.texts().toString().contains("9.3.0"));
        assertEquals(android.view.View.GONE, host.current.findViewById(R.id.textViewExitApp).getVisibility());
        // Declining returns to the personal centre. Its version row then advertises the newer
        // version.
        host.current.findViewById(R.id.textViewNoUpdate).performClick();
        host.until(() -> host.current instanceof PersonalCenterActivity, "back to personal centre");
        assertTrue(host.texts().contains("新版本v9.3.0可用"));
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() {
        host.server.store().addAccount("13900000005", "135790");
        host.current.findViewById(R.id.textViewForgetPassword).performClick();
        host.until(() -> host.current instanceof ForgetMobilePwdActivity, "forgotten password");
        ((EditText) host.current.findViewById(R.id.editTextMobile)).setText("13900000005");
        host.current.findViewById(R.id.buttonNext).performClick();
        host.until(() -> host.current instanceof ForgetMobilePwdResetActivity, "reset page");
        // The code is requested first and then fetched with host.smsCode, rather than read from
        // the store as in registration.
        host.current.findViewById(R.id.textViewRequestAuthCode).performClick();
        ((EditText) host.current.findViewById(R.id.editTextSMAuthCode)).setText(host.smsCode("13900000005"));
        typePasswords(R.id.safeInputViewPwd, "975310", R.id.safeInputViewConfirmPwd, "975310");
        host.current.findViewById(R.id.buttonOK).performClick();
        host.until(() -> "975310".equals(host.server.store().account("13900000005").password), "password reset");
    }

    /**
     * This clicks a button inside the latest dialog. It then runs the looper for 10 ms so the
     * click's handlers have run before the caller checks anything.
     */
    private void pressInDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        host.runFor(Duration.ofMillis(10));
    }

    @Test
    public void personalCentreShowsAboutDialsServiceLogsOutAndLogsInAgain() {
        openPersonalCentre("13900000006", "135790");
        host.current.findViewById(R.id.linearLayoutAbout).performClick();
        host.until(() -> host.current instanceof AboutActivity, "about page");
        // The about page shows the app's version text, 9.2.0 here.
        assertTrue(host.texts().toString().contains("9.2.0"));
        assertEquals("https://app.transit.example/portal/About.html",
                org.robolectric.Shadows.shadowOf((android.webkit.WebView) host.current.findViewById(R.id.webViewAbout)).getLastLoadedUrl());
        // Finishing the about page by hand brings the personal centre back as the current screen.
        host.current.finish();
        host.until(() -> host.current instanceof PersonalCenterActivity, "personal centre");

        host.current.findViewById(R.id.linearLayoutContactUs).performClick();
        // The contact dialog's neutral button starts a dial intent. Host records it in
        // systemIntents, where the next lines look for it.
        pressInDialog(R.id.textView_Neutral);
        host.until(() -> !host.systemIntents.isEmpty() && android.content.Intent.ACTION_DIAL.equals(
                host.systemIntents.get(host.systemIntents.size() - 1).getAction()), "dialer");
        // Only the most recently recorded intent is checked, so any earlier system intents do not
        // affect the result.
        assertEquals("tel:90000", host.systemIntents.get(host.systemIntents.size() - 1).getDataString());

        host.current.findViewById(R.id.linearLayoutQuit).performClick();
        // The quit dialog's neutral button logs out to the login screen. Logging in again by
        // password then shows the account still works.
        pressInDialog(R.id.textView_Neutral);
        host.until(() -> host.current instanceof MobileAccountLoginActivity, "login screen");
        LoginTest.loginWithPassword(host, "13900000006", "135790");
        host.until(() -> host.current instanceof MobileAccountHomePageActivity, "home page after logging in again");
    }

    @Test
    public void forcedUpgradeOffersOnlyExit() {
        // Both versions are 9.3.0 and forcing is on. No click comes before the wait, because the
        // update page comes up by itself from the login screen.
        host.server.store().setVersion("9.3.0", "9.3.0", true, "必须升级");
        host.until(() -> host.current instanceof com.allevex.updateutils.CheckVersionActivity, "update page");
        // A forced upgrade leaves exit as the only choice: skip and no-more-tips are both hidden.
        assertEquals(android.view.View.VISIBLE, host.current.findViewById(R.id.textViewExitApp).getVisibility());
        assertEquals(android.view.View.GONE, host.current.findViewById(R.id.textViewNoUpdate).getVisibility());
        assertEquals(android.view.View.GONE, host.current.findViewById(R.id.textViewNoTips).getVisibility());
    }

    @Test
    public void agreementOpensInItsDialog() {
        host.current.findViewById(R.id.textViewRegister).performClick();
        host.until(() -> host.current instanceof MobileAccountNewUserRegisteActivity, "registration");
        host.current.findViewById(R.id.textViewUserService).performClick();
        // The agreement opens in a dialog, not a new activity. The looper is therefore run briefly
        // instead of waiting on host.current.
        host.runFor(Duration.ofMillis(10));
        android.webkit.WebView page = (android.webkit.WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webViewProtocol);
        assertEquals("https://app.transit.example/portal/UserContract.html",
                org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
        pressInDialog(R.id.imageViewClose);
        // After close, the latest dialog is still the agreement dialog, now no longer showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
