/*
 * Copies display, input-limit and feedback settings from a SipParameters object onto CFCA
 * secure-input edit controls, and builds a default SipParameters set. A caller typically gets a
 * fresh object from initSipParameters, adjusts it, then passes it with an edit to one of three
 * update methods. updateSipParams covers the most settings, updateSipParams1 applies a subset to
 * any SipEditText, and updateSipParams2 applies the same subset to an HKECloudSipEditText.
 * updateSipParams2 can also hand off to the private setKeyboardColor for function-key styling. The
 * only state the methods share is the constant Base64 space-key icon string.
 */
package com.allevex.keyboard.cfca;

import android.text.TextUtils;

import com.cfca.mobile.sipedit.AmountSipEditText;
import com.cfca.mobile.sipedit.SipEditText;
import com.cfca.mobile.sipedit.hke.HKECloudSipEditText;
import com.cfca.mobile.sipkeyboard.DisorderType;
import com.cfca.mobile.sipkeyboard.DisplayMode;
import com.cfca.mobile.sipkeyboard.SIPKeyboardType;
import com.cfca.mobile.sipkeyboard.SIPOperationKeyType;

/**
 * Holds only static members, so it is never instantiated and keeps no per-call state; each update
 * method reads the given parameters and writes straight into the given edit.
 */
public class SipUtils {

    /**
     * This variant writes the widest set of settings: besides the fields shared with the other
     * two, it also sets output value type, cipher type and encryption state, plus amount limits on
     * an AmountSipEditText. Unlike updateSipParams1 and updateSipParams2, it has no null check, so
     * callers must pass non-null parameters. Every getter's value is forwarded as-is, with no
     * range checks here; for example, min and max lengths are passed separately and are not
     * compared against each other.
     */
    public static void updateSipParams(SipEditText edit, SipParameters parameters) {
        //设置显示模式
        edit.setDisplayMode(parameters.getDisplayMode());

        //输入时是否短暂显示最后一个字符
        edit.setLastCharacterShown(parameters.isLastCharacterShown());

        // 设置按键的选中效果
        edit.setKeyAnimation(parameters.isWithKeyAnimation());

        //是否有按键声音
        edit.setHasButtonClickSound(parameters.isHasKeyClickedSound());

        // 设置触摸触发震动反馈
        edit.setKeyFeedback(parameters.hasHapticFeedback());

        // 设置点击键盘外部收起键盘
        edit.setOutsideDisappear(parameters.isOutsideDisappear());

        // The output value type is a plain int; initSipParameters sets it to 2, and only this
        // update method reads it.
        edit.setOutputValueType(parameters.getOutputValueType());

        // The cipher type is also a plain int, 0 by default from initSipParameters; neither of the
        // other two update methods reads it.
        edit.setCipherType(parameters.getCipherType());

        // Reads the same keyboard-type field as the other variants; the defaults give
        // NUMBER_KEYBOARD, paired with ONLY_DIGITAL disorder further down.
        edit.setSipKeyboardType(parameters.getKeyboardType());
        // The amount limits are taken from the integer and decimal precision values stored in
        // SipParameters (8 and 2 with initSipParameters defaults). Only an AmountSipEditText gets
        // these limits; other edit types skip the block.
        if (edit instanceof AmountSipEditText){
            ((AmountSipEditText) edit).setIntPartMaxLen(parameters.getIntegerPrecision());
            ((AmountSipEditText) edit).setDecimalPrecision(parameters.getPrecision());
        }
        //是否加密
        edit.setEncryptState(parameters.isEncrypt());

        // 是否修改空格按钮icon，icon为Base64字符串，为 null 时空格按钮icon不显示
        if (parameters.isModifySpaceIcon()) {
            // Three outcomes: if modifySpaceIcon is false, no call is made and the edit keeps
            // whatever icon it already had; if it is true and the icon is invisible, null is
            // passed; otherwise the shared Base64 constant is passed. With initSipParameters
            // defaults (both false), no call is made.
            edit.setSpaceKeyIcon(parameters.isSpaceIconInvisible() ? null : SPACE_IMAGE_BASE64_DATA);
        }

        //设置乱序方式
        edit.setDisorderType(parameters.getDisorderType());

        // 设置最大输入长度
        edit.setPasswordMaxLength(parameters.getMaxLength());

        // 设置最小输入长度
        edit.setPasswordMinLength(parameters.getMinLength());

        // 设置自定义正则表达式
        edit.setInputRegex(parameters.getInputRegex());

        // 设置随机数
        edit.setServerRandom(parameters.getServerRandom());

        if (parameters.isModifyFunctionKeyBg()) {
        }

        // 修改确定按钮title
        edit.setTopBarDoneButtonTitle(parameters.getTopBarDoneText());

        if (parameters.isModifyTopBarLogo()) {
        }

        // 设置第三方关键字
        edit.setKeywords(parameters.getKeywords());

        // 设置控件弹窗错误提示语言（0：英文，1：中文）
        edit.setErrorLanguage(parameters.getErrorLanguage());

        //是否开启气泡键盘
        edit.setShowBubble(parameters.getShowBubble());

        // 设置无障碍语音播报
        edit.setAccessibilityEnabled(parameters.isEnableAccessibility());
    }

