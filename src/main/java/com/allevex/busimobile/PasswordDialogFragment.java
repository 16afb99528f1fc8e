/*
 * Shows a dialog holding a grid-style secure password field and hands its encrypted result to a
 * SipFragmentHandler. onCreateDialog sets up the window and shows the secure keyboard once the
 * dialog appears. onCreateView binds the views, and onViewCreated styles the grid and installs the
 * delegator that reacts to input. onActivityCreated then copies the handler's SipParameters into
 * the field, and onResume widens the window and focuses the field. The handler is shared state: it
 * must be set before onActivityCreated, or the field keeps its defaults and any completed input is
 * dropped. When the grid fills, the encrypted data goes to the handler and the dialog closes
 * itself.
 */
package com.allevex.busimobile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.cfca.mobile.log.CodeException;
import com.cfca.mobile.sipedit.GridSipEditText;
import com.cfca.mobile.sipedit.SipEditText;
import com.cfca.mobile.sipedit.SipEditTextDelegator;
import com.cfca.mobile.sipkeyboard.SIPOperationKeyType;
import com.allevex.keyboard.cfca.SipParameters;

public class PasswordDialogFragment extends DialogFragment {

    /**
     * Bound in onCreateView, so it is null before the view exists, which the onShow listener
     * checks for.
     */
    GridSipEditText sip;

    /**
     * Tapping this view closes the dialog without producing a result.
     */
    View close;

    /**
     * Supplies the parameters and receives the result and error text. It is a plain field that is
     * not saved in any Bundle, so a fragment recreated by the system has it null until it is set
     * again.
     */
    private SipFragmentHandler sipFragmentHandler;

