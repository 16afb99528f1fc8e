/*
 * Runs the phone-account login screen, which offers password login through a secure keyboard and
 * SMS-code login, and hands every server reply to a handler on the main thread. Startup is
 * chained: permissions are requested, each permission result calls initSecurityKit, and that
 * method loads device configuration and starts a KeyInitializer whose success posts
 * checkRegisterTask. The registration check keeps the form disabled until its reply succeeds.
 * Password login, code login and code sending share loginCallback and loginHandler, and the shared
 * requestType field picks which response handler runs. Successful logins fill the shared
 * mobileAccount and pass it to the home page; the register, forgot-password and set-password
 * screens report back through onActivityResult.
 */
package com.allevex.busimobile;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.Guideline;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.sdk.core.util.NumberParser;
import com.allevex.net.AsyncHttp;
import com.allevex.net.HttpCallback;
import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.json.PermissionUtils;
import com.allevex.json.ScreenUtils;
import com.allevex.helper.AppConfigLoader;
import com.allevex.helper.KeyInitializer;
import com.allevex.time.DateUtils;
import com.allevex.json.TextStyleUtils;
import com.allevex.model.CardInfo;
import com.allevex.model.IntentExtras;
import com.allevex.model.ProtocolParser;
import com.allevex.model.ServiceCodes;
import com.allevex.config.url.UrlConfig;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.usafe.SafeInputView;
import com.allevex.keyboard.usafe.SafeKeyboardView;
import com.allevex.ui.SoftKeyboardObserver;
import com.allevex.ui.ToastUtil;

import java.util.Map;
import java.util.UUID;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机账户登录页面 - 支持账号密码登录和验证码登录双模式
 * 
 * 功能特性：
 * 1. 账号密码登录（使用SafeKeyboardView安全键盘）
 * 2. 验证码登录
 *    - 发送短信验证码（获取验证码按钮，倒计时）
 *    - 验证码登录（用户输入验证码登录）
 * 3. 手机号注册检查
 * 4. 权限申请
 * 5. 软键盘显示/隐藏监听（调整背景大小）
 */
public class MobileAccountLoginActivity extends BaseAppCompatActivity {
	// 顶部辅助线（用于按键盘状态调整背景高度）
	private Guideline headGuideline;
	
	// 版本提示文本
	private TextView versionText;
	
	private float guidelineRatio = 0.3F;
	
	// 标记系统软键盘是否已显示
	private boolean keyboardShown = false;
	
	// 控件绑定变量
	private EditText accountMobileEdit, authMobileEdit;  // 账号密码登录的手机号输入框、验证码登录的手机号输入框
	private SafeInputView passwordInput;  // 密码安全输入框
	private SafeKeyboardView keyboardView;  // 安全键盘视图
	private Button loginButton, authLoginButton;  // 登录按钮：账号密码登录、验证码登录
	private TextView registerText, forgetPasswordText;  // 新用户注册、忘记密码
	private EditText authCodeEdit;  // 验证码输入框
	private TextView requestCodeText;  // 获取验证码按钮
	private ImageView accountClearImage, passwordClearImage, authMobileClearImage;  // 清空按钮
	
	/**
	 * 验证码登录流程：
	 * 1. 获取验证码：发送短信请求（requestType = 17），requestCodeText 开始倒计时 sendAuthCode
	 * 2. 输入六位验证码后 authLoginButton 可用
	 * 3. 验证码登录（requestType = 18）loginWithAuthCode
	 * 4. 解析返回数据，失败时提示，成功后进入首页 openHomePage
	 */
	// 倒计时Handler（用于处理验证码发送计时）
	private Handler countdownHandler = new Handler();
	// 短信发送失败标记
	private boolean codeSendFailed = false;
	// 重试Handler（用于处理账户注册检查重试）
	private Handler retryHandler = new Handler();
	// 手机账户信息
	private CardInfo mobileAccount = new CardInfo();
	
	// 请求类型标记，用于区分不同的业务请求
	private int requestType = 0;
	// 请求类型：请求码
	private static final int REQ_SEND_AUTH_CODE = 17,  // 发送短信验证码
			REQ_AUTH_CODE_LOGON = 18,   // 验证码登录
			REQ_ACCOUNT_LOGON = 16,     // 账号密码登录
			REQ_CHECK_REG = 19;         // 查询手机号是否注册

	
	/**
	 * 切换登录方式的视图
	 * view定义 ： 1 账号密码登录， 2 验证码登录
	 */
	private void isLightColor(int view) {
		// Only 1 and 2 change anything; any other value leaves both panels as they are. Each
		// branch shows one panel with its pointer and white tab text, and hides the other panel
		// with its tab text dimmed.
		switch (view) {
		case 1:
			findViewById(R.id.linearLayoutAccLogin).setVisibility(View.VISIBLE);
			findViewById(R.id.imageViewPointerLeft).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textViewAccLogin)).setTextColor(Color.WHITE );
			findViewById(R.id.linearLayoutAuthCode).setVisibility(View.GONE);
			findViewById(R.id.imageViewPointerRight).setVisibility(View.GONE);
			((TextView) findViewById(R.id.textViewAuthCodeLogin)).setTextColor(Color.parseColor("#F5F5F5"));
			
