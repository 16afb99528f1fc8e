/*
 * Runs the screen where a user binds a transit card to a mobile account by typing a 10-digit card
 * number and a 6-digit password on a secure keyboard. Confirm starts a chain of signed, encrypted
 * POSTs: query binding status, then either bind the card, or fetch a token and log in to the card
 * account. Each response arrives on a worker thread in networkCallback, is handed to
 * messageHandler on the UI thread, and is routed by the static currentOperation, which every
 * request method sets before posting. A successful flow fills cardAccount from the response and
 * either finishes with a result action or chains the password-change activities first, whose
 * results come back through onActivityResult.
 */
package com.allevex.busimobile;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.time.DateUtils;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.json.TextStyleUtils;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.helper.RequestHelper;
import com.allevex.model.CardInfo;
import com.allevex.model.IntentExtras;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.model.ServiceCodes;
import com.allevex.config.url.UrlConfig;
import com.allevex.keyboard.usafe.SafeInputView;
import com.allevex.keyboard.usafe.SafeKeyboardView;
import com.allevex.ui.ToastUtil;

import java.util.Map;

//绑定公交通卡
public class BindingCardActivity extends BaseAppCompatActivity {
	/**
	 * Read from the "params" bundle in readIntentParams; its getCardName() value is sent as the
	 * account id in every request built here, and it is forwarded to the password-change
	 * activities.
	 */
	private CardInfo mobileAccount = null; // 手机账户
	/**
	 * Filled by saveCardAccount after a successful bind or card login, then returned under
	 * "cardAccount" in the result bundle or passed to the password-change activities.
	 */
	private OrderInfo cardAccount = new OrderInfo(); // 绑卡账户

	private EditText editCardNo; // 交通卡号码输入框
	private ImageView imageCardNoCancel; // 取消交通卡号码图标
	private SafeInputView safePasswordInput; // 交通卡密码安全输入框
	private ImageView imageCardPasswordCancel; // 取消交通卡密码安全输入框
	private LinearLayout promptLayout; // 提示信息布局
	private TextView promptText; // 提示信息
	private Button confirmButton; // 确认按钮
	private SafeKeyboardView keyboardView; // 安全输入框所绑定的密码键盘

	/**
	 * Request codes that onActivityResult compares against to tell the query-password activity (1)
	 * from the payment-password activity (2).
	 */
	private static int modifyQueryPwdRequest = 1; // 修改查询密码请求号
	private static int modifyPaymentPwdRequest = 2; // 修改支付密码请求号