    /**
     * Applies the settings shared by all three update methods to any SipEditText. It skips output
     * value type, cipher type, encryption state and the amount limits, so those keep whatever the
     * edit already had. Use updateSipParams when they must also change.
     */
    public static void updateSipParams1(SipEditText edit, SipParameters parameters) {
        // A null parameters object returns at once and leaves the edit untouched; no partial
        // update happens.
        if (parameters == null)
            return;

        //设置显示模式
        edit.setDisplayMode(parameters.getDisplayMode());

        //输入时是否短暂显示最后一个字符
        edit.setLastCharacterShown(parameters.isLastCharacterShown());

        // 设置按键的选中效果
        edit.setKeyAnimation(parameters.isWithKeyAnimation());

        //是否有按键声音
        edit.setHasButtonClickSound(parameters.isHasKeyClickedSound());

        // 设置触摸触发震动反馈
        edit.setKeyFeedback(parameters.hasHapticFeedback());

        // 设置点击键盘外部收起键盘
        edit.setOutsideDisappear(parameters.isOutsideDisappear());

        // 是否修改空格按钮icon，icon为Base64字符串，为 null 时空格按钮icon不显示
        if (parameters.isModifySpaceIcon()) {
            // Same three-way choice as in updateSipParams: leave the icon alone, pass null, or
            // pass SPACE_IMAGE_BASE64_DATA.
            edit.setSpaceKeyIcon(parameters.isSpaceIconInvisible() ? null : SPACE_IMAGE_BASE64_DATA);
        }

        // Keyboard type and disorder type come from separate fields and are not checked against
        // each other here, so a caller switching to a letter keyboard must change the disorder
        // type as well.
        edit.setSipKeyboardType(parameters.getKeyboardType());

        //设置乱序方式
        edit.setDisorderType(parameters.getDisorderType());

        // 设置最大输入长度
        edit.setPasswordMaxLength(parameters.getMaxLength());

        // 设置最小输入长度
        edit.setPasswordMinLength(parameters.getMinLength());

        // 设置自定义正则表达式
        edit.setInputRegex(parameters.getInputRegex());

        // 设置随机数
        edit.setServerRandom(parameters.getServerRandom());

        if (parameters.isModifyFunctionKeyBg()){
        }
        // 修改确定按钮title
        edit.setTopBarDoneButtonTitle(parameters.getTopBarDoneText());


        // 设置第三方关键字
        edit.setKeywords(parameters.getKeywords());

        // 设置控件弹窗错误提示语言（0：英文，1：中文）
        edit.setErrorLanguage(parameters.getErrorLanguage());

        //是否开启气泡键盘
        edit.setShowBubble(parameters.getShowBubble());

        // 设置无障碍语音播报
        edit.setAccessibilityEnabled(parameters.isEnableAccessibility());
    }

