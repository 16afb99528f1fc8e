/*
 * Builds a modal dialog that shows a web page under an optional title bar, with a close icon and a
 * loading progress bar. The nested Builder stores the title, URL, cancel flag and listeners. Its
 * create() method inflates the layout, sizes the WebView, applies those settings and starts
 * loading. The views are looked up only in create(), so setProtocolTitle and loadWebUrl on the
 * same Builder work only after create() has run. Loading goes through openWebPage, which installs
 * clients that keep link navigation inside the WebView and hide the progress bar once progress
 * reaches 100.
 */
package com.allevex.customcontrols;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.json.ScreenUtils;
import com.allevex.busimobile.R;

public class ProtocolWebViewDialog extends Dialog {

	public ProtocolWebViewDialog(Context context) {
		super(context);
	}

	public ProtocolWebViewDialog(Context context, int theme) {
		super(context, theme);
	}

	protected ProtocolWebViewDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Each create() call makes a new dialog and rebinds the view fields, so later setProtocolTitle
	 * or loadWebUrl calls affect only the most recently created dialog.
	 */
	public static class Builder {

		private String title = "";
		private String webUrl = "";
		/**
		 * Passed to setCancelable in create(); the one-argument constructor leaves it true.
		 */
		boolean allowCancel = true;
		private DialogInterface.OnClickListener closeClickListener;// 关闭按钮点击事件
		private DialogInterface.OnCancelListener onCancelListener;
		private Context context;
		private View layout;
		private LayoutInflater inflater;
		private ProtocolWebViewDialog dialog;

		private LinearLayout linearLayoutTitle;
		private TextView textViewProtocolTitle;
		private ImageView imageViewClose;
		private ProgressBar progressBarLoading;
		private WebView webViewProtocol;

		/**
		 * 构造方法
		 *
		 * @param context
		 */
		public Builder(Context context) {
			this.context = context;
			this.allowCancel = true;
		}

		public Builder(Context context, Boolean allowCancel) {
			this.context = context;
			this.allowCancel = allowCancel;
		}

		/**
		 * 设置标题
		 *
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * 设置标题
		 *
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 设置要加载的网页内容
		 *
		 * @param webUrl
		 * @return
		 */
		public Builder setWebUrl(int webUrl) {
			this.webUrl = (String) context.getText(webUrl);
			return this;
		}

		/**
		 * 设置要加载的网页内容
		 *
		 * @param webUrl
		 * @return
		 */
		public Builder setWebUrl(String webUrl) {
			this.webUrl = webUrl;
			return this;
		}

		/**
		 * 设置WebView背景为透明色
		 * 
		 * @param hexStringColor
		 *            颜色码。#RRGGBB或#AARRGGBB
		 */
		private void setWebViewBackgroundColor(String hexStringColor) {
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
			// the alpha of 0 set on the background afterwards makes it fully transparent whatever
			// alpha the colour string carried.
			webViewProtocol.getSettings().setJavaScriptEnabled(true);
			webViewProtocol.getSettings().setDefaultTextEncodingName("utf-8");
			// 设置为透明
			webViewProtocol.setBackgroundColor(Color.parseColor(hexStringColor));
			webViewProtocol.getBackground().setAlpha(0);
			webViewProtocol.setVisibility(View.VISIBLE);
		}

		/**
		 * 设置“关掉”点击事件
		 *
		 * @param listener
		 * @return
		 */
		public Builder setCloseListener(DialogInterface.OnClickListener listener) {
			this.closeClickListener = listener;
			return this;
		}

		/**
		 * 设置Cancel按钮被点击后，向外界提供监听
		 *
		 * @param onCancelListener
		 * @return
		 */
		public Builder setCancelListener(DialogInterface.OnCancelListener onCancelListener) {
			this.onCancelListener = onCancelListener;
			return this;
		}

