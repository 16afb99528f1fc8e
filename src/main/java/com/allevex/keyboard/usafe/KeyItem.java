package com.allevex.keyboard.usafe;

/**
 * 键项对象.
 */

public class KeyItem {
    /**
     * For type 0, this is a server key code; the digit shown is its index.
     */
    public String text;  // 数字或功能名称
    public int type  ;   // 0--数字类型 1--删除类型  2--隐藏类型  3--确定类型
}
