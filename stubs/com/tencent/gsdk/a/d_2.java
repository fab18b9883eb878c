package com.tencent.gsdk.a;

/**
 * Stand-in for the quality SDK's monitor observer (outside code, not served; kept under the short
 * name the code implements).
 */
public interface d_2 {
    void onEvent(a_2 gemMonitorInfo);
}
