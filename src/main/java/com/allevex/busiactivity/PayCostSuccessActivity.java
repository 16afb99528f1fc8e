/*
 * Shows the result page after a bill payment succeeds and lets the user bind the paid number to
 * the card account, with or without automatic deduction. onCreate reads the accounts and the
 * business info, fills the views and schedules a bind-status query, whose answer decides whether
 * the bind controls or an already-bound notice appear. Every request shares one callback, which
 * forwards the result to messageHandler on the UI thread, and the static requestStep, set just
 * before each send, picks the method that parses the reply. With automatic deduction on, binding
 * goes through the password activity, whose keyboard calls onAccountResult to send the bind
 * request and then receives the outcome.
 */
package com.allevex.busiactivity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.time.DateUtils;
import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.config.url.UrlConfig;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.customcontrols.ProtocolDialog;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PaymentPasswordActivity;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.IntentExtras;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.ui.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 缴费成功
 */
public class PayCostSuccessActivity extends BaseAppCompatActivity {
    /**
     * Values for requestStep. Each request method stores its step right before posting, and
     * messageHandler uses it to route the reply.
     */
    private static int STEP_CARD_LOGIN = 1;
    private static int STEP_QUERY_BIND = 2;
    private static int STEP_SIGN_ADD = 3;
    private static int STEP_SIGN_ADD_RETRY = 4;
    /**
     * Step of the most recent request. 0 matches no step, so a reply that arrives before any
     * request is ignored. Being static, it is a single value for all instances of this class.
     */
    private static int requestStep = 0;

    private LinearLayout payBillPromptLayout;
    private TextView payBillPromptText;
    private TextView busiTypeText;
    private TextView unitNameText;

    private LinearLayout extendContentLayout;
    private LinearLayout cardTypeLayout;
    private TextView cardTypeNameText;
    private TextView numberText;
    private TextView userNameText;
    private TextView addressText;
    private TextView payMoneyText;
    private TextView payTimeText;
    private LinearLayout extendLayout;
    private TextView expandText;

    private LinearLayout boundStatusPromptLayout;
    private TextView boundStatusPromptText;
    private LinearLayout autoAgencyLayout;
    private ImageView agencySwitchImage;

    private LinearLayout agencyProtocolLayout;
    private ImageView agencyProtocolImage;
    private TextView autoAgencyProtocolLinkText;

    private Button bindAgencyButton;
    private LinearLayout boundPromptLayout;

    /**
     * Read from the base activity in onCreate and passed on, both to the bound-success page and
     * back to the caller in finishWithResult.
     */
    private CardInfo mobileAccount = null;
    private OrderInfo cardAccount = null;
    private PayPasswordInfo keyboardParams = null;
    /**
     * Keyboard callback received in onAccountResult. The login and sign handlers report their
     * outcome through it, so it must be set before their replies arrive.
     */
    private PayKeyListener keyboardController = null;
    private BusiInfo cardBusiInfo = null;

