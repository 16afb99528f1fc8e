/*
 * Covers the card account reached from the mobile home page: card login, the card home and its
 * tiles, binding cards, password setup, change and expiry, the account centre and trading records,
 * recharge, and the consuming market. start() resets the static dialog flags of the heartbeat and
 * expiry checkers, seeds an account bound to a card with 88.50 and a water business, then logs in
 * by SMS code. The helpers build on one another: cardLogin, cardHome and cardDetail each go one
 * step further, and resultTo waits for control to return to an earlier screen. Tests read the
 * card's fields in the store and also change them to steer what the server answers.
 */
package com.allevex.busimobile;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allevex.model.OrderInfo;
import com.allevex.stub.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card account from the home page against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
    /**
     * The phone of the logged-in account and the card bound to it in start().
     */
    static final String PHONE = "13900000001", CARD = "3100000001";
    Host host;
    /**
     * The store's record for CARD. Tests change its fields between steps and then check how the
     * screens react.
     */
    Store.Card card;

    @Before
    public void start() throws Exception {
        host = Host.withServer();
        // a new process: the heartbeats' static flags are off and no checker's dialog is up
        appEnv.getInstance().cardHeartbeat.setEnabled(false);
        com.allevex.helper.HeartbeatChecker.dialogShowing = false;
        com.allevex.helper.HeartbeatChecker2.dialogShowing = false;
        com.allevex.helper.PasswordExpiryChecker.dialogShown = false;
        host.server.store().addAccount(PHONE, "112233");
        card = host.server.store().addCard(CARD, "111111", "222222", "88.50");
        host.server.store().bind(PHONE, CARD);
        // Gives the card home page one business tile, the water tile.
        host.server.store().addBusiness("水费", "1", "1", "自来水公司", "W01", "1");
        LoginTest.openLogin(host);
        LoginTest.loginWithSmsCode(host, PHONE);
        host.until(() -> host.current instanceof MobileAccountHomePageActivity, "home page");
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /** Taps the first bound card and types the query password on PaymentPasswordActivity's keyboard grid. */
    private void cardLogin(String password) {
        ListView cards = (ListView) host.current.findViewById(R.id.listCardInfo);
        // Exactly one bound card must be listed before it is tapped.
        host.until(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1, "bound card");
        // The row view is taken from the adapter because the list may not have laid out its
        // children yet.
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        // The home screen is kept before the password grid opens, so resultTo can wait for control
        // to come back to it.
        Activity home = host.current;
        host.typeOnGrid(password);
        resultTo(home);
    }

    private Activity cardHome() {
        cardLogin("111111");
        // the home answers one request at a time: a user waits for its tiles before going on
        return host.until(() -> host.current instanceof CardHomePageActivity
                && ((GridView) host.current.findViewById(R.id.gridViewBusiContent)).getCount() > 0, "card home page with its tiles");
    }

    private Activity cardDetail() {
        cardHome().findViewById(R.id.textViewEnterCardDetail).performClick();
        return host.until(() -> host.current instanceof CardDetailActivity, "account centre");
    }

    /** Types each password into its secure input on the screen's keyboard, then taps the button. */
    private void typePasswords(int button, int[] inputs, String... passwords) {
        // Inputs and passwords pair by index, so at least as many passwords as inputs must be
        // passed.
        for (int i = 0; i < inputs.length; i++) {
            host.current.findViewById(inputs[i]).performClick();
            host.typeKeys(host.current.findViewById(R.id.safeKeyboardView), passwords[i]);
        }
        host.current.findViewById(button).performClick();
    }

    /** The host hands the finished screen's result back to the caller. */
    private void resultTo(Activity caller) {
        // The wait ends when the caller is current again or is finishing, for a caller that closes
        // itself once it gets the result.
        host.until(() -> host.current == caller || caller.isFinishing(), "back to " + caller.getClass().getSimpleName());
    }

    private boolean dialogShows() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void failedListRefreshKeepsTheBoundCards() {
        ListView cards = (ListView) host.current.findViewById(R.id.listCardInfo);
        // The list must be loaded before its service is replaced.
        host.until(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1, "bound card");
        java.util.concurrent.atomic.AtomicInteger refused = new java.util.concurrent.atomic.AtomicInteger();
        // Replaces the server's bind-list handler with one that always fails and counts each call.
        host.server.services.put("AppBindListQuery", request -> {
            refused.incrementAndGet();
            return com.allevex.stub.Request.fail(1, "系统繁忙");
        });
        Activity home = host.current;
        home.findViewById(R.id.buttonBindCard).performClick();
        // Any screen other than home counts as the binding screen here.
        host.until(() -> host.current != home, "binding screen");
        host.current.finish();
        resultTo(home);
        // the refresh on return is refused, then tried again
        host.until(() -> refused.get() >= 2, "refused refresh");
        // The list still holds the card loaded before the failures, and the empty panel stays
        // hidden.
        assertEquals(1, cards.getAdapter().getCount());
        assertEquals(android.view.View.GONE, home.findViewById(R.id.linearLayoutCardNone).getVisibility());
    }

    @Test
    public void cardLoginOpensCardHomeWithNumberBalanceAndTiles() {
        cardLogin("111111");
        host.until(() -> host.current instanceof CardHomePageActivity, "card home page");
        assertEquals(OrderInfo.formatCardNo(CARD), ((TextView) host.current.findViewById(R.id.textViewCardNo)).getText().toString());
        // The 88.50 balance given in start() is on screen.
        assertTrue(host.texts().toString(), host.texts().contains("88.50"));
        GridView tiles = (GridView) host.current.findViewById(R.id.gridViewBusiContent);
        host.until(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() == 1, "business tiles");
        host.until(() -> host.texts().contains("水费"), "tile name");
    }

    @Test
    public void billPaymentTileFindsTheUnitsTheCardHomeStored() {
        // A second business with code "99". Together with the water tile this makes two tiles.
        host.server.store().addBusiness("缴费易", "99", "99");
        com.allevex.stub.BillServices.addUnit(host.server, "1", "W01", "自来水公司", "0");
        host.server.store().addBound(card.openId, "W01", "W123", "张三", "1");
        GridView tiles = (GridView) cardHome().findViewById(R.id.gridViewBusiContent);
        // The card home stores each tile's cost units in preferences. The bill-payment tile is
        // tapped only once the water unit is there.
        host.until(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() == 2
                && appEnv.getInstance().preferences.findItem("1", "W01") != null, "tiles and their cost units");
        // Position 1 is the bill-payment tile added above.
        tiles.performItemClick(null, 1, 1);
        host.until(() -> host.current instanceof com.allevex.jiaofeiyi.JiaofeiyiHomepageActivity, "bill-payment home");
        host.until(() -> host.texts().contains("W123"), "bound number");
        host.current.findViewById(R.id.linearLayoutRight).performClick();
        host.until(() -> host.current instanceof com.allevex.jiaofeiyi.JiaofeiyiChargeNumberManageActivity, "number management");
        ListView rows = (ListView) host.current.findViewById(R.id.listViewChargeNumber);
        host.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, "managed number");
    }

    @Test
    public void expiredQueryPasswordSendsBackToHomeList() {
        // a login valid for less than the checker's 5-minute warning
        card.certValidSeconds = 200;
        Activity home = host.current;
        cardHome();
        // No further action is taken: once the card home is open, the expiry dialog appears by
        // itself.
        host.until(this::dialogShows, "expiry dialog");
        assertTrue(host.dialogTexts().toString(), host.dialogTexts().contains("您的查询密码时效过期，请重新进行登录"));
        // Confirming returns the user to the mobile home page, which resultTo then waits for.
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_Neutral).performClick();
        resultTo(home);
        assertEquals(home, host.current);
    }

    @Test
    public void wrongCardPasswordTellsTriesLeft() {
        // One earlier failure. The wrong password raises the count to 2, and the dialog reports
        // three tries left.
        card.wrongTries = 1;
        cardLogin("123456");
        host.until(this::dialogShows, "tries-left dialog");
        assertTrue(host.dialogTexts().toString(), host.dialogTexts().toString().contains("还可输入3次"));
        assertEquals(2, card.wrongTries);
    }

    @Test
    public void bindCardAddsItToHomeList() {
        // An unbound card. Binding needs its query password, 333333.
        host.server.store().addCard("3100000002", "333333", "444444", "10.00");
        Activity home = host.current;
        home.findViewById(R.id.buttonBindCard).performClick();
        host.until(() -> host.current instanceof BindingCardActivity, "binding screen");
        ((EditText) host.current.findViewById(R.id.editTextCardNo)).setText("3100000002");
        typePasswords(R.id.buttonOK, new int[] {R.id.safeInputViewCardPassword}, "333333");
        resultTo(home);
        // Binding writes this account's phone number onto the card in the store.
        assertEquals(PHONE, host.server.store().card("3100000002").phone);
        ListView cards = (ListView) home.findViewById(R.id.listCardInfo);
        host.until(() -> cards.getAdapter().getCount() == 2, "new card in the home list");
    }

    @Test
    public void firstBindingSetsBothPasswords() {
        Store.Card fresh = host.server.store().addCard("3100000004", "333333", "444444", "10.00");
        // "0" marks both passwords as never set, so binding leads through setting each one.
        fresh.queryPinSet = "0";
        fresh.payPinSet = "0";
        Activity home = host.current;
        home.findViewById(R.id.buttonBindCard).performClick();
        Activity binding = host.until(() -> host.current instanceof BindingCardActivity, "binding screen");
        ((EditText) binding.findViewById(R.id.editTextCardNo)).setText("3100000004");
        typePasswords(R.id.buttonOK, new int[] {R.id.safeInputViewCardPassword}, "333333");
        host.until(this::dialogShows, "first-binding dialog");
        // The neutral button opens query password setup.
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_Neutral).performClick();
        host.until(() -> host.current instanceof BindingModifyCardQueryPwdActivity, "query password setup");
        typePasswords(R.id.buttonNext, new int[] {R.id.safeInputViewCardPwdNew, R.id.safeInputViewCardPwdNewConfirm}, "975310", "975310");
        // Query password setup returns to the binding screen, which then opens payment password
        // setup.
        resultTo(binding);
        host.until(() -> host.current instanceof ModifyPaymentPwdActivity, "payment password setup");
        // The old payment password, 444444, is the one given to addCard.
        typePasswords(R.id.buttonOK, new int[] {R.id.safeInputViewCardPwdOld, R.id.safeInputViewNewPwd, R.id.safeInputViewNewPwdConfirm},
                "444444", "864213", "864213");
        // Results come back in order: payment setup to binding, then binding to home.
        resultTo(binding);
        resultTo(home);
        assertEquals("975310", fresh.queryPassword);
        assertEquals("864213", fresh.payPassword);
        ListView cards = (ListView) home.findViewById(R.id.listCardInfo);
        host.until(() -> cards.getAdapter().getCount() == 2, "new card in the home list");
    }

    @Test
    public void cardBoundToAnotherNumberIsRefused() {
        // The card is first bound to another number. The refusal text and the unchanged phone on
        // the card show that binding was rejected.
        host.server.store().addCard("3100000003", "333333", "444444", "10.00");
        host.server.store().addAccount("13900000009", "112233");
        host.server.store().bind("13900000009", "3100000003");
        host.current.findViewById(R.id.buttonBindCard).performClick();
        host.until(() -> host.current instanceof BindingCardActivity, "binding screen");
        ((EditText) host.current.findViewById(R.id.editTextCardNo)).setText("3100000003");
        typePasswords(R.id.buttonOK, new int[] {R.id.safeInputViewCardPassword}, "333333");
        host.until(() -> host.texts().toString().contains("已被其他账号绑定"), "refusal");
        assertEquals("13900000009", host.server.store().card("3100000003").phone);
    }

    @Test
    public void returningToCardHomeLogsInAgainThenABillOverOneThousandIsPaidWithSmsCode() {
        com.allevex.stub.BillServices.addUnit(host.server, "1", "W01", "自来水公司", "0");
        host.server.store().addBill("W01", "W789", "王五", "解放路3号").fees.add(new String[] {"C202602", "1200.00"});
        // Opening the account centre and coming back makes the card home log in again.
        Activity home = cardHome();
        home.findViewById(R.id.textViewEnterCardDetail).performClick();
        host.until(() -> host.current instanceof CardDetailActivity, "account centre");
        // The balance is raised while the user is away, to show whether the home reloads it on
        // return.
        card.subAccounts.get(0)[2] = "1500.00";
        host.current.onBackPressed();
        resultTo(home);
        TextView balance = (TextView) home.findViewById(R.id.textViewBalance);
        host.until(() -> "1500.00".equals(balance.getText().toString()), "balance after re-login");

        // the re-login gave the card's registration and phone: a registered card pays over 1000 with an SMS code
        host.until(() -> appEnv.getInstance().preferences.findItem("1", "W01") != null, "the tile's cost units");
        // Counts the replies given so far, so the wait below looks only at requests made after the
        // tile is tapped.
        int asked = host.server.answered.size();
        ((GridView) home.findViewById(R.id.gridViewBusiContent)).performItemClick(null, 0, 0);
        // the screen asks for its units itself and takes one reply at a time: a user waits until they have come
        host.until(() -> host.current instanceof com.allevex.busiactivity.WaterActivity
                && host.server.answered.subList(asked, host.server.answered.size()).contains("BusinessIDQuery")
                && host.current.findViewById(R.id.editTextChargeNumber).isEnabled() && host.texts().contains("自来水公司"), "cost unit");
        ((EditText) host.current.findViewById(R.id.editTextChargeNumber)).setText("W789");
        host.current.findViewById(R.id.buttonNext).performClick();
        host.until(() -> host.current instanceof com.allevex.busiactivity.OweInfoActivity, "arrears");
        host.current.findViewById(R.id.buttonOK).performClick();
        // 1200.00 is over 1000, so this payment needs an SMS code, and no warning about the limit
        // for unregistered cards may show.
        host.until(() -> host.current instanceof com.allevex.busiactivity.PaymentAuthCodeActivity, "payment with SMS code");
        assertTrue("no warning of the limit of unregistered cards", !dialogShows());
        host.current.findViewById(R.id.textViewRequestAuthCode).performClick();
        ((EditText) host.current.findViewById(R.id.editTextSMAuthCode)).setText(host.smsCode(PHONE));
        typePasswords(R.id.buttonOK, new int[] {R.id.safeInputViewPaymentPwd}, "222222");
        host.until(() -> host.current instanceof com.allevex.busiactivity.PayCostSuccessActivity, "paid");
        // 1500.00 - 1200.00 = 300.00.
        assertEquals("300.00", card.subAccounts.get(0)[2]);
    }

    @Test
    public void cardHeartbeatForcesUserOffWhenCardLoggedInElsewhere() {
        cardHome();
        // The server now records another device as logged in to the card. The heartbeat, running
        // on its own, then brings up the dialog.
        card.loginMeid = "another-device";
        host.until(this::dialogShows, "forced-offline dialog");
        assertTrue(host.dialogTexts().contains("当前预付卡账户已在其他设备登录，您将被迫退出"));
    }

    @Test
    public void accountCentreShowsFullCardNumberAndSubAccounts() {
        // A second sub-account, listed beside the basic account.
        card.subAccounts.add(new String[] {"02", "补贴账户", "5.00"});
        Activity detail = cardDetail();
        detail.findViewById(R.id.linearLayoutCardNoQuery).performClick();
        host.until(this::dialogShows, "card number dialog");
        // The dialog shows the full number in groups of four, computed with the same OrderInfo
        // helper.
        assertTrue(host.dialogTexts().toString(), host.dialogTexts().toString().contains(OrderInfo.groupByFour(CARD)));
        // Dismissed directly instead of through one of its buttons.
        ShadowDialog.getLatestDialog().dismiss();
        detail.findViewById(R.id.linearLayoutSubAccount).performClick();
        host.until(() -> host.current instanceof CardSubAccountListActivity, "sub-accounts");
        host.until(() -> host.texts().containsAll(java.util.Arrays.asList("基本账户", "88.50", "补贴账户", "5.00")), "sub-account rows");
    }

    @Test
    public void tradingRecordsOfTheMonthOpenInvoiceDetail() {
        // Dated now, so the record falls in the current month.
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        card.records.add(new String[] {now, "1", "水费缴费", "W001", "自来水公司", "1", "12.00", "76.50", "3", "1", "F001"});
        java.util.Calendar lastMonth = java.util.Calendar.getInstance();
        lastMonth.add(java.util.Calendar.MONTH, -1);
        // The pattern holds a literal day and time, so this gives the 15th of last month at
        // 10:00:00.
        String before = new java.text.SimpleDateFormat("yyyy-MM-15 10:00:00").format(lastMonth.getTime());
        card.records.add(new String[] {before, "1", "旧记录", "W001", "自来水公司", "1", "1.00", "1.00", "3", "0", "F000"});
        // Keyed by F001, the last field of the first record. The entry is a flat list of key-value
        // pairs, and DetailArray holds one label-value row as JSON.
        card.invoices.put("F001", new String[] {"BusiTypeID", "1", "BusinessID", "W01", "BusiName", "水费", "PayMoney", "12.00",
                "DetailArray", "[[\"户号\",\"W001-户\"]]"});
        cardDetail().findViewById(R.id.linearLayoutTradingRecord).performClick();
        host.until(() -> host.current instanceof CardTradingRecordQueryActivity, "records screen");
        host.until(() -> host.texts().contains("水费缴费"), "this month's record");
        // The older record is not in this month's list.
        assertTrue(!host.texts().contains("旧记录"));
        // this month is the last one: next is off; previous queries the month before
        assertTrue(!host.current.findViewById(R.id.linearLayoutDateSelectNext).isEnabled());
        host.current.findViewById(R.id.linearLayoutDateSelectPrevious).performClick();
        host.until(() -> host.texts().contains("旧记录") && !host.texts().contains("水费缴费"), "last month's record");
        host.current.findViewById(R.id.linearLayoutDateSelectNext).performClick();
        host.until(() -> host.texts().contains("水费缴费"), "this month's record again");
        ListView list = (ListView) host.current.findViewById(R.id.pullRefreshListViewTradingRecord);
        // List children may not exist yet, so the search for a row with linearLayoutBase is
        // retried until a click lands.
        host.until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                android.view.View row = list.getChildAt(i).findViewById(R.id.linearLayoutBase);
                if (row != null) return row.performClick();
            }
            return false;
        }, "record row");
        host.until(() -> host.current instanceof AgencyTradingRecordDetailListActivity, "invoice detail");
        host.until(() -> host.texts().contains("W001-户"), "invoice rows");
    }

    @Test
    public void changeQueryPassword() {
        cardDetail().findViewById(R.id.linearLayoutModifyQueryPwd).performClick();
        host.until(() -> host.current instanceof CardAccountModifyQueryPwdActivity, "query password screen");
        // First the old query password 111111 from addCard, then the new one twice.
        typePasswords(R.id.buttonOK, new int[] {R.id.safeInputViewCardPwdOld, R.id.safeInputViewCardPwdNew, R.id.safeInputViewCardPwdNewConfirm},
                "111111", "135246", "135246");
        host.until(() -> "135246".equals(card.queryPassword), "query password changed");
    }

    @Test
    public void changePaymentPassword() {
        cardDetail().findViewById(R.id.linearLayoutModifyPaymentPwd).performClick();
        host.until(() -> host.current instanceof ModifyPaymentPwdActivity, "payment password screen");
        typePasswords(R.id.buttonOK, new int[] {R.id.safeInputViewCardPwdOld, R.id.safeInputViewNewPwd, R.id.safeInputViewNewPwdConfirm},
                "222222", "864213", "864213");
        host.until(() -> "864213".equals(card.payPassword), "payment password changed");
    }

    @Test
    public void tooManyWrongPasswordsFreezeTheCard() {
        // One try short of the limit, so this wrong password freezes the card.
        card.wrongTries = Store.MAX_TRIES - 1;
        cardLogin("123456");
        host.until(this::dialogShows, "frozen dialog");
        assertTrue(host.dialogTexts().toString(), host.dialogTexts().toString().contains("该卡已被冻结"));
    }

    @Test
    public void firstCardLoginForcesQueryPasswordReset() {
        // A query password that was never set forces a reset straight after card login.
        card.queryPinSet = "0";
        cardLogin("111111");
        host.until(this::dialogShows, "forced reset dialog");
        // The positive button accepts the reset.
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_Positive).performClick();
        host.until(() -> host.current instanceof BindingModifyCardQueryPwdActivity, "query password reset screen");
        typePasswords(R.id.buttonNext, new int[] {R.id.safeInputViewCardPwdNew, R.id.safeInputViewCardPwdNewConfirm}, "975310", "975310");
        host.until(() -> "975310".equals(card.queryPassword), "query password reset");
    }

    @Test
    public void rechargeAmountIsCappedByQuota() {
        // The quota that the recharge screen shows as its maximum.
        card.rechargeQuota = "300.00";
        Activity home = cardHome();
        // declared, but the card home's Recharge only toasts: started with the card home's accounts
        host.start(new android.content.Intent(home, com.allevex.accountfill.FillInputActivity.class)
                .putExtra("params", home.getIntent().getBundleExtra("params")));
        TextView max = (TextView) host.current.findViewById(R.id.textView_MaxFillMoney);
        host.until(() -> "300.00".equals(max.getText().toString()), "recharge quota");
        EditText amount = (EditText) host.current.findViewById(R.id.editText_FillMoney);
        // The field is cleared, then typed one key at a time with append so each key is checked
        // against the quota. 1, 10 and 100 are under 300.00, while 1000 would go over.
        amount.setText("");
        for (char c : "1000".toCharArray()) amount.append(String.valueOf(c));
        // the key that would pass the quota is refused
        assertEquals("100", amount.getText().toString());
        // a key typed over the selected amount replaces it
        amount.getText().replace(0, 3, "8");
        assertEquals("8", amount.getText().toString());
        // the payment page's bridge reports success: both recharge screens close
        host.current.findViewById(R.id.buttonOK).performClick();
        host.until(() -> host.current instanceof com.allevex.accountfill.UnionpayFillActivity, "payment page");
        // The bridge object is fetched from the WebView's shadow by its JavaScript name and called
        // directly with code "00".
        android.webkit.WebView page = (android.webkit.WebView) host.current.findViewById(R.id.webView_Main);
        ((com.allevex.accountfill.UnionpayFillActivity.BackPageBridge) shadowOf(page).getJavascriptInterface("backPageObj")).backPage("00", "ok");
        // With both recharge screens closed, control returns to the card home.
        resultTo(home);
    }

    @Test
    public void consumingMarketTabsAndEmptyState() {
        // The location row opens the consuming market, which starts with its empty panel showing.
        host.current.findViewById(R.id.liearLayoutLocation).performClick();
        host.until(() -> host.current instanceof ConsumingMarketActivity, "consuming market");
        assertEquals(android.view.View.VISIBLE, host.current.findViewById(R.id.linearLayoutNone).getVisibility());
        TextView district = (TextView) host.current.findViewById(R.id.textViewDistrictName);
        TextView type = (TextView) host.current.findViewById(R.id.textViewTypeName);
        // Choosing the type tab colours it #0291D5 and turns the district tab grey.
        host.current.findViewById(R.id.linearLayoutConsumptionType).performClick();
        assertEquals(android.graphics.Color.parseColor("#0291D5"), type.getCurrentTextColor());
        assertEquals(android.graphics.Color.parseColor("#666666"), district.getCurrentTextColor());
    }
}
