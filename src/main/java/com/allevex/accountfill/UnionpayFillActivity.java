/*
 * Shows the UnionPay recharge page in a WebView and returns the page's outcome to the caller.
 * onCreate reads the amount from the intent and the accounts from the base class, configures the
 * WebView, and calls loadPayPage. loadPayPage signs and encrypts a NewUnionPayOrder request that
 * carries the amount in cents and the order number, then posts it to the recharge order URL. The
 * page reports back by calling backPageObj.backPage from JavaScript; BackPageBridge maps the
 * returned text to resultCode and messages handler, which calls finishWithResult to return
 * resultCode under "retcode". The toolbar's back action returns the same way, so the caller gets
 * -1 if the page has not reported yet.
 */
package com.allevex.accountfill;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.sdk.core.util.MoneyUtil;
import com.allevex.json.Logger;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.config.url.UrlConfig;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 银联充值界面
 */
public class UnionpayFillActivity extends BaseAppCompatActivity {
    private CardInfo mobileAccount = null;
    private OrderInfo cardAccount = null;
    private PayPasswordInfo payKeyboard = null;
    private PayKeyListener numKeyboard = null;
    private BusiInfo cardBusiInfo = null;//充值的主业务
    /**
     * Kept as a yuan string until loadPayPage converts it to cents.
     */
    private String fillMoney = "0";
    private String remoteUrl = "";

    private WebView webView;


    //自定义的Toolbar,关闭充值结果
    private void setupToolbar(String mainTitle) {//ToolBar
        AppToolBar appToolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(appToolBar);//父类提供的方法
        appToolBar.setMainTitle(mainTitle);
        appToolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }


