/*
 * Shows a protocol page in a WebView with JavaScript on and caching off, sized against the screen
 * height. onCreate binds the title row and the WebView and sets the WebView's height and width. It
 * then passes UrlConfig.getLogUrl() to setUrl, which stores the address and loads it. setUrl is
 * public, so it can load another address after creation.
 */
package com.allevex.busimobile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.allevex.json.Logger;
import com.allevex.json.ScreenUtils;
import com.allevex.config.url.UrlConfig;

public class WebPageProtpcolCheckActivity extends AppCompatActivity {
    //参数内容
    private String url = "";                   //请求的url地址

    /**
     * Bound in bindViews; every other method uses it after onCreate has run.
     */
    private WebView protocolWebView = null;//显示网页的控件
    private LinearLayout titleLayout = null;
    /**
     * 打开网页
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadProtocolPage(final String url) {
        WebSettings webSettings = protocolWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);

        Logger.logMessage("正在打开协议链接：webUrl=" + url);
        protocolWebView.loadUrl(url);

        protocolWebView.setWebViewClient(new WebViewClient() {
            // Keeps every link navigation inside this WebView instead of handing it elsewhere.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                TextUtils.isEmpty(view.getTitle());
            }
        });

        protocolWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The logged url is the loadProtocolPage parameter captured here, not the address
                // of a later navigation.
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
        });
    }

    private void bindViews()
    {
        titleLayout = (LinearLayout) findViewById(R.id.linearLayoutTitle);
        protocolWebView = (WebView) findViewById(R.id.webViewProtocol);
    }
    /**
     * Stores the address and reconfigures the WebView before loading it, so each call resets the
     * settings and clients.
     */
    public void setUrl(String webUrl)
    {
        url = webUrl;
        loadProtocolPage(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_page_protpcol_check);
        bindViews();

        ViewGroup.LayoutParams title_lp = titleLayout.getLayoutParams();
        ViewGroup.LayoutParams lp = protocolWebView.getLayoutParams();//协议内容显示区域的宽度和标题宽度一致
        int screen_hight = ScreenUtils.getScreenHeight(this);
        // Height is the screen minus a quarter, using integer division: a 1920 pixel screen gives
        // 1920 / 8 * 2 = 480 and a height of 1440.
        lp.height = screen_hight - screen_hight / 8 * 2;
        // Copies the title row's layout width value, which can be a size or a constant such as
        // MATCH_PARENT.
        lp.width = title_lp.width;
        protocolWebView.setLayoutParams(lp);

        setUrl(UrlConfig.getLogUrl());
    }
}
