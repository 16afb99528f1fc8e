/*
 * Polls the server every 20 seconds with a signed, encrypted heartbeat for the current card. When
 * the reply says the account is now logged in elsewhere, it marks the card as kicked and shows a
 * dialog that ends the mobile-account session. heartbeatTask sends the request, and netCallback
 * passes the result to netHandler, which calls handleResponse. Sending never reschedules itself:
 * the next beat is posted from the reply path. start posts the first run, stop cancels it, and the
 * static running and dialogShowing flags gate the loop.
 */
package com.allevex.helper;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.appEnv;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.model.CardInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.config.url.UrlConfig;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class HeartbeatChecker2 {

	/**
	 * Set true while the kicked dialog is up, so handleResponse posts no further beat. After the
	 * dialog closes nothing in this class posts heartbeatTask again except start.
	 */
	public static boolean dialogShowing = false;


	public static BaseAppCompatActivity currentActivity;
	/**
	 * Static, so setRunning on any instance changes it for all. start does not set it, so until
	 * setRunning(true) the task only re-arms every 20 seconds without sending.
	 */
	private static boolean running = false;

	private Handler handler = new android.os.Handler();

	private CardInfo heartbeatInfo = null;
	/**
	 * Stays 1 after the first send until stop resets it to 0, so netHandler drops replies only
	 * after stop.
	 */
	private int state = 0; //0--启动前,1--发送了心跳请求,等待应答

	private android.content.Context context = null;

	public HeartbeatChecker2(android.content.Context context) {
		this.context = context;
	}

	private Runnable heartbeatTask = new Runnable() {
		@Override
		public void run() {
			// With no running flag or no card name, this beat is skipped but the 20-second loop is
			// kept alive.
			if (!running || heartbeatInfo == null || heartbeatInfo.getCardName().length() <= 0) {
				handler.postDelayed(this, 20000);
				return;
			}

			String msg = "";
			// While either checker's dialog is open, no request is sent and the countdown restarts
			// instead.
			if (HeartbeatChecker.dialogShowing) {
				msg = "预付卡账户心跳检查对话框已弹出";
			} else if (PasswordExpiryChecker.dialogShown) {
				msg = "预付卡账户登录有效期检查对话框已弹出";
			} else {
				// No reschedule here; netHandler or handleResponse posts the next beat once the
				// reply arrives.
				sendHeartbeat();
				return;
			}

			Logger.logMessage(msg);
			//重新倒计时
			handler.postDelayed(heartbeatTask, 20 * 1000);
		}
	};

	private SimpleHttpCallback netCallback = new SimpleHttpCallback() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onResult(int netCode, int serverCode, String serverMessage) {
			// The result is packed into a Message so it is handled by netHandler on the looper
			// thread that created this object, not on the callback's thread.
			Bundle bundle = new Bundle();
			bundle.putInt("netCode", netCode);
			bundle.putInt("ServerCode", serverCode);
			bundle.putString("ServerMessage", serverMessage);
			Message msg = new Message();
			msg.setData(bundle);
			netHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler netHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int netCode = data.getInt("netCode");
			int serverCode = data.getInt("ServerCode");
			String serverMessage = data.getString("ServerMessage");
			// Replies arriving after stop (state 0) are dropped; a non-200 result retries after 20
			// seconds.
			if (state == 1) {
				if (netCode == 200) {
					handleResponse(serverMessage);
				} else {
					//发生网络错误
					handler.postDelayed(heartbeatTask, 20 * 1000);
					Logger.logMessage("手机账户心跳检查时通信错误：" + "netCode=" + netCode);
				}
			}
		}
	};

	// 解析应答信息中解密后的对象
	private void handleResponse(String serverMessage) {

		// 失败的应答保存在resultMsg中,成功的应答保存在ResultMsg中json串的resultMsg
		String resultMsg = "";//异常提示信息
		int resultCode = 0;

		// A null reply skips everything and falls to the retry at the end. Otherwise the outer
		// resultCode and resultMsg are used, unless ProtocolParser.parseResult succeeds; then the
		// inner JSON it yields replaces them.
		if (serverMessage != null) { // 处理了不为空的情况
			resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
			resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");

			String[] _resultMsg = new String[1];
			if (ProtocolParser.parseResult(serverMessage, _resultMsg)) {
				// 查询应答成功，获取到应答数据
				String _serverMessage = _resultMsg[0];
				resultCode = JsonUtils.getIntFromJsonText(_serverMessage, "resultCode");
				resultMsg = JsonUtils.getStringFromJsonText(_serverMessage, "resultMsg");
			}

			if (resultCode == 0) { // 查询应答成功，获取到应答数据

				// resultMsg carries the encrypted payload, which is decrypted, turned into a map
				// and signature-checked. An unverified reply falls through to the final retry.
				String responseData = RequestHelper.decryptValue(resultMsg);
				Map<String, String> retMap = RequestHelper.parseJsonToMap(responseData);

				boolean check = RequestHelper.verifySign(retMap);
				if (check) { // 验签成功
					String description = "";
					int code = JsonUtils.getIntFromJsonText(responseData, "code");
					description = JsonUtils.getStringFromJsonText(responseData, "description");

					String md5 = JsonUtils.getStringFromJsonText(responseData, "md5");
					String resOK = JsonUtils.getStringFromJsonText(responseData, "responseid");
					String time = JsonUtils.getStringFromJsonText(responseData, "time");

					if (code == 0) {
						String busiExtend = JsonUtils.getStringFromJsonText(responseData, "BusiExtend");
						try {
							// BusiExtend is read as a nested array. For example, [["0"]] gives
							// state "0", which means the account was kicked; any other first value
							// only logs and reschedules.
							JSONArray arr = new JSONArray(busiExtend);
							if (arr.length() > 0) {
								JSONArray obj = arr.optJSONArray(0);
								if (obj.length() > 0) {
									String state = obj.optString(0);
									Logger.logMessage("手机账户心跳检查成功，状态BusiExtend：" + busiExtend);
									//state等于"0"表示被踢下线
									if (state.equalsIgnoreCase("0")) { //需提示在其他地方已登录
										appEnv.getInstance().setCardKicked(true);
										try {
											showOtherDeviceDialog();
										} catch (Exception ex) {
											Logger.logMessage("手机账户加载心跳对话框时异常：" + ex.toString());
										}
									}
								}
							}
							// Skipped once the kicked dialog is showing, which halts the
							// heartbeat. If no activity was available the flag stays false and
							// polling continues.
							if (!dialogShowing) {
								//重新倒计时
								handler.postDelayed(heartbeatTask, 20 * 1000);
							}
						} catch (JSONException ex) {
							ex.printStackTrace();
							//重新倒计时
							handler.postDelayed(heartbeatTask, 20 * 1000);
						}

					} else {
						handler.postDelayed(heartbeatTask, 20 * 1000);
						Logger.logMessage("手机账户心跳检查失败：" + description);
					}
					// A verified reply has already settled its rescheduling above, so the shared
					// retry below must not run as well.
					return;
				}
			}
		}

		//重新倒计时
		handler.postDelayed(heartbeatTask, 20 * 1000);
	}

	private void sendHeartbeat() {
		// Marks a request as outstanding so that netHandler accepts the reply.
		state = 1;
		Map<String, String> map = RequestHelper.buildRequestParams("HeartbeatTest");
		map.put("BuExtend1",heartbeatInfo.getCardName());

		map.put("BuExtend2", appEnv.getInstance().getDeviceID());

		// The signature covers only the fields already in the map, so a field added after this
		// line is unsigned. The whole map, md5 included, is then encrypted before posting.
		map.put("md5", RequestHelper.signParams(map));
		Map<String, String> encryptMap = RequestHelper.encryptMap(map);

		SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), encryptMap, netCallback);
	}


	private void showOtherDeviceDialog(){

		// Without a current activity no dialog is shown and dialogShowing stays false.
		currentActivity = appEnv.getInstance().getCurrentActivity();

		if (currentActivity != null) {
			try {
				// Set before building so that, when this returns, handleResponse sees it and stops
				// rescheduling.
				dialogShowing = true;


				ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(currentActivity, false);
				builder.setTitle("温馨提示");
				builder.setMessage("当前手机账户已在其他设备登录，您将被迫下线");

				// Confirm and cancel act the same: mark the card kicked, end the mobile-account
				// session on the activity, and clear the flag.
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						appEnv.getInstance().setCardKicked(true);
						currentActivity.finishWithMobileAccount();
						dialogShowing = false;
						dialog.dismiss();
					}
				});

				builder.setCancelListener(new android.content.DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(android.content.DialogInterface dialog) {
						appEnv.getInstance().setCardKicked(true);
						currentActivity.finishWithMobileAccount();
						dialogShowing = false;
						dialog.dismiss();
					}
				});

				builder.create().show();
			} catch (Exception ex) {
				ex.printStackTrace();
				// Clearing the flag on failure lets handleResponse keep the heartbeat running.
				dialogShowing = false;
				Logger.logMessage("手机账户心跳检查，调用页面方法onMobileHeartBeatCheck时发生异常：" + ex.toString());
			}
		}
	}



	public void stop() {
		// With state back at 0, any reply still in flight is ignored by netHandler.
		handler.removeCallbacks(heartbeatTask);
		state = 0;
		running = false;
		heartbeatInfo = null;
	}

	public void start(CardInfo cardInfo) {
		heartbeatInfo = cardInfo;
		// The first beat fires after 20 seconds; running must be set separately through
		// setRunning.
		handler.postDelayed(heartbeatTask, 20 * 1000);
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void setHeartbeatInfo(CardInfo heartbeatInfo) {
		this.heartbeatInfo = heartbeatInfo;
	}

	public boolean isRunning() {
		return running;
	}
}
