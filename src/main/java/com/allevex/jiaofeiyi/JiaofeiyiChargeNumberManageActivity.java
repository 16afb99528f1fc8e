/*
 * Shows the payment numbers bound to the current card in a list, and lets the user unbind a number
 * or switch its automatic payment on or off. Each action is a signed, encrypted POST to the base
 * URL. The first rows come from the bundle passed in the intent, and later refreshes come from the
 * query request. Every request is tagged with a uid string: netCallback forwards each result to
 * messageHandler, which routes on that uid to one response handler per action. Turning auto-pay
 * off needs only a confirm dialog. Turning it on goes through the protocol dialog, the payment
 * password activity and onAccountResult before the request is sent, and the outcome is reported
 * back to the keyboard listener.
 */
package com.allevex.jiaofeiyi;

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

import com.allevex.net.AsyncHttp;
import com.allevex.net.HttpCallback;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.busimobile.appEnv;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.customcontrols.ProtocolConfirmDialog;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.CardItem;
import com.allevex.model.CardList;
import com.allevex.model.IntentExtras;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.config.url.UrlConfig;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.keyboard.userpay.PaymentPasswordActivity;
import com.allevex.ui.ToastUtil;

import java.util.Map;

public class JiaofeiyiChargeNumberManageActivity extends BaseAppCompatActivity {

    private ListView listView;
    private LinearLayout noneLayout;
    private ChargeNumberManageAdapter adapter;
    /**
     * Mobile account read in onCreate. Its getCardName value is sent as strAppOpenID in the delete
     * and auto-pay requests.
     */
    private CardInfo appUserInfo = null;
    /**
     * Card account read in onCreate. getOrderNo supplies the card open id (BuExtend1 or
     * strCardOpenID) and getRemoteRef the user code. Its page fields also feed the lock and frozen
     * dialogs in onActivityResult.
     */
    private OrderInfo cardInfo = null;
    /**
     * Password keyboard parameters. They are built in startPasswordVerify, replaced by whatever
     * the keyboard hands back, cleared at the start of each switch tap and on destroy, and read by
     * setAgencyTrue and its response handler.
     */
    private PayPasswordInfo payKeyboardParams = null;
    /**
     * Listener received in onAccountResult. The auto-pay-on response handler reports its outcome
     * through it.
     */
    private PayKeyListener keyboardCallback = null;
    private BusiInfo cardBusiInfo = null;
    /**
     * Bound numbers handed in by the caller. They are shown first, then cleared and refilled in
     * the same order as the adapter on each successful query.
     */
    private CardList boundInfoList = null;
    /**
     * Set in onDestroy so that messageHandler drops results that arrive after the screen is gone.
     */
    private boolean destroyed = false;

    //region 刷新用线程定义

