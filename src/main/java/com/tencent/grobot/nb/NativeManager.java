package com.tencent.grobot.nb;

import com.tencent.grobot.nb.modules.KeyBoardListener;

/**
 * Passes the soft keyboard's changes to the page module that listens for them.
 */
public class NativeManager {

    private static final NativeManager instance = new NativeManager();
    private KeyBoardListener keyBoardListener;

    public static NativeManager getInstance() {
        return instance;
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        keyBoardListener = listener;
    }

    public void onKeyBoardShow(boolean isShow, int height) {
        if (keyBoardListener != null) {
            keyBoardListener.onKeyBoardEvent(isShow, height);
        }
    }
}
