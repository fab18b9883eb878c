package com.tencent.gsdk.utils.h;

/**
 * Stand-in for the quality SDK's log node (outside code, not served; kept under the short name the
 * code implements): where the SDK's log lines are written.
 */
public interface c_2 {
    void println(int level, String tag, String msg, Throwable tr);
}
