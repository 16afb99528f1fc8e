/*
 * Polls the gateway for the newest app version and opens the update screen when one is needed.
 * start posts a delayed Runnable that sends an encrypted, MD5-tagged "GetVersionInformation"
 * request. The UUID callback hands the result to handlerUidNetParse, which reads the response
 * code, decrypts the payload, checks its MD5 and builds a BeanVersionInfo. Every failure posts the
 * request again after delayTime. A successful parse posts nothing, resets the interval to 30000 ms
 * and clears isRunning, which ends the polling. Setting a listener marks the check as manual: the
 * skip-version setting is cleared, an up-to-date result shows a toast, and the listener receives
 * the result.
 */
package com.allevex.updateutils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.raldetec.asch.universalkit.netutils.httpurlutils.HttpUUIDUtils;
import com.raldetec.asch.universalkit.netutils.httpurlutils.UUIDConnCallBack;
import com.raldetec.asch.universalkit.utils.AppSoftInfo;
import com.raldetec.asch.universalkit.utils.JSONUtils;
import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.busimobile.appEnv;
import com.allevex.busiutils.GeneralUtils;
import com.allevex.sysdata.BeanVersionInfo;
import com.allevex.sysdata.ExceptionConstants;
import com.allevex.sysdata.gwinfo.BusiUrl;
import com.allevex.utils.ToastUitl;

import java.util.Map;

public class VersionCheckUtils{
	
	/**
	 * The task number goes out as the uuid string "1", and only responses carrying that uid are
	 * parsed.
	 */
	private static final int Task_Code_CheckVersion = 1;				// uuid-版本查询的业务编号
	/**
	 * In milliseconds, so 30 seconds between retries.
	 */
	private static final int Default_DelayTime_CheckVersion = 30000;	// 默认延迟时间
	
	public static boolean showDialog = false;

	private Context context;
	private OnCheckVersionListener checkVersionListener = null;
	/**
	 * Set to true when a request is sent. It is cleared only by stop or by a successful parse, so
	 * it stays true while failures keep retrying.
	 */
	public boolean isRunning = false;	
	private int delayTime = Default_DelayTime_CheckVersion;			// 查询版本信息的间隔时间	
	private static boolean checkFlag = false;
	
	public VersionCheckUtils(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Clearing "uncheckVersion" means a version the user chose to skip is offered again. A
	 * non-null listener also makes isUncheckVersion skip nothing.
	 */
	public void setCheckVersionListener(OnCheckVersionListener listener) {
		checkVersionListener = listener;
		GeneralUtils.setValueToConfigFile(context,
				"config.properties", "uncheckVersion", "");// 清空不提示的版本号
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this object, so
	 * construction needs a thread with a Looper. The polling and the parsing run on that thread.
	 */
	private Handler handlerCheckVersion = new Handler();
	private Runnable runnableCheckVersion = new Runnable() {
		@Override
		public void run() {
			sendRequestCheckVersion();
		}
	};
	
	/**
	 * Only the pending Runnable is removed. A request already sent still calls back and can
	 * schedule a retry after a failure.
	 */
	public void stop() {
		handlerCheckVersion.removeCallbacks(runnableCheckVersion);
		isRunning = false;
	}

	public void start() {
		start(delayTime);
	}

	public void start(int delayTime) {
		// 查询间隔最小为100毫秒
		this.delayTime = delayTime < 100 ? 100 : delayTime;
		// While a request is running, start only changes the stored interval and schedules
		// nothing.
		if (!isRunning) {
			// Removing any pending run first leaves at most one scheduled check.
			handlerCheckVersion.removeCallbacks(runnableCheckVersion);
			handlerCheckVersion.postDelayed(runnableCheckVersion, delayTime);
		}
	}
	
	private void sendRequestCheckVersion() {
		// Set before sending, so a start() during the request schedules no second one.
		isRunning = true; // 置为启动状态
		String uuid = Integer.toString(Task_Code_CheckVersion); // 背后发起的任务编号
		Map<String, String> map = GeneralUtils.generateBusiMap("GetVersionInformation");
		map.put("BuExtend1", "1"); // 业务状态位 1-在查询应用版本信息线程中触发的版本请求
		// The MD5 is computed over the map before the "md5" key is added, and the whole map is
		// then encrypted.
		map.put("md5", GeneralUtils.generateMapMD5(map));
		Map<String, String> mapBusi = GeneralUtils.generateBusiEncryptMap(map);
		// The request goes to BusiUrl.getDomain(), which is the ProductUrl WAN address.
		HttpUUIDUtils.postData(uuid, BusiUrl.getDomain(), mapBusi, uidConnCallBack);
	}
	
	private UUIDConnCallBack uidConnCallBack = new UUIDConnCallBack() {
		@Override
		public void uuidConnCallBack(String uid, int netCode, int serverCode, String serverMessage) {
			// The values are put in a Bundle and sent to handlerUidNetParse, so parsing runs on
			// that Handler's thread whatever thread calls back.
			Logger.e(String.format("uuid业务网络回调数据：uid=%s netCode=%d serverCode=%d serverMessage=%s", uid, netCode,
					serverCode, serverMessage));
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			bundle.putInt("netCode", netCode);
			bundle.putInt("ServerCode", serverCode);
			bundle.putString("ServerMessage", serverMessage);

			Message msg = new Message();
			msg.setData(bundle);
			handlerUidNetParse.sendMessage(msg);
		}
	};
	
	private Handler handlerUidNetParse = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String uid = bundle.getString("uid");
			int netCode = bundle.getInt("netCode");
			bundle.getInt("ServerCode");

			String serverMessage = bundle.getString("ServerMessage");
			// Responses for any other uid are ignored.
			if (uid.equalsIgnoreCase(Integer.toString(Task_Code_CheckVersion))) { 														// 检查版本信息
				if (netCode == 200) {
					parseResponse_CheckVersion(uid, serverMessage);
				} else {
					// A network error retries without calling the listener, unlike the failures
					// handled in parseResponse_CheckVersion.
					handlerCheckVersion.postDelayed(runnableCheckVersion, delayTime); // 延迟delayTime后再去检查最新版本
					Logger.e(String.format("查询应用版本信息时通信错误：netCode=%d", netCode));
				}
			}
		}
	};
	
