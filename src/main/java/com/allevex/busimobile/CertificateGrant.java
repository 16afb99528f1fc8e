/*
 * Shows the card holder's name and ID, asks the user to accept the service protocol, and on
 * confirm authenticates the holder to obtain cloud certificates. The confirm button calls
 * getHKEServerRandom, which passes name, ID and mobile number to CFCAAuthUtils. Its callback opens
 * CertificateList when certificates exist; otherwise it downloads one and authenticates again. A
 * second route gets a server random from HKEApi and posts it to the business server for a
 * signature. The HTTP reply goes through handlerUidNetParse onto the UI thread, then the code
 * authenticates with that signature and stores the result in appEnv. Most failures re-enable the
 * controls through setClickEnable(true) and show a dialog.
 */
package com.allevex.busimobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lorvatix.sdk.hke.Callback;
import cn.com.lorvatix.sdk.hke.HKEApi;
import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;

import com.raldetec.asch.universalkit.netutils.httpurlutils.HttpUUIDUtils;
import com.raldetec.asch.universalkit.netutils.httpurlutils.UUIDConnCallBack;
import com.raldetec.asch.universalkit.utils.JSONUtils;
import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.config.url.UrlConfig;
import com.allevex.helper.RequestHelper;
import com.allevex.cfcacertificate.CFCAAuthUtils;
import com.allevex.cfcacertificate.CFCAResult;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.customcontrols.ProtocolWebViewDialog;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.sysdata.AppConstants;
import com.allevex.sysdata.CardAccount;
import com.allevex.sysdata.ExceptionConstants;
import com.allevex.sysdata.MobileAccount;
import com.allevex.sysdata.gwinfo.BusiUrl;
import com.allevex.ui.ToastUtil;

import java.util.Map;

public class CertificateGrant extends BaseAppCompatActivity {

    /**
     * Both accounts come from the "params" bundle and stay null if it lacks them; the
     * authentication steps read them directly, so callers must pass both.
     */
    private MobileAccount mobileAccount=null;
    private CardAccount cardAccount = null;

    private TextView textViewName;
    private TextView textViewIdcode;

    private LinearLayout linearLayoutChoose;
    private ImageView imageViewChoose;
    private TextView textViewProtocol1;

    private Button buttonOk;

    /**
     * Starts true, so the agreement box is drawn checked when the screen first opens;
     * linearLayoutChoose toggles it, and buttonOk refuses to proceed while it is false.
     */
    private boolean isAgreeProtocol=true;

    /**
     * Must run before getExtraParams, because showCardAccountInfo writes into textViewName and
     * textViewIdcode, which are looked up here.
     */
    private void instanceControls()
    {
        textViewName=(TextView)findViewById(R.id.textViewName);
        textViewIdcode=(TextView)findViewById(R.id.textViewIdcode);
        linearLayoutChoose=(LinearLayout)findViewById(R.id.linearLayoutChoose);
        imageViewChoose=(ImageView)findViewById(R.id.imageViewChoose);
        textViewProtocol1=(TextView)findViewById(R.id.textViewProtocol1);
        buttonOk=(Button)findViewById(R.id.buttonOk);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_certificate_grant);

        //改变状态栏背景色、字体色
        setStatusBarColor(Color.parseColor("#ffffff"));

        initAppToolBar("授权申请");

