/*
 * Hosts the secure keypad in a sliding panel and runs its setup as a chain of messages to
 * stateHandler. Message 1 starts key pair generation through RsaKeyGenerator with keyPairCallback,
 * which posts the device code followed by the public key to ApiConfig.apiUrl; serverCallback then
 * hands the reply to responseHandler on the view's thread. handleServerResponse loads the returned
 * AES key into the adapter's cipher through the held key pair, decrypts the key codes and gives
 * them to the adapter, and message 100 reveals the grid. Any failure ends in the default branch,
 * which enables a retry icon and hides the panel. show(), hide() and every error report to the
 * ResultListener, which must be set through start or setResultListener before these paths run.
 */
package com.allevex.keyboard.usafe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allevex.busimobile.R;
import com.allevex.keyboard.config.ApiConfig;
import com.allevex.ui.ToastUtil;
import com.app.sdk.core.anim.RotationAnimator;
import com.app.sdk.core.crypto.RsaCallback;
import com.app.sdk.core.crypto.RsaKeyGenerator;
import com.app.sdk.core.crypto.RsaUtils;
import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.time.DateUtils;
import com.allevex.json.DeviceInfo;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全键盘（密码键盘）视图.
 */
@SuppressLint("HandlerLeak")
public class SafeKeyboardView extends RelativeLayout {
    private Context context             = null;  // 当前上下文
    private RelativeLayout hideLayout   = null;  // 隐藏布局
    private RecyclerView keyRecycler    = null;  // 键盘布局
    private LinearLayout processLayout  = null;  // 进度布局
    private ImageView processImage      = null;  // 进度图标
    private TextView processText        = null;  // 进度文本
    private SafeInputView inputView     = null;  // 经过安全键盘的输入视图
    private KeyboardAdapter keyAdapter  = null;  // 键盘列表适配器
    private Animation showAnim          = null;  // 弹出动画
    private Animation hideAnim          = null;  // 隐藏动画
    private RotationAnimator spinner    = null;  // 旋转动画

    /**
     * Created once by ensureDevId and reused for every later request while it stays valid.
     */
    private String devId                = null;  // 设备码
    /**
     * Replaced by each generated pair in fetchKeyboard, so handleServerResponse always loads the
     * AES key with the most recently generated pair.
     */
    private RsaUtils keyPairHolder      = new RsaUtils();  // 密钥对
    private ResultListener resultListener    = null;  // 键盘返回结果监听器. 可用于 处理流程监控
    /**
     * Set only by message 100 and cleared when message 1 starts a new setup; while it is true,
     * show() reshuffles the keys instead of starting a setup.
     */
    private boolean keyboardReady      = false;  // 键盘初始化就绪标志. true：就绪
    /**
     * Makes message 1 start only one setup when show(), start() and the retry icon overlap;
     * cleared by both success and failure.
     */
    private boolean initializing       = false;  // 键盘是否正在初始化中(取加密的密码键盘个性化数据)

