/*
 * Drives the home screen for the signed-in account (mobileAccount). It shows a rotating ad banner
 * and the list of bound cards, and it walks a tapped card through query-password verification
 * before opening that card's own page. Every server call follows one pattern: build a named
 * parameter map, sign it, encrypt it and post it. The reply comes to netCallback, which forwards
 * it to netHandler, and the static requestState decides which response handler gets the text. Card
 * login is a chain: onCardItemClick, then the password keyboard, onAccountResult, requestToken,
 * handleGetTokenResponse, requestCardLogin, and finally handleCardLoginResponse, which reports
 * back through keyboardCallback.onPayKey. Child screens report through onActivityResult by request
 * code, and most of those paths reschedule queryBindListTask to reload the card list.
 */
package com.allevex.busimobile;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.time.DateUtils;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.adapter.CardBindAdapter;
import com.allevex.adboard.AdBannerViews;
import com.allevex.adboard.AdBoardInfo;
import com.allevex.adboard.CycleViewPager;
import com.allevex.adboard.model.AdBoardData;
import com.allevex.customcontrols.HomePageToolBar;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.helper.AdvertisementPoller;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.keyboard.userpay.PaymentPasswordActivity;
import com.allevex.model.CardInfo;
import com.allevex.model.IntentExtras;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 手机号账户首页
 * 
 * 该页包括：轮播广告模块、绑定的公众通卡列表
 * 
 */
public class MobileAccountHomePageActivity extends BaseAppCompatActivity {

	/**
	 * Static handle to the first live instance. onCreate sets it only when it is empty, and
	 * onDestroy clears it only if it still points at this activity.
	 */
	public static MobileAccountHomePageActivity instance = null;
	/**
	 * Values for requestState: 1 marks a pending card-login reply and 2 a pending bind-list reply.
	 * 3, written as a literal, marks a pending token reply, and 0 means no reply is routed.
	 */
	private static int cardLoginState = 1; // 卡号登录中
	private static int bindListState = 2; // 查询卡列表中
	/**
	 * Static, so it is shared by all instances. Each request method sets it just before posting,
	 * and netHandler reads it to choose the handler for the next reply.
	 */
	private static int requestState; // 请求中

	private LinearLayout locationLayout;
	private LinearLayout noCardLayout;
	private Button bindCardButton;
	private TextView serviceTelView;
	private ListView cardListView;
	private CardBindAdapter cardAdapter;
	private CycleViewPager bannerPager;
	/**
	 * Views fed to bannerPager: one copy of the last ad, every ad in order, then one copy of the
	 * first, so the pager can wrap around.
	 */
	private List<ImageView> bannerIcons = new ArrayList<>();
	/**
	 * Ad entries parallel to bannerIcons without the two wrap copies. Each entry's title carries
	 * the link that bannerClickListener opens.
	 */
	private List<AdBoardInfo> bannerItems = new ArrayList<>();
	/**
	 * Placeholder images shown by initBanner until adLoader delivers real ads.
	 */
	private String[] bannerUrls = {"https://app.example/img/banner.png"};
	private AdvertisementPoller adLoader = null; // 轮播广告信息加载器
	/**
	 * Runs queryBindListTask and all its retries; onDestroy removes pending posts of that task
	 * from this handler.
	 */
	private Handler handler = new Handler();
	/**
	 * Delay before queryBindListTask runs again after a failed or deferred bind-list query.
	 */
	private int retryDelayMs = 2000; // 毫秒

	private CardInfo mobileAccount = null; // 当前登录的手机号账户信息
	/**
	 * The card being worked on. It is replaced on each list tap, filled by
	 * handleCardLoginResponse, and passed to the password-change and card-home screens.
	 */
	private OrderInfo cardAccount = new OrderInfo(); // 最近使用的卡号信息
	/**
	 * Built in onCardItemClick and possibly replaced by the copy the keyboard returns. Each
	 * response handler writes its message into it before calling keyboardCallback.
	 */
	private PayPasswordInfo keyboardParams = null; // 密码键盘返回的参数信息
	/**
	 * Set by onAccountResult. The token and login handlers report through it with code 0
	 * (success), 514 (failure), 8196 (three or fewer attempts left) or 8197 (card frozen).
	 */
	private PayKeyListener keyboardCallback = null; // 密码键盘回调接口

	/**
	 * 初始化页面上的控件
	 */
	private void findViews() {
		locationLayout = (LinearLayout) findViewById(R.id.liearLayoutLocation);
		noCardLayout = (LinearLayout) findViewById(R.id.linearLayoutCardNone);
		bindCardButton = (Button) findViewById(R.id.buttonBindCard);
		cardListView = (ListView) findViewById(R.id.listCardInfo);
		// Created here so that onCreate can attach it to cardListView right after initViews
		// returns. openBindCard and the list handlers all count and fill this one adapter.
		cardAdapter = new CardBindAdapter(this);
		serviceTelView = (TextView) findViewById(R.id.textViewServiceTel);
	}

