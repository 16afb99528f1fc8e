/*
 * Shows the payment history of one bound charge number and opens the detail of a tapped payment.
 * onCreate reads the intent data and both accounts; initList then builds the list and sends the
 * first history query, and a pull-down sends it again through refreshHandler. Requests carry uid
 * "3" for the history list or "4" for a record detail. networkCallback packs each reply into a
 * Message for resultHandler, which routes it by uid to handleHistoryResponse or
 * handleDetailResponse and then stops the refresh spinner.
 */
package com.allevex.jiaofeiyi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.net.AsyncHttp;
import com.allevex.net.HttpCallback;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.busimobile.AgencyTradingRecordDetailListActivity;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.customcontrols.CoPullRefreshListView;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.AgencyDetail;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.CardItem;
import com.allevex.model.HistoryItem;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;

import java.util.Map;

/**
 * 描述：缴费号码的缴费历史记录界面
 */
public class JiaofeiyiChargeNumberHistoryRecordActivity extends BaseAppCompatActivity {
    private static int sUnused = 0; // 未使用变量
    private static int sTypeFirst = 1;
    private static int sTypeSecond = 2;

    /**
     * The decimal strings of these values serve as request uids: a reply with uid "3" is handled
     * as the history list and one with "4" as a record detail.
     */
    private static int TYPE_HISTORY_LIST     = 3; // 缴费e缴费查询流水列表
    private static int TYPE_RECORD_DETAIL = 4; // 缴费e缴费查询流水明细
    private LinearLayout        noneLayout          = null; // 无缴费e缴费流水显示布局
    private LinearLayout        topInfoLayout       = null; // 顶部信息布局
    private TextView            busiNameView        = null; // 业务名称
    private TextView            chargeNumberView    = null; // 缴费号码

    private CoPullRefreshListView recordListView = null; // 近期交易下拉刷新列表控件
    /**
     * Read in onCreate; passed to the detail screen and to setAccounts on every resume.
     */
    private CardInfo             mobileAccount = null; // 手机账户
    /**
     * Read in onCreate before the first query, which sends its order number as BuExtend1; also
     * passed to the detail screen.
     */
    private OrderInfo            cardAccount   = null; // 银行卡账户
    private PayPasswordInfo      userPay         = null; // 免密支付控制
    private PayKeyListener keyboard      = null; // 安全键盘控制类
    private BusiInfo             cardBusiInfo   = null; // 缴费一缴费业务信息

