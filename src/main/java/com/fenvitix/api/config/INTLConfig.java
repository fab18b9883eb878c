/*
 * Settings load lazily on the first lookup and are then cached in one static Properties. Lookups
 * made before INTLSDK.initialize get an empty throwaway set, so they see only their defaults, and
 * a later lookup tries the file again.
 */
package com.fenvitix.api.config;

import android.app.Activity;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

import java.io.InputStream;
import java.util.Properties;

/** The framework's settings: the app's assets/INTLConfig.ini ("KEY = value" lines), read once the game's activity is known. */
public class INTLConfig {
    private static Properties sSettings;

    private static synchronized Properties settings() {
        if (sSettings == null) {
            Activity activity = INTLSDK.getActivity();
            if (activity == null) {
                // This set is not cached, so the file is read on the first call made after the
                // activity is set.
                return new Properties();
            }
            sSettings = new Properties();
            try (InputStream in = activity.getAssets().open("INTLConfig.ini")) {
                sSettings.load(in);
            } catch (Exception e) {
                // The set stays cached even after a failed read, so the file is never read again.
                INTLLog.e("INTLConfig.ini not read: " + e.getMessage());
            }
        }
        return sSettings;
    }

    public static String getConfig(String key, String defaultValue) {
        // Properties.load keeps trailing spaces, and trim drops them. Trimming applies to the
        // default value too.
        return settings().getProperty(key, defaultValue).trim();
    }

    /** INTL_ENVIRONMENT: "production", else the test environment. */
    public static boolean isINTLProductionEnvironment() {
        // The match ignores case, so "PRODUCTION" counts as production too.
        return "production".equalsIgnoreCase(getConfig("INTL_ENVIRONMENT", "test"));
    }
}
