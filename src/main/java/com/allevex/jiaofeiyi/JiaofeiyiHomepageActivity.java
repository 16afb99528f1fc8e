/*
 * Shows the payment numbers bound to the card account and drives the payment flow for each number
 * through a chain of signed, encrypted HTTP queries. On start it reads the business info and both
 * accounts, then posts the bound-list query. When that query succeeds, a latest-deduction query
 * runs and its records are merged into the list rows. Tapping pay on a row runs a resource-list
 * query, then an owe query, and dispatchPayFeeMode picks the child screen to start from the
 * pay-fee mode and the fees found. Network callbacks are repacked into Bundles and handled on
 * Handlers that ignore messages once the destroyed flag is set. Each response passes the same
 * checks in order: null body, resultCode, decryption, signature, then the business code.
 */
package com.allevex.jiaofeiyi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.allevex.net.AsyncHttp;
import com.allevex.net.HttpCallback;
import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.app.sdk.core.util.NumberParser;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.busiactivity.NoChargeInfoActivity;
import com.allevex.busiactivity.NotOweActivity;
import com.allevex.busiactivity.OweInfoActivity;
import com.allevex.busiactivity.PrestoreCostActivity;
import com.allevex.busiactivity.PrestoreCostUnicomActivity;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.busimobile.appEnv;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.AccountInfo;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.CardItem;
import com.allevex.model.CardList;
import com.allevex.model.CostUnit;
import com.allevex.model.ItemList;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.model.ResponseInfo;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The request codes 2 to 8 given to startActivityForResult identify the child screens;
 * onActivityResult acts only on 4, 5, 7 and 8.
 */
public class JiaofeiyiHomepageActivity extends BaseAppCompatActivity {
    /**
     * Read from the base activity in onCreate, passed unchanged to every child screen, and handed
     * back to setAccounts on each resume.
     */
    private CardInfo mobileAccount = null;
    /**
     * Its order number is the account key (BuExtend1 or Extend2) of the bound-list, latest-deduct
     * and owe requests, so it must be set before the first query runs.
     */
    private OrderInfo cardAccount = null;                             // 一卡通卡账户
    private PayPasswordInfo userPayHelper = null;                       // 用户密码帮助类
    private PayKeyListener keyboardHelper = null;                       // 安全键盘
    /**
     * Comes from the launching intent at first; applyResourceList replaces it with the stored
     * entry for the tapped row, and it carries extra and fees from the owe response to the child
     * screens.
     */
    private BusiInfo cardBusiInfo = null;
    /**
     * Disabled while a query started from it is in flight and re-enabled by the response branches,
     * which keeps repeated taps from starting parallel flows.
     */
    private ListView boundInfoListView;                                 // 已绑定号码列表
    /**
     * Empty-state view; updateListVisibility shows it in place of the list when the adapter has no
     * rows.
     */
    private LinearLayout noOweLayout;
    private HomepageBoundInfoAdapter boundInfoAdapter = null;           // 已绑定号码列表适配
    /**
     * Mirror of the rows added by loadBoundList, cleared on each reload and handed to the
     * number-management screen.
     */
    private CardList boundInfoStore = new CardList();

    /**
     * Each Handler is created with no Looper argument while the activity is constructed, so its
     * tasks run on the main thread; one Handler per task lets onDestroy cancel each task
     * separately.
     */
    private Handler mainHandler = new Handler();
    private Handler recordHandler = new Handler();
    private Handler updateHandler = new Handler();
    /**
     * Set only in onDestroy; both message Handlers check it first, so a response that arrives
     * after teardown touches no views.
     */
    private boolean destroyed = false;
    /**
     * Created on the first latest-deduct query and cleared at the start of each later one, then
     * filled by handleLatestDeductResponse.
     */
    private List<ResponseInfo> chargeRecords = null;            // 缴费记录
    private ItemList userInfo = null;

    /**
     * stagePayCode gates payCodeHandler; stageLatestDeduct, as the text "2", is the uid that
     * routes the latest-deduct response in uidHandler.
     */
    private static int stagePayCode = 1;
    private static int stageLatestDeduct = 2;
    private static int stageResource = 3;
    private static int stageOwe = 4;
    private static int stagePrestore = 5;
    /**
     * Static, so its value is shared by every instance of this activity; queryPayCode sets it
     * before each bound-list request.
     */
    private static int queryStage = 0;

    /**
     * Posted 100 ms after setup and after a return from number management, and 1 s after a
     * transport, protocol or signature failure of the bound-list query.
     */
    private Runnable payCodeQueryTask = new Runnable() {
        public void run() {
            queryPayCode();
        }
    };

    // 缴费码绑定列表响应
    private SimpleHttpCallback payCodeCallback = new SimpleHttpCallback() {
        // Packs the result into a Bundle and sends it to payCodeHandler, so the response is
        // handled on the main thread whatever thread calls onResult.
        @Override
        @SuppressLint("DefaultLocale")
        public void onResult(int netCode, int serverCode, String serverMessage) {
            Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s", netCode, serverCode, serverMessage));

            Bundle bundle = new Bundle();
            bundle.putInt("netCode", netCode);
            bundle.putInt("ServerCode", serverCode);
            bundle.putString("ServerMessage", serverMessage);
            Message message = new Message();
            message.setData(bundle);
            payCodeHandler.sendMessage(message);
        }
    };