        init();
    }

    private void initAppToolBar(String title) {

        AppToolBar appToolBar=findViewById(R.id.appToolBar);
        setSupportActionBar(appToolBar);

        //设置主标题
        appToolBar.setMainTitle(title);

        //左标题点击事件
        appToolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * A missing bundle or missing key leaves the matching account null. The card fields are filled
     * in here, and only when cardAccount is present.
     */
    private void getExtraParams() {

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("params");
        if (bundle == null) {
            return;
        }

        if (bundle.containsKey("mobileAccount")) {
            mobileAccount=bundle.getParcelable("mobileAccount");
        }

        if (bundle.containsKey("cardAccount")) {
            cardAccount = bundle.getParcelable("cardAccount");
            showCardAccountInfo();
        }

    }

    private void init() {

        instanceControls();

        // Runs after instanceControls so the card info has views to write into, and before
        // showIsAgreeProtocol draws the initial checkbox state.
        getExtraParams();

        showIsAgreeProtocol();

        textViewName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        textViewProtocol1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolWebViewDialog.Builder dialogBuilder = new ProtocolWebViewDialog.Builder(CertificateGrant.this);
                dialogBuilder.setTitle(textViewProtocol1.getText().toString());
                dialogBuilder.setWebUrl(BusiUrl.getUrlDigitalCertificateServiceProtocol());
                // 设置关闭按钮
                dialogBuilder.setCloseListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                dialogBuilder.setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });

                dialogBuilder.create().show();
            }
        });

        linearLayoutChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag first and then redraws the icon, so the picture always matches
                // the value buttonOk will check.
                isAgreeProtocol=!isAgreeProtocol;
                showIsAgreeProtocol();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks the whole flow until the protocol is accepted; the dialog leaves the
                // activity open.
                if (!isAgreeProtocol) {
                    showThreeButtonDialog("请先阅读并同意《数字证书服务协议》", false);
                    return;
                }

                // The label stays on this downloading text while controls are disabled; only
                // setClickEnable(true) restores the idle label.
                buttonOk.setText("正在下载云证书");

                /**
                 * 身份认证并获取证书列表
                 */
                getHKEServerRandom();
            }
        });
    }

    /**
     * Chooses the green checked icon or the unchecked icon from isAgreeProtocol.
     */
    private void showIsAgreeProtocol() {
        if (isAgreeProtocol) {
            imageViewChoose.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_choose_true_green));
        }
        else {
            imageViewChoose.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_choose_false));
        }
    }
    
    private void showCardAccountInfo() {
        if (cardAccount==null) {
            return;
        }
        // A whitespace-only name shows the "- -" placeholder, and any other name shows
        // getShieldName(); the ID line uses getShieldPidCode() in both cases.
        if (cardAccount.getName().trim().length()<=0) {
            textViewName.setText("- -");
        }
        else {
            textViewName.setText(cardAccount.getShieldName());
        }
        textViewIdcode.setText(cardAccount.getShieldPidCode());
    }

    /**
     * Locks or unlocks the protocol link, the checkbox row and the button while a request runs, so
     * the flow cannot be started twice. Only enabling resets the button label, so while disabled
     * the button keeps whatever text the caller set.
     */
    private void setClickEnable(boolean enabled) {
        textViewProtocol1.setEnabled(enabled);
        linearLayoutChoose.setEnabled(enabled);
        buttonOk.setEnabled(enabled);

        if (enabled) {
            buttonOk.setText("申请下载云证书");
            buttonOk.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_5));
        }
        else {
            buttonOk.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_5));
        }
    }

    /**
     * Shows a notice with a single OK button; when finish is true, OK also closes this activity.
     * Because the message goes through String.format("%s", ...), a null message shows as the text
     * "null" instead of throwing.
     */
    private void showThreeButtonDialog(String message, final boolean finish) {
        ThreeButtonDialog.Builder normalDialog = new ThreeButtonDialog.Builder(this, false);
        normalDialog.setTitle("温馨提示");
        normalDialog.setMessage(String.format("%s", message));
        normalDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (finish) {
                    finish();
                }
            }
        });

        normalDialog.create().show();
    }

    /**
     * Starts authentication from buttonOk and again after a successful download. It disables the
     * controls, then sends the unmasked name and ID with the mobile number to CFCAAuthUtils; the
     * result arrives in onSignCallBack.
     */
    private void getHKEServerRandom() {
        setClickEnable(false);

        // 获取业务身份信息
        String name = cardAccount.getName();
        String idNum = cardAccount.getPidCode();

        String phoneNumber = mobileAccount.getMobile();

        CFCAAuthUtils cfcaAuthUtils = new CFCAAuthUtils();
        cfcaAuthUtils.cfcaAuth(name, idNum, phoneNumber, onSignCallBack);
    }

    /**
     * Alternative route: asks HKEApi for a server random with ID type "0" and an empty last
     * argument, then passes that random to sendRequestOrganizationSignature.
     */
    private void getHKEServerRandomX() {
        setClickEnable(false);

        // 获取业务身份信息
        String name = cardAccount.getName();
        String idNum = cardAccount.getPidCode();

        String phoneNumber = mobileAccount.getMobile();

        HKEApi.getInstance().requestHKEServerRandom(name, "0", idNum, phoneNumber, "", new Callback<String>() {
            @Override
            public void onResult(String s) {
                Logger.e("云证通取服务器随机数返回结果(local)："+s);
                sendRequestOrganizationSignature(s);
            }

            @Override
            public void onError(HKEException e) {
                Logger.e("云证通取服务器随机数返回错误(local)："+e.toString());
                ToastUtil.showToast(e.getMessage());
            }
        });
    }

    /**
     * 根据随机数获取Signature
     * @param hkeServerRandom
     */
    private void sendRequestOrganizationSignature(String hkeServerRandom) {
        setClickEnable(false);

        // handlerUidNetParse acts only on replies whose uid equals "YztApplyCertBefore", so this
        // request name and the check there must match.
        Map<String, String> map = RequestHelper.buildRequestParams("YztApplyCertBefore");
        map.put("random", hkeServerRandom);
        // ID type "0" matches the type given to requestHKEServerRandom for the same holder.
        map.put("idType", "0");
        map.put("idNo", cardAccount.getPidCode());

        //手机号码
        map.put("phoneNo", mobileAccount.getMobile());

        // The signature is computed before md5 is added, so it covers only the business fields;
        // the whole map, md5 included, is then encrypted for sending.
        String md5 = RequestHelper.signParams(map);

        map.put("md5", md5);

        Map<String, String> sendData = RequestHelper.encryptMap(map);
        HttpUUIDUtils.postData("YztApplyCertBefore", UrlConfig.getBaseUrl(), sendData, uidConnCallBack);
    }

    private void sendRequestAuthWithServerSign(String signValue) {
        Logger.e("开始调用云证通身份认证："+signValue);

        // On success the info is stored in appEnv, where CertificateList reads its certificate
        // list. With zero certificates a download starts, and a successful download runs
        // authentication again.
        HKEApi.getInstance().authenticateWithServerSignature(signValue, new Callback<AuthenticateInfo>() {
            @Override
            public void onResult(AuthenticateInfo authenticateInfo) {
                int certNum = authenticateInfo.getCertificates().size();
                Logger.e("CFCA身份认证结果" + "[证书个数=" + certNum + "]：" + authenticateInfo.toString());
                appEnv.getInstance().authenticateInfo=authenticateInfo;

                if(certNum > 0){
                    //打开证书列表页
                    loadCertificateListActivity();
                }
                else {
                    sendRequestDownloadCertificate();
                }
            }

            @Override
            public void onError(HKEException e) {
                Logger.e("CFCA身份认证异常：" + e.toString());
                showThreeButtonDialog(e.getMessage(), false);
                setClickEnable(true);
            }
        });
    }

    private void sendRequestDownloadCertificate() {
        Logger.e("开始调用云证通证书下载...");
        HKEApi.getInstance().downloadCertificate(new Callback<CFCACertificate>() {
            @Override
            public void onResult(CFCACertificate cfcaCertificate) {
                Logger.e("云证通证书下载成功，重新取证书列表...");
                // Authenticates again so the new certificate appears; the next success with at
                // least one certificate opens CertificateList and ends the cycle.
                getHKEServerRandom();
                ToastUtil.showToast("云证书下载成功");
            }

            @Override
            public void onError(HKEException e) {
                Logger.e("CFCA证书下载失败："+e.toString());
                showThreeButtonDialog(e.getMessage(), false);
                setClickEnable(true);
            }
        });
    }

    /**
     * 定义回调
     */
    private UUIDConnCallBack uidConnCallBack = new UUIDConnCallBack() {
        @Override
        public void uuidConnCallBack(String uid, int net_code, int server_code, String message) {
            // Packs the reply into a Bundle and posts it to handlerUidNetParse, so the UI work
            // runs on the handler's thread and not on the network callback's thread.
            Logger.e(String.format("业务网络回调数据：uid=%s netCode=%d serverCode=%d serverMessage=%s", uid, net_code, server_code, message));
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putInt("netCode", net_code);
            bundle.putInt("ServerCode", server_code);
            bundle.putString("ServerMessage", message);
            Message msgWhat = new Message();
            msgWhat.setData(bundle);
            handlerUidNetParse.sendMessage(msgWhat);
        }
    };

    /**
     * 处理网络请求
     *
     */
    private Handler handlerUidNetParse = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler uses the no-argument Handler constructor while the activity is being
            // built, so it runs on that thread's looper, normally the main thread.
            Bundle bundle = msg.getData();
            String uid = bundle.getString("uid");
            int netCode = bundle.getInt("netCode");
            int serverCode = bundle.getInt("ServerCode");
            String serverMessage = bundle.getString("ServerMessage");

            //CFCA组织签名
            if (uid.equalsIgnoreCase("YztApplyCertBefore")) {
                // Only netCode 200 goes on to parsing; any other value, such as 500, re-enables
                // the controls and shows a connection error. Replies with other uids fall through
                // with no action.
                if (netCode == 200) {
                    parseResponse_CFCAOrganizationSignature(uid, serverMessage);
                } else {
                    setClickEnable(true);
                    Logger.e(String.format("%s时通信错误[uid=%s]：netCode=%d", AppConstants.getUidName(uid), uid, netCode));
                    showThreeButtonDialog("连接服务器失败", false);
                }
                return;
            }
        }
    };

    /**
     * 解析组织签名响应，成功后用signvalue进行身份认证
     */
    private void parseResponse_CFCAOrganizationSignature(String uid, String jsonString)
    {
        // A null body on an HTTP 200 reply is treated as a network error and unlocks the controls.
        if (jsonString == null) {
            setClickEnable(true);
            Logger.e(String.format("%s时通信异常[uid=%s]", AppConstants.getUidName(uid), uid));
            showThreeButtonDialog("网络错误，请重试", false);
            return;
        }

        // resultCode and resultMsg are read from the raw reply first. If transTopProtocol rewrites
        // the reply into topProtocol[0], both are read again from the rewritten text.
        int resultCode1 = JSONUtils.JsonGetInt(jsonString, "resultCode");
        String resultMsg1 = JSONUtils.JsonGetString(jsonString, "resultMsg");

        //<editor-fold desc="****Top协议预处理****">
        String[] topProtocol = new String[1];
        boolean result = ExceptionConstants.transTopProtocol(jsonString, topProtocol);
        if (result) {
            Logger.e("转换后的响应报文=" + topProtocol[0]);
            resultCode1 = JSONUtils.JsonGetInt(topProtocol[0], "resultCode");
            resultMsg1 = JSONUtils.JsonGetString(topProtocol[0], "resultMsg");
        }
        //</editor-fold>

        //请求是否正确返回
        if (resultCode1 != 0) {
            // A non-zero resultCode means resultMsg holds readable error text to show; when it is
            // zero, resultMsg holds the encrypted payload.
            setClickEnable(true);
            Logger.e(String.format("%s时返回失败：[uid=%s]%s", AppConstants.getUidName(uid), uid, resultMsg1));
            showThreeButtonDialog(resultMsg1, false);
            return;
        }

        // The decrypted payload is turned into a map and its signature is checked before any field
        // is used; a mismatch stops the flow with a signature error.
        String datas = RequestHelper.decryptValue(resultMsg1);
        Logger.e(String.format("%s时返回的JSON：[uid=%s]%s", AppConstants.getUidName(uid), uid, datas));

        Map<String, String> map1 = RequestHelper.parseJsonToMap(datas);
        boolean isValidity = RequestHelper.verifySign(map1);
        if (!isValidity) {
            setClickEnable(true);
            Logger.e(String.format("%s时签名错误：[uid=%s]", AppConstants.getUidName(uid), uid));
            showThreeButtonDialog("签名错误", false);
            return;
        }

        int code = JSONUtils.JsonGetInt(datas, "code");//这是接口返回的code，0为正确
        String description = JSONUtils.JsonGetString(datas, "description");//这是接口返回的信息，code不为0，则描述为错误信息
        String md5 = JSONUtils.JsonGetString(datas, "md5");
        String responseid = JSONUtils.JsonGetString(datas, "responseid");
        String time = JSONUtils.JsonGetString(datas, "time");

        // A non-zero business code means description carries the error text shown to the user.
        if (code != 0) {
            setClickEnable(true);
            Logger.e(String.format("%s时返回码错误：[uid=%s]%s", AppConstants.getUidName(uid), uid, description));
            showThreeButtonDialog(description, false);
            return;
        }

        // signvalue is the server signature passed to HKEApi for identity authentication.
        String signValue = JSONUtils.JsonGetString(datas, "signvalue");
        Logger.e("服务接口返回签名结果signvalue：" + signValue);

        sendRequestAuthWithServerSign(signValue);
    }

    /**
     * Receives the result of CFCAAuthUtils.cfcaAuth. On error it shows the result's message and
     * unlocks the controls. On success it branches on the certificate count like
     * sendRequestAuthWithServerSign: it opens the list when there is at least one certificate and
     * downloads one otherwise.
     */
    private final CFCAAuthUtils.OnSignCallBack onSignCallBack = new CFCAAuthUtils.OnSignCallBack() {

        @Override
        public void onError(CFCAResult cfcaResult) {
            Logger.e("CFCA身份认证失败(回调)：" + cfcaResult.toString());
            showThreeButtonDialog(cfcaResult.message, false);
            setClickEnable(true);
        }

        @Override
        public void onSuccess(AuthenticateInfo authenticateInfo) {
            Logger.e("CFCA身份认证成功(回调)：" + authenticateInfo.toString());

            int certNum = authenticateInfo.getCertificates().size();
            if(certNum > 0){
                //打开证书列表页
                loadCertificateListActivity();
            }
            else {
                sendRequestDownloadCertificate();
            }
        }
    };


    /**
     * 证书列表页面
     */
    private void loadCertificateListActivity() {
        // Forwards both accounts in the same "params" bundle that getExtraParams reads; this
        // activity then finishes, so going back from the list skips the grant screen.
        Intent intent = new Intent(CertificateGrant.this, CertificateList.class);
        Bundle bundle=new Bundle();
        bundle.putParcelable("mobileAccount",mobileAccount);
        bundle.putParcelable("cardAccount",cardAccount);
        intent.putExtra("params",bundle);

        startActivityForResult(intent, Request_Code_Certificate_List);
        finish();
    }

    /**
     * 证书详情页面
     */
    private void loadCertificateDetailActivity() {
        // Builds the same bundle as the list screen but without a row position; this activity
        // stays open beneath the detail screen.
        Intent intent = new Intent(CertificateGrant.this, CertificateDetail.class);
        Bundle bundle=new Bundle();
        bundle.putParcelable("mobileAccount",mobileAccount);
        bundle.putParcelable("cardAccount",cardAccount);
        intent.putExtra("params",bundle);

        startActivityForResult(intent, Request_Code_Certificate_Detail);
    }

    /**
     * Request codes passed to startActivityForResult, one per target screen.
     */
    private final static int Request_Code_Certificate_List = 1;
    private final static int Request_Code_Certificate_Detail = 2;
}
