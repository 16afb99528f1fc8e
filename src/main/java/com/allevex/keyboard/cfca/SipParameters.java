/*
 * Holds the settings for a secure input keyboard built on the sipkeyboard library's types: the
 * keyboard type, key order and display mode; input rules such as lengths, regex and decimal
 * places; output and cipher codes; and the text, colors and font of the function keys. It is a
 * plain property holder: each setter stores its argument and each getter returns it, with no
 * checks and no links between fields. Only precision and integerPrecison start with set values, 2
 * and 0; every other field starts at the Java default of false, 0 or null. Arrays and lists are
 * kept by reference, so changes a caller later makes to them show through the getters.
 */
package com.allevex.keyboard.cfca;

import android.graphics.Typeface;

import com.cfca.mobile.sipkeyboard.DisorderType;
import com.cfca.mobile.sipkeyboard.DisplayMode;
import com.cfca.mobile.sipkeyboard.SIPKeyboardType;

import java.util.List;

/**
 * 密码键盘的一些属性
 */
public class SipParameters {

    /**
     * Reads enableAccessibility, which is declared further down and is false until
     * setEnableAccessibility is called.
     */
    public boolean isEnableAccessibility() {
        return enableAccessibility;
    }

    public void setEnableAccessibility(boolean enableAccessibility) {
        this.enableAccessibility = enableAccessibility;
    }

    // 校验相关
    public boolean isEncrypt() {
        return isEncrypt;
    }

    /**
     * Stores the isEncrypt flag, which starts false; the flag is only carried here, and the code
     * that reads it decides what it triggers.
     */
    public void setEncrypt(boolean encrypt) {
        isEncrypt = encrypt;
    }

    //最大的小数位
    private int precision = 2;
    //最大整数位
    private int integerPrecison = 0;

    public int getPrecision() {
        return precision;
    }

    /**
     * Any int is accepted, including negative values, and overwrites the default of 2.
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * Returns integerPrecison, which starts at 0 and changes only through setIntegerPrecision.
     */
    public int getIntegerPrecision() {
        return integerPrecison;
    }

    public void setIntegerPrecision(int integerPrecison) {
        this.integerPrecison = integerPrecison;
    }

    public String getServerRandom() {
        return serverRandom;
    }

    /**
     * Stored as given; the value is null until this is called.
     */
    public void setServerRandom(String serverRandom) {
        this.serverRandom = serverRandom;
    }

    private String serverRandom;

    public String getInputRegex() {
        return inputRegex;
    }

    /**
     * The regex is kept as a plain string and is never compiled or checked here, so an invalid
     * pattern is only found by whoever uses it.
     */
    public void setInputRegex(String inputRegex) {
        this.inputRegex = inputRegex;
    }

    private String inputRegex;

    public int getMinLength() {
        return minLength;
    }

    /**
     * Nothing enforces minLength <= maxLength; both start at 0 and each setter stores its value
     * independently.
     */
    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    private int minLength;
    private int maxLength;
    private boolean isEncrypt;


    /***************************************************************
     * <b>描述:</b> 是否启用无障碍功能
     ***************************************************************/
    private boolean enableAccessibility;

    /***************************************************************
     * <b>描述:</b> 安全键盘的类型
     ***************************************************************/
    private SIPKeyboardType keyboardType;

    /***************************************************************
     * <b>描述:</b>
     *            1.设置显示验证提示框(有震动效果)，设置null: 不显示(默认值)<br>
     *            2.设置错误信息框的显示语言：0为中文(默认值) 1为英文<br>
     ***************************************************************/
    private Boolean isShowBubble;


    /**
     * The flag is a Boolean with three states, true, false and null, and starts as null; callers
     * that unbox it to boolean must handle null first.
     */
    public Boolean getShowBubble() {
        return isShowBubble;
    }

    public void setShowBubble(Boolean showBubble) {
        isShowBubble = showBubble;
    }

    public int getErrorLanguage() {
        return errorLanguage;
    }

    /**
     * Starts at 0, and any int is stored without checking it against the languages the field
     * comment above isShowBubble lists.
     */
    public void setErrorLanguage(int errorLanguage) {
        this.errorLanguage = errorLanguage;
    }

    private int errorLanguage;


