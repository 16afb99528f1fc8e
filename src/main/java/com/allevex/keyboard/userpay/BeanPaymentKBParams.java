/*
 * Carries the settings and results of a payment password keyboard between Android components as a
 * Parcelable. It holds the title and prompt, a drawable id and message for each of the running,
 * finished and failed states, a failure detail, the keyboard's device id and cipher text, an
 * action string, an extra Bundle and an integer process code. The no-argument constructor fills
 * Chinese default texts, zero drawable ids, empty strings and an empty Bundle, and callers then
 * adjust fields through the setters. writeToParcel and the Parcel constructor must visit the
 * fields in the same order and with the same read and write types, because a Parcel carries no
 * field names.
 */
package com.allevex.keyboard.userpay;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is plain mutable state with no validation, and getBundleExtra() returns the held
 * Bundle itself, so a caller who changes that Bundle changes this object's extras.
 */
public class BeanPaymentKBParams implements Parcelable {
    private String title;
    private String inputPrompt;
    private int runningDrawableId;
    private String runningMessage;
    private int runoutDrawableId;
    private String runoutMessage;
    private int runFailDrawableId;
    private String runFailMessage;
    private String runFailDetailMessage;
    private String keyboardDeviceId;
    private String keyboardCipherText;
    private String action;
    private Bundle bundleExtra;
    private int kbProcessCode;

