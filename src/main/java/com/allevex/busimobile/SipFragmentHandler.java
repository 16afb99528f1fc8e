package com.allevex.busimobile;

import com.cfca.mobile.sipedit.SipEditTextDelegator;
import com.cfca.mobile.sipkeyboard.SipResult;
import com.allevex.keyboard.cfca.SipParameters;

/**
 * 组合控件sip4 或者 cfca/key board 统一接口回调
 */
public interface SipFragmentHandler {

    // 设置填空式输入框
    void initBlankFillingLayout(int[] blankEditTextIds, int gridRowCount, int gridColumnCount);
    // 在填空式键盘上输入框上 通过 delegator 监听 text change 事件等
    SipEditTextDelegator provideSipEditTextDelegator();

    void showSipParams(SipParameters sipParameters);
    /**
     * May throw. PasswordDialogFragment shows the exception message and keeps its defaults.
     */
    SipParameters getSipParams() throws Exception;

    /**
     * Called once the grid is full, with the field's encrypted data.
     */
    void showResult(SipResult sipResult);
    void showMessage(String msg);
}