    /**
     * Read from the intent. Its bank code and limit appear in the header, and its bank name and
     * limit are sent as BuExtend2 and BuExtend3 with each history query. Its limit also becomes
     * the detail's charge number.
     */
    private CardItem boundInfo          = null; // 绑定信息
    private HistoryRecordAdapter recordAdapter = null; // 实体数据适配器
    // 缴费e缴费下拉刷新处理
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 0 starts a history query after a pull-down. resultHandler sends 100
            // after a list or detail reply, and 101 only stops the spinner. Both 100 and 101 also
            // turn load-more off.
            if (msg.what == 0) {
                Logger.logMessage("开始下拉刷新数据");
                queryHistory(); // 下拉刷新时发起查询缴费e缴费流水列表
            } else if (msg.what == 100) {
                // 网络返回接收完成后，停止刷新
                recordListView.onRefreshComplete();
                recordListView.setLoadMore(false);
                Logger.logMessage("查询交易记录明细结果已返回");
            } else if (msg.what == 101) {
                // 停止刷新
                recordListView.onRefreshComplete();
                recordListView.setLoadMore(false);
            }
        }
    };
    /**
     * 网络服务器请求应答（客户端->服务器->客户端）
     */
    private HttpCallback networkCallback = new HttpCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(String uid, int netCode, int serverCode, String serverMessage) {
            // The Bundle keys written here are the ones resultHandler reads back, so both sides
            // must use the same spelling, including the capitalized ServerCode and ServerMessage.
            Logger.logMessage(String.format("uuid业务网络回调数据：uid=%s netCode=%d serverCode=%d serverMessage=%s", uid, netCode, serverCode, serverMessage));
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putInt("netCode", netCode);
            bundle.putInt("ServerCode", serverCode);
            bundle.putString("ServerMessage", serverMessage);
            Message msg = new Message();
            msg.setData(bundle);
            // The reply is handed to resultHandler so that the view updates run on the thread that
            // created that handler while this activity was being built.
            resultHandler.sendMessage(msg);
        }
    };

    // 网络返回数据处理
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String uid = bundle.getString("uid");
            int netCode = bundle.getInt("netCode");
            bundle.getInt("ServerCode");
            String serverMessage = bundle.getString("ServerMessage");

            // A failed connection shows one toast for either request type and then still falls
            // through to the type branch, which only logs.
            if (netCode != 200) {
                ToastUtil.showToast("连接服务器失败");
            }

            // The uid is compared with the string form of each request type, ignoring case.
            if (uid.equalsIgnoreCase(Integer.toString(TYPE_HISTORY_LIST))) {
                // 缴费e缴费查询流水列表
                if (netCode == 200) {
                    handleHistoryResponse(uid, serverMessage);
                } else {
                    Logger.logMessage(String.format("查询缴费历史记录列表时通信错误：netCode=%d", netCode));
                }
            } else if (uid.equalsIgnoreCase(Integer.toString(TYPE_RECORD_DETAIL))) {
                // 缴费e缴费查询流水明细
                if (netCode == 200) {
                    handleDetailResponse(uid, serverMessage);
                } else {
                    Logger.logMessage(String.format("查询缴费记录明细时通信错误：netCode=%d", netCode));
                }
            } else {
                // Replies with any other uid stop here without sending 100, so the refresh spinner
                // is left running.
                return;
            }

            // 通知列表下拉刷新组件，停止刷新
            refreshHandler.sendEmptyMessage(100);
        }
    };

    /**
     * Hands both accounts and the parsed detail to the detail list screen in one Bundle stored
     * under "params", started with request code 1.
     */
    private void openDetailActivity(AgencyDetail detail) {
        Bundle params = new Bundle();
        params.putParcelable("mobileAccount", mobileAccount);
        params.putParcelable("cardAccount", cardAccount);
        params.putParcelable("agencyDetail", detail);

        Intent next = new Intent(this, AgencyTradingRecordDetailListActivity.class);
        next.putExtra("params", params);
        startActivityForResult(next, 1);
    }


    /**
     * 设置 工具条
     */
    private void setupToolBar(String title) {
        AppToolBar toolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(toolBar);
        toolBar.setMainTitle(title);
        toolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void handleHistoryResponse(String uid, String serverMessage) {
        String logText = "";
        // A null body counts as a communication error. Every failure path falls through to the
        // final log, while a verified reply returns before it.
        if (serverMessage == null) {
            ToastUtil.showToast("通信异常");
            logText = String.format("查询缴费历史记录列表时通信异常");
        } else {
            // The outer reply is read first. When ProtocolParser.parseResult reports a conversion,
            // resultCode and resultMsg are read again from jsonMessage[0], replacing the first
            // values.
            int    resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
            String resultMsg  = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");

            String[] jsonMessage = new String[1];
            if (ProtocolParser.parseResult(serverMessage, jsonMessage)) {
                // 响应报文需要转换时，按转换后的报文重新读取结果
                Logger.logMessage("转换后的响应报文="+jsonMessage[0]);
                resultCode = JsonUtils.getIntFromJsonText(jsonMessage[0], "resultCode");
                resultMsg = JsonUtils.getStringFromJsonText(jsonMessage[0], "resultMsg");
            }

            // A non-zero resultCode means resultMsg is a readable error shown to the user; with
            // zero, resultMsg is the payload decrypted below.
            if (resultCode != 0) {
                ToastUtil.showToast(resultMsg);
                logText = String.format("查询缴费历史记录列表返回失败：%s", resultMsg);
            } else {
                String jsonResult = RequestHelper.decryptValue(resultMsg);
                Logger.logMessage(String.format("查询缴费历史记录列表返回的JSON：%s", jsonResult));
                Map<String, String> params = RequestHelper.parseJsonToMap(jsonResult);
                // The decrypted JSON is turned into a map only for the signature check; its fields
                // are then read from the JSON text itself. md5, responseid and time are read, but
                // their values are not kept.
                if (RequestHelper.verifySign(params)) {
                    int code = JsonUtils.getIntFromJsonText(jsonResult, "code");
                    String description = JsonUtils.getStringFromJsonText(jsonResult, "description");
                    JsonUtils.getStringFromJsonText(jsonResult, "md5");
                    JsonUtils.getStringFromJsonText(jsonResult, "responseid");
                    JsonUtils.getStringFromJsonText(jsonResult, "time");

                    // 清除过期的数据
                    recordAdapter.clearRecords();

                    // The records were already cleared, so a non-zero code leaves the list empty
                    // and updateListState shows the empty layout.
                    if (code != 0) {
                        Logger.logMessage(String.format("查询缴费历史记录列表返回码错误：code=%d， description=%s", code, description));
                    } else {
                        // 更新记录列表数据
                        String BusiExtend = JsonUtils.getStringFromJsonText(jsonResult, "BusiExtend");
                        // Each BusiExtend row is read by position: unit name, time, business code,
                        // pay money, balance, trading state, extra info, flow number. Every row
                        // therefore needs at least eight entries, and rows sharing a code and flow
                        // collapse into one record.
                        String[][] historyArray = JsonUtils.parseStringArray2D(BusiExtend);
                        for (String[] oneRecord : historyArray) {
                            HistoryItem item = new HistoryItem();
                            item.setBusiUnitName(oneRecord[0]);
                            item.setBusiTime(oneRecord[1]);
                            item.setBusiCode(oneRecord[2]);
                            item.setPayMoney(oneRecord[3]);
                            item.setBalance(oneRecord[4]);
                            item.setTradingState(oneRecord[5]);
                            item.setExtraInfo(oneRecord[6]);
                            item.setBusiFlow(oneRecord[7]);
                            recordAdapter.addOrUpdateRecord(item);
                        }
                    }
                    // Runs for both a zero and a non-zero code; the return skips the failure log
                    // below.
                    updateListState();
                    return;
                } else {
                    ToastUtil.showToast("签名错误");
                    logText = String.format("查询缴费历史记录列表签名错误");
                }
            }
        }
        Logger.logMessage(logText);
    }

    // 根据流水，发起查询指定交易的详尽记录
    private void queryRecordDetail(String busiFlow) {
        // Same uid scheme as queryHistory; "4" routes the reply to handleDetailResponse.
        String uid = Integer.toString(TYPE_RECORD_DETAIL);
        final String interfaceName = "invoiceNew";

        Map<String, String> params = RequestHelper.buildRequestParams(interfaceName);
        params.put("BusiFlowID", busiFlow);
        // The signature is computed from the map as it stands, so md5 goes in after BusiFlowID;
        // the signed map is then encrypted before posting.
        params.put("md5", RequestHelper.signParams(params));
        final Map<String, String> encryptedParams = RequestHelper.encryptMap(params);
        AsyncHttp.postWithDefaultHeaders(uid, UrlConfig.getBaseUrl(), encryptedParams, networkCallback);
    }

    // 解析流水明细的响应
    private void handleDetailResponse(String uid, String serverMessage) {
        String logText = "";
        if (serverMessage == null) {
            ToastUtil.showToast("通信异常");
            logText = String.format("查询缴费记录明细时通信异常");
        } else {
            int    resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
            String resultMsg  = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");

            String[] jsonMessage = new String[1];
            if (ProtocolParser.parseResult(serverMessage, jsonMessage)) {
                // 响应报文需要转换时，按转换后的报文重新读取结果
                Logger.logMessage("转换后的响应报文=" + jsonMessage[0]);
                resultCode = JsonUtils.getIntFromJsonText(jsonMessage[0], "resultCode");
                resultMsg = JsonUtils.getStringFromJsonText(jsonMessage[0], "resultMsg");
            }

            if (resultCode != 0) {
                ToastUtil.showToast(resultMsg);
                logText = String.format("查询缴费记录明细返回失败：%s", resultMsg);
            } else {
                String jsonResult = RequestHelper.decryptValue(resultMsg);
                Logger.logMessage(String.format("查询缴费记录明细返回的JSON：%s", jsonResult));
                Map<String, String> params = RequestHelper.parseJsonToMap(jsonResult);
                if (RequestHelper.verifySign(params)) {
                    int code = JsonUtils.getIntFromJsonText(jsonResult, "code");
                    String description = JsonUtils.getStringFromJsonText(jsonResult, "description");
                    JsonUtils.getStringFromJsonText(jsonResult, "md5");
                    JsonUtils.getStringFromJsonText(jsonResult, "responseid");
                    JsonUtils.getStringFromJsonText(jsonResult, "time");

                    // A non-zero code shows the server's description; in both cases the return
                    // skips the failure log below.
                    if (code != 0) {
                        ToastUtil.showToast(description);
                        Logger.logMessage(String.format("查询缴费记录明细返回码错误：code=%d， description=%s", code, description));
                    } else {
                        Logger.logMessage("查询代缴费交易记录明细成功");
                        // On success the detail screen is opened straight from this reply, with no
                        // record from the list involved.
                        AgencyDetail detail = buildAgencyDetail(jsonResult);
                        openDetailActivity(detail);
                    }
                    return;
                } else {
                    ToastUtil.showToast("签名错误");
                    logText = String.format("查询缴费记录明细签名错误");
                }
            }
        }
        Logger.logMessage(logText);
    }

    /**
     * 根据明细JSON构建代缴费明细对象
     * @param jsonResult 明细JSON
     * @return 代缴费明细
     */
    private AgencyDetail buildAgencyDetail(String jsonResult) {
        AgencyDetail detail = new AgencyDetail();
        detail.setBusiTypeId(JsonUtils.getStringFromJsonText(jsonResult, "BusiTypeID"));
        detail.setBusinessId(JsonUtils.getStringFromJsonText(jsonResult, "BusinessID"));
        detail.setBusiName(JsonUtils.getStringFromJsonText(jsonResult, "BusiName"));
        // The charge number comes from the binding, not from the reply; it is the same value shown
        // in the header and sent as BuExtend3.
        detail.setChargeNumber(boundInfo.getLimit());
        detail.setPayMoney(JsonUtils.getStringFromJsonText(jsonResult, "PayMoney"));
        detail.setUserName(JsonUtils.getStringFromJsonText(jsonResult, "UserName"));
        detail.setUserAddress(JsonUtils.getStringFromJsonText(jsonResult, "UserAddress"));
        detail.setCardNo(JsonUtils.getStringFromJsonText(jsonResult, "CardNo"));
        detail.setFlowId(JsonUtils.getStringFromJsonText(jsonResult, "FlowID"));
        detail.setDateTime(JsonUtils.getStringFromJsonText(jsonResult, "DateTime"));
        detail.setPayDate(JsonUtils.getStringFromJsonText(jsonResult, "payDate"));
        detail.setStartDegree(JsonUtils.getStringFromJsonText(jsonResult, "startDegree"));
        detail.setEndDegree(JsonUtils.getStringFromJsonText(jsonResult, "endDegree"));
        detail.setPayAmount(JsonUtils.getStringFromJsonText(jsonResult, "payAmount"));
        detail.setServiceCharge(JsonUtils.getStringFromJsonText(jsonResult, "serviceCharge"));

        detail.setLastBalance(JsonUtils.getStringFromJsonText(jsonResult, "lastBalance"));
        detail.setNowBalance(JsonUtils.getStringFromJsonText(jsonResult, "nowBalance"));
        detail.setGarbageCost(JsonUtils.getStringFromJsonText(jsonResult, "garbageCost"));
        detail.setGarbageCostDate(JsonUtils.getStringFromJsonText(jsonResult, "garbageCostDate"));
        detail.setDetailArray(JsonUtils.getStringFromJsonText(jsonResult, "DetailArray"));
        return detail;
    }

    /**
     * Must run before initList touches any of these views.
     */
    private void bindViews() {
        noneLayout = (LinearLayout)findViewById(R.id.linearLayoutNone);
        topInfoLayout = (LinearLayout)findViewById(R.id.linearLayoutTopInfo);
        busiNameView = (TextView)findViewById(R.id.textViewBusiName);
        chargeNumberView = (TextView)findViewById(R.id.textViewChargeNumber);

        recordListView = (CoPullRefreshListView)findViewById(R.id.pullRefreshListViewHistoryRecord);
    }

    // 缴费e缴费历史记录列表初始化
    private void initList() {
        bindViews();

        busiNameView.setText(boundInfo.getBankCode());
        chargeNumberView.setText(boundInfo.getLimit());

        // Both the empty layout and the list stay hidden until the first history reply, when
        // updateListState shows exactly one of them.
        noneLayout.setVisibility(View.GONE);
        recordListView.setVisibility(View.GONE);

        recordAdapter = new HistoryRecordAdapter(this);
        recordAdapter.setOnRecordClickListener(new HistoryRecordAdapter.OnRecordClickListener() {
            @Override
            public void onRecordClick(View view, HistoryItem item, int position) {
                // A tap only sends a detail query for this row's flow number; the detail screen
                // opens later, and only if that reply succeeds.
                Logger.logMessage(String.format("点击了列表中第%d个条目：busiFlow=%s", position, item.getBusiFlow()));

                // 根据流水，发起查询指定交易的详尽记录
                queryRecordDetail(item.getBusiFlow());
            }
        });

        recordListView.setAdapter(recordAdapter);

        // 设置列表底部不显示“加载更多”，不允许加载更多
        recordListView.setLoadMore(false);

        // A pull-down only posts message 0, so the query itself runs from refreshHandler.
        recordListView.setOnRefreshListener(new CoPullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新
                refreshHandler.sendEmptyMessage(0);
            }

            // Load-more is turned off above; if it fires anyway, it just stops the spinner and
            // turns it off again.
            @Override
            public void onLoadMore() {
                // 如果希望列表动态加载数据，可以在这里完成
                // 本界面的列表此处不需要
                recordListView.onRefreshComplete();
                recordListView.setLoadMore(false);
            }
        });

        // 初始化完成后，默认查询缴费e缴费流水列表
        queryHistory();
    }

    // 读取缴费e缴费业务和已绑定的信息
    @SuppressWarnings("ConstantConditions")
    private void readIntentParams() {
        Intent intent = getIntent();
        Bundle params = intent.getBundleExtra("params");
        // Without a params bundle the method returns and leaves cardBusiInfo and boundInfo null; a
        // missing key calls finish().
        if (params == null) return;

        if (params.containsKey("cardBusiInfo")) {
            cardBusiInfo = params.getParcelable("cardBusiInfo");
        } else {
            finish();
        }

        if (params.containsKey("boundInfo")) {
            boundInfo = params.getParcelable("boundInfo");
        } else {
            finish();
        }
    }

    // 统一更新列表状态
    private void updateListState() {
        // The adapter reads its list directly, so getCount already counts the new records;
        // notifyDataSetChanged redraws the rows. An empty result shows noneLayout; otherwise the
        // list is shown and scrolled back to its first row.
        recordAdapter.notifyDataSetChanged();
        if (recordAdapter.getCount() <= 0) {
            noneLayout.setVisibility(View.VISIBLE);
            recordListView.setVisibility(View.GONE);
        } else {
            noneLayout.setVisibility(View.GONE);
            recordListView.setVisibility(View.VISIBLE);
            recordListView.smoothScrollToPositionFromTop(0, 0);
        }
    }

    // 发起缴费e缴费流水列表查询
    private void queryHistory() {
        // 使用查询类型作为UID
        String uid = Integer.toString(TYPE_HISTORY_LIST);
        // The history query is signed and encrypted the same way as the detail query.
        final String interfaceName = "JFYPayHistoryQuery";

        Map<String, String> params = RequestHelper.buildRequestParams(interfaceName);
        // cardAccount and boundInfo must already be set. onCreate reads both before initList,
        // which sends the first query.
        params.put("BuExtend1", cardAccount.getOrderNo());
        params.put("BuExtend2", boundInfo.getBankName());
        params.put("BuExtend3", boundInfo.getLimit());

        // The signature covers the three BuExtend values, so they must be put in before md5.
        params.put("md5", RequestHelper.signParams(params));
        final Map<String, String> encryptedParams = RequestHelper.encryptMap(params);
        AsyncHttp.postWithDefaultHeaders(uid, UrlConfig.getBaseUrl(), encryptedParams, networkCallback);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiaofeiyi_charge_number_history_record);

        // Intent data is read first because initList uses boundInfo for the header and for the
        // first query.
        readIntentParams();

        setStatusBarColor(Color.parseColor("#FFFFFF"));
        setupToolBar("缴费历史");

        mobileAccount = readMobileAccount();
        // These reads must stay before initList(), because it sends the first query, which uses
        // cardAccount.
        cardAccount = readCardAccount();

        initList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the base class receives the accounts read in onCreate each time
        // the screen returns to the front.
        setAccounts(mobileAccount, cardAccount);
    }


}
