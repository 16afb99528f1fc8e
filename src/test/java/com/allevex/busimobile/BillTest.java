/*
 * Exercises bill payment under Robolectric: number queries, arrears, prestore and phone top-up,
 * payment with the card's payment password, auto-pay binding, and the bound-number lists with
 * their history. start() goes only as far as the session key, then seeds the store with a card
 * holding 100.00, the water cost unit and two water numbers, one of which owes 35.50. Each test
 * opens a business screen directly with host.start and an intent from tile(), so there is no card
 * login. Assertions read the card's sub-account balance and the bills and bindings in the store.
 * The default locale is saved in a field and restored in stop() because one test changes it.
 */
package com.allevex.busimobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allevex.busiactivity.BoundConverientSuccessActivity;
import com.allevex.busiactivity.MobileChargePrestoreActivity;
import com.allevex.busiactivity.NoChargeInfoActivity;
import com.allevex.busiactivity.NotOweActivity;
import com.allevex.busiactivity.OweInfoActivity;
import com.allevex.busiactivity.PayCostFailActivity;
import com.allevex.busiactivity.PayCostSuccessActivity;
import com.allevex.busiactivity.PaymentNormalActivity;
import com.allevex.busiactivity.PrestoreCostActivity;
import com.allevex.busiactivity.PrestoreCostUnicomActivity;
import com.allevex.busiactivity.WaterActivity;
import com.allevex.busiconvenient.ConvenientHomePageActivity;
import com.allevex.busiconvenient.ConvenientTradingRecordActivity;
import com.allevex.helper.KeyInitializer;
import com.allevex.jiaofeiyi.JiaofeiyiChargeNumberHistoryRecordActivity;
import com.allevex.jiaofeiyi.JiaofeiyiChargeNumberManageActivity;
import com.allevex.jiaofeiyi.JiaofeiyiHomepageActivity;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.CardItem;
import com.allevex.model.CardList;
import com.allevex.model.OrderInfo;
import com.allevex.stub.BillServices;
import com.allevex.stub.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Bill payment from the card's business screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {
    Host host;
    /**
     * This is the card added in start(). Tests read the balance of its first sub-account at index
     * 2.
     */
    Store.Card card;
    /**
     * Captured when the test object is built, so stop() can restore it after
     * phoneTopUpPaysTheChosenAmount switches to GERMANY.
     */
    final java.util.Locale locale = java.util.Locale.getDefault();

    @Before
    public void start() throws Exception {
        host = Host.withServer();
        LoginTest.openLogin(host);
        // Tests start their screens directly, so only the session key set up by the login screen
        // is awaited, not a login.
        host.until(() -> KeyInitializer.aesKeyReady, "session key");
        // The arguments are the card number, the query password, the payment password and the
        // starting balance. Payments in this class use 222222.
        card = host.server.store().addCard("6225880000002222", "111111", "222222", "100.00");
        // Mode "0" is the plain arrears flow that arrearsQueryRoutesToOweInfoOrNotOwe checks,
        // unlike the prestore modes set up later.
        BillServices.addUnit(host.server, "1", "1001", "自来水公司", "0");
        Store.Bill bill = host.server.store().addBill("1001", "W123", "张三", "解放路1号");
        // One outstanding fee of 35.50 makes W123 owing. W456 gets no fees, so it owes nothing.
        bill.fees.add(new String[] {"C202601", "35.50"});
        host.server.store().addBill("1001", "W456", "李四", "解放路2号");
    }

    /** An earlier payment of 12.30 for W123 at the water company. */
    private void addPaidBill() {
        // The card's openId ties this payment to the seeded card. Contract C202512 is what the
        // invoice detail later shows.
        Store.Payment paid = new Store.Payment();
        paid.cardOpenId = card.openId;
        paid.unit = "1001";
        paid.number = "W123";
        paid.contract = "C202512";
        paid.money = "12.30";
        paid.balance = "100.00";
        paid.time = "2026-01-05 10:00:00";
        host.server.store().addPayment(paid);
    }

    @After
    public void stop() {
        // The server is stopped first. The locale is then reset so a changed default does not
        // carry over to later tests.
        host.server.stop();
        java.util.Locale.setDefault(locale);
    }

    /** What CardHomePageActivity puts in "params" for a business tile (code 1: water). */
    private Intent tile(Class<?> screen, String code) {
        // The mobile account name and remote reference are fixed values. The card number and
        // openId come from the seeded card, so the screens' requests concern that card.
        CardInfo mobile = new CardInfo();
        mobile.setCardName("APP0000000000001");
        OrderInfo account = new OrderInfo();
        account.setMerchantName(card.number);
        account.setRemoteRef("CERT000000000001");
        account.setOrderNo(card.openId);
        BusiInfo busi = new BusiInfo();
        // Only code "1" gets the water name. Any other code is labelled as a convenience payment,
        // and flag "0" is passed either way.
        busi.setCurrentItem(code, code.equals("1") ? "水费" : "便民缴费", "0");
        busi.setCurrentIndex(-1);
        Bundle params = new Bundle();
        params.putParcelable("mobileAccount", mobile);
        params.putParcelable("cardAccount", account);
        params.putParcelable("cardBusiInfo", busi);
        // Everything goes under one "params" extra, which is the key the tests put their accounts
        // in.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("params", params);
    }

    private void query(String number) {
        // Shortcut for the water business, code "1", with its unit name.
        query("1", "自来水公司", number);
    }

    /** Enters the number on the business's WaterActivity once its one cost unit shows, then presses next. */
    private void query(String code, String unit, String number) {
        host.start(tile(WaterActivity.class, code));
        EditText numberEdit = (EditText) host.current.findViewById(R.id.editTextChargeNumber);
        // The number is typed only after the unit name appears, that is, after the cost-unit reply
        // has been shown.
        host.until(() -> host.texts().contains(unit), "cost unit");
        numberEdit.setText(number);
        host.current.findViewById(R.id.buttonNext).performClick();
    }

    /** From the arrears of the water number to its payment screen. */
    private void openPayment(String number) {
        query(number);
        // Pressing OK on the arrears screen moves on to the payment screen.
        host.until(() -> host.current instanceof OweInfoActivity, "arrears");
        host.current.findViewById(R.id.buttonOK).performClick();
        host.until(() -> host.current instanceof PaymentNormalActivity, "payment");
    }

    private void pay(String password) {
        // The payment password goes through the secure keyboard, so its input is clicked first.
        host.current.findViewById(R.id.safeInputViewPaymentPwd).performClick();
        host.typeKeys(host.current.findViewById(R.id.safeKeyboardView), password);
        host.current.findViewById(R.id.buttonOK).performClick();
    }

    @Test
    public void arrearsQueryRoutesToOweInfoOrNotOwe() {
        // Three outcomes come from one screen. W123 owes 35.50, so the payer's name and a pay
        // button carrying the amount are shown. W456 has no fees and goes to the nothing-owed
        // screen. W000 is not in the store and goes to the unknown-number screen, which echoes the
        // unit and the number.
        query("W123");
        host.until(() -> host.current instanceof OweInfoActivity, "arrears");
        assertTrue(host.describe(), host.texts().contains("张三"));
        assertTrue(host.describe(), host.texts().contains("立即缴费（35.50）"));
        query("W456");
        host.until(() -> host.current instanceof NotOweActivity, "nothing owed");
        query("W000");
        host.until(() -> host.current instanceof NoChargeInfoActivity, "number unknown");
        assertTrue(host.describe(), host.texts().containsAll(Arrays.asList("未查询到该户号", "自来水公司", "W000")));
    }

    @Test
    public void payFeeModeRoutesToPrestoreScreens() {
        // mode 1: prestore only, no arrears query
        BillServices.addUnit(host.server, "2", "2001", "电力公司", "1");
        // The power bill has no fees. Mode 1 skips the arrears query and goes straight to
        // prestore.
        Store.Bill power = host.server.store().addBill("2001", "E100", "赵六", "解放路4号");
        query("2", "电力公司", "E100");
        host.until(() -> host.current instanceof PrestoreCostActivity, "prestore");
        assertTrue(host.describe(), host.texts().contains("E100"));
        ((EditText) host.current.findViewById(R.id.editTextPrestore)).setText("50");
        // Prestoring 50 is paid like a bill, through the payment screen and password.
        host.current.findViewById(R.id.buttonOK).performClick();
        host.until(() -> host.current instanceof PaymentNormalActivity, "payment");
        pay("222222");
        host.until(() -> host.current instanceof PayCostSuccessActivity, "prestored");
        // The card's 100.00 less the 50 prestored leaves 50.00, and the bill's balance also reads
        // 50.00.
        assertEquals("50.00", card.subAccounts.get(0)[2]);
        assertEquals("50.00", power.balance);

        // mode 3: arrears queried, prestore first; mode 4 for Unicom: its own screen with the balance owed
        BillServices.addUnit(host.server, "3", "3001", "燃气公司", "3");
        host.server.store().addBill("3001", "G100", "孙八", "解放路5号").fees.add(new String[] {"C202603", "20.00"});
        query("3", "燃气公司", "G100");
        // G100 must also be shown, so the wait passes only for the prestore screen of this query,
        // after the arrears came back.
        host.until(() -> host.current instanceof PrestoreCostActivity && host.texts().contains("G100"), "prestore after the query");
        assertTrue(host.describe(), host.texts().containsAll(Arrays.asList("孙八", "解放路5号")));
        BillServices.addUnit(host.server, "7", "7001", "联通公司", "4");
        host.server.store().addBill("7001", "18600000001", "钱七", "").fees.add(new String[] {"C202604", "12.30"});
        query("7", "联通公司", "18600000001");
        host.until(() -> host.current instanceof PrestoreCostUnicomActivity, "Unicom prestore");
        // The owed 12.30 shows as -12.30 on the mode-4 screen, next to the holder's name.
        assertTrue(host.describe(), host.texts().containsAll(Arrays.asList("钱七", "-12.30")));
    }

    @Test
    public void paymentMovesBalanceAndBillAndCannotBeRepeated() {
        openPayment("W123");
        // The payment intent is kept so the same payment can be started again after it succeeds.
        Intent payment = host.current.getIntent();
        pay("222222");
        host.until(() -> host.current instanceof PayCostSuccessActivity, "payment success");
        // 100.00 - 35.50 = 64.50. The bill's fee list is also emptied.
        assertEquals("64.50", card.subAccounts.get(0)[2]);
        assertTrue(host.server.store().bill("1001", "W123").fees.isEmpty());

        // Replaying the saved intent tries to pay a bill with no fees left. The server refuses it
        // and the balance stays at 64.50.
        host.start(payment);
        pay("222222");
        host.until(() -> host.current instanceof PayCostFailActivity, "second payment refused");
        assertEquals("64.50", card.subAccounts.get(0)[2]);
    }

    @Test
    public void paidNumberIsBoundForAutoDebitWithThePaymentPassword() {
        openPayment("W123");
        pay("222222");
        host.until(() -> host.current instanceof PayCostSuccessActivity, "payment success");
        View bind = host.current.findViewById(R.id.buttonBindingAgency);
        // The bind button shows only once the screen has found that the number is not bound yet.
        host.until(() -> bind.getVisibility() == View.VISIBLE, "not bound yet");
        // The agreement row is clicked before bind.
        host.current.findViewById(R.id.linearLayoutAgencyProtocol).performClick();
        bind.performClick();
        // This prompt takes the payment password on the keyboard grid, not the secure input.
        host.typeOnGrid("222222");
        host.until(() -> host.current instanceof BoundConverientSuccessActivity, "bound");
        Store.Bound bound = host.server.store().bound(card.openId, "1001", "W123");
        // The binding is stored with auto-pay flag "1" and the holder's name.
        assertEquals("1|张三", bound.autoFlag + "|" + bound.name);
    }

    @Test
    public void phoneTopUpPaysTheChosenAmount() {
        // on a phone set to a language that writes a decimal comma
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        BillServices.addUnit(host.server, "5", "5001", "中国移动", "1");
        Store.Bill phone = host.server.store().addBill("5001", "13800000001", "周九", "");
        host.start(tile(MobileChargePrestoreActivity.class, "5"));
        EditText number = (EditText) host.current.findViewById(R.id.editTextMobile);
        // Waits for the unit reply and for the number field to be enabled before typing the
        // number.
        host.until(() -> host.server.answered.contains("BusinessIDQuery") && number.isEnabled(), "cost unit");
        number.setText("13800000001");
        GridView amounts = (GridView) host.current.findViewById(R.id.gridViewMoneyChoose);
        // Position 2 of the amount grid. Judged by the final assertion, this is the 50 choice, and
        // it still pays 50.00 with GERMANY's decimal comma as the default.
        amounts.performItemClick(null, 2, 2);
        host.current.findViewById(R.id.buttonOK).performClick();
        host.until(() -> host.current instanceof PaymentNormalActivity, "payment");
        pay("222222");
        host.until(() -> host.current instanceof PayCostSuccessActivity, "topped up");
        // 100.00 - 50.00 leaves 50.00 on the card, and the phone bill's balance becomes 50.00.
        // Both use a decimal point whatever the locale.
        assertEquals("50.00|50.00", card.subAccounts.get(0)[2] + "|" + phone.balance);
    }

    @Test
    public void wrongPaymentPasswordIsRefused() {
        openPayment("W123");
        // One digit off the payment password 222222.
        pay("222223");
        host.until(() -> host.current instanceof PayCostFailActivity, "refusal");
        assertTrue(host.describe(), host.texts().contains("[ 支付密码错误 ]"));
        // A refused payment leaves the 100.00 balance untouched.
        assertEquals("100.00", card.subAccounts.get(0)[2]);
    }

    @Test
    public void billHomeListsBoundNumbersTheirHistoryAndInvoiceDetail() {
        // The bound number plus an earlier payment gives the home list a last deduction to show.
        host.server.store().addBound(card.openId, "1001", "W123", "张三", "1");
        addPaidBill();
        // Code "99" is the same code CardTest gives the bill-payment tile.
        host.start(tile(JiaofeiyiHomepageActivity.class, "99"));
        ListView rows = (ListView) host.current.findViewById(R.id.listViewBoundInfo);
        // Exactly one row must be listed, and it must show W123.
        host.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 && host.texts().contains("W123"), "bound number");
        // the last deduction: its amount (shown as paid out) and its time in their own fields
        TextView amount = (TextView) rows.getChildAt(0).findViewById(R.id.textViewPayMoney);
        // The paid 12.30 is shown negated, as money paid out.
        host.until(() -> "-12.30".contentEquals(amount.getText()), "last deduction");
        assertEquals("2026-01-05 10:00:00", ((TextView) rows.getChildAt(0).findViewById(R.id.textViewBusiTime)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.textViewButtonHistory).performClick();
        host.until(() -> host.current instanceof JiaofeiyiChargeNumberHistoryRecordActivity, "history");
        host.until(() -> String.join("|", host.texts()).contains("12.30"), "history row");
        assertTrue(host.describe(), host.texts().contains("缴费成功"));

        ListView records = (ListView) host.current.findViewById(R.id.pullRefreshListViewHistoryRecord);
        // List children may not exist yet, so the search is retried until a row with
        // linearLayoutBase is found. Returning performClick's result ends the wait once a click
        // listener has run.
        host.until(() -> {
            for (int i = 0; i < records.getChildCount(); i++) {
                View row = records.getChildAt(i).findViewById(R.id.linearLayoutBase);
                if (row != null) return row.performClick();
            }
            return false;
        }, "history row tapped");
        host.until(() -> host.current instanceof AgencyTradingRecordDetailListActivity, "invoice detail");
        // The unit name and the contract from addPaidBill appear among the invoice rows.
        host.until(() -> host.texts().containsAll(Arrays.asList("自来水公司", "C202512")), "invoice rows");
    }

    /**
     * Clicks each visible button of the latest dialog whose text equals the given word, checking
     * all three button ids. It then runs the looper for 10 ms so the click is handled.
     */
    private void pressInDialog(String word) {
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "dialog");
        for (int id : new int[] {R.id.textView_Positive, R.id.textView_Neutral, R.id.textView_Negative}) {
            TextView button = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
            // contentEquals compares the button's CharSequence with the word without converting it
            // first.
            if (button.getVisibility() == View.VISIBLE && word.contentEquals(button.getText())) button.performClick();
        }
        host.runFor(Duration.ofMillis(10));
    }

    @Test
    public void numberManagementSwitchesAutoPayOnAndOffAndUnbinds() {
        // the card home page has stored the business and its cost units
        BusiInfo water = new BusiInfo();
        water.setCurrentItem("1", "水费", "0");
        water.putItem("1001", "自来水公司", "0");
        // The business and its one cost unit go into preferences, as the card home page would
        // store them.
        appEnv.getInstance().preferences.addBusi(water);
        // Auto-pay starts off with flag "0", so the first switch turns it on.
        Store.Bound bound = host.server.store().addBound(card.openId, "1001", "W123", "张三", "0");
        host.start(tile(JiaofeiyiHomepageActivity.class, "99"));
        ListView home = (ListView) host.current.findViewById(R.id.listViewBoundInfo);
        host.until(() -> home.getAdapter() != null && home.getAdapter().getCount() == 1, "bill-payment home");
        host.current.findViewById(R.id.linearLayoutRight).performClick();
        host.until(() -> host.current instanceof JiaofeiyiChargeNumberManageActivity, "number management");
        ListView rows = (ListView) host.current.findViewById(R.id.listViewChargeNumber);
        // getChildCount is awaited as well, because the test clicks inside the first child row.
        host.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 && rows.getChildCount() == 1, "bound number");
        // the holder's name, its first character hidden
        assertEquals("*三", ((TextView) rows.getChildAt(0).findViewById(R.id.textViewUserName)).getText().toString());

        // on: the agreement ticked and confirmed, then the payment password
        Activity manage = host.current;
        rows.getChildAt(0).findViewById(R.id.imageViewAutoAgencySwitch).performClick();
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "agreement");
        // The agreement is ticked, then confirmed, and the payment-password grid follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutChoose).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutOk).performClick();
        host.typeOnGrid("222222");
        // All three must hold: the server's flag is "1", the management screen is current again,
        // and the row's note has been refreshed to "1".
        host.until(() -> "1".equals(bound.autoFlag) && host.current == manage
                && "1".equals(((CardItem) rows.getAdapter().getItem(0)).getNote()), "auto-pay on");
        switchOffAndUnbind(rows, bound);
    }

    /** The number row of both management screens: auto-pay off, then unbind, each confirmed in its dialog. */
    private void switchOffAndUnbind(ListView rows, Store.Bound bound) {
        rows.getChildAt(0).findViewById(R.id.imageViewAutoAgencySwitch).performClick();
        // pressInDialog finds the confirm button by its text, whichever slot holds it.
        pressInDialog("确定");
        host.until(() -> "0".equals(bound.autoFlag), "auto-pay off");
        rows.getChildAt(0).findViewById(R.id.imageViewDelete).performClick();
        pressInDialog("确定");
        // Unbinding removes the record from the store, so the lookup returns null.
        host.until(() -> host.server.store().bound(card.openId, "1001", "W123") == null, "unbound");
    }

    @Test
    public void convenientScreensSwitchAutoPayUnbindAndShowHistory() {
        Store.Bound bound = host.server.store().addBound(card.openId, "1001", "W123", "张三", "1");
        addPaidBill();
        Intent intent = tile(ConvenientHomePageActivity.class, "99");
        // An empty CardList is placed under this key in params before the screen starts.
        intent.getBundleExtra("params").putParcelable("jiaofeiyiBoundInfoList", new CardList());
        host.start(intent);
        ListView rows = (ListView) host.current.findViewById(R.id.listViewChargeNumber);
        host.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 && rows.getChildCount() == 1, "bound number");

        host.current.findViewById(R.id.linearLayoutRight).performClick();
        host.until(() -> host.current instanceof ConvenientTradingRecordActivity, "history");
        host.until(() -> String.join("|", host.texts()).contains("12.30"), "history row");
        // Closing the history returns to the list. The short looper run lets that screen resume
        // before its rows are used.
        host.current.finish();
        host.runFor(Duration.ofMillis(10));

        switchOffAndUnbind(rows, bound);
        // With the only number gone, the list is empty and the no-number panel shows.
        host.until(() -> rows.getAdapter().getCount() == 0
                && host.current.findViewById(R.id.linearLayoutNoOwe).getVisibility() == View.VISIBLE, "no number left");
    }

    @Test
    public void cableMinimumStaysAfterLeavingThePayment() {
        // Mode 4 with a fee of -35.50. The prestore screen then gives 35.50 as the minimum single
        // top-up.
        BillServices.addUnit(host.server, "4", "4001", "有线电视", "4");
        host.server.store().addBill("4001", "K100", "吴十", "解放路6号").fees.add(new String[] {"C202605", "-35.50"});
        query("4", "有线电视", "K100");
        host.until(() -> host.current instanceof PrestoreCostActivity, "cable prestore");
        Activity prestore = host.current;
        EditText amount = (EditText) prestore.findViewById(R.id.editTextPrestore);
        amount.setText("50");
        prestore.findViewById(R.id.buttonOK).performClick();
        host.until(() -> host.current instanceof PaymentNormalActivity, "payment");
        // Leaving the payment brings back the same prestore activity, whose minimum is checked
        // next.
        host.current.finish();
        host.until(() -> host.current == prestore, "back to the prestore screen");
        // the balance owed is still the minimum
        amount.setText("10");
        assertTrue(host.describe(), host.texts().contains("温馨提示：单次充值金额须为整数，且不低于35.50"));
        // 10 is below 35.50, so OK stays disabled.
        assertFalse(prestore.findViewById(R.id.buttonOK).isEnabled());
    }
}