	/**
	 * 初始化页面上的控件
	 */
	private void initViews() {
		// 初始化页面上的控件
		findViews();
		// Must run before any listener or query uses mobileAccount. requestBindList reads
		// mobileAccount.getCardName(), so the launch bundle has to carry the account.
		readIntentParams();
		// Both stay hidden until the first bind-list reply lets refreshCardListVisibility pick one
		// of them.
		noCardLayout.setVisibility(View.GONE);
		cardListView.setVisibility(View.GONE);

		// 设置各种事件处理器
		locationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MobileAccountHomePageActivity.this, ConsumingMarketActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("mobileAccount", mobileAccount);
				intent.putExtra("params", bundle);
				// Request code 6 is shared with the payment-password screen, so an OK result from
				// this screen takes the same "payment password changed" branch in
				// onActivityResult.
				startActivityForResult(intent, 6);
			}
		});

		bindCardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openBindCard();
			}
		});

		serviceTelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials the service number from string resources; the abnormal-card dialog reuses
				// the same call.
				RequestHelper.dialPhone(MobileAccountHomePageActivity.this,
						MobileAccountHomePageActivity.this.getResources().getString(R.string.servicetel_number));
			}
		});

		// 启动绑卡列表查询任务
		handler.postDelayed(queryBindListTask, 100); // 毫秒

		// 初始化UniversalImageLoader
		initImageLoader();

		// 初始化轮播广告
		initBanner();

		// Polls for ad data and hands each result to refreshBanners; onDestroy stops it.
		adLoader = new AdvertisementPoller(this);
		adLoader.setListener(new AdvertisementPoller.AdListener() {
			@Override
			public void onAdLoaded(AdBoardData adInfo) {
				Logger.logMessage("广告轮播信息返回到首页啦");
				refreshBanners(adInfo);
			}
		});
		// Started after initBanner, so bannerPager is already assigned when refreshBanners
		// replaces the placeholder data.
		adLoader.start();
	}

	/**
	 * 读取启动本页面时传入的业务参数
	 */
	private void readIntentParams() {
		// Screens in this flow pass their data as a Bundle under the "params" extra. With no
		// bundle the method returns and mobileAccount stays null.
		Bundle bundle = getIntent().getBundleExtra("params");
		if (bundle == null) {
			return;
		}
		if (bundle.containsKey("mobileAccount")) {
			mobileAccount = (CardInfo) bundle.getParcelable("mobileAccount");
		} else {
			Logger.logMessage("传入参数中没有mobileAccount");
		}
	}

	private void openBindCard() {
		// The cap is the adapter's current row count, so it reflects the last successful bind-list
		// reply. With 8 rows the toast shows and no screen opens.
		if (cardAdapter.getCount() >= 8) {
			ToastUtil.showToast(String.format("您的账户绑卡已达%d张上限，暂不支持绑定新的公众通卡", 8));
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putParcelable("mobileAccount", mobileAccount);
		Intent intent = new Intent(MobileAccountHomePageActivity.this, BindingCardActivity.class);
		intent.putExtra("params", bundle);
		// Request code 2; onActivityResult reads the returned "action" to decide whether to only
		// refresh the list or also open the card home page.
		startActivityForResult(intent, 2);
	}

	/**
	 * 显示强制修改查询密码的对话框
	 */
	private void showForceModifyQueryPwdDialog() {
		// Only a positive button is set. It opens the query-password change screen with request
		// code 5, and an OK result there leads on to the payment-password change.
		ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this, false);
		builder.setTitle("温馨提示");
		builder.setMessage("该卡号为首次绑定，为保障账户安全，需强制修改查询密码和支付密码");
		builder.setPositiveButton("去修改", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface d, int which) {
				// 进入查询密码修改页
				Intent intent = new Intent(MobileAccountHomePageActivity.this, BindingModifyCardQueryPwdActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("mobileAccount", mobileAccount);
				bundle.putParcelable("cardAccount", cardAccount);
				intent.putExtra("params", bundle);
				// Passing both accounts lets the next screen act on the selected card; request
				// code 5 is handled in onActivityResult by marking the query password as changed.
				startActivityForResult(intent, 5);
				d.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 查询绑定列表
	 */
	private Runnable queryBindListTask = new Runnable() {
		@Override
		public void run() {
			// 登录流程进行中时，稍后再查询绑定列表
			if (requestState == 3 || requestState == cardLoginState) {
				// A token or login reply may still be pending. Sending the list request then would
				// overwrite requestState and route that reply to the bind-list branch. The task
				// therefore reposts itself every retryDelayMs (2000 ms) until the login chain sets
				// the state back to 0.
				handler.postDelayed(this, retryDelayMs);
				return;
			}
			requestBindList();
		}
	};

	/**
	 * 查询绑定列表
	 */
	private void requestBindList() {
		// Set before posting so netHandler passes the reply to handleBindListResponse. Nothing
		// resets it afterwards, so it stays 2 until a login request changes it.
		requestState = bindListState; // 标识请求的业务类型

		// 调用AppBindListQuery查询当前账户绑定的卡列表
		Map<String, String> params = RequestHelper.buildRequestParams("AppBindListQuery");
		// The account's card name identifies the user here and is sent again as strAppOpenID in
		// the card login.
		params.put("BuExtend1", mobileAccount.getCardName()); // 用户标识

		// 计算签名值
		String md5 = RequestHelper.signParams(params);
		// The signature is computed over the map before the md5 entry exists, then added, and the
		// whole map including md5 is encrypted. requestToken and requestCardLogin use the same
		// sign-then-encrypt order.
		params.put("md5", md5);

		// 加密报文
		Map<String, String> requestMap = RequestHelper.encryptMap(params);

		// 向服务器提交请求
		SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), requestMap, netCallback);
	}

	/**
	 * 业务网络请求回调处理器
	 */
	private SimpleHttpCallback netCallback = new SimpleHttpCallback() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onResult(int netCode, int serverCode, String serverMessage) {
			// Runs on whatever thread the HTTP library calls back on. It only logs and packs the
			// three values into a Message, leaving all state and UI work to netHandler.
			Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s", netCode, serverCode,
					serverMessage));

			Bundle b = new Bundle();
			b.putInt("netCode", netCode);
			b.putInt("ServerCode", serverCode);
			b.putString("ServerMessage", serverMessage);
			Message msg = new Message();
			msg.setData(b);
			// netHandler was created together with the activity, so handleMessage runs on that
			// thread's looper, where views and the adapter can be touched.
			netHandler.sendMessage(msg);
		}
	};

	/**
	 * 业务网络回调数据处理函数
	 */
	@SuppressLint("HandlerLeak")
	private Handler netHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int netCode = b.getInt("netCode"); // HTTP协议的返回码，200表示OK
			b.getInt("ServerCode"); // 服务器返回的业务错误码
			String responseText = b.getString("ServerMessage"); // 根据netCode查看：200表示服务器原始返回文本，非200为错误信息
			// The toast appears for any non-200 status, whatever requestState is, including 0.
			if (netCode != 200) {
				ToastUtil.showToast("连接服务器失败");
			}
			// Dispatches by the type of the last request posted. Only one reply is expected at a
			// time because queryBindListTask waits while a login step is pending.
			if (requestState == bindListState) {
				// 查询绑定列表
				if (netCode == 200) {
					handleBindListResponse(responseText);
				} else {
					// A network failure on the list query schedules another try after
					// retryDelayMs.
					handler.postDelayed(queryBindListTask, retryDelayMs);
					Logger.logMessage("查询绑定列表时通信错误：netCode=" + netCode);
				}
				// Runs after success and failure alike, so the list and the empty-card panel match
				// the adapter's current rows.
				cardAdapter.notifyDataSetChanged();
				refreshCardListVisibility();
			} else if (requestState == cardLoginState) {
				// 卡号登录中
				requestState = 0;
				// The state was reset to 0 just above, so a second reply for the same login falls
				// to the final else instead of being handled twice.
				if (netCode == 200) {
					handleCardLoginResponse(responseText);
				} else {
					keyboardParams.setNetworkErrorMessage("网络错误，请重试");
					// Code 514 tells the keyboard that verification failed; keyboardParams carries
					// the text it shows.
					keyboardCallback.onPayKey(514, keyboardParams);
					Logger.logMessage("卡账户登录时通信错误：netCode=" + netCode);
				}
			} else if (requestState == 3) {
				// 登录中，正在取业务交易Token
				requestState = 0;
				if (netCode == 200) {
					handleGetTokenResponse(responseText);
				} else {
					keyboardParams.setNetworkErrorMessage("网络错误，请重试");
					keyboardCallback.onPayKey(514, keyboardParams);
					Logger.logMessage("卡账户登录取业务Token时通信错误：netCode=" + netCode);
				}
			} else {
				// Replies with no pending request type are dropped, apart from the non-200 toast
				// above.
				return;
			}
		}
	};

	/**
	 * Asks the server for a business transaction token using only the common fields. The reply
	 * goes to handleGetTokenResponse, which uses the token to start requestCardLogin.
	 */
	private void requestToken() {
		requestState = 3; // 标识请求的业务类型

		// 调用GetToken获取业务交易Token
		Map<String, String> params = RequestHelper.buildRequestParams("GetToken");

		// 计算签名值
		String md5 = RequestHelper.signParams(params);
		params.put("md5", md5);

		// 加密报文
		Map<String, String> requestMap = RequestHelper.encryptMap(params);

		// 向服务器提交请求
		SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), requestMap, netCallback);
	}

	/**
	 * 请求卡账户登录
	 * 
	 * @param token 业务交易token
	 */
	private void requestCardLogin(final String token) {
		// Set to 1 so the reply reaches handleCardLoginResponse, and so that queryBindListTask
		// keeps deferring until then.
		requestState = cardLoginState; // 标识请求的业务类型

		// 调用CardLogin登录卡账户
		Map<String, String> params = RequestHelper.buildRequestParams("CardLogin");

		params.put("token", token);
		// The selected card's trade number, taken from element 1 of its bind-list row, identifies
		// the card to log in.
		params.put("strUserCode", cardAccount.getTradeNo());
		params.put("strAppOpenID", mobileAccount.getCardName());

		// The password is the ciphertext produced by the keyboard, not plain digits. dev_id names
		// the keyboard device, and decryptFieldName points at strPwd as the field to decrypt.
		params.put("nPwdFlag", "1");
		params.put("strPwd", keyboardParams.getExtra2()); // 密码键盘输出的密码密文
		params.put("dev_id", keyboardParams.getExtra1()); // 密码键盘设备编码
		params.put("decryptFieldName", "strPwd"); // 需要解密的字段名称

		// 计算签名值
		String md5 = RequestHelper.signParams(params);
		params.put("md5", md5);

		// 加密报文
		Map<String, String> requestMap = RequestHelper.encryptMap(params);

		// 向服务器提交请求
		SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), requestMap, netCallback);
	}

	/**
	 * 卡账户登录返回处理
	 * 
	 * @param responseText 服务器返回的原始文本
	 */
	private void handleCardLoginResponse(String responseText) {
		// A null body counts as a network error: code 514 with a retry message.
		if (responseText == null) {
			keyboardParams.setNetworkErrorMessage("网络错误，请重试");
			keyboardCallback.onPayKey(514, keyboardParams);
			return;
		}

		// The envelope fields are read from the raw text first. If ProtocolParser reports a
		// converted body in result[0], they are read again from it, so the converted values win.
		int resultCode = JsonUtils.getIntFromJsonText(responseText, "resultCode"); // 服务器返回的代码
		String resultMsg = JsonUtils.getStringFromJsonText(responseText, "resultMsg"); // 服务器返回的消息

		// 判断服务器返回是进行了转换，如果进行了转换需要取出转换后的数据
		String[] result = new String[1];
		if (ProtocolParser.parseResult(responseText, result)) {
			Logger.logMessage("转换后的响应报文=" + result[0]);
			resultCode = JsonUtils.getIntFromJsonText(result[0], "resultCode"); // 服务器返回的代码
			resultMsg = JsonUtils.getStringFromJsonText(result[0], "resultMsg"); // 服务器返回的消息
		}

		// A non-zero envelope code means the call was rejected; its resultMsg becomes the
		// keyboard's failure text.
		if (resultCode != 0) {
			keyboardParams.setNetworkErrorMessage(resultMsg);
			this.keyboardCallback.onPayKey(514, keyboardParams);
			Logger.logMessage("卡账户登录返回失败：" + resultMsg);
			return;
		}

		// 解密服务器返回的数据
		String decryptJson = RequestHelper.decryptValue(resultMsg);
		Logger.logMessage("卡账户登录返回的JSON已解密");

		// 验证签名值是否正确
		boolean isSign = RequestHelper.verifySign(RequestHelper.parseJsonToMap(decryptJson));
		// resultMsg carried the encrypted business payload. The signature is checked on the
		// decrypted JSON turned into a map, and a mismatch ends the login with code 514.
		if (!isSign) {
			keyboardParams.setNetworkErrorMessage("签名错误");
			this.keyboardCallback.onPayKey(514, keyboardParams);
			return;
		}

		int recode = JsonUtils.getIntFromJsonText(decryptJson, "code"); // 返回的业务代码
		String description = JsonUtils.getStringFromJsonText(decryptJson, "description"); // 返回的业务消息
		JsonUtils.getStringFromJsonText(decryptJson, "md5"); // 签名校验码
		JsonUtils.getStringFromJsonText(decryptJson, "responseid"); // 服务器本次交易流水号
		JsonUtils.getStringFromJsonText(decryptJson, "time"); // 服务器交易时间

		// 判断上面的返回码是否是错误代码
		if (recode != 0) {
			String nUserStatus = JsonUtils.getStringFromJsonText(decryptJson, "nUserStatus"); // 用户状态：3-冻结
			String strExtInfo1 = JsonUtils.getStringFromJsonText(decryptJson, "strExtInfo1"); // 最大次数|当前次数

			// 设置提示框要显示的内容
			String[] remainCount = (strExtInfo1.split("\\|"));
			int curCount = 0;
			int maxCount = 5;
			if (remainCount.length >= 2) {
				if (remainCount[1] == null || remainCount[1].trim().length() <= 0) {
					remainCount[1] = "0";
				}
				curCount = Integer.parseInt(remainCount[1]);
			}
			if (remainCount.length >= 1) {
				if (remainCount[0] == null || remainCount[0].trim().length() <= 0) {
					remainCount[0] = "5";
				}
				maxCount = Integer.parseInt(remainCount[0]);
			}

			// 获取剩余次数，当前次数
			cardAccount.setPageSize(maxCount - curCount); // 剩余次数
			cardAccount.setPageIndex(maxCount); // 最大次数
			Logger.logMessage(String.format("设置密码输入次数：剩余次数：%d  max=%d", cardAccount.getPageSize(),
					cardAccount.getPageIndex()));

			int returnCode = 514; // 密码验证不正确
			// Status "3" wins over the attempt count and gives 8197. Otherwise 8196 needs a
			// positive maximum and at most 3 remaining: max 5 and current 4 leave 1, giving 8196,
			// while max 5 and current 1 leave 4, giving 514.
			if (nUserStatus.equalsIgnoreCase("3")) { // 3-冻结
				// 密码输入卡片冻结
				keyboardParams.setNetworkErrorMessage(description);
				returnCode = 8197;
			} else if (cardAccount.getPageIndex() > 0) // 最大可输入次数>0
			{
				if (cardAccount.getPageSize() <= 3) {
					keyboardParams.setNetworkErrorMessage(description);
					// 密码输入次数剩余3次或者更少
					returnCode = 8196;

				} else {
					keyboardParams.setNetworkErrorMessage(description);
				}
			} else {
				keyboardParams.setNetworkErrorMessage(description);
			}

			// Every failure case shows the server's description; only the return code differs.
			this.keyboardCallback.onPayKey(returnCode, keyboardParams);
			return;
		}

		Logger.logMessage("卡账户登录成功");

		// 支付密码状态
		String nPayPinType = JsonUtils.getStringFromJsonText(decryptJson, "nPayPinType");
		// The pay-pin and query-pin status strings are stored in refundable and autoPay.
		// onActivityResult tests isRefundable and isAutoPay to decide whether a forced password
		// change comes first.
		cardAccount.setRefundable(nPayPinType);

		// 查询密码状态
		String nQryPinType = JsonUtils.getStringFromJsonText(decryptJson, "nQryPinType");
		cardAccount.setAutoPay(nQryPinType);

		// 代扣协议信息
		String strAccoCert = JsonUtils.getStringFromJsonText(decryptJson, "strAccoCert");
		// strAccoCert needs at least 10 characters or substring throws. Its first 10 characters go
		// to merchantName and the full string to remoteRef.
		cardAccount.setMerchantName(strAccoCert.substring(0, 10));
		cardAccount.setRemoteRef(strAccoCert);

		// 代扣协议信息的有效期限
		String strAccoCertValidTime = JsonUtils.getStringFromJsonText(decryptJson, "strAccoCertValidTime");
		cardAccount.setSignature(strAccoCertValidTime);

		// 账户ID列表
		String strAccoList = JsonUtils.getStringFromJsonText(decryptJson, "strAccoList");
		cardAccount.setQueryKey(strAccoList);

		// 账户名称列表
		String strAccoNameList = JsonUtils.getStringFromJsonText(decryptJson, "strAccoNameList");
		cardAccount.setErrorMessage(strAccoNameList);

		// 账户余额列表
		String strBalanceList = JsonUtils.getStringFromJsonText(decryptJson, "strBalanceList");
		cardAccount.setExtraInfo(strBalanceList);

		// 公众通卡唯一标识
		String strCardOpenID = JsonUtils.getStringFromJsonText(decryptJson, "strCardOpenID");
		cardAccount.setOrderNo(strCardOpenID);

		// 公众通卡支付密码过期时间
		String strPayPinExpire = JsonUtils.getStringFromJsonText(decryptJson, "strPayPinExpire");
		cardAccount.setBatchNo(strPayPinExpire);

		// 公众通卡查询密码过期时间
		String strQryPinExpire = JsonUtils.getStringFromJsonText(decryptJson, "strQryPinExpire");
		cardAccount.setSerialNo(strQryPinExpire);

		// 公众通名称
		String strCardName = JsonUtils.getStringFromJsonText(decryptJson, "strCardName");
		cardAccount.setTotalAmount(strCardName);

		// 根据返回值的信息，设置卡账号的余额信息
		cardAccount.parseItems(strAccoList, strAccoNameList, strBalanceList);

		// Stamps the login time; openCardHomePage stamps it again when the card page opens.
		cardAccount.setUpdateTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
		keyboardParams.setSuccessMessage("验证成功");
		// Code 0 tells the keyboard the password was accepted. The flow continues in
		// onActivityResult under request code 257, which onCardItemClick used to start the
		// keyboard.
		this.keyboardCallback.onPayKey(0, keyboardParams);
	}

	/**
	 * 获取业务交易Token
	 * 
	 * @param responseText
	 */
	private void handleGetTokenResponse(String responseText) {
		// Uses the same envelope, decrypt and signature steps as the login handler. Each failure
		// ends the flow with 514, and success sends nothing to the keyboard because the login
		// reply does that.
		if (responseText == null) {
			keyboardParams.setNetworkErrorMessage("网络错误，请重试");
			this.keyboardCallback.onPayKey(514, keyboardParams);
			return;
		}

		int resultCode = JsonUtils.getIntFromJsonText(responseText, "resultCode"); // 服务器返回的代码
		String resultMsg = JsonUtils.getStringFromJsonText(responseText, "resultMsg"); // 服务器返回的消息

		// 判断服务器返回是进行了转换，如果进行了转换需要取出转换后的数据
		String[] result = new String[1];
		if (ProtocolParser.parseResult(responseText, result)) {
			Logger.logMessage("转换后的响应报文=" + result[0]);
			resultCode = JsonUtils.getIntFromJsonText(result[0], "resultCode"); // 服务器返回的代码
			resultMsg = JsonUtils.getStringFromJsonText(result[0], "resultMsg"); // 服务器返回的消息
		}

		if (resultCode != 0) {
			keyboardParams.setNetworkErrorMessage(resultMsg);
			this.keyboardCallback.onPayKey(514, keyboardParams);
			Logger.logMessage(String.format("取业务交易Token返回失败：%s", resultMsg));
			return;
		}

		// 解密服务器返回的数据
		String decryptJson = RequestHelper.decryptValue(resultMsg);
		Logger.logMessage(String.format("取业务交易Token返回的JSON：%s", decryptJson));

		// 验证签名值是否正确
		boolean isSign = RequestHelper.verifySign(RequestHelper.parseJsonToMap(decryptJson));
		if (!isSign) {
			keyboardParams.setNetworkErrorMessage("签名错误");
			this.keyboardCallback.onPayKey(514, keyboardParams);
			Logger.logMessage("取业务交易Token签名错误");
			return;
		}

		int recode = JsonUtils.getIntFromJsonText(decryptJson, "code"); // 返回的业务代码
		String description = JsonUtils.getStringFromJsonText(decryptJson, "description"); // 返回的业务消息
		JsonUtils.getStringFromJsonText(decryptJson, "md5"); // 签名校验码
		JsonUtils.getStringFromJsonText(decryptJson, "responseid"); // 服务器本次交易流水号
		JsonUtils.getStringFromJsonText(decryptJson, "time"); // 服务器交易时间

		// 判断上面的返回码是否是错误代码
		if (recode != 0) {
			keyboardParams.setNetworkErrorMessage(description);
			this.keyboardCallback.onPayKey(514, keyboardParams);
			Logger.logMessage(String.format("取业务交易Token返回码错误：code=%d， description=%s", recode, description));
			return;
		}

		// 业务交易Token
		String token = JsonUtils.getStringFromJsonText(decryptJson, "token");

		// The token goes straight into the card-login request, moving requestState from 0 (set in
		// netHandler) to 1.
		requestCardLogin(token);
	}

	/**
	 * 处理绑定公众通卡列表查询返回的数据
	 * 
	 * @param responseText
	 */
	private void handleBindListResponse(String responseText) {
		// Each failure path of the list query reposts queryBindListTask after retryDelayMs, so the
		// query repeats until it succeeds or gets code 60009.
		if (responseText == null) {
			handler.postDelayed(queryBindListTask, retryDelayMs);
			return;
		}

		int resultCode = JsonUtils.getIntFromJsonText(responseText, "resultCode"); // 服务器返回的代码
		String resultMsg = JsonUtils.getStringFromJsonText(responseText, "resultMsg"); // 服务器返回的消息

		// 判断服务器返回是进行了转换，如果进行了转换需要取出转换后的数据
		String[] result = new String[1];
		if (ProtocolParser.parseResult(responseText, result)) {
			Logger.logMessage("转换后的响应报文=" + result[0]);
			resultCode = JsonUtils.getIntFromJsonText(result[0], "resultCode"); // 服务器返回的代码
			resultMsg = JsonUtils.getStringFromJsonText(result[0], "resultMsg"); // 服务器返回的消息
		}

		if (resultCode != 0) {
			handler.postDelayed(queryBindListTask, retryDelayMs);
			Logger.logMessage("查询绑定列表返回失败：" + resultMsg);
			return;
		}

		// 解密服务器返回的数据
		String decryptJson = RequestHelper.decryptValue(resultMsg);
		Logger.logMessage("查询绑定列表返回的JSON：" + decryptJson);

		// 验证签名值是否正确
		boolean isSign = RequestHelper.verifySign(RequestHelper.parseJsonToMap(decryptJson));
		if (!isSign) {
			handler.postDelayed(queryBindListTask, retryDelayMs);
			return;
		}

		int recode = JsonUtils.getIntFromJsonText(decryptJson, "code"); // 返回的业务代码
		JsonUtils.getStringFromJsonText(decryptJson, "description"); // 返回的业务消息

		JsonUtils.getStringFromJsonText(decryptJson, "md5"); // 签名校验码
		JsonUtils.getStringFromJsonText(decryptJson, "responseid"); // 服务器本次交易流水号
		JsonUtils.getStringFromJsonText(decryptJson, "time"); // 服务器交易时间

		// 判断上面的返回码是否是错误代码
		if (recode != 0) {
			// 返回码为60009时不再重新查询
			if (recode != 60009) {
				// 60009 is the only business error that stops retrying. It empties the adapter
				// instead, and netHandler then shows the no-card panel.
				handler.postDelayed(queryBindListTask, retryDelayMs);
			} else {
				cardAdapter.clear();
			}
			return;
		}

		Logger.logMessage("查询绑定列表成功");
		// Cleared only after a signed, successful reply, so the earlier rows survive every failed
		// attempt.
		cardAdapter.clear();

		String busiExtend = JsonUtils.getStringFromJsonText(decryptJson, "BusiExtend"); // BusiExtend
		Logger.logMessage(String.format("BusiExtend=%s", busiExtend));
		JSONArray jsonArray;
		try {
			// BusiExtend is a JSON array of rows. Element 0 goes to merchantName, 1 to tradeNo and
			// 2 to autoRenew (card state), and further elements are ignored. For example
			// ["A","1001","0"] yields card A with trade number 1001 and state "0".
			jsonArray = new JSONArray(busiExtend);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONArray array = jsonArray.optJSONArray(i);
				OrderInfo card = new OrderInfo();
				for (int k = 0; k < array.length(); k++) {
					String value = array.optString(k);
					if (k == 0) {
						card.setMerchantName(value);
					} else if (k == 1) {
						card.setTradeNo(value);
					} else if (k == 2) {
						card.setAutoRenew(value);
					}
				}
				cardAdapter.add(card);
			}

			// The same text is parsed again only to log each cell with its row and column.
			String[][] items = JsonUtils.parseStringArray2D(busiExtend);
			for (int i = 0; i < items.length; i++) {
				for (int k = 0; k < items[i].length; k++) {
					Logger.logMessage(String.format("第%d行 第%d个数据：%s", i, k, items[i][k]));
				}
			}
		} catch (JSONException e) {
			// After a parse error the rows added before it stay in the adapter, and no retry is
			// scheduled.
			e.printStackTrace();
			Logger.logMessage("解析异常：" + e.toString());
		}
	}

	/**
	 * 申请显示广告列表
	 * 
	 * @param adInfo 广告列表返回结果
	 */
	private void refreshBanners(AdBoardData adInfo) {
		// Null data or an empty item list keeps the current banners, placeholders included.
		if (adInfo == null) {
			return;
		}
		
		int count = adInfo.items.size();
		Logger.logMessage(String.format("重新加载广告信息: count=%d", count));
		if (count <= 0) {
			return;
		}
		
		// 重新加载新的广告信息
		bannerItems.clear();
		// Each image URL is the detail's base URL plus the item's image path. The item's link URL
		// is stored as the title, which bannerClickListener opens.
		String prefix = adInfo.detail.getImageBaseUrl();
		for (int i = 0; i < count; i++) {
			AdBoardInfo info = new AdBoardInfo();
			String url = prefix + adInfo.items.get(i).getImagePath();
			Logger.logMessage("DestImgUrl = " + url); 
			info.setImageUrl(url);
			info.setTitle(adInfo.items.get(i).getLinkUrl());
			bannerItems.add(info);
		}
		
		bannerIcons.clear();
		// Wrap copies: for ads A, B and C the views become C, A, B, C, A, that is five views for
		// three items.
		bannerIcons.add(AdBannerViews.createBannerView(this, bannerItems.get(bannerItems.size() - 1).getImageUrl()));
		for (int i = 0; i < bannerItems.size(); i++) {
			bannerIcons.add(AdBannerViews.createBannerView(this, bannerItems.get(i).getImageUrl()));
		}
		bannerIcons.add(AdBannerViews.createBannerView(this, bannerItems.get(0).getImageUrl()));

		// Repeats the pager setup from initBanner so the new lists take effect, auto-scrolling
		// every 5 seconds.
		bannerPager.setCycle(true);
		bannerPager.setData(bannerIcons, bannerItems, bannerClickListener);
		bannerPager.setAutoScroll(true);
		bannerPager.setScrollInterval(5000); // 每5秒轮播一次
		bannerPager.start();
	}

	/**
	 * 点击了绑定列表中的卡：卡状态异常时提示联系客服，否则弹出密码键盘验证查询密码
	 */
	public void onCardItemClick(int position) {
		// The tapped row becomes the working card, and its list position is saved in payState. The
		// same position also goes into the keyboard params so it comes back in onActivityResult.
		cardAccount = cardAdapter.getCardAt(position);
		cardAccount.setPayState(position); // 将点击的卡项记录到该卡信息的payState字段中了
		String strState = cardAccount.getAutoRenew(); // 卡状态
		Logger.logMessage(String.format("点击了绑定列表第%d张卡，卡状态(0：正常，其他：异常)：%s", position, strState));
		// isAutoRenew false means an abnormal card state. A dialog offers cancel or calling the
		// service number, and no verification starts.
		if (!cardAccount.isAutoRenew()) {
			ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this, true);
			builder.setTitle("温馨提示");
			builder.setMessage(
					String.format("该卡处于异常状态，暂无法使用，如需帮助请联系客服%s", getResources().getString(R.string.servicetel_number)));
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
				}
			});

			builder.setNeutralButton("联系客服", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					RequestHelper.dialPhone(MobileAccountHomePageActivity.this,
							MobileAccountHomePageActivity.this.getResources().getString(R.string.servicetel_number));
					d.dismiss();
				}
			});
			builder.create().show();

		} else {
			PaymentPasswordActivity.activity = this;
			keyboardParams = new PayPasswordInfo();
			keyboardParams.setTitle("查询密码验证");
			keyboardParams.setHint(String.format("请输入%d位数字查询密码", 6));
			keyboardParams.setTitleStatus(R.drawable.verify_loading2x);
			keyboardParams.setVerifyingMessage("正在验证");
			keyboardParams.setVerifyingStatus(R.drawable.verify_correct);
			keyboardParams.setSuccessMessage("验证成功");
			keyboardParams.setSuccessStatus(R.drawable.verify_error);
			keyboardParams.setFailMessage("验证失败");
			// Marker checked in onAccountResult; only keyboard results that carry it start the
			// token and login requests.
			keyboardParams.setExtra3("ExecKeyboardCommand");
			keyboardParams.putExtraInt("position", position); // 点击了列表中的哪一项

			// 启动密码键盘
			Bundle paramsBundle = new Bundle();
			paramsBundle.putParcelable("kbParams", keyboardParams);
			Intent intent = new Intent(this, PaymentPasswordActivity.class);
			intent.putExtra("params", paramsBundle);
			// Request code 257: the keyboard's final result returns with the position stored
			// above.
			startActivityForResult(intent, 257);

		}
	}

	/**
	 * 调用自定义密码键盘时，返回了回调数据
	 */
	@Override
	public void onAccountResult(Bundle result, PayKeyListener keyboardCallback) {
		super.onAccountResult(result, keyboardCallback);
		if (result != null) {
			if (result.containsKey("kbParams")) {
				// Prefers the keyboard's copy of the params when the bundle has one; otherwise the
				// copy built in onCardItemClick stays.
				keyboardParams = (PayPasswordInfo) result.getParcelable("kbParams");
			}
		}
		// Stored even when null, because the response handlers call it later. The token request is
		// only sent when it is non-null.
		this.keyboardCallback = keyboardCallback;
		Logger.logMessage(String.format("收到密码键盘的参数数据：keyboardDevId=%s", keyboardParams.getExtra1()));
		if (keyboardParams.getExtra3().equals("ExecKeyboardCommand")) {

			if (keyboardCallback != null) {
				// 先取业务交易Token，再发起卡账户登录请求
				requestToken();
			}
		}
	}

	/**
	 * 根据绑卡数量切换卡列表和无卡提示的显示
	 */
	public void refreshCardListVisibility() {
		// An empty adapter shows the no-card panel and hides the list; one or more rows reverse
		// that.
		if (cardAdapter.getCount() <= 0) {
			noCardLayout.setVisibility(View.VISIBLE);
			cardListView.setVisibility(View.GONE);
		} else {
			noCardLayout.setVisibility(View.GONE);
			cardListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Code 1, code 7 and unknown codes return without refreshing. The bindingBefore and
	 * bindingNoFirst results schedule their own refresh and return. The other paths of codes 2, 4,
	 * 5, 6 and 257 fall through to the refresh at the end.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/*
		 * requestCode：
		 * 1 个人中心界面返回
		 * 2 绑卡界面返回
		 * 4 卡首页界面返回
		 * 5 修改绑卡查询密码返回
		 * 6 修改支付密码或商惠圈界面返回
		 * 7 网页返回
		 * 257 密码键盘返回
		 */
		if (requestCode == 1) {
			// 个人中心界面返回
			if (resultCode == RESULT_OK) {
				// Only a logout result opens the login screen and finishes this one; any other
				// result just returns.
				String action = IntentExtras.getResultExtra(data, "action").toString();
				if (action.equalsIgnoreCase("logout")) {
					// 退出账户，系统跳转到手机号登录页面
					Intent intent = new Intent(MobileAccountHomePageActivity.this, MobileAccountLoginActivity.class);
					this.startActivity(intent);
					this.finish();
				}
			}
			return;
		} else if (requestCode == 2) {
			// 绑卡页面返回
			if (resultCode == RESULT_OK) {
				if (IntentExtras.getResultExtra(data, "action").toString().equalsIgnoreCase("binding")) {
					// 绑卡成功，更新绑卡列表
					Logger.logMessage("绑卡页面返回绑卡成功");
					ToastUtil.showToast("绑卡成功");
					// The newly bound card replaces cardAccount, and the refresh at the end
					// reloads the list.
					cardAccount = (OrderInfo) IntentExtras.getResultParcelable(data, "cardAccount");
				} else if (IntentExtras.getResultExtra(data, "action").toString().equalsIgnoreCase("bindingBefore")
						|| IntentExtras.getResultExtra(data, "action").toString().equalsIgnoreCase("bindingNoFirst")) {
					// 更新绑卡列表并进入卡首页
					cardAccount = (OrderInfo) IntentExtras.getResultParcelable(data, "cardAccount");
					// These results refresh the list and open the card page right away. Returning
					// here skips the second refresh at the end.
					handler.postDelayed(queryBindListTask, 100); // 毫秒
					openCardHomePage(cardAccount);
					return;
				} else {
					return;
				}
			}
		} else if (requestCode == 257) {
			// 密码键盘返回回调事件
			if (resultCode == RESULT_OK) {
				// cardAccount here is still the card chosen in onCardItemClick and filled by
				// handleCardLoginResponse.
				Bundle result = data.getBundleExtra("result");
				if (result != null) {
					if (result.containsKey("kbParams")) {
						keyboardParams = (PayPasswordInfo) result.getParcelable("kbParams");
					}
				}
				// The position was stored with putExtraInt in onCardItemClick; toString followed
				// by parseInt recovers it.
				int position = Integer.parseInt(keyboardParams.getExtra("position").toString());
				cardAccount.setPayState(position);

				if (IntentExtras.getResultExtra(data, "action").toString().equalsIgnoreCase("verifyPasswordSuccess")) {
					// 验证密码成功
					Logger.logMessage(String.format("查询密码状态：%s[%s] 支付密码状态：%s[%s]", cardAccount.getMaskedTotalAmount(),
							cardAccount.isAutoPay(), cardAccount.getRefundable(), cardAccount.isRefundable()));
					// Forced changes run in order: query password first (code 5), then payment
					// password (code 6), then the card page (code 4). A card with both statuses
					// set goes straight to its page.
					if (cardAccount.isAutoPay() == false) {
						// 检测是否已强制修改查询密码
						showForceModifyQueryPwdDialog();
					} else if (cardAccount.isRefundable() == false) {
						// 检测是否已强制修改支付密码
						showModifyPaymentPwdDialog(true);
					} else {
						// 进入卡首页
						openCardHomePage(cardAccount);
					}
				} else if (IntentExtras.getResultExtra(data, "action").toString()
						.equalsIgnoreCase("verifyPasswordSurplusValidCount")) {
					// 密码输入错误，提示剩余可输入次数
					RequestHelper.showCardLockedDialog(this, cardAccount.getPageSize(), cardAccount.getPageIndex());
				} else if (IntentExtras.getResultExtra(data, "action").toString()
						.equalsIgnoreCase("verifyPasswordCardLock")) {
					// 用户密码输入次数达到了上限，卡片已经冻结
					String servicetel = getResources().getString(R.string.servicetel_number);
					// The frozen dialog gets the maximum attempts from pageIndex and the service
					// number from resources.
					RequestHelper.showCardFrozenDialog(this, cardAccount.getPageIndex(), servicetel);
				}
			}
		} else if (requestCode == 5) {
			if (resultCode == RESULT_OK) {
				// 修改查询密码成功，接着修改支付密码
				cardAccount.setAutoPay("1");
				showModifyPaymentPwdDialog(false);
			}
		} else if (requestCode == 6) {
			if (resultCode == RESULT_OK) {
				// 修改支付密码成功，进入卡首页
				ToastUtil.showToast("支付密码修改成功");
				// Marks the payment password the same way before opening the card page.
				cardAccount.setRefundable("1");
				openCardHomePage(cardAccount);
			}
		} else if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				if (IntentExtras.getResultExtra(data, "action").toString().equalsIgnoreCase("removeCardBound")) {
					// 卡片解绑成功
					ToastUtil.showToast("删除成功");
				} else if (IntentExtras.getResultExtra(data, "action").toString()
						.equalsIgnoreCase("modifyCardAccountQueryPassword")) {
					// 修改绑卡查询密码成功
					ToastUtil.showToast("查询密码修改成功，请重新验证");
					// After a query-password change the returned accounts replace the local ones,
					// and the toast asks the user to verify again.
					mobileAccount = (CardInfo) IntentExtras.getResultParcelable(data, "mobileAccount");
					cardAccount = (OrderInfo) IntentExtras.getResultParcelable(data, "cardAccount");
					cardAccount.getPayState();
				} else {
					// Any other OK result from the card page drops the working card.
					cardAccount = new OrderInfo();
				}
			}
		} else {
			// 其他页面（如网页）返回时不刷新绑卡列表
			return;
		}

		// 启动绑卡列表查询任务
		handler.postDelayed(queryBindListTask, 100); // 毫秒
	}

	/**
	 * 显示修改支付密码的对话框
	 * 
	 * @param showWarning 是否显示警告
	 */
	private void showModifyPaymentPwdDialog(boolean showWarning) {
		// true shows a confirmation dialog first; false, used after the query password was
		// changed, opens the screen directly. Both use request code 6.
		if (showWarning) {
			ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this, false);
			builder.setTitle("温馨提示");
			builder.setMessage("该卡号为首次绑定，为保障账户安全，需修改支付密码");
			builder.setPositiveButton("去修改", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					// 进入支付密码修改页
					Intent intent = new Intent(MobileAccountHomePageActivity.this, ModifyPaymentPwdActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("mobileAccount", mobileAccount);
					bundle.putParcelable("cardAccount", cardAccount);
					intent.putExtra("params", bundle);
					startActivityForResult(intent, 6);
					d.dismiss();
				}
			});
			builder.create().show();
		} else {
			Intent intent = new Intent(MobileAccountHomePageActivity.this, ModifyPaymentPwdActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("mobileAccount", mobileAccount);
			bundle.putParcelable("cardAccount", cardAccount);
			intent.putExtra("params", bundle);
			startActivityForResult(intent, 6);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		// Only the first instance is recorded.
		if (instance == null) {
			instance = this;
		}
		setStatusBarColor(Color.parseColor("#ffffff"));

		// 初始化工具栏
		String strTitle = "首页"; // 工具栏文字
		setupToolBar(strTitle);

		// 初始化页面上的控件
		initViews();
		// The adapter exists only after initViews, so it is attached here; taps go to
		// onCardItemClick with the row position.
		cardListView.setAdapter(cardAdapter);
		cardAdapter.notifyDataSetChanged();
		cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logger.logMessage(String.format("首页的卡绑定列表，点击了第%d个数据", position));
				onCardItemClick(position);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops the shared phone heartbeat that onResume starts.
		appEnv app = appEnv.getInstance();
		app.phoneHeartbeat.stop(); // 关掉心跳
		// Removing pending list retries and queued network messages keeps them from touching views
		// after destruction.
		handler.removeCallbacks(queryBindListTask);
		netHandler.removeCallbacksAndMessages(null);
		adLoader.stop(); // 停止广告轮询
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) // 拦截返回键，直接退出程序
		{
			// Back ends the whole process instead of finishing the activity. Other keys return
			// false without calling super.
			System.exit(0);
		}
		return false;
	}

	/**
	 * 设置工具栏
	 */
	private void setupToolBar(String strTitle) {
		HomePageToolBar toolBar = (HomePageToolBar) findViewById(R.id.appToolBar);
		// The left title opens the personal center with request code 1, whose result can log out.
		// The right title runs the same eight-card check as the bind button.
		this.initToolBar(toolBar);
		toolBar.setMainTitle(strTitle);

		toolBar.setLeftTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MobileAccountHomePageActivity.this, PersonalCenterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("mobileAccount", mobileAccount);
				intent.putExtra("params", bundle);
				startActivityForResult(intent, 1);
			}
		});

		toolBar.setRightTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBindCard();
			}
		});
	}

	private void openCardHomePage(OrderInfo cardInfo) {
		// Stamps the current time on the card passed in, then opens the card home page with both
		// accounts under request code 4.
		cardInfo.setUpdateTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss")); // 刷新更新时间

		Intent intent = new Intent(this, CardHomePageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("mobileAccount", mobileAccount);
		bundle.putParcelable("cardAccount", cardInfo);
		intent.putExtra("params", bundle);
		startActivityForResult(intent, 4);
	}

	/**
	 * 初始化 UniversalImageLoader
	 */
	private void initImageLoader() {
		// Shows a stub image while loading and a default background for an empty URI or a failure;
		// images are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.banner_icon_stub)
				.showImageForEmptyUri(R.drawable.banner_default_background).showImageOnFail(R.drawable.banner_default_background).cacheInMemory(true).cacheOnDisk(true)
				.build();
		// Configures the process-wide ImageLoader singleton: thread priority 3, one cached size
		// per image in memory, MD5 file names on disk, and last-in-first-out task order so the
		// newest request loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options).threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 初始化轮播图
	 */
	private void initBanner() {
		// 初始化轮播图
		bannerPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.adboardHomePageBanner);

		// The second setTitle leaves each placeholder's title empty, so bannerClickListener opens
		// nothing for these entries.
		for (int i = 0; i < bannerUrls.length; i++) {
			AdBoardInfo info = new AdBoardInfo();
			info.setImageUrl(bannerUrls[i]);
			info.setTitle("ad" + i);
			info.setTitle("");
			bannerItems.add(info);
		}

		// 将最后一个ImageView添加进来
		if (bannerUrls.length > 0) {
			// Uses the same wrap layout as refreshBanners; with one placeholder URL the pager gets
			// three copies of it.
			bannerIcons.add(AdBannerViews.createBannerView(this, bannerItems.get(bannerItems.size() - 1).getImageUrl()));
			for (int i = 0; i < bannerItems.size(); i++) {
				bannerIcons.add(AdBannerViews.createBannerView(this, bannerItems.get(i).getImageUrl()));
			}
			// 将第一个ImageView添加进来
			bannerIcons.add(AdBannerViews.createBannerView(this, bannerItems.get(0).getImageUrl()));
		}

		// 设置循环
		bannerPager.setCycle(true);
		bannerPager.setData(bannerIcons, bannerItems, bannerClickListener);
		bannerPager.setAutoScroll(true);

		// 自动轮播
		bannerPager.setScrollInterval(5000); // 每5秒轮播一次
		bannerPager.start();
	}

	/**
	 * 广告轮播点击响应处理
	 */
	private CycleViewPager.BannerClickListener bannerClickListener = new CycleViewPager.BannerClickListener() {
		@Override
		public void onBannerClick(AdBoardInfo info, int position, View imageView) {
			// Acts only in cycle mode and only when the entry's title holds a non-empty link. The
			// link opens in WebPageActivity with request code 7, whose result does not refresh the
			// list.
			if (bannerPager.isCycle()) {
				String url = info.getTitle();
				if (url != null && url.length() > 0) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("mobileAccount", mobileAccount);
					bundle.putString("url", url);
					bundle.putString("title", "推广信息");
					Intent intent = new Intent(MobileAccountHomePageActivity.this, WebPageActivity.class);
					intent.putExtra("params", bundle);
					startActivityForResult(intent, 7);
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		setMobileAccount(this.mobileAccount);

		// 启动或重置心跳
		if (appEnv.getInstance().phoneHeartbeat.isRunning() == false) {
			// The heartbeat is started once with the current account. Later resumes only update
			// its account info, and onDestroy stops it.
			appEnv.getInstance().phoneHeartbeat.setRunning(true);
			appEnv.getInstance().phoneHeartbeat.start(this.mobileAccount); // 启动心跳
		} else {
			appEnv.getInstance().phoneHeartbeat.setHeartbeatInfo(this.mobileAccount); // 重置心跳
		}
	}
}
