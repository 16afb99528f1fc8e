/*
 * Shows a six-slot payment password keypad whose digit layout comes from a server, then returns or
 * verifies the entered password. On create, views are bound and parameters are read from the
 * launching intent, and resetInput posts message 1 to initHandler, which starts RSA key
 * generation. The key callback posts the device code plus public key to ApiConfig.apiUrl, and the
 * HTTP reply is handed to the main thread through serverHandler to handleKeyboardResponse, which
 * unpacks the AES key and digit layout and enables the grid. Digit taps build up in password, held
 * only in encrypted form. A full entry is either returned to the caller or handed to the static
 * activity for a command whose result comes back through keyboardListener and commandHandler.
 * processLayout and keyboardLayout are toggled so that only one of them shows at a time.
 */
package com.allevex.keyboard.userpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.sdk.core.crypto.RsaCallback;
import com.app.sdk.core.crypto.RsaKeyGenerator;
import com.app.sdk.core.crypto.RsaUtils;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.json.DeviceInfo;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.keyboard.config.ApiConfig;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.usafe.KeyItem;
import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.time.DateUtils;
import com.allevex.ui.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 支付密码软键盘界面。
 */
public class PaymentPasswordActivity extends BaseAppCompatActivity {
    /**
     * When non-null, executeKeyboardCommand passes the parameters and keyboardListener to its
     * onAccountResult. This class never assigns it, so the launching code must set it before a
     * command can run.
     */
    public static BaseAppCompatActivity activity;
    // 所有的软键盘控件
    private TextView titleView;
    /**
     * One view per digit slot. bindViews sizes the array from passwordLength but fills exactly six
     * ids, so the two must change together.
     */
    private TextView[] passwordViews;
    private GridView keyboardGrid;
    private TextView processText;
    private TextView processMessageView;
    private TextView keyboardTitleView;
    private ImageView closeImage;
    private ImageView processImage;
    private LinearLayout keyboardLayout;
    private LinearLayout processLayout;
    private KeyboardSafeAdapter keyboardAdapter;
    private List<Map<String, String>> items;
    // 保存用户输入的密码（已加密）
    private String password = "";
    
    /**
     * Stays null until ensureDeviceCode fetches it. It counts as valid only at two or more
     * characters, is sent as the prefix of the key request body, and is returned in extra1.
     */
    private String deviceCode = null;
    
    /**
     * Replaced by the generated key pair in sendEncryptedPassword. handleKeyboardResponse later
     * asks it to fill in the server's AES key.
     */
    private RsaUtils keyBlock = new RsaUtils(); // 立即初始化，当需要时再填充
        
    /**
     * Caps how many digits are kept. updateInput reports completion once the digit at index
     * passwordLength - 1 is added.
     */
    private int passwordLength = 6;

    /**
     * Set from the intent in readIntentParams and replaced in onPayKey. Every handler branch
     * dereferences it, so it must be filled before any message is sent.
     */
    private PayPasswordInfo params = null;

    /**
     * True while the entry is still open. It becomes false once a full password has been entered
     * and returns to true when isLightColor(0) shows the keypad again. The close icon and the back
     * key only work while it is true.
     */
    private boolean inputComplete = true;