			break;
		case 2:
			findViewById(R.id.linearLayoutAccLogin).setVisibility(View.GONE);
			findViewById(R.id.imageViewPointerLeft).setVisibility(View.GONE);
			((TextView) findViewById(R.id.textViewAccLogin)).setTextColor(Color.parseColor("#F5F5F5"));
			// Closing the secure keyboard here keeps it from staying open over the hidden password
			// panel. Its close callback then restores the large background after 500 ms, unless
			// the system keyboard is up.
			if (keyboardView != null) {
				keyboardView.hide();// 隐藏安全键盘。
			}
			findViewById(R.id.linearLayoutAuthCode).setVisibility(View.VISIBLE);
			findViewById(R.id.imageViewPointerRight).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textViewAuthCodeLogin)).setTextColor(Color.WHITE );

			break;		
		}
	}


	
	/**
	 * 处理账户密码登录的响应数据
	 * 解析返回的登录数据，成功时保存登录信息并进入首页，失败时显示错误提示
	 * 
	 * @param responseBody 服务器返回的响应体JSON字符串
	 */
	private void handleLoginResponse(String responseBody) {
		// A null body means there is no usable reply, so the method only shows a toast.
		// loginHandler still re-binds the keyboard and re-enables the form afterwards.
		if (responseBody == null) {
			ToastUtil.showToast("通信异常");
			return;
		}
		// 错误码
		int resultCode = JsonUtils.getIntFromJsonText(responseBody, "resultCode");
		// 错误描述
		String refMessage = JsonUtils.getStringFromJsonText(responseBody, "resultMsg");
		 
		// The outer fields are read first and then replaced when ProtocolParser can convert the
		// body, so a body in either form yields resultCode and resultMsg. refResultText is a
		// one-slot array that the parser fills and that is read after the call.
		String[] refResultText = new String[1];
		if (ProtocolParser.parseResult(responseBody, refResultText)) {
			Logger.logMessage("转换后的响应报文=" + refResultText[0]);
			resultCode = JsonUtils.getIntFromJsonText(refResultText[0], "resultCode");
			refMessage = JsonUtils.getStringFromJsonText(refResultText[0], "resultMsg");
		}
		// On resultCode 0, resultMsg holds the encrypted payload. It is decrypted, turned into a
		// map and signature-checked before any field is read from it.
		if (resultCode == 0) {
			String decryptedJson = RequestHelper.decryptValue(refMessage);
			Logger.logMessage("手机账户登录返回的JSON已解密");
			if (!RequestHelper.verifySign(RequestHelper.parseJsonToMap(decryptedJson))) {
				ToastUtil.showToast("签名错误");
				return;
			}
			// 服务器端错误码
			int serverCode = JsonUtils.getIntFromJsonText(decryptedJson, "code");
			// 服务器端错误描述
			String serverMessage = JsonUtils.getStringFromJsonText(decryptedJson, "description");
			String md5 = JsonUtils.getStringFromJsonText(decryptedJson, "md5");
			String responseid = JsonUtils.getStringFromJsonText(decryptedJson, "responseid");
			String time = JsonUtils.getStringFromJsonText(decryptedJson, "time");
			String openid = JsonUtils.getStringFromJsonText(decryptedJson, "strAppOpenID");
			String pinexpire = JsonUtils.getStringFromJsonText(decryptedJson, "strPinExpire");
			String accocert = JsonUtils.getStringFromJsonText(decryptedJson, "strAccoCert");
			int certValidTime = NumberParser.safeParseInt(JsonUtils.getStringFromJsonText(decryptedJson, "strAccoCertValidTime")); 
			// A nonzero inner code leads to one of three outcomes. Code 1021 moves the user to the
			// code-login tab, code 1007 shows a dialog whose OK button clears the password, and
			// any other code shows the server description and clears the password at once.
			if (serverCode != 0) {
				// 登录失败
				Logger.logMessage("错误码：" + serverCode);
				
				if (serverCode == 1021) { // 手机号未注册，提示使用验证码登录
					
					ToastUtil.showToast("您的手机号尚未注册，可使用验证码快速登录");
					
					// 切换到验证码登录标签
					isLightColor(2);
					Logger.logMessage("手机账户未注册，跳转到验证码登录");
				} else if (serverCode == 1007) {// 账号或密码错误，清空密码
					ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(MobileAccountLoginActivity.this, true);
					builder.setTitle("温馨提示");
					builder.setMessage("账号或密码错误");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									passwordInput.clearText();
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					// 提示信息
					ToastUtil.showToast(serverMessage);
					passwordInput.clearText();
				}
			} else {
				// 登录成功
				mobileAccount.setCardName(openid);
				mobileAccount.setBankName(pinexpire);
				mobileAccount.setCardType(accocert);
				mobileAccount.setCardStatus(certValidTime);
				Logger.logMessage("手机账户登录成功");
				openHomePage(mobileAccount);
			}
		} else {
			// A nonzero outer resultCode shows its resultMsg directly, without decrypting
			// anything.
			ToastUtil.showToast(refMessage);
			Logger.logMessage("手机账户登录返回失败：" + refMessage);
		}
	}
 
	
	/**
	 * 处理应用校验--检查手机账户是否注册的响应
	 * 校验签名和返回码，失败时弹出提示对话框，成功时启用表单
	 * 
	 * @param transactionId 网络请求 uuid
	 * @param responseBody 响应数据
	 */
	private void handleRegisterCheckResponse(String transactionId, String responseBody) {
		// Unlike the login handlers, failures here go through showDialog with status true.
		// Dismissing that dialog schedules another registration check after one second, and the
		// form stays disabled until a check succeeds.
		if (responseBody == null) {
			showDialog("通信异常", true, true);
			Logger.logMessage(String.format("应用校验--检查手机账户是否注册时通信异常[uid=%s]",transactionId));
			return;
		}
		// 错误码
		int resultCode = JsonUtils.getIntFromJsonText(responseBody, "resultCode");
		// 错误描述
		String refMessage = JsonUtils.getStringFromJsonText(responseBody, "resultMsg");

		String[] refResultText = new String[1];
		if (ProtocolParser.parseResult(responseBody, refResultText)) {
			Logger.logMessage("转换后的响应报文=" + refResultText[0]);
			resultCode = JsonUtils.getIntFromJsonText(refResultText[0], "resultCode");
			refMessage = JsonUtils.getStringFromJsonText(refResultText[0], "resultMsg");
		}
		// 60014 is the only nonzero result that does not return here. It queues a dialog whose
		// dismissal finishes the activity, and the reply is still decrypted and checked below, so
		// a second dialog can follow.
		if (resultCode != 0) {
			if (resultCode != 60014) {
				showDialog(refMessage, true, true);
				Logger.logMessage(String.format("应用校验--检查手机账户是否注册时返回失败：[uid=%s]%s", transactionId, refMessage));
				return;
			}
			// 60014 时关闭页面，仍继续解析返回内容
			showDialog("应用校验错误", false, true);
		}

		String decryptedJson = RequestHelper.decryptValue(refMessage);
		Logger.logMessage("应用校验--检查手机账户是否注册返回的JSON："+ decryptedJson);
		if (!RequestHelper.verifySign(RequestHelper.parseJsonToMap(decryptedJson))) {
			showDialog("签名错误", true, true);
			Logger.logMessage(String.format("应用校验--检查手机账户是否注册时签名错误[uid=%s]",transactionId));
			return;
		}
		// 服务器端错误码
		int serverCode = JsonUtils.getIntFromJsonText(decryptedJson, "code");
		// 服务器端错误描述
		String serverMessage = JsonUtils.getStringFromJsonText(decryptedJson, "description");
		String md5 = JsonUtils.getStringFromJsonText(decryptedJson, "md5");
		String responseid = JsonUtils.getStringFromJsonText(decryptedJson, "responseid");
		String time = JsonUtils.getStringFromJsonText(decryptedJson, "time");

		// If the inner code is nonzero after a 60014 result, the dialog closes the page; otherwise
		// the server description is shown with a retry. Only inner code 0 re-enables the form,
		// which then recomputes both login buttons from the current input.
		if (serverCode != 0) {
			if (resultCode == 60014) {
				showDialog("应用校验错误", false, true); // 关闭页面
			} else {
				showDialog(serverMessage, true, true);
			}
			Logger.logMessage(String.format("应用校验--检查手机账户是否注册时返回失败[uid=%s][code=%d]%s", transactionId, serverCode,serverMessage));
		} else {
			// 应用校验通过
			Logger.logMessage("应用校验--检查手机账户是否注册查询成功");
			setFormEnabled(true);
		}
	}
	
	/**
	 * 显示提示对话框
	 * 根据参数决定重试应用校验还是关闭页面
	 * 
	 * @param message 提示信息
	 * @param status true=1秒后重新进行注册检查，false=关闭页面
	 * @param cancellable 对话框是否可取消
	 */
	private void showDialog(String message, final boolean status, boolean cancellable) {
		// The OK button and cancelling run the same branch, so the outcome depends only on status.
		// True posts checkRegisterTask on retryHandler after 1000 ms, and false finishes the
		// activity; cancellable only controls whether the dialog can be cancelled.
		ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(MobileAccountLoginActivity.this,cancellable);
		builder.setTitle("温馨提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (status) {
					retryHandler.postDelayed(checkRegisterTask, 1000);
				} else {
					MobileAccountLoginActivity.this.finish();
				}
				dialog.dismiss();
			}
		});
		builder.setCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (status) {
					retryHandler.postDelayed(checkRegisterTask, 1000);
				} else {
					MobileAccountLoginActivity.this.finish();
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 跳转到账户首页
	 * 传递账户信息并进入首页，finish当前activity
	 * 
	 * @param cardInfo 手机账户信息
	 */
	private void openHomePage(CardInfo cardInfo) {
		Logger.logMessage(String.format("新用户注册成功后加载首页：openid=%s AccoCert=%s",cardInfo.getCardName(),cardInfo.getCardType()));
		// The CardInfo travels as a Parcelable under "mobileAccount" inside a Bundle stored as the
		// "params" extra, so the receiving screen has to read it with those two keys. Finishing
		// afterwards takes the login screen off the back stack.
		Intent myintent = new Intent(this, MobileAccountHomePageActivity.class);
		Bundle bd = new Bundle();
		bd.putParcelable("mobileAccount", cardInfo);
		myintent.putExtra("params", bd);
		startActivity(myintent);
		this.finish();  
	}

	/**
	 * 处理验证码登录的响应数据
	 * 解析返回的验证码登录数据，成功时保存登录信息并进入首页，失败时显示错误提示
	 * 
	 * @param responseBody 响应数据
	 */
	private void handleCodeLoginResponse(String responseBody) {
		// Every failure path of code login clears the entered code so that a new one has to be
		// typed. loginHandler also clears it after this method returns.
		if (responseBody == null) {
			authCodeEdit.setText("");		
			ToastUtil.showToast("通信异常");
			return;
		}
		// 错误码
		int resultCode = JsonUtils.getIntFromJsonText(responseBody, "resultCode");
		// 错误描述
		String refMessage = JsonUtils.getStringFromJsonText(responseBody, "resultMsg");
		 
		String[] refResultText = new String[1]; 
		if (ProtocolParser.parseResult(responseBody, refResultText)) {
			Logger.logMessage("转换后的响应报文=" + refResultText[0]);
			resultCode = JsonUtils.getIntFromJsonText(refResultText[0], "resultCode");
			refMessage = JsonUtils.getStringFromJsonText(refResultText[0], "resultMsg");
		}
		if (resultCode == 0) {
			String decryptedJson = RequestHelper.decryptValue(refMessage);
			Logger.logMessage("手机账户登录返回的JSON已解密");
			if (!RequestHelper.verifySign(RequestHelper.parseJsonToMap(decryptedJson))) {
				authCodeEdit.setText("");			
				ToastUtil.showToast("签名错误");
				return;
			}
			// 服务器端错误码
			int serverCode = JsonUtils.getIntFromJsonText(decryptedJson, "code");
			// 服务器端错误描述
			String serverMessage = JsonUtils.getStringFromJsonText(decryptedJson, "description");
			String md5 = JsonUtils.getStringFromJsonText(decryptedJson, "md5");
			String responseid = JsonUtils.getStringFromJsonText(decryptedJson, "responseid");
			String time = JsonUtils.getStringFromJsonText(decryptedJson, "time");
			String openid = JsonUtils.getStringFromJsonText(decryptedJson, "strAppOpenID");
			String pinexpire = JsonUtils.getStringFromJsonText(decryptedJson, "strPinExpire");
			String accocert = JsonUtils.getStringFromJsonText(decryptedJson, "strAccoCert");
			int certValidTime = NumberParser.safeParseInt(JsonUtils
					.getStringFromJsonText(decryptedJson, "strAccoCertValidTime"));

			// Code 1000 does not log in. It opens SetupMobileLoginPwdActivity with mobileAccount,
			// whose CardNo loginWithAuthCode set, and with the raw text of authMobileEdit. Request
			// code 4 lets onActivityResult open the home page once a password is set; any other
			// nonzero code only shows the server description.
			if (serverCode != 0) {
				// 登录失败
				
				if (serverCode == 1000) { // 验证码登录，新用户进入设置密码页面
					
					// 新用户注册，设置登录密码
					ToastUtil.showToast("新用户注册，设置登录密码");
					Intent myintent = new Intent(MobileAccountLoginActivity.this, SetupMobileLoginPwdActivity.class);
					Bundle bd = new Bundle();
					bd.putParcelable("mobileAccount", mobileAccount);
					bd.putString("mobileNumberFull", authMobileEdit.getText().toString());
					myintent.putExtra("params", bd);
					startActivityForResult(myintent, 4);
					
				} else {// 提示信息
					ToastUtil.showToast(serverMessage); 
				} 
			} else {
				// 登录成功
				mobileAccount.setCardName(openid);
				mobileAccount.setBankName(pinexpire);
				mobileAccount.setCardType(accocert);
				mobileAccount.setCardStatus(certValidTime);
				Logger.logMessage("手机账户登录成功");
				openHomePage(mobileAccount);
			} 
		} else {
			authCodeEdit.setText("");			
			ToastUtil.showToast(refMessage);
			Logger.logMessage("手机账户登录返回失败：" + refMessage);
		}
	}
	

	/**
	 * 设置表单启用/禁用状态
	 * 网络请求时禁用所有输入控件和按钮
	 * 
	 * @param enabled 是否启用
	 */
	private void setFormEnabled(boolean enabled) {
		// Disabling covers every input, clear icon and link, but not requestCodeText, whose state
		// the countdown and the send-code handlers manage. Re-enabling does not simply switch both
		// login buttons on; updateLoginButtonState and updateAuthButtonState decide from the
		// current text.
		accountMobileEdit.setEnabled(enabled);
		passwordInput.setEnabled(enabled);
		accountClearImage.setEnabled(enabled);
		passwordClearImage.setEnabled(enabled);
		authMobileEdit.setEnabled(enabled);
		authCodeEdit.setEnabled(enabled);
		authMobileClearImage.setEnabled(enabled);
		registerText.setEnabled(enabled);
		forgetPasswordText.setEnabled(enabled);
		if (enabled) {
			updateLoginButtonState();
			updateAuthButtonState();
		} else {
			loginButton.setEnabled(false);
			loginButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
			authLoginButton.setEnabled(false);
			authLoginButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
		}
	}

	/**
	 * 处理发送短信验证码的响应
	 * 解析返回的短信验证码响应，成功时允许用户输入验证码，失败时显示错误提示
	 * 
	 * @param responseBody 响应数据
	 */
	private void handleSendCodeResponse(String responseBody) {
		// Each failure path re-enables requestCodeText so that a new code can be requested. Only a
		// reply with inner code 0 enables authCodeEdit and focuses it; the countdown started by
		// sendAuthCode keeps its own schedule.
		if (responseBody == null) {
			requestCodeText.setEnabled(true);
			ToastUtil.showToast("通信异常");
			return;
		}
		// 错误码
		int resultCode = JsonUtils.getIntFromJsonText(responseBody, "resultCode");
		// 错误描述
		String refMessage = JsonUtils.getStringFromJsonText(responseBody, "resultMsg");
	 
		String[] refResultText = new String[1];
		if (ProtocolParser.parseResult(responseBody, refResultText)) {
			Logger.logMessage("转换后的响应报文=" + refResultText[0]);
			resultCode = JsonUtils.getIntFromJsonText(refResultText[0], "resultCode");
			refMessage = JsonUtils.getStringFromJsonText(refResultText[0], "resultMsg");
		}
		if (resultCode == 0) {
			String decryptedJson = RequestHelper.decryptValue(refMessage);
			Logger.logMessage("短信验证码返回的JSON：" + decryptedJson);
			if (!RequestHelper.verifySign(RequestHelper.parseJsonToMap(decryptedJson))) {
				requestCodeText.setEnabled(true);
				ToastUtil.showToast("签名错误");
				return;
			}
			// 服务器端错误码
			int serverCode = JsonUtils.getIntFromJsonText(decryptedJson, "code");
			// 服务器端错误描述
			String serverMessage = JsonUtils.getStringFromJsonText(decryptedJson, "description");
			String md5 = JsonUtils.getStringFromJsonText(decryptedJson, "md5");
			String responseid = JsonUtils.getStringFromJsonText(decryptedJson, "responseid");
			String time = JsonUtils.getStringFromJsonText(decryptedJson, "time");
			String strExtend1 = JsonUtils.getStringFromJsonText(decryptedJson, "strExtend1");

			// A nonzero inner code shows a generic failure toast, and the server's code and
			// description are only logged, not shown.
			if (serverCode != 0) {
				requestCodeText.setEnabled(true);
				// 发送失败
				ToastUtil.showToast("通信失败");
				Logger.logMessage("取短信验证码时返回错误：code=" + serverCode + " 原因："+ serverMessage);
			} else {
				authCodeEdit.setEnabled(true);
				// 发送成功，设置焦点到验证码输入框
				authCodeEdit.requestFocus();
				Logger.logMessage("取短信验证码成功");
			}
		} else {
			requestCodeText.setEnabled(true);
			ToastUtil.showToast(refMessage);
		}
	}

	/**
	 * 初始化所有控件引用
	 */
	private void bindViews() {
		// Each field is looked up by id in activity_mobile_login, so setContentView must have run
		// first. findViewById returns null for an id missing from that layout.
		headGuideline = findViewById(R.id.guidelineHead);
		versionText = findViewById(R.id.textViewVersion);
		
		accountMobileEdit = findViewById(R.id.editTextAccountMobile);
		accountClearImage = findViewById(R.id.imageViewAccountMobileCancel);
		passwordInput = (SafeInputView) findViewById(R.id.safeInputViewAccPwd);
		passwordClearImage = findViewById(R.id.imageViewSafeInputViewAccPwdCancel);
		keyboardView = findViewById(R.id.safeKeyboardView);
		registerText = findViewById(R.id.textViewRegister);
		forgetPasswordText = findViewById(R.id.textViewForgetPassword);
		loginButton = findViewById(R.id.buttonAccountLogin);
		
		authMobileEdit = findViewById(R.id.editTextAuthCodeMobile);
		authMobileClearImage = findViewById(R.id.imageViewAuthCodeMobileCancel);
		authCodeEdit = findViewById(R.id.editTextSMAuthCode);
		requestCodeText = findViewById(R.id.textViewRequestAuthCode);
		authLoginButton = findViewById(R.id.buttonAuthCodeLogin);
	}

	/**
	 * 延时请求所需的权限
	 */
	private void requestPermissions() {
		// The request is posted 100 ms later on a Handler of the main thread instead of running
		// inside onCreate. Results reach permissionCallback either directly or through
		// onRequestPermissionsResult.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				PermissionUtils.requestMultiPermissions(MobileAccountLoginActivity.this, permissionCallback);
			}
		}, 100);
	}
	
	/**
	 * 权限申请回调
	 */
	private KeyInitializer securityKit = null;

	/**
	 * Both onStatus, with any code, and onMessage end in initSecurityKit, so startup continues
	 * whether or not permissions were granted. In onStatus, codes 0 to 8 each name one permission,
	 * 100 means the whole batch, and other codes are logged as a permission that is not enabled.
	 */
	private PermissionUtils.PermissionListener permissionCallback = new PermissionUtils.PermissionListener() {

		@SuppressLint("DefaultLocale")
		@Override
		public void onStatus(int pmCode) {
			String pmMsg = "所需权限未完成授权";
			switch (pmCode) {
			case 0: {// 录音授权返回操作
				pmMsg = String.format("Result Permission Grant: %s",
						"android.permission.RECORD_AUDIO");
				break;
			}
			case 1: {// 获取系统账户信息
				pmMsg = String.format("Result Permission Grant: %s",
						"android.permission.GET_ACCOUNTS");
				break;
			}
			case 2: {// 读取关于设备的电话状态和身份
				pmMsg = String.format("Result Permission Grant: %s",
						"android.permission.READ_PHONE_STATE");
				break;
			}
			case 3: {// 拨打电话权限
				pmMsg = String.format("Result Permission Grant: %s",
						"android.permission.CALL_PHONE");
				break;
			}
			case 4: {// 照像授权
				pmMsg = String.format("Result Permission Grant: %s",
						"android.permission.CAMERA");
				break;
			}
			case 5: {// GPS定位授权
				pmMsg = String.format("Result Permission Grant: %s",
						"android.permission.ACCESS_FINE_LOCATION");
				break;
			}
			case 6: {// 移动基站定位
				pmMsg = String.format("Result Permission Grant: %s",
						"android.permission.ACCESS_COARSE_LOCATION");
				break;
			}
			case 7: {// 获取外部存储读取授权
				pmMsg = String.format("Result Permission Grant: %s",
						"android.permission.READ_EXTERNAL_STORAGE");
				break;
			}
			case 8: {// 获取外部存储写入授权
				pmMsg = String.format("Result Permission Grant: %s",
						"android.permission.WRITE_EXTERNAL_STORAGE");
				break;
			}
			case 100: {// 批量权限
				Logger.logMessage(String.format("Result Permission Grant: %s", 100));
				pmMsg = "所需批量权限已授权";
				break;
			}
			default:
				Logger.logMessage(String.format("有权限未开启 返回码: %d", pmCode));
				break;
			}
			Logger.logMessage(pmMsg);
			initSecurityKit();
		}

		@Override
		public void onMessage(String msg) {
			Logger.logMessage("所需权限不需要动态授权授权或运行异常\n原因：" + msg);
			initSecurityKit();
		}
	};

	/**
	 * 取设备码并初始化会话密钥，成功后进行应用校验
	 */
	private void initSecurityKit() {
		// configName combines the package name, session tag, a random UUID and the current time to
		// the millisecond, so it differs on every call. A failed load ends the screen through a
		// closing dialog. Only the first call that gets past the load creates and starts the
		// KeyInitializer; later calls reload the configuration but start nothing new.
		AppConfigLoader loader = new AppConfigLoader(this);
		loader.configName = appEnv.getInstance().packageName + appEnv.getInstance().sessionTag + UUID.randomUUID().toString()
				+ DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS");
		if (!loader.load()) {
			showDialog("无法读取设备识别码，请检查授权", false, true);
			return;
		}
		if (securityKit == null) {
			securityKit = new KeyInitializer(this);
			securityKit.start(new KeyInitializer.KeyInitCallback() {
				@Override
				public void onResult(int code, String message) {
					// Code 0 posts the first registration check with no delay; any other code
					// shows the message in a dialog that finishes the page.
					if (code == 0) {
						retryHandler.post(checkRegisterTask);
					} else {
						showDialog(message, false, true);
					}
				}
			});
		}
	}

	
	/**
	 * 设置所有事件监听器
	 */
	private void setupListeners() {
		// The version text is hidden, yet it keeps a click listener that opens
		// WebPageProtpcolCheckActivity.
		versionText.setVisibility(View.GONE);
		versionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MobileAccountLoginActivity.this, WebPageProtpcolCheckActivity.class));
			}
		});
		// 默认显示账号密码登录
		isLightColor(1);
		// On entry the password tab is shown, the secure keyboard is bound and hidden, and both
		// login buttons and the clear icons are computed from whatever text the fields hold.
		setupKeyboard();
		updateLoginButtonState();
		updateAuthButtonState();

		// 账号登录标签
		findViewById(R.id.textViewAccLogin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isLightColor(1);//传入 1 密码登录页面
			}
		});

		// 验证码登录标签
		findViewById(R.id.textViewAuthCodeLogin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isLightColor(2);//传入2 验证码页面
			}
		});

		// 输入框设置和监听
		TextStyleUtils.setEditHintStyle(accountMobileEdit, ServiceCodes.retryLimit, null);
		// The 11-character cap pairs with the length checks in the update methods. At 11
		// characters the password login button can enable, and on the code tab requestCodeText
		// turns black.
		accountMobileEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		accountMobileEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				updateLoginButtonState();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		TextStyleUtils.setEditHintStyle(passwordInput, ServiceCodes.retryLimit, null);
		passwordInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				updateLoginButtonState();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// 验证码登录手机号
		TextStyleUtils.setEditHintStyle(authMobileEdit, ServiceCodes.retryLimit, null);
		authMobileEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		authMobileEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				updateAuthButtonState();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		// 验证码
		TextStyleUtils.setEditHintStyle(authCodeEdit, ServiceCodes.retryLimit, null);
		// The code field is capped at 6 characters, so the check for at least 6 in
		// updateAuthButtonState means exactly six.
		authCodeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		authCodeEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				updateAuthButtonState();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		authCodeEdit.setEnabled(true);
		// 清空按钮
		accountClearImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				accountMobileEdit.setText("");
				accountMobileEdit.requestFocus();
			}
		});
		// 密码清空按钮
		passwordClearImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				passwordInput.clearText();
				passwordInput.requestFocus();
			}
		});

		// 验证码登录手机号清空按钮
		authMobileClearImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				authMobileEdit.setText("");
				authMobileEdit.requestFocus();
			}
		});

		// 获取验证码按钮
		requestCodeText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every action link and button first calls ensureInitialized and does nothing when
				// it returns false. Here the untrimmed text is checked, and sendAuthCode checks
				// the number again after removing spaces.
				if(!appEnv.getInstance().ensureInitialized()) return;
				if (RequestHelper.isValidPhoneNumber(authMobileEdit.getText().toString())) {
					sendAuthCode();
				} else {
					RequestHelper.showPhoneFormatErrorDialog(MobileAccountLoginActivity.this);
				}
			}
		});

		// 新用户注册的设置
		registerText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!appEnv.getInstance().ensureInitialized()) return;
				// The secure keyboard is closed before the register screen opens. Request code 1
				// sends the result to onActivityResult case 1; forgot-password uses 3.
				if (keyboardView != null) {
					keyboardView.hide();// 隐藏安全键盘。
				}
				Intent myintent = new Intent(MobileAccountLoginActivity.this, MobileAccountNewUserRegisteActivity.class);
				startActivityForResult(myintent, 1);
			}
		});

		// 忘记密码的处理
		forgetPasswordText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!appEnv.getInstance().ensureInitialized()) return;
				if (keyboardView != null) {
					keyboardView.hide();// 隐藏安全键盘。
				}
				Intent myintent = new Intent(MobileAccountLoginActivity.this, ForgetMobilePwdActivity.class);
				startActivityForResult(myintent, 3);
			}
		});

		// 密码登录按钮
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {// 账号密码登陆
				if(!appEnv.getInstance().ensureInitialized()) return;
				// The button only enables at 11 characters with a 6-character password, but the
				// number is still validated here. An invalid number shows a toast and refocuses
				// the field without sending anything.
				if (!RequestHelper.isValidPhoneNumber(accountMobileEdit.getText().toString().trim())) {
					RequestHelper.showInvalidPhoneToast();
					accountMobileEdit.requestFocus();
					return;
				}
				loginWithPassword();
			}
		});

		// 验证码登录的设置
		authLoginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {// 验证码登陆
				if(!appEnv.getInstance().ensureInitialized()) return;
				if (!RequestHelper.isValidPhoneNumber(authMobileEdit.getText().toString().trim())) {
					RequestHelper.showInvalidPhoneToast();
					authMobileEdit.requestFocus();
					return;
				}
				loginWithAuthCode();
			}
		});

		// Logo点击事件
		findViewById(R.id.imageViewLogo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

	}

	/**
	 * 初始化Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, because Android only
		// accepts window features before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ScreenUtils.setFullScreen(this);
		setContentView(R.layout.activity_mobile_login);
		ScreenUtils.adjustForScreen(this);
		// Views must be bound before setupListeners and the keyboard observer use them.
		// The first registration check runs once the session key is ready (initSecurityKit).
		bindViews();
		// Although permissions are requested here, their callback runs at least 100 ms later on
		// the main thread, so it always follows setupListeners.
		requestPermissions();
		setupListeners();

		/* 监听系统软键盘的状态 */
		SoftKeyboardObserver.observe(this, new SoftKeyboardObserver.SoftKeyboardListener() {
			@Override
			public void onKeyboardShown(int softKeyboardHeight) {
				Logger.logMessage("监听到系统软键盘弹出了, 键盘显示 高度 :" + softKeyboardHeight);
        		keyboardShown = true;
				((ImageView)findViewById(R.id.imageViewBg)).setImageDrawable(getResources().getDrawable(R.drawable.login_bg_small));
        		findViewById(R.id.imageViewLogo).setVisibility(View.GONE);
        		headGuideline.setGuidelinePercent(0.2F);
			}
			@Override
			public void onKeyboardHidden(int softKeyboardHeight) {
        		Logger.logMessage("监听到系统软键盘收起了, 键盘显示 高度 :" + softKeyboardHeight);
        		keyboardShown = false;
        		if (!keyboardView.isShowing()){
    				((ImageView)findViewById(R.id.imageViewBg)).setImageDrawable(getResources().getDrawable(R.drawable.login_bg));
    				findViewById(R.id.imageViewLogo).setVisibility(View.VISIBLE);
    				headGuideline.setGuidelinePercent(0.4F);
        		}	
			}
		});
		
		/* 检查更新 */
		appEnv.getInstance().appUpdater.startCheck();
	}

	/**
	 * 销毁资源
	 */
	@Override
	protected void onDestroy() {
		// Pending countdown ticks and registration retries are removed so they do not run against
		// a destroyed activity; the security kit is stopped so the next login screen starts its own.
		countdownHandler.removeCallbacks(countdownTask);
		retryHandler.removeCallbacks(checkRegisterTask);
		if (securityKit != null) {
			securityKit.stop();
		}
		super.onDestroy();
	}

	/**
	 * 处理后退按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back either closes the secure keyboard or, when it is already hidden, ends the whole
		// process with System.exit(0) instead of finishing the activity. The method returns false
		// for every key and never calls super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyboardView.isShowing()) {
				keyboardView.hide();// 隐藏安全键盘。
			} else {
				System.exit(0);
			}
		}
		return false;
	}

	/**
	 * 处理权限授权回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionUtils.onRequestPermissionsResult(this, requestCode,permissions, grantResults, permissionCallback);
	}
	// ==================== 软键盘回调 ====================

	/**
	 * 安全键盘结果回调 - 处理键盘显示/隐藏不同情形
	 */
	private SafeKeyboardView.ResultListener keyboardCallback = new SafeKeyboardView.ResultListener() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onResult(int status, String text) {
			// Status 0 (keyboard closed) notifies keyboardHandler through a one-shot 500 ms Timer,
			// which cancels itself after sending. Status 1 (keyboard shown) notifies at once, and
			// any other status is only logged. The Timer runs on its own thread, so the Handler
			// carries the message back to the main thread before any view is touched.
			switch (status) {
			case 0://密码键盘关闭
				Logger.logMessage("密码键盘关闭的回调");
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					public void run() {
						keyboardHandler.sendEmptyMessage(0);// 延时500毫秒通知
						timer.cancel();
					}
				};
				timer.schedule(task, 500);
				break;
				
			case 1 :
				Logger.logMessage("密码键盘弹出的回调");
				keyboardHandler.sendEmptyMessage(1);
				break;
			default:
				Logger.logMessage(String.format("密码键盘回调：code=%d message=%s",status, text));
				break;
			}
		}
	};

	/**
	 * 根据安全键盘显示/隐藏调整布局
	 */
	@SuppressLint("HandlerLeak")
	private Handler keyboardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message other than 1 restores the large layout, except while keyboardShown is
			// true. So closing the secure keyboard while the system keyboard is up keeps the small
			// layout.
			if (msg.what != 1) {
				if (keyboardShown) return;
				Logger.logMessage("密码键盘关闭的回调 !isInputFocus");
				((ImageView)findViewById(R.id.imageViewBg)).setImageDrawable(getResources().getDrawable(R.drawable.login_bg));
				findViewById(R.id.imageViewLogo).setVisibility(View.VISIBLE);
				headGuideline.setGuidelinePercent(0.4F);
				
			} else {
				((ImageView)findViewById(R.id.imageViewBg)).setImageDrawable(getResources().getDrawable(R.drawable.login_bg_small));
				findViewById(R.id.imageViewLogo).setVisibility(View.GONE);
				headGuideline.setGuidelinePercent(0.2F);

			}
		}
	};
	
	/**
	 * 设置安全键盘
	 */
	private void setupKeyboard() {
		// Clearing first discards any typed password. This runs after every password-login reply
		// and after every activity result, so the password field is empty after each of them. Both
		// the input and the keyboard are given 12 as the maximum length.
		passwordInput.clearText();
		
		passwordInput.setKeyboardView(keyboardView); // 绑定安全键盘

		passwordInput.setMaxPwdLength(12);

		keyboardView.setResultListener(keyboardCallback); // 键盘弹出/关闭的回调
		
		keyboardView.bindInput(passwordInput, 12); // 设置文本输入框及最大位数

		keyboardView.hide();// 初始不显示安全键盘。
	}

	/**
	 * 根据手机号和密码输入更新账号密码登录按钮及清空按钮的状态
	 */
	private void updateLoginButtonState() {
		// Example: an 11-character number with a 5-character password leaves the button grey, and
		// the sixth password character enables it and turns it blue. Each clear icon depends only
		// on whether its own field is non-empty.
		if (accountMobileEdit.getText().toString().trim().length() >= 11
				&& passwordInput.getText().toString().trim().length() >= 6) {
			loginButton.setEnabled(true);
			loginButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
		} else {
			loginButton.setEnabled(false);
			loginButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
		}
		if (accountMobileEdit.getText().toString().trim().length() >= 11) {
			RequestHelper.isValidPhoneNumber(accountMobileEdit.getText().toString().trim());
		}
		if (accountMobileEdit.getText().toString().trim().length() > 0) {
			accountClearImage.setVisibility(View.VISIBLE);
		} else {
			accountClearImage.setVisibility(View.GONE);
		}
		if (passwordInput.getText().toString().trim().length() > 0) {
			passwordClearImage.setVisibility(View.VISIBLE);
		} else {
			passwordClearImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据手机号和验证码输入更新验证码登录按钮、清空按钮及获取验证码按钮的状态
	 */
	private void updateAuthButtonState() {
		// On the code tab, the same 11-character threshold also switches requestCodeText from grey
		// to black, and at 10 characters it turns grey again. This only sets the color; whether it
		// can be clicked is set elsewhere.
		if (authMobileEdit.getText().toString().trim().length() >= 11
				&& authCodeEdit.getText().toString().trim().length() >= 6) {
			authLoginButton.setEnabled(true);
			authLoginButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
		} else {
			authLoginButton.setEnabled(false);
			authLoginButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
		}
		if (authMobileEdit.getText().toString().trim().length() >= 11) {
			RequestHelper.isValidPhoneNumber(authMobileEdit.getText().toString().trim());
		}
		if (authMobileEdit.getText().toString().trim().length() > 0) {
			authMobileClearImage.setVisibility(View.VISIBLE);
		} else {
			authMobileClearImage.setVisibility(View.GONE);
		}
		if (authMobileEdit.getText().toString().trim().length() >= 11) {
			requestCodeText.setTextColor(Color.parseColor("#000000"));
		} else {
			requestCodeText.setTextColor(Color.parseColor("#999999"));
		}
	}

	/**
	 * 验证码登录
	 */
	private void loginWithAuthCode() {
		// Disabling the form first blocks a second submission while the reply is pending, and
		// loginHandler re-enables it. This builds the same PhoneLogin request as password login,
		// but with nPwdFlag 2, the SMS code in strPwd, and no dev_id or decryptFieldName.
		setFormEnabled(false);
		String mobileNumberFull = authMobileEdit.getText().toString();
		String authcode = authCodeEdit.getText().toString();
		requestType = REQ_AUTH_CODE_LOGON;
		// CardNo is set before the request, so the number travels with mobileAccount to the home
		// page or, on code 1000, to SetupMobileLoginPwdActivity.
		mobileAccount.setCardNo(mobileNumberFull);
		Map<String, String> params = RequestHelper
				.buildRequestParams("PhoneLogin");
		params.put("strUserCode", mobileNumberFull);
		params.put("VerCodeUserType", "0");
		params.put("nPwdFlag", "2");
		params.put("strPwd", authcode);
		// md5 is added last, so signParams covers every other field, and encryptMap runs on the
		// signed map. A field inserted after this line would not be covered by the signature.
		params.put("md5", 
				RequestHelper.signParams(params));
		Map<String, String> encryptedParams = RequestHelper.encryptMap(params);
		SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), encryptedParams,loginCallback);
	}

	/**
	 * 用户账号密码登录
	 */
	private void loginWithPassword() {
		setFormEnabled(false);
		String mobileNumberFull = accountMobileEdit.getText().toString();
		// The password comes from getPasswordText, not getText. The request also carries the
		// keyboard's dev_id and names strPwd in decryptFieldName, and nPwdFlag 1 sets it apart
		// from code login's 2.
		String passwordText = passwordInput.getPasswordText();

		requestType = REQ_ACCOUNT_LOGON;
		mobileAccount.setCardNo(mobileNumberFull);
		Map<String, String> params = RequestHelper.buildRequestParams("PhoneLogin");
		params.put("strUserCode", mobileNumberFull);
		params.put("VerCodeUserType", "0");
		params.put("nPwdFlag", "1");
		params.put("strPwd", passwordText);
		params.put("dev_id", keyboardView.getDevID());
		params.put("decryptFieldName", "strPwd");
		params.put("md5", RequestHelper.signParams(params));
		Map<String, String> encryptedParams = RequestHelper.encryptMap(params);
		SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), encryptedParams, loginCallback);
	}

	/**
	 * 确认手机账户注册
	 */
	private void checkPhoneRegistered() {
		// This uses AsyncHttp with a transaction id instead of SimpleAsyncHttp. Its reply
		// therefore goes to registerCheckCallback, not loginCallback, and never reads or changes
		// requestType.
		setFormEnabled(false);
		 
		// String.format("%d", 19) gives "19", the id that registerCheckHandler compares against.
		String transactionId = String.format("%d", REQ_CHECK_REG);

		Map<String, String> params = RequestHelper.buildRequestParams("PhoneIsRegister");
		// BuExtend1 is a fixed value here; it is not taken from either phone field.
		params.put("BuExtend1", "12300000000");
		params.put("md5", RequestHelper.signParams(params));
		Map<String, String> encryptedParams = RequestHelper.encryptMap(params);
		AsyncHttp.postWithDefaultHeaders(transactionId, UrlConfig.getBaseUrl(), encryptedParams, registerCheckCallback);

	}

	/**
	 * 处理注册检查的网络回调
	 */
	private HttpCallback registerCheckCallback = new HttpCallback() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onResult(String transactionId, int httpResponseCode, int code, String message) {
			// The callback only packs its arguments into a Bundle and sends them to
			// registerCheckHandler. That handler's handleMessage runs on the main thread, whatever
			// thread calls onResult, so dialogs and views can be used there.
			Logger.logMessage(String.format("uuid业务网络回调数据：uid=%s netCode=%d serverCode=%d serverMessage=%s",
					transactionId, httpResponseCode, code, message));
			Bundle bd = new Bundle();
			bd.putString("uid", transactionId);
			bd.putInt("netCode", httpResponseCode);
			bd.putInt("ServerCode", code);
			bd.putString("ServerMessage", message);
			Message msg = new Message();
			msg.setData(bd);
			registerCheckHandler.sendMessage(msg); // 注册检查。
		}
	};
	 
    /**
     * 处理注册检查结果
     */
    @SuppressLint("HandlerLeak")
	private Handler registerCheckHandler = new Handler() {
		@SuppressLint("DefaultLocale")
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
            
			String transactionId = bd.getString("uid");
			int netCode = bd.getInt("netCode");
			int serverCode = bd.getInt("ServerCode");
			String serverMessage = bd.getString("ServerMessage");
			
			// Replies whose id is not "19" are ignored. A 200 status passes the body to
			// handleRegisterCheckResponse, and any other status opens a dialog that retries the
			// check.
			if (transactionId.equalsIgnoreCase(String.format("%d", REQ_CHECK_REG))){
				if (netCode == 200) {
					handleRegisterCheckResponse(transactionId, serverMessage);
				} else {
					showDialog("连接服务器失败", true, true);//加入重试机制
					Logger.logMessage(String.format("应用校验--检查手机账户是否注册时通信错误[uid=%s]：netCode=%d",transactionId, netCode));
				}
			}
		}
	};
	
	/**
	 * 执行手机号注册检查
	 */
	private Runnable checkRegisterTask = new Runnable() {
		@Override
		public void run() {
			// This is posted on success of KeyInitializer and after each retrying dialog, always
			// through retryHandler so that onDestroy can remove pending runs.
			checkPhoneRegistered();
		}
	};
	
	/**
	 * 获取短信验证码
	 */
	private void sendAuthCode() {
		// Spaces are removed before validation, so a number typed with spaces passes if the digits
		// are valid.
		String mobileNumberFull = authMobileEdit.getText().toString().replaceAll(" ", "");

		if (!RequestHelper.isValidPhoneNumber(mobileNumberFull)) {
			ToastUtil.showToast("手机号输入错误");
			authMobileEdit.requestFocus();
			return;
		}

		requestType = REQ_SEND_AUTH_CODE;
		codeSendFailed = false;
		requestCodeText.setEnabled(false);// 倒计时期间不可点击
		authCodeEdit.setText("");
		setFormEnabled(false);

		Map<String, String> params = RequestHelper.buildRequestParams("SendVerificationCode");
		params.put("strUserCode", mobileNumberFull);
		params.put("VerCodeUserType", "0");
		params.put("md5", RequestHelper.signParams(params));

		Map<String, String> encryptedParams = RequestHelper.encryptMap(params);
		SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(),encryptedParams, loginCallback);

		// Removing pending ticks first keeps a repeated request from running two countdowns at
		// once. The first tick follows after 100 ms.
		countdownHandler.removeCallbacks(countdownTask);
		remainingSeconds = 59;
		countdownHandler.postDelayed(countdownTask, 100);
	}

	/**
	 * 验证码剩余倒计时秒数
	 */
	private int remainingSeconds = 59;

	/**
	 * 验证码剩余计时器任务 - 每秒更新按钮文本
	 */
	@SuppressLint("DefaultLocale")
	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			 
			// The value is shown before it is decremented. Starting from 59, the first tick shows
			// "59秒", and ticks one second apart show 58 down to 1. The tick that shows "0秒" leaves
			// -1, fails the check and at once restores "获取验证码", about 59.1 s after the request. If
			// codeSendFailed is set, the next tick ends the countdown the same way.
			requestCodeText.setText(String.format("%d秒",remainingSeconds-- ));

			// While counting, every tick sets requestCodeText disabled again, which undoes any
			// re-enabling by the reply handlers until the countdown ends.
			if (remainingSeconds >= 0 && !codeSendFailed) {
				requestCodeText.setEnabled(false);
				requestCodeText.setTextColor(Color.parseColor("#666666"));
				countdownHandler.postDelayed(this, 1000);
			} else {
				// Resetting to 59 here means the next request starts from a full countdown, even
				// when it ended early because of codeSendFailed.
				remainingSeconds = 59;
				requestCodeText.setEnabled(true);
				requestCodeText.setText("获取验证码");
				requestCodeText.setTextColor(Color.parseColor("#000000"));
			}
		}
	};
	
	/* 业务网络回调 */
	private SimpleHttpCallback loginCallback = new SimpleHttpCallback() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onResult(int httpResponseCode, int code, String message) {
			// Like registerCheckCallback, this only packs the reply and sends it to loginHandler
			// on the main thread.
			Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s", httpResponseCode,	code, message));
			Bundle bd = new Bundle();
			bd.putInt("netCode", httpResponseCode);
			bd.putInt("ServerCode", code);
			bd.putString("ServerMessage", message);
			Message msg = new Message();
			msg.setData(bd);
			loginHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Replies are dispatched on requestType, which loginWithPassword, loginWithAuthCode and
	 * sendAuthCode each set before posting. A reply is therefore handled as whichever of these
	 * three ran last. With requestType still 0, the handler returns before re-enabling the form.
	 */
	@SuppressLint("HandlerLeak")
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int netCode = bd.getInt("netCode");
			int serverCode = bd.getInt("ServerCode");
			String serverMessage = bd.getString("ServerMessage");
			
			// A non-200 status shows the toast for every request type; each branch below then only
			// logs its own network error.
			if (netCode != 200) {
				ToastUtil.showToast("连接服务器失败");
			}
			// 根据不同的requestType处理不同的响应
			if (requestType == REQ_ACCOUNT_LOGON) {	 
				// 处理账号密码登录的响应
				if (netCode == 200) {
					handleLoginResponse(serverMessage);
				} else {
					Logger.logMessage("账户密码登录时通信错误：netCode=" + netCode);
				}	
				// After password login, the keyboard is rebound and the password cleared whatever
				// the result.
				setupKeyboard();    
			} else if (requestType == REQ_AUTH_CODE_LOGON) {
				// 处理验证码登录的响应
				if (netCode == 200) {
					handleCodeLoginResponse(serverMessage);
				} else {
					Logger.logMessage("验证码登录时通信错误：netCode=" + netCode);
				}
				// After code login, the code field is cleared and requestCodeText enabled, whether
				// or not the login succeeded.
				authCodeEdit.setText("");
				requestCodeText.setEnabled(true);
			} else if (requestType == REQ_SEND_AUTH_CODE) {
				// 处理发送验证码的响应
				if (netCode == 200) {
					handleSendCodeResponse(serverMessage);
				} else {
					// A failed send sets codeSendFailed, so countdownTask restores the button at
					// its next tick, and the code field is enabled and emptied.
					codeSendFailed = true;
					requestCodeText.setEnabled(true);
					authCodeEdit.setEnabled(true);
					authCodeEdit.setText("");
					Logger.logMessage("取短信验证码时通信错误：netCode=" + netCode);
				}
			} else {
				return;
			}
			// Every known request type reaches this line, so the form is re-enabled even after a
			// successful login has already opened the home page.
			setFormEnabled(true);
		}
	};
	
	/**
	 * ACTIVITY_RESULT回调处理
	 * 处理从新用户注册、忘记密码、设置密码等页面返回的结果
	 * 
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request codes match the launches: 1 for register, 3 for forgot password and 4 for
		// set-password after code 1000. The setupKeyboard call at the end runs for every request
		// code and result and clears the password.
		switch (requestCode) {
		case 1: // 从新注册页面返回
			if (resultCode == RESULT_OK) {      
				if (IntentExtras.getResultExtra(data, "action").toString().equals("newUserRegister")) {// 新用户注册成功
					ToastUtil.showToast("  注册成功  ");
					// The returned CardInfo replaces mobileAccount before it is passed to the
					// home page.
					mobileAccount = (CardInfo) IntentExtras.getResultParcelable(data, "mobileAccount");
					openHomePage(mobileAccount);
				} else if (IntentExtras.getResultExtra(data, "action").toString().equals("registerExist")) {
					// 已注册，回到登录页面，带有用户信息。
					mobileAccount = (CardInfo) IntentExtras.getResultParcelable(data, "mobileAccount");
					// The existing number goes into both phone fields and the password tab is
					// shown, so the user can log in either way without retyping it.
					String mobileNumberExist = (String) IntentExtras.getResultExtra(data, "mobileNumberFull");
					accountMobileEdit.setText(mobileNumberExist);
					authMobileEdit.setText(mobileNumberExist);
					accountMobileEdit.requestFocus();
					isLightColor(1);
				}
			}
			break;

		case 3: // 从  忘记密码页面  返回
			// Returning from forgot-password always shows the password tab and clears the
			// password, whatever the result. Only RESULT_OK with action "forgetMobilePwd" also
			// empties the phone field.
			isLightColor(1); 
			passwordInput.clearText();
			if (resultCode == RESULT_OK) {
				if (IntentExtras.getResultExtra(data, "action").toString().equals("forgetMobilePwd")) {
					accountMobileEdit.setText(""); 
					accountMobileEdit.requestFocus();
				}
			}
			break;

		case 4: // 从设置密码页面返回
			// Only RESULT_OK with action "setupPassword" opens the home page, using the CardInfo
			// that the set-password screen returns. Any other result leaves the user on this
			// screen.
			if (resultCode == RESULT_OK) {
				if (IntentExtras.getResultExtra(data, "action").toString().equals("setupPassword")) {
					// 新用户注册成功
					ToastUtil.showToast("  注册成功  ");
					mobileAccount = (CardInfo) IntentExtras.getResultParcelable(data, "mobileAccount");
					openHomePage(mobileAccount);
				}
			}
			break;
		default:
			break;
		}
		setupKeyboard(); 
	}
}