    /***************************************************************
     * <b>描述:</b> SIP默认（非安全模式）的时候，ArrayList<String>，<br>
     *             其中0表示返回最长密文;<br>
     *             1表示密钥key;2表示数字随又密钥的hash;<br>
     *             3表示返回的最长密文的个数(以,分隔);4表示密文长度数组(以,分隔)<br>
     ***************************************************************/
    private int outputValueType;

    public int getOutputValueType() {
        return outputValueType;
    }

    /**
     * Starts at 0 and accepts any int; nothing here checks it against the listed codes.
     */
    public void setOutputValueType(int outputValueType) {
        this.outputValueType = outputValueType;
    }

    private int cipherType;

    public int getCipherType() {
        return cipherType;
    }

    /**
     * Starts at 0 and is stored unchecked.
     */
    public void setCipherType(int cipherType) {
        this.cipherType = cipherType;
    }

    /***************************************************************
     * <b>描述:</b>是否开启每个key点击出现预览时候的动画效果<br>
     ***************************************************************/
    private boolean isWithKeyAnimation;

    public boolean isWithKeyAnimation() {
        return isWithKeyAnimation;
    }

    /**
     * Starts false, so key preview animation is off until enabled here.
     */
    public void setWithKeyAnimation(boolean withKeyAnimation) {
        isWithKeyAnimation = withKeyAnimation;
    }

    /***************************************************************
     * <b>描述:</b>是否需要按钮点击音效
     ***************************************************************/
    private boolean hasKeyClickedSound;

    public boolean isHasKeyClickedSound() {
        return hasKeyClickedSound;
    }

    /**
     * Starts false, so keys stay silent unless this is set to true.
     */
    public void setHasKeyClickedSound(boolean hasKeyClickedSound) {
        this.hasKeyClickedSound = hasKeyClickedSound;
    }

    /***************************************************************
     * <b>描述: SIP不设置密文的默认值为true</b>
     ***************************************************************/
    private boolean isLastCharacterShown;

    /**
     * In this holder the field starts false, whatever default the keyboard itself uses when the
     * value is never passed on.
     */
    public boolean isLastCharacterShown() {
        return isLastCharacterShown;
    }
    //震动
    private boolean hasHapticFeedback;
    /**
     * The getter is named hasHapticFeedback and the setter setHapticFeedback; the flag starts
     * false.
     */
    public boolean hasHapticFeedback() {
        return hasHapticFeedback;
    }

    public void setHapticFeedback(boolean hasHapticFeedback) {
        this.hasHapticFeedback = hasHapticFeedback;
    }

    /**
     * SIP不设置密文的默认值为true
     * @param lastCharacterShown
     */
    public void setLastCharacterShown(boolean lastCharacterShown) {
        isLastCharacterShown = lastCharacterShown;
    }

    /****************************************************************
     * <b>描述:</b> 乱序的模式，默认是DisorderType.NONE,该值表示不乱序，就像PC的键盘一样
     *
     * 值
     * <br>1.DisorderType.NONE<br>
     * &nbsp;&nbsp;&nbsp;&nbsp;无乱序，字母键有序，数字有序，效果类似PC键盘的模式</br>
     * <br> 2.DisorderType.HALF_DISORDER<br>
     * &nbsp;&nbsp;&nbsp;&nbsp;数字乱序，字母可序，效果类似PC键盘的模式</br>
     * <br> 3.DisorderType.FULL_DISORDER<br>
     * &nbsp;&nbsp;&nbsp;&nbsp;全部字符都乱序</br>
     ***************************************************************/
    private DisorderType disorderType;

    public DisorderType getDisorderType() {
        return disorderType;
    }

    /**
     * The field is null until this is called, so a caller wanting the no-shuffle order must either
     * set it or handle null itself.
     */
    public void setDisorderType(DisorderType disorderType) {
        this.disorderType = disorderType;
    }

    /***************************************************************
     * <b>描述:</b>设置外部点击隐藏键盘<br>
     *
     * @param <br>
     *            <li>
     *            <b>true</b> 表示外部点击隐藏</li> <li>
     *            <b>false</b> 表示外部点击不隐藏</li> :
     ***************************************************************/
    private boolean isOutsideDisappear;

    public boolean isOutsideDisappear() {
        return isOutsideDisappear;
    }

    /**
     * Starts false, so a tap outside the keyboard leaves it open until this is set to true.
     */
    public void setOutsideDisappear(boolean isOutsideDisappear) {
        this.isOutsideDisappear = isOutsideDisappear;
    }

