package com.vallera.oversea.newapi.response;

/** Takes an answer of the pay framework as text (JSON). */
public interface InfoCallback {
    void callback(String result);
}
