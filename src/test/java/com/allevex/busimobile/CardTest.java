package com.allevex.busimobile;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allevex.helper.KeyInitializer;
import com.allevex.keyboard.userpay.PaymentPasswordActivity;
import com.allevex.model.OrderInfo;
import com.allevex.stub.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 to J18: the card account from the home page against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
    static final String PHONE = "13900000001", CARD = "3100000001";
    Host host;
    Store.Card card;

    @Before
    public void start() throws Exception {
        host = Host.withServer();
        host.server.store().addAccount(PHONE, "112233");
        card = host.server.store().addCard(CARD, "111111", "222222", "88.50");
        host.server.store().bind(PHONE, CARD);
        host.server.store().addBusiness("水费", "1", "1", "自来水公司", "W01", "1");
        host.launch();
        host.runFor(Duration.ofMillis(10));
        host.current.findViewById(R.id.buttonEnter).performClick();
        host.runFor(Duration.ofMillis(10));
        loginWithSmsCode(PHONE);
        host.until(() -> host.current instanceof MobileAccountHomePageActivity, "home page");
    }

    @After
    public void stop() {
        host.server.stop();
    }

    private void loginWithSmsCode(String phone) {
        EditText mobile = (EditText) host.current.findViewById(R.id.editTextAccountMobile);
        host.until(() -> KeyInitializer.aesKeyReady && mobile.isEnabled(), "app check passed");
        host.current.findViewById(R.id.textViewAuthCodeLogin).performClick();
        ((EditText) host.current.findViewById(R.id.editTextAuthCodeMobile)).setText(phone);
        host.current.findViewById(R.id.textViewRequestAuthCode).performClick();
        host.until(() -> host.server.store().smsCode(phone) != null, "SMS code");
        ((EditText) host.current.findViewById(R.id.editTextSMAuthCode)).setText(host.server.store().smsCode(phone));
        host.runFor(Duration.ofMillis(10));
        host.current.findViewById(R.id.buttonAuthCodeLogin).performClick();
    }

    /** Taps the first bound card and types the query password on PaymentPasswordActivity's keyboard grid. */
    private void cardLogin(String password) {
        ListView cards = (ListView) host.current.findViewById(R.id.listCardInfo);
        host.until(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1, "bound card");
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        Activity home = host.current;
        host.until(() -> host.current instanceof PaymentPasswordActivity, "password keyboard");
        typeOnGrid(password);
        resultTo(home);
    }

    /** Once the current screen finishes, hands its result to the screen that started it, as the system does. */
    private void resultTo(Activity caller) {
        Activity done = host.current;
        host.until(done::isFinishing, done.getClass().getSimpleName() + " finished");
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        host.current = caller;
        host.runFor(Duration.ofMillis(10));
    }

    private void typeOnGrid(String digits) {
        GridView grid = (GridView) host.current.findViewById(R.id.gridViewKeyboard);
        for (char digit : digits.toCharArray()) {
            host.until(() -> {
                for (int i = 0; i < grid.getCount(); i++) {
                    TextView key = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView_Key);
                    if (String.valueOf(digit).contentEquals(key.getText())) return grid.performItemClick(null, i, i);
                }
                return false;
            }, "key " + digit);
        }
    }

    private boolean dialogShows() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void cardLoginOpensCardHomeWithNumberBalanceAndTiles() {
        cardLogin("111111");
        host.until(() -> host.current instanceof CardHomePageActivity, "card home page");
        assertEquals(OrderInfo.formatCardNo(CARD), ((TextView) host.current.findViewById(R.id.textViewCardNo)).getText().toString());
        assertTrue(host.texts().toString(), host.texts().contains("88.50"));
        GridView tiles = (GridView) host.current.findViewById(R.id.gridViewBusiContent);
        host.until(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() == 1, "business tiles");
        host.until(() -> host.texts().contains("水费"), "tile name");
    }

    @Test
    public void wrongCardPasswordTellsTriesLeft() {
        card.wrongTries = 1;
        cardLogin("123456");
        host.until(this::dialogShows, "tries-left dialog");
        assertTrue(host.dialogTexts().toString(), host.dialogTexts().toString().contains("还可输入3次"));
        assertEquals(2, card.wrongTries);
    }
}