    /**
     * Applies the same subset as updateSipParams1 to an HKECloudSipEditText. Of the three update
     * methods, only this one forwards to setKeyboardColor, which is declared to take this concrete
     * type. Like updateSipParams1, it does not set output value type, cipher type, encryption
     * state or amount limits.
     */
    public static void updateSipParams2(HKECloudSipEditText edit, SipParameters parameters) {
        // Returns early on null parameters, leaving the edit unchanged, so setKeyboardColor is
        // never reached with a null object.
        if (parameters == null)
            return;

        //设置显示模式
        edit.setDisplayMode(parameters.getDisplayMode());

        //输入时是否短暂显示最后一个字符
        edit.setLastCharacterShown(parameters.isLastCharacterShown());

        // 设置按键的选中效果
        edit.setKeyAnimation(parameters.isWithKeyAnimation());

        //是否有按键声音
        edit.setHasButtonClickSound(parameters.isHasKeyClickedSound());

        // 设置触摸触发震动反馈
        edit.setKeyFeedback(parameters.hasHapticFeedback());

        // 设置点击键盘外部收起键盘
        edit.setOutsideDisappear(parameters.isOutsideDisappear());

        // 是否修改空格按钮icon，icon为Base64字符串，为 null 时空格按钮icon不显示
        if (parameters.isModifySpaceIcon()) {
            // Same icon rule as the other two update methods; the non-null icon is always the
            // shared constant.
            edit.setSpaceKeyIcon(parameters.isSpaceIconInvisible() ? null : SPACE_IMAGE_BASE64_DATA);
        }


        // In this variant and updateSipParams1, the keyboard type is applied after the space icon
        // step; updateSipParams applies it before.
        edit.setSipKeyboardType(parameters.getKeyboardType());

        //设置乱序方式
        edit.setDisorderType(parameters.getDisorderType());

        // 设置最大输入长度
        edit.setPasswordMaxLength(parameters.getMaxLength());

        // 设置最小输入长度
        edit.setPasswordMinLength(parameters.getMinLength());

        // 设置自定义正则表达式
        edit.setInputRegex(parameters.getInputRegex());

        // 设置随机数
        edit.setServerRandom(parameters.getServerRandom());

        // initSipParameters sets modifyFunctionKeyBg to false, so with defaults this branch is
        // skipped. When it is enabled, setKeyboardColor indexes several colour arrays from
        // parameters, and each must then be non-null with at least two entries.
        if (parameters.isModifyFunctionKeyBg()){
            // 修改功能性按键的背景和文字
            setKeyboardColor(edit,parameters);
        }
        // 修改确定按钮title
        edit.setTopBarDoneButtonTitle(parameters.getTopBarDoneText());


        // 设置第三方关键字
        edit.setKeywords(parameters.getKeywords());

        // 设置控件弹窗错误提示语言（0：英文，1：中文）
        edit.setErrorLanguage(parameters.getErrorLanguage());

        //是否开启气泡键盘
        edit.setShowBubble(parameters.getShowBubble());

        // 设置无障碍语音播报
        edit.setAccessibilityEnabled(parameters.isEnableAccessibility());
    }
    /**
     * Builds a new SipParameters on every call, so callers can change the returned object without
     * affecting other callers. The defaults describe a six-character numeric entry: min and max
     * length are both 6, so exactly six characters are expected. The method declares throws
     * Exception, so every caller must catch or declare it.
     */
    public static SipParameters initSipParameters() throws Exception{
        SipParameters parameters = new SipParameters();
        parameters.setDisplayMode(DisplayMode.LIGHT);
        // The names cross over: precision feeds setDecimalPrecision and integerPrecision feeds
        // setIntPartMaxLen in updateSipParams. These are used only when the edit is an
        // AmountSipEditText.
        parameters.setPrecision(2);
        parameters.setIntegerPrecision(8);
        parameters.setLastCharacterShown(false);
        parameters.setWithKeyAnimation(false);
        // Encryption is turned on here, but only updateSipParams calls setEncryptState; the other
        // two update methods leave the edit's encryption state as it is.
        parameters.setEncrypt(true);
        parameters.setHasKeyClickedSound(true);
        parameters.setHapticFeedback(true);
        parameters.setOutsideDisappear(true);
        //是否修改空格按钮icon
        parameters.setModifySpaceIcon(false);
        // Has no effect while modifySpaceIcon is false, because every update method checks that
        // flag before it looks at spaceIconInvisible.
        parameters.setSpaceIconInvisible(false);

        // NUMBER_KEYBOARD goes with ONLY_DIGITAL disorder below; changing one default without the
        // other mixes a keyboard with a disorder mode meant for a different key set.
        parameters.setKeyboardType(SIPKeyboardType.NUMBER_KEYBOARD);
        // These two ints reach the edit only through updateSipParams.
        parameters.setOutputValueType(2);
        parameters.setCipherType(0);
        //乱序方式 数字请设置ONLY_DIGITAL  字符请设置HYBRID_LETTER
        parameters.setDisorderType(DisorderType.ONLY_DIGITAL);
        //可输入的最大长度
        parameters.setMaxLength(6);
        //可输入的最小长度
        parameters.setMinLength(6);
        parameters.setInputRegex("");
        //设置随机数
        parameters.setServerRandom("");

        //是否开启功能键的背景定制
        parameters.setModifyFunctionKeyBg(false);
        //是否开启全部背景的定制
        parameters.setModifyAllFunctionKeyBg(false);
        //确认键
        parameters.setDoneKeyText("确定");

        //设置topbar显示的完成按钮标题
        parameters.setTopBarDoneText("确定");
        //是否开启气泡键盘
        parameters.setShowBubble(false);
        //控制sip控件弹窗错误提示的语言  0:英文 1：中文
        parameters.setErrorLanguage(0);
        //设置无障碍语音播报
        parameters.setEnableAccessibility(false);


        return parameters;
    }
    /**
     * Styles function keys on an HKECloudSipEditText and is reached only from updateSipParams2
     * when modifyFunctionKeyBg is true. For each key it passes the first two entries of a colour
     * array from parameters, so each array used must hold at least two entries. Key backgrounds
     * are set first; the back-key and done-key text are then set only if their text is present.
     */
    private static void setKeyboardColor(HKECloudSipEditText edit, SipParameters parameters) {
        // One path or the other runs, never both. When modifyAllFunctionKeyBg is false, five
        // separate calls style done, delete, symbol switch, letter switch and caps lock. Otherwise
        // a single SIP_OPERATION_KEY_ALL call uses allFunctionKeyBackgroundColor, and the five
        // per-key arrays are never read.
        if (!parameters.isModifyAllFunctionKeyBg()) {
            //设置完成按钮的背景
            edit.setOperationKeyBackground(SIPOperationKeyType.SIP_OPERATION_KEY_DONE, parameters.getDoneKeyBackgroundColor()[0], parameters.getDoneKeyBackgroundColor()[1]);

            //设置删除按钮的背景
            edit.setOperationKeyBackground(SIPOperationKeyType.SIP_OPERATION_KEY_DELETE, parameters.getDeleteKeyBackgroundColor()[0], parameters.getDeleteKeyBackgroundColor()[1]);

            //设置切换键盘符号键盘的背景
            edit.setOperationKeyBackground(SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_SYMBOL, parameters.getSwitchSymbolKeyBackgroundColor()[0], parameters.getSwitchSymbolKeyBackgroundColor()[1]);

            //设置切换键盘字母键盘的背景
            edit.setOperationKeyBackground(SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_LETTER, parameters.getSwitchLetterKeyBackgroundColor()[0], parameters.getSwitchLetterKeyBackgroundColor()[1]);

            //设置切换键盘大小写键盘的背景
            edit.setOperationKeyBackground(SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_UPPER, parameters.getCapslockKeyBackgroundColor()[0], parameters.getCapslockKeyBackgroundColor()[1]);
        } else {
            //设置全部功能按键的背景
            edit.setOperationKeyBackground(SIPOperationKeyType.SIP_OPERATION_KEY_ALL, parameters.getAllFunctionKeyBackgroundColor()[0], parameters.getAllFunctionKeyBackgroundColor()[1]);
        }

        //设置返回键文本字符和颜色
        if (!TextUtils.isEmpty(parameters.getBackKeyText())) {
            // TextUtils.isEmpty is true for both null and zero-length text, so in either case the
            // back-key text colour array, size and font are not read at all. When text is present,
            // the first two colour entries, the size and the font are passed together.
            edit.setBackKeyText(parameters.getBackKeyText(), parameters.getBackKeyTextColor()[0], parameters
                    .getBackKeyTextColor()[1], parameters.getBackKeyTextSize(), parameters.getBackKeyTextFont());
        }
        //设置完成按钮字符和字体颜色
        if (!TextUtils.isEmpty(parameters.getDoneKeyText())) {
            // initSipParameters sets the done-key text to "确定", so with that default this call
            // runs whenever function-key styling is enabled. The done-key text colour array must
            // then hold at least two entries.
            edit.setDoneKeyText(parameters.getDoneKeyText(), parameters.getDoneKeyTextColor()[0], parameters
                    .getDoneKeyTextColor()[1]);
        }
    }

