package com.tencent.grobot.core;

import android.content.Context;

/**
 * The voice service the assistant's pages use, found through GRobotManager.
 */
public interface IService {

    void initVoice(Context context, String openID);

    void onSpeechToText(int code, String text);

    void pollVoice();

    boolean startRecode(VoiceCallback callback);

    boolean stopRecode(int code);
}
