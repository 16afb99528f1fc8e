/*
 * Shows the charge numbers bound to the card account and lets the user unbind a number or switch
 * its automatic payment on or off. Each request (query, unbind, cancel, enable) is a signed,
 * encrypted POST to the same base URL. The shared businessCallback packs each reply into a
 * Message, and responseHandler dispatches it by the static requestState that the sending method
 * set just before posting. Each reply handler unwraps resultCode and resultMsg, decrypts
 * resultMsg, checks its signature and the inner code, then reloads the list through queryRunnable,
 * or, for enabling, reports to the password keyboard callback. Enabling runs in this order:
 * protocol dialog, PaymentPasswordActivity, onAccountResult, enableAutoPay. The accounts are read
 * in onCreate before the first query is posted.
 */
package com.allevex.busiconvenient;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.adapter2.ChargeNumberAdapter;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.busimobile.appEnv;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.customcontrols.ProtocolConfirmDialog;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PaymentPasswordActivity;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.CardList;
import com.allevex.model.ChargeItem;
import com.allevex.model.IntentExtras;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;

import java.util.Map;

// 缴费易缴费通首页界面
public class ConvenientHomePageActivity extends BaseAppCompatActivity {
    // 当前正在执行的业务请求类型
    private static int requestState;
    // 查询绑定列表
    private static int queryState = 1;
    // 解绑缴费号码
    private static int unbindState = 2;
    // 关闭自动代缴
    private static int cancelAutoPayState = 3;
    // 开通自动代缴
    private static int enableAutoPayState = 4;

    // 绑定的缴费号码列表
    private ListView chargeNumberList;
    // 此界面中使用的缴费号码列表的数据适配器
    private ChargeNumberAdapter adapter;
    // 缴费号码列表上方的“没有欠费项”提示的LinearLayout控件
    private LinearLayout noOweLayout;

    // 移动账户信息对象
    private CardInfo mobileAccount = null;
    // 卡账户信息对象
    private OrderInfo cardAccount = null;
    // 密码键盘的参数对象
    private PayPasswordInfo keyboardParams = null;
    // 用于处理密码键盘回调的接口
    private PayKeyListener keyboardCallback = null;

    // 卡类业务的读取过来的BusiInfo对象
    private BusiInfo cardBusiInfo = null;
    // 进入此页面的缴费易绑定信息列表
    private CardList boundInfoList = null;

    // 界面是否已经销毁
    private boolean destroyed = false;
    // 用于主线程执行runnable对象
    private Handler handler = new Handler();
    // 查询绑定列表的runnable对象
    private Runnable queryRunnable = new Runnable() {
        public void run() {
            // Runs on the looper that created handler. It is posted from onCreate, after each
            // failed query, after most unbind and cancel failures, and 100 ms after a successful
            // unbind, a successful cancel or the password screen's return, so the list is
            // re-fetched rather than edited locally.
            queryBoundList();
        }
    };