    private Handler handler = new Handler();
    /**
     * Reloads the bound list. It is posted after 1000 ms to retry a failed query and after 100 ms
     * to reload after a successful change. Because handler was created while the activity was
     * built, the task runs on that thread's Looper.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            queryBoundList();
        }
    };

    //endregion

    //region 标题栏定义

    private void initToolBar(String title) {
        // Looks up the toolbar in the layout, so setContentView must already have run. The left
        // title acts as back and closes the screen.
        AppToolBar appToolBar = findViewById(R.id.appToolBar);
        initToolBar(appToolBar);
        appToolBar.setMainTitle(title);
        appToolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //endregion

    //region 跨页面取值

    private void readIntentParams() {
        // 先获取Intent中携带的参数包数据
        Bundle bundle = getIntent().getBundleExtra("params");
        // Callers must pass a params bundle holding both keys, because initViews reads
        // boundInfoList straight away.
        if (bundle == null) return;
        // 卡业务信息
        if (bundle.containsKey("cardBusiInfo")) {
            // A missing key calls finish, which only schedules closing; this method and onCreate
            // carry on afterwards.
            cardBusiInfo = bundle.getParcelable("cardBusiInfo");
        } else {
            finish();
        }
        // 缴费易场景的缴费号码绑定信息集合
        if (bundle.containsKey("jiaofeiyiBoundInfoList")) {
            boundInfoList = bundle.getParcelable("jiaofeiyiBoundInfoList");
        } else {
            finish();
        }
    }

    //endregion

    //region 通信回调接收

    private HttpCallback netCallback = new HttpCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(String uid, int netCode, int serverCode, String serverMessage) {
            // Runs on whatever thread AsyncHttp calls back on. It only copies the four values into
            // a Bundle and queues it, so all parsing and UI work happens in messageHandler.
            Logger.logMessage(String.format("uuid业务网络回调数据：uid=%s netCode=%d serverCode=%d serverMessage=%s",
                    uid, netCode, serverCode, serverMessage));
            // These keys must match the ones handleMessage reads, including the capitalised
            // ServerCode and ServerMessage.
            Bundle b = new Bundle();
            b.putString("uid", uid);
            b.putInt("netCode", netCode);
            b.putInt("ServerCode", serverCode);
            b.putString("ServerMessage", serverMessage);
            Message msg = new Message();
            msg.setData(b);
            messageHandler.sendMessage(msg);
        }
    };

    /**
     * Routes by uid. boundListQuery is the list query; the prefixes delete|, setAgencyFalse| and
     * setAgencyTrue| carry the row position after the bar.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg) {
            // Skips results that arrive after onDestroy, when views and keyboard state may no
            // longer be usable.
            if (destroyed) return;
            Bundle b = msg.getData();
            String uid = b.getString("uid");
            int netCode = b.getInt("netCode");
            b.getInt("ServerCode");
            String serverMessage = b.getString("ServerMessage");
            // Any non-200 code shows this toast first, on top of the per-action failure handling
            // below.
            if (netCode != 200) {
                ToastUtil.showToast("连接服务器失败");
            }
            // uid must be non-null; every request in this class sets one.
            if (uid.equalsIgnoreCase("boundListQuery")) {
                if (netCode == 200) {
                    // 事务界面处理
                    handleBoundListResponse(uid, serverMessage);
                } else {
                    // The query is retried each second after a network failure until it succeeds
                    // or the screen is destroyed.
                    listView.setEnabled(true);
                    // 延时等待数据的刷新
                    handler.postDelayed(refreshTask, 1000);
                    // 输出错误日志
                    Logger.logMessage(String.format("缴费号码绑定列表查询时通信错误[uid=%s]：netCode=%d", uid, netCode));
                }
            } else if (uid.startsWith("delete|")) {
                // Example: uid delete|3 splits into [delete, 3], so originUid is "3". The response
                // handlers use it only in log lines.
                String[] array = uid.split("\\|");
                String originUid = array[1];
                // 根据返回码处理业务
                if (netCode == 200) {
                    handleDeleteResponse(originUid, serverMessage);
                } else {
                    listView.setEnabled(true);
                    // 输出错误日志
                    Logger.logMessage(String.format("删除绑定的缴费号码时通信错误[uid=%s]：netCode=%d", uid, netCode));
                }
            } else if (uid.startsWith("setAgencyFalse|")) {
                String[] array = uid.split("\\|");
                String originUid = array[1];
                // 根据返回码处理业务
                if (netCode == 200) {
                    handleSetAgencyFalseResponse(originUid, serverMessage);
                } else {
                    listView.setEnabled(true);
                    // 输出错误日志
                    Logger.logMessage(String.format("设置缴费号码的自动代缴状态为false时通信错误[uid=%s]：netCode=%d", uid, netCode));
                }
            } else if (uid.startsWith("setAgencyTrue|")) {
                String[] array = uid.split("\\|");
                String originUid = array[1];
                // 根据返回码处理业务
                if (netCode == 200) {
                    handleSetAgencyTrueResponse(originUid, serverMessage);
                } else {
                    listView.setEnabled(true);
                    // 输出错误日志
                    Logger.logMessage(String.format("设置缴费号码的自动代缴为true时通信错误[uid=%s]：netCode=%d", uid, netCode));
                }
            }
        }
    };

    //endregion

    //region 事件应答处理

    public void handleItemClick(CardItem _item, int _position) {
        // Drops keyboard parameters from any earlier attempt. The row's note then picks the flow:
        // "1" means auto-pay is on, so the tap offers to turn it off, and any other value starts
        // the turn-on flow.
        payKeyboardParams = null;
        if (_item.getNote().equalsIgnoreCase("1")) {
            // 关闭自动代缴目标
            showCloseAutoPayDialog(_item, _position);
        } else {
            // 开通自动代缴目标
            showAutoPayProtocol(_position);
        }
    }

    @Override
    public void onAccountResult(Bundle params, PayKeyListener listener) {
        super.onAccountResult(params, listener);
        // Only a bundle with kbParams replaces the stored parameters; otherwise the ones built in
        // startPasswordVerify remain. Either way they must be non-null for the lines below.
        if (params != null && params.containsKey("kbParams")) {
            payKeyboardParams = params.getParcelable("kbParams");
        }
        keyboardCallback = listener;
        Logger.logMessage(String.format("收到密码键盘的参数数据：keyboardDevId=%s cipher=%s",
                payKeyboardParams.getExtra1(), "******"));
        // Matches the marker set in startPasswordVerify. The position extra stored there selects
        // the row to switch on, and a null listener means nothing is sent.
        if (payKeyboardParams.getExtra3().equals("ExecKeyboardCommand")) {
            if (listener != null) {
                // 开始设置自动代缴的状态为true
                setAgencyTrue((int) payKeyboardParams.getExtra("position"));
            }
        }
    }

    //endregion

    //region 初始化界面

    private void findViews() {
        listView = findViewById(R.id.listViewChargeNumber);
        noneLayout = findViewById(R.id.linearLayoutNone);
    }

    private void initViews() {
        findViews();
        // Adapter clicks are handled three ways: content taps are only logged, delete opens the
        // unbind confirm, and the auto switch goes through handleItemClick.
        adapter = new ChargeNumberManageAdapter(this);
        adapter.setListener(new ChargeNumberManageAdapter.ChargeNumberClickListener() {
            @Override
            public void onChargeInfoClick(View _view, CardItem _forecastItem, int _position) {
                // busiCode and chargeNumber in these logs are getBankName and getLimit, the same
                // values later sent as BusinessID and ContractCode.
                Logger.logMessage(String.format("号码管理适配器点击了号码内容区：busiCode=%s chargeNumber=%s position=%d",
                        _forecastItem.getBankName(), _forecastItem.getLimit(), _position));
            }

            @Override
            public void onDeleteClick(View _view, CardItem _forecastItem, int _position) {
                Logger.logMessage(String.format("号码管理适配器点击了号码删除：busiCode=%s chargeNumber=%s position=%d",
                        _forecastItem.getBankName(), _forecastItem.getLimit(), _position));
                showUnbindConfirm(_forecastItem, _position);
            }

            @Override
            public void onAutoSwitchClick(View _view, CardItem _forecastItem, int _position) {
                Logger.logMessage(String.format("号码管理适配器点击了设置自动代缴：busiCode=%s chargeNumber=%s position=%d",
                        _forecastItem.getBankName(), _forecastItem.getLimit(), _position));
                handleItemClick(_forecastItem, _position);
            }
        });
        listView.setAdapter(adapter);
        // 设置初始状态的小部件状态
        noneLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        // Fills the adapter from the intent's list, so readIntentParams must have run first. No
        // network query is made when the screen opens.
        adapter.setItems(boundInfoList.getItems());
        refreshListState();
    }

    //endregion

    //region 小部件状态控制

    private void refreshListState() {
        // An empty adapter shows the placeholder instead. notifyDataSetChanged is only called when
        // the list is shown.
        if (adapter.getCount() <= 0) {
            // 显示无数据提示标签
            listView.setVisibility(View.GONE);
            noneLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noneLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    //endregion

    //region 缴费号码绑定列表的获取

    private void queryBoundList() {
        // Disables the list until a response re-enables it. Every request here uses the same
        // order: common params for the action name, then the action's fields, then md5 computed
        // over the map so far, then encryption of the whole map.
        listView.setEnabled(false);
        Map<String, String> parameters = RequestHelper.buildRequestParams("JFYPayCodeQuery");
        // Card open id from cardInfo, so onCreate must have read the account before the first
        // query runs.
        parameters.put("BuExtend1", cardInfo.getOrderNo());
        parameters.put("md5", RequestHelper.signParams(parameters));
        // 再进行所有数据的加密
        Map<String, String> requestData = RequestHelper.encryptMap(parameters);
        // boundListQuery is the uid that messageHandler routes on.
        AsyncHttp.postWithDefaultHeaders("boundListQuery", UrlConfig.getBaseUrl(), requestData, netCallback);
    }

    /**
     * Checks run in the same order as in the other three handlers: null message, outer resultCode,
     * decrypting resultMsg, signature check, then inner code. A null message, a nonzero outer code
     * or a bad signature each toast and retry after one second. A nonzero inner code toasts and
     * stops, re-enabling the list and keeping the old rows.
     */
    private void handleBoundListResponse(String uid, String serverMessage) {
        if (serverMessage == null) {
            ToastUtil.showToast("通信异常");
            // 延时等待数据的刷新
            handler.postDelayed(refreshTask, 1000);
            Logger.logMessage(String.format("缴费号码绑定列表查询时通信异常[uid=%s]", uid));
            return;
        }
        // 按照共同的报文结构，优先取出来识别
        int resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
        // Read from the raw text first so they still apply when ProtocolParser.parseResult returns
        // false. When it returns true, json[0] holds the converted text and its values replace
        // these.
        String resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");
        // 收到响应内容后，立即转换传输加密
        String[] json = new String[1];
        if (ProtocolParser.parseResult(serverMessage, json)) {
            Logger.logMessage("转换后的响应报文=" + json[0]);
            resultCode = JsonUtils.getIntFromJsonText(json[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(json[0], "resultMsg");
        }
        // 检测需要解密的错误信息
        if (resultCode != 0) {
            ToastUtil.showToast(resultMsg);
            // 延时等待数据的刷新
            handler.postDelayed(refreshTask, 1000);
            Logger.logMessage(String.format("缴费号码绑定列表查询时返回失败：[uid=%s]%s", uid, resultMsg));
            return;
        }
        // 解密返回的信息
        String decryptMsg = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage("缴费号码绑定列表查询返回的JSON：" + decryptMsg);
        // 校验解密后报文的签名
        if (RequestHelper.verifySign(RequestHelper.parseJsonToMap(decryptMsg))) {
            // 业务部分需要的数据解析
            int code = JsonUtils.getIntFromJsonText(decryptMsg, "code");
            String description = JsonUtils.getStringFromJsonText(decryptMsg, "description");
            JsonUtils.getStringFromJsonText(decryptMsg, "md5");
            JsonUtils.getStringFromJsonText(decryptMsg, "responseid");
            JsonUtils.getStringFromJsonText(decryptMsg, "time");
            // Re-enabled as soon as the signature checks out, before the inner code is examined.
            listView.setEnabled(true);
            // 先处理返回结果错误的处理
            if (code != 0) {
                ToastUtil.showToast(description);
                Logger.logMessage(String.format("缴费号码绑定列表查询时返回失败[uid=%s][code=%d]%s", uid, code, description));
                return;
            }
            // 成功返回
            Logger.logMessage("缴费号码绑定列表查询成功");
            // 先清理之前数据
            boundInfoList.clear();
            adapter.clear();
            // 再取出记录数据集合，逐项构造成专用的项数据输出到界面
            String v = JsonUtils.getStringFromJsonText(decryptMsg, "BusiExtend");
            // BusiExtend holds the rows as a 2D string array, and each row needs at least six
            // entries. Index 0 goes to bankName (sent later as BusinessID), 1 to limit (sent as
            // ContractCode), 4 to note, 5 to cardNo, and the optional 6 to cardNumber. Indexes 2
            // and 3 are not read.
            String[][] items = JsonUtils.parseStringArray2D(v);
            if (items.length > 0) {
                for (String[] strings : items) {
                    CardItem dataItem = new CardItem();
                    dataItem.setBankName(strings[0]);
                    dataItem.setLimit(strings[1]);
                    // Normalises the flag: "1" stays "1", and any other value, such as "0" or "2",
                    // becomes "0". handleItemClick relies on this.
                    dataItem.setNote(strings[4].equals("1") ? "1" : "0");
                    dataItem.setCardNo(strings[5]);
                    // Display name is looked up in preferences by cardNo.
                    dataItem.setCardName(appEnv.getInstance().preferences.getBusiName(dataItem.getCardNo()));
                    if (strings.length >= 7) {
                        dataItem.setCardNumber(strings[6]);
                    }
                    // findItem must return an entry for every cardNo and bankName pair the server
                    // sends, since getCode is called on its result.
                    String bcode = appEnv.getInstance().preferences.findItem(
                            dataItem.getCardNo(), dataItem.getBankName()).getCode();
                    dataItem.setBankCode(bcode);
                    adapter.addItem(dataItem);
                    // 同时保存到绑定信息集合中
                    boundInfoList.saveItem(dataItem);
                }
            }
            // 刷新列表数据
            refreshListState();
        } else {
            ToastUtil.showToast("签名错误");
            // 延时等待数据的刷新
            handler.postDelayed(refreshTask, 1000);
            Logger.logMessage(String.format("缴费号码绑定列表查询时签名错误[uid=%s]", uid));
        }
    }

    //endregion

    //region 删除绑定确认框

    private void deleteBoundNumber(final int _position) {
        // Reads the row by adapter position. The same position is encoded in the uid, for example
        // delete|2, so the response can be logged against it.
        listView.setEnabled(false);
        CardItem command = adapter.getItemAt(_position);
        String newUid = String.format("delete|%d", _position);
        // 先根据公共参数组合出新的字典参数数据集合
        Map<String, String> parameters = RequestHelper.buildRequestParams("DeleteSignByCardOpenID");
        parameters.put("BusinessID", command.getBankName());
        parameters.put("ContractCode", command.getLimit());
        parameters.put("strCardOpenID", cardInfo.getOrderNo());
        parameters.put("strUserCode", cardInfo.getRemoteRef());
        // The delete body carries the row's business id and contract code plus the three account
        // identifiers.
        parameters.put("strAppOpenID", appUserInfo.getCardName());
        // 对参数字典使用公共签名参数
        parameters.put("md5", RequestHelper.signParams(parameters));
        // 再进行所有数据的加密
        Map<String, String> requestData = RequestHelper.encryptMap(parameters);
        AsyncHttp.postWithDefaultHeaders(newUid, UrlConfig.getBaseUrl(), requestData, netCallback);
    }

    /**
     * Only the neutral button sends the delete; the negative one just closes the dialog.
     */
    private void showUnbindConfirm(final CardItem _item, final int _position) {
        ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this, true);
        builder.setTitle("温馨提示");
        builder.setMessage(String.format("确定要解绑“%s” %s账户吗？", _item.getLimit(), _item.getCardName()));
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteBoundNumber(_position);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Uses the same checks as the list query, but failures only toast and re-enable the list;
     * nothing retries. On success the list reloads after 100 ms, and that reload disables it again
     * until its own answer arrives.
     */
    private void handleDeleteResponse(String uid, String serverMessage) {
        if (serverMessage == null) {
            ToastUtil.showToast("通信异常");
            listView.setEnabled(true);
            Logger.logMessage(String.format("删除绑定的缴费号码时通信异常[uid=%s]", uid));
            return;
        }
        // 按照共同的报文结构，优先取出来识别
        int resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");
        // 收到响应内容后，立即转换传输加密
        String[] json = new String[1];
        if (ProtocolParser.parseResult(serverMessage, json)) {
            Logger.logMessage("转换后的响应报文=" + json[0]);
            resultCode = JsonUtils.getIntFromJsonText(json[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(json[0], "resultMsg");
        }
        // 检测需要解密的错误信息
        if (resultCode != 0) {
            ToastUtil.showToast(resultMsg);
            listView.setEnabled(true);
            Logger.logMessage(String.format("删除绑定的缴费号码时返回失败：[uid=%s]%s", uid, resultMsg));
            return;
        }
        // 解密返回的信息
        String decryptMsg = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage("删除绑定的缴费号码返回的JSON：" + decryptMsg);
        // 校验解密后报文的签名
        if (RequestHelper.verifySign(RequestHelper.parseJsonToMap(decryptMsg))) {
            // 业务部分需要的数据解析
            int code = JsonUtils.getIntFromJsonText(decryptMsg, "code");
            String description = JsonUtils.getStringFromJsonText(decryptMsg, "description");
            JsonUtils.getStringFromJsonText(decryptMsg, "md5");
            JsonUtils.getStringFromJsonText(decryptMsg, "responseid");
            JsonUtils.getStringFromJsonText(decryptMsg, "time");
            listView.setEnabled(true);
            // 先处理返回结果错误的处理
            if (code != 0) {
                ToastUtil.showToast(description);
                Logger.logMessage(String.format("删除绑定的缴费号码时返回失败[uid=%s][code=%d]%s", uid, code, description));
            } else {
                // 成功返回
                Logger.logMessage("删除绑定的缴费号码成功");
                ToastUtil.showToast("解绑成功");
                // 延时等待数据的刷新
                handler.postDelayed(refreshTask, 100);
            }
        } else {
            ToastUtil.showToast("签名错误");
            listView.setEnabled(true);
            Logger.logMessage(String.format("删除绑定的缴费号码时签名错误[uid=%s]", uid));
        }
    }

    //endregion

    //region 关闭自动代缴

    public void showCloseAutoPayDialog(final CardItem _item, final int _position) {
        // Confirms before switching auto-pay off. The position is passed on rather than the item,
        // so setAgencyFalse re-reads the row from the adapter.
        ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this, true);
        builder.setTitle("温馨提示");
        builder.setMessage(String.format("确定要关闭“%s” %s账户的自动代缴功能吗？",
                _item.getLimit(), _item.getCardName()));
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setAgencyFalse(_position);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void setAgencyFalse(final int _position) {
        listView.setEnabled(false);
        CardItem command = adapter.getItemAt(_position);
        // Sends the same action name as setAgencyTrue with AutoFlag "0" instead of "1", and
        // without any password fields.
        String newUid = String.format("setAgencyFalse|%d", _position);
        // 先根据公共参数组合出新的字典参数数据集合
        Map<String, String> parameters = RequestHelper.buildRequestParams("SetAutoPayByCardOpenID");
        parameters.put("BusinessID", command.getBankName());
        parameters.put("AutoFlag", "0");
        parameters.put("ContractCode", command.getLimit());
        parameters.put("strCardOpenID", cardInfo.getOrderNo());
        parameters.put("strUserCode", cardInfo.getRemoteRef());
        parameters.put("strAppOpenID", appUserInfo.getCardName());
        // 对参数字典使用公共签名参数
        parameters.put("md5", RequestHelper.signParams(parameters));
        // 再进行所有数据的加密
        Map<String, String> requestData = RequestHelper.encryptMap(parameters);
        AsyncHttp.postWithDefaultHeaders(newUid, UrlConfig.getBaseUrl(), requestData, netCallback);
    }

    /**
     * Follows the delete handler step for step, except that success shows no toast and only
     * schedules the 100 ms reload.
     */
    private void handleSetAgencyFalseResponse(String uid, String serverMessage) {
        if (serverMessage == null) {
            ToastUtil.showToast("通信异常");
            listView.setEnabled(true);
            Logger.logMessage(String.format("设置缴费号码的自动代缴状态为false时通信异常[uid=%s]", uid));
            return;
        }
        // 按照共同的报文结构，优先取出来识别
        int resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");
        // 收到响应内容后，立即转换传输加密
        String[] json = new String[1];
        if (ProtocolParser.parseResult(serverMessage, json)) {
            Logger.logMessage("转换后的响应报文=" + json[0]);
            resultCode = JsonUtils.getIntFromJsonText(json[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(json[0], "resultMsg");
        }
        // 检测需要解密的错误信息
        if (resultCode != 0) {
            ToastUtil.showToast(resultMsg);
            listView.setEnabled(true);
            Logger.logMessage(String.format("设置缴费号码的自动代缴状态为false时返回失败：[uid=%s]%s", uid, resultMsg));
            return;
        }
        // 解密返回的信息
        String decryptMsg = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage("设置缴费号码的自动代缴状态为false返回的JSON：" + decryptMsg);
        // 校验解密后报文的签名
        if (RequestHelper.verifySign(RequestHelper.parseJsonToMap(decryptMsg))) {
            // 业务部分需要的数据解析
            int code = JsonUtils.getIntFromJsonText(decryptMsg, "code");
            String description = JsonUtils.getStringFromJsonText(decryptMsg, "description");
            JsonUtils.getStringFromJsonText(decryptMsg, "md5");
            JsonUtils.getStringFromJsonText(decryptMsg, "responseid");
            JsonUtils.getStringFromJsonText(decryptMsg, "time");
            listView.setEnabled(true);
            // 先处理返回结果错误的处理
            if (code != 0) {
                ToastUtil.showToast(description);
                Logger.logMessage(String.format("设置缴费号码的自动代缴状态为false时返回失败[uid=%s][code=%d]%s", uid, code, description));
            } else {
                // 成功返回
                Logger.logMessage("设置缴费号码的自动代缴状态为false成功");
                // 延时等待数据的刷新
                handler.postDelayed(refreshTask, 100);
            }
        } else {
            ToastUtil.showToast("签名错误");
            listView.setEnabled(true);
            Logger.logMessage(String.format("设置缴费号码的自动代缴状态为false时签名错误[uid=%s]", uid));
        }
    }

    //endregion

    //region 开通自动代缴

    public void showAutoPayProtocol(final int _position) {
        // Shows the agreement page from UrlConfig.getLogUrl. Exit and cancel only dismiss; OK is
        // the only way on to password verification for the given position.
        ProtocolConfirmDialog.Builder builder = new ProtocolConfirmDialog.Builder(this, true);
        builder.setTitle("自动代缴服务协议");
        builder.setUrl(UrlConfig.getLogUrl());
        builder.setExitListener(new DialogInterface.OnClickListener() {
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
        builder.setOkListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.logMessage("点击了确定按钮");
                startPasswordVerify(_position);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void startPasswordVerify(int _position) {
        // Hands this screen to PaymentPasswordActivity through its static field before that
        // activity starts.
        PaymentPasswordActivity.activity = this;
        // 准备密码键盘的参数
        payKeyboardParams = new PayPasswordInfo();
        payKeyboardParams.setTitle("支付密码验证");
        // The digit count 6 is formatted into the hint text.
        payKeyboardParams.setHint(String.format("请输入%d位数字支付密码", 6));
        payKeyboardParams.setTitleStatus(R.drawable.verify_loading2x);
        payKeyboardParams.setVerifyingMessage("正在验证");
        payKeyboardParams.setVerifyingStatus(R.drawable.verify_correct);
        payKeyboardParams.setSuccessMessage("验证成功");
        payKeyboardParams.setSuccessStatus(R.drawable.verify_error);
        payKeyboardParams.setFailMessage("验证失败");
        // 设定密码输入后的回传内容
        payKeyboardParams.setExtra3("ExecKeyboardCommand");
        // 记录当前操作的索引值
        payKeyboardParams.putExtraInt("position", _position);
        // 启动密码键盘
        Bundle bundle = new Bundle();
        bundle.putParcelable("kbParams", payKeyboardParams);
        Intent paramIntent = new Intent(this, PaymentPasswordActivity.class); // 指定调起密码键盘
        paramIntent.putExtra("params", bundle);
        // 257 is the request code that onActivityResult checks for.
        startActivityForResult(paramIntent, 257);
    }

    private void setAgencyTrue(final int _position) {
        // Called from onAccountResult once the password is entered, so payKeyboardParams must hold
        // the keyboard's result. Extra2 is sent as strPwd and Extra1 as dev_id, and
        // decryptFieldName names strPwd.
        listView.setEnabled(false);
        CardItem command = adapter.getItemAt(_position);
        String newUid = String.format("setAgencyTrue|%d", _position);
        // 先根据公共参数组合出新的字典参数数据集合
        Map<String, String> parameters = RequestHelper.buildRequestParams("SetAutoPayByCardOpenID");
        parameters.put("BusinessID", command.getBankName());
        parameters.put("AutoFlag", "1");
        parameters.put("ContractCode", command.getLimit());
        parameters.put("strCardOpenID", cardInfo.getOrderNo());
        parameters.put("strUserCode", cardInfo.getRemoteRef());
        parameters.put("strAppOpenID", appUserInfo.getCardName());
        // 密码键盘的参数单独添加
        parameters.put("strPwd", payKeyboardParams.getExtra2());
        parameters.put("dev_id", payKeyboardParams.getExtra1());
        parameters.put("decryptFieldName", "strPwd");
        // 对参数字典使用公共签名参数
        parameters.put("md5", RequestHelper.signParams(parameters));
        // 再进行所有数据的加密
        Map<String, String> requestData = RequestHelper.encryptMap(parameters);
        AsyncHttp.postWithDefaultHeaders(newUid, UrlConfig.getBaseUrl(), requestData, netCallback);
    }

    /**
     * Unlike the other handlers, this one reports the outcome to the keyboard through
     * keyboardCallback. Every failure path sends 514 with an error message, and an inner code of 0
     * sends 513 with a success message. keyboardCallback and payKeyboardParams must be set, which
     * onAccountResult does before the request goes out.
     */
    private void handleSetAgencyTrueResponse(String uid, String serverMessage) {
        if (serverMessage == null) {
            payKeyboardParams.setNetworkErrorMessage("网络错误，请重试");
            keyboardCallback.onPayKey(514, payKeyboardParams);
            listView.setEnabled(true);
            Logger.logMessage(String.format("设置缴费号码的自动代缴状态为true时通信异常[uid=%s]", uid));
            return;
        }
        // 按照共同的报文结构，优先取出来识别
        int resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");
        // 收到响应内容后，立即转换传输加密
        String[] json = new String[1];
        if (ProtocolParser.parseResult(serverMessage, json)) {
            Logger.logMessage("转换后的响应报文=" + json[0]);
            resultCode = JsonUtils.getIntFromJsonText(json[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(json[0], "resultMsg");
        }
        // 检测需要解密的错误信息
        if (resultCode != 0) {
            payKeyboardParams.setNetworkErrorMessage(resultMsg);
            keyboardCallback.onPayKey(514, payKeyboardParams);
            listView.setEnabled(true);
            Logger.logMessage(String.format("设置缴费号码的自动代缴状态为true时返回失败：[uid=%s]%s", uid, resultMsg));
            return;
        }
        // 解密返回的信息
        String decryptMsg = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage("设置缴费号码的自动代缴状态为true返回的JSON：" + decryptMsg);
        // 校验解密后报文的签名
        if (RequestHelper.verifySign(RequestHelper.parseJsonToMap(decryptMsg))) {
            // 业务部分需要的数据解析
            int code = JsonUtils.getIntFromJsonText(decryptMsg, "code");
            String description = JsonUtils.getStringFromJsonText(decryptMsg, "description");
            JsonUtils.getStringFromJsonText(decryptMsg, "md5");
            JsonUtils.getStringFromJsonText(decryptMsg, "responseid");
            JsonUtils.getStringFromJsonText(decryptMsg, "time");
            listView.setEnabled(true);
            // 先处理返回结果错误的处理
            if (code != 0) {
                payKeyboardParams.setNetworkErrorMessage(description);
                keyboardCallback.onPayKey(514, payKeyboardParams);
                Logger.logMessage(String.format("设置缴费号码的自动代缴状态为true时返回失败[uid=%s][code=%d]%s", uid, code, description));
            } else {
                // 成功返回
                Logger.logMessage("设置缴费号码的自动代缴状态为true成功");
                // 延时等待数据的刷新
                handler.postDelayed(refreshTask, 100);
                payKeyboardParams.setSuccessMessage("验证成功");
                keyboardCallback.onPayKey(513, payKeyboardParams);
            }
        } else {
            payKeyboardParams.setNetworkErrorMessage("签名错误");
            keyboardCallback.onPayKey(514, payKeyboardParams);
            listView.setEnabled(true);
            Logger.logMessage(String.format("设置缴费号码的自动代缴状态为true时签名错误[uid=%s]", uid));
        }
    }

    //endregion

    //region 密码键盘反馈参数

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the keyboard launched with request code 257, and only a RESULT_OK result;
        // data is then used without a null check.
        if (requestCode == 257) {
            // 支付密码键盘的反馈
            if (resultCode == RESULT_OK) {
                Bundle backBundle = data.getBundleExtra("result");
                if (backBundle != null) {
                    if (backBundle.containsKey("kbParams")) {
                        // Keeps the keyboard's returned parameters in place of the ones built in
                        // startPasswordVerify.
                        payKeyboardParams = backBundle.getParcelable("kbParams");
                    }
                }
                // The action extra decides the follow-up. Success and close do nothing here,
                // because the auto-pay request is sent from onAccountResult. The remaining-count
                // and card-lock actions open dialogs built from cardInfo's page fields.
                if (IntentExtras.getResultExtra(data, "action").toString().equalsIgnoreCase("verifyPasswordSuccess")) {
                } else if (IntentExtras.getResultExtra(data, "action").toString().equalsIgnoreCase("verifyPasswordClose")) {
                    // 密码键盘验证关闭
                } else if (IntentExtras.getResultExtra(data, "action").toString().equalsIgnoreCase("verifyPasswordSurplusValidCount")) {
                    // 密码验证剩余次数的处理
                    RequestHelper.showCardLockedDialog(this, cardInfo.getPageSize(), cardInfo.getPageIndex());
                } else if (IntentExtras.getResultExtra(data, "action").toString().equalsIgnoreCase("verifyPasswordCardLock")) {
                    // 账户被锁定
                    String serviceTel = getResources().getString(R.string.servicetel_number);
                    // The frozen dialog takes the page index from cardInfo and the service number
                    // from string resources.
                    RequestHelper.showCardFrozenDialog(this, cardInfo.getPageIndex(), serviceTel);
                }
            }
        }
    }

    //endregion

    //region 系统事件重载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout comes before any view lookup, intent params before initViews
        // reads boundInfoList, and both accounts before initViews enables any request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiaofeiyi_charge_number_manage);
        readIntentParams();
        setStatusBarColor(Color.parseColor("#ffffff"));
        initToolBar("号码管理");
        appUserInfo = readMobileAccount();
        cardInfo = readCardAccount();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes both accounts to the base class on every resume, not only the first.
        setAccounts(appUserInfo, cardInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set first so that late messages are ignored. Then the pending refresh task
        // and every queued result are removed.
        destroyed = true;
        handler.removeCallbacks(refreshTask);
        messageHandler.removeCallbacksAndMessages(null);
        payKeyboardParams = null;
    }

    //endregion
}
