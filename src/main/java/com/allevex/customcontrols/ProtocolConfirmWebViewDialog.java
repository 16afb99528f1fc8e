/*
 * Shows a modal agreement dialog with a web page, an agree checkbox row, a confirm row and a close
 * icon. The nested Builder stores the title, URL and listeners from chained setters. create()
 * inflates the layout, finds the views, sizes the WebView, wires the clicks and finally loads the
 * page, so the view fields are null until it has run. The confirm row starts disabled and only the
 * checkbox row can enable it; the OK text inside the row merely changes color. During loading, a
 * WebViewClient keeps navigation in the view and adopts the page title, and a WebChromeClient
 * updates the progress bar.
 */
package com.allevex.customcontrols;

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

import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.json.ScreenUtils;
import com.allevex.busimobile.R;

/**
 * 协议确认框
 */
public class ProtocolConfirmWebViewDialog extends Dialog {

	public ProtocolConfirmWebViewDialog(Context context) {
		super(context);
	}

	public ProtocolConfirmWebViewDialog(Context context, int theme) {
		super(context, theme);
	}

	protected ProtocolConfirmWebViewDialog(Context context,
										   boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public static class Builder {
		private Context context;
		private String title;

		private ImageView imageViewClose;
		private TextView textViewProtocolTitle;
		private ProgressBar progressBarLoading;
		private WebView webViewProtocol;
		/**是否允许用户关闭，用于控制是否响应BACK监听*/
		boolean allowCancel;

		private String webUrl;
		private OnClickListener closeClickListener;
		private OnClickListener okClickListener;
		private OnCancelListener onCancelListener;

		/**用户是否同意协议*/
		public boolean isAgreeProtocol;
		private LinearLayout linearLayoutChoose;
		private ImageView imageViewChoose;
		private TextView textViewOK;
		private View layout;

		LayoutInflater inflater;
		/**
		 * The most recently built dialog. Listeners use the final copy made in create(), so a
		 * later create() call does not redirect them.
		 */
		ProtocolConfirmWebViewDialog dialog;
		private LinearLayout linearLayoutOk;
		private LinearLayout linearLayoutTitle;

		public Builder(Context context) {
			title = "";
			webUrl = "";
			isAgreeProtocol = false;
			this.context = context;
			this.allowCancel = true;
		}

		/**
		 * Unboxing the Boolean means a null argument throws a NullPointerException here.
		 */
		public Builder(Context context, Boolean allowCancel) {
			title = "";
			webUrl = "";
			isAgreeProtocol = false;
			this.context = context;
			this.allowCancel = allowCancel;
		}

		public Builder setTitle(int titleId) {
			this.title = (String) context.getText(titleId);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setWebUrl(int urlId) {
			this.webUrl = (String) context.getText(urlId);
			return this;
		}

		public Builder setWebUrl(String url) {
			this.webUrl = url;
			return this;
		}

		/**
		 * 将整个网页的背景色设置“透明色”
		 */
		private void setWebViewBackgroundColor(String colorStr) {
			// 启用JavaScript
			webViewProtocol.getSettings().setJavaScriptEnabled(true);
			webViewProtocol.getSettings().setDefaultTextEncodingName("utf-8");
			webViewProtocol.setBackgroundColor(Color.parseColor(colorStr));
			// 将webview设置为透明
			webViewProtocol.getBackground().setAlpha(0);
			webViewProtocol.setVisibility(View.VISIBLE);
		}

		public Builder setCloseListener(OnClickListener listener) {
			this.closeClickListener = listener;
			return this;
		}

		public Builder setOkListener(OnClickListener listener) {
			this.okClickListener = listener;
			return this;
		}

		public Builder setCancelListener(OnCancelListener listener) {
			this.onCancelListener = listener;
			return this;
		}

		public ProtocolConfirmWebViewDialog create() {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			dialog = new ProtocolConfirmWebViewDialog(context, R.style.SelfDialog);
			layout = inflater.inflate(R.layout.dialog_protocol_confirm_webpage, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			linearLayoutTitle = (LinearLayout) layout.findViewById(R.id.linearLayoutTitle);
			textViewProtocolTitle = (TextView) layout.findViewById(R.id.textViewProtocolTitle);
			imageViewClose = (ImageView) layout.findViewById(R.id.imageViewClose);
			progressBarLoading = (ProgressBar)layout.findViewById(R.id.progressBarLoading);
			webViewProtocol = (WebView) layout.findViewById(R.id.webViewProtocol);
			linearLayoutChoose = (LinearLayout) layout.findViewById(R.id.linearLayoutChoose);
			imageViewChoose = (ImageView) layout.findViewById(R.id.imageViewChoose);
			linearLayoutOk = (LinearLayout) layout.findViewById(R.id.linearLayoutOk);
			textViewOK = (TextView) layout.findViewById(R.id.textViewOK);
			// Final copies let the anonymous listeners below reach these objects. Each listener
			// stays bound to the dialog and views of the create() call that made it.
			final ProtocolConfirmWebViewDialog shownDialog = dialog;
			final ImageView chooseView = imageViewChoose;
			final LinearLayout okRow = linearLayoutOk;
			final TextView okText = textViewOK;

			progressBarLoading.setVisibility(View.GONE);
			ViewGroup.LayoutParams lpTitle = linearLayoutTitle.getLayoutParams();
			ViewGroup.LayoutParams lpWeb = webViewProtocol.getLayoutParams();
			// Half of what ScreenUtils.getScreenHeight returns, truncated: 1280 gives 640.
			lpWeb.height = (int) (ScreenUtils.getScreenHeight(context) * 0.5);
			// Takes the title bar's declared layout width, possibly a MATCH_PARENT or WRAP_CONTENT
			// constant, rather than its measured size.
			lpWeb.width = lpTitle.width;// 与标题栏保持同等宽度
			webViewProtocol.setLayoutParams(lpWeb);

			// The title is null only if setTitle(null) was called, because both constructors set
			// "". An empty title hides the title view.
			if(title == null)setTitle("温馨提示");
			setProtocolTitle(title);
			// Without a close listener the close icon does nothing when tapped.
			if (closeClickListener != null) {
				imageViewClose.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						closeClickListener.onClick(shownDialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}

			//单选框
			imageViewChoose.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_choose_false));// 默认未选中
			isAgreeProtocol = false;
			linearLayoutChoose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The confirm row's enabled state decides everything. Each tap inverts it, and
					// isAgreeProtocol, the check icon and the OK text color all follow from the
					// new value.
					isAgreeProtocol = !okRow.isEnabled();
					if (isAgreeProtocol) {
						chooseView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_choose_true_green));
						okRow.setEnabled(true);
						okText.setTextColor(Color.parseColor("#0291D5"));
					} else {
						chooseView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_choose_false));
						okRow.setEnabled(false);
						okText.setTextColor(Color.parseColor("#999999"));
					}
				}
			});
			textViewOK.setTextColor(Color.parseColor("#999999"));
			// The row starts disabled. A disabled view does not deliver clicks, so okClickListener
			// can fire only after the checkbox is ticked.
			linearLayoutOk.setEnabled(false);

			if (okClickListener != null) {
				// Listens on the whole row rather than on the text, so the enabled state set by
				// the checkbox is what gates it.
				linearLayoutOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						okClickListener.onClick(shownDialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}

			dialog.setContentView(layout);
			// 控制用户是否能通过返回键等方式关闭此对话框
			dialog.setCancelable(allowCancel);
			dialog.setOnCancelListener(onCancelListener);// 触发返回键等行为时的回调
			// 加载页面
			this.loadWebUrl(webUrl);
			return dialog;
		}

		/**
		 * 设置标题
		 */
		public void setProtocolTitle(String sTitle) {
			// Null or empty hides the title view. Called from create() with the builder title and
			// from onPageFinished with the page title.
			if (sTitle != null && sTitle.length() > 0) {
				textViewProtocolTitle.setVisibility(View.VISIBLE);
				textViewProtocolTitle.setText(sTitle);
			} else {
				textViewProtocolTitle.setVisibility(View.GONE);
			}
		}

		/**
		 * Can be called again after create() to show a different page, but not before, because the
		 * views are found only in create(). It shows the progress bar that onProgressChanged hides
		 * at 100.
		 */
		public void loadWebUrl(String sWebUrl) {
			// 加载页面
			this.webUrl = sWebUrl;
			progressBarLoading.setVisibility(View.VISIBLE);
			openWebPage(this.webUrl);
		}

		/**
		 * 打开协议页面
		 * @param webUrl 协议网址
		 */
		private void openWebPage(final String webUrl) {
			WebSettings webSettings = webViewProtocol.getSettings();
			// LOAD_NO_CACHE makes the page load from the network each time rather than from the
			// cache.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setJavaScriptEnabled(true);

			Logger.e("正在打开协议链接：webUrl=" + webUrl);
			webViewProtocol.loadUrl(webUrl);
			webViewProtocol.setWebViewClient(new WebViewClient() {// 复写shouldOverrideUrlLoading()方法，使得打开网页时不调用系统浏览器，
				// 而是在本WebView中显示
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true after loading the URL here keeps every followed link inside
					// this WebView.
					view.loadUrl(url);
					return true;
				}

				/**
				 * 页面加载完成后用网页标题更新对话框标题
				 */
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					String sPageTitle = view.getTitle();
					// A page without a title leaves the dialog title as the builder set it.
					if (!TextUtils.isEmpty(sPageTitle)) {
						setProtocolTitle(sPageTitle);
					}
				}

			});
			webViewProtocol.setWebChromeClient(new WebChromeClient() {// 设置进度条显示
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// Any value below 100 moves the bar, and 100 hides it until the next
					// loadWebUrl call shows it again.
					if (newProgress == 100) {
						// 网页加载完成
						progressBarLoading.setVisibility(View.GONE);
						Logger.e("协议内容链接打开完成" + webUrl);
					} else {
						// 加载中
						progressBarLoading.setProgress(newProgress);// 设置进度值
						Logger.e("正在加载协议内容链接..." + Integer.toString(newProgress) + "% " + webUrl);

					}
				}
			});

		}


	}
}