    /**
     * The only non-null space-key icon any update method passes. It is used only when
     * modifySpaceIcon is true and spaceIconInvisible is false. Being a public constant, it is
     * shared by all three update methods and visible to outside callers.
     */
    public final static String SPACE_IMAGE_BASE64_DATA =
            "iVBORw0KGgoAAAANSUhEUgAAAXQAAAA8CAYAAAB2H0HmAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyZpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNi1jMDY3IDc5LjE1Nzc0NywgMjAxNS8wMy8zMC0yMzo0MDo0MiAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTUgKFdpbmRvd3MpIiB4bXBNTTpJbnN0YW5jZUlEPSJ4bXAuaWlkOjQxRDI1QjcwMDNBNjExRTc4RkU2QjlGMjQzMTAxMTM0IiB4bXBNTTpEb2N1bWVudElEPSJ4bXAuZGlkOjQxRDI1QjcxMDNBNjExRTc4RkU2QjlGMjQzMTAxMTM0Ij4gPHhtcE1NOkRlcml2ZWRGcm9tIHN0UmVmOmluc3RhbmNlSUQ9InhtcC5paWQ6NDFEMjVCNkUwM0E2MTFFNzhGRTZCOUYyNDMxMDExMzQiIHN0UmVmOmRvY3VtZW50SUQ9InhtcC5kaWQ6NDFEMjVCNkYwM0E2MTFFNzhGRTZCOUYyNDMxMDExMzQiLz4gPC9yZGY6RGVzY3JpcHRpb24+IDwvcmRmOlJERj4gPC94OnhtcG1ldGE+IDw/eHBhY2tldCBlbmQ9InIiPz6tsXG2AAAXvUlEQVR42uxdC3hUxfWfuXc3LwhBUQk+QKG+ahWEJLuh+qe0ZhNQ8Bm1aJVWNLsEioIipVZTtZ+iIFhIslHro1qhxCflkd2o+ILdTfIBaYuPUrVWMVCJ5gHJJnvvzP/MZhP2ce9mNyzhkfP7vt27e+/ce2fO3PmdM+fOnKGcc4JAIBCIYx8SigCBQCCQ0BEIBAKBhI5AIBAIJHQEAoFAIKEjEAgEEjoCgUAgkNARCAQC0T8woAiOHCilCb9m/l07TyTetvGEKBMoMbxRVZ796dFafovVZSOcjtM6xin9rNpueuxw3p9zTvOtntVQER9TiXpI8qAax/ILvktofdg8MxjhJwTvGzo8/enKkgs6+13eNvcLhPFTOCUt8Oi1Ek5aQM6tEmwl47BVm1ae3ZEguWLjRkJHxIvCtVxu2Vw3WZA3cFMWNNAJrK3lrIMaQz0Zvu8+Ksm8yJ0H7b5UULeGquMGSicf7jxMKa7N4oTfAAxEuAo72lpIntW9K5mkTF5vH7c7QeR2P3ydG7xvf2Pri7DpV0IvLNmZ1NzQeiNQbRI8J6SHc0XZKXkLyHwZtigkdMQRxNpCwvLfVp+Dtnk6IVpWEf95SQlfWFJC2dGU7ylzt52sdna+oE3mQOeEM5WoaYc7H5yxaZGqhEvrKxJD5v2F6Qs/Sfe1N0Xt7rXs3T8WqDtJW97UPmWue0i89x18qelA5fVUxZaIhI5IACilPL/I/TRQ+e+1GYuc6tpb91P49dbRlG/V1/Es5HmELtESIlNO1+QX10x0lObsPHwuFzJNQ6iVwX8LrK6fAGM930tNdFbbzedYrO5fQebPCivLSRHl7yT3QQ9F070hEfpRVYVpdTzl8LZ8/xmU5eReSqt7hHH+CutDf6HpnbpLYLMFWyISOiKAOyrqjN9/Tvpsjba18Jd8XFkMDTpZm7SUmYX31tX29fqVS7KaE1nePJtrPmfkihhcFUOIytaDNZ+zaeX4bxPfS3CfrnTyCP89lQ0hhM4oSSWMjIpK5wH3CVjAt8BmUm88Cunu0SVXQt6AzWpsGQgk9GMQX25XbgQL6c+H0Qq9qanJd1Nfzy+cvTO9suyC/Ykhc3cxMNbSaNZiGKmfCdb861Pm7vpZol7Y9RCnQq8Izwf0eFoYU8fk2TxjDu5kOBIMccwAH1ZEvyDf5r4T+vartPzmQKQMvnbpKKQfK537NvTFxxuV0DmfptkrYGxtyEelZ/SqePxGOgKBFjpiAMBi89zDGNMdgkgpWUB46suEtnuEVa6R5GdKJ/8QSH3qppXmrw81P9PnuYd7veSymPoJVGoA+u9xwwBzD4U85oWm4R1d1hH9E5d4yPsKzug8+A7xo1NCHyZS1zmgDc4TvahEyxyU5B4o3wcR+zn/Gew/MZDIDd9f9XotQkZDmSfgk4yEjhjolnmR+34g89/rkwVd4Sg3rxC/pxS5L1cI3Qosl6GR9EK1k7imzqmbunFV1j8OJU/tHeQOojPiIyJ/MtnhLDX/pUc5WT0Pw7l5YWXwu8wcdvOL4efnFbl/QcJejMpJ5PFNK3NbAvK5khN+02EQ/fZqu/n6kLqwuq9lhBQeJHdyISjTV3IzTU+WlFBFtw6trttBCTyFTzMSOmKA4upiz7ADKnuecX5FFCvy1YmZpgXOwP9NFeaPLEXuQk7JRrBcDZGuDX66z6d8UFDknlFVYd7Yl3yVlHDDlj1ua1/OverO7UPbvB1zw6xXlUvS0wW22nO1zmFcTQqfZ6Mq5GxI738vwZh6WpgJPVhcK52m7U7Uu4tAuaWtDZ77wuQ5CPK2dEuD+1bL7BqrsyxnKz65SOiIwwAgu68Ip7/vl3tJ7CTGyKOJul6etfbHBxR1Tdf4eF03y9ZTM4ffHD5G3llhrrbY3MXQxa/QPpNnqIRsyLO6njEY6YJNK80t8eRty96aq8VwzrBuQjuV5QKJk/bw9OlJIz7v/t3m7Zzn97OHnvtXqvIJKlGfiTUPnPE6lWgbxECwl6lc+aRVbrkW/r6WOEKnzHJ3/SV0f/syKENReO+Hq+xDUKYLQf5LsfUhoSMSDLCe9lVXmP+kd9xidd8IrX8GdPff5lR+21GetVOMS+/LvQqsrjNhc8iEHphKv4hw5SExljyKtno3I8Nw1fMlZ3m1DjvLzU9BN58D05dpWeoBAc1SOrkl31Z7m6M8O+Zx9pTzuTxiH33RWZrzfrTzxEtZ1cfmhe+XKF3CCM8iCZ7trjIp4fPnnUvHHoCN1WJzvQmK45lgxQYKdi+RpL9iy0NCRxwZLIIWL2b/TQMCFTFD9lisrnegab4tG4kzES8P4wF02c8AMn8G8mPppeexJiMz/dbeYpk47LlP58+u+YoxtRKIZ7BOspFw3JlX5KpIzThh4brHzmuNqrhs7otUxi8Np3OjzFf0Vj6m0DmgsE4IK8zGqnLz30G5ZvWHfGVORmsdUxhLihgKysmJU2w1k3Qu16YQPgeKvhS08OiuovAVoEJGwzkR91AJO4doxGeRCLsY0odwiCFNEhPB9mHzREJHxNq4rZ6fcs7GhlnHmbCZAb9mMJ946Uee7o+8TJm7K1lV9t0DJuVvgMzTevEjLXOUm+6JtSfhKMupyptdcylh6oYIN8nBkoshg1Zvy/fXglweOTXzlHI9y59J0lC4VliW+L5ORm7Os7q08vtNdbm51HJ3/SDW2n6XhnX+aJfXhYjJV5/oFHp05JR7+i8R3iCQ+3Qo22lBLpz9IJ2voUL3h5nsNwAJPx5HD8+kMPXdWNMLlxsj8c3iZ5ytZGE1qRzg18DmdWylSOgDEmky3dhBaXZEg/TxtihN6a4oFvCnuZmm5xxx5CFdGrKvmbXepnXsglN+6K3UtXhd0xVf43Litxx5NKucAUnNd9jNT1J7fPKpLsvZAdapGYh4IxiJP9J394ip7+yJbxr2zs+3uh7MzTQ/Fz5yI4MP2tZMWxkoPyn0PLJY56rb4auUtLbbIoYeUrIFlNMHXb0J86uweVXrCnlFbhHt8pyQRpdEsoNHuTDC3why/7zlrDBfjS0DgYR+DOL1UlMjbBpjTS9GQKhMvVyPQCWJL442BE0LgdEUz2odc2rsm1rsOUdR2JMqIwWxzfrk+xiheUBueX2REVeFMUubYrmXGAkDJP3U1j3uhQWzXfdWleW+FlxOi9X1Efz8Uaz3Lrzrq9Smtt0aESulR/HpRSChIw4JKlPuJHozEyl1V5WZXzuc959avG2UT+moh58pMRMyJ6fA9+X9KSfO6Rimas2EpjVwNGZCb277RrixhodcgdA2SvkPwLqeF5C76rCbVlmK3O/AwbAZrXxUxLDFTvKexepWu/LJh+JTjUBCPw7gH6kSFySZE/XWKIaqJ/5rxnBXiXwNiuJD8Xtj6fgvLTbP/TzqzE/KgKl2QDbHHw65UUq+he/3gAyv080zJQ877OZXIi14P6H/CkhZvDQ+QYzFDru4GKbY0UXc5HNC+cmR7xt5GmdkedAOH3yvgmQXkxgIGs4fF/eoGAP/gCo01DVESSbI4NcaEmqGvC8JS/vrrvcsFERA1sB3PJOzciDPV2nUcwWU48uQbMpkJ7ZsJPQBCWhgcUbVU3u74DzgiXmJzidj/pdcH/a4YcpNj1usrnFgec7QYNtdnMi/pBL7AZz4/OGRHD3gtJsLC6yefJXwlVDus8MI/63cTFOJQ/OBl2pUwr5LS02+sM3rFSNoLgtVmdL04JC9+TbXvb0twEMDviCw2g/bYj3O0lyPUNhhBoHO6w2+2lmR+0hPOptrCiigzMAx0bsrhNzulZPIA7GM4+9a6UhT0b/UrehDsApXLDpSwOBciD4hI/X0WWCh1Qdb5UCky4emnja22p7dLzGyq+wmh8E47EK4+f1iclDAHdJASNpNeot6mDKz/kElae4bKy5uSpx+6f811/whA3R6KEaj1DN/QaxqBermj2FdBANY3HeqPvKpxVoTEnbAUuS5Ld/mmSV6enlWT5GlyP0Y3OcaTUWvMRELgRY64hhE5fIz2qcWe65XFF7H/YGg5F+GEDnnHUC0jVE4kPYEiYo0eYEoaFsUn0UPGQfC6j5kmeN5ifj4E5zKS6vtY/+nd2rghfHLCRZHS1eZpMnUIIdMqGKq7zXIb0g8dUgziRJJc1q/gfFeFY1lds1EprJntN1R9O8bV5nqeurpeqrmWWtnEqo+DXVyflgPEax29SUg7TtoquFGx4qsBqiV6Zzx6T3Ooa6NJowk7XNsCUjoiOMEG0tN/8q31l6WkZr5D0HwIS4Cu3kNbNboEys3bGlw+7T5XHrCaTfdF5dLYpXpC9hEHe4nYrF42zun9JAtYZkRuoLxqQVFnou6/6uE706mKSEhDDqJ9xdAho8EKRi/4nJUmOojyNfq9vIwRpQltmPTypyWvsjcb1EzVVjgydrKkEYQvVC0hSU7xzXvaVlMOP1N+Lh4IPHUiUMnfBtwUe2KrVdCvtxQftH32AqQ0BHHERz27JpjJa/ejo6RQNAvBxFxpPHP2GNqaG9g93r7uNND3RJuJYzcGvPv2nkiaW9dFtmZiFxqT/XxsnyrtjKDM/7nsOfeq2OZn0EYK9NbnQoy8uGZ42TNkf6Bmbkl+cU1lVwR7zZ4VlfWaZtBpjd3D3WFbtOeWPxHlMi/xacfCR0RhFRj8mm9penkvlGqwt+DBmiMNMbIP2UjnWLkSb0uAu1VOu4AInhAx6pblmpIekLv3A5jshdrK8RfNDhEGXDyHe84MAis9pmxnC7in3M9P0bXKBtNQneW5Xw1dU7dJT6fbz38HRlKsLTBIEuFTxVl+aIq4NKcndA7ynU1eBbDQ3MflegC0dPqSSDRbwmLOkmshVOy2FGW/XK8k8QQSOjHNdatGv9Nr13sIpdoNkbto9K8TStNvcZsmVnyRcruPXtu17a0aCdNMSxbt2J8A9aINkR4A6Y2TnSUmTd38bmUzoOGfQDJNfbXW1ERC37q7BqTorK3QClcEMiBj8jSdRvLcvbEco2ANf7g1GLPmhAyF36cJHmzt4P9UuM58RoM9N+D2OBPxAQtWo7PxdFpa3AcYnTEhE+jr1yWZ/VcTTh7TefcV51283Wx3EcszAz8s0wnEy9W2823HGpZLFb3ahLHJBkuCs95vraSIZ+RWH25PSdJpU67aX20JIHgXPXx1RHpAGNaRCnMMBiSx/jH4Vvdf4J286setUqkJ7hMV3BV/W8CHorPoT7G9JYsf3ZNAVPVTd09Nc6lDUfiGR5sII8HZjsH9UCQU9BCR4SgcPbOwc1q6x91moZXIvzumK/DWhZx3QdAXp6YHPuXNjs59uT6jR6OCEIbE8/dwTL5W29p0lNO27W/fU/PZCeVq+UiiFWYJVooU1koFKIQZRFkU6z64/dZ+xSfDTaLIIPnh3aUSGNakrG1zatqyXImXOOE0OS0lFOuE22SxxQGgrKDAuyKccN+dCSe0zaeJF7CNmKLRUJHRAGQ+UMiLol2ayYfq5IckzXcxFofJlyHaCl5b5M9e/tAkWlgJM72g70KV2u4K5sapI83lWb7JxZZitwiHPD1QVpj1rSSugc7GpSLQnsb7LPAuPb5Gj2XqZAilNCTyOLu4FwIBBL6cY784rrxXPHNjWLCXkxUdTsQjiCe51NSyIvrnjTv1Xa1cN2ZozKRHkFp62PiCNPbW/d4vuKcnxEwhYd17FXuCw8XkGKk706xuc1ckgaFX4MpLGIfV/hPCoprDujdl1Fpt3NV1idYAwgk9OMAXFGWR13xp4fX/S/FHm/vII+AJbgBLMiKicPNDjFLMt/mmcEYX6o3K4RSWiZmWqK09SHkmGd1i7jyDx5kW7IgTJAfC2VqKXK9y5l6XizXVRl5Mzwue1gK8SLchjWAQEI/DpCWmnxlu7fzZiDs28E6vKh3DeCfyn0lbK/c0uD+r8Xq2QBkPisQt0OLzOtPzRy+ILG5pu9TyjPiSC9B2X6qk7//QN7/Hc/dJcoTvkKTWHaOkCS76uv4bffY7/BJOZTQd4+mZ0ei5LGqcvOi7v8Wm+ef0LP4YZiEn3PaTbcdTOPeDAWbFFoHZL2j3Dy9p9do81RCfV2LrRMJHREnAv7YVeKTb63N4USdBY3yRrC102M4fSTnTN+6o2S/ROUb9Fb16StiHXFz0PrVnykKmfwLXO++IyX/OyrqjP/Zrj6g+NjZ1fbxN+RZXcJKn6OpSynZfDQ9O4xLPHhFKOhhaChMEpbGpdn9C04DPUAcuoKEjjhUBGZi1hTO3jm/hbcWckZmQsu6VM/67t2Co7+uKs/+FCWrp+9I5hfbFDvI9xLx0ljsM0ryHxTGbgELdUhEep7yXuDERjj3fxrEOCzSfUb3AVfqTwbjtBVrAoGEfhwjsKrQc+Jzua12tI+pYvLH/F7X8Yyw4MjjYJFNpJyunTjCtDne1Y2Od6iqKpaDGxwg92FiKybs5Ns8S4DQ/xBGzHsh5YGuHkruJVrXA8v2E+hdnRvS6JLIGBzlgjgcwPC5xxDEcmgFRe6pPq4uAraZFS+Zd1l/fBhYjeJc55YGz9f5VtcSsaTcQJQnWM4ZGjsHB1nKfkKftqDuJMZYkcYVhvP9bTstVs8V+HQi0EJHRCfwe+sympuUHELpJLAOJzW37c7xv5RLmDeTDweLfSFT2EKL1bUFLM5nU4YMrVz32HkDostPCT2DRxEmp5yJeOJNb7tF1MiROlphFCfsbyC/rYRLz6ZkZKwdKPJDHIXPNE7TPYLCD0z9hzqgl8/ZPlLlyvmEq2OBZMdTTiZwQkf31Vfuj++hEdArBpI7AP22V+G2LzjKczYHvxgLRr7V/QvG+Z+PUsH2On1++pxtp7b7Or/WHQlE6A6DIekqRe2YB03krjjk1wataivkoRaqtZYSfi7cwMcIb5QI9Y9VHHWxYU13EC0RZ6ehuS0tmbWG1JWsUKV7Sr14gbzte8+w4OPeDjJZc8UrSlalJtOHu/+2e8n7UMZzwuSzOjX5YJm8XvI6KLbcsHI4U1LILQfvx58BOUT0RAwSzTUmkS+6/yenGLxrH53QjK0bCX3AwWLz/Bno8kL4eU6f3CfaSqIeOGpl8gh5dce3LIsrbCbUcmGIKyF2dvqSEsMVTnv2P483QrcUuURYhbk65V47VBpyWzNrFX7z2RoJmkDPdXYtfh17U4NzmoDkBakbgeSNcP9U/aGl5HWnPde/UlBfYtAcOdGT1x3l5muwdaPLZSDiO/+CwYfuOhAv5taDuVTmLM15P+iQ+P2+5e76ueSA9zp/eFf/eOPYrH6goO8njsj6yHk8WjIS3c4jwsT6Sfd3svGkpc2djS9A3dygIWxFonKhZJDrVV9HBZD61bHdkdOumC484KnpJTUh67B5IJDQjyEMzTA80Nzs+3l8ll6QlSiRdZSR10aMGO6INq7cuXSsIPwXxKfA6jqTQU8f+OUOIKwRUe8gk/l6a3Me6wAr8rk8q/t0wvmDXTxNWiWJ31xVnrvOH01Ri8z9kOY4yrPfCvy5Js/mKaSMz4H0/5cwZUOImjzIuB5bCCJe4CiXI4jKJVnN0Hx/E2MrbwdLfDOlUolMyeSzxhtOcZabb3VUmN+MZ5JQlT33P9CVLzlzvGEUpfLNcOE6Hav/je7438crqu3mh6CcT4lwvTKhZkHmYr9sTFokZK3hT1hWbTdVhFyj3FTprDBPkuSks6Fu/kAp2SKUwyH6Lbb+bVnWPmwhiLgfHfShH0Hh+0OCc2qxuT3Qx84OrhZg1C9g3w4ghzpO5feHZqbVBpYRSzjyrLU/pkS9EzJztZgE41/0QjZe4CiboDv9XrzM+2ZPy5CjUa6DZK8aHqNbD2IUi2/rjvTA7NyQ/U3veJaATBZ01RVZPzHTfGUsPRZRpwXF28YQ5hvLKMmEM4aA6ZQutlysdtRLIHyJ8jerynJ74uCLEMgtvM18TDzUjH1bZc+px9aNhD4gCV3AUuwyEUZup1zaAUReLxl4/aaV5n6feDJtXt3Ijk5lLjDSAWHFYw35JwbdyAlfODTDOLmrR4WIQaGhEJDQBy6hI456gqJ6wzcRSOhI6AgEAoFIOPClKAKBQCChIxAIBAIJHYFAIBBI6AgEAoFAQkcgEAgkdAQCgUAgoSMQCASin/D/AgwA6nFXROSEpnUAAAAASUVORK5CYII=";
}