    /**
     * Main-thread handler used only to schedule queryRunnable, both for the first query and for
     * every retry.
     */
    private Handler handler = new Handler();
    /**
     * Set in onDestroy. It turns a retry posted after that point into a no-op, for example one
     * posted by a failed query reply that arrives late.
     */
    private boolean destroyed = false;
    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!destroyed) {
                queryBindStatus();
            }
        }
    };

    /**
     * Shared by every request in this class. It only packs the three results into a Bundle and
     * forwards them, so all parsing happens in messageHandler.
     */
    private SimpleHttpCallback netCallback = new SimpleHttpCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int netCode, int serverCode, String serverMessage) {
            Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s", netCode, serverCode,
                    serverMessage));
            // 生成Bundle数据
            Bundle bundle = new Bundle();
            // These keys must match the ones handleMessage reads back: "netCode", "ServerCode" and
            // "ServerMessage".
            bundle.putInt("netCode", netCode);
            bundle.putInt("ServerCode", serverCode);
            bundle.putString("ServerMessage", serverMessage);
            // 创建Message对象，设置Message数据信息
            Message msg = new Message();
            msg.setData(bundle);
            // 通过messageHandler发送消息
            messageHandler.sendMessage(msg);
        }
    };

    /**
     * Created while the activity is constructed, so it is bound to the main looper and
     * handleMessage may touch views. Replies are routed by the value of requestStep when they are
     * handled, not by the request that produced them.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 获取到消息中的相关数据信息。
            Bundle b = msg.getData();
            int netCode = b.getInt("netCode");
            int serverCode = b.getInt("ServerCode");
            String serverMessage = b.getString("ServerMessage");
            // The toast appears for every non-200 result, before the step-specific handling below
            // runs.
            if (netCode != 200) {
                ToastUtil.showToast("连接服务器失败");
            }
            if (requestStep == STEP_QUERY_BIND) {
                if (netCode == 200) {
                    handleQueryResult(serverMessage);
                } else {
                    // A failed bind-status query is retried after 1000 ms with no limit. Retries
                    // stop only when a usable answer arrives or the page has been destroyed.
                    handler.postDelayed(queryRunnable, 1000);
                    Logger.logMessage("检查缴费易是否已绑定该号码时通信错误：netCode=" + netCode);
                }
            } else if (requestStep == STEP_CARD_LOGIN) {
                if (netCode == 200) {
                    handleLoginResult(serverMessage);
                } else {
                    // 514 is the code this class gives the keyboard for every failure, with the
                    // text carried in keyboardParams.
                    keyboardParams.setNetworkErrorMessage("网络错误，请重试");
                    keyboardController.onPayKey(514, keyboardParams);
                    Logger.logMessage("卡账户支付密码登录时通信错误：netCode=" + netCode);
                }
            } else if (requestStep == STEP_SIGN_ADD) {
                if (netCode == 200) {
                    handleBindResult(serverMessage);
                } else {
                    // Re-enabling the button lets the user press bind again after a transport
                    // failure.
                    setBindButtonEnabled(true);
                    Logger.logMessage("绑定缴费号码时通信错误：netCode=" + netCode);
                }
            } else if (requestStep == STEP_SIGN_ADD_RETRY) {
                if (netCode == 200) {
                    handleSignResult(serverMessage);
                } else {
                    keyboardParams.setNetworkErrorMessage("网络错误，请重试");
                    keyboardController.onPayKey(514, keyboardParams);
                    Logger.logMessage("绑定缴费号码时通信错误：netCode=" + netCode);
                }
            } else {
                // Step 0 or any unknown step: there is nothing to handle.
                return;
            }
        }
    };

    /**
     * Returns to the caller with action "returnPayCostSuccess" and the three objects bundled under
     * "result". The toolbar's left button and the back key both end the page here.
     */
    private void finishWithResult() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "returnPayCostSuccess");
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        Intent intent = new Intent();
        intent.putExtra("result", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called back by the password keyboard. After the optional update from the bundle,
     * keyboardParams must be non-null, because its extras are read straight away. The
     * "ExecKeyboardCommand" marker is the one startPasswordVerify sets, so only a keyboard opened
     * from this page triggers the second bind request.
     */
    @Override
    public void onAccountResult(Bundle paramBundle, PayKeyListener paramPayKeyListener) {
        super.onAccountResult(paramBundle, paramPayKeyListener);
        if (paramBundle != null && paramBundle.containsKey("kbParams")) {
            keyboardParams = (PayPasswordInfo) paramBundle.getParcelable("kbParams");
        }
        keyboardController = paramPayKeyListener;
        Logger.logMessage(String.format("收到密码键盘的参数数据：keyboardDevId=%s", keyboardParams.getExtra1()));
        if (keyboardParams.getExtra3().equals("ExecKeyboardCommand")) {
            // 密码键盘的命令
            if (paramPayKeyListener != null) {
                Logger.logMessage("这里开始验证卡账户的支付密码，但是还没有接口可以调用");
                // The bind request carries the password itself, so this request acts as the
                // password check. Its reply goes to handleSignResult.
                requestAddSignAgain();
            }
        }
    }

    /**
     * The left title is shown as the text "完成" without its icon, and it finishes the page the same
     * way the back key does.
     */
    private void setupToolBar(String title) {
        AppToolBar toolbar = (AppToolBar) findViewById(R.id.appToolBar);
        this.initToolBar(toolbar);
        toolbar.setMainTitle(title);
        toolbar.setLeftTitleDrawableVisibility(View.GONE);
        toolbar.setLeftTitleText("完成");
        toolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    /***************************************************************
     * 处理检查缴费易是否已绑定该号码的返回报文
     ***************************************************************/
    private void handleQueryResult(String serverMessage) {
        // A null body is treated as a temporary failure and retried after 1000 ms, like the other
        // failures below.
        if (serverMessage == null) {
            handler.postDelayed(queryRunnable, 1000);
            Logger.logMessage(String.format("检查缴费易是否已绑定该号码时通信异常"));
            return;
        }
        // Every reply handler in this class parses in layers. It reads the outer resultCode and
        // resultMsg, then replaces them with the inner message's fields when ProtocolParser
        // recognizes one. It then decrypts resultMsg to JSON, verifies its signature and finally
        // reads the business code.
        int resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");

        // 对返回的报文进行解析，判断是否响应报文
        String[] result = new String[1];
        // result[0] is read only when parseResult returns true. Otherwise the outer fields read
        // above stay in use.
        if (ProtocolParser.parseResult(serverMessage, result)) {
            Logger.logMessage("转换后的响应报文=" + result[0]);
            // 从响应报文中获取resultCode、resultMsg字段值
            resultCode = JsonUtils.getIntFromJsonText(result[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(result[0], "resultMsg");
        }

        // A non-zero resultCode here, or a failed signature check below, schedules another query
        // instead of changing the view.
        if (resultCode != 0) {
            handler.postDelayed(queryRunnable, 1000);
            Logger.logMessage("检查缴费易是否已绑定该号码返回失败：" + resultMsg);
            return;
        }

        String json = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage("检查缴费易是否已绑定该号码返回的JSON：" + json);

        // 验证签名
        Map<String, String> loginMap = RequestHelper.parseJsonToMap(json);
        if (!RequestHelper.verifySign(loginMap)) {
            handler.postDelayed(queryRunnable, 1000);
            return;
        }

        int code = JsonUtils.getIntFromJsonText(json, "code");
        String description = JsonUtils.getStringFromJsonText(json, "description");
        JsonUtils.getStringFromJsonText(json, "md5");
        JsonUtils.getStringFromJsonText(json, "responseid");
        JsonUtils.getStringFromJsonText(json, "time");

        // Code 0 means the number is already bound and 60009 means it is not. Any other code
        // leaves the state unknown, so the query repeats after 1000 ms.
        if (code != 0) {
            if (code == 60009) {
                updateBoundStatus(false);
            } else {
                handler.postDelayed(queryRunnable, 1000);
            }
            Logger.logMessage(String.format("检查缴费易是否已绑定该号码时返回失败，[%d]%s", code, description));
        } else {
            updateBoundStatus(true);
        }
    }

    /**
     * The content panel's visibility is the only record of the expanded state. The click listener
     * in setupContent reads it to decide which way to toggle.
     */
    private void setExtendExpanded(boolean expand) {
        if (expand) {
            expandText.setText("收起");
            extendContentLayout.setVisibility(View.VISIBLE);
        } else {
            expandText.setText("展开查看");
            extendContentLayout.setVisibility(View.GONE);
        }
    }

    /***************************************************************
     * 处理绑定缴费号码的返回报文
     ***************************************************************/
    private void handleBindResult(String serverMessage) {
        // Every failure path below re-enables the bind button, which was disabled when the request
        // was sent, and tells the user the reason.
        if (serverMessage == null) {
            // 网络异常
            setBindButtonEnabled(true);
            ToastUtil.showToast("通信异常");
            return;
        }
        int resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");

        // 对返回的报文进行解析，判断是否响应报文
        String[] result = new String[1];
        if (ProtocolParser.parseResult(serverMessage, result)) {
            Logger.logMessage("转换后的响应报文=" + result[0]);
            // 从响应报文中获取resultCode、resultMsg字段值
            resultCode = JsonUtils.getIntFromJsonText(result[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(result[0], "resultMsg");
        }

        if (resultCode != 0) {
            setBindButtonEnabled(true);
            ToastUtil.showToast(resultMsg);
            Logger.logMessage("绑定缴费号码返回失败：" + resultMsg);
            return;
        }

        String json = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage("绑定缴费号码返回的JSON：" + json);

        // 验证签名
        Map<String, String> loginMap = RequestHelper.parseJsonToMap(json);
        if (!RequestHelper.verifySign(loginMap)) {
            setBindButtonEnabled(true);
            ToastUtil.showToast("签名错误");
            return;
        }

        int code = JsonUtils.getIntFromJsonText(json, "code");
        String description = JsonUtils.getStringFromJsonText(json, "description");
        JsonUtils.getStringFromJsonText(json, "md5");
        JsonUtils.getStringFromJsonText(json, "responseid");
        JsonUtils.getStringFromJsonText(json, "time");

        // On success the button stays disabled while the bound-success page opens.
        if (code != 0) {
            setBindButtonEnabled(true);
            ToastUtil.showToast(description);
            Logger.logMessage(String.format("绑定缴费号码时返回失败，[%d]%s", code, description));
        } else {
            // 绑定成功，打开绑定成功页面
            openBoundSuccess();
        }
    }

    /**
     * The switch state is kept in the image's tag. It is stored before setAgencyProtocolChecked
     * runs, because that method reads it through isAgencyOn. Every toggle also clears the protocol
     * checkbox, so the user must agree again after switching.
     */
    private void setAgencySwitch(boolean on) {
        agencySwitchImage.setTag(on);
        if (on) {
            agencySwitchImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_switch_open));
        } else {
            agencySwitchImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_switch_close));
        }
        setAgencyProtocolChecked(false);
        refreshAgencyState();
    }

    /**
     * With the switch off, the argument is ignored: the checkbox is forced to unchecked, shown
     * gray and disabled. isProtocolChecked then returns false until the switch is turned on and
     * the box is checked again.
     */
    private void setAgencyProtocolChecked(boolean checked) {
        if (isAgencyOn()) {
            agencyProtocolLayout.setEnabled(true);
            agencyProtocolImage.setTag(checked);
            if (checked) {
                agencyProtocolImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_checkbox_choosed));
            } else {
                agencyProtocolImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_checkbox));
            }
        } else {
            agencyProtocolLayout.setEnabled(false);
            agencyProtocolImage.setTag(false);
            agencyProtocolImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_checkbox_gray));
        }
        refreshAgencyState();
    }

    /***************************************************************
     * 处理绑定缴费号码的返回报文
     ***************************************************************/
    private void handleSignResult(String serverMessage) {
        // Follows the same steps as handleBindResult but reports to the password keyboard instead
        // of the page. Every failure goes back as 514 with a message, and success as 513 with
        // "验证成功". The page itself moves on only when the password activity returns to
        // onActivityResult.
        if (serverMessage == null) {
            keyboardParams.setNetworkErrorMessage("网络错误，请重试");
            keyboardController.onPayKey(514, keyboardParams);
            return;
        }
        int resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");

        // 对返回的报文进行解析，判断是否响应报文
        String[] result = new String[1];
        if (ProtocolParser.parseResult(serverMessage, result)) {
            Logger.logMessage("转换后的响应报文=" + result[0]);
            // 从响应报文中获取resultCode、resultMsg字段值
            resultCode = JsonUtils.getIntFromJsonText(result[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(result[0], "resultMsg");
        }

        if (resultCode != 0) {
            keyboardParams.setNetworkErrorMessage(resultMsg);
            keyboardController.onPayKey(514, keyboardParams);
            Logger.logMessage("绑定缴费号码返回失败：" + resultMsg);
            return;
        }

        // 解密
        String json = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage("绑定缴费号码返回的JSON：" + json);

        // 验证签名
        Map<String, String> loginMap = RequestHelper.parseJsonToMap(json);
        if (!RequestHelper.verifySign(loginMap)) {
            keyboardParams.setNetworkErrorMessage("签名错误");
            keyboardController.onPayKey(514, keyboardParams);
            return;
        }

        int code = JsonUtils.getIntFromJsonText(json, "code");
        String description = JsonUtils.getStringFromJsonText(json, "description");
        JsonUtils.getStringFromJsonText(json, "md5");
        JsonUtils.getStringFromJsonText(json, "responseid");
        JsonUtils.getStringFromJsonText(json, "time");
        if (code != 0) {
            Logger.logMessage(String.format("绑定缴费号码时返回失败，[%d]%s", code, description));
            keyboardParams.setNetworkErrorMessage(description);
            keyboardController.onPayKey(514, keyboardParams);
        } else {
            // 验证成功
            keyboardParams.setSuccessMessage("验证成功");
            keyboardController.onPayKey(513, keyboardParams);
        }
    }

    /***************************************************************
     * 处理卡账户支付密码登录的返回报文
     ***************************************************************/
    private void handleLoginResult(String serverMessage) {
        // Parses the reply in the same layers as the other handlers. Failures go to the keyboard
        // as 514, 8196 or 8197, and success goes as 0 after the login data has been copied into
        // cardAccount.
        if (serverMessage == null) {
            keyboardParams.setNetworkErrorMessage("网络错误，请重试");
            keyboardController.onPayKey(514, keyboardParams);
            return;
        }
        int resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");

        // 对返回的报文进行解析，判断是否响应报文
        String[] result = new String[1];
        if (ProtocolParser.parseResult(serverMessage, result)) {
            Logger.logMessage("转换后的响应报文=" + result[0]);
            // 从响应报文中获取resultCode、resultMsg字段值
            resultCode = JsonUtils.getIntFromJsonText(result[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(result[0], "resultMsg");
        }

        if (resultCode != 0) {
            keyboardParams.setNetworkErrorMessage(resultMsg);
            keyboardController.onPayKey(514, keyboardParams);
            Logger.logMessage("卡账户支付密码登录返回失败：" + resultMsg);
            return;
        }

        String json = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage("卡账户支付密码登录返回的JSON已解密");

        // 验证签名
        Map<String, String> loginMap = RequestHelper.parseJsonToMap(json);
        if (!RequestHelper.verifySign(loginMap)) {
            keyboardParams.setNetworkErrorMessage("签名错误");
            keyboardController.onPayKey(514, keyboardParams);
            return;
        }

        int code = JsonUtils.getIntFromJsonText(json, "code");
        String description = JsonUtils.getStringFromJsonText(json, "description");
        JsonUtils.getStringFromJsonText(json, "md5");
        JsonUtils.getStringFromJsonText(json, "responseid");
        JsonUtils.getStringFromJsonText(json, "time");
        if (code != 0) {
            String userStatus = JsonUtils.getStringFromJsonText(json, "nUserStatus");
            // strExtInfo1：最大输入次数|已输入次数
            String[] extInfo = JsonUtils.getStringFromJsonText(json, "strExtInfo1").split("\\|");
            // Missing or blank parts of strExtInfo1 default to 5 for the maximum and 0 for the
            // used count. For "5|2": max 5 and used 2 leave 3 tries, and since max > 0 and 3 <= 3
            // the keyboard gets 8196. An empty string splits into one blank part, giving max 5,
            // used 0 and 5 remaining, so the result is 514 unless nUserStatus is "3".
            int maxCount = 5;
            int usedCount;
            if (extInfo.length >= 2) {
                if (extInfo[1] == null || extInfo[1].trim().length() <= 0) {
                    extInfo[1] = "0";
                }
                usedCount = Integer.parseInt(extInfo[1]);
            } else {
                usedCount = 0;
            }
            if (extInfo.length >= 1) {
                if (extInfo[0] == null || extInfo[0].trim().length() <= 0) {
                    extInfo[0] = "5";
                }
                maxCount = Integer.parseInt(extInfo[0]);
            }
            // cardAccount's page size and page index hold the remaining and maximum try counts.
            // onActivityResult later passes them to the lock and frozen dialogs.
            cardAccount.setPageSize(maxCount - usedCount);
            cardAccount.setPageIndex(maxCount);
            Logger.logMessage(String.format("设置密码输入次数：剩余次数：%d  max=%d", cardAccount.getPageSize(),
                    cardAccount.getPageIndex()));
            // A user status of "3" takes priority over the remaining-count prompt.
            if (userStatus.equalsIgnoreCase("3")) {
                // 卡已锁定
                keyboardParams.setNetworkErrorMessage(description);
                keyboardController.onPayKey(8197, keyboardParams);
            } else if (cardAccount.getPageIndex() > 0 && cardAccount.getPageSize() <= 3) {
                // 提示剩余输入次数
                keyboardParams.setNetworkErrorMessage(description);
                keyboardController.onPayKey(8196, keyboardParams);
            } else {
                keyboardParams.setNetworkErrorMessage(description);
                keyboardController.onPayKey(514, keyboardParams);
            }
        } else {
            Logger.logMessage("卡账户登录成功");
            // Each login field is stored through a fixed setter on cardAccount, and parseItems
            // then receives the three list strings together.
            String payPinType = JsonUtils.getStringFromJsonText(json, "nPayPinType");
            cardAccount.setRefundable(payPinType);
            String qryPinType = JsonUtils.getStringFromJsonText(json, "nQryPinType");
            cardAccount.setAutoPay(qryPinType);
            String accoCert = JsonUtils.getStringFromJsonText(json, "strAccoCert");
            // substring(0, 10) needs strAccoCert to hold at least ten characters; a shorter value
            // throws.
            cardAccount.setMerchantName(accoCert.substring(0, 10));
            cardAccount.setRemoteRef(accoCert);
            String accoCertValidTime = JsonUtils.getStringFromJsonText(json, "strAccoCertValidTime");
            cardAccount.setSignature(accoCertValidTime);
            String accoList = JsonUtils.getStringFromJsonText(json, "strAccoList");
            cardAccount.setQueryKey(accoList);
            String accoNameList = JsonUtils.getStringFromJsonText(json, "strAccoNameList");
            cardAccount.setErrorMessage(accoNameList);
            String balanceList = JsonUtils.getStringFromJsonText(json, "strBalanceList");
            cardAccount.setExtraInfo(balanceList);
            String cardOpenId = JsonUtils.getStringFromJsonText(json, "strCardOpenID");
            cardAccount.setOrderNo(cardOpenId);
            String payPinExpire = JsonUtils.getStringFromJsonText(json, "strPayPinExpire");
            cardAccount.setBatchNo(payPinExpire);
            String qryPinExpire = JsonUtils.getStringFromJsonText(json, "strQryPinExpire");
            cardAccount.setSerialNo(qryPinExpire);
            String cardName = JsonUtils.getStringFromJsonText(json, "strCardName");
            cardAccount.setTotalAmount(cardName);
            cardAccount.parseItems(accoList, accoNameList, balanceList);
            // Records the local time of this login in the form "yyyy-MM-dd HH:mm:ss".
            cardAccount.setUpdateTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
            keyboardParams.setSuccessMessage("验证成功");
            keyboardController.onPayKey(0, keyboardParams);
        }
    }

    /**
     * The agency switch image is enabled and disabled along with the button, so the mode cannot
     * change while a bind is in progress. The protocol row is enabled only while the button is
     * enabled and the switch is on.
     */
    private void setBindButtonEnabled(boolean enabled) {
        agencySwitchImage.setEnabled(enabled);
        if (enabled) {
            bindAgencyButton.setEnabled(true);
            bindAgencyButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
            // 自动代扣的声明按钮
            if (isAgencyOn()) {
                agencyProtocolLayout.setEnabled(true);
                if (isProtocolChecked()) {

                } else {
                }
            } else {
                agencyProtocolLayout.setEnabled(false);
            }
        } else {
            agencyProtocolLayout.setEnabled(false);
            bindAgencyButton.setEnabled(false);
            bindAgencyButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }

    /**
     * Must run after readIntentParams, because every view is filled from cardBusiInfo. It must
     * also run after cardAccount is read, because the query it schedules uses that account.
     */
    private void setupContent() {
        bindViews();
        // 当前缴费是否有多笔明细，有则提示
        if (cardBusiInfo.fees.size() > 1) {
            // With 3 fee entries the prompt says 2 are still unpaid, since one entry is the fee
            // just paid.
            payBillPromptText.setText(String.format("当前缴费成功一笔，还有%d笔费用未缴清", cardBusiInfo.fees.size() - 1));
            payBillPromptLayout.setVisibility(View.VISIBLE);
        } else {
            payBillPromptLayout.setVisibility(View.GONE);
        }
        busiTypeText.setText(cardBusiInfo.getCurrentName());
        unitNameText.setText(cardBusiInfo.getItemName(cardBusiInfo.getCurrentKind()));

        numberText.setText(cardBusiInfo.getCurrentDesc());
        userNameText.setText(cardBusiInfo.extra.getMobile());
        addressText.setText(cardBusiInfo.extra.getAddress());
        payMoneyText.setText(cardBusiInfo.extra.getBalance());
        payTimeText.setText(cardBusiInfo.extra.getExpiry());

        setExtendExpanded(false);
        extendLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips the panel by reading its current visibility: visible collapses and hidden
                // expands.
                setExtendExpanded(extendContentLayout.getVisibility() == View.VISIBLE ? false : true);
            }
        });

        // Business code "4" is the only code that shows the card type row, labelled "智能卡号".
        if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("4")) {
            cardTypeLayout.setVisibility(View.VISIBLE);
            cardTypeNameText.setText("智能卡号");
        } else {
            cardTypeLayout.setVisibility(View.GONE);
        }

        boundPromptLayout.setVisibility(View.GONE);

        // The page starts with the switch on and the protocol unchecked, matching the defaults
        // that isAgencyOn and isProtocolChecked return for an empty tag.
        setAgencySwitch(true);
        setAgencyProtocolChecked(false);

        agencySwitchImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setAgencySwitch(!isAgencyOn());
            }
        });

        agencyProtocolLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setAgencyProtocolChecked(!isProtocolChecked());
            }
        });

        autoAgencyProtocolLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolDialog.Builder builder = new ProtocolDialog.Builder(PayCostSuccessActivity.this);
                builder.setTitle("自动代扣业务授权书");
                builder.setUrl(UrlConfig.getLogUrl());
                builder.setCloseListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        // With the switch on, the protocol must be checked first, and binding then goes through
        // the password page. With the switch off, the bind request is sent directly. In both cases
        // the button stays disabled until a reply or a return from the password page re-enables
        // it.
        bindAgencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAgencyOn()) {
                    if (!isProtocolChecked()) {
                        ThreeButtonDialog.Builder builder2 = new ThreeButtonDialog.Builder(PayCostSuccessActivity.this,
                                true);
                        builder2.setTitle("温馨提示");
                        builder2.setMessage("请先阅读并同意《自动代扣业务授权书》");
                        builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder2.create().show();
                    } else {
                        // 打开验证密码的页面
                        setBindButtonEnabled(false);
                        startPasswordVerify();
                    }
                } else {
                    setBindButtonEnabled(false);
                    requestAddSign();
                }
            }
        });

        if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("4") || cardBusiInfo.getCurrentCode().equalsIgnoreCase("5")
                || cardBusiInfo.getCurrentCode().equalsIgnoreCase("6")
                || cardBusiInfo.getCurrentCode().equalsIgnoreCase("8")
                || cardBusiInfo.getCurrentCode().equalsIgnoreCase("7")) {
        } else {
        }
        // The bind controls stay hidden until the first query answers. That query runs 100 ms
        // after setup.
        setBoundPromptVisible(false);
        handler.postDelayed(queryRunnable, 100);
    }

    /**
     * A category of "99" or a current value of "0" hides both the bind controls and the bound
     * notice, whatever the query said. Otherwise a bound number shows only the notice, and an
     * unbound number shows only the bind controls.
     */
    private void updateBoundStatus(boolean isBound) {
        if (cardBusiInfo.getCategory().equalsIgnoreCase("99")
                || cardBusiInfo.getCurrentValue().equalsIgnoreCase("0")) {
            Logger.logMessage(String.format("不显示绑定缴费易控件：getEntryId=%s getAddConvenientEnable=%s", cardBusiInfo.getCategory(),
                    cardBusiInfo.getCurrentValue()));
            setBoundPromptVisible(false);
        } else {
            if (isBound) {
                setBoundPromptVisible(false);
                boundStatusPromptText.setText("该号码已绑定至缴费易，可到缴费易进行便捷操作");
                boundStatusPromptLayout.setVisibility(View.VISIBLE);
                return;
            } else {
                setBoundPromptVisible(true);
            }
        }
        boundStatusPromptLayout.setVisibility(View.GONE);
    }

    /**
     * The button, the automatic-deduction row and the prompt layout always share one visibility.
     */
    private void setBoundPromptVisible(boolean value) {
        if (value) {
            autoAgencyLayout.setVisibility(View.VISIBLE);
            bindAgencyButton.setVisibility(View.VISIBLE);
        } else {
            bindAgencyButton.setVisibility(View.GONE);
            autoAgencyLayout.setVisibility(View.GONE);
        }
        boundPromptLayout.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Must run before any view field is used, which is why setupContent calls it first.
     */
    private void bindViews() {
        payBillPromptLayout = (LinearLayout) findViewById(R.id.linearLayoutPayBillPrompt);
        payBillPromptText = (TextView) findViewById(R.id.textViewPayBillPrompt);

        busiTypeText = (TextView) findViewById(R.id.textViewBusiType);
        unitNameText = (TextView) findViewById(R.id.textViewUnitName);

        extendContentLayout = (LinearLayout) findViewById(R.id.linearLayoutExtendContent);
        cardTypeLayout = (LinearLayout) findViewById(R.id.linearLayoutCardType);
        cardTypeNameText = (TextView) findViewById(R.id.textViewCardTypeName);
        numberText = (TextView) findViewById(R.id.textViewNumber);
        userNameText = (TextView) findViewById(R.id.textViewUserName);
        addressText = (TextView) findViewById(R.id.textViewAddress);
        payMoneyText = (TextView) findViewById(R.id.textViewPayMoney);
        payTimeText = (TextView) findViewById(R.id.textViewPayTime);
        extendLayout = (LinearLayout) findViewById(R.id.linearLayoutExtend);
        expandText = (TextView) findViewById(R.id.textViewExpand);

        boundStatusPromptLayout = (LinearLayout) findViewById(R.id.linearLayoutBoundStatusPrompt);
        boundStatusPromptText = (TextView) findViewById(R.id.textViewBoundStatusPrompt);

        autoAgencyLayout = (LinearLayout) findViewById(R.id.linearLayoutAutoAgency);
        agencySwitchImage = (ImageView) findViewById(R.id.imageViewAgencySwitch);

        agencyProtocolLayout = (LinearLayout) findViewById(R.id.linearLayoutAgencyProtocol);
        agencyProtocolImage = (ImageView) findViewById(R.id.imageViewAgencyProtocol);
        autoAgencyProtocolLinkText = (TextView) findViewById(R.id.textViewAutoAgencyProtocolLink);

        bindAgencyButton = (Button) findViewById(R.id.buttonBindingAgency);

        boundPromptLayout = (LinearLayout) findViewById(R.id.linearLayoutBoundPrompt);
    }

    /**
     * Expects a "params" bundle that holds cardBusiInfo. If the key is missing the page finishes;
     * if the bundle itself is missing, cardBusiInfo stays null.
     */
    private void readIntentParams() {
        // 接收附加数据
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("params");
        if (bundle == null) {
            return;
        }
        // 读取参数
        if (bundle.containsKey("cardBusiInfo")) {
            cardBusiInfo = bundle.getParcelable("cardBusiInfo");
        } else {
            finish();
        }
    }

    /**
     * An untagged switch counts as on, and an untagged checkbox (isProtocolChecked) counts as
     * unchecked.
     */
    private boolean isAgencyOn() {
        Object value = agencySwitchImage.getTag();
        return (value == null) ? true : (boolean) value;
    }

    private boolean isProtocolChecked() {
        Object value = agencyProtocolImage.getTag();
        return (value == null) ? false : (boolean) value;
    }

    private void refreshAgencyState() {
        if (isAgencyOn()) {
            if (isProtocolChecked()) {
            } else {
            }
        } else {

        }
    }

    /***************************************************************
     * 启动验证密码的页面
     ***************************************************************/
    private void startPasswordVerify() {
        // The static activity field gives PaymentPasswordActivity a reference back to this page.
        // Extra3 "ExecKeyboardCommand" is the marker onAccountResult checks, and request code 257
        // is matched in onActivityResult. The hint formats to "请输入6位数字支付密码".
        PaymentPasswordActivity.activity = this;
        keyboardParams = new PayPasswordInfo();
        keyboardParams.setTitle("支付密码验证");
        keyboardParams.setHint(String.format("请输入%d位数字支付密码", 6));
        keyboardParams.setTitleStatus(R.drawable.verify_loading2x);
        keyboardParams.setVerifyingMessage("正在验证");
        keyboardParams.setVerifyingStatus(R.drawable.verify_correct);
        keyboardParams.setSuccessMessage("验证成功");
        keyboardParams.setSuccessStatus(R.drawable.verify_error);
        keyboardParams.setFailMessage("验证失败");
        keyboardParams.setExtra3("ExecKeyboardCommand");
        // 打开验证密码的界面
        Bundle bundle = new Bundle();
        bundle.putParcelable("kbParams", keyboardParams);
        Intent intent = new Intent(this, PaymentPasswordActivity.class);
        intent.putExtra("params", bundle);
        startActivityForResult(intent, 257);
    }

    /***************************************************************
     * 查询绑定缴费易状态
     ***************************************************************/
    private void queryBindStatus() {
        // requestStep must be set before posting, so the reply is routed to handleQueryResult.
        requestStep = STEP_QUERY_BIND;

        Map<String, String> mapParams = RequestHelper.buildRequestParams("JFYIsBindPayCodeQuery");
        // cardAccount must be non-null here, since this runs through queryRunnable right after
        // setup.
        mapParams.put("BuExtend1", cardAccount.getOrderNo());
        mapParams.put("BuExtend2", cardBusiInfo.extra.getCardName());
        mapParams.put("BuExtend3", cardBusiInfo.getCurrentDesc());
        // 生成md5参数
        String md5 = RequestHelper.signParams(mapParams);
        // The md5 is computed over the plain parameters before it is added to them, and only then
        // is the whole map, md5 included, encrypted. Both bind requests keep this same order.
        mapParams.put("md5", md5);
        // 加密业务请求数据
        Map<String, String> encParams = RequestHelper.encryptMap(mapParams);

        String baseUrl = UrlConfig.getBaseUrl();
        SimpleAsyncHttp.postWithDefaultHeaders(baseUrl, encParams, netCallback);
    }

    /***************************************************************
     * 绑定缴费号码
     ***************************************************************/
    private void requestAddSign() {
        // The reply is routed to handleBindResult, which reports on the page itself rather than to
        // the keyboard.
        requestStep = STEP_SIGN_ADD;

        Map<String, String> mapParams = RequestHelper.buildRequestParams("AddSignByCardOpenID");
        mapParams.put("BusinessID", cardBusiInfo.extra.getCardName());
        // AutoFlag is "1" with the switch on and "0" with it off. Only with the switch on are the
        // password and device id from keyboardParams added, together with the name of the field to
        // decrypt.
        mapParams.put("AutoFlag", isAgencyOn() ? "1" : "0");
        mapParams.put("ContractCode", cardBusiInfo.getCurrentDesc());
        mapParams.put("ContractName", cardBusiInfo.extra.getMobile());
        mapParams.put("ContractMemo", "");
        mapParams.put("strCardOpenID", cardAccount.getOrderNo());
        mapParams.put("strUserCode", cardAccount.getRemoteRef());
        mapParams.put("strAppOpenID", mobileAccount.getCardName());
        if (isAgencyOn()) {
            mapParams.put("strPwd", keyboardParams.getExtra2());
            mapParams.put("dev_id", keyboardParams.getExtra1());
            mapParams.put("decryptFieldName", "strPwd");
        }

        // 生成md5参数
        String md5 = RequestHelper.signParams(mapParams);
        mapParams.put("md5", md5);
        // 加密业务请求数据
        Map<String, String> encParams = RequestHelper.encryptMap(mapParams);

        String baseUrl = UrlConfig.getBaseUrl();
        SimpleAsyncHttp.postWithDefaultHeaders(baseUrl, encParams, netCallback);
    }

    /***************************************************************
     * 验证支付密码后绑定缴费号码
     ***************************************************************/
    private void requestAddSignAgain() {
        // Sends the same payload as requestAddSign; only the step differs, so the reply goes to
        // handleSignResult and is reported to the keyboard.
        requestStep = STEP_SIGN_ADD_RETRY;

        Map<String, String> mapParams = RequestHelper.buildRequestParams("AddSignByCardOpenID");
        mapParams.put("BusinessID", cardBusiInfo.extra.getCardName());
        mapParams.put("AutoFlag", isAgencyOn() ? "1" : "0");
        mapParams.put("ContractCode", cardBusiInfo.getCurrentDesc());
        mapParams.put("ContractName", cardBusiInfo.extra.getMobile());
        mapParams.put("ContractMemo", "");
        mapParams.put("strCardOpenID", cardAccount.getOrderNo());
        mapParams.put("strUserCode", cardAccount.getRemoteRef());
        mapParams.put("strAppOpenID", mobileAccount.getCardName());
        if (isAgencyOn()) {
            mapParams.put("strPwd", keyboardParams.getExtra2());
            mapParams.put("dev_id", keyboardParams.getExtra1());
            mapParams.put("decryptFieldName", "strPwd");
        }

        // 生成md5参数
        String md5 = RequestHelper.signParams(mapParams);
        mapParams.put("md5", md5);
        // 加密业务请求数据
        Map<String, String> encParams = RequestHelper.encryptMap(mapParams);

        String baseUrl = UrlConfig.getBaseUrl();
        SimpleAsyncHttp.postWithDefaultHeaders(baseUrl, encParams, netCallback);
    }

    /**
     * Request code 2 is matched in onActivityResult, which passes certain results from that page
     * on to this page's caller.
     */
    private void openBoundSuccess() {
        Intent intent = new Intent(this, BoundConverientSuccessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        intent.putExtra("params", bundle);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 is the password page opened by startPasswordVerify. Every outcome except success
        // re-enables the bind button. The two dialogs read the remaining and maximum try counts
        // that handleLoginResult stored in cardAccount.
        if (requestCode == 257) {
            if (resultCode == RESULT_OK) {
                // The result intent is read only on RESULT_OK, and a kbParams entry in it replaces
                // keyboardParams.
                Bundle bundle = data.getBundleExtra("result");
                if (bundle != null && bundle.containsKey("kbParams")) {
                    keyboardParams = bundle.getParcelable("kbParams");
                }
                if (IntentExtras.getResultExtra(data, "action").toString()
                        .equalsIgnoreCase("verifyPasswordSuccess")) {
                    openBoundSuccess();
                } else if (IntentExtras.getResultExtra(data, "action").toString()
                        .equalsIgnoreCase("verifyPasswordClose")) {
                    // 点击关闭验证的界面
                    setBindButtonEnabled(true);
                } else if (IntentExtras.getResultExtra(data, "action").toString()
                        .equalsIgnoreCase("verifyPasswordSurplusValidCount")) {
                    setBindButtonEnabled(true);
                    RequestHelper.showCardLockedDialog(PayCostSuccessActivity.this, cardAccount.getPageSize(),
                            cardAccount.getPageIndex());
                } else if (IntentExtras.getResultExtra(data, "action").toString()
                        .equalsIgnoreCase("verifyPasswordCardLock")) {
                    // 直接提示用户
                    setBindButtonEnabled(true);
                    String defaultServicePhoneNumber = getResources().getString(R.string.servicetel_number);
                    RequestHelper.showCardFrozenDialog(PayCostSuccessActivity.this, cardAccount.getPageIndex(),
                            defaultServicePhoneNumber);
                }
            } else {
                // 验证密码返回
                setBindButtonEnabled(true);
            }
        } else if (requestCode == 2) {
            // Only "returnCardAccountHomePage" and "returnConvenientModule" close this page as
            // well, forwarding the same intent to the caller. Any other result leaves the page
            // open.
            if (resultCode == RESULT_OK
                    && (IntentExtras.getResultExtra(data, "action").toString()
                            .equalsIgnoreCase("returnCardAccountHomePage")
                            || IntentExtras.getResultExtra(data, "action").toString()
                                    .equalsIgnoreCase("returnConvenientModule"))) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * The accounts and cardBusiInfo are read before setupContent, because it fills the views from
     * cardBusiInfo and schedules the query that reads cardAccount.
     */
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_pay_cost_success_scroll);
        // 接收附加数据
        mobileAccount = readMobileAccount();
        cardAccount = readCardAccount();
        readIntentParams();
        // 初始化状态栏颜色
        setStatusBarColor(Color.parseColor("#ffffff"));
        setupToolBar("缴费成功");
        setupContent();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending query. The destroyed flag also covers a retry that a late reply
        // posts after this point.
        super.onDestroy();
        destroyed = true;
        handler.removeCallbacks(queryRunnable);
        keyboardParams = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the toolbar's "完成" button, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands the current account objects to the base class on every resume.
        setAccounts(mobileAccount, cardAccount);
    }
}