	private void parseResponse_CheckVersion(String uuid, String message) {
		// A null body counts as a failure: the listener receives null and a retry is scheduled.
		if (message == null) { // 网络请求失败
			execCallBack(null);								
			handlerCheckVersion.postDelayed(runnableCheckVersion, delayTime);
			Logger.e(String.format("查询应用版本信息时通信异常"));
			return;
		}
		
		int jsonCode = JSONUtils.JsonGetInt(message, "resultCode"); // uuid业务json编号
		String jsonResultMsg = JSONUtils.JsonGetString(message, "resultMsg");	
		String[] top = new String[1];
		// If transTopProtocol returns true, it writes a converted message into top[0], and the
		// code and message are read again from that.
		boolean changeFlag = ExceptionConstants.transTopProtocol(message,top);
		if(changeFlag){
			Logger.e("转换后的响应报文="+top[0]);
			jsonCode = JSONUtils.JsonGetInt(top[0], "resultCode"); 
			jsonResultMsg = JSONUtils.JsonGetString(top[0], "resultMsg");	
		}		
		
		if (jsonCode != 0) {
			execCallBack(null);
			handlerCheckVersion.postDelayed(runnableCheckVersion, delayTime);// 延迟delayTime后再去检查最新版本
			Logger.e(String.format("查询应用版本信息返回失败：%s", jsonResultMsg));
			return;
		}
		
		// The payload is decrypted only after a zero resultCode, and the MD5 check below runs on
		// the decrypted fields.
		jsonResultMsg = GeneralUtils.decryptResponsePacket(jsonResultMsg); 		// 解密响应的jsonResultMsg
		Logger.e(String.format("查询应用版本信息返回的JSON：%s", jsonResultMsg));
		Map<String, String> responseMap = GeneralUtils.generateResponseMap(jsonResultMsg); // 主要给验签用
		if (!GeneralUtils.checkMD5Validity(responseMap)) {
			execCallBack(null);
			handlerCheckVersion.postDelayed(runnableCheckVersion, delayTime);// 延迟delayTime后再去检查最新版本
			Logger.e(String.format("查询应用版本信息签名错误"));
			return;
		}
		
		int code = JSONUtils.JsonGetInt(jsonResultMsg, "code");
		String description = JSONUtils.JsonGetString(jsonResultMsg, "description");
		String md5 = JSONUtils.JsonGetString(jsonResultMsg, "md5");
		String responseId = JSONUtils.JsonGetString(jsonResultMsg, "responseid");
		String time = JSONUtils.JsonGetString(jsonResultMsg, "time");
		if (code != 0) {
			execCallBack(null);		
			handlerCheckVersion.postDelayed(runnableCheckVersion, delayTime);// 延迟delayTime后再去检查最新版本
			Logger.e(String.format("查询应用版本信息返回码错误：code=%d， description=%s", code, description));
			return;
		}
		Logger.e("版本检测返回成功");
		
		// Only the first row of BusiExtend is read, and only if it has at least five columns.
		// Otherwise the info holds just the current version.
		String[][] resultList = JSONUtils.JsonGetArray(JSONUtils.JsonGetString(jsonResultMsg, "BusiExtend"));
		BeanVersionInfo info = new BeanVersionInfo();
		if (resultList.length >= 1 && resultList[0].length >= 5) {
			info.setVersion(resultList[0][0]);
			info.setAddress(resultList[0][1]);
			info.setForcedUpdating(resultList[0][2]);// 1：强制升级  0及其他：按主动升级提示
			info.setMinVersion(resultList[0][3]);//最低兼容版本号
			info.setUpdateDescription(resultList[0][4]);//版本升级描述
		}
		info.setCurrentVersion(AppSoftInfo.getVersion(context));		
		// A forced update opens the screen even when the user chose to skip that version.
		if (info.needForcedUpdate()) {// 强制升级
			loadVersionUpdateActivity(info);
		} else if (info.needUpdate()) {// 建议升级
			if(!isUncheckVersion(info)){// 没有跳过此版本&&不是强制升级
				loadVersionUpdateActivity(info);
			}	
		} else {// 不需要升级
			// A non-null listener marks a manual check, so the toast appears only then.
			if(checkVersionListener != null){
				ToastUitl.showToast("已是最新版本");
			}
		}		
		// No retry is posted after success, so polling stops here until start is called again.
		delayTime = Default_DelayTime_CheckVersion; // 重新将该间隔可以置为默认查询应用版本信息的间隔时间
		isRunning = false;
		execCallBack(info);		
	}
	
