/*
 * Shows one card account's details, which are read from the launching intent, and links to
 * sub-screens, service dialogs, a big-font toggle, a version check and logout. Two server calls,
 * the full card-number query and bound-card deletion, each build a parameter map, sign and encrypt
 * it, and post it. The reply goes through a Handler, which picks a parser from the mode tagged on
 * the message. Deletion starts only when onAccountResult receives password-keyboard parameters,
 * and its outcome goes back to that keyboard listener as onPayKey codes. Child-screen results
 * arrive in onActivityResult, and some are passed on to the caller through setResult before the
 * screen finishes.
 */
package com.allevex.busimobile;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.json.AppUtils;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.customcontrols.ProtocolDialog;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.IntentExtras;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.model.VersionInfo;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.AppPrefs;
import com.allevex.ui.ToastUtil;
import com.allevex.updateutils.VersionChecker;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 卡账户详情界面
 *
 */
public class CardDetailActivity extends BaseAppCompatActivity {

    /**
     * 卡账户名称
     */
    private TextView nameView;

    /**
     * 卡账户卡号
     */
    private TextView cardNoView;

    /**
     * 完整卡号查询
     */
    private LinearLayout cardNoQueryLayout;
    private TextView cardNoQueryView;

    /**
     * 卡账户余额
     */
    private TextView balanceView;

    /**
     * 卡账户子账户
     */
    private LinearLayout subAccountLayout;
    /**
     * Shows cardAccount.getItemCount(), written by showCardInfo.
     */
    private TextView subAccountCountView;

    /**
     * 修改查询密码布局
     */
    private LinearLayout modifyQueryPwdLayout;

    /**
     * 修改支付密码布局
     */
    private LinearLayout modifyPaymentPwdLayout;

    /**
     * 交易记录布局
     */
    private LinearLayout tradingRecordLayout;

    /**
     * 关于布局
     */
    private LinearLayout aboutLayout;

    /**
     * 联系我们布局
     */
    private LinearLayout contactUsLayout;

    /**
     * 用户服务布局
     */
    private LinearLayout userServiceLayout;

    /**
     * 隐私政策布局
     */
    private LinearLayout privacyPolicyLayout;

    /**
     * 大字体模式开关
     */
    private ImageView bigFontSwitch;

    /**
     * 软件版本布局
     */
    private LinearLayout versionLayout;
    /**
     * Visible only while updateVersion sees a server version that differs from the installed one.
     */
    private ImageView versionNewIcon;
    /**
     * Holds the version text set by updateVersion and blanked by hideVersionNew while a check is
     * pending.
     */
    private TextView versionView;
    private ImageView versionMoreIcon;

    /**
     * 账户释放布局
     */
    private LinearLayout releaseLayout;

    /**
     * Set only from the intent's "mobileAccount" extra, so it stays null when the extra is absent.
     * It is handed to child screens and setAccounts, and its getCardType and getCardName values
     * become strUserCode and strAppOpenID in the delete request.
     */
    private CardInfo mobileAccount = null;
    /**
     * Set from the "cardAccount" extra. After a failed delete, handleDeleteResponse also stores
     * the remaining tries in pageSize and the maximum in pageIndex, and onActivityResult reads
     * them back for the lock dialogs.
     */
    private OrderInfo cardAccount = null;

    /**
     * Replaced by onAccountResult or by a request-5 result. extra1 is sent as dev_id, extra2 as
     * cardPwd, and extra3 carries the command that starts a delete.
     */
    private PayPasswordInfo keyboardParams = null;
    /**
     * Listener saved by onAccountResult; every outcome of a delete request is reported to it
     * through onPayKey.
     */
    private PayKeyListener keyboard = null;

    /**
     * Both modes and the current mode are static, so they are shared by every instance of this
     * screen. The handler picks the reply parser from the mode carried with each reply, so a later
     * request does not change how an earlier reply is parsed.
     */
    private static int deleteMode = 1;
    private static int queryMode = 2;
    /**
     * Used only as the fallback in handleMessage when a message has no "mode" entry. Each request
     * method also writes its own mode here before posting.
     */
    private static int currentMode = 0;

