/*
 * Shows one card account's home screen and keeps it in step with the server. onCreate binds the
 * views, takes the mobile and card accounts from the launching intent, and schedules the
 * business-type query. Its reply is decrypted, signature-checked and loaded into both the grid
 * adapter and the shared preferences store, and each entry then fetches its own sub-list through a
 * separate uid-tagged callback and handler. Grid taps and the card-detail button start child
 * screens for a result. Every return except one re-runs the chain of a token request followed by a
 * card login, which rewrites cardAccount and the shown balance. onResume passes the current
 * accounts to the heartbeat and password-expiry services, onDestroy stops them, and most failed
 * requests are resent after one second.
 */
package com.allevex.busimobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.app.sdk.core.util.NumberParser;
import com.allevex.net.AsyncHttp;
import com.allevex.net.HttpCallback;
import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.time.DateUtils;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.adapter.CardContentGridAdapter;
import com.allevex.busiactivity.MobileChargePrestoreActivity;
import com.allevex.busiactivity.WaterActivity;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.helper.RequestHelper;
import com.allevex.jiaofeiyi.JiaofeiyiHomepageActivity;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.IntentExtras;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.AppPrefs;
import com.allevex.ui.ToastUtil;

import java.util.Map;

/**
 * Card home page: shows the card number and balance, loads the business menu from the server, and
 * logs the card account in again each time a child screen returns. The list, token and login
 * requests each tag their reply with the step that sent it.
 */
public class CardHomePageActivity extends BaseAppCompatActivity {

    /**
     * Step tags put into each reply bundle by stepCallback. The token request uses the literal 3,
     * so the values 1, 2 and 3 must stay distinct for netResultHandler to route replies.
     */
    private static int STEP_BUSI_LIST = 1;
    private static int STEP_CARD_LOGIN = 2;


    /**
     * Set just before each request. netResultHandler dispatches a reply by the step carried with
     * it, falling back to the step that was sent last.
     */
    private static int queryStep = 0;

    /**
     * Filled in bindViews. Every handler that writes text assumes bindViews has already run.
     */
    private TextView cardNoView;
    private TextView balanceView;
    private TextView rechargeView;
    private TextView cardDetailView;
    private GridView busiGridView;

    /**
     * Created in initViews. Only storeBusiList clears or fills it.
     */
    private CardContentGridAdapter busiAdapter = null;
    /**
     * Stays null unless the launching intent carries "mobileAccount". requestCardLogin reads its
     * card name and onCardLoginResult writes the phone into it, so both rely on it having arrived.
     */
    private CardInfo mobileAccount = null;
    /**
     * Starts as an empty object so the request builders and refreshCardInfo have something to
     * read. The params bundle or a returnConvenientModule result replaces the whole reference,
     * while a successful login changes fields in place.
     */
    private OrderInfo cardAccount = new OrderInfo();

    /**
     * busiListHandler only ever schedules queryBusiListTask. tokenHandler schedules
     * queryTokenTask, both for first runs and for every token or login retry. onDestroy removes
     * both tasks.
     */
    private Handler busiListHandler = new Handler();
    private Handler tokenHandler = new Handler();

    /**
     * Becomes true only when a business screen returns returnConvenientModule and the Jiaofeiyi
     * screen is reopened. In that case onActivityResult skips the re-login.
     */
    private boolean returnedFromModule = false;

    /**
     * Snapshot of AppPrefs.isBigFontEnabled taken in onCreate. After the card-detail screen
     * returns, a different current value makes the activity recreate itself.
     */
    private boolean nightMode = false;

    /**
     * Set in onDestroy. Replies from requests still in flight can arrive later, so both result
     * handlers check this flag and drop the message.
     */
    private boolean destroyed = false;


    // region 事件响应

