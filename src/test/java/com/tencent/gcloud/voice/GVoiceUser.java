package com.tencent.gcloud.voice;

/**
 * The tests' hook on the GVoice stand-in: the one place that can make its microphone hear words, as
 * a user speaking into the device does.
 */
public final class GVoiceUser {

    /** The user says words; the recording that stops next hears them. */
    public static void say(String words) {
        Microphone.said = words;
    }
}
