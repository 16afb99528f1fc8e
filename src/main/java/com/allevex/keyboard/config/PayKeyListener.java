/*
 * A single-method callback that takes an int type code and a PayPasswordInfo; the codes are not
 * defined here.
 */
package com.allevex.keyboard.config;

import com.allevex.keyboard.userpay.PayPasswordInfo;

public interface PayKeyListener {

    void onPayKey(int type, PayPasswordInfo info);
}
