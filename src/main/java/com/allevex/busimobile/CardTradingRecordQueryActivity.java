/*
 * Lists a prepaid card's transaction records for one month, and opens a fee-payment detail screen
 * when a record is tapped. The month text in the middle view drives the screen: the previous and
 * next buttons, the month picker and pull-to-refresh all change it or reuse it. Its text watcher
 * then refreshes the arrow buttons and sends the month query. Requests are signed, encrypted and
 * posted, and the shared callback passes each result to netResultHandler, which picks the response
 * handler by currentRequest. While a request is pending, navigation and detail taps are blocked,
 * and each response path in the handlers turns them back on.
 */
package com.allevex.busimobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.time.DateUtils;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.adapter.TradingRecordAdapter;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.customcontrols.CoPullRefreshListView;
import com.allevex.customcontrols.ymdatepicker.YMDatePicker;
import com.allevex.helper.RequestHelper;
import com.allevex.model.AgencyDetail;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.model.RequestInfo;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 卡片交易记录查询
 */
public class CardTradingRecordQueryActivity extends BaseAppCompatActivity {
    /**
     * Read from the intent bundle, then passed on to the detail screen and to the base class in
     * onResume.
     */
    private CardInfo mobileAccount = null; //登录账号
    /**
     * Also read from the intent. Its order number is sent as BuExtend1 in the month query, and its
     * merchant name is shown, formatted, as the card number.
     */
    private OrderInfo cardAccount = null; //卡片信息

    /**
     * Set when a record's detail is tapped, before the detail query is sent, so that parseDetail
     * can take the charge number from it when the response arrives.
     */
    private RequestInfo selectedRecord = null; //点中的那一条明细记录

    private static int idleRequest = 1;
    private static int requestCardRecords = 1;
    private static int requestAgencyDetail = 2;
    /**
     * Set just before each post and read in netResultHandler to choose which response handler
     * runs. requestCardRecords and requestAgencyDetail must keep distinct values for that choice
     * to work.
     */
    private static int currentRequest;

    //影响时间选择器的参数
    private String minDateTime = "2010-01-01 00:00"; //最小日期
    /**
     * minDateTime must match this pattern, because updateDateButtons parses it with this pattern
     * and the picker gets it as its lower bound.
     */
    private String dateTimeFormat = "yyyy-MM-dd HH:mm";
    private TextView cardNoView; //卡号
    private LinearLayout previousDateLayout; //左侧时间选择布局
    private ImageView previousDateIcon;
    private TextView previousDateText; //左侧时间选择
    private LinearLayout middleDateLayout; //中间时间选择的按钮布局
    private TextView middleDateText; //中间时间选择
    private ImageView middleDateIcon; //中间时间选择图标
    private LinearLayout nextDateLayout; //右侧时间选择布局
    private TextView nextDateText; //右侧时间选择
    private ImageView nextDateIcon; //右侧时间选择图标
    private TradingRecordAdapter recordAdapter;
    private LinearLayout emptyLayout; //空布局
    private CoPullRefreshListView recordListView; //交易记录列表
    /**
     * Built in initDatePicker after all listeners are registered; only the middle button's click
     * uses it.
     */
    private YMDatePicker datePicker;
    /**
     * 打开交易记录明细
     */
    private void openAgencyDetail(AgencyDetail tradingRecord){
        // The detail screen gets both accounts and the parsed detail inside one bundle under the
        // "params" key. Request code 258 gets no special handling, because onActivityResult only
        // calls super.
        Bundle bundle = new Bundle();
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("agencyDetail", tradingRecord);

        Intent intent = new Intent(this, AgencyTradingRecordDetailListActivity.class);
        intent.putExtra("params", bundle);
        startActivityForResult(intent, 258);
    }

