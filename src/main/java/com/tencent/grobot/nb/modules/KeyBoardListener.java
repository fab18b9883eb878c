/*
 * Receives from NativeManager whether the keyboard is shown, and its height.
 */
package com.tencent.grobot.nb.modules;

public interface KeyBoardListener {

    void onKeyBoardEvent(boolean isShow, int height);
}