    /**
     * <b>功能：</b>获取安全键盘的类型
     *
     * @return 按照枚举 SIPKeyboardType{@link SIPKeyboardType}
     */
    public SIPKeyboardType getKeyboardType() {
        return keyboardType;
    }

    /**
     * <p>设置安全键盘的类型。</p>
     *
     * @param type SIPKeyboardType的键盘类型</P>
     */
    public void setKeyboardType(SIPKeyboardType type) {
        this.keyboardType = type;
    }

    /**
     * 是否启用功能按键背景色渐变
     */
    private boolean modifyAllFunctionKeyBg;

    public boolean isModifyAllFunctionKeyBg() {
        return modifyAllFunctionKeyBg;
    }

    /**
     * Separate from modifyFunctionKeyBg, even though both share the same field description; each
     * has its own getter and setter, and both start false.
     */
    public void setModifyAllFunctionKeyBg(boolean modifyAllFunctionKeyBg) {
        this.modifyAllFunctionKeyBg = modifyAllFunctionKeyBg;
    }

    /**
     * 是否启用功能按键背景色渐变
     */
    private boolean modifyFunctionKeyBg;

    public boolean isModifyFunctionKeyBg() {
        return modifyFunctionKeyBg;
    }

    /**
     * Starts false and is stored independently of modifyAllFunctionKeyBg.
     */
    public void setModifyFunctionKeyBg(boolean modifyFunctionKeyBg) {
        this.modifyFunctionKeyBg = modifyFunctionKeyBg;
    }

    /**
     * 修改空格文字
     */
    private boolean modifySpaceIcon;

    public boolean isModifySpaceIcon() {
        return modifySpaceIcon;
    }

    /**
     * Starts false, so the space key's label is left unchanged until this is set.
     */
    public void setModifySpaceIcon(boolean modifySpaceIcon) {
        this.modifySpaceIcon = modifySpaceIcon;
    }

    /**
     * 空格是否可见
     */
    private boolean isSpaceIconInvisible;

    public boolean isSpaceIconInvisible() {
        return isSpaceIconInvisible;
    }

    /**
     * Starts false, so the space key stays visible unless this is set.
     */
    public void setSpaceIconInvisible(boolean spaceIconInvisible) {
        isSpaceIconInvisible = spaceIconInvisible;
    }


    /**
     * 确定按键文案
     */
    private String doneKeyText;
    /**
     * 返回按键文字
     */
    private String backKeyText;

    /**
     * 确定按键背景色
     */
    private int[] doneKeyBackgroundColor;
    /**
     * 删除按键背景色
     */
    private int[] deleteKeyBackgroundColor;
    /**
     * 大小写按键背景色
     */
    private int[] capslockKeyBackgroundColor;
    /**
     * 切换字母按键背景色
     */
    private int[] switchLetterKeyBackgroundColor;
    /**
     * 切换符号按键背景色
     */
    private int[] switchSymbolKeyBackgroundColor;
    /**
     * 确定按键文字颜色
     */
    private int[] doneKeyTextColor;
    /**
     * 返回按键文字颜色
     */
    private int[] backKeyTextColor;
    /**
     * 返回按键文字尺寸
     */
    private int backKeyTextSize;
    /**
     * 返回按键文字字体
     */
    private Typeface backKeyTextFont;

    public String getDoneKeyText() {
        return doneKeyText;
    }

    public void setDoneKeyText(String doneKeyText) {
        this.doneKeyText = doneKeyText;
    }

    public String getBackKeyText() {
        return backKeyText;
    }

    public void setBackKeyText(String backKeyText) {
        this.backKeyText = backKeyText;
    }

    /**
     * Each color setter keeps the caller's array itself rather than a copy, and each getter
     * returns that same array, so editing it after setting changes the stored colors; every array
     * is null until set.
     */
    public int[] getDoneKeyBackgroundColor() {
        return doneKeyBackgroundColor;
    }

    public void setDoneKeyBackgroundColor(int[] doneKeyBackgroundColor) {
        this.doneKeyBackgroundColor = doneKeyBackgroundColor;
    }

    public int[] getDeleteKeyBackgroundColor() {
        return deleteKeyBackgroundColor;
    }

    public void setDeleteKeyBackgroundColor(int[] deleteKeyBackgroundColor) {
        this.deleteKeyBackgroundColor = deleteKeyBackgroundColor;
    }

