package com.tencent.grobot.core;

/**
 * Result of a service call: code 0 for success, with the result's message and data.
 */
public interface IServiceCallback {

    void onResult(int code, String msg, Object data);
}
