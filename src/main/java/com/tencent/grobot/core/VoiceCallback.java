package com.tencent.grobot.core;

/**
 * Gets the text of a recording; code 0 means recognised.
 */
public interface VoiceCallback {

    void onSpeechToText(int code, String text);
}
