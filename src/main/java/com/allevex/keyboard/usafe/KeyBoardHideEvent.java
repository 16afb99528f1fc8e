/*
 * Callback the adapter calls when the keyboard's hide key is pressed.
 */
package com.allevex.keyboard.usafe;

public interface KeyBoardHideEvent {
    void  hide();
}