    // 构造函数
    public SafeKeyboardView(Context context) {
        super(context);
        // Each constructor resets ApiConfig.apiUrl before wiring the views, which happens before
        // any request can read it.
        ApiConfig.resetApiUrl();
        initViews(context);
    }
    public SafeKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ApiConfig.resetApiUrl();
        initViews(context);
    }
    public SafeKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ApiConfig.resetApiUrl();
        initViews(context);
    }

    /*
     * 初始化界面
     */
    private void initViews(Context context) {
        // When a constructor calls this, field initializers such as closeListener and stateHandler
        // have already run, so the adapter receives a non-null close listener and the retry
        // handler exists.
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_keyboard_safe, this);

        // 隐藏布局
        hideLayout = (RelativeLayout) findViewById(R.id.btn_Hide);
        hideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        // 键盘布局.
        keyRecycler = (RecyclerView) findViewById(R.id.recyclerView_Key);
        // The grid stays hidden and the progress row stays visible until message 100 swaps them.
        keyRecycler.setVisibility(View.GONE);
        keyRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        keyAdapter = new KeyboardAdapter(getContext(), closeListener);
        keyRecycler.setAdapter(keyAdapter);
        keyAdapter.notifyDataSetChanged();

        // 进度布局
        processLayout = (LinearLayout) findViewById(R.id.linearLayout_Process);
        processLayout.setVisibility(View.VISIBLE);
        processImage = (ImageView) findViewById(R.id.imageView_Process);
        // Stays disabled until a failure enables it, so the icon works as a retry button only
        // after setup has failed.
        processImage.setEnabled(false);
        processImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Message 1 is ignored while a setup is already running.
                stateHandler.sendEmptyMessage(1);  // 重新初始化
            }
        });
        processText = (TextView) findViewById(R.id.textView_Process);

        // 旋转动画
        spinner = new RotationAnimator(this.context);
        // The rotation turns the progress image; message 1 starts it, and both success and failure
        // cancel it.
        spinner.addRotation(processImage, 1500, -1, 0f, 359f);

        initAnimations();
    }

    // 键盘关闭事件监听器
    private KeyboardCloseListener closeListener = new KeyboardCloseListener() {
        @Override
        public void onClose() {
            hide();
        }
    };

    // 获取当前界面设备码
    public String getDevID() {
        return this.devId;
    }

    // 设置确定键的点击事件监听器
    public void setOnKeyboardClickListener(KeyboardAdapter.OnKeyItemClickListener l) {
        keyAdapter.setOnKeyItemClickListener(l);
    }

    // 生成密钥时的异步回调
    private RsaCallback keyPairCallback = new RsaCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(RsaUtils result, int resultCode) {
            // Result code 0 goes on to the server request; any other code reports -2 and queues
            // the failure message.
            if (resultCode == 0) {
                fetchKeyboard(result);
            } else {
                String msg = String.format("生成密钥对失败[code=%d]", resultCode);
                Logger.logMessage(msg);
                resultListener.onResult(-2, "密码键盘密钥错误");
                stateHandler.sendEmptyMessage(0);
            }
        }
    };

    // 获取键盘数据 (从服务器)
    private void fetchKeyboard(RsaUtils keyPair) {
        // The device code is checked again because it forms the start of the request body.
        if (!ensureDevId()) {
            return;
        }
        keyPairHolder = keyPair;
        String publicXml = keyPair.publicKeyToString(keyPair.getPublicKey());
        String requestData = "";
        // An empty public key string reports -2 and hides the panel instead of sending a request.
        if ((publicXml == null) || (publicXml.length() <= 0)) {
            String msg = String.format("密码键盘密钥错误");
            Logger.logMessage(msg);
            resultListener.onResult(-2, "密码键盘密钥错误");
            hide();
            return;
        }
        // The body is the device code directly followed by the public key text, with no separator;
        // serverCallback receives the reply.
        requestData = String.format("%s%s", devId, publicXml);

        Map<String, String> headers = new HashMap<>();
        headers.put("Charset", "UTF-8");
        headers.put("Content-Length", String.valueOf(requestData != null ? requestData.length() : 0));
        headers.put("Content-Type", "text/xml; charset=UTF-8");
        SimpleAsyncHttp.postAsync(ApiConfig.apiUrl, headers, requestData, serverCallback);
    }

    // 检查设备码
    private boolean isValidDevId(String devId) {
        // A null code or one shorter than two characters counts as missing.
        return (devId != null) && (devId.length() >= 2);
    }

    // 确保设备码
    private boolean ensureDevId() {
        if (!isValidDevId(this.devId)) {
            // A new code is derived from the current time to the millisecond only when no valid
            // one is held; once valid it is kept for later calls.
            String nowLocalDateTime = DateUtils.formatNow("yyyyMMddHHmmssSSS");
            this.devId = DeviceInfo.getDeviceCode(this.context, nowLocalDateTime);
        }
        boolean hasDevId = isValidDevId(this.devId);
        // On failure it reports -1 and hides the panel; callers stop when this returns false.
        if (!hasDevId) {
            ToastUtil.showToast("初始化失败，请检查授权");
            Logger.logMessage(String.format("密码键盘获取设备码失败"));
            resultListener.onResult(-1, "密码键盘获取设备码失败");
            hide();
        }
        return hasDevId;
    }

    // 处理服务器数据
    @SuppressLint("DefaultLocale")
    private void handleServerResponse(String responseData) {
        if (responseData == null) {
            stateHandler.sendEmptyMessage(0);
            return;
        }
        // The code is upper-cased before the comparison, so differences in letter case do not
        // matter; any other value queues failure.
        String resultCode = JsonUtils.getStringFromJsonText(responseData, "resultCode").toUpperCase();
        if ((resultCode == null) || (!resultCode.equals("API8888"))) {
            stateHandler.sendEmptyMessage(0);
            Logger.logMessage("取密码键盘AES密钥时顶层报文返回码错误：resultCode=" + resultCode);
            return;
        }
        // data holds a nested JSON text; keyboard, aes_key and exp_time must all be present and
        // non-empty.
        String data = JsonUtils.getStringFromJsonText(responseData, "data");
        if ((data == null) || (data.length() <= 0)) {
            stateHandler.sendEmptyMessage(0);
            Logger.logMessage("取密码键盘AES密钥时顶层报文错误：data节点无效=" + data);
            return;
        }
        String keys = JsonUtils.getStringFromJsonText(data, "keyboard");
        String aesKey = JsonUtils.getStringFromJsonText(data, "aes_key");
        String expTime = JsonUtils.getStringFromJsonText(data, "exp_time");
        if ((keys == null) || (keys.length() <= 0) || (aesKey == null) || (aesKey.length() <= 0) || (expTime == null) || (expTime.length() <= 0)) {
            Logger.logMessage("取密码键盘AES密钥时报文错误：data的内容节点错误=" + data);
            stateHandler.sendEmptyMessage(0);
            return;
        }
        String logMsg = "";
        // fillAesKey loads the server's key into the adapter's cipher through the held key pair.
        // If it succeeds, that same cipher decrypts the codes and expiry here and every password
        // entry afterwards.
        boolean result = this.keyPairHolder.fillAesKey(aesKey, this.keyAdapter.cipher);
        if (result) {
            String plainTextKeys = this.keyAdapter.cipher.decrypt(keys);
            String plainTextExpTime = this.keyAdapter.cipher.decrypt(expTime);
            logMsg = String.format("取密码键盘AES密钥时解密数据： plainExpTime=[%s]", plainTextExpTime);
            Logger.logMessage(logMsg);

            // Only the code count is checked here; setKeys splits again and applies the same
            // ten-code minimum.
            String[] kSet = plainTextKeys.split("\\|");
            if (kSet.length < 10) {
                stateHandler.sendEmptyMessage(0);
            } else {
                // Message 100 is queued before setKeys runs, but because responseHandler and
                // stateHandler share the view thread's looper, it is handled only after this
                // method returns, so the grid is already filled when it becomes visible.
                stateHandler.sendEmptyMessage(100);
                this.keyAdapter.setKeys(plainTextKeys);
            }
            for (String s : kSet) {
            }
            logMsg = "取密码键盘AES密钥时 填充AES密钥成功";
        } else {
            stateHandler.sendEmptyMessage(0);
            logMsg = "取密码键盘AES密钥时 填充AES密钥失败";
        }
        Logger.logMessage(logMsg);
    }

    // 处理服务器返回内容(根据返回的密钥队列生成键盘数据)
    private Handler responseHandler = new Handler() {
        // Runs on the looper of the thread that built the view, so parsing and view updates happen
        // there and not on the network callback's thread.
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String responseMessage = data.getString("serverMessage");
            handleServerResponse(responseMessage);
        }
    };

    // 服务器回调
    private SimpleHttpCallback serverCallback = new SimpleHttpCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int netCode, int serverCode, String serverMessage) {
            // Only transport success is checked here; the server's own result code is judged in
            // handleServerResponse.
            if (netCode == 200) {  // 注意 此处200是http网络访问成功的标志，并非服务器自定义成功标志
                Bundle data = new Bundle();
                data.putString("serverMessage", serverMessage);
                Message message = new Message();
                message.setData(data);
                responseHandler.sendMessage(message);
            } else {
                stateHandler.sendEmptyMessage(0);
                Logger.logMessage("取密码键盘AES密钥时通信错误：netCode=" + netCode);
            }
        }
    };

    // 键盘相关动画
    private void initAnimations() {
        showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.keyboard_in);
        hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.keyboard_out);
    }

    // 填充数据的主要逻辑： 查（有效性），初化，取，判定，填充，OK
    // 后初始化状态监控逻辑： 取，判定
    // 初始化状态处理助手
    @SuppressLint("HandlerLeak")
    private Handler stateHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Message 0, and any unknown code, means failure: the busy flag is cleared, retry
                // is enabled and the panel is hidden.
                default: {  // 初始化失败
                    initializing = false;
                    ToastUtil.showToast("键盘初始化失败");
                    processText.setText("键盘初始化失败");
                    spinner.cancel();
                    processImage.setEnabled(true);
                    hide();
                    break;
                }
                case 1: {  // 开始初始化
                    // A duplicate start while a setup is running is ignored.
                    if (initializing) {
                        break;
                    }
                    initializing = true;
                    // Cleared so that show() starts or waits for setup instead of reshuffling
                    // during the new setup.
                    keyboardReady = false;
                    processText.setText("正在初始化键盘");
                    processImage.setImageDrawable(getResources().getDrawable(R.drawable.verify_loading2x));
                    spinner.start();
                    processImage.setEnabled(false);
                    RsaKeyGenerator.generateAsync(keyPairCallback);
                    break;
                }
                case 100: {  // 初始化成功
                    keyboardReady = true;
                    initializing = false;
                    processText.setText("键盘初始化成功");
                    spinner.cancel();
                    processImage.setEnabled(true);
                    // Swaps the progress row for the key grid.
                    processLayout.setVisibility(View.GONE);
                    keyRecycler.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    };

    // 弹出键盘
    public void show() {
        // Closes the system soft keyboard so input goes only to this panel.
        hideSoftInput();
        startAnimation(showAnim);
        setVisibility(View.VISIBLE);
        // A ready keyboard gets a new random layout each time it opens. Otherwise setup starts
        // here, which makes setResultListener followed by show() a lazy alternative to start().
        if (keyboardReady) {
            keyAdapter.shuffleKeys();
        } else {
            if (!ensureDevId()) {
                return;
            }
            if (!initializing) {
                stateHandler.sendEmptyMessage(1);  // start initializing
            }
        }

        // Not reached when no device code can be made, because ensureDevId has already reported
        // -1.
        resultListener.onResult(1, "弹出密码键盘");
    }

    // 隐藏键盘
    public void hide() {
        // Hiding an already hidden panel neither replays the animation nor reports 0 again.
        if (isShowing()) {
            startAnimation(hideAnim);
            setVisibility(View.GONE);
            resultListener.onResult(0, "关闭密码键盘");
        }
    }

    // 是否在显示中
    public boolean isShowing() {
        return (getVisibility() == View.VISIBLE);
    }

    // 绑定输入框控件
    public void bindInput(SafeInputView inputTextView, int maxCount) {
        // Must be called for key presses to reach a field; maxCount follows the adapter's rule,
        // where zero or less means no limit.
        inputView = inputTextView;
        keyAdapter.setInputView(inputView);
        keyAdapter.setMaxCount(maxCount);
    }

    // 启动键盘
    public void start(final ResultListener listener) {
        // The listener is stored before ensureDevId, which may report -1 through it; setup then
        // starts at once instead of waiting for show().
        this.resultListener = listener;
        if (!ensureDevId()) {
            return;
        }
        stateHandler.sendEmptyMessage(1);  // start initializing
    }

    // 设置键盘回调，首次弹出时才初始化
    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    // 隐藏软键盘
    private void hideSoftInput(){
        // The cast requires the view to be created with an Activity context.
        Activity activity = (Activity) context;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only when the input method is active and some focused view has a window token.
        if (imm.isActive() && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 按键返回结果监听接口
    public interface ResultListener
    {
        // 返回码说明：1表示弹出键盘，0表示隐藏键盘，-1表示获取设备码失败，-2表示密钥错误
        void onResult(int resultCode, String resultMessage);
    }
}