		public ProtocolWebViewDialog create() {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new ProtocolWebViewDialog(context, R.style.SelfDialog);
			// 通过LayoutInflater加载dialog自定义内容布局的视图

			layout = inflater.inflate(R.layout.dialog_protocol_webpage, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayoutTitle = (LinearLayout) layout.findViewById(R.id.linearLayoutTitle);
			textViewProtocolTitle = (TextView) layout.findViewById(R.id.textViewProtocolTitle);
			imageViewClose = (ImageView) layout.findViewById(R.id.imageViewClose);
			progressBarLoading = (ProgressBar) layout.findViewById(R.id.progressBarLoading);
			webViewProtocol = (WebView) layout.findViewById(R.id.webViewProtocol);
			// Hidden here and made visible again by the loadWebUrl call at the end of create().
			progressBarLoading.setVisibility(View.GONE);

			ViewGroup.LayoutParams titleLayoutParams = linearLayoutTitle.getLayoutParams();
			ViewGroup.LayoutParams webViewLayoutParams = webViewProtocol.getLayoutParams();
			// The WebView gets the screen height minus two sixths of it, using integer division:
			// for a 1920-pixel screen, 1920 / 6 = 320, times 2 = 640, so the height is 1280. Its
			// width copies whatever the title row's layout params hold.
			int screenHeight = ScreenUtils.getScreenHeight(context);
			webViewLayoutParams.height = screenHeight - screenHeight / 6 * 2;
			webViewLayoutParams.width = titleLayoutParams.width;
			webViewProtocol.setLayoutParams(webViewLayoutParams);
			// The title starts as an empty string, so it is null only after setTitle(null), and
			// then the fallback text is stored and shown. An empty title instead hides the title
			// view in setProtocolTitle.
			if (title == null) {
				setTitle("温馨提示");
			}
			setProtocolTitle(title);

			// The click handler is attached only when a listener was set. It reports
			// BUTTON_NEGATIVE with this dialog and does not dismiss it, so the listener has to do
			// that itself.
			if (closeClickListener != null) {
				imageViewClose.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						closeClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			// 将自定义布局设置给dialog
			dialog.setContentView(layout);
			// With allowCancel false, the back key and outside touches no longer cancel the
			// dialog, so onCancelListener fires only when cancel() is called directly.
			dialog.setCancelable(allowCancel);
			dialog.setOnCancelListener(onCancelListener);

			// Loading starts before the dialog is shown; the caller still has to call show() on
			// the returned dialog.
			loadWebUrl(webUrl);
			return dialog;
		}

		/**
		 * 设置协议标题文字
		 *
		 * @param protocolTitle
		 */
		public void setProtocolTitle(String protocolTitle) {
			// A null or empty title sets the view to GONE, so it takes no space instead of leaving
			// a blank line.
			if (protocolTitle == null || protocolTitle.length() <= 0) {
				textViewProtocolTitle.setVisibility(View.GONE);
			} else {
				textViewProtocolTitle.setVisibility(View.VISIBLE);
				textViewProtocolTitle.setText(protocolTitle);
			}
		}

		/**
		 * 加载web地址，如果当前网页已经有加载内容，则自动替换为新加载的内容
		 *
		 * @param webUrl
		 */
		public void loadWebUrl(String webUrl) {
			// Stores the new URL and shows the progress bar again. openWebPage replaces both
			// clients on each call, so only the newest load's callbacks stay installed.
			this.webUrl = webUrl;
			progressBarLoading.setVisibility(View.VISIBLE);
			openWebPage(this.webUrl);
		}

		/**
		 * 打开网页加载链接
		 *
		 * @param webUrl
		 */
		private void openWebPage(final String webUrl) {

			// Caching is turned off so each load fetches the page from the network.
			WebSettings webSettings = webViewProtocol.getSettings();
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 缓存模式为不读取缓存数据，总是加载网络数据
			webSettings.setJavaScriptEnabled(true); // 支持js

			Logger.e("正在打开协议链接：webUrl=" + webUrl);
			webViewProtocol.loadUrl(webUrl); // 加载网页
			webViewProtocol.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (TextUtils.isEmpty(view.getTitle())) {
					} else {
					}
				}

				// Loading the URL into the same view and returning true keeps every link click
				// inside this WebView instead of handing it to an external browser.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 默认只能由自己设置跳转后的页面，否则由系统自动调用浏览器
					view.loadUrl(url);
					return true;
				}
			});
			// 网页加载进度的实时监听
			webViewProtocol.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// Any value below 100 updates the bar, and exactly 100 hides it until the next
					// loadWebUrl makes it visible again.
					if (newProgress != 100) {
						progressBarLoading.setProgress(newProgress);
						Logger.e("正在加载协议内容链接..." + Integer.toString(newProgress) + "% " + webUrl);
					} else {
						progressBarLoading.setVisibility(View.GONE);
						Logger.e("协议内容链接打开完成" + webUrl);
					}
				};
			});
		}
	}
}