	/**
	 * Exceptions thrown by the listener are printed and swallowed, so the retry scheduled after
	 * this call still happens.
	 */
	private void execCallBack(BeanVersionInfo info){// 执行版本检查回调
		if (checkVersionListener != null) {
			try{
				checkVersionListener.onCheckVersion(info);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	// 判断是否需要提示不再提示的版本号
	private boolean isUncheckVersion(BeanVersionInfo info) {
		String configVersion = GeneralUtils.getValueFromConfigFile(context, "config.properties", "uncheckVersion");
		Logger.e(String.format("读取配置文件不提示升级的最新版本号:%s", configVersion));
		boolean flag = false;
		// A result of 0 means the skipped version equals the newest version from the server.
		int compareResult= info.compareVersion(configVersion, info.getVersion());
		if(info.needForcedUpdate()){
			flag = false;// 强制升级
		}else{
			// The skip applies only to automatic checks with no listener. A manual check always
			// shows the prompt.
			if(checkVersionListener == null) {
				if(compareResult == 0) {
					flag = true; // 主动升级
					Logger.e(String.format("最新版本号[%s] 不提示升级",configVersion));
				}					
			}else{
				flag = false;// 手动检查行为
			}			
		}
		
		return flag;
	}

	private void loadVersionUpdateActivity(BeanVersionInfo info){
    	Bundle bundle = new Bundle();
    	bundle.putString("action","newAppVersionUpdate");
    	bundle.putParcelable("versionInfo", info);
    	
    	Intent intent = new Intent(appEnv.getInstance().getBaseActivity(),CheckVersionActivity.class);
 		intent.putExtra("params", bundle);
 		// The update screen is started from appEnv's base activity with request code 258, so its
 		// result goes to that activity.
 		appEnv.getInstance().getBaseActivity().startActivityForResult(intent,258);
 		
 		Logger.e("已加载版本升级提示页面");
	}
	
	/**
	 * onCheckVersion receives null after a parse, code or signature failure and the built info
	 * after success. It is not called on a network error.
	 */
	public interface OnCheckVersionListener {
		public void onCheckVersion(BeanVersionInfo info);
	}
}