    public int[] getCapslockKeyBackgroundColor() {
        return capslockKeyBackgroundColor;
    }

    public void setCapslockKeyBackgroundColor(int[] capslockKeyBackgroundColor) {
        this.capslockKeyBackgroundColor = capslockKeyBackgroundColor;
    }

    public int[] getSwitchLetterKeyBackgroundColor() {
        return switchLetterKeyBackgroundColor;
    }

    public void setSwitchLetterKeyBackgroundColor(int[] switchLetterKeyBackgroundColor) {
        this.switchLetterKeyBackgroundColor = switchLetterKeyBackgroundColor;
    }

    public int[] getSwitchSymbolKeyBackgroundColor() {
        return switchSymbolKeyBackgroundColor;
    }

    public void setSwitchSymbolKeyBackgroundColor(int[] switchSymbolKeyBackgroundColor) {
        this.switchSymbolKeyBackgroundColor = switchSymbolKeyBackgroundColor;
    }

    public int[] getDoneKeyTextColor() {
        return doneKeyTextColor;
    }

    public void setDoneKeyTextColor(int[] doneKeyTextColor) {
        this.doneKeyTextColor = doneKeyTextColor;
    }

    public int[] getBackKeyTextColor() {
        return backKeyTextColor;
    }

    public void setBackKeyTextColor(int[] backKeyTextColor) {
        this.backKeyTextColor = backKeyTextColor;
    }

    public int getBackKeyTextSize() {
        return backKeyTextSize;
    }

    /**
     * Starts at 0 and is stored without any range check.
     */
    public void setBackKeyTextSize(int backKeyTextSize) {
        this.backKeyTextSize = backKeyTextSize;
    }

    public Typeface getBackKeyTextFont() {
        return backKeyTextFont;
    }

    /**
     * The typeface is null until set.
     */
    public void setBackKeyTextFont(Typeface backKeyTextFont) {
        this.backKeyTextFont = backKeyTextFont;
    }

    /**
     * <b>功能：</b>功能按键色值的渐变，其实和选中未选中是一样的
     */
    private int[] allFunctionKeyBackgroundColor;

    public int[] getAllFunctionKeyBackgroundColor() {
        return allFunctionKeyBackgroundColor;
    }

    /**
     * Kept by reference like the other color arrays and null until set.
     */
    public void setAllFunctionKeyBackgroundColor(int[] allFunctionKeyBackgroundColor) {
        this.allFunctionKeyBackgroundColor = allFunctionKeyBackgroundColor;
    }

    /**
     * <b>功能：</b>当前安全键盘的显示模式， DisplayMode
     */
    private DisplayMode displayMode;

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * The display mode is null until this is called.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    private List<String> keywords;

    public List<String> getKeywords() {
        return keywords;
    }

    /**
     * The caller's list object itself is stored, so items later added to or removed from it show
     * through getKeywords.
     */
    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    private String topBarDoneText;
    private boolean modifyTopBarLogo;

    /**
     * topBarDoneText starts null and modifyTopBarLogo starts false; each is read and written
     * independently.
     */
    public String getTopBarDoneText() {
        return topBarDoneText;
    }

    public void setTopBarDoneText(String topBarDoneText) {
        this.topBarDoneText = topBarDoneText;
    }

    public boolean isModifyTopBarLogo() {
        return modifyTopBarLogo;
    }

    public void setModifyTopBarLogo(boolean modifyTopBarLogo) {
        this.modifyTopBarLogo = modifyTopBarLogo;
    }

    /**************************快捷键盘数字输入不等于最大长度时候清空输入内容****************************/

    private int inputLength;

    /**
     * Starts at 0 and is stored as given.
     */
    public int getInputLength() {
        return inputLength;
    }

    public void setInputLength(int inputLength) {
        this.inputLength = inputLength;
    }

    private int keyboardHeight;

    /**
     * Starts at 0; no unit conversion is applied on get or set.
     */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }


    private int[] cipherAttributes;

    /**
     * The array is stored and returned by reference and is null until set.
     */
    public int[] getCipherAttributes() {
        return cipherAttributes;
    }

    public void setCipherAttributes(int[] cipherAttributes) {
        this.cipherAttributes = cipherAttributes;
    }



    /**
     * The body is empty, so calling it leaves every field as it is; values come only from the
     * setters.
     */
    public void initParameters(){


    }

}