    @SuppressLint("HandlerLeak")//内存泄漏
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int retCode = resultCode;
                    break;
                default:
                    break;
            }

            finishWithResult();
        }
    };

    /**
     * Starts at -1 and is changed only by backPage; finishWithResult sends its current value.
     */
    private int resultCode = -1;

    //绑定控件
    private void bindViews() {
        webView = (WebView) findViewById(R.id.webView_Main);
    }

    //初始化控件
    private void initViews() {
        bindViews();
    }

    private void readIntentParams() {
        Bundle params = getIntent().getBundleExtra("params");
        if (params == null) {
            return;
        }
        if (params.containsKey("cardBusiInfo")) {
            cardBusiInfo = params.getParcelable("cardBusiInfo");
        }
        // The amount is the text FillInputActivity put under "fillMoney"; when that entry is
        // absent, the screen is asked to finish and fillMoney keeps "0".
        if (params.containsKey("fillMoney")) {
            fillMoney = params.getString("fillMoney");
            Logger.logMessage(String.format("传入的充值金额：%s", fillMoney));
        } else {
            Logger.logMessage(String.format("没有收到传入的充值金额，默认金额为%s", fillMoney));
            finish();
        }
        // onCreate overwrites remoteUrl with the configured recharge order URL, so this value only
        // reaches the log.
        if (params.containsKey("urlRemote")) {
            remoteUrl = params.getString("urlRemote");
            Logger.logMessage(String.format("传入的远程Url=【%s】", remoteUrl));
        }
    }

    private void configureWebSettings() {//配置浏览器
        WebSettings settings = webView.getSettings();
        // JavaScript must stay on for the page to reach backPageObj; caching is off so that each
        // order page is fetched anew.
        settings.setJavaScriptEnabled(true);//Javascript浏览器控制参数
        settings.setBuiltInZoomControls(true);//显示放大缩小，设置出现缩放工具
        settings.setSupportZoom(false);//支持缩放开关
        settings.setUseWideViewPort(false);//设置能够解析的meta value的viewport
        settings.setLoadWithOverviewMode(true);//设置load页面已超出屏幕方式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//WebView不使用缓存
    }

    private void loadPayPage(String urlLocal, String fillMoney) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.logMessage(String.format("加载网页onReceivedError：errorCode=%d description=%s failingUrl=%s", errorCode, description, failingUrl));
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }

            //页面内跳转URL时调用
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.logMessage(String.format("跳转打开URL：%s", url));
                // Logs the hit-test details when the navigation has no hit-test extra or has an
                // unknown hit-test type.
                WebView.HitTestResult result = view.getHitTestResult();
                if (TextUtils.isEmpty(result.getExtra()) || result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    Logger.logWithTag("重定向", "重定向: " + result.getType() + " && EXTRA（）" + result.getExtra() + "------");
                    Logger.logWithTag("重定向", "GetURL: " + view.getUrl() + "\ngetOriginalUrl()" + view.getOriginalUrl());
                    Logger.logWithTag("重定向", "URL: " + url);
                }
                // Schemes other than http and https are handed to whatever app handles them
                // through ACTION_VIEW. A failure, such as no matching app, is caught, and true is
                // returned either way so the WebView does not load the address itself.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);        //重定向重新由其它App去响应这个Uri
                        Logger.logMessage("重定向 startActivity(intent)");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    // http and https addresses are loaded inside this WebView.
                    view.loadUrl(url);
                    return false;
                }
            }
        });
        // JS alert
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        // JS bridge
        webView.addJavascriptInterface(new BackPageBridge(), "backPageObj");
        // load page
        Map<String, String> values = RequestHelper.buildRequestParams("NewUnionPayOrder");
        // The amount text is parsed as yuan and converted to whole cents, so "50.00" gives 50.0
        // yuan and 5000 cents, which formatCents turns into the MerchantOrderAmount text.
        long cents = MoneyUtil.yuanToCents(MoneyUtil.parseYuan(fillMoney));
        String strFillMoney = MoneyUtil.formatCents(cents);
        values.put("MerchantOrderAmount", strFillMoney);
        values.put("BuExtend1", cardAccount.getOrderNo());
        // The signature covers the parameters before "md5" is added, and the encrypted map is
        // turned into a UTF-8 query string that serves as the POST body.
        String sign = RequestHelper.signParams(values);
        values.put("md5", sign);
        Map<String, String> safeValues = RequestHelper.encryptMap(values);
        String postText = RequestHelper.buildQueryString(safeValues, "UTF-8", true);
        if (urlLocal.startsWith("file:///")) {
            webView.loadUrl(urlLocal);
        } else {
            try {
                webView.postUrl(urlLocal, postText.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Logger.logMessage(String.format("银联充值获取指定编码的参数数据时异常：%s", e.toString()));
            }
        }
        Logger.logMessage(String.format("加载充值Url：%s post:%s", urlLocal, postText));
    }

    public class BackPageBridge {
        @JavascriptInterface
        public void backPage(String retCode, String retMsg) {
            Logger.logMessage(String.format("JS返回数据：retCode=[%s] retMsg=[%s]", retCode, retMsg));
            if (retCode != null && retCode.length() > 0) {
                if (retCode.equals("0") || retCode.equals("00")) {
                    resultCode = 0;
                } else if (retCode.length() >= 2) {
                    String subValue = retCode.substring(1, retCode.length());
                    try {
                    if (retCode.toLowerCase().startsWith("u".toLowerCase())) {
                        if ("0".equals(subValue) || "00".equals(subValue)) {
                            resultCode = 0;
                        } else {
                            resultCode = Integer.parseInt(subValue);
                            resultCode = resultCode == 0 ? -1 : resultCode;
                        }
                    } else if (retCode.toLowerCase().startsWith("e".toLowerCase())) {
                        if ("0".equals(subValue) || "00".equals(subValue)) {
                            resultCode = 0;
                        } else {
                            resultCode = Integer.parseInt(subValue);
                            resultCode = resultCode == 0 ? 1 : resultCode;
                        }
                    } else {
                        resultCode = Integer.parseInt(subValue);
                        resultCode = resultCode == 0 ? -1 : resultCode;
                    }
                    } catch (NumberFormatException e) {
                        resultCode = -1;
                    }
                } else {
                    resultCode = -1;
                }
            } else {
                resultCode = -1;
            }
            // Message 1 makes handler close the screen with the code just set.
            handler.sendEmptyMessage(1);
            Logger.logMessage(String.format("JS返回结果:code=%s message=%s resultCode=%d", retCode, retMsg, resultCode));
        }
    }

    /**
     * 返回结果
     */
    private void finishWithResult() {
        // RESULT_OK is sent for every outcome; the caller tells outcomes apart by "retcode", and a
        // retcode of 0 closes the caller's screen too.
        Intent intent = new Intent();
        intent.putExtra("retcode", resultCode);//返回结果存储结果码
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unionpay_fill);
        // readIntentParams runs before setupToolbar so that cardBusiInfo can supply the title, and
        // the accounts are read before loadPayPage, which needs cardAccount's order number.
        readIntentParams();
        setStatusBarColor(Color.parseColor("#ffffff"));
        setupToolbar(cardBusiInfo == null ? "银联充值" : cardBusiInfo.getCurrentName());
        mobileAccount = readMobileAccount();
        cardAccount = readCardAccount();
        initViews();
        configureWebSettings();
        if (remoteUrl != null) {
            remoteUrl.length();
        }
        remoteUrl = String.format("%s", UrlConfig.getRechargeOrderUrl());
        loadPayPage(remoteUrl, fillMoney);

    }

    // 传递数据
    @Override
    protected void onResume() {
        super.onResume();
        setAccounts(mobileAccount, cardAccount);
    }


}