    /**
     * Drawable ids start at 0, which Android never hands out as a valid resource id. bundleExtra
     * starts non-null so the two-argument setBundleExtra overloads can add keys straight away.
     */
    public BeanPaymentKBParams() {
        title = "输入密码";
        inputPrompt = "请输入密码";
        runningDrawableId = 0;
        runningMessage = "正在验证";
        runoutDrawableId = 0;
        runoutMessage = "成功";
        runFailDrawableId = 0;
        runFailMessage = "失败";
        runFailDetailMessage = "网络错误，请重试";
        keyboardDeviceId = "";
        keyboardCipherText = "";
        action = "";
        bundleExtra = new Bundle();
        kbProcessCode = 0;
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel, where each read mirrors the
     * write at the same position. Adding, removing or reordering a field here without the same
     * change in writeToParcel shifts every later value.
     */
    protected BeanPaymentKBParams(Parcel in) {
        title = in.readString();
        inputPrompt = in.readString();
        runningDrawableId = in.readInt();
        runningMessage = in.readString();
        runoutDrawableId = in.readInt();
        runoutMessage = in.readString();
        runFailDrawableId = in.readInt();
        runFailMessage = in.readString();
        runFailDetailMessage = in.readString();
        keyboardDeviceId = in.readString();
        keyboardCipherText = in.readString();
        action = in.readString();
        // readBundle gets this class's class loader so that Parcelable values stored in the extras
        // can be resolved when the Bundle is unpacked.
        bundleExtra = in.readBundle(getClass().getClassLoader());
        kbProcessCode = in.readInt();
    }

    /**
     * 设置标题
     *
     * @param title 标题字符串
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 设置输入提示
     *
     * @param inputPrompt 输入提示字符串
     */
    public void setInputPrompt(String inputPrompt) {
        this.inputPrompt = inputPrompt;
    }

    /**
     * 取得输入提示
     *
     * @return 输入提示
     */
    public String getInputPrompt() {
        return inputPrompt;
    }

    /**
     * 设置加载图标
     *
     * @param drawableId 资源图标ID
     */
    public void setRunningDrawableId(int drawableId) {
        runningDrawableId = drawableId;
    }

    /**
     * 取得加载图标
     *
     * @return 资源图标ID
     */
    public int getRunningDrawableId() {
        return runningDrawableId;
    }

    /**
     * 设置加载信息
     *
     * @param message 信息字符串
     */
    public void setRunningMessage(String message) {
        this.runningMessage = message;
    }

    /**
     * 取得加载信息
     *
     * @return 信息字符串
     */
    public String getRunningMessage() {
        return runningMessage;
    }

    /**
     * 设置加载成功图标
     *
     * @param drawableId 资源图标ID
     */
    public void setRunoutDrawableId(int drawableId) {
        this.runoutDrawableId = drawableId;
    }

    /**
     * 取得加载成功图标
     *
     * @return 资源图标ID
     */
    public int getRunoutDrawableId() {
        return runoutDrawableId;
    }

    /**
     * 设置加载成功信息
     *
     * @param message 信息字符串
     */
    public void setRunoutMessage(String message) {
        this.runoutMessage = message;
    }

    /**
     * 取得加载成功信息
     *
     * @return 信息字符串
     */
    public String getRunoutMessage() {
        return runoutMessage;
    }

    /**
     * 设置加载失败图标
     *
     * @param drawableId 资源图标ID
     */
    public void setRunFailDrawableId(int drawableId) {
        this.runFailDrawableId = drawableId;
    }

    /**
     * 取得加载失败图标
     *
     * @return 资源图标ID
     */
    public int getRunFailDrawableId() {
        return runFailDrawableId;
    }

    /**
     * 设置加载失败信息
     *
     * @param message 信息字符串
     */
    public void setRunFailMessage(String message) {
        this.runFailMessage = message;
    }

    /**
     * 取得加载失败信息
     *
     * @return 信息字符串
     */
    public String getRunFailMessage() {
        return runFailMessage;
    }

    /**
     * 设置加载失败详细信息
     *
     * @param detail 详细信息字符串
     */
    public void setRunFailDetailMessage(String detail) {
        // Wraps the given text in brackets with spaces: "timeout" is stored as "[ timeout ]" and a
        // null argument as "[ null ]". The default detail set in the constructor is stored without
        // brackets.
        runFailDetailMessage = String.format("[ %s ]", detail);
    }

    /**
     * 取得加载失败详细信息
     *
     * @return 信息字符串
     */
    public String getRunFailDetailMessage() {
        return runFailDetailMessage;
    }

    /**
     * 设置设备ID
     *
     * @param keyboardDeviceId 设备ID字符串
     */
    public void setKeyboardDeviceId(String keyboardDeviceId) {
        this.keyboardDeviceId = keyboardDeviceId;
    }

    /**
     * 取得设备ID
     *
     * @return 设备ID字符串
     */
    public String getKeyboardDeviceId() {
        return keyboardDeviceId;
    }

    /**
     * 设置键盘密文
     *
     * @param keyboardCipherText 键盘密文
     */
    public void setKeyboardCipherText(String keyboardCipherText) {
        this.keyboardCipherText = keyboardCipherText;
    }

    /**
     * 取得键盘密文
     *
     * @return 键盘密文
     */
    public String getKeyboardCipherText() {
        return keyboardCipherText;
    }

    /**
     * 设置当前的动作
     *
     * @param action 当前的动作
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * 获得当前的动作
     *
     * @return action 当前的动作
     */
    public String getAction() {
        return action;
    }

    /**
     * 设置额外的数据包
     *
     * @param bundleExtra 额外的数据包
     */
    public void setBundleExtra(Bundle bundleExtra) {
        this.bundleExtra = bundleExtra;
    }

    /**
     * 设置额外的数据包
     *
     * @param bundleExtra 额外的数据包
     */
    public void setBundleExtra(String name, String bundleExtra) {
        // Adds into whichever Bundle is currently held, including one passed to
        // setBundleExtra(Bundle). An existing key is overwritten, even when the old value had
        // another type.
        this.bundleExtra.putString(name, bundleExtra);
    }

    /**
     * 设置额外的数据包
     *
     * @param bundleExtra 额外的数据包
     */
    public void setBundleExtra(String name, int bundleExtra) {
        this.bundleExtra.putInt(name, bundleExtra);
    }

    /**
     * 取得额外的数据包
     *
     * @return 额外的数据包
     */
    public Bundle getBundleExtra() {
        return bundleExtra;
    }

    /**
     * 取得额外的数据包
     *
     * @return 额外的数据包
     */
    public Object getBundleExtra(String name) {
        // Returns the value as Object for the caller to cast. A missing key gives null, and so
        // does a key stored with a null value, so the result alone cannot tell the two apart.
        if (bundleExtra.containsKey(name)) {
            return bundleExtra.get(name);
        } else {
            return null;
        }
    }

    /**
     * 设置处理代码
     *
     * @param code 处理代码
     */
    public void setKbProcessCode(int code) {
        kbProcessCode = code;
    }

    /**
     * 取得处理代码
     *
     * @return 处理代码
     */
    public int getKbProcessCode() {
        return kbProcessCode;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(inputPrompt);
        dest.writeInt(runningDrawableId);
        dest.writeString(runningMessage);
        dest.writeInt(runoutDrawableId);
        dest.writeString(runoutMessage);
        dest.writeInt(runFailDrawableId);
        dest.writeString(runFailMessage);
        dest.writeString(runFailDetailMessage);
        dest.writeString(keyboardDeviceId);
        dest.writeString(keyboardCipherText);
        dest.writeString(action);
        // writeBundle accepts a null Bundle, in which case readBundle restores null on the other
        // side.
        dest.writeBundle(bundleExtra);
        dest.writeInt(kbProcessCode);
    }

    /**
     * CREATOR is the static field the Android Parcelable mechanism looks up by name to rebuild
     * instances and typed arrays of this class.
     */
    public static final Creator<BeanPaymentKBParams> CREATOR = new Creator<BeanPaymentKBParams>() {
        @Override
        public BeanPaymentKBParams createFromParcel(Parcel in) {
            return new BeanPaymentKBParams(in);
        }

        @Override
        public BeanPaymentKBParams[] newArray(int size) {
            return new BeanPaymentKBParams[size];
        }
    };

}
