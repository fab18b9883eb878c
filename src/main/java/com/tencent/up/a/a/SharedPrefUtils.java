/*
 * Wraps the private nb_sdk_prefs preferences file. getPrefs makes a new wrapper on each call, but
 * every wrapper reads the same file. Writes go through the raw editor, which the caller must apply
 * or commit.
 */
package com.tencent.up.a.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The NB SDK's settings file.
 */
public class SharedPrefUtils {

    private static final String PREFERENCE_NAME = "nb_sdk_prefs";
    private final SharedPreferences preferences;

    private SharedPrefUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPrefUtils getPrefs(Context context) {
        return new SharedPrefUtils(context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }
}
