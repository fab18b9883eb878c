/*
 * Part of the GCloud voice engine stand-in (GVoice, not served): the device's microphone. This machine has
 * none: it hears nothing. Only code in this package can make it hear words said (a test's hook under
 * src/test/java); nothing in the main code, the stand-ins or a setting can.
 */
package com.tencent.gcloud.voice;

final class Microphone {

    /** The words said since the last recording stopped; "": nothing. */
    static String said = "";

    private Microphone() {
    }

    /** What a stopping recording heard; the words are heard once. */
    static String hear() {
        String words = said;
        said = "";
        return words;
    }
}