	// 验证密码键盘输入
	private SafeKeyboardView.ResultListener keyboardListener = new SafeKeyboardView.ResultListener() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onResult(int resultCode, String desc) {
			// Result codes 0 and 1 are ignored; any other code is only logged with its description
			// and does not change the screen.
			switch (resultCode) {
			case 0:
				break;
			case 1:
				break;
				default:
				Logger.logMessage(String.format("密码键盘回调：code=%d message=%s", resultCode, desc));
			}
		}
	};

	// 业务网络请求回调，此方法工作在异步线程中
	// 这里只负责传递数据，不实现具体协议处理
	private SimpleHttpCallback networkCallback = new SimpleHttpCallback() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onResult(int netCode, int serverCode, String serverMessage) {
			// Runs on the HTTP worker thread, so it must not touch views; it only packs the three
			// values into a Message for messageHandler.
			Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s",
					netCode, serverCode, serverMessage));
			// The keys "netCode", "ServerCode" and "ServerMessage" must match the ones
			// messageHandler reads back, including their capitalisation.
			Bundle data = new Bundle();
			data.putInt("netCode", netCode);
			data.putInt("ServerCode", serverCode);
			data.putString("ServerMessage", serverMessage);
			Message message = new Message();
			message.setData(data);
			messageHandler.sendMessage(message);
		}
	};

	/**
	 * Static, so every instance of this activity shares it. Only one request can be outstanding at
	 * a time: a new request overwrites it, and the response is then routed as if it belonged to
	 * the newer operation.
	 */
	private static int currentOperation; // 当前网络操作
	private static final int CMD_CARD_BIND = 0x01; // 卡绑定
	private static final int CMD_CARD_UNBIND = 0x02; // 卡解绑
	private static final int CMD_QUERY_BINDING_STATUS = 0x03; // 卡绑定状态查询
	private static final int CMD_CARD_LOGIN = 0x04; // 卡账户登录
	private static final int CMD_GET_TOKEN = 0x05; // 业务交易Token获取

	// 处理网络回调，此方法工作在UI线程中
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Runs on the main looper, so the handle* methods it calls may update views directly.
			Bundle data = message.getData();
			int netCode = data.getInt("netCode");
			data.getInt("ServerCode");
			String serverMessage = data.getString("ServerMessage");

			// The toast is shown for any non-200 status, and the per-operation branches below then
			// restore the input; a 200 status with a failed server result is handled inside each
			// handle* method instead.
			if (netCode != 200) {
				ToastUtil.showToast("连接服务器失败");
			}

			if (currentOperation == CMD_QUERY_BINDING_STATUS) {
				if (netCode == 200) {
					handleBindingStatus(serverMessage);
				} else {
					setInputEnabled(true);
					Logger.logMessage("卡绑定状态查询时通信错误：netCode=" + netCode);
				}
			} else if (currentOperation == CMD_GET_TOKEN) {
				if (netCode == 200) {
					handleCardLoginToken(serverMessage);
				} else {
					setInputEnabled(true);
					Logger.logMessage("卡账户登录取业务Token时通信错误：netCode=" + netCode);
				}
			} else if (currentOperation == CMD_CARD_BIND) {
				if (netCode == 200) {
					handleBindResponse(serverMessage);
				} else {
					setInputEnabled(true);
					resetKeyboard();
					Logger.logMessage("卡绑定时通信错误：netCode=" + netCode);
				}
			} else if (currentOperation == CMD_CARD_UNBIND) {
				if (netCode == 200) {
					handleDeleteBinding(serverMessage);
				} else {
					Logger.logMessage("绑定卡删除时通信错误：netCode=" + netCode);
				}
				// Unlike the other branches, unbind restores the keyboard and input on both
				// success and failure, because handleDeleteBinding itself never re-enables
				// anything.
				resetKeyboard();
				setInputEnabled(true);
			} else if (currentOperation == CMD_CARD_LOGIN) {
				if (netCode == 200) {
					handleCardLogin(serverMessage);
				} else {
					setInputEnabled(true);
					resetKeyboard();
					Logger.logMessage("卡绑定状态查询时通信错误：netCode=" + netCode);
				}
			}
		}
	};

    // 初始化界面
	private void initView() {
		// 绑定控件
		findViews();

		// 读取传递过来的参数
		readIntentParams();

		// 检测按钮是否可用
		checkInputState();

		// 设置密码键盘
		resetKeyboard();

		// 限制卡号的长度
		TextStyleUtils.setEditHintStyle(editCardNo, ServiceCodes.retryLimit, null);
		// Caps the card number at 10 characters; together with the >= 10 test in checkInputState
		// and requestBindCard, only exactly 10 characters can ever be submitted.
		InputFilter[] filters = {new InputFilter.LengthFilter (10)};
		editCardNo.setFilters(filters);

		// 监听交通卡号输入状态变换
		editCardNo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-evaluates the button and clear icons on every edit, which also hides any
				// prompt currently shown.
				checkInputState();
			}
		});

		// 监听交通卡密码安全输入框变换
		TextStyleUtils.setEditHintStyle(safePasswordInput, ServiceCodes.retryLimit, null);
		safePasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkInputState();
			}
		});

		// 清除卡号图标绑定关注
		imageCardNoCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the TextWatcher above, so the button is disabled and
				// this icon hidden without a direct call.
				editCardNo.setText("");
				editCardNo.requestFocus();
			}
		});

		// 清除卡密码图标绑定关注
		imageCardPasswordCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				safePasswordInput.clearText();
				safePasswordInput.requestFocus();
			}
		});

		// 初始提示为空
		showPrompt("");

		// 确定按钮点击事件
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm always starts with the status query; the bind or the login request is
				// only sent later from the status response.
				queryBindingStatus();
			}
		});
	}

	// 设置标题栏
	private void setupToolBar(String title) {
		AppToolBar toolBar = (AppToolBar) findViewById(R.id.appToolBar);
		initToolBar(toolBar);
		toolBar.setMainTitle(title);
		toolBar.setLeftTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen without calling setResult, so the caller receives no result
				// action.
				finish();
			}
		});
	}

	// 检测控件状态
	private void checkInputState() {
		// The button is enabled only when the card number has at least 10 characters and the
		// password at least 6. For example, 10 digits with a 5-character password leaves it
		// disabled and gray. Because this also hides the prompt, any caller that wants a prompt to
		// stay visible must call showPrompt after this runs.
		Logger.logMessage("调用checkInputState");
		
		// 输入状态变化时隐藏提示信息
		showPrompt("");

		// 控制按钮是否可用
		// 判断卡号是否输入
		int straddnewinputCodeLen = editCardNo.getText().toString().length();
		if (straddnewinputCodeLen >= 10) {
			String strNewInputNo = safePasswordInput.getText().toString();
			if (strNewInputNo.length() >= 6) {
				// 按钮是可用了，清除异常样式
				confirmButton.setEnabled(true);
				confirmButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
			} else {
				// 如果没有输入安全输入框，则按钮不可用
				confirmButton.setEnabled(false);
				confirmButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
			}
		} else {
			confirmButton.setEnabled(false);
			confirmButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
		}

		// 是否显示删除图标
		if (editCardNo.getText().toString().trim().length() > 0) {
			imageCardNoCancel.setVisibility(View.VISIBLE);
		} else {
			imageCardNoCancel.setVisibility(View.GONE);
		}
		if (safePasswordInput.getText().toString().trim().length() > 0) {
			imageCardPasswordCancel.setVisibility(View.VISIBLE);
		} else {
			imageCardPasswordCancel.setVisibility(View.GONE);
		}
	}

	// 读取Intent参数
	private void readIntentParams() {
		Intent intent = getIntent();
		Bundle params = intent.getBundleExtra("params");
		// With no "params" bundle, mobileAccount stays null.
		if (params == null) {
			return;
		}

		// 获取手机账户
		if (params.containsKey("mobileAccount")) {
			// Left null if absent; the request builders dereference mobileAccount, so the caller
			// must supply it.
			mobileAccount = params.getParcelable("mobileAccount");
		}	
	}

	// 绑定控件
	private void findViews() {
		editCardNo = (EditText) this.findViewById(R.id.editTextCardNo);
		imageCardNoCancel = (ImageView) this.findViewById(R.id.imageViewCardNoCancel);
		safePasswordInput = (SafeInputView) this.findViewById(R.id.safeInputViewCardPassword);
		imageCardPasswordCancel = (ImageView) this.findViewById(R.id.imageViewCardPasswordCancel);
		promptLayout = (LinearLayout) this.findViewById(R.id.linearLayoutPrompt);
		promptText = (TextView) this.findViewById(R.id.textViewPrompt);
		confirmButton = (Button) this.findViewById(R.id.buttonOK);
		keyboardView = (SafeKeyboardView) this.findViewById(R.id.safeKeyboardView);
	}

	// 向服务器发起操作手机号与交通卡绑定请求
	private void requestBindCard() {
		// Reached only from handleBindingStatus, after queryBindingStatus has already disabled
		// input.
		String cardNo = editCardNo.getText().toString(); // 卡号字符串
		String devID = keyboardView.getDevID();
		String passwordEnc = safePasswordInput.getPasswordText();

		// Re-checks the length in case the card text changed after the button was enabled.
		if (cardNo.length() < 10) {
			showPrompt("*卡号格式错误，请重新输入");
			return;
		}
		// 向服务器发起绑定动作
		currentOperation = CMD_CARD_BIND;
		// Disables input before posting so that a second tap cannot start another request and
		// overwrite currentOperation.
		setInputEnabled(false);
		Map<String, String> postParams = RequestHelper.buildRequestParams("PhoneAddCard");
		postParams.put("strUserCode", mobileAccount.getCardType()); // 取得手机号码
		postParams.put("strAppOpenID", mobileAccount.getCardName()); // 取得手机账户ID
		postParams.put("cardCode", cardNo);
		postParams.put("cardPwd", passwordEnc);
		postParams.put("dev_id", devID);
		// Tells the server which field carries the password text taken from the secure input.
		postParams.put("decryptFieldName", "cardPwd");
		// The md5 is computed over every field already put, so it must be added last; any field
		// added after this line would be left out of the signature.
		String md5 = RequestHelper.signParams(postParams);
		postParams.put("md5", md5);

		// The signed map is encrypted as a whole before posting to the base URL; the response
		// comes back through networkCallback.
		Map<String, String> sendParams = RequestHelper.encryptMap(postParams);
		SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), sendParams, networkCallback);		
	}

	// 处理服务器返回的卡绑定信息
	private void handleBindResponse(String message) {
		// Response handling shared by every handle* method: read resultCode and resultMsg from the
		// raw text, or from the converted text when ProtocolParser.parseResult returns true. A
		// non-zero resultCode is a server failure. Otherwise resultMsg is decrypted to JSON, its
		// signature is verified, and the business "code" inside decides the outcome.
		if (message == null) {
			setInputEnabled(true);
			resetKeyboard();
			ToastUtil.showToast("通信异常");
			return;
		}

		int resultCode = JsonUtils.getIntFromJsonText(message, "resultCode");
		String resultMsg = JsonUtils.getStringFromJsonText(message, "resultMsg");

		// 转换一下数据
		String[] new_response = new String[1];
		// When conversion succeeds, the converted text replaces the raw values; when it fails, the
		// raw values read above stay in use.
		if (ProtocolParser.parseResult(message, new_response) == true) {
			Logger.logMessage("转换后的响应报文=" + new_response[0]);
			resultCode = JsonUtils.getIntFromJsonText(new_response[0], "resultCode");
			resultMsg = JsonUtils.getStringFromJsonText(new_response[0], "resultMsg");
		}

		// 服务器返回失败
		if (resultCode != 0) {
			// Input is re-enabled and the password cleared, so the user can retry with the same
			// card number.
			setInputEnabled(true);
			resetKeyboard();
			ToastUtil.showToast(resultMsg);
			Logger.logMessage("绑卡返回失败：" + resultMsg);
			return;
		}

		// 服务器返回成功，尝试解密并验证签名
		String strJson = RequestHelper.decryptValue(resultMsg);
		Logger.logMessage("手机账户绑卡返回的JSON：" + strJson);
		Map<String, String> mapResult = RequestHelper.parseJsonToMap(strJson);
		// A failed signature check stops the flow before any field of the decrypted JSON is
		// trusted.
		if (RequestHelper.verifySign(mapResult) == false) {
			setInputEnabled(true);
			resetKeyboard();
			ToastUtil.showToast("签名错误");
			return;
		}

		// 提取返回数据
		int code = JsonUtils.getIntFromJsonText(strJson, "code");
		String description = JsonUtils.getStringFromJsonText(strJson, "description");
		String md5 = JsonUtils.getStringFromJsonText(strJson, "md5");
		String responseid = JsonUtils.getStringFromJsonText(strJson, "responseid");
		String cmdTime = JsonUtils.getStringFromJsonText(strJson, "time");

		// setInputEnabled runs before the prompt is shown, because it calls checkInputState, which
		// hides the prompt; shown in the opposite order, the message would vanish at once.
		if (code != 0) {
			setInputEnabled(true);
			resetKeyboard();
			// 不同情况不同处理，不能都在下面显示红色提示

			if(code == 1035){
				// 1035=该卡处于异常状态，暂无法使用
				showContactServiceDialog(String.format(
						"该卡处于异常状态，暂无法使用，如需帮助请联系客服%s",
						getResources().getString(R.string.servicetel_number)));
			}else if(code==1013){
				// code=1013 手机号不一致
				showContactServiceDialog(String.format(
						"该卡的通知手机号与账户手机号不一致，暂不支持绑定，如需帮助请联系客服%s",
						getResources().getString(R.string.servicetel_number)));
			}else if(code == 1012){
				// 该卡已被其他账号绑定
				showPrompt("该卡已被其他账号绑定");
			}else{
				// Any other non-zero code shows the server's description inline below the inputs.
				showPrompt(description);
			}
			Logger.logMessage(String.format("绑卡失败：code=%d description=%s", code, description));
		} else {
			// Input is re-enabled here because the next step either finishes the activity or opens
			// another one over it.
			setInputEnabled(true); // 绑卡时，code=0的情况下，需要设置为true

			Logger.logMessage("手机账户绑卡成功");
			String isQueryPinSet = JsonUtils.getStringFromJsonText(strJson, "nQryPinType");
			String isPaymentPinSet = JsonUtils.getStringFromJsonText(strJson, "nPayPinType");
			saveCardAccount(strJson);
			
			// nQryPinType "1" with nPayPinType "0" gives 2 (change the payment password only); "1"
			// and "1" gives 1 (finish at once); every other pair, such as "0" and "0", gives 0
			// (change both passwords). Both values must be non-null here for equals to be called.
			if (isQueryPinSet.equals("1") && isPaymentPinSet.equals("0")) {
				handlePinTypes(2);
			} else if (isQueryPinSet.equals("1") && isPaymentPinSet.equals("1")) {
				handlePinTypes(1);
			} else {
				handlePinTypes(0);
			}
		}
	}

	/**
	 * Clears the password, rebinds the secure input to the keyboard with a 6-character maximum,
	 * restarts the keyboard with keyboardListener and hides it. Called after failures so that a
	 * retry never reuses an already-entered password.
	 */
	private void resetKeyboard() {
		safePasswordInput.clearText();
		safePasswordInput.setKeyboardView(keyboardView);
		safePasswordInput.setMaxPwdLength(6);
		keyboardView.start(keyboardListener);
		keyboardView.bindInput(safePasswordInput, 6);
		keyboardView.setVisibility(View.GONE);

		clearPasswordInput(); // 清除输入框内容
	}

	// 保存卡账户为交互变量
	private void saveCardAccount(String json) {
		// Copies response fields into cardAccount through its setters, one setter per field, then
		// derives item lists and stamps the local time. It is used for both the bind response and
		// the card-login response, so both must carry these keys.
		String nPayPinType = JsonUtils.getStringFromJsonText(json, "nPayPinType");
		cardAccount.setRefundable(nPayPinType);
		String nQryPinType = JsonUtils.getStringFromJsonText(json, "nQryPinType");
		cardAccount.setAutoPay(nQryPinType);
		String strAccoCert = JsonUtils.getStringFromJsonText(json, "strAccoCert");
		// strAccoCert must have at least 10 characters; only its first 10 go to setMerchantName,
		// while the full value goes to setRemoteRef.
		cardAccount.setMerchantName(strAccoCert.substring(0, 10));
		cardAccount.setRemoteRef(strAccoCert);
		String strAccoCertValidTime = JsonUtils.getStringFromJsonText(json, "strAccoCertValidTime");
		cardAccount.setSignature(strAccoCertValidTime);
		String strAccoList = JsonUtils.getStringFromJsonText(json, "strAccoList");
		cardAccount.setQueryKey(strAccoList);
		String strAccoNameList = JsonUtils.getStringFromJsonText(json, "strAccoNameList");
		cardAccount.setErrorMessage(strAccoNameList);
		String strBalanceList = JsonUtils.getStringFromJsonText(json, "strBalanceList");
		cardAccount.setExtraInfo(strBalanceList);
		String strCardOpenID = JsonUtils.getStringFromJsonText(json, "strCardOpenID");
		cardAccount.setOrderNo(strCardOpenID);
		String strPayPinExpire = JsonUtils.getStringFromJsonText(json, "strPayPinExpire");
		cardAccount.setBatchNo(strPayPinExpire);
		String strQryPinExpire = JsonUtils.getStringFromJsonText(json, "strQryPinExpire");
		cardAccount.setSerialNo(strQryPinExpire);
		String strCardName = JsonUtils.getStringFromJsonText(json, "strCardName");
		cardAccount.setTotalAmount(strCardName);

		// 解析数据
		cardAccount.parseItems(strAccoList, strAccoNameList, strBalanceList);

		// 卡账户的更新时间记录的是当前时间
		String updateTimeformat = "yyyy-MM-dd HH:mm:ss";
		// The update time is the device's local time when the response was handled, in the format
		// above, not a time taken from the server.
		String strNowTime = DateUtils.formatNow(updateTimeformat);
		cardAccount.setUpdateTime(strNowTime);
	}

    // 根据查询密码和支付密码的状态决定后续流程
	private void handlePinTypes(final int which) {
		ThreeButtonDialog.Builder builder;
		// Case 0 asks first and then chains both password changes; case 1 finishes with
		// "bindingNoFirst"; case 2 goes straight to the payment-password change. Any other value
		// does nothing.
		switch (which) {
		// 首次绑定,查询密码和支付密码都要修改
		case 0:
			builder = new ThreeButtonDialog.Builder(this, false);
			builder.setTitle("温馨提示");
			builder.setMessage("该卡号为首次绑定，为保障账户安全，需修改查询密码和支付密码");
			builder.setNeutralButton("去修改", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(BindingCardActivity.this, BindingModifyCardQueryPwdActivity.class);
					Bundle params = new Bundle();
					params.putParcelable("mobileAccount", mobileAccount);
					params.putParcelable("cardAccount", cardAccount);
					
					intent.putExtra("params", params);
					// The query-password activity's result arrives in onActivityResult under
					// request code 1, which then chains the payment-password change.
					startActivityForResult(intent, modifyQueryPwdRequest);
					dialog.dismiss();
				}
			});

			// Backing out of this dialog closes the whole screen without a result.
			builder.setCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;

		case 1: // 直接返回绑定结果
			finishWithBindingNoFirst();
			break;

		// 修改支付密码
		case 2:
			// The payment-password activity's result arrives in onActivityResult under request
			// code 2.
			Intent intent = new Intent(BindingCardActivity.this, ModifyPaymentPwdActivity.class);
			Bundle params  = new Bundle();
			params.putParcelable("mobileAccount", mobileAccount);
			params.putParcelable("cardAccount", cardAccount);
			
			intent.putExtra("params", params);
			startActivityForResult(intent, modifyPaymentPwdRequest);
			break;

		default:
			break;
		}
	}

	// 处理卡绑定删除结果
	private void handleDeleteBinding(String message) {
		// Only logs outcomes. The messageHandler branch for unbind re-enables input and resets the
		// keyboard after this returns.
		if (message == null) {
			Logger.logMessage("删除绑定的卡账户通信异常");
			return;
		}

		int resultCode = JsonUtils.getIntFromJsonText(message, "resultCode");
		String resultMsg = JsonUtils.getStringFromJsonText(message, "resultMsg");

		// 转换一下数据
		String[] new_response = new String[1];
		if (ProtocolParser.parseResult(message, new_response) == true) {
			Logger.logMessage("转换后的响应报文=" + new_response[0]);
			resultCode = JsonUtils.getIntFromJsonText(new_response[0], "resultCode");
			resultMsg = JsonUtils.getStringFromJsonText(new_response[0], "resultMsg");
		}

		// 服务器返回失败
		if (resultCode != 0) {
			Logger.logMessage("删除绑定的卡账户返回失败：" + resultMsg);
			return;
		}

		// 服务器返回成功，尝试解密并验证签名
		String strJson = RequestHelper.decryptValue(resultMsg);
		Logger.logMessage("删除绑定的卡账户返回的JSON：" + strJson);
		Map<String, String> mapResult = RequestHelper.parseJsonToMap(strJson);
		if (RequestHelper.verifySign(mapResult) == false) {
			return;
		}

		// 提取返回数据
		int code = JsonUtils.getIntFromJsonText(strJson, "code");
		String description = JsonUtils.getStringFromJsonText(strJson, "description");
		String md5 = JsonUtils.getStringFromJsonText(strJson, "md5");
		String responseid = JsonUtils.getStringFromJsonText(strJson, "responseid");
		String cmdTime = JsonUtils.getStringFromJsonText(strJson, "time");

		// A non-zero code returns silently; success is logged only when responseid is
		// "PhoneDelCard".
		if (code != 0) {
			return;
		} else {
			// 操作成功
			if (responseid.equals("PhoneDelCard")) {
				Logger.logMessage("绑定的卡账户删除成功");
			}
		}
	}

	// 将校验的密码清除
	private void clearPasswordInput() {
		safePasswordInput.clearText();
	}

	// 显示提示信息
	private void showPrompt(String promptInfo) {
		Logger.logMessage(String.format("调用showTextViewPrompt, message=%s", promptInfo));
		// null is treated like an empty string, and whitespace-only text hides the layout. For
		// example, "abc" is shown as "* abc".
		if (promptInfo == null) {
			promptInfo = "";
		}

		if (promptInfo.trim().length() <= 0) {
			promptLayout.setVisibility(View.GONE);
		} else {
			promptText.setText(String.format("* %s", promptInfo));
			promptLayout.setVisibility(View.VISIBLE);
		}
	}

	// 打开或者关闭安全输入框
	private void setInputEnabled(boolean enable) {
		// Enabling restores the button from the current input through checkInputState; disabling
		// forces the button gray, whatever the field contents are.
		editCardNo.setEnabled(enable);
		safePasswordInput.setEnabled(enable);
		imageCardNoCancel.setEnabled(enable);
		imageCardPasswordCancel.setEnabled(enable);
		if (enable) {
			checkInputState();
		} else {
			confirmButton.setEnabled(false);
			confirmButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
		}
	}

	// 查询卡绑定状态
	private void queryBindingStatus() {
		// The card number is not length-checked here because the button can only be tapped once
		// checkInputState has accepted it.
		String cardNo = editCardNo.getText().toString(); // 卡号字符串
		currentOperation = CMD_QUERY_BINDING_STATUS;
		setInputEnabled(false);

		Map<String, String> postParams = RequestHelper.buildRequestParams("CardIsBindingQuery");
		// BuExtend1 carries the mobile account's getCardName() value and BuExtend2 the typed card
		// number.
		postParams.put("BuExtend1", mobileAccount.getCardName());
		postParams.put("BuExtend2", cardNo);

		String md5 = RequestHelper.signParams(postParams);
		postParams.put("md5", md5);

		Map<String, String> sendParams = RequestHelper.encryptMap(postParams);
		SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), sendParams, networkCallback);
	}

	// 处理卡绑定状态结果，已绑定则获取业务Token，否则发起绑卡
	private void handleBindingStatus(String message) {
		// Step one of the chain. It decides between binding, through requestBindCard, and logging
		// in to an already bound card, through requestToken.
		if (message == null) {
			setInputEnabled(true);
			ToastUtil.showToast("通信异常");
			Logger.logMessage("卡绑定状态查询通信异常");
			return;
		}

		int resultCode = JsonUtils.getIntFromJsonText(message, "resultCode");
		String resultMsg = JsonUtils.getStringFromJsonText(message, "resultMsg");

		// 转换一下数据
		String[] new_response = new String[1];
		if (ProtocolParser.parseResult(message, new_response) == true) {
			Logger.logMessage("转换后的响应报文=" + new_response[0]);
			resultCode = JsonUtils.getIntFromJsonText(new_response[0], "resultCode");
			resultMsg = JsonUtils.getStringFromJsonText(new_response[0], "resultMsg");
		}

		// 服务器返回失败
		if (resultCode != 0) {
			setInputEnabled(true);
			ToastUtil.showToast(resultMsg);
			Logger.logMessage("卡绑定状态查询返回失败：" + resultMsg);
			return;
		}

		// 服务器返回成功，尝试解密并验证签名
		String strJson = RequestHelper.decryptValue(resultMsg);
		Logger.logMessage("卡绑定状态查询返回的JSON：" + strJson);
		Map<String, String> mapResult = RequestHelper.parseJsonToMap(strJson);
		if (RequestHelper.verifySign(mapResult) == false) {
			setInputEnabled(true);
			ToastUtil.showToast("签名错误");
			return;
		}

		// 提取返回数据
		int code = JsonUtils.getIntFromJsonText(strJson, "code");
		String description = JsonUtils.getStringFromJsonText(strJson, "description");
		String md5 = JsonUtils.getStringFromJsonText(strJson, "md5");
		String responseid = JsonUtils.getStringFromJsonText(strJson, "responseid");
		String time = JsonUtils.getStringFromJsonText(strJson, "time");

		// A non-zero code is treated as "not bound", so the bind request is sent rather than an
		// error being shown.
		if (code != 0) {
			Logger.logMessage(String.format("卡绑定状态查询时返回错误：code=%d，调用添加卡接口", code));
			requestBindCard();
		} else {
			String BusiExtend = JsonUtils.getStringFromJsonText(strJson, "BusiExtend");
			Logger.logMessage(String.format("卡绑定状态查询时返回的卡绑定状态为：%s", BusiExtend));
			// Only the first cell of the parsed two-dimensional array is read; a status of "1",
			// compared without regard to case, means the card is already bound.
			String[][] result = JsonUtils.parseStringArray2D(BusiExtend);
			String CardStatus = result[0][0];
			if (CardStatus.equalsIgnoreCase("1")) { // 已绑定不需要调用添加卡接口
				requestToken(); // 向服务器发起获取业务Token
			} else {
				requestBindCard();
			}
		}
	}

	// 向服务器发起获取业务交易Token的请求
	private void requestToken() {
		// Input is already disabled when this is called from handleBindingStatus; disabling it
		// again is harmless and keeps the rule that every request disables input.
		setInputEnabled(false);
		currentOperation = CMD_GET_TOKEN;

		// The token request carries only the base fields that buildRequestParams supplies plus the
		// md5.
		Map<String, String> postParams = RequestHelper.buildRequestParams("GetToken");
		String md5 = RequestHelper.signParams(postParams);
		postParams.put("md5", md5);

		Map<String, String> sendParams = RequestHelper.encryptMap(postParams);
		SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), sendParams, networkCallback);
	}

	/**
	 * Step two of the already-bound path: on success it passes the "token" field straight to
	 * requestCardLogin, so the login always follows a fresh token request.
	 */
	private void handleCardLoginToken(String message) {
		if (message == null) {
			ToastUtil.showToast("通信异常");
			setInputEnabled(true);
			return;
		}

		int resultCode = JsonUtils.getIntFromJsonText(message, "resultCode");
		String resultMsg = JsonUtils.getStringFromJsonText(message, "resultMsg");

		String[] new_response = new String[1];
		if (ProtocolParser.parseResult(message, new_response) == true) {
			Logger.logMessage("转换后的响应报文=" + new_response[0]);
			resultCode = JsonUtils.getIntFromJsonText(new_response[0], "resultCode");
			resultMsg = JsonUtils.getStringFromJsonText(new_response[0], "resultMsg");
		}

		if (resultCode != 0) {
			ToastUtil.showToast(resultMsg);
			setInputEnabled(true);
			Logger.logMessage(String.format("取业务交易Token返回失败：%s", resultMsg));
			return;
		}

		// 服务器返回成功，尝试解密并验证签名
		String strJson = RequestHelper.decryptValue(resultMsg);
		Logger.logMessage(String.format("取业务交易Token返回的JSON：%s", strJson));
		Map<String, String> mapResult = RequestHelper.parseJsonToMap(strJson);
		if (RequestHelper.verifySign(mapResult) == false) {
			ToastUtil.showToast("签名错误");
			setInputEnabled(true);
			Logger.logMessage("取业务交易Token签名错误");
			return;
		}

		// 提取返回数据
		int code = JsonUtils.getIntFromJsonText(strJson, "code");
		String description = JsonUtils.getStringFromJsonText(strJson, "description");
		String md5 = JsonUtils.getStringFromJsonText(strJson, "md5");
		String responseid = JsonUtils.getStringFromJsonText(strJson, "responseid");
		String time = JsonUtils.getStringFromJsonText(strJson, "time");
		if (code != 0) {
			ToastUtil.showToast(description);
			setInputEnabled(true);
			Logger.logMessage(String.format("取业务交易Token返回码错误：code=%d， description=%s", code,
					description));
		} else {
			// 提取业务Token字段
			String token = JsonUtils.getStringFromJsonText(strJson, "token");

			// 使用业务Token发起卡账户登录
			requestCardLogin(token);
		}
	}

	// 使用业务Token向服务器发起卡账户登录请求
	private void requestCardLogin(String token) {
		// Reads the card number and password again from the fields, which stay disabled while the
		// requests run, so they match the values the user confirmed.
		String cardNo = editCardNo.getText().toString(); // 卡号字符串
		String devID = keyboardView.getDevID();
		String passwordEnc = safePasswordInput.getPasswordText();
		currentOperation = CMD_CARD_LOGIN;
		setInputEnabled(false);

		Map<String, String> postParams = RequestHelper.buildRequestParams("CardLogin");
		postParams.put("token", token);
		postParams.put("strUserCode", cardNo);
		postParams.put("strAppOpenID", mobileAccount.getCardName());
		// The password field is named by decryptFieldName, as in the bind request, and the card
		// number is sent as strUserCode.
		postParams.put("nPwdFlag", "1");
		postParams.put("strPwd", passwordEnc);
		postParams.put("dev_id", devID);
		postParams.put("decryptFieldName", "strPwd");
		// As in the other requests, the token and all fields are put before signing, so they are
		// covered by the md5.
		String md5 = RequestHelper.signParams(postParams);
		postParams.put("md5", md5);

		Map<String, String> sendParams = RequestHelper.encryptMap(postParams);
		SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), sendParams, networkCallback);
	}

	/**
	 * Step three of the already-bound path. Failures clear the password for a retry, and success
	 * returns "bindingBefore" with the card account filled in.
	 */
	private void handleCardLogin(String message) {
		if (message == null) {
			setInputEnabled(true);
			resetKeyboard();
			ToastUtil.showToast("通信异常");
			return;
		}

		int resultCode = JsonUtils.getIntFromJsonText(message, "resultCode");
		String resultMsg = JsonUtils.getStringFromJsonText(message, "resultMsg");

		String[] new_response = new String[1];
		if (ProtocolParser.parseResult(message, new_response) == true) {
			Logger.logMessage("转换后的响应报文=" + new_response[0]);
			resultCode = JsonUtils.getIntFromJsonText(new_response[0], "resultCode");
			resultMsg = JsonUtils.getStringFromJsonText(new_response[0], "resultMsg");
		}

		if (resultCode != 0) {
			setInputEnabled(true);
			resetKeyboard();
			ToastUtil.showToast(resultMsg);
			Logger.logMessage("卡账户登录返回失败：" + resultMsg);
			return;
		}

		String strJson = RequestHelper.decryptValue(resultMsg);
		Logger.logMessage("卡账户登录返回的JSON已解密");
		Map<String, String> mapResult = RequestHelper.parseJsonToMap(strJson);
		if (RequestHelper.verifySign(mapResult) == false) {
			setInputEnabled(true);
			resetKeyboard();
			ToastUtil.showToast("签名错误");
			return;
		}

		// 提取返回数据
		int code = JsonUtils.getIntFromJsonText(strJson, "code");
		String description = JsonUtils.getStringFromJsonText(strJson, "description");
		String md5 = JsonUtils.getStringFromJsonText(strJson, "md5");
		String responseid = JsonUtils.getStringFromJsonText(strJson, "responseid");
		String time = JsonUtils.getStringFromJsonText(strJson, "time");

		// The description is shown after setInputEnabled so that checkInputState does not hide it
		// straight away.
		if (code != 0) {
			setInputEnabled(true);
			resetKeyboard();
			showPrompt(description);
		} else {
			// Reaching this branch means the status query reported the card as already bound, so
			// the toast tells the user about the existing binding.
			ToastUtil.showToast("您已绑定过该卡");
			Logger.logMessage("卡账户登录成功");
			saveCardAccount(strJson);

			// 绑卡成功后传递数据
			finishWithBindingBefore();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A RESULT_OK whose action is "modifyQueryPassword" chains the payment-password activity
		// and returns, keeping this screen open. Any other outcome for request 1 falls through to
		// finish().
		if (requestCode == modifyQueryPwdRequest) {
			if (resultCode == RESULT_OK) {
				// 修改查询密码后继续修改支付密码
				if (IntentExtras.getResultExtra(data, "action").toString().equals("modifyQueryPassword")) {
					Intent intent = new Intent(this, ModifyPaymentPwdActivity.class);
					Bundle params = new Bundle();
					params.putParcelable("mobileAccount", mobileAccount);
					params.putParcelable("cardAccount", cardAccount);

					intent.putExtra("params", params);
					startActivityForResult(intent, modifyPaymentPwdRequest);
				}
				// This return also covers a RESULT_OK with a different action, so that case leaves
				// the screen open without a further step.
				return;
			}
		} else if (requestCode == modifyPaymentPwdRequest) {
			if (resultCode == RESULT_OK) {
				// Only the "modifyPaymentPassword" action completes a first-time binding with the
				// "binding" result; any other outcome is logged and the screen closes without
				// setting a result.
				if (IntentExtras.getResultExtra(data, "action").toString().equals("modifyPaymentPassword")) {
					finishWithBinding();
				} else {
					Logger.logMessage("修改密码返回失败");
				}
			} else {
				Logger.logMessage("绑卡未完成");
			}
		} else {
			// Request codes this activity did not send are ignored and leave the screen open.
			return;
		}

		// Reached when the query-password step was not confirmed or when the payment-password step
		// returned.
		finish();
	}

	// 返回绑定完成结果
	private void finishWithBinding() {
		// The caller reads the "result" bundle, with "action" set to "binding" after a first-time
		// binding whose passwords were changed, plus the filled cardAccount.
		Intent resultData = new Intent();
		Bundle result = new Bundle();
		result.putString("action", "binding");
		result.putParcelable("cardAccount", cardAccount);
		resultData.putExtra("result", result);

		setResult(RESULT_OK, resultData);
		finish();
	}

	// 返回非首次绑定结果
	private void finishWithBindingNoFirst() {
		// Same result shape, with the action "bindingNoFirst", used when the bind response
		// reported both password types as "1".
		Intent resultData = new Intent();
		Bundle result = new Bundle();
		result.putString("action", "bindingNoFirst");
		result.putParcelable("cardAccount", cardAccount);
		resultData.putExtra("result", result);

		setResult(RESULT_OK, resultData);
		finish();
	}

	/**
	 * Same result shape, with the action "bindingBefore", used when the card was already bound and
	 * the card login succeeded.
	 */
	private void finishWithBindingBefore() {
		Intent resultData = new Intent();
		Bundle result = new Bundle();
		result.putString("action", "bindingBefore");
		result.putParcelable("cardAccount", cardAccount);
		resultData.putExtra("result", result);

		setResult(RESULT_OK, resultData);
		finish();
	}

	// 显示拨打客服电话的对话框
	private void showContactServiceDialog(String promptText) {
		// Offers Cancel, which only dismisses the dialog, and a button that dials the service
		// number read from the same string resource the message embeds.
		ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this, true);
		builder.setTitle("温馨提示");
		builder.setMessage(promptText);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNeutralButton("联系客服", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				RequestHelper.dialPhone(BindingCardActivity.this, getResources().getString(R.string.servicetel_number));
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // The layout must be set before initView, because findViews looks up every control in it.
		 setContentView(R.layout.activity_binding_card);

		// 设置状态栏风格
		setStatusBarColor(Color.parseColor("#ffffff"));

		// The toolbar is set up before initView, so its back handler exists before any request can
		// start.
		setupToolBar("绑定公众通卡");

		// 初始化界面数据
		initView();
	}

	@Override
	protected void onResume() {
		// Passes the account read from the intent to the base class on each resume; it can be null
		// when no "params" bundle was given.
		super.onResume();
		setMobileAccount(mobileAccount); // 将手机账户数据保存下来
   }
}
