/*
 * Shows a web page in a themed dialog with an agreement checkbox, an OK text that stays disabled
 * until the box is ticked, and two ways out: the close icon and an exit text. The nested Builder
 * collects the title, URL, cancelable flag and listeners. create() then inflates the layout, binds
 * the views into Builder fields, wires the handlers and starts the load through loadProtocol. Both
 * exit controls report to the single exit listener with BUTTON_NEGATIVE, and OK reports
 * BUTTON_POSITIVE. showTitle and loadProtocol need the views bound in create().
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

public class ProtocolExitDialog extends Dialog {
    public ProtocolExitDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;

        private String title = "";
        private String url = "";
        boolean cancelable = true;
        /**
         * Tracks the checkbox: create() resets it to false and each tap on the choose row flips
         * it, so callers can read the user's choice while the dialog is open.
         */
        public boolean checked = false;

        private LayoutInflater inflater;
        private ProtocolExitDialog dialog;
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
        private TextView exitView;

        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnClickListener exitListener;
        private DialogInterface.OnClickListener okListener;

        /**
         * The boxed Boolean is unboxed into the field, so passing null throws a
         * NullPointerException.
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
         * Sets and shows the header for non-empty text and hides it for null or empty text;
         * titleView is null until create() runs.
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
         * Stores the URL and makes the progress bar visible before loading; the bar is hidden
         * again when progress reaches 100.
         */
        public void loadProtocol(String url){
            this.url = url;
            progressBar.setVisibility(View.VISIBLE);
            loadWebPage(this.url);
        }

        @SuppressLint("InflateParams")
        public ProtocolExitDialog create() {
            // instantiate the dialog with the custom Theme
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            dialog = new ProtocolExitDialog(context, R.style.SelfDialog);
            contentView = inflater.inflate(R.layout.dialog_protocol_confirm_exit_webpage, null);
            dialog.addContentView(contentView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //关联控件
            titleLayout = (LinearLayout)contentView.findViewById(R.id.linearLayoutTitle);
            // The views are stored in Builder fields because the handlers, showTitle and the web
            // callbacks use them after create() returns; exitView is the extra exit text this
            // layout adds.
            titleView = (TextView)contentView.findViewById(R.id.textViewProtocolTitle);
            closeView = (ImageView)contentView.findViewById(R.id.imageViewClose);
            progressBar = (ProgressBar)contentView.findViewById(R.id.progressBarLoading);
            webView = (WebView)contentView.findViewById(R.id.webViewProtocol);
            chooseLayout = (LinearLayout)contentView.findViewById(R.id.linearLayoutChoose);
            chooseImage = (ImageView)contentView.findViewById(R.id.imageViewChoose);
            okLayout = (LinearLayout)contentView.findViewById(R.id.linearLayoutOk);
            okView = (TextView)contentView.findViewById(R.id.textViewOK);
            exitView = (TextView)contentView.findViewById(R.id.textViewExit);
            // The bar stays hidden until loadProtocol runs at the end of create().
            progressBar.setVisibility(View.GONE);

            //根据手机屏幕尺寸设置webView的尺寸
            ViewGroup.LayoutParams layoutParams1 = titleLayout.getLayoutParams();
            ViewGroup.LayoutParams layoutParams2 = webView.getLayoutParams();
            // The WebView height is half the screen height from ScreenUtils, cast to int, so 1920
            // pixels gives 960. The width copies the title row's width value as is, constants
            // included.
            layoutParams2.height = (int)(ScreenUtils.getScreenHeight(context) * 0.5);
            layoutParams2.width = layoutParams1.width;
            webView.setLayoutParams(layoutParams2);

            // title defaults to the empty string, so the default text appears only after
            // setTitle(null); an empty title hides the header.
            if (title == null) { setTitle("温馨提示"); }
            showTitle(title);

            //添加点击事件
            if (exitListener != null) {
                // Both the close icon and the exit text call the same listener with
                // BUTTON_NEGATIVE. Without an exit listener, neither control gets a handler.
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
                exitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            //选择同意
            chooseImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_choose_false));
            // Every create() starts unchecked with the unchecked icon, overriding any earlier
            // value of checked.
            checked = false;
            chooseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle enables okView itself rather than a surrounding layout. When
                    // checked, it shows the ticked icon and the active color; when unchecked, it
                    // shows the unchecked icon and grey.
                    checked = !checked;
                    if (checked) {
                        chooseImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_choose_true_green));
                        okView.setEnabled(true);
                        okView.setTextColor(Color.parseColor("#0291D5"));
                    } else {
                        chooseImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_choose_false));
                        okView.setEnabled(false);
                        okView.setTextColor(Color.parseColor("#999999"));
                    }
                }
            });
            // Initial state matches unchecked: the OK text is grey and disabled until the first
            // tap on the choose row.
            okView.setTextColor(Color.parseColor("#999999"));
            okView.setEnabled(false);

            // The OK handler is on okView, the view the checkbox enables, and a disabled view does
            // not run its click listener from touches. Without an OK listener, ticking the box
            // enables a control that does nothing.
            if (okListener != null) {
                okView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            dialog.setContentView(contentView);
            // With cancelable false, Back does not cancel the dialog, so the exit controls are the
            // way out.
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);

            // The load starts during create(), before the caller shows the dialog.
            loadProtocol(url);

            return dialog;
        }


        @SuppressLint("SetJavaScriptEnabled")
        private void loadWebPage(final String webUrl) {
            WebSettings webSettings = webView.getSettings();
            // Caching is off so the page is fetched again each time; JavaScript is enabled for
            // scripted pages.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  //取消缓存
            webSettings.setJavaScriptEnabled(true);  //开启javascript
            Logger.logMessage("正在打开协议链接：webUrl=" + webUrl);
            webView.loadUrl(webUrl);
            // The override loads clicked links itself and returns true, keeping navigation inside
            // this WebView. On finish, a non-empty page title replaces the header.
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

            // Progress below 100 updates the bar and is logged; reaching 100 hides the bar and
            // logs completion.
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
