/*
 * Shows a web page, such as an agreement, inside a themed dialog and keeps its OK control disabled
 * until the user ticks an agreement checkbox. The nested Builder collects the title, URL,
 * cancelable flag and three listeners through chained setters. create() then inflates the layout,
 * binds its views into Builder fields, wires the click handlers and starts loading the URL.
 * showTitle and loadProtocol use those bound views, so they work only after create() has run. Once
 * loading finishes, a non-empty page title replaces the initial header, and the public checked
 * field tracks the checkbox for any caller that reads it.
 */
package com.allevex.customcontrols;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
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

public class ProtocolConfirmDialog extends Dialog {

    public ProtocolConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;

        private String title = "";
        private String url = "";
        boolean cancelable = true;
        /**
         * Mirrors the agreement checkbox: create() resets it to false and each tap on the choose
         * row flips it, so callers can read it while the dialog is open.
         */
        public boolean checked = false;

        private LayoutInflater inflater;
        private ProtocolConfirmDialog dialog;
        private View contentView;
        private LinearLayout titleLayout;
        private TextView titleView;
        private ImageView closeView;
        private ProgressBar progressBar;
        private WebView webView;
        private LinearLayout chooseLayout;
        private ImageView chooseImage;
        private LinearLayout okLayout;
        private TextView okView;

        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnClickListener exitListener;
        private DialogInterface.OnClickListener okListener;

        /**
         * cancelable is a boxed Boolean, so passing null throws a NullPointerException when it is
         * unboxed into the field.
         */
        public Builder(Context context, Boolean cancelable) {
            this.context = context;
            this.cancelable = cancelable;
        }

        public Builder setExitListener(DialogInterface.OnClickListener exitListener) {
            this.exitListener = exitListener;
            return this;
        }

        public Builder setOkListener(DialogInterface.OnClickListener okListener) {
            this.okListener = okListener;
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
         * Shows the text as the header, or hides the header for null or empty text; titleView is
         * assigned in create(), so calling this earlier throws a NullPointerException.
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
         * Stores the URL and shows the progress bar before starting the load; the chrome client
         * set in loadWebPage hides the bar again when progress reaches 100.
         */
        public void loadProtocol(String url){
            this.url = url;
            progressBar.setVisibility(View.VISIBLE);
            loadWebPage(this.url);
        }

        @SuppressLint("InflateParams")
        public ProtocolConfirmDialog create() {
            // instantiate the dialog with the custom Theme
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            dialog = new ProtocolConfirmDialog(context, R.style.SelfDialog);
            contentView = inflater.inflate(R.layout.dialog_protocol_confirm_webpage, null);
            dialog.addContentView(contentView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //关联控件
            titleLayout = (LinearLayout)contentView.findViewById(R.id.linearLayoutTitle);
            // Each widget is looked up in the freshly inflated view and kept in a Builder field,
            // so the click handlers, showTitle and the web callbacks reach them after create()
            // returns.
            titleView = (TextView)contentView.findViewById(R.id.textViewProtocolTitle);
            closeView = (ImageView)contentView.findViewById(R.id.imageViewClose);
            progressBar = (ProgressBar)contentView.findViewById(R.id.progressBarLoading);
            webView = (WebView)contentView.findViewById(R.id.webViewProtocol);
            chooseLayout = (LinearLayout)contentView.findViewById(R.id.linearLayoutChoose);
            chooseImage = (ImageView)contentView.findViewById(R.id.imageViewChoose);
            okLayout = (LinearLayout)contentView.findViewById(R.id.linearLayoutOk);
            okView = (TextView)contentView.findViewById(R.id.textViewOK);
            // The bar stays hidden until loadProtocol starts a load at the end of create().
            progressBar.setVisibility(View.GONE);

            //根据手机屏幕尺寸设置webView的尺寸
            ViewGroup.LayoutParams layoutParams1 = titleLayout.getLayoutParams();
            ViewGroup.LayoutParams layoutParams2 = webView.getLayoutParams();
            // The WebView height is half the screen height reported by ScreenUtils, truncated to
            // int; on a 1920-pixel screen that is 960. The width copies the title row's width
            // value unchanged, including a MATCH_PARENT or WRAP_CONTENT constant.
            layoutParams2.height = (int)(ScreenUtils.getScreenHeight(context) * 0.5);
            layoutParams2.width = layoutParams1.width;
            webView.setLayoutParams(layoutParams2);

            // title starts as the empty string, so the default text applies only after
            // setTitle(null); an empty title leaves the header hidden.
            if (title == null) { setTitle("温馨提示"); }
            showTitle(title);

            //添加点击事件
            if (exitListener != null) {
                // Without an exit listener the close icon gets no handler, and tapping it does
                // nothing.
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            //选择同意
            chooseImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_choose_false));
            // Each create() starts unchecked with the unchecked icon, whatever checked held
            // before.
            checked = false;
            chooseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When checked, the tap shows the ticked icon, enables okLayout and gives the
                    // OK text its active color; when unchecked, it restores the unchecked icon,
                    // disables okLayout and greys the text.
                    checked = !checked;
                    if (checked) {
                        chooseImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_choose_true_green));
                        okLayout.setEnabled(true);
                        okView.setTextColor(Color.parseColor("#0291D5"));
                    } else {
                        chooseImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_choose_false));
                        okLayout.setEnabled(false);
                        okView.setTextColor(Color.parseColor("#999999"));
                    }
                }
            });
            // Matches the unchecked start state: okLayout stays disabled and grey until the first
            // tap on the choose row.
            okView.setTextColor(Color.parseColor("#999999"));
            okLayout.setEnabled(false);

            // The OK handler sits on okLayout, the same view the checkbox enables and disables,
            // and a disabled view does not run its click listener from touches.
            if (okListener != null)
               okLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the dialog and BUTTON_POSITIVE so the listener can dismiss the
                        // dialog or tell which control fired.
                        okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
               });

            dialog.setContentView(contentView);
            // When cancelable is false, Back does not cancel the dialog, so cancelListener is not
            // reached that way.
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);

            // Loading starts inside create(), before the caller shows the dialog.
            loadProtocol(url);

            return dialog;
        }


        @SuppressLint("SetJavaScriptEnabled")
        private void loadWebPage(final String webUrl) {
            // With the cache off, each open fetches the page again; JavaScript is on for pages
            // that need scripts.
            WebSettings webSettings = webView.getSettings();
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  //取消缓存
            webSettings.setJavaScriptEnabled(true);  //开启javascript
            Logger.logMessage("正在打开协议链接：webUrl=" + webUrl);
            webView.loadUrl(webUrl);
            // The override loads clicked links into this same WebView and returns true to stop the
            // default handling. When a page finishes, a non-empty document title replaces the
            // header text.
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
            // hidden, so a load that never reports 100 leaves it visible.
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
