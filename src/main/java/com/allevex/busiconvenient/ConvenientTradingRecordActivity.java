/*
 * Shows the trading records for the card account's order number. The records are fetched from the
 * backend with a request that is signed and then encrypted. Each response is checked for
 * staleness, unwrapped, decrypted and signature-checked, then parsed into rows of the list
 * adapter. A null body, a network failure, a nonzero result code or a failed signature check each
 * schedules another query one second later, and this repeats until one succeeds or the page is
 * destroyed. Pulling down starts a new query. Load-more loads nothing; it only resets the list
 * footer after two seconds.
 */
package com.allevex.busiconvenient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.adapter2.TradingRecordAdapter;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.busimobile.appEnv;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.customcontrols.CoPullRefreshListView;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.model.ResponseInfo;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ConvenientTradingRecordActivity extends BaseAppCompatActivity {
    // 用于缴费的手机账户
    private CardInfo mobileAccount = null;
    // 用于缴费的卡账户
    private OrderInfo cardAccount = null;
    // 当前用户已经设置好的支付密码
    private PayPasswordInfo userPay = null;
    // 用于处理密码输入框
    private PayKeyListener keyboardHelper = null;
    // 传递进来的公众通相关的信息
    private BusiInfo cardBusiInfo = null;

    /**
     * The handler is created on the main thread, so the retries and the forwarded network
     * callbacks it posts run there and may touch views.
     */
    private Handler uiHandler = new Handler();

    // ================================================================
    // 标题栏相关
    // ================================================================
        // 初始化标题栏
    private void setupToolBar(String title) {
        // The toolbar is looked up by id, so this needs the layout set in onCreate first.
        AppToolBar toolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(toolBar);
        toolBar.setMainTitle(title);
        toolBar.setLeftTitleClickListener((view) -> {
            finish();
        });
    }

    // ================================================================
    // UI相关
    // ================================================================
    // 基本信息部分
    private LinearLayout emptyLayout;
    private CoPullRefreshListView recordListView;
    private TradingRecordAdapter recordAdapter;

    // 获取界面上所有的View
    private void findViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.linearLayoutNone);
        recordListView = (CoPullRefreshListView) findViewById(R.id.pullRefreshListViewTradingRecord);

    }
    // 重试查询的任务
    private static int requestId = 1;
    /**
     * Both counters are static, so they are shared by every instance of this activity in the
     * process. Each query pre-increments requestId and copies it here. For example, the first
     * query makes both 2.
     */
    private static int activeRequestId = 0;
    // Set in onDestroy; responses that arrive after that are ignored.
    private boolean destroyed = false;
    /**
     * One shared Runnable instance is used so that removeCallbacks in queryTradingRecords and
     * onDestroy can cancel any pending retry. initView also uses it for the first query, after 100
     * ms.
     */
    private Runnable retryQueryTask = new Runnable() {
        @Override
        public void run() {
            queryTradingRecords();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Logger.logMessage("开始下拉刷新数据");
                ConvenientTradingRecordActivity.this.queryTradingRecords();
            } else if (msg.what == 100) {
                // 收到了后台返回的交易历史记录结果
                ConvenientTradingRecordActivity.this.recordListView.onRefreshComplete();
                ConvenientTradingRecordActivity.this.recordListView.setLoadMore(true);
                Logger.logMessage("查询交易记录结果已返回");
            } else if (msg.what == 101) {
                // Message 101 is sent from the load-more Timer thread, and this handler moves the
                // view update onto the main thread.
                ConvenientTradingRecordActivity.this.recordListView.onRefreshComplete();
                ConvenientTradingRecordActivity.this.recordListView.setLoadMore(true);
            }
        }
    };

    // 处理查询结果
    private void handleQueryResult(String respMsg) {
        // 通知主线程更新界面
        refreshHandler.sendEmptyMessage(100);

        // 如果返回的数据异常，稍后重新向后台请求
        if (respMsg == null) {
            // Message 100 has already been sent above, so the refresh indicator closes even when
            // this null body only leads to a retry one second later.
            uiHandler.postDelayed(retryQueryTask, 1000);
            return;
        }

        // 已经拿到了完整的数据,进行解析与处理
        int tempResultCode = JsonUtils.getIntFromJsonText(respMsg, "resultCode");
        // These defaults come from the outer JSON. If ProtocolParser.parseResult succeeds, it
        // writes the converted text into the one-element array, and both values are read again
        // from that text.
        String tempResultMsg = JsonUtils.getStringFromJsonText(respMsg, "resultMsg");
        String validTransRsp[] = new String[1];
        if (ProtocolParser.parseResult(respMsg, validTransRsp)) {
            Logger.logMessage("转换后的响应报文="+validTransRsp[0]);
            tempResultCode = JsonUtils.getIntFromJsonText(validTransRsp[0], "resultCode");
            tempResultMsg = JsonUtils.getStringFromJsonText(validTransRsp[0], "resultMsg");
        }

        // 查询失败，稍后重试
        if (tempResultCode != 0) {
            // Any nonzero resultCode leads to a retry; resultMsg is only logged.
            uiHandler.postDelayed(retryQueryTask, 1000);
            Logger.logMessage("查询预付卡交易记录返回失败：" + tempResultMsg);
            return;
        }

        // 解密服务器返回的数据
        String json = RequestHelper.decryptValue(tempResultMsg);
        // On success, resultMsg carries the encrypted payload, which RequestHelper.decryptValue
        // turns into the JSON used below.
        Logger.logMessage("查询预付卡交易记录返回的JSON：" + json);

        // 验证数据是否被篡改
        Map<String, String> tmpResponseParams2 = RequestHelper.parseJsonToMap(json);
        // The signature is checked before the adapter is cleared, so a failed check keeps the
        // records already shown and just retries.
        if (!RequestHelper.verifySign(tmpResponseParams2)) {
            // 交易数据被篡改了
           uiHandler.postDelayed(retryQueryTask, 1000);
            return;
        }

        // 数据没有被篡改，继续处理
        int code = JsonUtils.getIntFromJsonText(json, "code");
        String description = JsonUtils.getStringFromJsonText(json, "description");
        // md5字段
        String md5 = JsonUtils.getStringFromJsonText(json, "md5");
        String responseId = JsonUtils.getStringFromJsonText(json, "responseid");
        // 时间戳
        String time = JsonUtils.getStringFromJsonText(json, "time");

        // 清空当前的所有的记录
        recordAdapter.clearRecords();

        // 错误
        if (code != 0) {
            // At this point the list has already been cleared, so a business error shows the
            // description and then the empty state.
            ToastUtil.showToast(description);
        } else {
            Logger.logMessage("查询预付卡交易记录成功");
            String busiExtend = JsonUtils.getStringFromJsonText(json, "BusiExtend");
            // Each row of BusiExtend must have at least four columns, because indices 0 to 3 are
            // read without a length check.
            String records[][] = JsonUtils.parseStringArray2D(busiExtend);
            for (int i = 0; i < records.length; i++) {
                ResponseInfo info = new ResponseInfo();
                info.setLimit(records[i][0]);
                info.setBankName(records[i][1]);
                info.setExpire(records[i][2]);
                info.setExtra(records[i][3]);
                // Only rows of seven or more columns give a code at index 6 and a business name
                // looked up from preferences. Shorter rows leave both unset.
                if (records[i].length >= 7) {
                    info.setCode(records[i][6]);
                    appEnv appenv = appEnv.getInstance();
                    info.setMessage(appenv.preferences.getBusiName(info.getCode()));
                }
                recordAdapter.addRecord(info);
            }
        }

        // 根据当前的记录数来刷新ListView
        refreshEmptyState();
    }

    // 处理查询请求返回的结果
    private SimpleHttpCallback netCallback = new SimpleHttpCallback() {
        @Override
        @SuppressLint("DefaultLocale")
        public void onResult(int netCode, int serverCode, String serverMessage) {
            // This callback packs the result into a Bundle rather than touching views.
            // responseHandler reads it back with the same keys, so the key strings must match
            // exactly.
            Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s", netCode, serverCode, serverMessage));

            // 由于更新界面相关的逻辑只能在主线程执行，所以需要通知主线程执行相应的界面的更新
            Bundle bundle = new Bundle();
            bundle.putInt("netCode", netCode);
            bundle.putInt("ServerCode", serverCode);
            bundle.putString("ServerMessage", serverMessage);
            Message msg = new Message();
            msg.setData(bundle);
            // The message keeps the default what of 0; responseHandler does not look at what.
            responseHandler.sendMessage(msg);
        }
    };

    // 真正的处理查询请求结果
    @SuppressLint("HandlerLeak")
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This check comes first, so a response that arrives after onDestroy never touches
            // views or schedules a retry.
            if (destroyed) {
                return;
            }
            // 拿到消息中的数据
            Bundle data = msg.getData();
            int netCode = data.getInt("netCode");
            int serverCode = data.getInt("ServerCode");
            String serverMessage = data.getString("ServerMessage");
            // 表示本次没有走通
            if (netCode != 200) {
                // The toast comes before the staleness check, so it appears for every non-200
                // result that reaches this handler.
                ToastUtil.showToast("连接服务器失败");
            }

            // 直接忽略过期的请求的响应
            if (ConvenientTradingRecordActivity.activeRequestId != ConvenientTradingRecordActivity.requestId) {
                // Both counters are written together in queryTradingRecords. The per-send
                // filtering is done there by comparing sentId, before netCallback is called.
                return;
            }

            // 请求成功到达服务器时处理结果
            if (netCode == 200) {
                // Only a 200 network result is parsed; any other network result schedules a retry
                // one second later.
                handleQueryResult(serverMessage);
            } else {
                // 1秒后重试
                uiHandler.postDelayed(retryQueryTask, 1000);
                Logger.logMessage("查询缴费易交易记录时通信错误：netCode=" + netCode);
            }
        }
    };

    // ================================================================
    // 初始化
    // ================================================================
    @SuppressLint("HandlerLeak")
    private void initView() {
        // Both the empty layout and the list start hidden until refreshEmptyState decides which
        // one to show.
        findViews();
        emptyLayout.setVisibility(View.GONE);
        recordListView.setVisibility(View.GONE);

        // 这里是拉动刷新的样式
        recordAdapter = new TradingRecordAdapter(this);
        // The adapter must exist before refreshEmptyState and handleQueryResult run, since both
        // use it.
        recordListView.setAdapter(recordAdapter);
        recordListView.setLoadMore(true);
        recordListView.setOnRefreshListener(new CoPullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh goes through refreshHandler message 0 instead of calling the
                // query directly.
                refreshHandler.sendEmptyMessage(0);
            }

            @Override
            public void onLoadMore() {
                // Load-more fetches nothing. A one-shot Timer waits 2000 ms and then sends 101 to
                // reset the footer. timer.cancel ends the Timer thread after that single run.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        refreshHandler.sendEmptyMessage(101);
                        timer.cancel();
                    }
                };
                timer.schedule(task, 2000);
            }
        });
        // With the adapter still empty, this shows the empty layout. The first query is then
        // posted 100 ms later through the retry task.
        refreshEmptyState();

        // 开始查询
        uiHandler.postDelayed(retryQueryTask, 100);
    }

    // 读取其他页面传递进来的数据
    private void readIntentParams() {
        // Both the bundle and the key are optional here. When either is missing, cardBusiInfo
        // stays null and the page stays open with the default title.
        Intent intent = getIntent();
        Bundle params = intent.getBundleExtra("params");
        if (params == null) {
            return;
        }
        if (params.containsKey("cardBusiInfo")) {
            // 拿到卡交易的具体的账户信息
            cardBusiInfo = params.getParcelable("cardBusiInfo");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolBar and initView look up views.
        setContentView(R.layout.activity_convenient_trading_record);
        readIntentParams();
        setStatusBarColor(Color.parseColor("#ffffff"));

        // 设置标题
        String title = cardBusiInfo == null ? "公众通" : cardBusiInfo.getCurrentName();
        setupToolBar(title);

        // queryTradingRecords calls getOrderNo on cardAccount, so the accounts must be loaded here
        // before initView schedules the first query.
        mobileAccount = readMobileAccount();
        cardAccount = readCardAccount();

        // 1.初始化界面
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued retries are removed. A request already sent can still deliver its response to
        // responseHandler, which ignores it once the page is destroyed.
        destroyed = true;
        uiHandler.removeCallbacks(retryQueryTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This passes the accounts loaded in onCreate to the base class on every resume.
        setAccounts(mobileAccount, cardAccount);
    }

    private void refreshEmptyState() {
        // The adapter is notified before it is counted. A count of zero or less shows the empty
        // layout; otherwise the list is shown.
        recordAdapter.notifyDataSetChanged();
        if (recordAdapter.getCount() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recordListView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recordListView.setVisibility(View.VISIBLE);
        }
    }

    // 真正的向后台请求记录
    private void queryTradingRecords() {
        // 先显示缴费通的列表
        emptyLayout.setVisibility(View.GONE);
        // The list is shown before the request is sent, so the pull-refresh header stays visible
        // while the query is running.
        recordListView.setVisibility(View.VISIBLE);

        // Example: requestId goes from 2 to 3 and sentId is 3. If another query then raises it to
        // 4, the response for 3 fails the sentId check and is dropped.
        final int sentId = ++ConvenientTradingRecordActivity.requestId;
        ConvenientTradingRecordActivity.activeRequestId = sentId;
        // A pending retry and any queued responses are removed, so only the newest query can
        // update the list.
        uiHandler.removeCallbacks(retryQueryTask);
        responseHandler.removeCallbacksAndMessages(null);
        // The order matters: the parameters are built, BuExtend1 gets the order number, the md5
        // signature is computed over those entries, and only then is the whole map encrypted.
        Map<String, String> tempParams = RequestHelper.buildRequestParams("JFYInsteadOfPayHistoryQuery");
        String orderId = cardAccount.getOrderNo();
        tempParams.put("BuExtend1", orderId);
        tempParams.put("md5", RequestHelper.signParams(tempParams));
        Map<String, String> postParams = RequestHelper.encryptMap(tempParams);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), postParams, new SimpleHttpCallback() {
            @Override
            public void onResult(int netCode, int serverCode, String serverMessage) {
                // The network callback is posted to the main thread. There, sentId is compared
                // with the current requestId before the result is forwarded.
                uiHandler.post(() -> {
                    if (sentId == ConvenientTradingRecordActivity.requestId) {
                        netCallback.onResult(netCode, serverCode, serverMessage);
                    }
                });
            }
        });
    }
}