    /**
     * 设置控制导航条并绑定事件(ToolBar)
     */
    private void setupToolBar(String title){
        // The left title works as back and closes this screen.
        AppToolBar toolBar = (AppToolBar)findViewById(R.id.appToolBar);
        initToolBar(toolBar);

        toolBar.setMainTitle(title);
        toolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 查询代缴费交易记录明细
     */
    private void queryAgencyDetail(String busiFlowID){
        // Disabling the middle button marks a request as in flight. onDetailClick checks that
        // state and ignores taps until a response path turns it back on.
        setNavigationEnabled(false);

        currentRequest = requestAgencyDetail;
        // md5 is added after every other field, so the signature covers all of them. The whole
        // map, md5 included, is then encrypted before posting, and the result arrives through
        // netCallback.
        Map<String, String> params = RequestHelper.buildRequestParams("invoiceNew");
        params.put("BusiFlowID", busiFlowID);
        params.put("md5", RequestHelper.signParams(params));
        Map<String, String> encryptedParams = RequestHelper.encryptMap(params);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), encryptedParams, netCallback);
    }

    /**
     * 设置是否允许导航
     */
    private void setNavigationEnabled(boolean enabled){
        // The previous and next buttons are turned off in both cases. When enabled is true,
        // updateDateButtons turns each one back on only if the shown month is inside the allowed
        // range.
        previousDateLayout.setEnabled(false);
        middleDateLayout.setEnabled(enabled);
        nextDateLayout.setEnabled(false);
        if (enabled){
            updateDateButtons();
        }
    }

    /**
     * 处理查询预付卡交易记录的返回结果
     */
    private void handleCardRecords(String resultJson){
        // A null body means there is no usable response; navigation is restored so the user can
        // retry.
        if (resultJson == null){
            ToastUtil.showToast("通信异常");
            setNavigationEnabled(true);
            return;
        }

        //解析外层JSON
        int resultCode = JsonUtils.getIntFromJsonText(resultJson, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(resultJson, "resultMsg");

        //外层JSON是否需要转换
        String[] results = new String[1];
        // When ProtocolParser.parseResult reports a converted envelope in results[0], that
        // envelope's resultCode and resultMsg replace the ones read above.
        if (ProtocolParser.parseResult(resultJson, results)){
            Logger.logMessage("转换后的响应报文=" + results[0]);
            resultCode = JsonUtils.getIntFromJsonText(results[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(results[0], "resultMsg");
        }

        // A non-zero outer code shows resultMsg as the error text and stops before decryption.
        if (resultCode != 0){
            ToastUtil.showToast(resultMsg);
            setNavigationEnabled(true);
            Logger.logMessage("查询预付卡交易记录返回失败：" + resultMsg);
            return;
        }

        //解密
        String decryptedJson = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage("查询预付卡交易记录返回的JSON：" + decryptedJson);
        //验证签名
        Map<String, String> dataMap = RequestHelper.parseJsonToMap(decryptedJson);
        if (!RequestHelper.verifySign(dataMap)){
            ToastUtil.showToast("签名错误");
            setNavigationEnabled(true);
            return;
        }

        // 解析内层JSON
        int code = JsonUtils.getIntFromJsonText(decryptedJson, "code");
        JsonUtils.getStringFromJsonText(decryptedJson, "description");
        JsonUtils.getStringFromJsonText(decryptedJson, "md5");
        JsonUtils.getStringFromJsonText(decryptedJson, "responseid");
        JsonUtils.getStringFromJsonText(decryptedJson, "time");

        // The list is cleared before the inner code is checked. A non-zero code therefore leaves
        // the list empty, and refreshListState then shows the empty layout.
        recordAdapter.clear();

        if (code == 0){
            Logger.logMessage("查询预付卡交易记录成功");
            String busiExtend = JsonUtils.getStringFromJsonText(decryptedJson, "BusiExtend");
            // BusiExtend is a two-dimensional string array with one row per record. Each row needs
            // at least eleven columns, mapped by position from bank name at 0 to remark at 10. The
            // remark is later sent as BusiFlowID in the detail query, and the extra column is
            // logged under the haveDetail label.
            String[][] data = JsonUtils.parseStringArray2D(busiExtend);
            for (int i = 0; i < data.length; i++) {
                RequestInfo record = new RequestInfo();
                record.setBankName(data[i][0]);
                record.setCode(data[i][1]);
                record.setMessage(data[i][2]);
                record.setCardNo(data[i][3]);
                record.setOrderNo(data[i][4]);
                record.setStatus(data[i][5]);
                record.setProductCode(data[i][6]);
                record.setChannel(data[i][7]);
                record.setFlag(data[i][8]);
                record.setExtra(data[i][9]);
                record.setRemark(data[i][10]);
                recordAdapter.add(record);
            }
        }

        // Runs for both inner outcomes: it refreshes the adapter and switches between the list and
        // the empty layout.
        refreshListState();
        setNavigationEnabled(true);
    }

    /**
     * 处理查询代缴费交易记录明细的返回结果
     */
    private void handleAgencyDetails(String resultJson){
        // Takes the same decoding steps as handleCardRecords: null check, outer code with optional
        // conversion, decryption, signature check, then the inner code. It differs only in its
        // error texts and in what it does on success.
        if (resultJson == null){
            ToastUtil.showToast("通信异常");
            setNavigationEnabled(true);
            return;
        }

        //解析外层JSON
        int resultCode = JsonUtils.getIntFromJsonText(resultJson, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(resultJson, "resultMsg");

        //外层JSON是否需要转换
        String[] results = new String[1];
        if (ProtocolParser.parseResult(resultJson, results)){
            Logger.logMessage("转换后的响应报文=" + results[0]);
            resultCode = JsonUtils.getIntFromJsonText(results[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(results[0], "resultMsg");
        }

        if (resultCode != 0){
            ToastUtil.showToast(resultMsg);
            setNavigationEnabled(true);
            Logger.logMessage("查询代缴费交易记录明细返回失败：" + resultMsg);
            return;
        }

        //解密
        String decryptedJson = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage("查询代缴费交易记录明细返回的JSON：" + decryptedJson);
        //验证签名
        Map<String, String> dataMap = RequestHelper.parseJsonToMap(decryptedJson);
        if (!RequestHelper.verifySign(dataMap)){
            ToastUtil.showToast("签名错误");
            setNavigationEnabled(true);
            return;
        }

        // 解析内层JSON
        int code = JsonUtils.getIntFromJsonText(decryptedJson, "code");
        String description = JsonUtils.getStringFromJsonText(decryptedJson, "description");
        JsonUtils.getStringFromJsonText(decryptedJson, "md5");
        JsonUtils.getStringFromJsonText(decryptedJson, "responseid");
        JsonUtils.getStringFromJsonText(decryptedJson, "time");

        // A non-zero inner code shows the inner description. Success parses the detail and opens
        // the detail screen, and navigation is turned back on after either outcome.
        if (code != 0){
            ToastUtil.showToast(description);
        } else {
            Logger.logMessage("查询代缴费交易记录明细成功");

            AgencyDetail tradingRecord = parseDetail(decryptedJson);
            //打开交易记录明细
            openAgencyDetail(tradingRecord);
        }

        setNavigationEnabled(true);
    }

    /**
     * 通过Json字符串解析缴费明细
     */
    private AgencyDetail parseDetail(String detailJson) {
        // Each field is copied by its JSON key from the decrypted payload. The charge number is
        // the one exception: it comes from the tapped record instead of the response.
        AgencyDetail detail = new AgencyDetail();

        detail.setBusiTypeId(JsonUtils.getStringFromJsonText(detailJson, "BusiTypeID"));
        detail.setBusinessId(JsonUtils.getStringFromJsonText(detailJson, "BusinessID"));
        detail.setBusiName(JsonUtils.getStringFromJsonText(detailJson, "BusiName"));

        //使用选中记录的卡号
        if (selectedRecord != null){
            detail.setChargeNumber(selectedRecord.getCardNo());
        }

        detail.setPayMoney(JsonUtils.getStringFromJsonText(detailJson, "PayMoney"));
        detail.setUserName(JsonUtils.getStringFromJsonText(detailJson, "UserName"));
        detail.setUserAddress(JsonUtils.getStringFromJsonText(detailJson, "UserAddress"));
        detail.setCardNo(JsonUtils.getStringFromJsonText(detailJson, "CardNo"));
        detail.setFlowId(JsonUtils.getStringFromJsonText(detailJson, "FlowID"));
        detail.setDateTime(JsonUtils.getStringFromJsonText(detailJson, "DateTime"));
        detail.setPayDate(JsonUtils.getStringFromJsonText(detailJson, "payDate"));
        detail.setStartDegree(JsonUtils.getStringFromJsonText(detailJson, "startDegree"));
        detail.setEndDegree(JsonUtils.getStringFromJsonText(detailJson, "endDegree"));
        detail.setPayAmount(JsonUtils.getStringFromJsonText(detailJson, "payAmount"));
        detail.setServiceCharge(JsonUtils.getStringFromJsonText(detailJson, "serviceCharge"));
        detail.setLastBalance(JsonUtils.getStringFromJsonText(detailJson, "lastBalance"));
        detail.setNowBalance(JsonUtils.getStringFromJsonText(detailJson, "nowBalance"));
        detail.setGarbageCost(JsonUtils.getStringFromJsonText(detailJson, "garbageCost"));
        detail.setGarbageCostDate(JsonUtils.getStringFromJsonText(detailJson, "garbageCostDate"));
        // DetailArray is kept as the raw string; this method does not parse it further.
        detail.setDetailArray(JsonUtils.getStringFromJsonText(detailJson, "DetailArray"));

        return detail;
    }

    //region 响应异步事件
    //处理异步事件
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                Logger.logMessage("开始下拉刷新数据");
                queryCardRecords();
            } else if (msg.what == 100){
                recordListView.onRefreshComplete();
                recordListView.setLoadMore(false);

                Logger.logMessage("查询交易记录结果已返回");
            } else if (msg.what == 101){
                recordListView.onRefreshComplete();
                recordListView.setLoadMore(false);
            }
        }
    };

    /**
     * 异步接收网络响应结果
     */
    private SimpleHttpCallback netCallback = new SimpleHttpCallback() {
        @Override
        @SuppressLint("DefaultLocale")
        public void onResult(int netCode, int serverCode, String serverMessage) {
            // The result is packed into a Bundle and sent to netResultHandler, so that parsing and
            // view updates run on that handler's thread instead of the callback's.
            Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s", netCode, serverCode, serverMessage));

            Bundle bundle = new Bundle();
            bundle.putInt("netCode", netCode);
            bundle.putInt("ServerCode", serverCode);
            bundle.putString("ServerMessage", serverMessage);
            Message msg = new Message();
            msg.setData(bundle);
            netResultHandler.sendMessage(msg);
        }
    };

    /**
     * 收到网络结果后分发处理
     */
    @SuppressLint("HandlerLeak")
    private Handler netResultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A non-200 netCode shows a connection toast, and the matching branch below then
            // restores navigation without parsing. A 200 passes serverMessage to the handler that
            // matches currentRequest.
            Bundle bundle = msg.getData();
            int netCode = bundle.getInt("netCode");
            bundle.getInt("ServerCode");
            String serverMessage = bundle.getString("ServerMessage");

            if (netCode != 200){
                ToastUtil.showToast("连接服务器失败");
            }

            //按当前业务分发处理
            if (currentRequest == requestCardRecords){
                //查询预付卡交易记录
                if (netCode == 200){
                    // Message 100 is sent after either branch, so the pull-to-refresh spinner
                    // stops whether the month query succeeded or not. The detail branch sends no
                    // such message.
                    handleCardRecords(serverMessage);
                } else {
                    setNavigationEnabled(true);
                    Logger.logMessage("查询预付卡交易记录时通信错误：netCode=" + netCode);
                }
                //结束下拉动作
                uiHandler.sendEmptyMessage(100);
            } else if (currentRequest == requestAgencyDetail){
                //查询代缴费交易记录明细
                if (netCode == 200){
                    handleAgencyDetails(serverMessage);
                } else {
                    setNavigationEnabled(true);
                    Logger.logMessage("查询代缴费交易记录明细时通信错误：netCode=" + netCode);
                }
            }
        }
    };
    //endregion

    /**
     * 绑定控件
     */
    private void bindViews(){
        //绑定控件
        this.cardNoView = (TextView)findViewById(R.id.textViewCardNo);

        this.previousDateLayout = (LinearLayout)findViewById(R.id.linearLayoutDateSelectPrevious);
        this.previousDateIcon = (ImageView)findViewById(R.id.imageViewDateSelectPrevious);
        this.previousDateText = (TextView)findViewById(R.id.textViewDateSelectPrevious);

        this.middleDateLayout = (LinearLayout)findViewById(R.id.linearLayoutDateSelectMiddle);
        this.middleDateText = (TextView)findViewById(R.id.textViewDateSelectMiddle);
        this.middleDateIcon = (ImageView)findViewById(R.id.imageViewDateSelectMiddle);

        this.nextDateLayout = (LinearLayout)findViewById(R.id.linearLayoutDateSelectNext);
        this.nextDateText = (TextView)findViewById(R.id.textViewDateSelectNext);
        this.nextDateIcon = (ImageView)findViewById(R.id.imageViewDateSelectNext);

        this.emptyLayout = (LinearLayout)findViewById(R.id.linearLayoutNone);
        this.recordListView = (CoPullRefreshListView)findViewById(R.id.pullRefreshListViewTradingRecord);

        //初始化缺省的值
        cardNoView.setText("");
        // This clear runs before initViews registers the text watcher, so it sends no query.
        middleDateText.setText("");
    }

    /**
     * 初始化所有控件
     */
    private void initViews() {
        //绑定控件
        bindViews();
        //读取参数
        readIntentParams();

        // bindViews has already run by this point, which readIntentParams needs because it writes
        // the card number into cardNoView.
        recordAdapter = new TradingRecordAdapter(this);
        recordAdapter.setOnDetailClickListener(new TradingRecordAdapter.OnDetailClickListener() {
            @Override
            public void onDetailClick(View view, RequestInfo requestRecord, int recordIndex) {
                // middleDateLayout's enabled state doubles as the in-flight flag set by
                // setNavigationEnabled. The tapped record's remark is the value the detail query
                // sends as BusiFlowID.
                Logger.logMessage(String.format("点击了交易记录列表第%d项, busiflow=%s haveDetail=%s", recordIndex,
                        requestRecord.getRemark(), requestRecord.getExtra()));

                //查询尚未返回时不发起新的请求
                if (!middleDateLayout.isEnabled()){
                    return;
                }

                //保留选中的这一条
                selectedRecord = requestRecord;

                requestRecord.getExtra().equalsIgnoreCase("1");
                //下载缴费明细
                queryAgencyDetail(requestRecord.getRemark());
            }
        });

        recordListView.setAdapter(recordAdapter);
        // Load-more stays off: onLoadMore only ends any refresh and keeps it off, and pulling down
        // goes through uiHandler message 0.
        recordListView.setLoadMore(false);
        recordListView.setOnRefreshListener(new CoPullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新
                uiHandler.sendEmptyMessage(0);
            }

            @Override
            public void onLoadMore() {
                // 上拉加载
                recordListView.onRefreshComplete();
                recordListView.setLoadMore(false);
            }
        });
        // The adapter is still empty here, so this shows the empty layout until the first query
        // returns.
        refreshListState();

        //绑定事件
        previousDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the shown month back by one. Setting the text fires the watcher, which
                // refreshes the arrows and queries the new month. The button is disabled at the
                // minimum month, so it cannot step below that month.
                String s = DateUtils.addToDateString(middleDateText.getText().toString(), "yyyy-MM", "M", -1);
                middleDateText.setText(s);
            }
        });
        middleDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logMessage("点击了时间选择器");
                // The picker expects a full date, so day 01 is appended to the yyyy-MM text.
                String s = middleDateText.getText().toString() + "-01";
                datePicker.show(s);
            }
        });
        middleDateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change to the month text, from the arrows, the picker or initViews, rechecks
                // the arrow limits and sends a new month query.
                updateDateButtons();
                queryCardRecords();
            }
        });

        // Must come after the watcher is registered and after readIntentParams. This first setText
        // triggers the initial query, which reads cardAccount.
        middleDateText.setText(DateUtils.formatNow("yyyy-MM"));

        nextDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward one month. The button is disabled once the current month is shown,
                // so it never moves past the current month.
                String s = DateUtils.addToDateString(middleDateText.getText().toString(), "yyyy-MM", "M", 1);
                middleDateText.setText(s);
            }
        });

        //构造选择器
        initDatePicker();
    }

    /**
     * 初始化日期选择器
     */
    private void initDatePicker(){
        // The upper bound is the current time in the same pattern as minDateTime, so the picker
        // offers months from minDateTime's month up to now.
        SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat, Locale.CHINA);
        String now = sdf.format(new Date());

        datePicker = new YMDatePicker(this, new YMDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int dateSelectType, String dateTime) {
                Logger.logMessage("返回的时间是：" + dateTime);
                if (dateSelectType == 0){
                    // Only select type 0 updates the month. The date part before the space is cut
                    // to its first seven characters, the yyyy-MM prefix, so a value shaped
                    // yyyy-MM-dd HH:mm becomes yyyy-MM.
                    String selectedDate = dateTime.split(" ")[0].substring(0, 7);
                    //更新月份
                    middleDateText.setText(selectedDate);
                }
            }
        }, minDateTime, now);
        datePicker.configure(false, false);
        //设置不可循环选
        datePicker.setCyclic(false);
    }

    /**
     * 读取界面参数
     */
    private void readIntentParams() {
        // The card query needs cardAccount, so callers must supply "cardAccount" inside this
        // bundle.
        Bundle bundle = getIntent().getBundleExtra("params");
        // Without a bundle, both accounts stay null.
        if (bundle == null){
            return;
        }
        if (bundle.containsKey("mobileAccount")){
            mobileAccount = bundle.getParcelable("mobileAccount");
        }
        if (bundle.containsKey("cardAccount")){
            cardAccount = bundle.getParcelable("cardAccount");

            // The card number shown is the formatted merchant name of cardAccount.
            cardNoView.setText(OrderInfo.formatCardNo(cardAccount.getMerchantName()));
        }
    }

    /**
     * 更新日期按钮
     */
    private void updateDateButtons(){
        // The month text and both bounds are zero-padded yyyy-MM strings, so String.compareTo
        // orders them by date. Previous is disabled when the shown month is at or before
        // minDateTime's month, and next when it is at or after the current month.
        String currentDate = middleDateText.getText().toString();
        String format = "yyyy-MM";
        RequestHelper.getDaysInMonth(currentDate, format);

        //最小月份和当前月份
        String minMonth = DateUtils.formatCalendar(DateUtils.parseWithFormat(minDateTime, dateTimeFormat), format);
        String maxMonth = DateUtils.formatNow(format);

        if (currentDate.compareTo(minMonth) <= 0){
            previousDateLayout.setEnabled(false);
            // Disabled arrows switch to the unclick icon with grey text; enabled arrows use the
            // normal icon with dark text.
            previousDateIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_more_left_unclick));
            previousDateText.setTextColor(Color.parseColor("#CBCBCB"));
        } else {
            previousDateLayout.setEnabled(true);
            previousDateIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_more_left));
            previousDateText.setTextColor(Color.parseColor("#333333"));
        }

        if (currentDate.compareTo(maxMonth) >= 0){
            nextDateLayout.setEnabled(false);
            nextDateIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_more_right_unclick));
            nextDateText.setTextColor(Color.parseColor("#CBCBCB"));
        } else {
            nextDateLayout.setEnabled(true);
            nextDateIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_more_right));
            nextDateText.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * 刷新列表状态
     */
    private void refreshListState(){
        // The adapter is notified first, so that getCount and the list reflect the latest records
        // before the list or the empty layout is chosen.
        recordAdapter.notifyDataSetChanged();
        if (recordAdapter.getCount() <= 0){
            emptyLayout.setVisibility(View.VISIBLE);
            recordListView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recordListView.setVisibility(View.VISIBLE);
            recordListView.smoothScrollToPositionFromTop(0, 0); //滚动到第一项，免得看混淆
        }
    }

    /**
     * 查询预付卡交易记录
     */
    private void queryCardRecords(){
        //验证界面参数的合法性
        if (middleDateText.getText().toString().trim().length() <= 0){
            // When the month is blank, nothing is sent and navigation stays as it is.
            return;
        }

        setNavigationEnabled(false);

        // The list is shown during the request so the pull-to-refresh view stays visible;
        // refreshListState settles the final state once the response is handled.
        emptyLayout.setVisibility(View.GONE); //不显示“无数据”布局
        recordListView.setVisibility(View.VISIBLE); //显示列表

        // For month text M, the query range is M-01 00:00:00 to M-31 23:59:59.
        String startTime = String.format("%s-01 00:00:00", middleDateText.getText().toString());
        String endTime = String.format("%s-31 23:59:59", middleDateText.getText().toString());

        // Set before posting, so that netResultHandler sends the response to handleCardRecords.
        currentRequest = requestCardRecords;
        Map<String, String> params = RequestHelper.buildRequestParams("CardTransactionHistoryQuery");
        // BuExtend1 carries the card account's order number, so cardAccount must be non-null
        // here.
        params.put("BuExtend1", cardAccount.getOrderNo());
        params.put("BuExtend2", startTime);
        params.put("BuExtend3", endTime);
        params.put("md5", RequestHelper.signParams(params));
        Map<String, String> encryptedParams = RequestHelper.encryptMap(params);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), encryptedParams, netCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first, because setupToolBar and initViews look up views in this
        // layout.
        setContentView(R.layout.activity_card_trading_record_query);
        setStatusBarColor(Color.parseColor("#ffffff"));
        setupToolBar("交易记录");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, including the return from the detail screen, and hands both
        // accounts to the base class.
        setAccounts(mobileAccount, cardAccount);
    }
}