    // 执行所有业务请求之后得到响应，都会回调到此局部类的onResult方法中，
    // 将onResult方法内的参数数据打包成消息，交给responseHandler统一处理，
    // 不在这里做任何界面上的修改。
    private SimpleHttpCallback businessCallback = new SimpleHttpCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int netCode, int serverCode, String serverMessage) {
            Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s",
                    netCode, serverCode, serverMessage));

            // Only packs the values into a Bundle and does no UI work. Whatever thread onResult
            // runs on, handling moves to the looper that responseHandler was created on.
            Bundle data = new Bundle();
            data.putInt("netCode", netCode);
            data.putInt("ServerCode", serverCode);
            data.putString("ServerMessage", serverMessage);

            Message message = new Message();
            message.setData(data);
            // The keys "netCode", "ServerCode" and "ServerMessage" must match the ones read in
            // handleMessage, including their differing capitalisation.
            responseHandler.sendMessage(message);
        }
    };

    // 这个Handler是专门创建为业务响应而设置的
    @SuppressLint({"HandlerLeak", "DefaultLocale"})
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after onDestroy are dropped, so no view or keyboard callback is
            // touched once the activity is gone.
            if (destroyed)
                return;
            Bundle data = msg.getData();
            int netCode = data.getInt("netCode");
            int serverCode = data.getInt("ServerCode");
            String serverMessage = data.getString("ServerMessage");

            // This toast is shown for every request type before the state branch runs. The
            // branches below only decide between retrying and notifying the keyboard.
            if (netCode != 200) {
                ToastUtil.showToast("连接服务器失败");
            }

            // requestState is static and is read when the reply arrives, not captured when the
            // request was sent. If another send sets it before this reply comes back, the reply is
            // routed to that later request's handler.
            if (requestState == queryState) {
                if (netCode == 200)
                    handleQueryResponse(serverMessage);
                else {
                    // On a network failure of query, unbind or cancel, the list is re-enabled and
                    // a fresh query is scheduled one second later. Because query failures schedule
                    // another query, this loop continues until a query succeeds or onDestroy
                    // removes queryRunnable.
                    chargeNumberList.setEnabled(true);
                    // 查询绑定列表出错，就延时一会重新查询一次
                    handler.postDelayed(queryRunnable, 1000);
                    Logger.logMessage(String.format("查询缴费易绑定列表时通信错误：netCode=%d", netCode));
                }
            } else if (requestState == unbindState) {
                if (netCode == 200)
                    handleUnbindResponse(serverMessage);
                else {
                    chargeNumberList.setEnabled(true);
                    // 解绑出错，就延时一会重新查询一次
                    handler.postDelayed(queryRunnable, 1000);
                    Logger.logMessage(String.format("缴费易删除缴费号码时通信错误：netCode=%d", netCode));
                }
            } else if (requestState == cancelAutoPayState) {
                if (netCode == 200)
                    handleCancelAutoPayResponse(serverMessage);
                else {
                    chargeNumberList.setEnabled(true);
                    // 取消自动代缴出错，就延时一会重新查询一次
                    handler.postDelayed(queryRunnable, 1000);
                    Logger.logMessage(String.format("缴费易删除缴费号码时通信错误：netCode=%d", netCode));
                }
            } else if (requestState == enableAutoPayState) {
                if (netCode == 200)
                    handleEnableAutoPayResponse(serverMessage);
                else {
                    // Enabling is never retried. The failure goes to the keyboard screen through
                    // the callback saved in onAccountResult, using the same 514 code that
                    // handleEnableAutoPayResponse passes on its failure paths, so keyboardParams
                    // and keyboardCallback must already be set.
                    keyboardParams.setNetworkErrorMessage("网络错误，请重试");
                    keyboardCallback.onPayKey(514, keyboardParams);
                    Logger.logMessage(String.format("缴费易删除缴费号码时通信错误：netCode=%d", netCode));
                }
            }
        }
    };

    // 配置标题栏
    private void initToolBar(String title) {
        // initToolBar(appToolBar) is the overload taking the view. This overload adds the title,
        // the back action that finishes the page, and the history link on the right.
        AppToolBar appToolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(appToolBar);
        appToolBar.setMainTitle(title);
        appToolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appToolBar.setRightTitleText("缴费历史");
        appToolBar.setRightTitleColor(Color.parseColor("#0291D5"));
        appToolBar.setRightTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The history screen receives the same three objects this page holds, packed under
                // the key "params". Its request code is 1, which onActivityResult ignores because
                // it only reacts to 257.
                Bundle extras = new Bundle();
                extras.putParcelable("mobileAccount", mobileAccount);
                extras.putParcelable("cardAccount", cardAccount);
                extras.putParcelable("cardBusiInfo", cardBusiInfo);
                Intent intent = new Intent(ConvenientHomePageActivity.this, ConvenientTradingRecordActivity.class);
                intent.putExtra("params", extras);
                startActivityForResult(intent, 1);
            }
        });
    }

    // 发送取消自动代缴的请求
    private void cancelAutoPay(final ChargeItem chargeItem) {
        // Disabling the list blocks taps on its rows until a reply handler re-enables it, so no
        // new list request is started while this one is pending.
        chargeNumberList.setEnabled(false);
        requestState = cancelAutoPayState;

        // 设置自动代缴的参数，与业务缴费统一的
        final Map<String, String> items = RequestHelper.buildRequestParams("SetAutoPayByCardOpenID");
        // Apart from AutoFlag being "0" here and "1" in enableAutoPay, these entries match the
        // ones that method builds. It also adds the password fields.
        items.put("BusinessID", chargeItem.getBusinessId());
        items.put("AutoFlag", "0");
        items.put("ContractCode", chargeItem.getContractCode());
        items.put("strCardOpenID", cardAccount.getOrderNo());
        items.put("strUserCode", cardAccount.getRemoteRef());
        items.put("strAppOpenID", mobileAccount.getCardName());
        // The signature is computed over the entries present at this point, so any new parameter
        // has to be put before this line to be covered.
        items.put("md5", RequestHelper.signParams(items));

        // 加密
        final Map<String, String> encryptedItems = RequestHelper.encryptMap(items);
        // Only the encrypted copy is sent. Its reply reaches handleCancelAutoPayResponse because
        // requestState was set to cancelAutoPayState above.
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), encryptedItems, businessCallback);

    }

    // 处理查询绑定列表的请求的响应回调
    private void handleQueryResponse(String responseText) {
        // 异常时，重新加载，每隔1秒
        if (responseText == null) {
            // A null body after a 200 netCode is treated like a network failure: the list is
            // re-enabled and the query is retried in one second.
            chargeNumberList.setEnabled(true);
            // 查询绑定列表出错，就延时一会重新查询一次
            handler.postDelayed(queryRunnable, 1000);
            return;
        }

        // The top-level fields are read first. normalJson is a one-element out array, and only
        // when parseResult returns true are resultCode and resultMsg re-read from normalJson[0]
        // instead.
        int resultCode = JsonUtils.getIntFromJsonText(responseText, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(responseText, "resultMsg");
        String[] normalJson = new String[1];
        if (ProtocolParser.parseResult(responseText, normalJson)) {
            Logger.logMessage("转换后的响应报文=" + normalJson[0]);
            resultCode = JsonUtils.getIntFromJsonText(normalJson[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(normalJson[0], "resultMsg");
        }
        // Only a zero resultCode leads to decrypting resultMsg. Any other value logs resultMsg and
        // schedules a retry.
        if (resultCode != 0) {
            chargeNumberList.setEnabled(true);
            // 查询绑定列表出错，就延时一会重新查询一次
            handler.postDelayed(queryRunnable, 1000);
            Logger.logMessage(String.format("查询缴费易绑定列表返回失败：%s", resultMsg));
            return;
        }

        // The decrypted text is the inner JSON. The fields code, description and, for this query,
        // BusiExtend are read from it below.
        String jsonText = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage(String.format("查询缴费易绑定列表返回的JSON：%s", jsonText));

        // 将json对象转成Map后校验签名
        if (!RequestHelper.verifySign(RequestHelper.parseJsonToMap(jsonText))) {
            // The decrypted JSON is turned into a map and its signature is checked before any
            // field is used. A mismatch retries like the other query failures.
            chargeNumberList.setEnabled(true);
            // 查询绑定列表的签名验证失败，就延时一会重新查询一次
            handler.postDelayed(queryRunnable, 1000);
            return;
        }

        // code is the inner result, and only 0 loads the list. A nonzero code schedules a retry
        // instead.
        int code = JsonUtils.getIntFromJsonText(jsonText, "code");
        String description = JsonUtils.getStringFromJsonText(jsonText, "description");
        String md5 = JsonUtils.getStringFromJsonText(jsonText, "md5");
        String responseId = JsonUtils.getStringFromJsonText(jsonText, "responseid");
        String time = JsonUtils.getStringFromJsonText(jsonText, "time");

        if (code != 0) {
            // 查询绑定列表错误，就延时一会重新查询一次
            handler.postDelayed(queryRunnable, 1000);
            Logger.logMessage(String.format("查询缴费易绑定列表返回码错误：code=%d， description=%s", code, description));
        } else {
            // The list is re-enabled before loading, so taps reach the freshly filled rows.
            chargeNumberList.setEnabled(true);
            loadBoundList(jsonText);
        }
    }

    // 发送设置自动代缴的请求
    private void enableAutoPay(final ChargeItem chargeItem) {
        // Must run after onAccountResult has stored keyboardParams, because the password value and
        // the device id come from its Extra2 and Extra1.
        chargeNumberList.setEnabled(false);
        requestState = enableAutoPayState;

        // 设置自动代缴的参数，与业务缴费统一的
        Map<String, String> items = RequestHelper.buildRequestParams("SetAutoPayByCardOpenID");
        items.put("BusinessID", chargeItem.getBusinessId());
        items.put("AutoFlag", "1");
        items.put("ContractCode", chargeItem.getContractCode());
        items.put("strCardOpenID", cardAccount.getOrderNo());
        items.put("strUserCode", cardAccount.getRemoteRef());
        items.put("strAppOpenID", mobileAccount.getCardName());

        // 增加keyboard的参数
        items.put("strPwd", keyboardParams.getExtra2());
        items.put("dev_id", keyboardParams.getExtra1());
        // The decryptFieldName entry names strPwd. It is put before md5, so the signature covers
        // it together with the password fields.
        items.put("decryptFieldName", "strPwd");
        items.put("md5", RequestHelper.signParams(items));

        // 加密
        Map<String, String> encryptedItems = RequestHelper.encryptMap(items);
        // The reply is routed to handleEnableAutoPayResponse, which reports to the keyboard screen
        // rather than to the list.
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), encryptedItems, businessCallback);
    }

    // 将查询到的绑定列表数据加载到列表中
    private void loadBoundList(String jsonText) {
        // BusiExtend holds a two-dimensional string array with one row per bound number. Indexes
        // 0, 1, 4 and 5 are read unconditionally, so each row needs at least six entries. Index 6
        // is optional, and indexes 2 and 3 are not used.
        String busiExtendArray = JsonUtils.getStringFromJsonText(jsonText, "BusiExtend");
        String[][] items = JsonUtils.parseStringArray2D(busiExtendArray);
        // The adapter is always cleared. Only a non-empty array adds items, and
        // refreshListVisibility still runs.
        // 清空已绑定的缴费号码列表
        adapter.clearChargeItems();
        if (items.length > 0) {
            // 遍历返回报文中的公众通绑定缴费号码列表
            for (String[] item : items) {
                ChargeItem chargeItem = new ChargeItem();
                chargeItem.setBusinessId(item[0]);
                chargeItem.setContractCode(item[1]);
                // Any value other than exactly "1" is stored as "0". For example, the row
                // ["B01","C9","a","b","1","E03","x"] gives businessId B01, contractCode C9,
                // autoPayFlag "1", busiCode E03 and extendInfo "x". With "2" at index 4, the flag
                // becomes "0".
                String autoPayFlag = item[4].equals("1") ? "1" : "0";
                chargeItem.setAutoPayFlag(autoPayFlag);
                chargeItem.setBusiCode(item[5]);
                // The name is looked up in the cached names by busiCode. It is the text the unbind
                // and cancel confirmation dialogs show.
                String busiName = getPayName(chargeItem.getBusiCode());
                chargeItem.setBusiName(busiName);

                if (item.length >= 7) {
                    chargeItem.setExtendInfo(item[6]);
                }
                adapter.addChargeItem(chargeItem);
            }
        }
        // This runs for an empty array too, so a reply with no rows hides the list and shows
        // noOweLayout.
        refreshListVisibility();
    }

    // 处理删除缴费号码的请求的响应回调
    private void handleUnbindResponse(String responseText) {
        // 异常时，重新加载，每隔1秒
        if (responseText == null) {
            // Unlike the query path, unbind failures also toast a message. The list is reloaded
            // one second later so it matches what the server now holds.
            chargeNumberList.setEnabled(true);
            ToastUtil.showToast("通信异常");
            // 查询绑定列表出错，就延时一会重新查询一次
            handler.postDelayed(queryRunnable, 1000);
            return;
        }

        int resultCode = JsonUtils.getIntFromJsonText(responseText, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(responseText, "resultMsg");
        String[] normalJson = new String[1];
        if (ProtocolParser.parseResult(responseText, normalJson)) {
            Logger.logMessage("转换后的响应报文=" + normalJson[0]);
            resultCode = JsonUtils.getIntFromJsonText(normalJson[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(normalJson[0], "resultMsg");
        }
        if (resultCode != 0) {
            chargeNumberList.setEnabled(true);
            ToastUtil.showToast(resultMsg);
            // 查询绑定列表出错，就延时一会重新查询一次
            handler.postDelayed(queryRunnable, 1000);
            Logger.logMessage(String.format("缴费易删除缴费号码返回失败：%s", resultMsg));
            return;
        }

        String jsonText = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage(String.format("缴费易删除缴费号码返回的JSON：%s", jsonText));

        // 将json对象转成Map后校验签名
        if (!RequestHelper.verifySign(RequestHelper.parseJsonToMap(jsonText))) {
            // A signature failure only toasts and re-enables the list. No reload is scheduled, so
            // the list keeps its current rows.
            chargeNumberList.setEnabled(true);
            ToastUtil.showToast("签名错误");
            return;
        }

        int code = JsonUtils.getIntFromJsonText(jsonText, "code");
        String description = JsonUtils.getStringFromJsonText(jsonText, "description");
        String md5 = JsonUtils.getStringFromJsonText(jsonText, "md5");
        String responseId = JsonUtils.getStringFromJsonText(jsonText, "responseid");
        String time = JsonUtils.getStringFromJsonText(jsonText, "time");

        // A nonzero code shows the server's description and leaves the rows as they are.
        if (code != 0) {
            chargeNumberList.setEnabled(true);
            ToastUtil.showToast(description);
            Logger.logMessage(String.format("缴费易删除缴费号码返回码错误：code=%d， description=%s", code, description));
        } else {
            // On success the list is queried again after 100 ms, so the removed number drops out
            // of the adapter.
            chargeNumberList.setEnabled(true);
            ToastUtil.showToast("解绑成功");
            // 查询绑定列表，延时100毫秒执行
            handler.postDelayed(queryRunnable, 100);
        }
    }

    // 处理取消自动代缴的请求的响应回调
    private void handleCancelAutoPayResponse(String responseText) {
        // 异常时，重新加载，每隔1秒
        if (responseText == null) {
            // Follows the same steps as handleUnbindResponse. On success no toast is shown, only
            // the 100 ms reload that brings in the item's new autoPayFlag.
            chargeNumberList.setEnabled(true);
            ToastUtil.showToast("通信异常");
            // 查询绑定列表出错，就延时一会重新查询一次
            handler.postDelayed(queryRunnable, 1000);
            return;
        }

        int resultCode = JsonUtils.getIntFromJsonText(responseText, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(responseText, "resultMsg");
        String[] normalJson = new String[1];
        if (ProtocolParser.parseResult(responseText, normalJson)) {
            Logger.logMessage("转换后的响应报文=" + normalJson[0]);
            resultCode = JsonUtils.getIntFromJsonText(normalJson[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(normalJson[0], "resultMsg");
        }
        if (resultCode != 0) {
            chargeNumberList.setEnabled(true);
            ToastUtil.showToast(resultMsg);
            // 查询绑定列表出错，就延时一会重新查询一次
            handler.postDelayed(queryRunnable, 1000);
            Logger.logMessage(String.format("缴费易设置自动代缴返回失败：%s", resultMsg));
            return;
        }

        String jsonText = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage(String.format("缴费易设置自动代缴返回的JSON：%s", jsonText));

        // 将json对象转成Map后校验签名
        if (!RequestHelper.verifySign(RequestHelper.parseJsonToMap(jsonText))) {
            chargeNumberList.setEnabled(true);
            ToastUtil.showToast("签名错误");
            return;
        }

        int code = JsonUtils.getIntFromJsonText(jsonText, "code");
        String description = JsonUtils.getStringFromJsonText(jsonText, "description");
        String md5 = JsonUtils.getStringFromJsonText(jsonText, "md5");
        String responseId = JsonUtils.getStringFromJsonText(jsonText, "responseid");
        String time = JsonUtils.getStringFromJsonText(jsonText, "time");

        if (code != 0) {
            chargeNumberList.setEnabled(true);
            ToastUtil.showToast(description);
            Logger.logMessage(String.format("缴费易设置自动代缴返回码错误：code=%d， description=%s", code, description));
        } else {
            chargeNumberList.setEnabled(true);
            // 查询绑定列表，延时100毫秒执行
            handler.postDelayed(queryRunnable, 100);
        }
    }

    // 准备密码键盘参数，然后向密码键盘转入数据，显示密码键盘窗口
    private void startPasswordVerify(int position) {
        // The static PaymentPasswordActivity.activity is set to this page before the launch. The
        // request code 257 is the one onActivityResult checks.
        PaymentPasswordActivity.activity = this;
        keyboardParams = new PayPasswordInfo();
        keyboardParams.setTitle("支付密码验证");
        // Formatting with 6 gives the hint "请输入6位数字支付密码". The length is fixed here.
        keyboardParams.setHint(String.format("请输入%d位数字支付密码", 6));
        // 验证密码的 界面元素图片
        keyboardParams.setTitleStatus(R.drawable.verify_loading2x);
        keyboardParams.setVerifyingMessage("正在验证");
        keyboardParams.setVerifyingStatus(R.drawable.verify_correct);
        keyboardParams.setSuccessMessage("验证成功");
        keyboardParams.setSuccessStatus(R.drawable.verify_error);
        keyboardParams.setFailMessage("验证失败");
        // Extra3 "ExecKeyboardCommand" is the marker onAccountResult checks before sending the
        // enable request. The "position" extra carries the clicked row through the keyboard round
        // trip.
        keyboardParams.setExtra3("ExecKeyboardCommand");
        keyboardParams.putExtraInt("position", position);

        // 打开密码键盘的窗口
        Bundle params = new Bundle();
        params.putParcelable("kbParams", keyboardParams);

        Intent intent = new Intent(this, PaymentPasswordActivity.class);
        intent.putExtra("params", params);
        startActivityForResult(intent, 257);
    }

    // 处理设置自动代缴的请求的响应回调，结果通知给密码键盘
    private void handleEnableAutoPayResponse(String responseText) {
        // 通信异常时，通知密码键盘显示错误
        if (responseText == null) {
            // Each failure path here puts its message in networkErrorMessage and answers the
            // keyboard with 514. Only an inner code of 0 sets the success message and answers with
            // 513.
            keyboardParams.setNetworkErrorMessage("网络错误，请重试");
            keyboardCallback.onPayKey(514, keyboardParams);
            return;
        }

        int resultCode = JsonUtils.getIntFromJsonText(responseText, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(responseText, "resultMsg");
        String[] normalJson = new String[1];
        if (ProtocolParser.parseResult(responseText, normalJson)) {
            Logger.logMessage("转换后的响应报文=" + normalJson[0]);
            resultCode = JsonUtils.getIntFromJsonText(normalJson[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(normalJson[0], "resultMsg");
        }
        if (resultCode != 0) {
            keyboardParams.setNetworkErrorMessage(resultMsg);
            keyboardCallback.onPayKey(514, keyboardParams);
            Logger.logMessage(String.format("缴费易设置自动代缴返回失败：%s", resultMsg));
            return;
        }

        String jsonText = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage(String.format("缴费易设置自动代缴返回的JSON：%s", jsonText));

        // 将json对象转成Map后校验签名
        if (!RequestHelper.verifySign(RequestHelper.parseJsonToMap(jsonText))) {
            keyboardParams.setNetworkErrorMessage("签名错误");
            keyboardCallback.onPayKey(514, keyboardParams);
            return;
        }

        int code = JsonUtils.getIntFromJsonText(jsonText, "code");
        String description = JsonUtils.getStringFromJsonText(jsonText, "description");
        String md5 = JsonUtils.getStringFromJsonText(jsonText, "md5");
        String responseId = JsonUtils.getStringFromJsonText(jsonText, "responseid");
        String time = JsonUtils.getStringFromJsonText(jsonText, "time");

        if (code != 0) {
            keyboardParams.setNetworkErrorMessage(description);
            keyboardCallback.onPayKey(514, keyboardParams);
            Logger.logMessage(String.format("缴费易设置自动代缴返回码错误：code=%d， description=%s", code, description));
        } else {
            keyboardParams.setSuccessMessage("验证成功");
            keyboardCallback.onPayKey(513, keyboardParams);
        }
    }

    // 获取appEnv中缓存的缴费名称
    private String getPayName(String busiCode) {
        // Reads the name from the preferences of the shared appEnv instance.
        return appEnv.getInstance().preferences.getBusiName(busiCode);
    }

    // 从界面布局文件中找到界面上所有的能够显示的控件
    private void bindViews() {
        // Runs after setContentView in onCreate, because findViewById cannot find these views
        // before the layout is set.
        chargeNumberList = (ListView) findViewById(R.id.listViewChargeNumber);
        noOweLayout = (LinearLayout) findViewById(R.id.linearLayoutNoOwe);
    }

    // 初始化界面
    private void initViews() {
        bindViews();

        // The list starts hidden. refreshListVisibility later shows either the list or noOweLayout
        // once a query succeeds.
        adapter = new ChargeNumberAdapter(this);
        chargeNumberList.setAdapter(adapter);
        chargeNumberList.setVisibility(View.GONE);
    }

    // 读取从外层页面传递过来的参数
    private void readIntentParams() {
        // A missing "params" bundle returns early and leaves cardBusiInfo null, so onCreate uses
        // the default title. finish() does not end this method or onCreate, and the rest of
        // onCreate still runs.
        Intent intent = getIntent();
        Bundle params = intent.getBundleExtra("params");
        if (params == null)
            return;

        if (params.containsKey("cardBusiInfo")) {
            cardBusiInfo = (BusiInfo) params.getParcelable("cardBusiInfo");
        } else {
            finish();
        }

        if (params.containsKey("jiaofeiyiBoundInfoList")) {
            boundInfoList = (CardList) params.getParcelable("jiaofeiyiBoundInfoList");
        } else {
            finish();
        }
    }

    // 缴费易列表显示或隐藏控制
    private void refreshListVisibility() {
        // A count of zero hides the list and shows noOweLayout. notifyDataSetChanged is called
        // only when rows exist.
        if (adapter.getCount() <= 0) {
            chargeNumberList.setVisibility(View.GONE);
            noOweLayout.setVisibility(View.VISIBLE);
        } else {
            chargeNumberList.setVisibility(View.VISIBLE);
            noOweLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    // 请求查询绑定列表，设置响应回调等数据
    private void queryBoundList() {
        // The list stays disabled until handleQueryResponse or the network-failure branch
        // re-enables it.
        chargeNumberList.setEnabled(false);
        requestState = queryState;

        Map<String, String> items = RequestHelper.buildRequestParams("JFYPayCodeQuery");
        // The only business parameter is the card account's order number.
        items.put("BuExtend1", cardAccount.getOrderNo());
        items.put("md5", RequestHelper.signParams(items));
        Map<String, String> encryptItems = RequestHelper.encryptMap(items);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), encryptItems, businessCallback);
    }

    // 解绑前确认对话框
    public void isLightColor(final int position) {
        // The item is fetched here only for the message text. unbindCard looks it up again by the
        // same position when the neutral button is pressed.
        final ChargeItem currentItem = adapter.getChargeItem(position);

        ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this, true);
        builder.setTitle("温馨提示");
        builder.setMessage(String.format("确定要解绑“%s” %s账户吗？", currentItem.getContractCode(), currentItem.getBusiName()));

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // unbindCard is called before the dialog is dismissed. The negative button only
                // dismisses and sends no request.
                unbindCard(position);
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    // 点击“验证支付密码”按钮之后，得到密码键盘的回调
    @Override
    public void onAccountResult(Bundle kbdResultParams, PayKeyListener callback) {
        // keyboardParams is replaced only when the bundle carries "kbParams"; otherwise the object
        // built in startPasswordVerify is kept. keyboardCallback is stored on every call, and the
        // enable reply paths answer through it.
        super.onAccountResult(kbdResultParams, callback);

        if (kbdResultParams != null && kbdResultParams.containsKey("kbParams"))
            keyboardParams = (PayPasswordInfo) kbdResultParams.getParcelable("kbParams");

        keyboardCallback = callback;

        // Only the device id from Extra1 is logged. The cipher is replaced by asterisks.
        Logger.logMessage(String.format("收到密码键盘的参数数据：keyboardDevId=%s cipher=%s",
                keyboardParams.getExtra1(), "******"));

        // Only the "ExecKeyboardCommand" marker set in startPasswordVerify, together with a stored
        // callback, sends the enable request.
        if (keyboardParams.getExtra3().equals("ExecKeyboardCommand") && keyboardCallback != null) {
            Logger.logMessage("这里开始验证卡账户的支付密码，但是还没有接口可以调用");
            // position comes back as an Integer and selects the adapter row the user clicked. This
            // holds as long as the list has not been reloaded in between.
            int position = Integer.class.cast(keyboardParams.getExtra("position"));
            ChargeItem chargeItem = adapter.getChargeItem(position);
            enableAutoPay(chargeItem);
        }
    }

    // 关闭自动代缴之前的确认对话框
    public void confirmCancelAutoPay(final ChargeItem chargeItem) {
        // Mirrors isLightColor. Cancel only dismisses, and the neutral button sends cancelAutoPay
        // for the item captured here.
        ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this, true);
        builder.setTitle("温馨提示");
        builder.setMessage(String.format("确定要关闭“%s” %s账户的自动代缴功能吗？",
                chargeItem.getContractCode(), chargeItem.getBusiName()));

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                cancelAutoPay(chargeItem);
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    // 点击了每个缴费号码的条目大对话框上的“开通/关闭自动代缴”按钮的响应处理
    public void onAutoPayClicked(final int position) {
        // Clearing keyboardParams keeps a previous password round's parameters from being reused.
        // On the enable path, startPasswordVerify creates fresh ones.
        keyboardParams = null;

        final ChargeItem item = adapter.getChargeItem(position);
        // A flag of "1" leads to the cancel confirmation; any other value leads to the protocol
        // dialog and then the password check. loadBoundList only ever stores "1" or "0".
        if (item.getAutoPayFlag().equalsIgnoreCase("1")) {
            confirmCancelAutoPay(item);
        } else {
            showAutoPayProtocolDialog(position);
        }
    }

    // 设置自动代缴之前显示协议确认对话框
    public void showAutoPayProtocolDialog(final int position) {
        // Exit and cancel both only dismiss. Only OK moves on to startPasswordVerify with the row
        // position, and the protocol page comes from UrlConfig.getLogUrl().
        ProtocolConfirmDialog.Builder builder = new ProtocolConfirmDialog.Builder(this, true);
        builder.setTitle("自动代缴服务协议");
        builder.setUrl(UrlConfig.getLogUrl());
        builder.setExitListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });

        builder.setOkListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Logger.logMessage("点击了确定按钮");
                startPasswordVerify(position);
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    // 请求解绑操作，以及操作完成的回调
    public void unbindCard(final int position) {
        // Uses the DeleteSignByCardOpenID command with the same identity fields as the auto-pay
        // requests. Its reply is routed to handleUnbindResponse through unbindState.
        chargeNumberList.setEnabled(false);
        requestState = unbindState;

        ChargeItem item = adapter.getChargeItem(position);
        Map<String, String> items = RequestHelper.buildRequestParams("DeleteSignByCardOpenID");
        items.put("BusinessID", item.getBusinessId());
        items.put("ContractCode", item.getContractCode());
        items.put("strCardOpenID", cardAccount.getOrderNo());
        items.put("strUserCode", cardAccount.getRemoteRef());
        items.put("strAppOpenID", mobileAccount.getCardName());
        items.put("md5", RequestHelper.signParams(items));
        Map<String, String> encryptItems = RequestHelper.encryptMap(items);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), encryptItems, businessCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 257 is handled. The history screen's code 1 passes through without
        // effect.
        super.onActivityResult(requestCode, resultCode, data);

        // 校验完支付密码之后，返回到这里
        if (requestCode == 257) {
            // data is read only for RESULT_OK, so it must be non-null then. The reload below is
            // scheduled for any result code.
            if (resultCode == RESULT_OK) {
                // 读取支付密码校验的结果，其中kbParams保存了必要的数据
                Bundle result = data.getBundleExtra("result");
                if (result != null && result.containsKey("kbParams"))
                    keyboardParams = (PayPasswordInfo) result.getParcelable("kbParams");

                // The "action" extra picks the follow-up. Success and close do nothing here. The
                // remaining-tries result shows the card-locked dialog with cardAccount's
                // getPageSize and getPageIndex values. The card-lock result shows the frozen
                // dialog with the service number from resources.
                if (IntentExtras.getResultExtra(data, "action").toString().equalsIgnoreCase("verifyPasswordSuccess")) {
                    // 验证结果：验证成功
                } else if (IntentExtras.getResultExtra(data, "action").toString().equalsIgnoreCase("verifyPasswordClose")) {
                    // 验证结果：退出了密码键盘
                } else if (IntentExtras.getResultExtra(data, "action").toString().equalsIgnoreCase("verifyPasswordSurplusValidCount")) {
                    // 验证结果：密码错误，还有几次验证机会
                    RequestHelper.showCardLockedDialog(this, cardAccount.getPageSize(), cardAccount.getPageIndex());
                } else if (IntentExtras.getResultExtra(data, "action").toString().equalsIgnoreCase("verifyPasswordCardLock")) {
                    // 验证结果：密码错误，卡锁定
                    String strServiceTel = this.getResources().getString(R.string.servicetel_number);
                    RequestHelper.showCardFrozenDialog(this, cardAccount.getPageIndex(), strServiceTel);
                }
            }
            // Re-querying 100 ms after the password screen returns brings in the autoPayFlag the
            // enable request may have changed.
            handler.postDelayed(queryRunnable, 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView comes before initToolBar and initViews, which both look up views in this
        // layout.
        setContentView(R.layout.activity_convenient_home_page);
        // 读取传递过来的参数
        readIntentParams();

        // 设置状态栏颜色为白色
        setStatusBarColor(Color.parseColor("#ffffff"));

        // Falls back to "公众通" when no cardBusiInfo arrived.
        String title = cardBusiInfo == null ? "公众通" : cardBusiInfo.getCurrentName();
        initToolBar(title);

        // The accounts must be read before any request is built. Every request reads
        // cardAccount, and most also read mobileAccount.
        mobileAccount = readMobileAccount();
        cardAccount = readCardAccount();

        // initViews creates the adapter before queryRunnable is posted. handler.post defers the
        // query until after onCreate returns, so the adapter exists when the reply loads rows.
        initViews();
        // 查询绑定列表
        handler.post(queryRunnable);
    }

    // 界面销毁之前，移除查询绑定列表的runnable
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Retries are only posted to this handler, so removing queryRunnable stops the retry loop.
        // A response already in flight can still reach responseHandler, which ignores it once destroyed.
        destroyed = true;
        handler.removeCallbacks(queryRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account objects are passed to setAccounts on every resume, not only on creation.
        setAccounts(mobileAccount, cardAccount);
    }
}
