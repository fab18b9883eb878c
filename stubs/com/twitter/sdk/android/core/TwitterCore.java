package com.twitter.sdk.android.core;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Twitter's core SDK (not served). Twitter's sign-in is a sign-in service and is not
 * rebuilt: the stand-in keeps the consumer key and secret, and its authorize answers that no
 * sign-in through the Twitter app is available here, so the caller reports the failure.
 */
public class TwitterCore {
    private static String sConsumerKey = "";
    private static String sConsumerSecret = "";

    /** True when both key and secret are given. */
    public static boolean initialize(Context context, String consumerKey, String consumerSecret) {
        sConsumerKey = consumerKey == null ? "" : consumerKey;
        sConsumerSecret = consumerSecret == null ? "" : consumerSecret;
        return !sConsumerKey.isEmpty() && !sConsumerSecret.isEmpty();
    }

    /** Would start the Twitter app's sign-in for a result; here false: not available. */
    public static boolean authorize(Activity activity, int requestCode) {
        return false;
    }

    public static void logout() {
    }
}
