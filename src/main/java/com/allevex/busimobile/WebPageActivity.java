/*
 * Shows a web page in a WebView with JavaScript on and caching off, taking its title, URL and two
 * account objects from the "params" intent bundle. onCreate reads the extras first, then builds
 * the toolbar with the passed title and loads the URL. Once the page reports a non-empty title,
 * that title replaces the toolbar text. The accounts are handed to the base class on each resume.
 */
package com.allevex.busimobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevex.json.Logger;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;

/**
 * 浏览器访问页面
 */
public class WebPageActivity extends BaseAppCompatActivity {
    private WebView webView;

    /**
     * Both title and url stay empty when the extras lack them.
     */
    private String title = "";                       // 显示标题
    private String url = "";                         // 要访问的url

    private CardInfo mobileAccount = null;                  // 手机账户

    private OrderInfo cardAccount = null;                   // 银行卡账户

    /**
     * Kept as a field so the WebView callbacks can retitle the toolbar after the page loads.
     */
    AppToolBar toolBar = null;

    /**
     * 显示工具条
     */
    private void setupToolbar(String toolBarTitle) {
        toolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(toolBar);
        toolBar.setMainTitle(toolBarTitle);
        toolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result.
                finish();
            }
        });
    }

    /**
     * 打开网页
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage(final String url) {
        WebSettings webSettings = webView.getSettings();
        // Disables the cache so each open fetches fresh content, and enables JavaScript for the
        // page.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);

        Logger.logMessage("正在打开协议链接：webUrl=" + url);
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            // Keeps every link navigation inside this WebView; returning true marks the navigation
            // as handled here.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A non-empty page title replaces the toolbar title; onReceivedTitle below applies
                // the same rule.
                String title = view.getTitle();
                if (title != null && title.length() > 0) {
                    toolBar.setMainTitle(title);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The logged url is the loadPage parameter captured by this client, so after
                // in-page navigation it still names the first page.
                if (newProgress == 100) {
                    Logger.logMessage("协议内容链接打开完成" + url);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("正在加载协议内容链接...");
                    sb.append(Integer.toString(newProgress));
                    sb.append("% ");
                    sb.append(url);
                    Logger.logMessage(sb.toString());
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title != null && title.length() > 0) {
                    toolBar.setMainTitle(title);
                }
            }
        });
    }

    /**
     * 读取传入的参数
     */
    private void readIntentParams() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("params");
        // Without a "params" bundle, the title and URL stay empty and both accounts stay null.
        if (bundle == null) return;

        if (bundle.containsKey("title")) {
            title = bundle.getString("title");
        }

        if (bundle.containsKey("url")) {
            url = bundle.getString("url");
        }

        if (bundle.containsKey("mobileAccount")) {
            mobileAccount = (CardInfo) bundle.getParcelable("mobileAccount");
        }

        if (bundle.containsKey("cardAccount")) {
            cardAccount = (OrderInfo) bundle.getParcelable("cardAccount");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAccounts(mobileAccount, cardAccount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_page);
        webView = (WebView) findViewById(R.id.webView);

        // Must run before setupToolbar and loadPage, because both of them use title and url.
        readIntentParams();
        setStatusBarColor(Color.parseColor("#ffffff"));

        setupToolbar(title);
        loadPage(url);
    }
}
