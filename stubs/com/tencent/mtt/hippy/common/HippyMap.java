// Stand-in for the Hippy UI engine (not served): a script object passed between a page and native code.
package com.tencent.mtt.hippy.common;

import java.util.HashMap;
import java.util.Map;

public class HippyMap {
    private final Map<String, Object> values = new HashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    public HippyArray getArray(String key) {
        return (HippyArray) values.get(key);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    /** Script numbers come as any Number; a missing key reads 0. */
    public int getInt(String key) {
        return (int) getLong(key);
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public void pushInt(String key, int value) {
        values.put(key, value);
    }

    public void pushLong(String key, long value) {
        values.put(key, value);
    }

    public void pushDouble(String key, double value) {
        values.put(key, value);
    }

    public void pushBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void pushString(String key, String value) {
        values.put(key, value);
    }

    public void pushArray(String key, HippyArray value) {
        values.put(key, value);
    }
}
