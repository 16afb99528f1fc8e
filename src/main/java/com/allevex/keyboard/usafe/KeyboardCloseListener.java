/*
 * Callback the keypad's hide key uses to ask its keyboard to close.
 */
package com.allevex.keyboard.usafe;

public interface KeyboardCloseListener {
    void onClose();
}
