/*
 * An EditText that blocks the system soft keyboard and instead shows an attached SafeKeyboardView
 * on click or on gaining focus, and hides it when focus is lost. The secret text lives in its own
 * password field, set through setPasswordText and kept apart from the displayed text. Each time
 * the keyboard is shown it is bound to this view with the current maximum length. Until
 * setKeyboardView is called, clicks and focus changes show nothing.
 */
package com.allevex.keyboard.usafe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.allevex.json.Logger;

import java.lang.reflect.Method;

@SuppressLint("AppCompatCustomView")
public class SafeInputView extends EditText {

    private Context context;
    private String password;
    private SafeKeyboardView keyboardView;
    private int maxPwdLength = 0;

    public SafeInputView(Context context){
        super(context);

        this.context = context;

        initView();
    }

    public SafeInputView(Context context, AttributeSet attr){
        super(context, attr);

        this.context = context;

        initView();
    }

    public SafeInputView(Context context, AttributeSet attr, int defStyle){
        super(context, attr, defStyle);

        this.context = context;

        initView();
    }

    @SuppressLint("ObsoleteSdkInt")
    private void initView() {

        //设置时无法长按
        setLongClickable(false);

        if (Build.VERSION.SDK_INT <= 10) {   //SDK不大于10，通过取消输入类型屏蔽软键盘
            setInputType(InputType.TYPE_NULL);
        } else {  //SDK大于10，可以通过禁止软键盘实现
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // The public setShowSoftInputOnFocus(false) is called through reflection. If that
            // fails, the exception is only printed, and the window's always-hidden mode is the
            // only thing keeping the soft keyboard away.
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(this, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A click on a view that already has focus raises no focus change, so this handler is what
        // brings the keyboard back.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.logMessage(String.format("点击了SafeInputView getText=[%s] getPasswordText.length=[%d]", SafeInputView.this.getText().toString(), SafeInputView.this.getPasswordText().length()));

                showKeyboard();
            }
        });
    }

    /**
     * Clears both the displayed text and the stored password together.
     */
    public void clearText() {
        setText("");
        setPasswordText("");
    }


    /**
     * Negative lengths are clamped and stored back, so a stored -3 becomes 0 and 0 is what
     * bindInput receives.
     */
    public int getMaxPwdLength() {
        maxPwdLength = maxPwdLength < 0 ? 0 : maxPwdLength;

        return maxPwdLength;
    }

    /**
     * A null password is turned into "" and stored, so callers never get null.
     */
    public String getPasswordText() {

        if (password == null) {
            password = "";
        }

        return password;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {

        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Gaining focus shows the keyboard, and losing it hides the keyboard if one is attached.
        if (focused == true) {

            Logger.logMessage("SafeInputView获得了焦点");

            showKeyboard();
        } else {

            Logger.logMessage("SafeInputView失去了焦点");

            if (keyboardView != null) {
                keyboardView.hide();
            }
        }
    }

    /**
     * bindInput runs on every call so the keyboard targets this view with the current limit; show
     * is skipped when the keyboard is already visible.
     */
    private void showKeyboard() {

        if (keyboardView != null) {

            keyboardView.bindInput(this, getMaxPwdLength());

            if (keyboardView.isShowing() == false) {
                keyboardView.show();
            }
        }
    }

    public void setKeyboardView(SafeKeyboardView view) {
        keyboardView = view;
    }

    public void setMaxPwdLength(int length) {
        maxPwdLength = length;
    }

    /**
     * Null is stored as "", and the cursor is moved to the end of the displayed text.
     */
    public void setPasswordText(String text) {
        password = text == null ? "" : text;
        setSelection(getText().length());
    }

}
