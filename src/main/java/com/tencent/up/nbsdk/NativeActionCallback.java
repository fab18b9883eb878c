package com.tencent.up.nbsdk;

/**
 * Gets the commands a page sends to the game.
 */
public interface NativeActionCallback {

    void callNativeAction(String cmd);
}
