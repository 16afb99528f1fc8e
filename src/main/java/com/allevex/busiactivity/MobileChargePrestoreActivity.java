/*
 * Shows a phone-number input and a grid of six fixed amounts, first fetching the item list for the
 * business passed in through the intent and then sending the user on to a payment screen. onCreate
 * reads cardBusiInfo from the intent, builds the views and, 200 ms later, runs retryQueryRunnable,
 * which posts the list request. Each reply goes through netCallback to netHandler on the main
 * thread, which routes it by the static mode field to handleResourceResponse or
 * handleUnpaidResponse. Input stays disabled while a request is out and is enabled again once the
 * list parses or the unpaid query ends. The pay button and a successful unpaid query both choose
 * the normal or auth-code payment screen from the total in cardBusiInfo.extra, and a RESULT_OK
 * from either screen is passed back to the caller before finishing.
 */
package com.allevex.busiactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.app.sdk.core.util.MoneyUtil;
import com.app.sdk.core.util.NumberParser;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.json.TextStyleUtils;
import com.allevex.adapter2.MoneyChooseAdapter;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.busimobile.appEnv;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.AccountInfo;
import com.allevex.model.AmountInfo;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.model.ServiceCodes;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 手机充值预存：查询资源方列表，选择金额后发起支付
 *
 */
public class MobileChargePrestoreActivity extends BaseAppCompatActivity {

    /**
     * Static, so every instance of this activity shares one value. netHandler reads it to pick
     * which handler parses a reply; while it is 0, a reply only gets the connection-failure toast
     * when netCode is not 200.
     */
    private static int mode = 0;    //当前处理的模式
    private static int MODE_RESOURCE = 1;   //查询资源方列表
    private static int MODE_UNPAID = 2; //查询欠费列表

    /**
     * 界面控件
     */
    private MoneyChooseAdapter amountAdapter;
    /**
     * Set by bindViews, which initViews calls first; setInputEnabled and updateSubmitState
     * dereference these and the adapter, so neither may run before initViews.
     */
    private EditText mobileInput;
    private ImageView clearImage;
    private GridView amountGrid;
    private Button payButton;

    /**
     * 各种数据对象
     */
    private CardInfo mobileAccount = null;
    /**
     * Read in onCreate through readCardAccount; queryUnpaidList sends its order number as Extend2,
     * and every screen launch passes it on under "params".
     */
    private OrderInfo cardAccount = null;
    private PayPasswordInfo userPayInfo = null;
    private PayKeyListener keyboardInfo = null;
    /**
     * Taken from the intent in readIntentParams, refilled with items by parseResourceList and with
     * reply fields by handleUnpaidResponse, then parceled into whichever screen opens next.
     */
    private BusiInfo cardBusiInfo = null;   //记录用户选择的数据

    /**
     * 网络通信的服务代码的重发延时
     */
    private Handler delayHandler = new Handler();
    /**
     * Milliseconds between a failed resource-list attempt and the next; every failure path of the
     * resource query reposts retryQueryRunnable with this delay.
     */
    private int retryDelay = 1000;
    /**
     * 界面已销毁时不再重新查询
     */
    private boolean destroyed = false;

