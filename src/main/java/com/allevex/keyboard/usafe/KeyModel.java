/*
 * Mutable holder for one key; the adapter reads its type, one of the constants below, and its text
 * to draw the key and handle clicks.
 */
package com.allevex.keyboard.usafe;

import android.media.Image;

public class KeyModel {
    public static final int BUTTON_NUMBER=0;
    public static final int BUTTON_DEL=1;
    public static final int BUTTON_HIDE=2;
    public static final int BUTTON_OK=3;

    //按键类型 ，数字、删除、隐藏键盘等
    public int type;
    //按键输入的数字
    public String text;
    //按键输入的图标
    public Image image;
    //按键索引
    public int index;
}