    /**
     * Takes no arguments; the handler has to be attached afterwards with setSipFragmentHandler.
     */
    public static PasswordDialogFragment newInstance() {
        return new PasswordDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // FLAG_SECURE keeps the dialog's contents out of screenshots and off non-secure
            // displays while a password is typed.
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            // requestFeature must run before the dialog's content is set, which is why the title
            // is removed here, before the view is attached.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (layoutParams != null) {
                // With top gravity, a y of 300 places the dialog that many pixels below the top
                // edge of the window.
                layoutParams.y = 300;
                window.setGravity(Gravity.TOP);
            }
        }
        // The keyboard is raised only once the dialog is actually on screen. The guard skips it if
        // the fragment has lost its context or the field was never bound.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (getContext() != null && sip != null) {
                    sip.showSecurityKeyboard();
                }
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; DialogFragment itself places the returned view inside
        // the dialog.
        View view = inflater.inflate(R.layout.dialog_password, container, false);
        sip = (GridSipEditText) view.findViewById(R.id.sip);
        close = view.findViewById(R.id.close);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        // Sets the colour and a rim width of 1 for the grid cell borders.
        sip.setGridColor(Color.parseColor("#B7BCBC"));
        sip.setGridRimWidth(1);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids an exception if the host's state has already
                // been saved when the user taps close.
                dismissAllowingStateLoss();
            }
        });
        sip.setSipDelegator(new SipEditTextDelegator() {
            @Override
            public void onTextChangeListener(final int index, final int firstVisible) {
                // Input counts as complete when the reported value equals getGridNumber(); for a
                // grid of 6 this fires at 6, and earlier changes are ignored.
                if (firstVisible == sip.getGridNumber()) {
                    if (sipFragmentHandler != null) {
                        try {
                            // getEncryptData can throw the library's CodeException. The handler
                            // then gets the localized text plus the code in hex, for example code
                            // 255 becomes ":ff".
                            sipFragmentHandler.showResult(sip.getEncryptData());
                        } catch (CodeException e) {
                            sipFragmentHandler.showMessage(e.getLocalizedMessage() + ":" + Integer.toHexString(e.getCode()));
                        }
                    }
                    // Dismisses after a full grid whether the result was delivered, failed, or
                    // there was no handler.
                    dismissAllowingStateLoss();
                }
            }

            // The remaining delegator callbacks do nothing in this dialog.
            @Override
            public void beforeKeyboardShow(EditText EditText, int keyboardType) {

            }

            @Override
            public void afterKeyboardHidden(EditText EditText, int keyboardType) {

            }

            @Override
            public void afterClickDone(EditText EditText) {

            }

            @Override
            public void onDefaultTopBarDoneButtonClicked(EditText editText_t) {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Parameters are applied here, after onViewCreated has bound sip, so the handler must be
        // set before this point in the lifecycle.
        updateSipParams(sip);
        if (savedInstanceState != null) {
            // When the fragment is restored from saved state, the keyboard is hidden at this step.
            sip.hideSecurityKeyboard();
        }
    }

    /**
     * Copies every setting from the handler's SipParameters onto the field. It returns early,
     * leaving the field's defaults, when there is no handler or getSipParams throws; in that case
     * the exception message is passed to showMessage.
     */
    private void updateSipParams(SipEditText sip) {
        if(sipFragmentHandler == null){
            return;
        }
        SipParameters sipParam = null;
        try {
            sipParam = sipFragmentHandler.getSipParams();
        } catch (Exception e){
            sipFragmentHandler.showMessage(e.getMessage());
            return;
        }
        sip.setDisplayMode(sipParam.getDisplayMode());
        sip.setLastCharacterShown(sipParam.isLastCharacterShown());
        sip.setKeyAnimation(sipParam.isWithKeyAnimation());
        sip.setHasButtonClickSound(sipParam.isHasKeyClickedSound());
        sip.setOutsideDisappear(sipParam.isOutsideDisappear());
        sip.setOutputValueType(sipParam.getOutputValueType());
        sip.setCipherType(sipParam.getCipherType());
        sip.setEncryptState(sipParam.isEncrypt());
        sipParam.isModifySpaceIcon();

        // The keyboard type is set separately from the display and encryption options above.
        sip.setSipKeyboardType(sipParam.getKeyboardType());

        sip.setDisorderType(sipParam.getDisorderType());

        // Maximum and minimum length plus the input regex together limit what the field accepts.
        sip.setPasswordMaxLength(sipParam.getMaxLength());
        sip.setPasswordMinLength(sipParam.getMinLength());
        sip.setInputRegex(sipParam.getInputRegex());

        sip.setServerRandom(sipParam.getServerRandom());
        // Custom key colours are applied only when the parameters ask for it; otherwise the
        // library's colours stay.
        if(sipParam.isModifyFunctionKeyBg()){
            setKeyboardColor(sip);
        }
        sip.setTopBarDoneButtonTitle(sipParam.getTopBarDoneText());
        sipParam.isModifyTopBarLogo();
        sip.setKeywords(sipParam.getKeywords());

        //设置错误信息提示语言
        sip.setErrorLanguage(sipParam.getErrorLanguage());
        //是否显示longclick弹层
        sip.setShowBubble(sipParam.getShowBubble());

        //是否提供无障碍化支持
        sip.setAccessibilityEnabled(sipParam.isEnableAccessibility());
    }

    /**
     * Calls getSipParams a second time instead of reusing the earlier object, so the handler must
     * return consistent values. Each colour getter must return an array of at least two entries,
     * because indexes 0 and 1 are read directly.
     */
    private void setKeyboardColor(SipEditText sip) {
        SipParameters sipParams = null;
        try {
            sipParams = sipFragmentHandler.getSipParams();
        } catch (Exception e) {
            sipFragmentHandler.showMessage(e.getMessage());
            return;
        }
        // Either the five operation keys get separate colour pairs, or one pair is applied to all
        // of them at once through SIP_OPERATION_KEY_ALL.
        if(!sipParams.isModifyAllFunctionKeyBg()) {
            sip.setOperationKeyBackground(SIPOperationKeyType.SIP_OPERATION_KEY_DONE,
                    sipParams.getDoneKeyBackgroundColor()[0], sipParams.getDoneKeyBackgroundColor()[1]);
            sip.setOperationKeyBackground(SIPOperationKeyType.SIP_OPERATION_KEY_DELETE,
                    sipParams.getDeleteKeyBackgroundColor()[0], sipParams.getDeleteKeyBackgroundColor()[1]);
            sip.setOperationKeyBackground(SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_SYMBOL,
                    sipParams.getSwitchSymbolKeyBackgroundColor()[0], sipParams.getSwitchSymbolKeyBackgroundColor()[1]);
            sip.setOperationKeyBackground(SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_LETTER,
                    sipParams.getSwitchLetterKeyBackgroundColor()[0], sipParams.getSwitchLetterKeyBackgroundColor()[1]);
            sip.setOperationKeyBackground(SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_UPPER,
                    sipParams.getCapslockKeyBackgroundColor()[0], sipParams.getCapslockKeyBackgroundColor()[1]);
        }else {
            sip.setOperationKeyBackground(SIPOperationKeyType.SIP_OPERATION_KEY_ALL,
                    sipParams.getAllFunctionKeyBackgroundColor()[0],sipParams.getAllFunctionKeyBackgroundColor()[1]);
        }
        //是否更改Back KEY的文本
        if(!TextUtils.isEmpty(sipParams.getBackKeyText())) {
            // Back key text, colours, size and font are replaced only when a non-empty text is
            // supplied.
            sip.setBackKeyText(sipParams.getBackKeyText(),
                    sipParams.getBackKeyTextColor()[0],sipParams.getBackKeyTextColor()[1],
                    sipParams.getBackKeyTextSize(),
                    sipParams.getBackKeyTextFont());
        }
        //是否更改Done KEY的文本
        if(!TextUtils.isEmpty(sipParams.getDoneKeyText())){
            // The done key likewise keeps its default label unless a non-empty text is given.
            sip.setDoneKeyText(sipParams.getDoneKeyText(),
                    sipParams.getDoneKeyTextColor()[0],sipParams.getDoneKeyTextColor()[1]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // By onResume the dialog has been shown, so this full-width, content-height layout is
        // applied to the live window.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Gives the password field focus each time the fragment resumes.
        sip.requestFocus();
    }

    /**
     * Must be called before onActivityCreated for the parameters to be applied and results
     * delivered.
     */
    public void setSipFragmentHandler(SipFragmentHandler sipFragmentHandler) {
        this.sipFragmentHandler = sipFragmentHandler;
    }
}
