/*
 * Lists the outstanding fees of the selected item and lets the user pay the first one. onCreate
 * reads cardBusiInfo from the "params" bundle, titles the toolbar and caches both accounts. It
 * then calls initView, which binds views, fills the header, wires the pay button and loads the fee
 * rows. loadOweList ends in refreshPayButton, which copies the first fee into cardBusiInfo.extra
 * and derives the button label from it. Pressing pay starts one of two payment screens with the
 * accounts and cardBusiInfo, and onActivityResult passes the outcome on to this screen's caller.
 */
package com.allevex.busiactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.json.Logger;
import com.allevex.net.SimpleHttpCallback;
import com.app.sdk.core.util.MoneyUtil;
import com.allevex.adapter2.OweListAdapter;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.customcontrols.LinearLayoutForListView;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.AccountInfo;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.ui.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class OweInfoActivity extends BaseAppCompatActivity {
    // 当前状态
    private static int initialState = 1; // 初始状态
    private static int pendingState = 0; // 等待状态

    // 特殊控件
    private TextView textViewUnitName = null;
    private TextView textViewNumber = null;
    private TextView textViewUserName = null;
    private TextView textViewAddress = null;
    private LinearLayoutForListView oweListView = null;
    private OweListAdapter oweAdapter = null;
    private LinearLayout promptLayout = null;
    private TextView promptText = null;
    private Button payButton = null;

    // 参数对象
    private CardInfo mobileAccount = null;
    private OrderInfo cardAccount = null;
    private PayPasswordInfo payKeyboard = null;
    private PayKeyListener keyboardHelper = null;

    // 业务内部参数
    private BusiInfo cardBusiInfo = null;

    // 网络回调
    private SimpleHttpCallback netCallback = new SimpleHttpCallback() {
        // Network results may arrive off the main thread, so the three values are packed into a
        // Bundle and posted to uiHandler rather than touching views here.
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int netCode, int ServerCode, String ServerMessage) {
            Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s", netCode, ServerCode, ServerMessage));
            Bundle data = new Bundle();
            data.putInt("netCode", netCode);
            data.putInt("ServerCode", ServerCode);
            data.putString("ServerMessage", ServerMessage);
            Message msg = new Message();
            msg.setData(data);
            uiHandler.sendMessage(msg);
        }
    };

    // 界面消息实现
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        // Built with the no-argument Handler constructor while the activity is being constructed,
        // so handleMessage runs on the main thread's looper.
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int netCode = data.getInt("netCode");
            int ServerCode = data.getInt("ServerCode");
            String ServerMessage = data.getString("ServerMessage");
            // 是否有网络错误
            if (netCode != 200) {
                // Any netCode other than 200 shows the 连接服务器失败 toast.
                ToastUtil.showToast("连接服务器失败");
            }
            // 读取等待状态、初始状态
            int state = pendingState;
            int initial = initialState;
        }
    };

    // 初始化界面工具条
    private void initToolBar(String title) {
        // 初始化工具条
        AppToolBar appToolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(appToolBar);
        appToolBar.setMainTitle(title);
        appToolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 显示状态提示
    private void showPrompt(String prompt) {
        // Null and the empty string both hide the prompt text; promptLayout itself is left as it
        // is. Any other text is shown.
        if (prompt == null || prompt.length() <= 0) {
            promptText.setVisibility(View.GONE);
        } else {
            promptText.setVisibility(View.VISIBLE);
            promptText.setText(prompt);
        }
    }

    // 设置付款按钮的可用性
    private void setPayButtonEnabled(boolean enabled) {
        // The enabled flag and the background go together: blue border drawable when clickable,
        // gray when not.
        if (enabled) {
            payButton.setEnabled(true);
            payButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
        } else {
            payButton.setEnabled(false);
            payButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }

    // 绑定UI对象到成员变量
    private void bindViews() {
        textViewUnitName = (TextView) findViewById(R.id.textViewUnitName);
        textViewNumber = (TextView) findViewById(R.id.textViewNumber);
        textViewUserName = (TextView) findViewById(R.id.textViewUserName);
        textViewAddress = (TextView) findViewById(R.id.textViewAddress);
        oweListView = (LinearLayoutForListView) findViewById(R.id.liearListViewOwe);
        promptLayout = (LinearLayout) findViewById(R.id.linearLayoutStatePrompt);
        promptText = (TextView) findViewById(R.id.textViewStatePrompt);
        payButton = (Button) findViewById(R.id.buttonOK);
    }

    private void initView() {
        // 绑定UI对象
        bindViews();
        // 创建列表对象
        oweAdapter = new OweListAdapter(this);
        // loadOweList later adds rows to this same adapter and then calls refreshViews again to
        // redraw the list.
        oweListView.setAdapter(oweAdapter);
        oweListView.refreshViews();
        // 初始化非列表部分的显示
        textViewUnitName.setText(cardBusiInfo.getItemName(cardBusiInfo.getCurrentKind()));
        textViewNumber.setText(cardBusiInfo.getCurrentDesc());
        textViewUserName.setText(cardBusiInfo.extra.getMobile());
        textViewAddress.setText(cardBusiInfo.extra.getAddress());
        // Starts with the prompt hidden; refreshPayButton sets the real prompt once the rows are
        // loaded.
        showPrompt("");
        // 创建付款按钮回调函数
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no fees a press does nothing. Only the first fee's total, parsed as yuan,
                // picks the route: above 1000 goes to the authorization-code screen. So 1000.01
                // needs it, while exactly 1000 or 56.30 takes the normal screen.
                if (cardBusiInfo.fees.size() == 0) return;
                if (MoneyUtil.parseYuan(cardBusiInfo.fees.get(0).getTotalMoney()) > 1000) {
                    goPaymentAuthCode();
                } else {
                    goPaymentNormal();
                }
            }
        });
        // 加载欠费数据
        loadOweList();
    }

    // 读取参数
    private void readParams() {
        // 读取Bundle
        Bundle args = getIntent().getBundleExtra("params");
        // A missing bundle leaves cardBusiInfo null without closing. Only a bundle lacking the key
        // calls finish(), and onCreate carries on after readParams returns either way.
        if (args == null) return;
        // 业务参数
        if (args.containsKey("cardBusiInfo")) {
            this.cardBusiInfo = args.getParcelable("cardBusiInfo");
        } else {
            // 业务参数不存在
            finish();
        }
    }

    // 加载欠费列表
    private void loadOweList() {
        // Clearing first means a second call rebuilds the list instead of appending duplicates.
        // Each fee becomes one row map under the keys money, contractNumber, feeMoney and
        // totalMoney.
        oweAdapter.clearRows();
        for (AccountInfo acc : cardBusiInfo.fees) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("money", acc.getMoney());
            row.put("contractNumber", acc.getContractNumber());
            row.put("feeMoney", acc.getFeeMoney());
            row.put("totalMoney", acc.getTotalMoney());
            oweAdapter.addRow(row);
        }
        oweAdapter.notifyDataSetChanged();
        oweListView.refreshViews();
        // 设置付款按钮
        refreshPayButton();
    }

    // 刷新付款按钮
    private void refreshPayButton() {
        // The hint is hidden only when there is exactly one row. With 3 fees it warns that only
        // one can be paid at a time, and it also shows when the list is empty.
        String strPrompt = (oweAdapter.getCount() == 1) ? "" : "温馨提示：单次只能缴纳一笔欠费";
        showPrompt(strPrompt);
        // 读取数据
        if (cardBusiInfo.fees.size() > 0) {
            // Only the first fee is paid, so its money, contract number and fee money go into
            // extra's balance, cvv and pin. The payment screens then receive them inside
            // cardBusiInfo. With no fees, extra keeps whatever values it already had.
            cardBusiInfo.extra.setBalance(cardBusiInfo.fees.get(0).getMoney());
            cardBusiInfo.extra.setCvv(cardBusiInfo.fees.get(0).getContractNumber());
            cardBusiInfo.extra.setPin(cardBusiInfo.fees.get(0).getFeeMoney());
        }
        // 设置按钮
        String strPayAmount = cardBusiInfo.extra.buildKey();
        // The amount comes from extra.buildKey() parsed as yuan. Zero gives a plain 立即缴费;
        // otherwise the string is shown as is, e.g. 立即缴费（56.30）.
        double dblPayAmount = MoneyUtil.parseYuan(strPayAmount);
        if (dblPayAmount == 0) {
            payButton.setText("立即缴费");
        } else {
            payButton.setText(String.format("立即缴费（%s）", strPayAmount));
        }
        // The button ends up enabled whatever the amount; the click handler is what skips an empty
        // fee list.
        setPayButtonEnabled(true);
    }

    // 开始普通缴费
    private void goPaymentNormal() {
        Intent intent = new Intent(this, PaymentNormalActivity.class);
        Bundle params = new Bundle();
        params.putParcelable("mobileAccount", mobileAccount);
        params.putParcelable("cardAccount", cardAccount);
        params.putParcelable("cardBusiInfo", cardBusiInfo);
        intent.putExtra("params", params);
        // Request code 4 marks the normal payment so onActivityResult can tell it apart from the
        // authorization-code payment (3).
        startActivityForResult(intent, 4);
    }

    // 开始密码缴费
    private void goPaymentAuthCode() {
        Intent intent = new Intent(OweInfoActivity.this, PaymentAuthCodeActivity.class);
        Bundle params = new Bundle();
        params.putParcelable("mobileAccount", mobileAccount);
        params.putParcelable("cardAccount", cardAccount);
        params.putParcelable("cardBusiInfo", cardBusiInfo);
        intent.putExtra("params", params);
        startActivityForResult(intent, 3);
    }

    // 返回无欠费结果
    private void returnNoChargeInfo() {
        Bundle bundle = new Bundle();
        // Every return path uses result code -1 (RESULT_OK) and the same "result" key, so callers
        // tell the outcomes apart by this action string.
        bundle.putString("action", "returnNoChargeInfo");
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        Intent data = new Intent();
        data.putExtra("result", bundle);
        setResult(-1, data);
        finish();
    }

    // 返回缴费成功结果
    private void returnNotChargeSuccess() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "returnNotChargeSuccess");
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        Intent data = new Intent();
        data.putExtra("result", bundle);
        setResult(-1, data);
        finish();
    }

    // 当业务结果返回时
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 无欠费信息
        if (requestCode == 1) {
            // Codes 1 and 2 close with this screen's own result, whatever resultCode the child
            // returned.
            returnNoChargeInfo();
        } else if (requestCode == 2) {
            returnNotChargeSuccess();
        } else if (requestCode == 3) {
            // For the payment screens the child's Intent is forwarded unchanged, but only on
            // RESULT_OK (-1); any other result leaves this screen open.
            if (resultCode == -1) {
                setResult(resultCode, data);
                finish();
            }
        } else if (requestCode == 4) {
            if (resultCode == -1) {
                setResult(resultCode, data);
                finish();
            }
        }
    }

    // 当创建界面时
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owe_info_scroll);
        // readParams runs before initToolBar so the title can use the item name, falling back to
        // 公众通 when cardBusiInfo is null.
        readParams();
        // 任务栏颜色
        setStatusBarColor(Color.parseColor("#ffffff"));
        // 创建界面
        initToolBar(this.cardBusiInfo == null ? "公众通" : this.cardBusiInfo.getCurrentName());
        this.mobileAccount = readMobileAccount();
        this.cardAccount = readCardAccount();
        // initView reads cardBusiInfo, its extra and its fees without null checks.
        initView();
    }

    // 当激活界面时
    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the accounts cached in onCreate to the base class on every resume.
        setAccounts(this.mobileAccount, this.cardAccount);
    }
}