    /**
     * 主界面的要操作的Handler
     */
    private Handler mainHandler = new Handler();
    /**
     * 设置toolbar，与本流程处理无关
     */
    private void initToolBar(String mainTitle) {
        // The inner initToolBar call resolves to the base-class overload that takes the
        // AppToolBar, not to this String method, so there is no recursion.
        AppToolBar appToolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(appToolBar);
        appToolBar.setMainTitle(mainTitle);
        appToolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 查询资源方列表
     */
    private void requestResourceList(String resid) {
        //发送请求的时候，禁止输入
        setInputEnabled(false);

        // Set before posting so that netHandler hands the reply to handleResourceResponse; since
        // both queries share netCallback, whichever mode was set last decides the routing.
        mode = MODE_RESOURCE;

        //填充数据
        Map<String, String> postData = RequestHelper.buildRequestParams("BusinessIDQuery");
        // When called from retryQueryRunnable, resid is the business's current code.
        postData.put("BuExtend1", resid);
        // The signature is computed over the map before md5 is added, and then the whole map, md5
        // included, is encrypted; queryUnpaidList signs in the same order.
        postData.put("md5", RequestHelper.signParams(postData));

        //加密且包装为提交数据
        Map<String, String> encPostData = RequestHelper.encryptMap(postData);

        //进行通信,使用通用的回调处理函数
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), encPostData, netCallback);
    }

    /**
     * 设置各部件的可输入性
     */
    private void setInputEnabled(boolean enabled) {
        // The adapter's selectable flag changes together with the grid, and notifyDataSetChanged
        // redraws the cells so the change shows.
        mobileInput.setEnabled(enabled);
        clearImage.setEnabled(enabled);
        amountGrid.setEnabled(enabled);
        amountAdapter.setSelectable(enabled);
        amountAdapter.notifyDataSetChanged();
        // Enabling does not force the button on: updateSubmitState re-checks the number length and
        // the selection. Disabling always greys the button out.
        if (enabled) {
            updateSubmitState();
        } else {
            payButton.setEnabled(false);
            payButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }

    /**
     * 资源方列表的返回处理
     */
    private void handleResourceResponse(String json) {
        //默认值
        int respCode = -1;
        String respMsg = "";

        //空报文，再次查询
        if (json == null) {
            // A null body counts as a failed attempt and is retried after retryDelay without
            // telling the user.
            delayHandler.postDelayed(retryQueryRunnable, retryDelay);
            return;
        }

        //先尝试解析代表通信状态的报文
        respCode = JsonUtils.getIntFromJsonText(json, "resultCode");
        respMsg = JsonUtils.getStringFromJsonText(json, "resultMsg");

        //在尝试解析可能的包含的实际通信报文
        String[] tmpData = new String[1]; //创建一个返回参数的值的容器
        //如果转换成功，则从转换后的内容继续提取
        if (ProtocolParser.parseResult(json, tmpData)) {
            Logger.logMessage("转换后的响应报文=" + tmpData[0]);
            respCode = JsonUtils.getIntFromJsonText(tmpData[0], "resultCode");
            respMsg = JsonUtils.getStringFromJsonText(tmpData[0], "resultMsg");
        }

        if (respCode != 0) {
            //如果返回值不正常，再次发起查询
            delayHandler.postDelayed(retryQueryRunnable, retryDelay);
            Logger.logMessage(String.format("查询%s[%s]资源方列表返回失败：%s",
                    cardBusiInfo.getCurrentName(),
                    cardBusiInfo.getCurrentCode(),
                    respMsg));
            return;
        }

        //解密然后验签
        String decPostData = RequestHelper.decryptValue(respMsg);
        Logger.logMessage(String.format("查询%s[%s]资源方列表返回的JSON：%s",
                cardBusiInfo.getCurrentName(),
                cardBusiInfo.getCurrentCode(),
                decPostData));
        Map<String, String> postData = RequestHelper.parseJsonToMap(decPostData);
        // A signature mismatch is retried after retryDelay without a log line, unlike the two code
        // failures.
        if (!RequestHelper.verifySign(postData)) {
            delayHandler.postDelayed(retryQueryRunnable, retryDelay);
            return;
        }

        //获取验签后的数据
        int code = JsonUtils.getIntFromJsonText(decPostData, "code");
        String desc = JsonUtils.getStringFromJsonText(decPostData, "description");
        String md5 = JsonUtils.getStringFromJsonText(decPostData, "md5");
        String responseid = JsonUtils.getStringFromJsonText(decPostData, "responseid");
        String time = JsonUtils.getStringFromJsonText(decPostData, "time");

        // Even after the signature passes, the inner code must be 0; a nonzero code is logged with
        // its description and retried.
        if (code != 0) {
            //表示通信本身不是正确的，应该重发
            delayHandler.postDelayed(retryQueryRunnable, retryDelay);
            Logger.logMessage(String.format("查询%s[%s]资源方列表返回码错误：code=%d， description=%s",
                    cardBusiInfo.getCurrentName(),
                    cardBusiInfo.getCurrentCode(),
                    code,
                    desc));
            return;
        }
        // Only a reply that passed the outer code, the signature and the inner code reaches
        // parsing.
        parseResourceList(decPostData);
    }

    /**
     * 解析资源方列表
     */
    private void parseResourceList(String json) {
        String res = JsonUtils.getStringFromJsonText(json, "BusiExtend");
        String[][] resData = JsonUtils.parseStringArray2D(res);
        // An empty array closes the activity with a toast instead of retrying, unlike every other
        // failure in the resource flow.
        if (resData.length <= 0) {
            ToastUtil.showToast("没有有效资源方数据");
            Logger.logMessage(String.format("查询%s[%s]资源方列表解析没有有效数据：%s", cardBusiInfo.getCurrentName(), cardBusiInfo.getCurrentCode(), res));
            finish();
            return;
        }

        // Earlier items are cleared before the rows are added, so a repeated query replaces the
        // list rather than appending to it.
        cardBusiInfo.clearItems();
        // A row is used only with at least three columns. Column 0 serves as both item id and item
        // key, and column 1 as the name.
        for(String[] line : resData) {
            if (line.length < 3) {
                continue;
            }
            String itemId = line[0];
            String itemName = line[1];

            String itemKey = line[0];
            NumberParser.safeParseInt(itemKey);

            cardBusiInfo.putItem(itemId, itemName, itemKey);

            // With five or more columns, column 3 sets the current name, and column 4 sets the
            // current title and replaces the item's name. If several rows are that long, the last
            // one decides the current name and title.
            if (line.length >= 5) {
                cardBusiInfo.setCurrentName(line[3]);
                cardBusiInfo.setCurrentTitle(line[4]);
                cardBusiInfo.updateItemName(itemId, line[4]);
            }
        }

        // If every row had fewer than three columns, nothing was added and the query is retried.
        if (cardBusiInfo.getItemCount() <= 0) {
            delayHandler.postDelayed(retryQueryRunnable, retryDelay);
            return;
        }

        //重新启用输入，设置默认选项
        setInputEnabled(true);
        cardBusiInfo.setCurrentIndex(0);
        //保存资源方列表
        appEnv.getInstance().preferences.addBusi(cardBusiInfo);
    }

    /**
     * 查询欠费列表返回报文
     */
    private void handleUnpaidResponse(String json) {
        //空报文，提示通信异常
        if (json == null) {
            // Unlike the resource query, failures here are shown to the user and never retried;
            // every failure path enables input again so the user can retry by hand.
            ToastUtil.showToast("通信异常");
            setInputEnabled(true);
            return;
        }

        //先尝试解析代表通信状态的报文
        int code = JsonUtils.getIntFromJsonText(json, "resultCode");
        String expr = JsonUtils.getStringFromJsonText(json, "resultMsg");

        //在尝试解析可能的包含的实际通信报文
        String[] tmpData = new String[1]; //创建一个返回参数的值的容器
        //如果转换成功，则从转换后的内容继续提取
        if (ProtocolParser.parseResult(json, tmpData)) {
            Logger.logMessage("转换后的响应报文=" + tmpData[0]);
            code = JsonUtils.getIntFromJsonText(tmpData[0], "resultCode");
            expr = JsonUtils.getStringFromJsonText(tmpData[0], "resultMsg");
        }

        //首先检查返回码
        if (code != 0) {
            ToastUtil.showToast(expr);
            setInputEnabled(true);
            Logger.logMessage("查询欠费列表返回失败：" + expr);
            return;
        }

        //尝试解密后，再验证签名
        String decMobileJson = RequestHelper.decryptValue(expr);
        Logger.logMessage("查询欠费列表返回的JSON：" + decMobileJson);
        Map<String, String> mapMobileData = RequestHelper.parseJsonToMap(decMobileJson);
        //验证失败则退出
        if (!RequestHelper.verifySign(mapMobileData)) {
            ToastUtil.showToast("签名错误");
            setInputEnabled(true);
            return;
        }

        //解析数据
        int recode = JsonUtils.getIntFromJsonText(decMobileJson, "code");
        String redesc = JsonUtils.getStringFromJsonText(decMobileJson, "description");
        String md5 = JsonUtils.getStringFromJsonText(decMobileJson, "md5");
        String responseid = JsonUtils.getStringFromJsonText(decMobileJson, "responseid");
        String time = JsonUtils.getStringFromJsonText(decMobileJson, "time");

        //启用输入
        setInputEnabled(true);

        //返回码非0时转到无欠费信息页面
        if (recode != 0) {
            // A non-zero inner code leads to NoChargeInfoActivity. The code and description travel
            // there in the postcode and nickname fields of extra.
            ToastUtil.showToast(redesc);
            Logger.logMessage(String.format("查询欠费列表失败：返回码=%d description=%s",
                    recode,
                    redesc));
            //暂时保存返回码与描述代码
            cardBusiInfo.extra.setPostcode(String.valueOf(recode));
            cardBusiInfo.extra.setNickname(redesc);
            //开始处理
            openNoChargeInfo();
            return;
        }

        //从报文中提取显示字段
        String BusinessID = JsonUtils.getStringFromJsonText(decMobileJson, "BusinessID");
        String FeeItem = JsonUtils.getStringFromJsonText(decMobileJson, "FeeItem");
        String UserAddress = JsonUtils.getStringFromJsonText(decMobileJson, "UserAddress");
        String UserName = JsonUtils.getStringFromJsonText(decMobileJson, "UserName");
        String garbageCost = JsonUtils.getStringFromJsonText(decMobileJson, "garbageCost");
        String MessageCode = JsonUtils.getStringFromJsonText(decMobileJson, "MessageCode");

        //将提取的字段暂存到cardBusiInfo中
        cardBusiInfo.extra.setCardName(BusinessID);
        cardBusiInfo.extra.setMobile(UserName);
        cardBusiInfo.extra.setAddress(UserAddress);
        cardBusiInfo.extra.setPin(garbageCost);
        cardBusiInfo.extra.setEmail(MessageCode);

        //将欠费项目转成二维数组
        String[][] fees = JsonUtils.parseStringArray2D(FeeItem);
        // The fee list is cleared even when FeeItem yields no rows, so an older list never carries
        // over.
        cardBusiInfo.fees.clear();
        //转存项目集合
        if (fees.length > 0) {
            //创建一个列表
            List<AccountInfo> feeList = new ArrayList<>();
            //创建对象并填充值
            for (int i = 0; i < fees.length; ++i) {
                // Each fee row must have at least two columns. Only the first item gets the garbage
                // cost as its status; every later item gets "0".
                AccountInfo account = new AccountInfo();
                account.setItemName(fees[i][0]);
                account.setItemValue(fees[i][1]);
                // Example: with two fee rows and a garbageCost of "5", the statuses come out "5"
                // and then "0". The value is read back through getPin, where it was stored a few
                // lines up.
                account.setItemStatus(i == 0 ? cardBusiInfo.extra.getPin() : "0");
                cardBusiInfo.fees.add(account);     //添加到数组信息中
            }
        }

        //将金额转换为字串并加入到扩展属性中
        int idx = this.amountAdapter.getSelectedId();
        AmountInfo info = this.amountAdapter.getItemAt(idx);
        String moneyStr = MoneyUtil.formatYuan(info.getAmount());
        cardBusiInfo.extra.setBalance(moneyStr);

        //金额超过1000时使用授权码支付
        if (MoneyUtil.parseYuan(cardBusiInfo.extra.buildKey()) > 1000) {
            // This branch tests the total held in extra, the amount just stored plus any fee.
            // Above 1000 the auth-code payment page opens; otherwise the normal one opens.
            this.openAuthCodePayment();
        } else {
            this.openNormalPayment();
        }
    }

    /**
     * 初始化UI组件
     */
    private void bindViews() {
        // Every id must exist in activity_mobile_prestore, the layout that onCreate sets before
        // initViews runs.
        mobileInput = (EditText) findViewById(R.id.editTextMobile);
        clearImage = (ImageView) findViewById(R.id.imageViewMobileCancel);
        amountGrid = (GridView) findViewById(R.id.gridViewMoneyChoose);
        payButton = (Button) findViewById(R.id.buttonOK);

    }

    /**
     * 初始化各个界面元素并挂接处理过程
     */
    private void initViews() {
        // Views are bound and the adapter attached before fillAmountOptions and updateSubmitState,
        // because both read the adapter and the bound views.
        bindViews();
        //加载  可选择的点击事件
        amountAdapter = new MoneyChooseAdapter(this);
        amountGrid.setAdapter(amountAdapter);
        amountGrid.setOnItemClickListener(amountClickListener);
        //填充金额选项
        fillAmountOptions();

        //更新提交按钮状态
        updateSubmitState();

        //填充文本样式
        TextStyleUtils.setEditHintStyle(this.mobileInput, ServiceCodes.retryLimit, null);
        //设置字串的长度
        mobileInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        //向mobileInput中添加文本改变监视接口，一旦改变则刷新提交按钮的状态
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit runs updateSubmitState again, so the clear icon and the pay button
                // follow the number as it is typed.
                updateSubmitState();
            }
        });

        //当单击x时清空输入内容并使输入焦点回到mobileInput
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this icon and greys out
                // the pay button.
                mobileInput.setText("");
                mobileInput.requestFocus();
            }
        });

        //当需要提交时，准备各种数据并发起交易
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A number that fails isValidPhoneNumber shows the error dialog and leaves input
                // enabled. Only a valid number disables input, which stays off until
                // onActivityResult enables it again.
                String num = mobileInput.getText().toString().trim();
                if (!RequestHelper.isValidPhoneNumber(num)) {
                    RequestHelper.showPhoneFormatErrorDialog(MobileChargePrestoreActivity.this);
                    return;
                }
                //能执行这句，说明本次输入已经符合要求
                setInputEnabled(false);
                // The trimmed number becomes the payload, and extra's card name becomes the item
                // code of the current kind.
                cardBusiInfo.setCurrentPayload(num);

                //填充类型名字
                cardBusiInfo.extra.setCardName(cardBusiInfo.getItemCode(cardBusiInfo.getCurrentKind()));
                // The index is at least 0 here, because updateSubmitState enables the button only
                // with a selection and fillAmountOptions selects index 0 at start.
                int idx = amountAdapter.getSelectedId();
                AmountInfo info = amountAdapter.getItemAt(idx);
                //转换为字符串填充
                String moneyStr = MoneyUtil.formatYuan(info.getAmount());
                cardBusiInfo.extra.setBalance(moneyStr);

                // The test is the same as in handleUnpaidResponse: a value from extra.buildKey()
                // above 1000 opens PaymentAuthCodeActivity with request code 3; anything else
                // opens PaymentNormalActivity with request code 4.
                if (MoneyUtil.parseYuan(cardBusiInfo.extra.buildKey()) > 1000) {
                    openAuthCodePayment();
                } else {
                    openNormalPayment();
                }
            }
        });
    }

    /**
     * 获取从上一界面传来的参数
     */
    private void readIntentParams() {
        //获取传送的参数
        Intent startIntent = getIntent();
        // A missing params bundle returns with cardBusiInfo still null and the activity open. A
        // bundle without cardBusiInfo calls finish, which only schedules the close, so onCreate
        // keeps running after it.
        Bundle params = startIntent.getBundleExtra("params");
        if (params == null) {return;}

        //获取传递的参数
        if (params.containsKey("cardBusiInfo")) {
            cardBusiInfo = params.getParcelable("cardBusiInfo");
        } else {
            finish();
            return;
        }
    }

    /**
     * 填充金额列表
     */
    private void fillAmountOptions() {
        //移除所有的内容
        this.amountAdapter.clearItems();
        //填充通用面额
        int[] faceValues = new int[]{20, 30, 50, 100, 200, 300};
        // Six fixed face values from 20 to 300. Each item's count is its index, so grid position i
        // holds faceValues[i]; position 3, for example, is 100.
        for (int i = 0; i < faceValues.length; i++) {
            AmountInfo info = new AmountInfo();
            info.setCount(i);
            info.setAmount(faceValues[i]);
            info.setCurrency("0");

            this.amountAdapter.addOrReplaceItem(info);
        }
        //更新默认值的选项（默认选中第一项）
        this.amountAdapter.setSelectedId(0);
        this.amountAdapter.notifyDataSetChanged();
    }

    /**
     * 更新提交按钮的状态
     */
    private void updateSubmitState() {
        //当有输入的号码时显示取消图片
        if (this.mobileInput.getText().toString().length() > 0) {
            clearImage.setVisibility(View.VISIBLE);
        } else {
            clearImage.setVisibility(View.GONE);
        }

        //当号码长度大于等于11，且已经选择金额时，提交按钮可以使用
        if (this.mobileInput.getText().toString().length() >= 11 && this.amountAdapter.getSelectedId() >= 0) {
            // Enabled only with at least 11 characters and a selection index of 0 or more. The
            // input filter caps the length at 11, so this means exactly 11; digits are checked
            // later, in the click handler.
            this.payButton.setEnabled(true);
            this.payButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
        } else {
            this.payButton.setEnabled(false);
            this.payButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }

    /**
     * 重新查询资源方列表
     */
    private Runnable retryQueryRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs both for the first query, 200 ms after onCreate, and for every retry, and reads
            // the current code afresh each time.
            if (destroyed) {
                return;
            }
            requestResourceList(cardBusiInfo.getCurrentCode());
        }
    };

    /**
     * 查询欠费列表
     */
    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            queryUnpaidList();
        }
    };

    /**
     * 金额选择的点击处理
     */
    private AdapterView.OnItemClickListener amountClickListener = new AdapterView.OnItemClickListener() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the adapter's selected index changes. The pay button's state depends on the
            // number length and on an index that is already 0 or more from fillAmountOptions.
            Logger.logMessage(String.format("点击了充值金额 position=%d 金额=%s", position, amountAdapter.getItemAt(position).formatAmount()));
            amountAdapter.setSelectedId(position);
            amountAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 查询欠费列表
     */
    private void queryUnpaidList() {
        //发送前禁止输入
        setInputEnabled(false);
        // extra and the fee list are reset before the request so that fields from an earlier reply
        // cannot mix into this one; handleUnpaidResponse fills them again.
        cardBusiInfo.extra.reset();

        cardBusiInfo.fees.clear();
        String mobileNumber = mobileInput.getText().toString().trim();
        String cacheKey = mobileNumber;
        cardBusiInfo.setCurrentPayload(cacheKey);

        //切换到欠费查询模式
        mode = MODE_UNPAID;
        // The service name is "querysel-" followed by the item code of the current kind, and
        // ResoCode carries the current desc.
        Map<String, String> postData = RequestHelper.buildRequestParams(String.format("%s%s", "querysel-", cardBusiInfo.getItemCode(cardBusiInfo.getCurrentKind())));
        postData.put("ResoCode", cardBusiInfo.getCurrentDesc());
        postData.put("Extend2", cardAccount.getOrderNo()); //订单编号填充到扩展2中
        postData.put("Extend1", "");
        // A current code of "4" sends "I" as the identifier. Any other code sends the same item
        // code that was used in the request name.
        postData.put("ResoIdentifier", (cardBusiInfo.getCurrentCode().equalsIgnoreCase("4") ? "I" : cardBusiInfo.getItemCode(cardBusiInfo.getCurrentKind())));

        postData.put("md5", RequestHelper.signParams(postData));

        //加密且包装为提交数据
        Map<String, String> encPostData = RequestHelper.encryptMap(postData);

        //进行通信,使用通用的回调处理函数
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), encPostData, netCallback);
    }

    //打开无欠费信息页面
    private void openNoChargeInfo() {
        // All three screen launches pack the same three parcelables under "params". Request code 1
        // has no branch in onActivityResult, so returning from this page leaves input as
        // handleUnpaidResponse left it.
        Intent pay = new Intent(MobileChargePrestoreActivity.this, NoChargeInfoActivity.class);

        Bundle params = new Bundle();
        params.putParcelable("mobileAccount", this.mobileAccount);
        params.putParcelable("cardAccount", this.cardAccount);
        params.putParcelable("cardBusiInfo", this.cardBusiInfo);

        pay.putExtra("params", params);
        MobileChargePrestoreActivity.this.startActivityForResult(pay, 1);
    }

    /** 启动普通支付 */
    private void openNormalPayment() {
        Intent intent = new Intent(MobileChargePrestoreActivity.this, PaymentNormalActivity.class);

        Bundle params = new Bundle();
        //向其中放置对象时，对象必须实现Parcelable
        params.putParcelable("mobileAccount", this.mobileAccount);
        params.putParcelable("cardAccount", this.cardAccount);
        params.putParcelable("cardBusiInfo", this.cardBusiInfo);

        intent.putExtra("params", params);
        // Request code 4 is matched in onActivityResult.
        MobileChargePrestoreActivity.this.startActivityForResult(intent, 4);
    }

    /**
     * 启动授权码方式支付
     */
    private void openAuthCodePayment() {
        Intent intent = new Intent(MobileChargePrestoreActivity.this, PaymentAuthCodeActivity.class);

        Bundle params = new Bundle();
        //向其中放置对象时，对象必须实现Parcelable
        params.putParcelable("mobileAccount", this.mobileAccount);
        params.putParcelable("cardAccount", this.cardAccount);
        params.putParcelable("cardBusiInfo", this.cardBusiInfo);

        intent.putExtra("params", params);
        // Request code 3 is matched in onActivityResult.
        MobileChargePrestoreActivity.this.startActivityForResult(intent, 3);
    }

    private SimpleHttpCallback netCallback = new SimpleHttpCallback() {
        /**
         * 通信完成时的回调
         *
         * @param netCode          返回的HTTP标准响应码
         * @param serverCode       返回的服务器代码
         * @param serverResultData 返回的服务器数据，为空表示没有
         */
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int netCode, int serverCode,
                             String serverResultData) {
            // Only logs the values and packs them into a Message for netHandler; all parsing and
            // view changes happen in netHandler, on the looper it was created with.
            Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s",
                    netCode,
                    serverCode,
                    serverResultData));
            //通过handler在主线程传送
            Bundle data = new Bundle();
            data.putInt("netCode", netCode);
            data.putInt("ServerCode", serverCode);
            data.putString("ServerMessage", serverResultData);
            Message message = new Message();
            message.setData(data);
            netHandler.sendMessage(message);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler netHandler = new Handler() { @Override public void handleMessage(Message msg) {
        // Created during field initialization, so it is tied to the looper of the thread that
        // builds the activity. A netCode other than 200 always shows the toast first; mode then
        // picks the follow-up: the resource query retries after retryDelay, and the unpaid query
        // enables input again.
        Bundle data = msg.getData();
        int netCode = data.getInt("netCode");
        int ServerCode = data.getInt("ServerCode");
        String ServerMessage = data.getString("ServerMessage");
        //判断返回的通信码是否有效
        if (netCode != 200) {
            ToastUtil.showToast("连接服务器失败");
        }
        //不同的操作模式转发到不同的处理函数
        if (mode == MODE_RESOURCE) {
            if (netCode == 200) {
                handleResourceResponse(ServerMessage);
            } else
                //如果通信有错误，1秒后自重试
            {delayHandler.postDelayed(retryQueryRunnable, retryDelay);
                Logger.logMessage(String.format("查询%s[%s]资源方列表时通信错误：netCode=%d",
                        cardBusiInfo.getCurrentName(),
                        cardBusiInfo.getCurrentCode(),
                        netCode));}
        } else if (mode == MODE_UNPAID) {
            //欠费列表查询返回
            if (netCode == 200) {
                handleUnpaidResponse(ServerMessage);
            } else
                //如果通信有错误，重新启用输入
            {setInputEnabled(true);
                Logger.logMessage("查询欠费列表时通信错误：netCode="+ netCode);}
        } else {
            return;
        }
    }};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // For codes 3 and 4, RESULT_OK passes the data on and finishes, and any other result
        // enables input again. Other request codes return without touching input.
        super.onActivityResult(requestCode, resultCode, data);
        //支付完成后，如果缴费成功则结束本Activity，并返回结果
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                MobileChargePrestoreActivity.this.setResult(Activity.RESULT_OK, data);
                MobileChargePrestoreActivity.this.finish();
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                MobileChargePrestoreActivity.this.setResult(Activity.RESULT_OK, data);
                MobileChargePrestoreActivity.this.finish();
            }
        } else {
            return;
        }
        setInputEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_prestore);

        //读取传递的参数
        readIntentParams();
        //设置状态栏为白色
        setStatusBarColor(Color.parseColor("#ffffff"));
        // cardBusiInfo is still null here when the intent had no params bundle, so the title falls
        // back to a fixed string.
        initToolBar(cardBusiInfo == null ? "公众通" : cardBusiInfo.getCurrentName());

        // Both accounts come from base-class readers, and onResume hands them back through
        // setAccounts each time the activity returns to the foreground.
        this.mobileAccount = readMobileAccount();
        this.cardAccount = readCardAccount();
        //初始化各个界面元素
        initViews();
        //200毫秒后查询资源方列表
        delayHandler.postDelayed(retryQueryRunnable, 200);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // removeCallbacks drops a retry that is already waiting; the destroyed flag set just
        // before stops one posted later, such as from a late network reply, from sending a
        // request.
        delayHandler.removeCallbacks(retryQueryRunnable);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAccounts(this.mobileAccount, this.cardAccount);
    }
}
