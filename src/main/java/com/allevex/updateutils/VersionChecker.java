/*
 * Polls a server for the latest app version on the thread that created it. startCheck or
 * setRetryDelay schedules checkTask, and requestVersion posts a signed, encrypted request under
 * uid "1". netCallback hands the result to resultHandler, which passes successful replies to
 * handleResponse. There the reply is unwrapped, decrypted and signature-checked, and its
 * BusiExtend row is parsed into a VersionInfo. Every failure notifies the listener with null and
 * schedules a retry after retryDelay. Success resets the delay to 30 s, clears checking and opens
 * CheckVersionActivity when an upgrade should be shown.
 */
package com.allevex.updateutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.allevex.net.AsyncHttp;
import com.allevex.net.HttpCallback;
import com.allevex.json.AppUtils;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.busimobile.appEnv;
import com.allevex.helper.RequestHelper;
import com.allevex.model.ProtocolParser;
import com.allevex.model.VersionInfo;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;

import java.util.Map;

/**
 * 安卓应用版本升级检查器
 * */

public class VersionChecker {
	public static boolean checkEnabled;
	private static boolean dialogShown = false;
	private UpdateListener listener = null;
	private Context context = null;
	/**
	 * Set by requestVersion and cleared only by a successful response or stopChecking, so it stays
	 * true across failed retries.
	 */
	public boolean checking = false;
	/**
	 * Milliseconds between a failure and the next request; successes reset it to 30000.
	 */
	private int retryDelay = 30 * 1000; // 重试间隔
	private Handler handler = new Handler();
	private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            requestVersion();
        }
    };
	
	public VersionChecker(Context context) {
		this.context = context;
	}
	
	public interface UpdateListener {
		void onUpdateInfo(VersionInfo info);
	}	

	/**
	 * Packs the result into a Message for resultHandler, so processing runs on that handler's
	 * thread. The Bundle keys must match those read in handleMessage, including the capitalised
	 * "ServerCode" and "ServerMessage".
	 */
	private HttpCallback netCallback = new HttpCallback(){
		@SuppressLint("DefaultLocale")
		@Override
		public void onResult(String uid, int netCode, int serverCode, String serverMessage){
			Logger.logMessage(String.format("uuid业务网络回调数据：" +
							"uid=%s netCode=%d serverCode=%d serverMessage=%s",
					uid, netCode, serverCode, serverMessage));
			
			Bundle data = new Bundle();
	    	
	    	data.putString("uid", uid);
	    	data.putInt("netCode", netCode);
	    	data.putInt("ServerCode", serverCode);
	    	data.putString("ServerMessage", serverMessage);
	    	
	    	Message message = new Message(); 
	    	 message.setData(data);
	    	 resultHandler.sendMessage(message);		
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler(){
		public void handleMessage(Message message) { // handle message   
			Bundle data = message.getData();
			
			String uid = data.getString("uid");
			int netCode = data.getInt("netCode");
			int serverCode = data.getInt("ServerCode");
			String serverMessage = data.getString("ServerMessage");

			// Only replies tagged with the uid that requestVersion sends are handled. Other uids
			// are dropped without a retry.
			if(uid.equalsIgnoreCase(Integer.toString(1))){
				// Any HTTP status other than 200 schedules another attempt after retryDelay.
				if(netCode == 200){
					handleResponse(uid, serverMessage);
				}else{
					// 请求失败定时重试
					handler.postDelayed(checkTask, retryDelay);
					Logger.logMessage(String.format("查询应用版本信息时通信错误：netCode=%d",netCode));
				}
			}
		}
	};
	
	/**
	 * Listener exceptions are printed and swallowed, so they cannot interrupt handleResponse.
	 */
	private void notifyListener(VersionInfo info)
	{
		if(listener != null){
			try {
				listener.onUpdateInfo(info);
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void handleResponse(String uid, String response) {
		String logInfo = null;
		
		if (response == null) {
			this.notifyListener(null);

			handler.postDelayed(checkTask, retryDelay);
			logInfo = String.format("查询应用版本信息时通信异常");
			Logger.logMessage(logInfo);
			return;
		}

		// Codes are first read from the raw reply. If ProtocolParser converts it into
		// documents[0], they are read again from the converted text instead.
		int resultCode = JsonUtils.getIntFromJsonText(response, "resultCode");
		String resultMessage = JsonUtils.getStringFromJsonText(response, "resultMsg");
		String[] documents = new String[1];
		
		if(ProtocolParser.parseResult(response, documents)){
			Logger.logMessage("转换后的响应报文="+documents[0]);
			resultCode = JsonUtils.getIntFromJsonText(documents[0], "resultCode");
			resultMessage = JsonUtils.getStringFromJsonText(documents[0], "resultMsg");
		} 

		if (resultCode != 0) {
			this.notifyListener(null);

			handler.postDelayed(checkTask, retryDelay);
			logInfo = String.format("查询应用版本信息返回失败：%s", resultMessage);
			Logger.logMessage(logInfo);
			return;
		}

		// The result message is decrypted before its signature can be checked over the parsed
		// fields.
		resultMessage = RequestHelper.decryptValue(resultMessage);			
		logInfo = String.format("查询应用版本信息返回的JSON：%s", resultMessage);
		Logger.logMessage(logInfo);

		// 返回 JSON 数据的签名验证
		Map<String, String> params = RequestHelper.parseJsonToMap(resultMessage);
		if (!RequestHelper.verifySign(params)) {
			this.notifyListener(null);
			handler.postDelayed(checkTask, retryDelay);				

			logInfo = String.format("查询应用版本信息签名错误");
			Logger.logMessage(logInfo);
			
			return;
		}

		int code = JsonUtils.getIntFromJsonText(resultMessage, "code");
		String description = JsonUtils.getStringFromJsonText(resultMessage, "description");

		String md5 = JsonUtils.getStringFromJsonText(resultMessage, "md5");
		String responseID = JsonUtils.getStringFromJsonText(resultMessage, "responseid");
		String timeStamp = JsonUtils.getStringFromJsonText(resultMessage, "time");

		if (code != 0) {
			this.notifyListener(null);
			handler.postDelayed(checkTask, retryDelay);
			logInfo = String.format("查询应用版本信息返回码错误：code=%d， description=%s", code, description);
			Logger.logMessage(logInfo);
			return;
		}

		Logger.logMessage("版本检测返回成功");
		response = JsonUtils.getStringFromJsonText(resultMessage, "BusiExtend");
		// Row 0 needs at least five columns: latest version, update notes, force flag, minimum
		// version and extra text. With fewer, info keeps its defaults but still gets the current
		// version.
		String[][] busiExtends = JsonUtils.parseStringArray2D(response);
		VersionInfo info = new VersionInfo();
		if(busiExtends.length >= 1 && busiExtends[0].length>=5){
			info.setLatestVersion(busiExtends[0][0]);
			info.setUpdateNotes(busiExtends[0][1]);
			info.setForceUpdate(busiExtends[0][2]);
			info.setMinVersion(busiExtends[0][3]);
			info.setExtra(busiExtends[0][4]);
		}
		info.setCurrentVersion(AppUtils.getVersionName(context));
		boolean skip = false;
		if(info.requiresForcedUpgrade()){
			// 强制升级
			showUpdatePage(info);
		}else if(info.isOutdated()){
			// 普通升级,检查用户配置文件中不提示的最新版本号和服务器返回的版本号是否比较，如果相同就不提示了
			skip = shouldSkipUpdate(info);
			if(!skip){
				showUpdatePage(info);
			}
		}else{
			// 最新版本
			if(listener != null){
				ToastUtil.showToast("已是最新版本");
			}
		}
		retryDelay = 30 * 1000;
		checking = false;
		this.notifyListener(info);
	}

	/**
	 * Skips only when the upgrade is not forced, no listener is set, and compareVersions finds the
	 * stored version equal to the latest one. Example: after "no tips" on 2.1.0, a reply of 2.1.0
	 * is skipped, while 2.2.0 prompts again.
	 */
	private boolean shouldSkipUpdate(VersionInfo info){
		boolean skip = false;
		// 读取配置文件中标识是否提示升级的字段
		String unCheckVersion = RequestHelper.getStoredValue(context,"config.properties","uncheckVersion");
		Logger.logMessage(String.format("读取配置文件不提示升级的最新版本号:%s",unCheckVersion));
		int compareResult = info.compareVersions(unCheckVersion,info.getLatestVersion());
		if(!info.requiresForcedUpgrade() && listener==null && compareResult == 0){
			// 普通升级,检查用户配置文件中不提示的最新版本号和服务器返回的版本号是否比较，如果相同就不提示了
			skip = true;
			Logger.logMessage(String.format("最新版本号[%s] 不提示升级",unCheckVersion));
		}
		return skip;
	}
	
	/**
	 * md5 is computed over the map before it contains md5 itself and before encryption, so the
	 * signature covers the plaintext fields.
	 */
	private void requestVersion() {
		this.checking = true;				
		String uid = Integer.toString(1);
		Map<String, String> params = RequestHelper.buildRequestParams("GetVersionInformation");		
		params.put("BuExtend1", "1");
		params.put("md5", RequestHelper.signParams(params));

		params = RequestHelper.encryptMap(params);
		AsyncHttp.postWithDefaultHeaders(uid,UrlConfig.getBaseUrl(), params, netCallback);
	}

	/**
	 * The "params" and "versionInfo" keys match what CheckVersionActivity.readParams looks up; the
	 * page opens from the current activity with request code 258.
	 */
	private void showUpdatePage(VersionInfo info){
		Bundle params = new Bundle();
		params.putString("action", "newAppVersionUpdate");
		params.putParcelable("versionInfo", info);

		Intent intent = new Intent(appEnv.getInstance().getCurrentActivity(), CheckVersionActivity.class);
		intent.putExtra("params", params);
		appEnv.getInstance().getCurrentActivity().startActivityForResult(intent,258);
		Logger.logMessage("已加载版本升级提示页面");
	}
	
	/**
	 * Removes only pending retries; a request already sent still reaches resultHandler, and a
	 * failure there schedules a new one.
	 */
	public void stopChecking(){
		handler.removeCallbacks(checkTask);
		this.checking = false;
	}
	
	public void setRetryDelay(int delayInMs){
		// The stored delay is raised to at least 100 ms, but the post below uses delayInMs as
		// given. For example, 50 runs the first request after 50 ms while later retries wait 100
		// ms.
		retryDelay = (delayInMs <100) ? 100 : delayInMs;
		if(!checking){
			handler.removeCallbacks(checkTask);
			handler.postDelayed(checkTask, delayInMs);
		}
	}
	
	public void setListener(UpdateListener newListener){
		listener = newListener;
		// Clears the stored skip version.
		RequestHelper.storeValue(context,"config.properties","uncheckVersion","");
	}
	
	public void startCheck(){
		// Reuses the current delay, so by default the first request runs 30 s after this call.
		setRetryDelay(retryDelay);
	}
}
