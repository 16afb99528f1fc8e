/*
 * Opens the second card login screen directly by intent, with the card heartbeat off. Before it
 * starts, an account is seeded and bound to a card holding 12.00. The @Before method accepts two
 * agreement dialogs in turn. The test then checks that acceptance was saved, waits for the
 * security start to enable the card-number field, logs in with the query password on the secure
 * keyboard, and expects the card home page to show the formatted number.
 */
package com.allevex.busimobile;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.allevex.helper.KeyInitializer;
import com.allevex.model.OrderInfo;
import com.allevex.ui.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

/** The second card login screen, started in a new process as its manifest entry allows. */
@RunWith(RobolectricTestRunner.class)
public class CardLoginSecondTest {
    Host host;

    @Before
    public void start() throws Exception {
        host = Host.withServer();
        // Turned off before any screen starts, so no card heartbeat runs during the test.
        appEnv.getInstance().cardHeartbeat.setEnabled(false);
        host.server.store().addAccount("13900000002", "112233");
        host.server.store().addCard("3100000002", "111111", "222222", "12.00");
        host.server.store().bind("13900000002", "3100000002");
        host.start(new Intent(RuntimeEnvironment.getApplication(), CardAccountLoginSecondActivity.class));
        // the user contract, then the privacy statement: tick and accept each
        for (int i = 0; i < 2; i++) {
            // Each pass takes the latest dialog. The second pass therefore reaches the dialog that
            // accepting the first one opened.
            Dialog agreement = ShadowDialog.getLatestDialog();
            agreement.findViewById(R.id.linearLayoutChoose).performClick();
            agreement.findViewById(R.id.textViewOK).performClick();
            // A short looper run lets the next dialog show before the loop fetches it.
            host.runFor(Duration.ofMillis(10));
        }
    }

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void agreementsSecurityStartAndCardLoginOpenCardHome() {
        assertEquals(true, AppPrefs.isProtocolAccepted(host.current));
        EditText cardNumber = (EditText) host.current.findViewById(R.id.editTextCardNumber);
        // Both the session key and an enabled card-number field are awaited before the number is
        // typed.
        host.until(() -> KeyInitializer.aesKeyReady && cardNumber.isEnabled(), "security start");
        cardNumber.setText("3100000002");
        host.current.findViewById(R.id.safeInputViewQueryPwd).performClick();
        host.typeKeys(host.current.findViewById(R.id.safeKeyboardView), "111111");
        host.current.findViewById(R.id.buttonAccountLogin).performClick();
        host.until(() -> host.current instanceof CardHomePageActivity, "card home page");
        assertEquals(OrderInfo.formatCardNo("3100000002"),
                ((TextView) host.current.findViewById(R.id.textViewCardNo)).getText().toString());
    }
}
