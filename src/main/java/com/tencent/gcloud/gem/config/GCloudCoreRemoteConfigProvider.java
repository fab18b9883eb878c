/*
 * Forwards each typed key lookup, with its caller-supplied default, to the config package's
 * JniWrapper, so a lookup that throws there still returns the default instead of an exception.
 */
package com.tencent.gcloud.gem.config;

import com.tencent.gsdk.utils.d.a_2;

public final class GCloudCoreRemoteConfigProvider implements a_2 {
    public boolean getBool(String s, boolean b) {
        return JniWrapper.getBool(s, b);
    }

    public double getDouble(String s, double v) {
        return JniWrapper.getDouble(s, v);
    }

    @Override
    public int getInt(String s, int i) {
        return JniWrapper.getInt(s, i);
    }

    public long getLong(String s, long l) {
        return JniWrapper.getLong(s, l);
    }

    @Override
    public String getString(String s, String s1) {
        return JniWrapper.getString(s, s1);
    }
}