    private AdapterView.OnItemClickListener busiItemClickListener = new AdapterView.OnItemClickListener() {
        // preferences is indexed by grid position. The entry id is cleared and saved before
        // launch. Codes 1–4, 7 and 8 open WaterActivity, codes 5 and 6 open
        // MobileChargePrestoreActivity, code 99 opens the Jiaofeiyi module, and any other code
        // only shows a toast. Codes are compared without regard to case.
        @Override
        @SuppressLint("DefaultLocale")
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the entry by grid position, so this depends on storeBusiList filling the
            // adapter and the preferences in the same order.
            BusiInfo busiInfo = appEnv.getInstance().preferences.getBusi(position);

            // The cleared entry is written back through addBusi before any screen starts, so a
            // child that reads preferences sees the cleared category.
            busiInfo.setCategory("");
            appEnv.getInstance().preferences.addBusi(busiInfo);

            Logger.logMessage(String.format("点击了卡内容主菜单 position=%d 业务名称=%s 业务代码=%s getEntryId=%s",
                    position, busiInfo.getCurrentName(), busiInfo.getCurrentCode(), busiInfo.getCategory()));

            Bundle bundleResult;
            Intent toIntent = null;

            // Every branch through code 8 builds the same three-parcel bundle. Only the target
            // activity differs, so the bundle keys must stay in line with what WaterActivity and
            // MobileChargePrestoreActivity read.
            if(busiInfo.getCurrentCode().equalsIgnoreCase("1")){
                bundleResult = new Bundle();
                bundleResult.putParcelable("mobileAccount", mobileAccount);
                bundleResult.putParcelable("cardAccount", cardAccount);
                bundleResult.putParcelable("cardBusiInfo", busiInfo);
                toIntent = new Intent(CardHomePageActivity.this, WaterActivity.class);
            }else if(busiInfo.getCurrentCode().equalsIgnoreCase("2")){
                bundleResult = new Bundle();
                bundleResult.putParcelable("mobileAccount", mobileAccount);
                bundleResult.putParcelable("cardAccount", cardAccount);
                bundleResult.putParcelable("cardBusiInfo", busiInfo);
                toIntent = new Intent(CardHomePageActivity.this, WaterActivity.class);
            }else if(busiInfo.getCurrentCode().equalsIgnoreCase("3")){
                bundleResult = new Bundle();
                bundleResult.putParcelable("mobileAccount", mobileAccount);
                bundleResult.putParcelable("cardAccount", cardAccount);
                bundleResult.putParcelable("cardBusiInfo", busiInfo);
                toIntent = new Intent(CardHomePageActivity.this, WaterActivity.class);
            }else if(busiInfo.getCurrentCode().equalsIgnoreCase("4")){
                bundleResult = new Bundle();
                bundleResult.putParcelable("mobileAccount", mobileAccount);
                bundleResult.putParcelable("cardAccount", cardAccount);
                bundleResult.putParcelable("cardBusiInfo", busiInfo);
                toIntent = new Intent(CardHomePageActivity.this, WaterActivity.class);
            }else if(busiInfo.getCurrentCode().equalsIgnoreCase("5")){
                bundleResult = new Bundle();
                bundleResult.putParcelable("mobileAccount", mobileAccount);
                bundleResult.putParcelable("cardAccount", cardAccount);
                bundleResult.putParcelable("cardBusiInfo", busiInfo);
                toIntent = new Intent(CardHomePageActivity.this, MobileChargePrestoreActivity.class);
            }else if(busiInfo.getCurrentCode().equalsIgnoreCase("6")){
                bundleResult = new Bundle();
                bundleResult.putParcelable("mobileAccount", mobileAccount);
                bundleResult.putParcelable("cardAccount", cardAccount);
                bundleResult.putParcelable("cardBusiInfo", busiInfo);
                toIntent = new Intent(CardHomePageActivity.this, MobileChargePrestoreActivity.class);
            }else if(busiInfo.getCurrentCode().equalsIgnoreCase("7")){
                bundleResult = new Bundle();
                bundleResult.putParcelable("mobileAccount", mobileAccount);
                bundleResult.putParcelable("cardAccount", cardAccount);
                bundleResult.putParcelable("cardBusiInfo", busiInfo);
                toIntent = new Intent(CardHomePageActivity.this, WaterActivity.class);
            }else if(busiInfo.getCurrentCode().equalsIgnoreCase("8")){
                bundleResult = new Bundle();
                bundleResult.putParcelable("mobileAccount", mobileAccount);
                bundleResult.putParcelable("cardAccount", cardAccount);
                bundleResult.putParcelable("cardBusiInfo", busiInfo);
                toIntent = new Intent(CardHomePageActivity.this, WaterActivity.class);
            }else if(busiInfo.getCurrentCode().equalsIgnoreCase("99")){
                // Code 99 hands off to launchJiaofeiyi, which builds its own bundle and starts its
                // own activity. The return skips the shared launch below.
                launchJiaofeiyi(mobileAccount, cardAccount, busiInfo);
                return;
            }else{
                // 其他未知业务主菜单
                showUnderConstruction(busiInfo);
                return;
            }

            // The bundle is nested under "params", the same key this screen reads in
            // readIntentParams. Request code 3 sends the result to the business-screen branch of
            // onActivityResult.
            toIntent.putExtra("params", bundleResult);
            startActivityForResult(toIntent, 3);
        }
    };


    /**
     * Toast for codes with no screen. The text is built from the entry's current name.
     */
    private void showUnderConstruction(BusiInfo busiInfo) {
        ToastUtil.showToast(String.format("[%s]正在建设中", busiInfo.getCurrentName()));
    }

    /**
     * Uses the same bundle layout and request code 3 as the grid launches. onActivityResult also
     * calls it to reopen the module after a returnConvenientModule result.
     */
    private void launchJiaofeiyi(CardInfo mobileAccount, OrderInfo cardAccount, BusiInfo busiinfo) {
        Bundle bundleResult = new Bundle();
        bundleResult.putParcelable("mobileAccount", mobileAccount);
        bundleResult.putParcelable("cardAccount", cardAccount);
        bundleResult.putParcelable("cardBusiInfo", busiinfo);

        Intent toIntent = new Intent(this, JiaofeiyiHomepageActivity.class);
        toIntent.putExtra("params", bundleResult);
        startActivityForResult(toIntent, 3);
    }

    /**
     * Acts only on messages whose data holds action "costUnitListQuery", compared without regard
     * to case, together with a "uid". It then re-runs queryBusiByUid for that uid. Any other
     * message is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler costUnitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if(bundle != null && bundle.containsKey("action")) {
                if (bundle.getString("action").equalsIgnoreCase("costUnitListQuery")) {
                    if (bundle.containsKey("uid")) {
                        String uuid = bundle.getString("uid");
                        queryBusiByUid(uuid);
                    }
                }
            }
        }

    };


    // endregion

    private void initToolBar(String text) {
		// Finds the layout's AppToolBar and passes it to the base-class initToolBar overload
		// before setting the title.
		AppToolBar toolBar = (AppToolBar) findViewById(R.id.appToolBar);
		initToolBar(toolBar);

		toolBar.setMainTitle(text);
        // Hides the left icon, blanks its text and installs an empty listener, so taps on the left
        // area do nothing.
        toolBar.setLeftTitleDrawableVisibility(View.GONE);
        toolBar.setLeftTitleText("");
		toolBar.setLeftTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

	}

    @SuppressLint("DefaultLocale")
    private void queryBusiByUid(String uuid){

        // Builds a "BusinessIDQuery" request with the uid in BuExtend1. The signature is computed
        // before it is added under "md5" and before encryption, so it covers only the plain
        // fields. Every request in this class follows the same build, sign, encrypt order.
        Map<String, String> postdata = RequestHelper.buildRequestParams("BusinessIDQuery");
        postdata.put("BuExtend1", uuid);

        String sign = RequestHelper.signParams(postdata);
        postdata.put("md5", sign);

        Map<String, String> postdata2 = RequestHelper.encryptMap(postdata);

        String url = UrlConfig.getBaseUrl();
        // Uses the AsyncHttp variant that takes a tag. uuidCallback receives the uid back, which
        // routes the reply without involving queryStep.
        AsyncHttp.postWithDefaultHeaders(uuid,url, postdata2, uuidCallback);
    }


    /**
     * With no "params" bundle, mobileAccount stays null and cardAccount stays a new empty
     * OrderInfo. Views must already be bound because refreshCardInfo writes to them.
     */
    private void readIntentParams() {
        // The accounts travel nested under "params" rather than as top-level extras.
        Bundle bundleParams = getIntent().getBundleExtra("params");
        if (bundleParams == null) return;

        if (bundleParams.containsKey("mobileAccount")) {
            mobileAccount = bundleParams.getParcelable("mobileAccount");
        }

        if (bundleParams.containsKey("cardAccount")) {
            cardAccount  = bundleParams.getParcelable("cardAccount");
            // The views are refreshed only when a card account was passed, so the placeholders set
            // by bindViews stay otherwise.
            refreshCardInfo();
        }
    }


    private void initViews() {
        // bindViews must come first because readIntentParams may call refreshCardInfo, which
        // writes to the views.
        bindViews();

        readIntentParams();

        // The adapter is attached before the list query is scheduled, so storeBusiList always has
        // an adapter to fill.
        busiAdapter = new CardContentGridAdapter(this);
        busiGridView.setAdapter(busiAdapter);

        // 充值按钮点击事件
        rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showToast("充值功能正在建设中");
            }
        });

        // 进入卡账户按钮点击事件
        cardDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开卡账户界面
                Bundle bundleResult = new Bundle();
                bundleResult.putParcelable("mobileAccount", mobileAccount);
                bundleResult.putParcelable("cardAccount", cardAccount);
                Intent toIntent = new Intent(CardHomePageActivity.this, CardDetailActivity.class);
                toIntent.putExtra("params", bundleResult);
                // Request code 2 sends the result to the card-detail branch of onActivityResult,
                // which handles password, unbind and logout actions.
                startActivityForResult(toIntent, 2);
            }
        });

        // 绑定业务列表项点击事件
        busiGridView.setOnItemClickListener(busiItemClickListener);


        // 查询业务列表
        busiListHandler.postDelayed(queryBusiListTask, 100);
    }


    private void bindViews() {
        cardNoView = (TextView) findViewById(R.id.textViewCardNo);
        balanceView = (TextView) findViewById(R.id.textViewBalance);
        rechargeView = (TextView) findViewById(R.id.textViewRecharge);
        cardDetailView = (TextView) findViewById(R.id.textViewEnterCardDetail);
        busiGridView = (GridView) findViewById(R.id.gridViewBusiContent);

        // Placeholder values. If the intent carried a card account, readIntentParams has already
        // overwritten them before the first frame.
        cardNoView.setText("");
        balanceView.setText("0.00");
    }


    private void refreshCardInfo() {
        if (cardAccount != null) {
            // The card number comes from merchantName, which a successful login sets to the first
            // ten characters of strAccoCert. The balance text is taken as-is from channelName.
            cardNoView.setText(OrderInfo.formatCardNo(cardAccount.getMerchantName()));
            balanceView.setText(cardAccount.getChannelName());
        }
    }

    // region 网络消息处理

    private Runnable queryBusiListTask = new Runnable() {
        @Override
        public void run() {
            requestBusiList();
        }
    };

    private void requestBusiList(){
        // Set before sending; the reply carries this step to onBusiListResult.
        queryStep = STEP_BUSI_LIST;

        // Same build, sign, encrypt order as queryBusiByUid, but with no business fields. It is
        // sent through SimpleAsyncHttp with the step bound into the callback.
        Map<String, String> postdata = RequestHelper.buildRequestParams("BusinessTypeQuery");

        String sign = RequestHelper.signParams(postdata);
        postdata.put("md5", sign);

        Map<String, String> postdata2 = RequestHelper.encryptMap(postdata);

        String url = UrlConfig.getBaseUrl();
        SimpleAsyncHttp.postWithDefaultHeaders(url, postdata2, stepCallback(STEP_BUSI_LIST));
    }

    private Runnable queryTokenTask = new Runnable() {
        @Override
        public void run() {
            requestToken();
        }
    };

    private void requestToken(){
        // Step 3 is the token request. A successful reply leads on to requestCardLogin with the
        // returned token.
        queryStep = 3;

        Map<String, String> postdata = RequestHelper.buildRequestParams("GetToken");

        String sign = RequestHelper.signParams(postdata);
        postdata.put("md5", sign);

        Map<String, String> postdata2 = RequestHelper.encryptMap(postdata);

        String url = UrlConfig.getBaseUrl();
        SimpleAsyncHttp.postWithDefaultHeaders(url, postdata2, stepCallback(3));
    }

    /**
     * Captures the step as a final value at request time, so each reply keeps its own tag even if
     * queryStep has changed since. The result goes through netResultHandler, which was created on
     * the activity's thread.
     */
    private SimpleHttpCallback stepCallback(final int step) {
        return new SimpleHttpCallback() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onResult(int netCode, int serverCode, String serverMessage) {
                Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s",
                        netCode, serverCode, serverMessage));

                Bundle bundle = new Bundle();
                // The keys "step", "netCode", "ServerCode" and "ServerMessage" must match those
                // read in netResultHandler, including their case.
                bundle.putInt("step", step);
                bundle.putInt("netCode", netCode);
                bundle.putInt("ServerCode", serverCode);
                bundle.putString("ServerMessage", serverMessage);

                Message msg = new Message();
                msg.setData(bundle);

                netResultHandler.sendMessage(msg);
            }
        };
    }

    @SuppressLint("HandlerLeak")
    private Handler netResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int netCode = bundle.getInt("netCode");
            int serverCode = bundle.getInt("ServerCode");
            String serverMessage = bundle.getString("ServerMessage");
            // stepCallback always sets "step", so the queryStep fallback only applies to messages
            // that lack it.
            int step = bundle.getInt("step", queryStep);
            // Exits only after the bundle has been read. Any reply arriving after onDestroy is
            // dropped here, so no retry gets scheduled on a dead activity.
            if (destroyed) return;

            if (netCode != 200 && step != 3) {
                if (step == STEP_CARD_LOGIN) {
                }
            }

            // 按当前请求步骤分发结果，通信失败时1秒后重试
            if (step == STEP_BUSI_LIST) {
                if (netCode == 200) {
                    onBusiListResult(serverMessage);
                    return;
                }
                busiListHandler.postDelayed(queryBusiListTask, 1000);
                Logger.logMessage("查询卡业务列表时通信错误：netCode=" + netCode);
            } else if (step == STEP_CARD_LOGIN) {
                if (netCode == 200) {
                    onCardLoginResult(serverMessage);
                    return;
                }
                // A transport failure on login restarts from the token request rather than
                // resending the login, so each login attempt carries a newly issued token.
                tokenHandler.postDelayed(queryTokenTask, 1000);
                Logger.logMessage("卡账户无密登录时通信错误：netCode=" + netCode);
            } else if (step == 3) {
                if (netCode == 200) {
                    onTokenResult(serverMessage);
                    return;
                }
                // Token transport failures retry the token request itself after one second, with
                // no upper limit on attempts.
                tokenHandler.postDelayed(queryTokenTask, 1000);
                Logger.logMessage("卡账户登录取业务Token时通信错误：netCode=" + netCode);
            }
        }
    };

    @SuppressLint("DefaultLocale")
    private void onTokenResult(String serverMessage) {
        // A 200 response with no body counts as a failure and schedules another token request.
        if (serverMessage == null){
            tokenHandler.postDelayed(queryTokenTask, 1000);
            return;
        }

        // resultCode and resultMsg are first read from the raw reply. If
        // ProtocolParser.parseResult can decode it, the values from the decoded text replace them.
        // The other reply handlers use the same two-stage read.
        int resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");

        String[] decodeMessage=new String[1];
        if(ProtocolParser.parseResult(serverMessage,decodeMessage)){
            Logger.logMessage("转换后的响应报文="+decodeMessage[0]);
            resultCode = JsonUtils.getIntFromJsonText(decodeMessage[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(decodeMessage[0], "resultMsg");
        }

        if (resultCode != 0) {
            tokenHandler.postDelayed(queryTokenTask, 1000);
            Logger.logMessage(String.format("取业务交易Token返回失败：%s", resultMsg));
            return;
        }

        // resultMsg carries the encrypted inner JSON. It is decrypted and parsed into a map so
        // verifySign can check its md5 before code or token is trusted.
        String decMsg = RequestHelper.decryptValue(resultMsg);
        // 解密后的报文含有token，不写入日志
        Logger.logMessage("取业务交易Token返回的JSON已接收");

        Map<String, String> msgMap = RequestHelper.parseJsonToMap(decMsg);

        if (RequestHelper.verifySign(msgMap) == false){
            tokenHandler.postDelayed(queryTokenTask, 1000);
            Logger.logMessage("取业务交易Token签名错误");
            return;
        }

        int retCode = JsonUtils.getIntFromJsonText(decMsg, "code");
        String description = JsonUtils.getStringFromJsonText(decMsg, "description");
        String sign = JsonUtils.getStringFromJsonText(decMsg, "md5");
        String responseid = JsonUtils.getStringFromJsonText(decMsg, "responseid");
        String time = JsonUtils.getStringFromJsonText(decMsg, "time");

        // Each failure stage here (bad result code, bad signature, nonzero code) schedules the
        // same one-second token retry.
        if (retCode != 0){
            tokenHandler.postDelayed(queryTokenTask, 1000);
            Logger.logMessage(String.format("取业务交易Token返回码错误：code=%d， description=%s", retCode, description));
            return;
        }

        // The token is read only after the signature and code checks pass, and it goes straight
        // into the login request.
        String token = JsonUtils.getStringFromJsonText(decMsg, "token");

        requestCardLogin(token);
    }


    private void requestCardLogin(String token){
        // "- -" replaces the balance while the login is outstanding. Only a successful login
        // reply's refreshCardInfo replaces it again.
        balanceView.setText("- -");
        queryStep = STEP_CARD_LOGIN;

        Map<String, String> postdata = RequestHelper.buildRequestParams("CardLoginByAccoCert");
        postdata.put("token", token);
        // strUserCode and strCardOpenID come from cardAccount fields that a successful login fills
        // (remoteRef holds strAccoCert, orderNo holds strCardOpenID). Each later login therefore
        // sends back values from the previous login reply or from the passed-in account.
        postdata.put("strUserCode", cardAccount.getRemoteRef());
        postdata.put("strAppOpenID", mobileAccount.getCardName());
        postdata.put("strCardOpenID", cardAccount.getOrderNo());

        String sign = RequestHelper.signParams(postdata);
        postdata.put("md5", sign);

        Map<String, String> postdata2 = RequestHelper.encryptMap(postdata);

        String url = UrlConfig.getBaseUrl();
        SimpleAsyncHttp.postWithDefaultHeaders(url, postdata2, stepCallback(STEP_CARD_LOGIN));
    }

    @SuppressLint("DefaultLocale")
    private void onCardLoginResult(String serverMessage) {
        // A missing body is treated like a failed login and restarts from the token request.
        if (serverMessage == null){
            tokenHandler.postDelayed(queryTokenTask, 1000);
            return;
        }

        int resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");

        String[] decodeMessage=new String[1];
        if(ProtocolParser.parseResult(serverMessage,decodeMessage)){
            Logger.logMessage("转换后的响应报文="+decodeMessage[0]);
            resultCode = JsonUtils.getIntFromJsonText(decodeMessage[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(decodeMessage[0], "resultMsg");
        }

        // A nonzero outer result code also goes back to the token step, not to the login.
        if (resultCode != 0) {
            tokenHandler.postDelayed(queryTokenTask, 1000);
            Logger.logMessage(String.format("卡账户无密登录返回失败：%s", resultMsg));
            return;
        }

        String decMsg = RequestHelper.decryptValue(resultMsg);
        // 解密后的报文含有账户凭证，不写入日志
        Logger.logMessage("卡账户无密登录返回的JSON已接收");

        Map<String, String> msgMap = RequestHelper.parseJsonToMap(decMsg);

        // A signature mismatch on the login reply is logged and, like the other failures, restarts
        // from the token step.
        if (RequestHelper.verifySign(msgMap) == false){
            Logger.logMessage("签名错误");
            tokenHandler.postDelayed(queryTokenTask, 1000);
            return;
        }

        int retCode = JsonUtils.getIntFromJsonText(decMsg, "code");
        String description = JsonUtils.getStringFromJsonText(decMsg, "description");
        String sign = JsonUtils.getStringFromJsonText(decMsg, "md5");
        String responseid = JsonUtils.getStringFromJsonText(decMsg, "responseid");
        String time = JsonUtils.getStringFromJsonText(decMsg, "time");

        // A nonzero login code means the server rejected the account. strExtInfo1 is split on "|"
        // as max attempts then attempts used, and blank parts fall back to 5 and 0. For example,
        // "5|2" gives 3 remaining and 5 max. An empty string splits to one blank part, which gives
        // 5 remaining and 5 max.
        if (retCode != 0){
            Logger.logMessage(String.format("返回码错误：[code=%d]%s", retCode, description));

            String status = JsonUtils.getStringFromJsonText(decMsg, "nUserStatus");// 卡状态

            String strExtInfo1 = JsonUtils.getStringFromJsonText(decMsg, "strExtInfo1");

            String[] arrData = strExtInfo1.split("\\|");

            String strInputTimes = "0";//输入次数
            String strMaxTimes = "5";//最大次数
            if (arrData.length >= 2){
                 strInputTimes = arrData[1];//输入次数
                 if (strInputTimes == null || strInputTimes.trim().length() <= 0){strInputTimes="0";}
            }

            if (arrData.length >= 1){
                    strMaxTimes= arrData[0];//最大次数
                    if (strMaxTimes == null || strMaxTimes.trim().length() <= 0){strMaxTimes="5";}
            }

            // pageSize holds the remaining password attempts and pageIndex holds the maximum. Both
            // parts must be integer text, or Integer.parseInt throws.
            cardAccount.setPageSize(Integer.parseInt(strMaxTimes) - Integer.parseInt(strInputTimes));
            cardAccount.setPageIndex(Integer.parseInt(strMaxTimes));

            Logger.logMessage(String.format("设置密码输入次数：剩余次数：%d  max=%d", cardAccount.getPageSize(), cardAccount.getPageIndex()));

            // A card status other than "1" closes this screen with no result set. Status "1"
            // leaves the screen open and retries the token and login after one second.
            if (status.equalsIgnoreCase("1") == false){
                Logger.logMessage(String.format("返回码错误：[code=%d]%s 卡状态异常，页面返回[status=%s]", retCode, description, status));
                finish();
                return;
            }

            tokenHandler.postDelayed(queryTokenTask, 1000);
            return;
        }

        Logger.logMessage("卡账户无密登录成功");

        // Each login field goes into the OrderInfo setter paired below. This pairing is what ties
        // the stored fields back to the server's names, for example strAccoCert into remoteRef,
        // which the next login sends as strUserCode.
        String nPayPinType = JsonUtils.getStringFromJsonText(decMsg, "nPayPinType");
        String nQryPinType = JsonUtils.getStringFromJsonText(decMsg, "nQryPinType");
        String strAccoCert = JsonUtils.getStringFromJsonText(decMsg, "strAccoCert");
        String strAccoCertValidTime = JsonUtils.getStringFromJsonText(decMsg, "strAccoCertValidTime");
        String strAccoList = JsonUtils.getStringFromJsonText(decMsg, "strAccoList");
        String strAccoNameList = JsonUtils.getStringFromJsonText(decMsg, "strAccoNameList");
        String strBalanceList = JsonUtils.getStringFromJsonText(decMsg, "strBalanceList");
        String strCardOpenID = JsonUtils.getStringFromJsonText(decMsg, "strCardOpenID");
        String strPayPinExpire = JsonUtils.getStringFromJsonText(decMsg, "strPayPinExpire");
        String strQryPinExpire = JsonUtils.getStringFromJsonText(decMsg, "strQryPinExpire");
        String strCardName = JsonUtils.getStringFromJsonText(decMsg, "strCardName");

        cardAccount.setRefundable(nPayPinType);
        cardAccount.setAutoPay(nQryPinType);
        // Takes the first ten characters of the account certificate for the card-number view.
        // strAccoCert must be at least ten characters long, or substring throws
        // StringIndexOutOfBoundsException.
        cardAccount.setMerchantName(strAccoCert.substring(0,10));
        cardAccount.setRemoteRef(strAccoCert);
        cardAccount.setSignature(strAccoCertValidTime);
        cardAccount.setQueryKey(strAccoList);
        cardAccount.setErrorMessage(strAccoNameList);
        cardAccount.setExtraInfo(strBalanceList);
        cardAccount.setOrderNo(strCardOpenID);
        cardAccount.setBatchNo(strPayPinExpire);
        cardAccount.setSerialNo(strQryPinExpire);
        cardAccount.setTotalAmount(strCardName);

        // Hands the three parallel list strings (accounts, names, balances) to OrderInfo to build
        // its items.
        cardAccount.parseItems(strAccoList, strAccoNameList, strBalanceList);

        // strPastTime 格式:yyyy-MM-dd HH:mm:ss
        String strPastTime = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
        // Records the local time of this successful login in the format shown above.
        cardAccount.setUpdateTime(strPastTime);

        String strPhone = JsonUtils.getStringFromJsonText(decMsg, "strPhone");
        // The login reply's phone number is stored in mobileAccount's card-number field.
        mobileAccount.setCardNo(strPhone);

        int loginType = JsonUtils.getIntFromJsonText(decMsg, "nRegType");
        // nRegType is stored as retryCount. getIntFromJsonText supplies the value.
        cardAccount.setRetryCount(loginType);
        
        // Redraws the card number and balance from the updated account. This is the only step that
        // replaces the "- -" placeholder.
        refreshCardInfo();
    }

    @SuppressLint("DefaultLocale")
    private void onBusiListResult(String serverMessage) {
        // A missing body schedules the list query again after one second, like every other failure
        // in this method.
        if (serverMessage == null){
            busiListHandler.postDelayed(queryBusiListTask, 1000);
            return;
        }

        int resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");

        String[] decodeMessage=new String[1];
        if(ProtocolParser.parseResult(serverMessage,decodeMessage)){
            Logger.logMessage("转换后的响应报文="+decodeMessage[0]);
            resultCode = JsonUtils.getIntFromJsonText(decodeMessage[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(decodeMessage[0], "resultMsg");
        }

        if (resultCode != 0) {
            busiListHandler.postDelayed(queryBusiListTask, 1000);
            Logger.logMessage(String.format("查询卡业务列表返回失败：%s", resultMsg));
            return;
        }

        // Unlike the token and login replies, the decrypted list JSON is logged in full.
        String decMsg = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage(String.format("查询卡业务列表返回的JSON：%s", decMsg));

        Map<String, String> msgMap = RequestHelper.parseJsonToMap(decMsg);

        // A signature mismatch retries silently, without a log line.
        if (RequestHelper.verifySign(msgMap) == false){
            busiListHandler.postDelayed(queryBusiListTask, 1000);
            return;
        }

        int retCode = JsonUtils.getIntFromJsonText(decMsg, "code");
        String description = JsonUtils.getStringFromJsonText(decMsg, "description");
        String sign = JsonUtils.getStringFromJsonText(decMsg, "md5");
        String responseid = JsonUtils.getStringFromJsonText(decMsg, "responseid");
        String time = JsonUtils.getStringFromJsonText(decMsg, "time");

        if (retCode != 0){
            busiListHandler.postDelayed(queryBusiListTask, 1000);
            Logger.logMessage(String.format("查询卡业务列表时业务返回码错误：code=%d， description=%s", retCode, description));
            return;
        }


        // Reached only once every check has passed, so storeBusiList always receives verified
        // JSON.
        storeBusiList(decMsg);
    }

    @SuppressLint("DefaultLocale")
    private void storeBusiList(String decMsg) {
        // BusiExtend holds a 2-D string array whose rows are name, code, entry id. For example,
        // the row ["Water","1","7"] becomes a grid entry with code "1", which onItemClick opens in
        // WaterActivity. Rows with fewer than three columns are skipped.
        String strBusi = JsonUtils.getStringFromJsonText(decMsg, "BusiExtend");
        String[][] busiArray = JsonUtils.parseStringArray2D(strBusi);

        if (busiArray.length <= 0){
            busiListHandler.postDelayed(queryBusiListTask, 1000);
            Logger.logMessage("查询卡业务列表时业务列表解析为空：" + strBusi);
            return;
        }

        // Clearing happens only after the non-empty check, so an empty reply keeps the previous
        // menu. The adapter and preferences are refilled in the same order, so a grid position is
        // also a preferences index, which onItemClick relies on.
        busiAdapter.clear();
        appEnv.getInstance().preferences.clearBusis();

        for (String[]item : busiArray){
            if (item.length >= 3){
                BusiInfo cardBusiInfo = new BusiInfo();

                String busiName = item[0];
                String busiCode = item[1];
                String entryId = item[2];

                NumberParser.safeParseInt(entryId);
                cardBusiInfo.setCurrentItem(busiCode, busiName, entryId);
                // -1 marks an entry whose sub-list has not arrived yet. saveBusiList sets it to 0
                // once the items are stored.
                cardBusiInfo.setCurrentIndex(-1);

                busiAdapter.add(cardBusiInfo);

                appEnv.getInstance().preferences.addBusi(cardBusiInfo);

                // The business code (field 1) is passed as the uid. The reply comes back through
                // uuidCallback tagged with that value, not through queryStep, so the per-entry
                // queries can overlap.
                queryBusiByUid(busiCode);

            }
        }

        busiAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the tag given to AsyncHttp (the business code) with the result, and posts
     * everything to uuidResultHandler so handling runs on the activity's thread.
     */
    private HttpCallback uuidCallback = new HttpCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(String uuid, int netCode, int serverCode, String serverMessage) {
            Logger.logMessage(String.format("uuid业务网络回调数据：uid=%s netCode=%d serverCode=%d serverMessage=%s",
                    uuid, netCode, serverCode, serverMessage));

            Bundle bundle = new Bundle();
            bundle.putString("uid", uuid);
            bundle.putInt("netCode", netCode);
            bundle.putInt("ServerCode", serverCode);
            bundle.putString("ServerMessage", serverMessage);

            Message msg = new Message();
            msg.setData(bundle);

            uuidResultHandler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler uuidResultHandler = new Handler(){
        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg){
            // Replies that arrive after onDestroy are dropped before any toast or requery.
            if (destroyed) return;
            Bundle bundle = msg.getData();
            String uuid = bundle.getString("uid");
            int netCode = bundle.getInt("netCode");
            int serverCode = bundle.getInt("ServerCode");
            String serverMessage = bundle.getString("ServerMessage");

            // Any status other than 200 shows a connection toast and requeries right away with no
            // delay, unlike the step requests, which wait one second.
            if (netCode != 200){
                ToastUtil.showToast("连接服务器失败");
            }
            if (netCode == 200){
                handleUuidBusiResult(uuid, serverMessage);
            }else{
                queryBusiByUid(uuid);
                Logger.logMessage(String.format("查询%s[%s]资源方列表时通信错误：netCode=%d", appEnv.getInstance().preferences.getBusiName(uuid), uuid, netCode));
            }
        }
    };

    @SuppressLint("DefaultLocale")
    private void handleUuidBusiResult(String uuid, String serverMessage) {
        // The entry's name is looked up by uid only to make the log lines readable.
        String busiTypeName = appEnv.getInstance().preferences.getBusiName(uuid);
        // A missing body requeries the same uid immediately.
        if (serverMessage == null){
            queryBusiByUid(uuid);
            Logger.logMessage(String.format("查询%s[%s]资源方列表时通信异常", busiTypeName, uuid));
            return;
        }

        int resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");

        String[] decodeMessage=new String[1];
        if(ProtocolParser.parseResult(serverMessage,decodeMessage)){
            Logger.logMessage("转换后的响应报文="+decodeMessage[0]);
            resultCode = JsonUtils.getIntFromJsonText(decodeMessage[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(decodeMessage[0], "resultMsg");
        }

        if (resultCode != 0) {
            queryBusiByUid(uuid);
            Logger.logMessage(String.format("查询%s[%s]资源方列表返回失败：%s", busiTypeName, uuid, resultMsg));
            return;
        }

        String decMsg = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage(String.format("查询%s[%s]资源方列表返回的JSON：%s", busiTypeName, uuid, decMsg));

        Map<String, String> msgMap = RequestHelper.parseJsonToMap(decMsg);

        if (RequestHelper.verifySign(msgMap) == false){
            queryBusiByUid(uuid);
            Logger.logMessage(String.format("查询%s[%s]资源方列表签名错误", busiTypeName, uuid));
            return;
        }

        int retCode = JsonUtils.getIntFromJsonText(decMsg, "code");
        String description = JsonUtils.getStringFromJsonText(decMsg, "description");
        String sign = JsonUtils.getStringFromJsonText(decMsg, "md5");
        String responseid = JsonUtils.getStringFromJsonText(decMsg, "responseid");
        String time = JsonUtils.getStringFromJsonText(decMsg, "time");

        // A nonzero inner code is only logged with no requery, so the entry keeps the empty state
        // and index -1 that storeBusiList gave it.
        if (retCode != 0){
            Logger.logMessage(String.format("查询%s[%s]资源方列表返回码错误：code=%d， description=%s", busiTypeName, uuid, retCode, description));
            return;
        }

        saveBusiList(uuid, decMsg);
    }


    @SuppressLint("DefaultLocale")
    private void saveBusiList(String uuid, String decMsg) {
        // Sub-list rows swap the first two columns compared with the top-level list: item[0] is
        // the code, item[1] the name and item[2] the entry id. Optional columns 3 and 4 overwrite
        // the entry's current name and title, so the last row with five or more columns decides
        // them.
        String busiTypeName = appEnv.getInstance().preferences.getBusiName(uuid);

        String strBusi = JsonUtils.getStringFromJsonText(decMsg, "BusiExtend");
        String[][] busiArray = JsonUtils.parseStringArray2D(strBusi);

        // An empty sub-list leaves the stored entry untouched, with its index still -1.
        if (busiArray.length <= 0){
            Logger.logMessage(String.format("查询%s[%s]资源方列表解析没有有效数据：%s", busiTypeName, uuid, strBusi));
            return;
        }


        // The uid is the business code that storeBusiList passed to queryBusiByUid, so findBusi
        // locates the entry that was created there.
        BusiInfo busiInfo = appEnv.getInstance().preferences.findBusi(uuid);
        busiInfo.clearItems();

        for (String[]item : busiArray){
            if (item.length >= 3){
                String busiName = item[1];
                String busiCode = item[0];
                String entryId = item[2];

                NumberParser.safeParseInt(entryId);
                busiInfo.putItem(busiCode, busiName, entryId);
                if (item.length >= 5){
                    busiInfo.setCurrentName(item[3]);
                    busiInfo.setCurrentTitle(item[4]);
                }
            }
        }

        // Selects the first sub-item, then writes the entry back through addBusi.
        busiInfo.setCurrentIndex(0);
        appEnv.getInstance().preferences.addBusi(busiInfo);
    }

    // endregion

    // anchor 子界面回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reset on every return. Only the returnConvenientModule path sets it again.
        returnedFromModule = false;

        // Request code 2 is the card-detail screen and -1 is RESULT_OK. Query-password change,
        // unbind and logout each pass both accounts up to this screen's caller under "result",
        // then finish.
        if (requestCode == 2){
            if (resultCode == -1){
                String action = IntentExtras.getResultExtra(data, "action").toString();
                if (action.equalsIgnoreCase("modifyCardAccountQueryPassword")){
                    Intent intent = new Intent();
                    Bundle bundleResult = new Bundle();
                    bundleResult.putString("action", "modifyCardAccountQueryPassword");
                    bundleResult.putParcelable("mobileAccount", mobileAccount);
                    bundleResult.putParcelable("cardAccount", cardAccount);
                    intent.putExtra("result", bundleResult);

                    // Same result shape for all three actions: action name plus both accounts,
                    // nested under "result".
                    setResult(-1, intent);
                    finish();
                } else if (action.equalsIgnoreCase("modifyCardAccountPaymentPassword")){
                    // 修改缴费密码后留在本页
                } else if (action.equalsIgnoreCase("removeCardBound")){
                    Intent intent = new Intent();
                    Bundle bundleResult = new Bundle();
                    bundleResult.putString("action", "removeCardBound");
                    bundleResult.putParcelable("mobileAccount", mobileAccount);
                    bundleResult.putParcelable("cardAccount", cardAccount);
                    intent.putExtra("result", bundleResult);

                    setResult(-1, intent);
                    finish();
                } else if (action.equalsIgnoreCase("cardAccountLogout")){
                    Intent intent = new Intent();
                    Bundle bundleResult = new Bundle();
                    bundleResult.putString("action", "cardAccountLogout");
                    bundleResult.putParcelable("mobileAccount", mobileAccount);
                    bundleResult.putParcelable("cardAccount", cardAccount);
                    intent.putExtra("result", bundleResult);

                    setResult(-1, intent);
                    finish();
                } else {
                    // 显示设置变化后重新创建界面
                    boolean nightModeFromPrefs = AppPrefs.isBigFontEnabled(this);
                    if (nightMode != nightModeFromPrefs) {
                        this.recreate();
                    }
                }
            } else {
                // 显示设置变化后重新创建界面
                boolean nightModeFromPrefs = AppPrefs.isBigFontEnabled(this);
                if (nightMode != nightModeFromPrefs) {
                    this.recreate();
                }
            }
        } else if (requestCode == 3 && resultCode  == -1){
            if (data != null) {
                if (data.hasExtra("result")) {
                    Bundle bundleResult = data.getBundleExtra("result");
                    if (bundleResult.containsKey("action")) {
                        String ac = bundleResult.getString("action");
                        Logger.logMessage(String.format("业务列表返回：Action=%s", ac));

                        String action = IntentExtras.getResultExtra(data, "action").toString();
                        if (action.equalsIgnoreCase("returnConvenientModule")) {
                            // The returned accounts replace the current ones. The Jiaofeiyi screen
                            // is reopened through entry "99" and the re-login below is skipped.
                            mobileAccount = (CardInfo) IntentExtras.getResultParcelable(data, "mobileAccount");
                            cardAccount = (OrderInfo) IntentExtras.getResultParcelable(data, "cardAccount");

                            BusiInfo cardBusiInfo = appEnv.getInstance().preferences.findBusi("99");
                            launchJiaofeiyi(mobileAccount, cardAccount, cardBusiInfo);

                            returnedFromModule = true;
                            return;
                        }

                        Logger.logMessage(String.format("Request_Code_BusinessList 返回的bundleResult 关键字%s=%s", "action",ac));

                    }else{
                        Logger.logMessage(String.format("Request_Code_BusinessList 返回的bundleResult 不包含关键字 %s", "action"));
                    }
                }else{
                    Logger.logMessage(String.format("Request_Code_BusinessList 返回的data 不包含关键字 %s", "result"));
                }
            }else{
                Logger.logMessage("Request_Code_BusinessList 返回的data == null");
            }
        }

        // Every other return, including cancels and unmatched actions, schedules a token request
        // after 100 ms. That leads to a card login and a refreshed balance.
        if (returnedFromModule == false) {
            tokenHandler.postDelayed(queryTokenTask, 100);
        }
    }

    // region 前台画面处理


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_home_page);

        // Sets a white status bar through the base class before the toolbar is set up.
        setStatusBarColor(Color.parseColor("#ffffff"));

        initToolBar("首页");

        // The preference is snapshotted before initViews, so onActivityResult can later compare
        // against the value this screen was built with.
        nightMode = AppPrefs.isBigFontEnabled(this);

        // anchor 首页界面初始化
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops the shared heartbeat and password-expiry services that onResume started.
        appEnv.getInstance().cardHeartbeat.stop();

        appEnv.getInstance().passwordExpiry.stop();

        // The flag is set before the pending tasks are removed, so replies from requests already
        // in flight are ignored by both handlers.
        destroyed = true;
        busiListHandler.removeCallbacks(queryBusiListTask);
        tokenHandler.removeCallbacks(queryTokenTask);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Passes the current account references to the base class on every resume, since
        // onActivityResult may have replaced them.
        setAccounts(mobileAccount, cardAccount);

        // The first resume enables and starts each service with the accounts. Later resumes only
        // hand them the current account objects, so a replaced cardAccount reaches them without a
        // restart.
        if (appEnv.getInstance().cardHeartbeat.isEnabled() == false) {
            appEnv.getInstance().cardHeartbeat.setEnabled(true);
            appEnv.getInstance().cardHeartbeat.start(mobileAccount, cardAccount);
        }else{
            appEnv.getInstance().cardHeartbeat.setSession(mobileAccount, cardAccount);
        }

        if (appEnv.getInstance().passwordExpiry.isEnabled() == false) {
            appEnv.getInstance().passwordExpiry.setEnabled(true);
            appEnv.getInstance().passwordExpiry.start(cardAccount);
        }else{
            appEnv.getInstance().passwordExpiry.setCardAccount(cardAccount);
        }
    }

    //endregion
}
