/*
 * Shows a web page in a themed dialog that has a title row and a close icon but no confirm
 * controls. The nested Builder gathers the title, URL, close listener and cancel listener.
 * create() then inflates the layout, binds the views into Builder fields, sizes the WebView from
 * the screen height and calls loadProtocol to start the load. showTitle and loadProtocol use views
 * bound in create(), so they work only after it. A non-empty page title replaces the initial
 * header once the page finishes.
 */
package com.allevex.customcontrols;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allevex.json.Logger;
import com.allevex.busimobile.R;
import com.allevex.json.ScreenUtils;

public class ProtocolDialog extends Dialog {

    public ProtocolDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;

        private String title = "";
        private String url = "";
        boolean cancelable = true;

        private LayoutInflater inflater;
        private ProtocolDialog dialog;
        private View contentView;
        private LinearLayout titleLayout;
        private TextView titleView;
        private ImageView closeView;
        private ProgressBar progressBar;
        private WebView webView;

        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnClickListener closeListener;

        /**
         * cancelable is set to true here and no setter in this Builder changes it, so Back cancels
         * these dialogs.
         */
        public Builder(Context context) {
            this.context = context;
            this.cancelable = true;
        }

        public Builder setCloseListener(DialogInterface.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Shows the text as the header for non-empty input and hides the header for null or empty
         * input; titleView must already have been bound by create().
         */
        public void showTitle(String title) {
            if (title != null && title.length() > 0) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }else{
                titleView.setVisibility(View.GONE);
            }
        }

        /**
         * Records the URL and shows the progress bar before loading; the chrome client hides the
         * bar when progress reaches 100.
         */
        public void loadProtocol(String url){
            this.url = url;
            progressBar.setVisibility(View.VISIBLE);
            loadWebPage(this.url);
        }

        @SuppressLint("InflateParams")
        public ProtocolDialog create() {
            // instantiate the dialog with the custom Theme
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            dialog = new ProtocolDialog(context, R.style.SelfDialog);
            contentView = inflater.inflate(R.layout.dialog_protocol_webpage, null);
            dialog.addContentView(contentView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //关联控件
            titleLayout = (LinearLayout)contentView.findViewById(R.id.linearLayoutTitle);
            // The looked-up views are kept in Builder fields because showTitle, loadProtocol and
            // the web callbacks use them after create() returns.
            titleView = (TextView)contentView.findViewById(R.id.textViewProtocolTitle);
            closeView = (ImageView)contentView.findViewById(R.id.imageViewClose);
            progressBar = (ProgressBar)contentView.findViewById(R.id.progressBarLoading);
            webView = (WebView)contentView.findViewById(R.id.webViewProtocol);
            progressBar.setVisibility(View.GONE);

            //根据手机屏幕尺寸设置webView的尺寸
            ViewGroup.LayoutParams layoutParams1 = titleLayout.getLayoutParams();
            ViewGroup.LayoutParams layoutParams2 = webView.getLayoutParams();
            int screenHeight = ScreenUtils.getScreenHeight(context);
            // The height is the screen height minus two sixths of it, using integer division,
            // which leaves about two thirds. For 1920 pixels, 1920 / 6 = 320, times 2 is 640,
            // leaving 1280; for 1921 the division still gives 320, leaving 1281.
            layoutParams2.height = screenHeight-(screenHeight / 6 * 2);
            // The width takes the title row's width value unchanged, so a MATCH_PARENT constant
            // passes through as is.
            layoutParams2.width = layoutParams1.width;
            webView.setLayoutParams(layoutParams2);

            // The default text appears only if setTitle(null) was called, since title starts empty
            // and showTitle hides an empty header.
            if (title == null) { setTitle("温馨提示"); }
            showTitle(title);

            // With no close listener, the close icon gets no handler and tapping it does nothing;
            // otherwise the listener receives the dialog and BUTTON_NEGATIVE.
            if (closeListener != null) {
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            // A null cancel listener is accepted here; Back still cancels the dialog, with nothing
            // notified.
            dialog.setOnCancelListener(cancelListener);

            // Loading begins inside create(), before the caller shows the dialog.
            loadProtocol(url);

            return dialog;
        }


        @SuppressLint("SetJavaScriptEnabled")
        private void loadWebPage(final String webUrl) {
            WebSettings webSettings = webView.getSettings();
            // With no cache, each open fetches the page fresh; JavaScript is enabled for scripted
            // pages.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  //取消缓存
            webSettings.setJavaScriptEnabled(true);  //开启javascript
            Logger.logMessage("正在打开协议链接：webUrl=" + webUrl);
            webView.loadUrl(webUrl);
            // Clicked links stay in this WebView because the override loads the URL itself and
            // returns true. onPageFinished copies a non-empty document title into the header.
            webView.setWebViewClient(new WebViewClient(){
                  @Override  //解决页面点击打开浏览器问题
                  public boolean shouldOverrideUrlLoading(WebView view, String url) {
                      view.loadUrl(url);
                      return true;
                  }
                  public void onPageFinished(WebView view, String url) {
                      super.onPageFinished(view, url);
                      String title = view.getTitle();
                      if (!TextUtils.isEmpty(title)) {
                          showTitle(title);
                      }
                  }
            });
            // Below 100, the bar shows the percentage and each step is logged. At 100, the bar is
            // hidden and completion is logged.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (newProgress==100) {
                        progressBar.setVisibility(View.GONE);
                        Logger.logMessage("协议内容链接打开完成" + webUrl);
                    } else {
                        progressBar.setProgress(newProgress);
                        Logger.logMessage("正在加载协议内容链接..." + Integer.toString(newProgress) + "% " + webUrl);
                    }
                }
            });
        }
    }
}
