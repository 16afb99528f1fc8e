/*
 * Shows the app version name and loads a web page from the servlet URL in an embedded WebView.
 * Accounts passed in by the caller are optional; they are kept and handed to the base class on
 * every resume. The page is locked to portrait.
 */
package com.allevex.busimobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.allevex.json.AppUtils;
import com.allevex.json.Logger;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.config.url.UrlConfig;

public class AboutActivity extends BaseAppCompatActivity {
    // 以下几个界面元素通过代码控制
    private TextView versionText;
    private WebView webView;

    /**
     * This holds the address most recently passed to openUrl.
     */
    private String url = "";

    private CardInfo mobileAccount = null;
    private OrderInfo cardAccount = null;

    // 初始化标题栏
    private void setupToolBar(String title) {
        // 初始化标题栏
        AppToolBar toolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(toolBar);
        toolBar.setMainTitle(title);
        toolBar.setLeftTitleClickListener((view) -> {
            finish();
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage(final String webUrl) {
        // With caching off, every open fetches the page again, and JavaScript is enabled for the
        // loaded content.
        WebSettings webSettings = webView.getSettings();
        // 关闭自动缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        Logger.logMessage("正在打开协议链接：webUrl=" + webUrl);

        // 从指定的网址加载页面
        webView.loadUrl(webUrl);
        // Every link the page follows is loaded back into this same WebView, and returning true
        // marks the navigation as handled here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Progress is only logged: 100 means loading has finished, and any other value is logged
        // as a percentage.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    Logger.logMessage("协议内容链接打开完成" + webUrl);
                } else {
                    Logger.logMessage("正在加载协议内容链接..." + Integer.toString(newProgress) + "% " + webUrl);
                }
            }
        });
    }

    // 读取其他页面传递进来的数据
    private void readIntentParams() {
        // Both keys are optional. A missing key leaves that account null, and the null is passed
        // to setAccounts as it is.
        Intent intent = getIntent();
        Bundle params = intent.getBundleExtra("params");
        if (params == null) {
            return;
        }
        // 第一步：拿到手机账户信息
        if (params.containsKey("mobileAccount")) {
            mobileAccount = params.getParcelable("mobileAccount");
        }

        // 第二步：拿到卡账户信息
        if (params.containsKey("cardAccount")) {
            cardAccount = params.getParcelable("cardAccount");
        }
    }

    /**
     * 真正地打开协议链接
     */
    public void openUrl(String url) {
        // The address is stored in the field before it is loaded, so url always reflects the last
        // request.
        this.url = url;
        loadWebPage(this.url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // This only delegates to the base class; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_about);

        setStatusBarColor(Color.parseColor("#ffffff"));
        // 初始化标题栏
        String title = "关于公众通";
        setupToolBar(title);

        // 初始化必要的界面元素
        versionText = (TextView) findViewById(R.id.textViewVersion);
        // webView must be found before openUrl runs, because loadWebPage reads its settings.
        webView = (WebView) findViewById(R.id.webViewAbout);
        // The version name comes from AppUtils and is shown with a "v" prefix.
        String versionNumber = String.format("版本号：v%s", AppUtils.getVersionName(this));
        versionText.setText(versionNumber);

        // 读取其他页面传递进来的数据
        readIntentParams();

        // 打开指定页面
        openUrl(UrlConfig.getServletUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The accounts read from the intent, or null when they are absent, are passed to the base
        // class on every resume.
        setAccounts(mobileAccount, cardAccount);
    }
}