    /**
     * 构造实例
     *
     */
    public CardDetailActivity() {

    }


    /**
     * 初始化工具条
     *
     * @param title
     */
    private void initToolbar(String title) {
        // Must run after setContentView, because the toolbar is looked up in the inflated layout.
        AppToolBar toolbar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(toolbar);
        toolbar.setMainTitle(title);
        // Tapping the left title closes the screen through the listener defined below.
        toolbar.setLeftTitleClickListener(onLeftToolBarTitleClicked);
    }

    /**
     * 左箭头标题按钮被单击
     */
    private View.OnClickListener onLeftToolBarTitleClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No setResult is called on this path, so the caller gets Android's default
            // RESULT_CANCELED.
            finish();
        }
    };

    /**
     * 设置大字体的显示状态
     *
     * @param state
     */
    private void setBigFontState(String state) {
        // Only the exact string "1" turns the mode on; null or any other value turns it off. The
        // preference is saved first, and the tag mirrors the state so the click handler can toggle
        // without reading preferences again.
        if (state != null && state.equals("1")) {
            AppPrefs.setBigFontSizeFlag(this, true);
            bigFontSwitch.setTag("1");
            bigFontSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.ic_switch_open));
        } else {
            AppPrefs.setBigFontSizeFlag(this, false);
            bigFontSwitch.setTag("0");
            bigFontSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.ic_switch_close));
        }
    }

    /**
     * 显示卡号对话框
     *
     * @param cardNo
     */
    private void showCardNoDialog(String cardNo) {
        ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this, true);
        builder.setTitle("卡号查询");
        // The number goes through OrderInfo.groupByFour before it is placed in the message text.
        builder.setMessage(String.format("当前卡号为：%s", OrderInfo.groupByFour(cardNo)));
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 更新新的版本号
     *
     * @param newestVersion
     */
    private void updateVersion(String newestVersion) {
        // There are three outcomes. A null or empty server version shows only the installed
        // version, with no icons. A different version shows the "new version available" text with
        // both icons, for example installed "1.2.0" and newest "1.3.0" give "新版本v1.3.0可用". An
        // equal version shows the "already latest" text.
        String currentVersion = AppUtils.getVersionName(this);
        if (newestVersion == null || newestVersion.length() <= 0) {
            versionNewIcon.setVisibility(View.GONE);
            versionView.setText(String.format("v%s", currentVersion));
            versionMoreIcon.setVisibility(View.GONE);
            return;
        }
        // The comparison is plain string equality, so "1.2" and "1.2.0" count as different
        // versions.
        if (newestVersion.length() > 0 && !currentVersion.equals(newestVersion)) {
            versionNewIcon.setVisibility(View.VISIBLE);
            versionView.setText(String.format("新版本v%s可用", newestVersion));
            versionMoreIcon.setVisibility(View.VISIBLE);
        } else {
            versionNewIcon.setVisibility(View.GONE);
            versionView.setText(String.format("已是最新版本：v%s", currentVersion));
            versionMoreIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 拨打电话
     *
     * @param phone
     */
    private void dialPhone(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        // The new-task flag starts the dialer in a task of its own.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * The returned callback does not parse anything. It copies the raw result, together with the
     * mode captured when the request was made, into a Bundle and posts it to handler. The handler
     * was created on the thread that built the activity, so parsing and UI work run there.
     */
    private SimpleHttpCallback callbackForMode(final int mode) {
        return new SimpleHttpCallback() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onResult(int netCode, int statusCode, final String response) {
                Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s",
                        netCode,statusCode,response));
                Bundle data = new Bundle();
                data.putInt("netCode", netCode);
                data.putInt("ServerCode", statusCode);
                data.putString("ServerMessage", response);
                // Carrying the mode with the reply lets a reply be parsed by the request type that
                // produced it, even if another request has changed currentMode since then.
                data.putInt("mode", mode);
                Message msg = new Message();
                msg.setData(data);
                handler.sendMessage(msg);
            }
        };
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int netCode = data.getInt("netCode");
            int statusCode = data.getInt("ServerCode");
            String response = data.getString("ServerMessage");
            // Every message built by callbackForMode carries "mode", so currentMode is read only
            // if a message arrives without it.
            int mode = data.getInt("mode", currentMode);

            // Any non-200 result shows this toast whatever the mode, so a failed delete shows the
            // toast and also notifies the keyboard below.
            if (netCode != 200) {
                ToastUtil.showToast("连接服务器失败");
            }
            if (mode == queryMode) {
                if (netCode == 200) {
                    handleQueryResponse(response);
                } else {
                    Logger.logMessage("完整卡号查询时通信错误：netCode=" + netCode);
                }
            } else if (mode == deleteMode) {
                if (netCode == 200) {
                    handleDeleteResponse(response);
                } else {
                    // A transport failure on delete reaches the keyboard as code 514, the same
                    // code used for the other delete failures that have no count handling.
                    keyboardParams.setNetworkErrorMessage("网络错误，请重试");
                    keyboard.onPayKey(514,keyboardParams);
                    Logger.logMessage("绑定卡删除时通信错误：netCode=" + netCode);
                }
            }
        }
    };


    /**
     * 处理卡号查询后的返回结果
     *
     * @param response
     */
    private void handleQueryResponse(String response) {
        // The outer reply gives resultCode and resultMsg. If ProtocolParser.parseResult can
        // convert the reply, both are read again from the converted text. A nonzero code shows
        // resultMsg as a toast. Otherwise resultMsg holds the encrypted body, which is decrypted
        // to JSON, checked for its signature, and judged by its own "code" field.
        if (response == null) {
            ToastUtil.showToast("通信异常");
            return;
        }

        int resultCode = JsonUtils.getIntFromJsonText(response, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(response, "resultMsg");

        // A one-element array serves as the out-parameter that parseResult fills with the
        // converted text.
        String[] result = new String[1];
        if (ProtocolParser.parseResult(response, result)) {
            Logger.logMessage("转换后的响应报文=" + result[0]);
            resultCode = JsonUtils.getIntFromJsonText(result[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(result[0], "resultMsg");
        }

        if (resultCode != 0) {
            ToastUtil.showToast(resultMsg);

            Logger.logMessage("卡号查询返回失败：" + resultMsg);
            return;
        }
        // On success resultMsg is not a message but the encrypted payload, so it is decrypted
        // here.
        String json = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage("卡号查询返回的JSON：" + json);

        Map<String, String> map = RequestHelper.parseJsonToMap(json);
        // The signature is checked over every field of the decrypted JSON after it is turned into
        // a map. A mismatch stops processing with a toast.
        boolean bSign = RequestHelper.verifySign(map);
        if (!bSign) {
            ToastUtil.showToast("签名错误");
            return;
        }
        int errorCode = JsonUtils.getIntFromJsonText(json, "code");
        String description = JsonUtils.getStringFromJsonText(json,"description");

        String md5 = JsonUtils.getStringFromJsonText(json, "md5");
        String responseId = JsonUtils.getStringFromJsonText(json, "responseid");
        String time = JsonUtils.getStringFromJsonText(json, "time");


        // An inner nonzero code shows the server's description. Only code 0 goes on to read
        // BusiExtend.
        if (errorCode != 0) {
            ToastUtil.showToast(description);
        } else {
            Logger.logMessage("卡号查询成功");
            /*
             * BusiExtend字段返回JSONArray数据，该数组中又包含JSONArray数组，取第一个子数组的第一个元素作为卡号。
             */
            String busiExtendArray = JsonUtils.getStringFromJsonText(json, "BusiExtend");
            Logger.logMessage("BusiExtend=" + busiExtendArray);

            try {
                // For example, a BusiExtend of [["A1","B2"],["C3"]] shows "A1". An empty outer
                // array, or an empty first inner array, shows nothing and gives no toast.
                JSONArray array = new JSONArray(busiExtendArray);
                if (array.length() > 0) {
                    JSONArray subArray = array.optJSONArray(0);
                    if (subArray.length() > 0) {
                        showCardNoDialog(subArray.optString(0));
                    }
                }
            } catch (JSONException e) {
                // Malformed BusiExtend text lands here: it is logged and a "报文异常" toast is shown.
                e.printStackTrace();
                Logger.logMessage("解析异常：" + e.toString());
                ToastUtil.showToast("报文异常");
            }
        }
    }

    /**
     * 绑定卡的删除
     *
     * @param response
     */
    private void handleDeleteResponse(String response) {
        // Delete failures are reported to the keyboard listener rather than shown as a toast, so
        // the keyboard can display the message itself. The parsing steps match
        // handleQueryResponse.
        if (response == null) {
            keyboardParams.setNetworkErrorMessage("网络错误，请重试");
            keyboard.onPayKey(514, keyboardParams);
            return;
        }

        int resultCode = JsonUtils.getIntFromJsonText(response, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(response, "resultMsg");

        String[] result = new String[1];
        if (ProtocolParser.parseResult(response, result)) {
            Logger.logMessage("转换后的响应报文=" + result[0]);
            resultCode = JsonUtils.getIntFromJsonText(result[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(result[0], "resultMsg");
        }

        // The outer failure message goes to the keyboard with code 514.
        if (resultCode != 0) {
            keyboardParams.setNetworkErrorMessage(resultMsg);
            keyboard.onPayKey(514, keyboardParams);

            Logger.logMessage("删除绑定的卡账户返回失败：" + resultMsg);
            return;
        }
        String json = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage("删除绑定的卡账户返回的JSON：" + json);

        Map<String, String> map = RequestHelper.parseJsonToMap(json);
        boolean bSign = RequestHelper.verifySign(map);
        // A signature mismatch also reaches the keyboard with code 514, carrying the text "签名错误".
        if (!bSign) {
            keyboardParams.setNetworkErrorMessage("签名错误");
            keyboard.onPayKey(514, keyboardParams);
            return;
        }
        int errorCode = JsonUtils.getIntFromJsonText(json, "code");
        String description = JsonUtils.getStringFromJsonText(json,"description");

        String md5 = JsonUtils.getStringFromJsonText(json, "md5");
        String responseId = JsonUtils.getStringFromJsonText(json, "responseid");
        String time = JsonUtils.getStringFromJsonText(json, "time");


        // A failed delete turns strExtInfo1, written "max|errors", into remaining tries. For
        // example, "5|2" gives maxCount 5, errCount 2 and pageSize 3. If nUserStatus is not "3",
        // pageSize 3 is at most 3, so code 8196 is sent. "5|0" leaves 5 tries and sends 514.
        if (errorCode != 0) {
            ToastUtil.showToast("删除失败，请重试");

            String isLocked = JsonUtils.getStringFromJsonText(json, "nUserStatus");      // 账户状态
            String cardPinWrongCount = JsonUtils.getStringFromJsonText(json, "strExtInfo1"); // 密码错误次数信息
            // These defaults hold when parts are missing. With no "|" in the text, errCount stays
            // 0 and the single part is the maximum.
            int maxCount = 5;
            int errCount = 0;
            String[] cardPinArray = cardPinWrongCount.split("\\|");
            if (cardPinArray.length >= 2) {
                // A blank errors part counts as 0, and a blank maximum part below counts as 5.
                if(cardPinArray[1] == null || cardPinArray[1].trim().length() <= 0) cardPinArray[1] = "0";
                errCount = Integer.parseInt(cardPinArray[1]);
            }
            if (cardPinArray.length >= 1) {
                if(cardPinArray[0] == null || cardPinArray[0].trim().length() <= 0) cardPinArray[0] = "5";
                maxCount = Integer.valueOf(cardPinArray[0]);
            }
            // The remaining count is stored in pageSize and the maximum in pageIndex. The
            // verifyPassword branches of onActivityResult pass these values to the lock and freeze
            // dialogs.
            cardAccount.setPageSize(maxCount-errCount);
            cardAccount.setPageIndex(maxCount);
            Logger.logMessage(String.format("设置密码输入次数：%d  max=%d",cardAccount.getPageSize(),cardAccount.getPageIndex()));

            // nUserStatus "3" is checked before the counts and always sends 8197. Otherwise 8196
            // is sent when pageIndex is above 0 and 3 or fewer tries remain, and 514 in every
            // other case.
            if (isLocked.equalsIgnoreCase("3")) {
                keyboardParams.setNetworkErrorMessage(description);
                keyboard.onPayKey(8197, keyboardParams);
            } else if (cardAccount.getPageIndex() > 0 && cardAccount.getPageSize() <= 3) {
                // 剩余次数不超过3次
                keyboardParams.setNetworkErrorMessage(description);
                keyboard.onPayKey(8196, keyboardParams);
            } else {
                keyboardParams.setNetworkErrorMessage(description);
                keyboard.onPayKey(514, keyboardParams);
            }
        } else {
            // Success reports code 0 to the keyboard with the message "验证成功".
            Logger.logMessage("删除成功");
            keyboardParams.setSuccessMessage("验证成功");
            keyboard.onPayKey(0, keyboardParams);
        }
    }

    /**
     * 查找控件
     */
    private void findViews() {
        // findViewById returns views only after setContentView has inflated the layout, so
        // onCreate must call this first.
        nameView = (TextView) findViewById(R.id.textViewName);
        cardNoView = (TextView) findViewById(R.id.textViewCardNo);
        cardNoQueryLayout = (LinearLayout) findViewById(R.id.linearLayoutCardNoQuery);
        cardNoQueryView = (TextView) findViewById(R.id.textViewCardNoQuery);

        balanceView = (TextView) findViewById(R.id.textViewBalance);

        subAccountLayout = (LinearLayout) findViewById(R.id.linearLayoutSubAccount);
        subAccountCountView = (TextView) findViewById(R.id.textViewSubAccCount);

        modifyQueryPwdLayout = (LinearLayout) findViewById(R.id.linearLayoutModifyQueryPwd);
        modifyPaymentPwdLayout = (LinearLayout) findViewById(R.id.linearLayoutModifyPaymentPwd);
        tradingRecordLayout = (LinearLayout) findViewById(R.id.linearLayoutTradingRecord);

        aboutLayout = (LinearLayout) findViewById(R.id.linearLayoutAbout);
        contactUsLayout = (LinearLayout) findViewById(R.id.linearLayoutContactUs);
        userServiceLayout = (LinearLayout) findViewById(R.id.linearLayoutUserService);
        privacyPolicyLayout = (LinearLayout) findViewById(R.id.linearLayoutPrivatePolicy);
        bigFontSwitch = (ImageView) findViewById(R.id.imageViewBigFontSize);

        versionLayout = (LinearLayout) findViewById(R.id.linearLayoutVersion);
        versionNewIcon = (ImageView) findViewById(R.id.imageViewVersionNew);
        versionView = (TextView) findViewById(R.id.textViewVersion);
        versionMoreIcon = (ImageView) findViewById(R.id.imageViewVersionMore);

        releaseLayout = (LinearLayout) findViewById(R.id.linearLayoutRelease);
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        // Views must be bound before readIntentParams, because it calls showCardInfo, which writes
        // to them.
        findViews();

        readIntentParams();


        // 完整卡号
        cardNoQueryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query uses cardAccount.getOrderNo(), so it needs the "cardAccount" extra to
                // have been present.
                queryCardByOpenId();
            }
        });

        // 子账户列表
        subAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each child screen has its own request code, 4, 1, 2, 3 or 33. onActivityResult
                // acts only on codes 1, 2 and 5, so results from the other screens are ignored.
                Intent intent = new Intent(CardDetailActivity.this, CardSubAccountListActivity.class);

                Bundle bundle = new Bundle();
                bundle.putParcelable("mobileAccount", mobileAccount);
                bundle.putParcelable("cardAccount", cardAccount);

                intent.putExtra("params", bundle);
                startActivityForResult(intent, 4);
            }
        });

        // 修改查询密码
        modifyQueryPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CardDetailActivity.this, CardAccountModifyQueryPwdActivity.class);

                Bundle bundle = new Bundle();
                bundle.putParcelable("mobileAccount", mobileAccount);
                bundle.putParcelable("cardAccount", cardAccount);

                intent.putExtra("params", bundle);
                startActivityForResult(intent, 1);
            }
        });

        // 修改支付密码
        modifyPaymentPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CardDetailActivity.this, ModifyPaymentPwdActivity.class);

                Bundle bundle = new Bundle();
                bundle.putParcelable("mobileAccount", mobileAccount);
                bundle.putParcelable("cardAccount", cardAccount);

                intent.putExtra("params", bundle);
                startActivityForResult(intent, 2);
            }
        });

        // 交易记录查询
        tradingRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("mobileAccount", mobileAccount);
                bundle.putParcelable("cardAccount", cardAccount);

                Intent intent = new Intent(CardDetailActivity.this, CardTradingRecordQueryActivity.class);
                intent.putExtra("params", bundle);
                startActivityForResult(intent, 3);
            }
        });

        // 关于
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CardDetailActivity.this, AboutActivity.class);

                Bundle bundle = new Bundle();
                bundle.putParcelable("mobileAccount", mobileAccount);

                intent.putExtra("params", bundle);
                startActivityForResult(intent, 33);
            }
        });

        // 联系我们
        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServiceDialog();
            }
        });


        // 公众通用户合约
        userServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolDialog.Builder builder = new ProtocolDialog.Builder(CardDetailActivity.this);
                builder.setTitle("公众通用户合约");
                builder.setUrl(UrlConfig.getPayUrl());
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

        // 隐私政策声明
        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolDialog.Builder builder = new ProtocolDialog.Builder(CardDetailActivity.this);
                builder.setTitle("隐私政策声明");
                builder.setUrl(UrlConfig.getReportUrl());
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

        String index;
        // The switch starts from the saved preference, which is mapped to the same "1"/"0" tag
        // strings the click handler toggles.
        boolean bigFontSize = AppPrefs.isBigFontEnabled(this);
        if (bigFontSize)
            index = "1";
        else
            index = "0";
        setBigFontState(index);
        bigFontSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag flips: "1" becomes "0", and anything else, including no tag at all,
                // becomes "1".
                Object tag = bigFontSwitch.getTag();
                String state;
                if (tag != null && ((String) tag).equals("1"))
                    state = "0";
                else
                    state = "1";
                setBigFontState(state);

                // The screen is rebuilt so the new font setting takes effect. setBigFontState has
                // already saved it, so the rebuilt activity reads the new state back.
                CardDetailActivity.this.recreate();
            }
        });

        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The version text is blanked while the check is pending.
                hideVersionNew();
                // The listener clears itself on the first callback, so it fires only once per tap.
                // A null VersionInfo falls back to checkVersion, which shows only the installed
                // version.
                appEnv.getInstance().appUpdater.setListener(new VersionChecker.UpdateListener() {
                    @Override
                    public void onUpdateInfo(VersionInfo versionInfo) {
                        appEnv.getInstance().appUpdater.setListener(null);
                        if (versionInfo == null) {
                            checkVersion();
                        } else {
                            updateVersion(versionInfo.getLatestVersion());
                        }
                    }
                });
                appEnv.getInstance().appUpdater.setRetryDelay(1000);
            }
        });

        // 账户释放
        releaseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout happens only after the user confirms in the dialog.
                showLogoutDialog();
            }
        });
    }

    /**
     * 读取意图参数
     */
    private void readIntentParams() {
        // Without a "params" bundle, both accounts stay null and no card details are shown.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("params");
        if (bundle == null) {
            return;
        }

        // 读取手机账户实例
        if (bundle.containsKey("mobileAccount")) {
            mobileAccount = bundle.getParcelable("mobileAccount");
        }

        // 读取卡账户实例
        if (bundle.containsKey("cardAccount")) {
            // Card details are shown only when this extra exists, which is why findViews must run
            // first.
            cardAccount = bundle.getParcelable("cardAccount");

            showCardInfo();
        }
    }

    /**
     * 显示卡账户信息
     */
    private void showCardInfo() {
        // If getTotalAmount is blank, the name shows "- -"; otherwise it shows
        // getMaskedTotalAmount. The card number, balance and item count come from getMerchantName,
        // getChannelName and getItemCount.
        if (cardAccount == null) {
            return;
        }

        if (cardAccount.getTotalAmount().trim().length() <= 0) {
            nameView.setText("- -");
        } else {
            nameView.setText(cardAccount.getMaskedTotalAmount());
        }
        cardNoView.setText(OrderInfo.formatCardNo(cardAccount.getMerchantName()));
        balanceView.setText(cardAccount.getChannelName());
        subAccountCountView.setText(String.valueOf(cardAccount.getItemCount()));
    }

    /**
     * 隐藏版本的提示
     */
    private void hideVersionNew() {
        versionNewIcon.setVisibility(View.GONE);
        versionView.setText(String.format(""));
        versionMoreIcon.setVisibility(View.GONE);
    }

    /**
     * 检测新的版本号
     */
    private void checkVersion() {
        // An empty string makes updateVersion show only the installed version. The server is
        // contacted only when the version row is tapped.
        updateVersion("");
    }

    /**
     * 显示客服热线对话框
     */
    private void showServiceDialog() {
        ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this, true);
        builder.setTitle("客服热线");
        // The same string resource is both shown and dialed, so editing it changes both.
        builder.setMessage(getResources().getString(R.string.servicetel_number));
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialPhone(getResources().getString(R.string.servicetel_number));
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 查询完整卡号
     */
    private void queryCardByOpenId() {
        // The parameters are signed before md5 is added, so the signature does not cover itself.
        // The whole map, md5 included, is then encrypted. A field added after signParams would not
        // be covered by the signature.
        currentMode = queryMode;

        Map<String, String> params = RequestHelper.buildRequestParams("QueryCardByCardOpenID");
        params.put("BuExtend1", cardAccount.getOrderNo());

        String sign = RequestHelper.signParams(params);
        params.put("md5", sign);

        Map<String, String> encryptParams = RequestHelper.encryptMap(params);

        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), encryptParams, callbackForMode(queryMode));
    }

    /**
     * 删除绑定的卡账户
     */
    private void requestDeleteCard() {
        // This needs mobileAccount, cardAccount and keyboardParams all set. onAccountResult calls
        // it only after it has stored keyboardParams.
        currentMode = deleteMode;

        Map<String, String> params = RequestHelper.buildRequestParams("PhoneDelCard");
        params.put("strUserCode", mobileAccount.getCardType());
        params.put("strAppOpenID", mobileAccount.getCardName());
        params.put("cardCode", cardAccount.getRemoteRef());
        params.put("strCardOpenID", cardAccount.getOrderNo());
        params.put("cardPwd", keyboardParams.getExtra2());
        params.put("dev_id", keyboardParams.getExtra1());
        // This entry names cardPwd as the value of decryptFieldName; it is signed and encrypted
        // along with the other fields.
        params.put("decryptFieldName", "cardPwd");

        String sign = RequestHelper.signParams(params);
        params.put("md5", sign);

        Map<String, String> encryptParams = RequestHelper.encryptMap(params);

        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), encryptParams, callbackForMode(deleteMode));
    }

    /**
     * 显示注销/账户释放对话框
     */
    private void showLogoutDialog() {
        // Confirming this dialog calls logout, which hands the "cardAccountLogout" action to the
        // caller.
        ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this, true);
        builder.setTitle("温馨提示");
        builder.setMessage("确定要退出登录吗？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                /**
                 * 通知前一个Activity执行注销（或账户释放）
                 */
                logout();
            }
        });

        builder.create().show();
    }

    /**
     * 注销退出
     */
    private void logout() {
        // The caller receives RESULT_OK with a "result" bundle whose action is
        // "cardAccountLogout", and this screen then closes.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("action", "cardAccountLogout");
        intent.putExtra("result", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 密码键盘返回参数后执行该回调方法
     *
     * @param data
     * @param listener
     */
    @Override
    public void onAccountResult(Bundle data, PayKeyListener listener) {
        // If data has no "kbParams", the earlier keyboardParams stays in use. The listener is
        // stored even when null.
        super.onAccountResult(data, listener);

        if (data != null) {
            if (data.containsKey("kbParams")) {
                keyboardParams = data.getParcelable("kbParams");
            }
        }

        keyboard = listener;

        Logger.logMessage(String.format("收到密码键盘的参数数据：keyboardDevId=%s cipher=%s",
                keyboardParams.getExtra1(), keyboardParams.getExtra2()));

            // extra3 holds the command string; only "ExecKeyboardCommand" matters here.
            String actionCommand = keyboardParams.getExtra3();

        // A delete request is sent only for this command and only when there is a listener to
        // receive its outcome.
        if (actionCommand.equals("ExecKeyboardCommand") && listener != null) {
            // 发起删除绑定卡账户的动作
            requestDeleteCard();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the query-password child reports success, the same action and both accounts are
        // passed on to this screen's caller, and this screen finishes.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String action = IntentExtras.getResultExtra(data,"action").toString();
                if (action.equalsIgnoreCase("modifyCardAccountQueryPassword")) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "modifyCardAccountQueryPassword");
                    bundle.putParcelable("mobileAccount", mobileAccount);
                    bundle.putParcelable("cardAccount", cardAccount);

                    intent.putExtra("result", bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else if (requestCode == 2) {
            // A successful payment-password change shows only a toast, and the screen stays open.
            if (resultCode == RESULT_OK) {
                String action = IntentExtras.getResultExtra(data,"action").toString();
                if (action.equalsIgnoreCase("modifyPaymentPassword")) {
                    ToastUtil.showToast("支付密码修改成功");
                }
            }
        } else if (requestCode == 5) {
            // "kbParams" from the result bundle replaces keyboardParams. "verifyPasswordSuccess"
            // sends "removeCardBound" to the caller and finishes. The other actions open the lock
            // or freeze dialogs using the pageSize and pageIndex values stored by
            // handleDeleteResponse.
            if (resultCode == RESULT_OK) {
                Bundle result = data.getBundleExtra("result");
                if (result != null && result.containsKey("kbParams")) {
                    keyboardParams = result.getParcelable("kbParams");
                }

                Logger.logMessage(String.format("收到密码键盘的参数数据：keyboardDevId=%s cipher=%s",
                        keyboardParams.getExtra1(), keyboardParams.getExtra2()));

                if (result == null || !result.containsKey("action")) {
                    return;
                }

                if (result.getString("action").equalsIgnoreCase("verifyPasswordSuccess")) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "removeCardBound");

                    intent.putExtra("result", bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    String action = IntentExtras.getResultExtra(data,"action").toString();
                    if (action.equalsIgnoreCase("verifyPasswordSurplusValidCount")) {
                        // The dialog receives the remaining tries and then the maximum.
                        RequestHelper.showCardLockedDialog(this, cardAccount.getPageSize(), cardAccount.getPageIndex());
                    } else if (action.equalsIgnoreCase("verifyPasswordCardLock")) {
                        String tel = getResources().getString(R.string.servicetel_number);
                        // The freeze dialog receives the maximum try count and the service number.
                        RequestHelper.showCardFrozenDialog(this, cardAccount.getPageIndex(), tel);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);
        // The status bar color is set to white.
        setStatusBarColor(Color.parseColor("#ffffff"));
        initToolbar("账户中心");
        // setupListeners binds the views and reads the intent; checkVersion then needs versionView
        // and the icons to be bound already.
        setupListeners();
        checkVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The accounts are handed to setAccounts on every resume, even when they are still null.
        setAccounts(mobileAccount,cardAccount);
    }

    @Override
    protected void onDestroy() {
        // 页面销毁时解除版本检测监听
        appEnv.getInstance().appUpdater.setListener(null);
        super.onDestroy();
    }
}
