package com.adjust.sdk;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Adjust 4.x attribution SDK (not served; an ad service, not rebuilt): it keeps
 * the config it was started with, the events tracked, the opened deep links and the push token,
 * and sends nothing.
 */
public class Adjust {
    public static AdjustConfig sConfig;
    public static final List<AdjustEvent> sTracked = new ArrayList<>();
    public static final List<Uri> sOpenedUrls = new ArrayList<>();
    public static String sPushToken;

    public static void onCreate(AdjustConfig config) {
        sConfig = config;
    }

    public static void trackEvent(AdjustEvent event) {
        sTracked.add(event);
    }

    public static void appWillOpenUrl(Uri url) {
        sOpenedUrls.add(url);
    }

    public static void setPushToken(String token) {
        sPushToken = token;
    }
}
