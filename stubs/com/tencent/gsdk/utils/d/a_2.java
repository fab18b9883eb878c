package com.tencent.gsdk.utils.d;

/**
 * Stand-in for the quality SDK's remote-config provider (outside code, not served; kept under the
 * short name the code implements): the SDK reads its settings through it.
 */
public interface a_2 {
    int getInt(String key, int defValue);

    String getString(String key, String defValue);
}
