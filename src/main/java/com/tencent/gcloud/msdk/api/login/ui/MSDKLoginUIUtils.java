package com.tencent.gcloud.msdk.api.login.ui;

import android.util.Patterns;

import java.util.regex.Pattern;

/** The sign-in screen's input rules. */
public class MSDKLoginUIUtils {
    /** An optional "+" and 6 to 15 digits. */
    private static final Pattern MOBILE = Pattern.compile("\\+?[0-9]{6,15}");
    /** Printable ASCII without spaces: letters, digits and punctuation. */
    private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7e]+");

    public static boolean isValidEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isValidMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isValidPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }
}