    // 处理键盘命令执行结果的消息处理器
    @SuppressLint("HandlerLeak")
	private Handler commandHandler = new Handler() {
        // Switches on the "code" int in the message bundle, not on msg.what. The codes come from
        // executeKeyboardCommand (512) and from the mapping in keyboardListener.
        public void handleMessage(Message msg) {
            int code = msg.getData().getInt("code");

            switch (code) {
                // 512 means the command is running: hide the keypad and spin the status icon until
                // a result code arrives.
                case 512:
                    isLightColor(1);
                    processText.setText(params.getVerifyingMessage());
                    processMessageView.setText("");
                    processMessageView.setVisibility(View.GONE);
                    processImage.setImageDrawable(ContextCompat.getDrawable(PaymentPasswordActivity.this,
                            params.getTitleStatus()));
                    startRotateAnimation();
                    processImage.setEnabled(false);
                    break;
                // 513 means verified: show the success text, wait 2000 ms so it can be read, then
                // return the verifyPasswordSuccess action.
                case 513:
                    stopAnimation();
                    processText.setText(params.getSuccessMessage());
                    processMessageView.setText("");
                    processMessageView.setVisibility(View.GONE);
                    processImage.setImageDrawable(ContextCompat.getDrawable(PaymentPasswordActivity.this,
                            params.getVerifyingStatus()));
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finishVerifySuccess();
                        }
                    }, 2000);
                    break;
                // 514 covers every unrecognised result. After 2000 ms resetInput generates a new
                // key and reloads the keypad, so the user can try again.
                case 514:
                    stopAnimation();
                    processText.setText(params.getFailMessage());
                    processMessageView.setText(params.getNetworkErrorMessage());
                    processMessageView.setVisibility(View.VISIBLE);
                    processImage.setImageDrawable(ContextCompat.getDrawable(PaymentPasswordActivity.this,
                            params.getSuccessStatus()));
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            resetInput();
                        }
                    }, 2000);
                    break;
                // 515, 8196 and 8197 show the same failure texts and then finish at once, each
                // with its own action string for the caller.
                case 515:
                    stopAnimation();
                    processText.setText(params.getFailMessage());
                    processMessageView.setText(params.getNetworkErrorMessage());
                    processMessageView.setVisibility(View.VISIBLE);
                    processImage.setImageDrawable(ContextCompat.getDrawable(PaymentPasswordActivity.this,
                            params.getSuccessStatus()));
                    finishVerifyClose();
                    break;
                case 8196:
                    stopAnimation();
                    processText.setText(params.getFailMessage());
                    processMessageView.setText(params.getNetworkErrorMessage());
                    processMessageView.setVisibility(View.VISIBLE);
                    processImage.setImageDrawable(ContextCompat.getDrawable(PaymentPasswordActivity.this,
                            params.getSuccessStatus()));
                    finishSurplusCount();
                    break;
                case 8197:
                    stopAnimation();
                    processText.setText(params.getFailMessage());
                    processMessageView.setText(params.getNetworkErrorMessage());
                    processMessageView.setVisibility(View.VISIBLE);
                    processImage.setImageDrawable(ContextCompat.getDrawable(PaymentPasswordActivity.this,
                            params.getSuccessStatus()));
                    finishCardLock();
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
	private Handler initHandler = new Handler() {
        // Dispatches on msg.what. 1 starts initialisation, 100 reports success, and any other
        // value, in practice the 0 sent by every error path, reports failure.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    stopAnimation();
                    processText.setText("键盘初始化失败");
                    processImage.setImageDrawable(ContextCompat.getDrawable(PaymentPasswordActivity.this,
                            params.getSuccessStatus()));
                    processMessageView.setText("");
                    // A failed initialisation shows its message for 2000 ms and then closes the
                    // screen, with no result set here.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 2000);
                    break;
                case 1:
                    isLightColor(1);
                    processText.setText("正在初始化键盘");
                    processImage.setImageDrawable(ContextCompat.getDrawable(PaymentPasswordActivity.this,
                            params.getTitleStatus()));
                    processMessageView.setText("");
                    startRotateAnimation();
                    processImage.setEnabled(false);
                    // Key generation starts only after the busy state is shown; its outcome
                    // arrives in keyCallback.
                    RsaKeyGenerator.generateAsync(keyCallback);
                    break;
                case 100:
                    stopAnimation();
                    processText.setText("键盘初始化成功");
                    processImage.setImageDrawable(ContextCompat.getDrawable(PaymentPasswordActivity.this,
                            params.getVerifyingStatus()));
                    processMessageView.setText("");
                    // Swapping to the keypad also clears the input and reopens entry, through
                    // isLightColor.
                    isLightColor(0);
                    break;
            }
        }
    };

    /**
     * A value of 1 shows the process panel and hides the keypad. Any other value does the reverse,
     * empties password, redraws the slots from the empty input and marks entry as open again.
     */
    private void isLightColor(int color) {
        if (color == 1) {
            processLayout.setVisibility(View.VISIBLE);
            keyboardLayout.setVisibility(View.GONE);
        } else {
            processLayout.setVisibility(View.GONE);
            keyboardLayout.setVisibility(View.VISIBLE);
            processMessageView.setText("");
            password = "";
            updateInput(password);
            inputComplete = true;
        }
    }

    /**
     * Gives dst a fixed height equal to src's current height, so the process panel takes up the
     * same space as the keypad it replaces.
     */
    private void adjustHeight(LinearLayout dst, LinearLayout src) {
        int srcHeight = src.getHeight();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dst.getLayoutParams();
        params.height = srcHeight;
        dst.setLayoutParams(params);
        int dstHeight = ((LinearLayout.LayoutParams) dst.getLayoutParams()).height;
        dst.measure(0, 0);
        int dstHeight2 = dst.getMeasuredHeight();
    }

    // 生成密钥对的回调
    private RsaCallback keyCallback = new RsaCallback() {
        @SuppressLint("DefaultLocale")
		@Override
        public void onResult(RsaUtils rsaKeyBlock, int errCode) {
            // 密钥对生成完成后，发送公钥到服务器
            if (errCode == 0) {
                sendEncryptedPassword(rsaKeyBlock);
            } else {
                Logger.logMessage(String.format("生成密钥对失败[code=%d]", errCode));
                initHandler.sendEmptyMessage(0);
            }
        }
    };

    // 请求键盘AES密钥的网络回调
    private SimpleHttpCallback netCallback = new SimpleHttpCallback() {
        @SuppressLint("DefaultLocale")
		@Override
        public void onResult(int httpResponseCode, int readDataLen, String httpResponseText) {
            // The second number is logged under the label serverCode.
            Logger.logMessage(String.format("网络回调数据：netCode=%d serverCode=%d serverMessage=%s",
            		httpResponseCode, readDataLen, httpResponseText));
            // 回到主线程处理网络返回数据
            if (httpResponseCode == 200) {
                Bundle data = new Bundle();
                data.putString("serverMessage", httpResponseText);
                Message msg = new Message();
                msg.setData(data);
                serverHandler.sendMessage(msg);
            } else {
                initHandler.sendEmptyMessage(0);
                Logger.logMessage("取密码键盘AES密钥时通信错误：netCode=" + httpResponseCode);
            }
        }
    };

    // 在主线程处理服务器返回数据
    @SuppressLint("HandlerLeak")
	private Handler serverHandler = new Handler() {
        public void handleMessage(Message msg) {
            String serverMessage = msg.getData().getString("serverMessage");
            // Runs on the handler's thread, which is the same thread as initHandler. Messages this
            // posts there are therefore handled only after this call returns.
            handleKeyboardResponse(serverMessage);
        }
    };

    // 监听键盘命令的执行结果
    public PayKeyListener keyboardListener = new PayKeyListener() {
        @SuppressLint("DefaultLocale")
		@Override
        public void onPayKey(int data, PayPasswordInfo balance) {
            // The object returned by the caller replaces params, so its status texts and icons are
            // used from here on.
            params = balance;
            // The match here is case-sensitive, unlike the equalsIgnoreCase check that starts the
            // command.
            if (params.getExtra3().equals("ExecKeyboardCommand")) {
                Message msg = new Message();
                Bundle msgBundle = new Bundle();
                // Maps the caller's result to a handler code: 0 and 513 become 513 (success), 515,
                // 8196 and 8197 pass through unchanged, and anything else becomes 514. For
                // example, a result of 7 becomes 514 and triggers a reset after two seconds.
                switch (data) {
                    case 0:
                    case 513:
                        msgBundle.putInt("code", 513);
                        break;
                    default:
                        msgBundle.putInt("code", 514);
                        break;
                    case 515:
                        msgBundle.putInt("code", 515);
                        break;
                    case 8197:
                        msgBundle.putInt("code", 8197);
                        break;
                    case 8196:
                        msgBundle.putInt("code", 8196);
                        break;
                }
                msg.setData(msgBundle);
                commandHandler.sendMessage(msg);
            }
        }
    };

    private void sendEncryptedPassword(RsaUtils rsaKeyBlock) {
    	// If no valid device code can be obtained, ensureDeviceCode has already shown a toast and
    	// nothing is sent.
    	if (!ensureDeviceCode()) return;
    	
        // Stored so that handleKeyboardResponse can use this same pair when the reply arrives.
        keyBlock = rsaKeyBlock;

        String cipherPublicKey = rsaKeyBlock.publicKeyToString(rsaKeyBlock.getPublicKey());
        if (cipherPublicKey == null || cipherPublicKey.length() <= 0) {
            Logger.logMessage("密码键盘密钥错误");
            return;
        }

        // The body is the device code directly followed by the public key string, with no
        // separator between them.
        String postData = String.format("%s%s", deviceCode, cipherPublicKey);

        // 设置和发送网络数据
        Map<String, String> propertyMap = new HashMap<String, String>();
        propertyMap.put("Charset", "UTF-8");
        // Length is counted in characters of postData.
        propertyMap.put("Content-Length", String.valueOf(postData != null ? postData.length() : 0));
        propertyMap.put("Content-Type", "text/xml; charset=UTF-8");
        SimpleAsyncHttp.postAsync(ApiConfig.apiUrl, propertyMap, postData, netCallback);
    }

    @SuppressLint("DefaultLocale")
	private boolean updateInput(String operator) {
        Boolean ret = false;
        String plainPassword = password;
        // 解密出原确认密码
        if (plainPassword.length() > 0) {
            plainPassword = keyboardAdapter.safeHelper.decrypt(plainPassword);
        }
        plainPassword = plainPassword + operator; // plainPassword保存了用户输入的密码，只用于判密码长度及加密，不得流出

        List<String> digitArray = keyboardAdapter.splitDigits(plainPassword);
        StringBuilder encDigits = new StringBuilder();

        ret = false;
        for (int i = 0; i < digitArray.size(); i++) {
            passwordViews[i].setText("0");
            encDigits.append(digitArray.get(i));
            // This break keeps the index inside passwordViews and drops any items beyond the sixth
            // from the stored value.
            if (passwordLength > 0 && i >= passwordLength - 1) {
                ret = true;
                break;
            }
        }

        // 密码长度未达要求时，确保显示为空
        for (int i = digitArray.size(); i < passwordViews.length; i++) {
            passwordViews[i].setText("");
        }

        // 保存编码后的1个或多个密码
        String cipherPassword = encDigits.toString();
        // An empty input is stored as an empty string, not encrypted, so later calls can test the
        // length before decrypting.
        if (cipherPassword.length() > 0) {
            password = keyboardAdapter.safeHelper.encrypt(cipherPassword);
        } else {
            password = "";
        }
        return ret;
    }

    /**
     * Null, empty or one-character codes count as invalid device codes.
     */
    private boolean isMinLength(String text) {
        return (text != null) && (text.length() >= 2);
    }

    @SuppressLint("DefaultLocale")
	private void handleKeyboardResponse(String responseMessage) {
        if (responseMessage == null) {
            initHandler.sendEmptyMessage(0);
            return;
        }

        // 检查返回码
        String resultCode = JsonUtils.getStringFromJsonText(responseMessage, "resultCode").toUpperCase();
        if (resultCode == null || !resultCode.toUpperCase().equals("API8888".toUpperCase())) {
            initHandler.sendEmptyMessage(0);
            Logger.logMessage("取密码键盘AES密钥时顶层报文返回码错误：resultCode=" + resultCode);
            return;
        }

        // 检查data节点
        String lastData = JsonUtils.getStringFromJsonText(responseMessage, "data");
        if (lastData == null || lastData.length() <= 0) {
            initHandler.sendEmptyMessage(0);
            Logger.logMessage("取密码键盘AES密钥时顶层报文错误：data节点无效=" + lastData);
            return;
        }

        // 获取最内层的加密数据
        String keyboard = JsonUtils.getStringFromJsonText(lastData, "keyboard");
        String aesKey = JsonUtils.getStringFromJsonText(lastData, "aes_key");
        String expTime = JsonUtils.getStringFromJsonText(lastData, "exp_time");
        if (keyboard == null || keyboard.length() <= 0 ||
            aesKey == null || aesKey.length() <= 0 ||
            expTime == null || expTime.length() <= 0) {
            Logger.logMessage("取密码键盘AES密钥时报文错误：data的内容节点错误=" + lastData);
            initHandler.sendEmptyMessage(0);
            return;
        }

        // 解密服务器返回的密码键盘AES密钥
        if (keyBlock.fillAesKey(aesKey, keyboardAdapter.safeHelper)) {
            String plainKeyboard = keyboardAdapter.safeHelper.decrypt(keyboard);
            // The decrypted expiry is used only for logging.
            String plianExpTime = keyboardAdapter.safeHelper.decrypt(expTime);
            Logger.logMessage(String.format("取密码键盘AES密钥时解密数据： plainExpTime=[%s]", plianExpTime));
            // 至少0~9共10个数字
            String[] digits = plainKeyboard.split("\\|");
            if (digits.length < 10) {
                // 解密的键盘数据错误
                initHandler.sendEmptyMessage(0);
            } else {
                // 初始化成功
                initHandler.sendEmptyMessage(100);
                // 更新数据显示到软键盘
                keyboardAdapter.setDigits(plainKeyboard);
                // Taps are ignored until this listener is attached, which happens only after a
                // successful initialisation.
                setItemClickListener();
            }
        } else {
            initHandler.sendEmptyMessage(0);
            Logger.logMessage("取密码键盘AES密钥时 填充AES密钥失败");
        }
    }

    private void bindViews() {
        // Only views that exist in activity_password_input are looked up; the six slot ids must
        // match passwordLength.
        titleView = (TextView) findViewById(R.id.textViewTitle);
        closeImage = (ImageView) findViewById(R.id.imageViewClose);
        keyboardLayout = (LinearLayout) findViewById(R.id.linearLayoutKeyboard);
        keyboardTitleView = (TextView) findViewById(R.id.textViewKeyboard);

        passwordViews = new TextView[passwordLength];
        passwordViews[0] = (TextView) findViewById(R.id.tv_pass1);
        passwordViews[1] = (TextView) findViewById(R.id.tv_pass2);
        passwordViews[2] = (TextView) findViewById(R.id.tv_pass3);
        passwordViews[3] = (TextView) findViewById(R.id.tv_pass4);
        passwordViews[4] = (TextView) findViewById(R.id.tv_pass5);
        passwordViews[5] = (TextView) findViewById(R.id.tv_pass6);

        keyboardGrid = (GridView) findViewById(R.id.gridViewKeyboard);
        processLayout = (LinearLayout) findViewById(R.id.linearLayoutProcess);
        processImage = (ImageView) findViewById(R.id.imageViewProcess);
        processText = (TextView) findViewById(R.id.textViewProcess);
        processMessageView = (TextView) findViewById(R.id.textViewProcessMessage);

        // The process panel starts hidden; initHandler reveals it when initialisation begins.
        processLayout.setVisibility(View.GONE);
    }

    private void readIntentParams() {
        // Expects a "params" bundle holding a "kbParams" PayPasswordInfo; its title and hint fill
        // the header views.
        Bundle bundlePassword = this.getIntent().getBundleExtra("params");
        if (bundlePassword != null) {
            if (bundlePassword.containsKey("kbParams")) {
                params = bundlePassword.getParcelable("kbParams");
            }
        } else {
            Logger.logMessage("kbParams = null");
        }

        Logger.logMessage(String.format(
        		"getRunningMessage=%s getRunoutMessage=%s getRunFailMessage=%s getRunFailDetailMessage=%s",
        		params.getVerifyingMessage(), params.getSuccessMessage(),
        		params.getFailMessage(), params.getNetworkErrorMessage()
        ));
        titleView.setText(params.getTitle());
        keyboardTitleView.setText(params.getHint());
    }

    private void initViews() {
        // bindViews must come first, because readIntentParams writes to the title views it looks
        // up.
        bindViews();
        readIntentParams();
        // The status icon stays disabled except where code enables it; tapping it restarts
        // initialisation.
        processImage.setEnabled(false);
        processImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	resetInput(); // 单击图标时重新初始化键盘
            }
        });

        items = new ArrayList<Map<String, String>>();
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon does nothing while a full password is being handled.
                if (inputComplete) {
                    finish();
                }
            }
        });
        
        // The adapter must exist before resetInput, because updateInput and the key response both
        // use its helper.
        keyboardAdapter = new KeyboardSafeAdapter(this);
        keyboardGrid.setAdapter(keyboardAdapter);
        // The keypad stays hidden until initHandler receives the success code 100.
        keyboardLayout.setVisibility(View.GONE);

        // 第一次初始化键盘(并清空输入框)
        resetInput();
    }

    // 启动旋转动画 
    private void startRotateAnimation() {
        // The 360-degree rotation uses a linear interpolator so the spinner turns at a steady
        // speed.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_360);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        if (animation != null) {
            processImage.startAnimation(animation);
        }
    }
    
    // 关闭动画 
    private void stopAnimation() {
        processImage.clearAnimation();
    }
    
    // 设置单击监听器 
    private void setItemClickListener() {
        // Key types: 0 is a digit, 1 deletes, 2 closes the screen, and 3 returns the current
        // encrypted input.
        keyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("DefaultLocale")
			@Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                KeyItem item = (KeyItem) keyboardAdapter.getItem(position);
                if (item.type == 0) {
                    // Only text the adapter recognises as a digit is added to the input.
                    if (keyboardAdapter.indexOfDigit(item.text) >= 0) {
                        inputComplete = !updateInput(item.text);
                        // On the last digit, the device code and encrypted password are put into
                        // params and the local copy is cleared before anything is returned.
                        if (!inputComplete) {
                            params.setExtra1(deviceCode); // 设备码
                            params.setExtra2(password);   // 加密的用户输入的密码
                            password = "";    // 清除已保存的密码
                            String extra3 = params.getExtra3();
                            // An empty extra3 returns RESULT_OK (-1) at once, with params under
                            // "result". The value ExecKeyboardCommand instead starts a command
                            // whose outcome arrives through keyboardListener.
                            if (extra3 == null || extra3.length() <= 0) {
                                // 立即返回数据
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("kbParams", params);
                                intent.putExtra("result", bundle);
                                PaymentPasswordActivity.this.setResult(-1, intent);
                                PaymentPasswordActivity.this.finish();
                            } else if (extra3.equalsIgnoreCase("ExecKeyboardCommand")) {
                                // 执行键盘命令，结果由回调返回
                                executeKeyboardCommand();
                            }
                        }
                    }
                    // 使处理中布局与键盘布局等高
                    adjustHeight(processLayout, keyboardLayout);
                } else if (item.type == 1) {
                    deleteLastDigit();
                } else if (item.type == 2) { // 关闭键盘
                    PaymentPasswordActivity.this.finish();
                } else if (item.type == 3) { // 确认完毕
                    // Unlike the digit path, this returns the encrypted password string itself
                    // under "result", not a bundle.
                    Intent intent = new Intent();
                    intent.putExtra("result", password);
                    PaymentPasswordActivity.this.setResult(-1, intent);
                    password = "";
                    PaymentPasswordActivity.this.finish();
                }
            }
        });
    }

    // 删除用户最后输入的一位有效的数字
    private void deleteLastDigit() {
        // Decrypts the input, blanks the slot of the last digit, and re-encrypts all but that
        // digit. For example, with three digits the slot at index 2 is cleared and the first two
        // are kept. With no digits the loop does not run and password stays empty.
        String input = password; // input保存了用户输入的密码，只用于判密码长度及加密，不得流出
        if (input.length() > 0) {
            input = keyboardAdapter.safeHelper.decrypt(input);
        }

        List<String> digitArray = keyboardAdapter.splitDigits(input);
        if (digitArray.size() > 0) {
            passwordViews[digitArray.size() - 1].setText("");
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < digitArray.size() - 1; i++) {
            result.append(digitArray.get(i));
            // This keeps at most passwordLength digits, the same cap that updateInput applies.
            if (passwordLength > 0 && i >= passwordLength - 1) {
                break;
            }
        }
        
        String cipherPwd = result.toString();
        if (cipherPwd.length() > 0) {
        	password = keyboardAdapter.safeHelper.encrypt(cipherPwd);
        } else {
        	password = "";
        }
    }
    
    /**
     * Caches the device code once it is valid. A new lookup is made only when the code is missing
     * or shorter than two characters, and it passes the current time formatted as
     * yyyyMMddHHmmssSSS. On failure it shows a toast, so callers can simply return.
     */
    private boolean ensureDeviceCode() {
        // 设备码无效时重新获取
    	if (!isMinLength(deviceCode)) {
    		deviceCode = DeviceInfo.getDeviceCode(this, DateUtils.formatNow("yyyyMMddHHmmssSSS"));
    	}
    	
    	boolean ret = isMinLength(deviceCode);
        if (!ret) {
            ToastUtil.showToast("初始化失败，请检查授权");
            Logger.logMessage(String.format("密码键盘获取设备码失败"));
        }
        
        return ret;
    }
    
    private void executeKeyboardCommand() {
        // The busy state is queued before the command is handed off, so the spinner is up even if
        // the result comes back quickly.
        Message msg = new Message();
        Bundle msgBundle = new Bundle();
        msgBundle.putInt("code", 512);
        msg.setData(msgBundle);
        commandHandler.sendMessage(msg);
        
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("kbParams", params);
            // The caller receives params, including the device code and encrypted password, and
            // reports back through keyboardListener.onPayKey.
            activity.onAccountResult(bundle, keyboardListener);
        }
    }
    
    /**
     * Each finish method returns RESULT_OK (-1) with a "result" bundle holding an action string
     * and params; they differ only in the action.
     */
    private void finishVerifySuccess() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "verifyPasswordSuccess");
        bundle.putParcelable("kbParams", params);
        Intent intent = new Intent();
        intent.putExtra("result", bundle);
        PaymentPasswordActivity.this.setResult(-1, intent);
        PaymentPasswordActivity.this.finish();
    }
    
    private void finishVerifyClose() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "verifyPasswordClose");
        bundle.putParcelable("kbParams", params);
        Intent intent = new Intent();
        intent.putExtra("result", bundle);
        PaymentPasswordActivity.this.setResult(-1, intent);
        PaymentPasswordActivity.this.finish();
    }
    
    private void finishSurplusCount() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "verifyPasswordSurplusValidCount");
        bundle.putParcelable("kbParams", params);
        Intent intent = new Intent();
        intent.putExtra("result", bundle);
        PaymentPasswordActivity.this.setResult(-1, intent);
        PaymentPasswordActivity.this.finish();
    }
    
    private void finishCardLock() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "verifyPasswordCardLock");
        bundle.putParcelable("kbParams", params);
        Intent intent = new Intent();
        intent.putExtra("result", bundle);
        PaymentPasswordActivity.this.setResult(-1, intent);
        PaymentPasswordActivity.this.finish();
    }
    
    /**  
    *  
    * 重置用户输入并重新初始化键盘 
    *  
    */
    public void resetInput() {
        // 清空输入框 
        password = "";
        // Clearing the slots first means a retry after a failed command starts blank. If no device
        // code can be obtained, no init message is sent and the keypad stays hidden.
        for (TextView passwordView : passwordViews) {
            passwordView.setText("");
        }

        // 确保设备码有效 
        if (!ensureDeviceCode()) return;
        
        // 发送初始化命令 
        initHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_input);
        // The window fills the screen's width but only as tall as its content, so the keypad sits
        // like a panel rather than a full screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * 密码输入完成后禁止返回键关闭
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back works normally only while entry is open. Any other key, and back while a full
        // password is being handled, returns false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && inputComplete) {
            return super.onKeyDown(keyCode, event);
        }
        
        return false;
    }
}