    /**
     * Handles the bound-list response. Any non-200 netCode shows a toast, and only a response that
     * arrives while queryStage is stagePayCode is processed.
     */
    @SuppressLint("HandlerLeak")
    private Handler payCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            Bundle bundle = msg.getData();
            int netCode = bundle.getInt("netCode");
            int serverCode = bundle.getInt("ServerCode");
            String serverMessage = bundle.getString("ServerMessage");
            if (netCode != 200) {
                ToastUtil.showToast("连接服务器失败");
            }
            if (queryStage == stagePayCode) {
                if (netCode == 200) {
                    handleBoundListResponse(serverMessage);
                } else {
                    boundInfoListView.setEnabled(true);
                    // A communication failure retries the whole bound-list query after 1 s, with
                    // no limit. It stops only on success or once the activity is destroyed.
                    mainHandler.postDelayed(payCodeQueryTask, 1000);
                    Logger.logMessage(String.format("查询缴费易绑定列表时通信错误：netCode=%d", netCode));
                }
            }
        }
    };

    /**
     * A null body, a non-zero resultCode or a failed signature re-posts the whole query 1 s later.
     * A non-zero business code is final: 60009 shows the empty state, any other code toasts its
     * description, and no retry follows.
     */
    private void handleBoundListResponse(String serverMessage) {
        if (serverMessage == null) {
            boundInfoListView.setEnabled(true);
            mainHandler.postDelayed(payCodeQueryTask, 1000);
            return;
        }

        // The outer resultCode and resultMsg are read first; when ProtocolParser.parseResult
        // converts the body into newJson[0], the values from the converted text replace them.
        int resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");

        String[] newJson = new String[1];
        if (ProtocolParser.parseResult(serverMessage, newJson)) {
            Logger.logMessage("转换后的响应报文=" + newJson[0]);
            resultCode = JsonUtils.getIntFromJsonText(newJson[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(newJson[0], "resultMsg");
        }

        if (resultCode != 0) {
            boundInfoListView.setEnabled(true);
            mainHandler.postDelayed(payCodeQueryTask, 1000);
            Logger.logMessage(String.format("查询缴费易绑定列表返回失败：%s", resultMsg));
            return;
        }

        // resultMsg holds the encrypted payload; after decryption its fields are turned into a map
        // so the md5 signature is checked before any business field is read.
        String json = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage(String.format("查询缴费易绑定列表返回的JSON：%s", json));

        if (!RequestHelper.verifySign(RequestHelper.parseJsonToMap(json))) {
            boundInfoListView.setEnabled(true);
            mainHandler.postDelayed(payCodeQueryTask, 1000);
            return;
        }

        int code = JsonUtils.getIntFromJsonText(json, "code");
        String description = JsonUtils.getStringFromJsonText(json, "description");
        String md5 = JsonUtils.getStringFromJsonText(json, "md5");
        String responseId = JsonUtils.getStringFromJsonText(json, "responseid");
        String time = JsonUtils.getStringFromJsonText(json, "time");

        if (code != 0) {
            boundInfoListView.setEnabled(true);
            // 60009：显示空列表
            if (code == 60009) {
                updateListVisibility(false);
            } else {
                ToastUtil.showToast(description);
            }
            Logger.logMessage(String.format("查询缴费易绑定列表返回码错误：code=%d， description=%s", code, description));
            return;
        }

        boundInfoListView.setEnabled(true);
        loadBoundList(json);
    }

    // 最新缴费记录查询
    private Runnable latestRecordTask = new Runnable() {
        // Runs the latest-deduct query tagged with uid "2". It is posted after the bound list
        // loads, after a RESULT_OK return from screens 4 or 5, and 1 s after a failed attempt.
        public void run() {
            queryLatestDeduct(Integer.toString(stageLatestDeduct));
        }
    };
    private Runnable updateRecordTask = new Runnable() {
        // Merges records into rows only once select mode is on, which loadBoundList sets after
        // filling the adapter and queryPayCode clears before a reload; until then it re-posts
        // itself every 500 ms without limit. A record matching a row by code and bank name writes
        // its extra into the row's expiry date and its expire value into the row's balance;
        // records with index -1 are only logged.
        public void run() {
            if (boundInfoAdapter.isSelectMode()) {
                Logger.logMessage(String.format("最新缴费记录更新：共%d条记录", chargeRecords.size()));
                for (ResponseInfo record : chargeRecords) {
                    int index = boundInfoAdapter.findIndex(record.getCode(), record.getBankName());
                    if (index >= 0) {
                        CardItem item = boundInfoAdapter.getItemAt(index);
                        item.setExpireDate(record.getExtra());
                        item.setBalance(record.getExpire());
                        boundInfoAdapter.addOrUpdateItem(item);
                    }
                    Logger.logMessage(String.format("最新缴费记录更新：共%d条 busiCode=%s chargeNumber=%s，index=%d", chargeRecords.size(), record.getCode(), record.getBankName(), index));
                }
                // The view is refreshed once after all records have been merged, not once per
                // record.
                updateListVisibility(false);
            } else {
                updateHandler.postDelayed(this, 500);
            }
        }
    };
    /**
     * Shared callback for the three uid-tagged queries; the uid given to AsyncHttp comes back here
     * and is copied into the Bundle so uidHandler can tell the responses apart.
     */
    private HttpCallback uidCallback = new HttpCallback() {
        @Override
        @SuppressLint("DefaultLocale")
        public void onResult(String uid, int netCode, int serverCode, String serverMessage) {
            Logger.logMessage(String.format("uuid业务网络回调数据：uid=%s netCode=%d serverCode=%d serverMessage=%s", uid, netCode, serverCode, serverMessage));

            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putInt("netCode", netCode);
            bundle.putInt("ServerCode", serverCode);
            bundle.putString("ServerMessage", serverMessage);
            Message message = new Message();
            message.setData(bundle);
            uidHandler.sendMessage(message);
        }
    };

    /**
     * Routes by uid: "2" goes to the latest-deduct handler, while "resource|N" and "owe|N" carry
     * the row position N; any other uid is ignored. A transport failure of the latest-deduct query
     * retries after 1 s, but on the other two it only re-enables the list.
     */
    @SuppressLint("HandlerLeak")
    private Handler uidHandler = new Handler() {
        @Override
        @SuppressLint("DefaultLocale")
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            Bundle bundle = msg.getData();
            String uid = bundle.getString("uid");
            int netCode = bundle.getInt("netCode");
            int serverCode = bundle.getInt("ServerCode");
            String serverMessage = bundle.getString("ServerMessage");
            if (netCode != 200) {
                ToastUtil.showToast("连接服务器失败");
            }

            if (uid.equalsIgnoreCase(Integer.toString(stageLatestDeduct))) {
                if (netCode == 200) {
                    handleLatestDeductResponse(uid, serverMessage);
                } else {
                    recordHandler.postDelayed(latestRecordTask, 1000);
                    Logger.logMessage(String.format("查询缴费易最新代扣记录列表时通信错误[uid=%s]：netCode=%d", uid, netCode));
                }
                return;
            }

            if (uid.startsWith("resource|")) {
                boundInfoAdapter.setClickable(true);
                // The bar is escaped because split takes a regex; for "resource|3" the parts are
                // "resource" and "3", so splits[1] is the row position as text.
                String[] splits = uid.split("\\|");
                String strPosition = splits[1];

                if (netCode == 200) {
                    handleResourceResponse(strPosition, serverMessage);
                } else {
                    boundInfoListView.setEnabled(true);
                    Logger.logMessage(String.format("查询资源方列表时通信错误[uid=%s]：netCode=%d", uid, netCode));
                }
                return;
            }

            if (uid.startsWith("owe|")) {
                String[] splits = uid.split("\\|");
                String strPosition = splits[1];
                if (netCode == 200) {
                    handleOweResponse(strPosition, serverMessage);
                } else {
                    boundInfoListView.setEnabled(true);
                    Logger.logMessage(String.format("查询欠费列表时通信错误[uid=%s]：netCode=%d", uid, netCode));
                }
            }
        }
    };

    // 查询资源方列表
    private void queryResource(int position) {
        // Starts the pay flow for a row by asking for the resource list of the row's card number.
        // The request is tagged "resource|position" so the response can find the row again.
        boundInfoListView.setEnabled(false);

        CardItem item = boundInfoAdapter.getItemAt(position);
        String uid = String.format("resource|%d", position);
        Map<String, String> parameters = RequestHelper.buildRequestParams("BusinessIDQuery");
        parameters.put("BuExtend1", item.getCardNo());
        // The md5 is computed over the plain parameters and added before encryption, so it must
        // come after every other put.
        parameters.put("md5", RequestHelper.signParams(parameters));
        Map<String, String> values = RequestHelper.encryptMap(parameters);
        AsyncHttp.postWithDefaultHeaders(uid, UrlConfig.getBaseUrl(), values, uidCallback);
    }

    /**
     * Opens the history screen with request code 7; onActivityResult re-enables the list that
     * onHistoryClick disabled.
     */
    private void openHistory(CardItem item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        bundle.putParcelable("boundInfo", item);

        Intent intent = new Intent(this, JiaofeiyiChargeNumberHistoryRecordActivity.class);
        intent.putExtra("params", bundle);
        startActivityForResult(intent, 7);
        boundInfoAdapter.setClickable(true);
    }

    // 初始化标题栏
    private void setupToolBar(String title) {
        // The left title closes the screen; the right title opens number management, and its
        // return reloads the bound list.
        AppToolBar toolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(toolBar);
        toolBar.setMainTitle(title);

        toolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        toolBar.setRightTitleText("号码管理");
        toolBar.setRightTitleColor(Color.parseColor("#0291D5"));
        toolBar.setRightTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChargeNumberManage();
            }
        });
    }

    /**
     * Uses the same check chain as the bound-list handler. A null body, a non-zero resultCode or a
     * failed signature each re-post latestRecordTask after 1 s, while a non-zero business code
     * only logs and leaves chargeRecords empty.
     */
    private void handleLatestDeductResponse(String uid, String responseContent) {
        if (responseContent == null) {
            recordHandler.postDelayed(latestRecordTask, 1000);
            Logger.logMessage(String.format("查询缴费易最新代扣记录列表时通信异常[uid=%s]", uid));
            return;
        }

        int resultCode = JsonUtils.getIntFromJsonText(responseContent, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(responseContent, "resultMsg");

        String[] newJson = new String[1];
        if (ProtocolParser.parseResult(responseContent, newJson)) {
            Logger.logMessage("转换后的响应报文=" + newJson[0]);
            resultCode = JsonUtils.getIntFromJsonText(newJson[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(newJson[0], "resultMsg");
        }

        if (resultCode != 0) {
            recordHandler.postDelayed(latestRecordTask, 1000);
            Logger.logMessage(String.format("查询缴费易最新代扣记录列表时返回失败：[uid=%s]%s", uid, resultMsg));
            return;
        }

        String json = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage("查询预付卡交易记录返回的JSON：" + json);

        Map<String, String> dicData = RequestHelper.parseJsonToMap(json);
        if (!RequestHelper.verifySign(dicData)) {
            recordHandler.postDelayed(latestRecordTask, 1000);
            Logger.logMessage(String.format("查询缴费易最新代扣记录列表时签名错误[uid=%s]", uid));
            return;
        }

        int code = JsonUtils.getIntFromJsonText(json, "code");
        String description = JsonUtils.getStringFromJsonText(json, "description");
        String md5 = JsonUtils.getStringFromJsonText(json, "md5");
        String responseId = JsonUtils.getStringFromJsonText(json, "responseid");
        String time = JsonUtils.getStringFromJsonText(json, "time");

        if (code != 0) {
            Logger.logMessage(String.format("查询缴费易最新代扣记录列表时返回失败[uid=%s][code=%d]%s", uid, code, description));
            return;
        }

        Logger.logMessage("查询缴费易最新代扣记录列表成功");

        String busiExtend = JsonUtils.getStringFromJsonText(json, "BusiExtend");
        // Each row needs at least five columns: code, bank name, extra, expire and level. Index 6
        // is read only when present and gives the card number, whose business name is looked up;
        // index 5 is not read.
        String[][] values = JsonUtils.parseStringArray2D(busiExtend);

        for (int i = 0; i < values.length; ++i) {
            ResponseInfo record = new ResponseInfo();
            record.setCode(values[i][0]);
            record.setBankName(values[i][1]);
            record.setExtra(values[i][2]);
            record.setExpire(values[i][3]);
            record.setLevel(values[i][4]);
            if (values[i].length >= 7) {
                record.setCardNo(values[i][6]);
                record.setOrderNo(appEnv.getInstance().preferences.getBusiName(record.getCardNo()));
            }
            chargeRecords.add(record);
        }

        // The merge runs 100 ms later through updateRecordTask, which waits for select mode if the
        // bound list is still reloading.
        updateHandler.postDelayed(updateRecordTask, 100);
    }

    /**
     * Uses the cardBusiInfo that applyResourceList has just set up; extra and fees are cleared
     * first so values from an earlier row cannot reach the next screen. The request name is
     * "querysel-" plus the item code of the current kind, for example code "12" gives
     * "querysel-12".
     */
    private void queryOwe(int position) {
        // 拼装请求数据
        boundInfoListView.setEnabled(false);
        String uid = String.format("owe|%d", position);
        CardItem item = boundInfoAdapter.getItemAt(position);

        cardBusiInfo.extra.reset();                 // 缴费明细
        cardBusiInfo.fees.clear();
        cardBusiInfo.setCurrentPayload(item.getLimit());

        String title2 = String.format("%s%s", "querysel-", cardBusiInfo.getItemCode(cardBusiInfo.getCurrentKind()));

        Map<String, String> parameters = RequestHelper.buildRequestParams(title2);
        parameters.put("ResoCode", cardBusiInfo.getCurrentDesc());   // 资源方
        parameters.put("Extend2", cardAccount.getOrderNo());     // 卡账户
        parameters.put("Extend1", "");
        // ResoIdentifier is the fixed "I" when the current code equals "4" (ignoring case),
        // otherwise the item code.
        parameters.put("ResoIdentifier", cardBusiInfo.getCurrentCode().equalsIgnoreCase("4") ? "I" : cardBusiInfo.getItemCode(cardBusiInfo.getCurrentKind()));

        parameters.put("md5", RequestHelper.signParams(parameters));
        // 网络访问
        Map<String, String> values = RequestHelper.encryptMap(parameters);
        AsyncHttp.postWithDefaultHeaders(uid, UrlConfig.getBaseUrl(), values, uidCallback);
    }

    /**
     * With loading true both views are hidden during a reload; otherwise exactly one is shown,
     * chosen by whether the adapter has rows, and a non-empty list is refreshed.
     */
    private void updateListVisibility(boolean loading) {
        if (loading) {
            boundInfoListView.setVisibility(View.GONE);
            noOweLayout.setVisibility(View.GONE);
            return;
        }

        if (boundInfoAdapter.getCount() <= 0) {
            boundInfoListView.setVisibility(View.GONE);
            noOweLayout.setVisibility(View.VISIBLE);
        } else {
            boundInfoListView.setVisibility(View.VISIBLE);
            noOweLayout.setVisibility(View.GONE);
            boundInfoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns BusiExtend rows into CardItems. Each row needs at least six columns: 0 is the bank
     * name, 1 the limit (logged as the charge number), 4 the note flag and 5 the card number, and
     * index 6 is read only when present. A note of exactly "1" stays "1", and anything else
     * becomes "0".
     */
    private void loadBoundList(String json) {
        String busiExtend = JsonUtils.getStringFromJsonText(json, "BusiExtend");
        String[][] values = JsonUtils.parseStringArray2D(busiExtend);

        if (values.length <= 0) {
            updateListVisibility(false);
            return;
        }

        for (String[] item : values) {
            CardItem info = new CardItem();
            info.setBankName(item[0]);
            info.setLimit(item[1]);
            info.setNote(item[4].equals("1") ? "1" : "0");
            info.setCardNo(item[5]);
            info.setCardName(appEnv.getInstance().preferences.getBusiName(info.getCardNo()));
            if (item.length >= 7) {
                info.setCardNumber(item[6]);
            }

            CostUnit unit = appEnv.getInstance().preferences.findItem(info.getCardNo(), info.getBankName());
            // The bank code is the name of the stored cost unit for this card number and bank
            // name, or "" when none is found.
            info.setBankCode(unit == null ? "" : unit.getName());

            boundInfoAdapter.addOrUpdateItem(info);
            boundInfoStore.saveItem(info);
        }
        // Select mode is switched on only after every row is in the adapter, which lets
        // updateRecordTask merge records; the latest-deduct query then follows 100 ms later.
        boundInfoAdapter.setSelectMode(true);
        updateListVisibility(false);
        recordHandler.postDelayed(latestRecordTask, 100);

    }

    /**
     * Rebuilds the row's business info from the resource list and then chains into queryOwe. Rows
     * with fewer than three columns are skipped, and rows with five or more also set the current
     * name and title and rename the item. With no rows it only logs, so the list stays enabled and
     * no owe query is sent.
     */
    private void applyResourceList(String strPosition, String json) {
        int position = NumberParser.safeParseInt(strPosition);
        CardItem item = boundInfoAdapter.getItemAt(position);
        String busiCode = item.getCardNo();
        String busiName = appEnv.getInstance().preferences.getBusiName(busiCode);

        String busiExtend = JsonUtils.getStringFromJsonText(json, "BusiExtend");
        String[][] values = JsonUtils.parseStringArray2D(busiExtend);

        if (values.length <= 0) {
            Logger.logMessage(String.format("查询%s[%s]资源方列表解析没有有效数据：%s", busiName, busiCode, busiExtend));
            return;
        }

        // The stored entry for the row's business code replaces the current cardBusiInfo, and its
        // items are rebuilt from scratch.
        cardBusiInfo = appEnv.getInstance().preferences.findBusi(busiCode);
        cardBusiInfo.clearItems();

        for (int n = 0; n < values.length; n++) {
            if (values[n].length >= 3) {
                String busiTypeCode = values[n][0];
                String busiTypeName = values[n][1];
                String payCode = values[n][0];
                int _payCode = NumberParser.safeParseInt(payCode);

                cardBusiInfo.putItem(busiTypeCode, busiTypeName, payCode);

                if (values[n].length >= 5) {
                    cardBusiInfo.setCurrentName(values[n][3]);
                    cardBusiInfo.setCurrentTitle(values[n][4]);
                    cardBusiInfo.updateItemName(busiTypeCode, values[n][4]);
                }
            }
        }

        String costUnit = item.getBankName();
        // This index is what later getItemCode(getCurrentKind()) calls resolve to. The owe
        // request and dispatchPayFeeMode depend on it.
        int costUnitPayFeeMode = cardBusiInfo.indexOfItem(costUnit);
        cardBusiInfo.setCurrentIndex(costUnitPayFeeMode);
        cardBusiInfo.setCurrentPayload(item.getLimit());                                   // 号码
        cardBusiInfo.setCategory("");

        // The updated entry is written back to preferences before the owe query is sent.
        appEnv.getInstance().preferences.addBusi(cardBusiInfo);

        Logger.logMessage(String.format("设置应用cardBusiInfoList[position=%d] 业务名称=%s 业务代码=%s getEntryId=%s",
                position, cardBusiInfo.getCurrentName(), cardBusiInfo.getCurrentCode(), cardBusiInfo.getCategory()));

        queryOwe(position);
    }

    /**
     * Unlike the bound-list and latest-deduct handlers, every failure here ends the flow with a
     * toast and a re-enabled list, and the user must tap pay again to retry.
     */
    private void handleResourceResponse(String strPosition, String json) {
        if (json == null) {
            ToastUtil.showToast("通信异常");
            boundInfoListView.setEnabled(true);
            Logger.logMessage(String.format("查询资源方列表时通信异常[uid=%s]", strPosition));
            return;
        }

        int resultCode = JsonUtils.getIntFromJsonText(json, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(json, "resultMsg");

        String[] newJson = new String[1];
        if (ProtocolParser.parseResult(json, newJson)) {
            Logger.logMessage("转换后的响应报文=" + newJson[0]);
            resultCode = JsonUtils.getIntFromJsonText(newJson[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(newJson[0], "resultMsg");
        }

        if (resultCode != 0) {
            ToastUtil.showToast(resultMsg);
            boundInfoListView.setEnabled(true);
            Logger.logMessage(String.format("查询资源方列表时返回失败：[uid=%s]%s", strPosition, resultMsg));
            return;
        }

        String plainJson = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage("查询预付卡交易记录返回的JSON：" + plainJson);

        if (!RequestHelper.verifySign(RequestHelper.parseJsonToMap(plainJson))) {
            ToastUtil.showToast("签名错误");
            boundInfoListView.setEnabled(true);
            Logger.logMessage(String.format("查询资源方列表时签名错误[uid=%s]", strPosition));
            return;
        }

        int code = JsonUtils.getIntFromJsonText(plainJson, "code");
        String description = JsonUtils.getStringFromJsonText(plainJson, "description");
        String md5 = JsonUtils.getStringFromJsonText(plainJson, "md5");
        String responseId = JsonUtils.getStringFromJsonText(plainJson, "responseid");
        String time = JsonUtils.getStringFromJsonText(plainJson, "time");

        // Re-enabled before the business code is checked; on success queryOwe disables it again at
        // once.
        boundInfoListView.setEnabled(true);
        if (code != 0) {
            ToastUtil.showToast(description);
            Logger.logMessage(String.format("查询资源方列表时返回失败[uid=%s][code=%d]%s", strPosition, code, description));
            return;
        }

        Logger.logMessage("查询资源方列表成功");
        applyResourceList(strPosition, plainJson);
    }

    /**
     * On a business error the code and description are stored in extra and the no-charge
     * screen opens. On success extra and fees are filled and dispatchPayFeeMode picks the next
     * screen.
     */
    private void handleOweResponse(String strPosition, String json) {
        // Transport, resultCode and signature failures show a toast and re-enable the list, as in
        // the resource handler, and nothing is retried.
        if (json == null) {
            ToastUtil.showToast("通信异常");
            boundInfoListView.setEnabled(true);
            Logger.logMessage(String.format("查询欠费列表时通信异常[uid=%s]", strPosition));
            return;
        }

        int resultCode = JsonUtils.getIntFromJsonText(json, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(json, "resultMsg");

        String[] newJson = new String[1];
        if (ProtocolParser.parseResult(json, newJson)) {
            Logger.logMessage("转换后的响应报文=" + newJson[0]);
            resultCode = JsonUtils.getIntFromJsonText(newJson[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(newJson[0], "resultMsg");
        }

        if (resultCode != 0) {
            ToastUtil.showToast(resultMsg);
            boundInfoListView.setEnabled(true);
            Logger.logMessage(String.format("查询欠费列表时返回失败：[uid=%s]%s", strPosition, resultMsg));
            return;
        }

        String plainJson = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage("查询预付卡交易记录返回的JSON：" + plainJson);

        Map<String, String> dicData = RequestHelper.parseJsonToMap(plainJson);
        if (!RequestHelper.verifySign(dicData)) {
            ToastUtil.showToast("签名错误");
            boundInfoListView.setEnabled(true);
            Logger.logMessage(String.format("查询欠费列表时签名错误[uid=%s]", strPosition));
            return;
        }

        int code = JsonUtils.getIntFromJsonText(plainJson, "code");
        String description = JsonUtils.getStringFromJsonText(plainJson, "description");
        String md5 = JsonUtils.getStringFromJsonText(plainJson, "md5");
        String responseId = JsonUtils.getStringFromJsonText(plainJson, "responseid");
        String time = JsonUtils.getStringFromJsonText(plainJson, "time");

        boundInfoListView.setEnabled(true);
        if (code != 0) {
            cardBusiInfo.extra.setPostcode(String.valueOf(code));
            cardBusiInfo.extra.setNickname(description);
            openNoChargeInfo();
            Logger.logMessage(String.format("查询欠费列表时返回失败[uid=%s][code=%d]%s", strPosition, code, description));
            return;
        }

        Logger.logMessage("查询欠费列表成功");

        // The fields go into extra as follows: BusinessID to cardName, UserName to mobile,
        // UserAddress to address, garbageCost to pin and MessageCode to email, with the current
        // item code as cardNo.
        String businessId = JsonUtils.getStringFromJsonText(plainJson, "BusinessID");
        String feeItem = JsonUtils.getStringFromJsonText(plainJson, "FeeItem");
        String userAddress = JsonUtils.getStringFromJsonText(plainJson, "UserAddress");
        String userName = JsonUtils.getStringFromJsonText(plainJson, "UserName");
        String garbageCost = JsonUtils.getStringFromJsonText(plainJson, "garbageCost");
        String messageCode = JsonUtils.getStringFromJsonText(plainJson, "MessageCode");

        cardBusiInfo.extra.setCardNo(cardBusiInfo.getItemCode(cardBusiInfo.getCurrentKind()));
        cardBusiInfo.extra.setCardName(businessId);
        cardBusiInfo.extra.setMobile(userName);
        cardBusiInfo.extra.setAddress(userAddress);
        cardBusiInfo.extra.setPin(garbageCost);
        cardBusiInfo.extra.setEmail(messageCode);

        // Every FeeItem row needs at least two columns, name and balance. For example, three rows
        // with garbageCost "12.50" give owe amounts "12.50", "0" and "0". An empty FeeItem leaves
        // fees empty, which dispatchPayFeeMode counts as nothing owed.
        String[][] mdals = JsonUtils.parseStringArray2D(feeItem);
        cardBusiInfo.fees.clear();
        if (mdals.length > 0) {
            String owe = cardBusiInfo.extra.getPin();
            List<AccountInfo> feesTemp = new ArrayList<>();

            for (int i = 0; i < mdals.length; ++i) {
                AccountInfo account = new AccountInfo();
                account.setName(mdals[i][0]);
                account.setBalance(mdals[i][1]);
                // 欠费金额只记在第一项
                account.setOweAmount(i == 0 ? owe : "0");
                cardBusiInfo.fees.add(account);
            }
        }

        // Category changes from "" (set in applyResourceList) to "99" only on this success path.
        cardBusiInfo.setCategory("99");
        dispatchPayFeeMode();
    }

    private void bindViews() {
        noOweLayout = (LinearLayout) findViewById(R.id.linearLayoutNoOwe);
        boundInfoListView = (ListView) findViewById(R.id.listViewBoundInfo);
    }

    // 初始化列表
    private void initList() {
        // Views must be bound before the adapter is attached; both views start hidden, and the
        // first bound-list query runs 100 ms later.
        bindViews();
        boundInfoAdapter = new HomepageBoundInfoAdapter(this);
        boundInfoAdapter.setListener(new HomepageBoundInfoAdapter.HomepageClickListener() {
            @Override
            public void onContentClick(View view, CardItem item, int position) {
                Logger.logMessage(String.format("点击了缴费号码绑定列表第%d项content, chargeNumber=%s busiTypeCode=%s, busiCode=%s", position, item.getLimit(), item.getCardNo(), item.getBankName()));
                boundInfoAdapter.setClickable(true);
            }

            @Override
            public void onHistoryClick(View view, CardItem item, int position) {
                // The list stays disabled until the history screen returns with request code 7.
                boundInfoListView.setEnabled(false);
                Logger.logMessage(String.format("点击了缴费号码绑定列表第%d项History, chargeNumber=%s busiTypeCode=%s, busiCode=%s", position, item.getLimit(), item.getCardNo(), item.getBankName()));

                openHistory(item);
            }

            @Override
            public void onPayClick(View view, CardItem item, int position) {
                // The list stays disabled until the resource or owe response handler re-enables
                // it.
                boundInfoListView.setEnabled(false);
                Logger.logMessage(String.format("点击了缴费号码绑定列表第%d项PayFee, chargeNumber=%s busiTypeCode=%s, busiCode=%s", position, item.getLimit(), item.getCardNo(), item.getBankName()));

                queryResource(position);
            }
        });
        boundInfoListView.setAdapter(boundInfoAdapter);

        noOweLayout.setVisibility(View.GONE);
        boundInfoListView.setVisibility(View.GONE);

        mainHandler.postDelayed(payCodeQueryTask, 100);
    }

    /**
     * Without a params bundle nothing is read and cardBusiInfo stays null, so the toolbar uses the
     * default title. A bundle without cardBusiInfo calls finish(), but onCreate still runs to its
     * end.
     */
    private void readParams() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("params");
        if (bundle == null) {
            return;
        }

        if (bundle.containsKey("cardBusiInfo")) {
            cardBusiInfo = bundle.getParcelable("cardBusiInfo");
        } else {
            finish();
        }
    }

    /**
     * Resets all list state before the request: the store and adapter are emptied, select mode is
     * cleared so updateRecordTask waits, and both views are hidden. The response is routed by
     * queryStage in payCodeHandler rather than by a uid.
     */
    private void queryPayCode() {
        boundInfoListView.setEnabled(false);
        boundInfoStore.clear();
        boundInfoAdapter.setSelectMode(false);
        boundInfoAdapter.clear();
        updateListVisibility(true);

        queryStage = stagePayCode;
        Map<String, String> parameters = RequestHelper.buildRequestParams("JFYPayCodeQuery");
        // cardAccount must already be set, since onCreate reads it before initList posts this
        // query.
        parameters.put("BuExtend1", cardAccount.getOrderNo()); // 账户
        parameters.put("md5", RequestHelper.signParams(parameters));

        Map<String, String> felds = RequestHelper.encryptMap(parameters);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), felds, payCodeCallback);
    }

    /**
     * Empties chargeRecords before the request, so records from an earlier run are never merged
     * twice.
     */
    private void queryLatestDeduct(String uid) {
        if (chargeRecords == null) {
            chargeRecords = new ArrayList<>();
        } else {
            chargeRecords.clear();
        }

        Map<String, String> parameters = RequestHelper.buildRequestParams("JFYInsteadOfPayHistoryQuery");
        parameters.put("BuExtend1", cardAccount.getOrderNo());                                        // 卡账户
        parameters.put("md5", RequestHelper.signParams(parameters));

        Map<String, String> values = RequestHelper.encryptMap(parameters);
        AsyncHttp.postWithDefaultHeaders(uid, UrlConfig.getBaseUrl(), values, uidCallback);
    }

    /**
     * Passes boundInfoStore as the current bound list; request code 8 makes onActivityResult
     * reload the list whatever the result.
     */
    private void openChargeNumberManage() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        bundle.putParcelable("jiaofeiyiBoundInfoList", boundInfoStore);

        Intent intent = new Intent(this, JiaofeiyiChargeNumberManageActivity.class);
        intent.putExtra("params", bundle);
        startActivityForResult(intent, 8);
        boundInfoAdapter.setClickable(true);
    }

    /**
     * Request code 2; started when the owe query returns a business error, with extra holding the
     * code and description.
     */
    private void openNoChargeInfo() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        Intent intent = new Intent(this, NoChargeInfoActivity.class);
        intent.putExtra("params", bundle);
        startActivityForResult(intent, 2);
    }

    /**
     * Request code 3; started for pay-fee mode "0" when fees are empty or total zero or less.
     */
    private void openNotOwe() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        Intent intent = new Intent(this, NotOweActivity.class);
        intent.putExtra("params", bundle);
        startActivityForResult(intent, 3);
    }

    /**
     * Request code 4; a RESULT_OK return refreshes the latest-deduct records.
     */
    private void openOweInfo() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        Intent intent = new Intent(this, OweInfoActivity.class);
        intent.putExtra("params", bundle);
        startActivityForResult(intent, 4);
    }

    /**
     * Request code 5; a RESULT_OK return refreshes the latest-deduct records.
     */
    private void openPrestoreCost() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        Intent intent = new Intent(this, PrestoreCostActivity.class);
        intent.putExtra("params", bundle);
        startActivityForResult(intent, 5);
    }

    /**
     * Request code 6; started for pay-fee mode "4" when the current code is "7" or "8", and its
     * result is not acted on.
     */
    private void openPrestoreCostUnicom() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        Intent intent = new Intent(this, PrestoreCostUnicomActivity.class);
        intent.putExtra("params", bundle);
        startActivityForResult(intent, 6);
    }

    /**
     * Reads the pay-fee mode stored under the current item code and opens one screen. Mode "0"
     * opens the not-owe screen when fees are empty or total zero or less, otherwise the owe
     * screen. Modes "1" and "3" open prestore, "2" opens prestore when nothing is owed and the owe
     * screen otherwise, and "4" opens Unicom prestore for current code "7" or "8" and prestore for
     * any other code. Any other mode opens the owe screen.
     */
    private void dispatchPayFeeMode() {
        String costUnit = cardBusiInfo.getItemCode(cardBusiInfo.getCurrentKind());
        String costUnitPayFeeMode = cardBusiInfo.getItemValue(costUnit);
        Logger.logMessage(String.format("缴费方式：getPayFeeMode=%s costUnitPayFeeMode=%s", cardBusiInfo.getCurrentExtra(), costUnitPayFeeMode));

        if (!costUnitPayFeeMode.equalsIgnoreCase("0")) {
            if (costUnitPayFeeMode.equalsIgnoreCase("1")) {
                openPrestoreCost();
            } else if (costUnitPayFeeMode.equalsIgnoreCase("2")) {
                if (cardBusiInfo.fees.size() <= 0 || cardBusiInfo.totalFees() <= 0) {
                    openPrestoreCost();                                                                                 // 无欠费 or 欠费=0
                } else {
                    openOweInfo();                                                                                      // 有欠费
                }
            } else if (costUnitPayFeeMode.equalsIgnoreCase("3")) {
                openPrestoreCost();
            } else if (costUnitPayFeeMode.equalsIgnoreCase("4")) {
                if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("4")) {
                    if (cardBusiInfo.fees.size() <= 0 || cardBusiInfo.totalFees() <= 0) {
                    } else {
                    }
                    openPrestoreCost();
                } else if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("7")) {
                    if (cardBusiInfo.fees.size() <= 0 || cardBusiInfo.totalFees() <= 0) {
                    } else {
                    }
                    openPrestoreCostUnicom();
                } else if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("8")) {
                    if (cardBusiInfo.fees.size() <= 0 || cardBusiInfo.totalFees() <= 0) {
                    } else {
                    }
                    openPrestoreCostUnicom();
                } else {
                    openPrestoreCost();
                }
            } else {
                openOweInfo();
            }
        } else {
            if (cardBusiInfo.fees.size() <= 0 || cardBusiInfo.totalFees() <= 0) {
                openNotOwe();                                                                                           // 无欠费 or 欠费=0
            } else {
                openOweInfo();                                                                                          // 有欠费
            }
        }
    }

    /**
     * Request codes 2, 3 and 6, and any other code, are ignored. For 4 and 5 only RESULT_OK
     * refreshes the records 100 ms later; 7 re-enables the list and 8 reloads it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7) {
            boundInfoListView.setEnabled(true);
        } else if (requestCode == 8) {
            mainHandler.postDelayed(payCodeQueryTask, 100);
        } else if (requestCode == 4) {
            if (resultCode != RESULT_OK) {
                return;
            }
            recordHandler.postDelayed(latestRecordTask, 100);
        } else if (requestCode == 5) {
            if (resultCode != RESULT_OK) {
                return;
            }
            recordHandler.postDelayed(latestRecordTask, 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiaofeiyi_homepage);

        // readParams must run before setupToolBar, which takes its title from cardBusiInfo or uses
        // the default title when that is null.
        readParams();
        setStatusBarColor(Color.parseColor("#ffffff"));
        setupToolBar(cardBusiInfo == null ? "公众通" : cardBusiInfo.getCurrentName());
        // Both accounts are read before initList, because the first query, posted 100 ms later,
        // uses cardAccount.
        mobileAccount = readMobileAccount();
        cardAccount = readCardAccount();
        initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The flag also covers any message sent to payCodeHandler or uidHandler after the queues
        // below are cleared.
        destroyed = true;
        // removeCallbacksAndMessages(null) drops every pending message on these two Handlers; the
        // other three have only their single task removed.
        payCodeHandler.removeCallbacksAndMessages(null);
        uidHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacks(payCodeQueryTask);
        recordHandler.removeCallbacks(latestRecordTask);
        updateHandler.removeCallbacks(updateRecordTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands both accounts to the base activity each time the screen comes to the front,
        // including on return from any child screen.
        setAccounts(mobileAccount, cardAccount);
    }
}
