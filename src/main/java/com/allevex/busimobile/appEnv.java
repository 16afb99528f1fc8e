/*
 * Holds process-wide state as the app's single Application subclass. onCreate records the instance
 * for the static getInstance accessor, then fills in the package name, login name and app
 * credentials, and registers four agreement page addresses. It also builds the phone and card
 * heartbeat checkers, the password expiry checker and the version checker with the application
 * context. Other classes reach the current activity, device id and in-memory log entries through
 * that instance, so a getInstance call made before onCreate runs returns null.
 */
package com.allevex.busimobile;

import android.app.Application;
import android.content.Context;

import com.allevex.adboard.model.AdBoardData;
import com.app.sdk.core.crypto.AesCipher;
import com.app.sdk.core.crypto.cipher.sm4.Sm4Cipher;
import com.allevex.helper.HeartbeatChecker;
import com.allevex.helper.HeartbeatChecker2;
import com.allevex.helper.KeyInitializer;
import com.allevex.helper.PasswordExpiryChecker;
import com.allevex.helper.RequestHelper;
import com.allevex.json.Logger;
import com.allevex.config.url.UrlConfig;
import com.allevex.time.DateUtils;
import com.allevex.ui.ToastUtil;
import com.allevex.updateutils.VersionChecker;

import java.util.HashMap;
import java.util.Map;

public class appEnv
        extends Application {
    public static boolean isPrivacyAccepted = false;
    public static boolean isTestMode = false;
    public static boolean isDebugLogging = false;
    /**
     * Set only in onCreate, so it stays null until the system creates the Application.
     */
    private static appEnv instance;
    private BaseAppCompatActivity currentActivity = null;
    /**
     * Written only through setCardKicked; HeartbeatChecker sets it true when the card heartbeat
     * reply reports state "0".
     */
    private boolean cardKicked = false;
    /**
     * Keys are millisecond timestamp texts. A HashMap keeps no order, so getLogsText returns
     * entries in hash order rather than by time.
     */
    public Map<String, String> adLogs = new HashMap<>();
    private String deviceId = "";
    public String sessionTag = "";
    public String packageName = "";
    public String appCode = "";
    public String appSecret = "";
    private String loginName = "";
    public AesCipher httpClient = new AesCipher();
    public Sm4Cipher dataCache = new Sm4Cipher();
    public AdBoardData adBoardData = new AdBoardData();
    /**
     * These four checkers are created in onCreate and are null until then.
     */
    public HeartbeatChecker2 phoneHeartbeat = null;
    public HeartbeatChecker cardHeartbeat = null;
    public PasswordExpiryChecker passwordExpiry = null;
    public VersionChecker appUpdater = null;
    private String imei = "";
    public com.allevex.model.BusiCatalog preferences = new com.allevex.model.BusiCatalog();
    public cn.com.lorvatix.sdk.hke.data.AuthenticateInfo authenticateInfo = null;

    public static appEnv getInstance() {
        return instance;
    }

    private void registerAgreementUrls() {
        UrlConfig.setServletPath("https://app.transit.example/portal/About.html");
        UrlConfig.setPayPath("https://app.transit.example/portal/UserContract.html");
        UrlConfig.setReportPath("https://app.transit.example/portal/CardholderPrivacyStatement.html");
        UrlConfig.setLogPath("https://app.transit.example/portal/AutoPayAgreement.html");
    }

    public void setCurrentActivity(BaseAppCompatActivity activity) {
        currentActivity = activity;
    }

    public void addLog(String detail) {
        // A null detail is still recorded, using a fixed placeholder text in its place.
        String safeDetail = (detail == null) ? "detail无效" : detail;
        String timeStamp = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS");
        // Two entries written within the same millisecond share a key, so the later one replaces
        // the earlier one.
        this.adLogs.put(timeStamp, String.format("%1$s(设备号=%2$s)", new Object[] { safeDetail, getDeviceID() }));
    }

    public void setCardKicked(boolean kicked) {
        this.cardKicked = kicked;
    }

    public BaseAppCompatActivity getCurrentActivity() {
        return this.currentActivity;
    }

    public void setDeviceId(String isdn) {
        this.deviceId = isdn;
    }

    public String getLogsText() {
        StringBuilder text = new StringBuilder();
        for (String key : this.adLogs.keySet()) {
            // Each entry is wrapped as 【timestamp text】 and appended with no separator between
            // entries.
            text.append(String.format("【%1$s %2$s】", new Object[] { key, this.adLogs.get(key) }));
        }
        return text.toString();
    }

    public void setPackageName(String text) {
        // Null and empty input both become the empty string, so this setter never stores null.
        this.packageName = (text == null || text.length() <= 0) ? "" : text;
    }

    public String getDeviceID() {
        return this.deviceId;
    }

    public void setAppCode(String code) {
        this.appCode = code;
    }

    public void setAppSecret(String secret) {
        this.appSecret = secret;
    }

    /**
     * Reports whether the app is ready for requests. A missing device id fails first with a
     * permissions toast; otherwise readiness depends on KeyInitializer.aesKeyReady, and when that
     * is false the toast shows KeyInitializer's own error message. Every false return shows a
     * toast.
     */
    public boolean ensureInitialized() {
        String error;
        if (this.deviceId == null || this.deviceId.length() <= 0) {
            error = "初始化失败，请检查应用权限";
        } else {
            if (KeyInitializer.aesKeyReady) {
                return true;
            }
            error = KeyInitializer.getErrorMessage();
        }
        ToastUtil.showToast(error);
        return false;
    }

    public String getAppCode() {
        return this.appCode;
    }

    public void setLoginName(String account) {
        this.loginName = account;
    }

    public String getAppSecret() {
        return this.appSecret;
    }

    public void setImei(String value) {
        this.imei = value;
    }

    public String getLoginName() {
        return this.loginName;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public String getImei() {
        // Filled lazily from the request channel name on first read. If that lookup also yields an
        // empty value, it is repeated on the next call.
        if (this.imei == null || this.imei.length() == 0) {
            String channelName = RequestHelper.getChannelName(getAppContext());
            setImei(channelName);
        }
        return this.imei;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so anything reached from the rest of onCreate can already use
        // getInstance.
        instance = this;
        setLoginName("SM4ECBUtils");
        // Turns off Logger output for the whole process.
        Logger.setShowLog(false);
        setPackageName(getPackageName());
        setAppCode("YOUR_APP_CODE");
        setAppSecret("YOUR_APP_SECRET");
        this.phoneHeartbeat = new HeartbeatChecker2(getAppContext());
        this.cardHeartbeat = new HeartbeatChecker(getAppContext());
        this.passwordExpiry = new PasswordExpiryChecker(getAppContext());
        // Stores four fixed portal page addresses in UrlConfig's servlet, pay, report and log
        // slots.
        registerAgreementUrls();
        this.appUpdater = new VersionChecker(getAppContext());
    }
}
