package com.google.android.vending.licensing;

/**
 * Stand-in for Google Play licensing's answer callback: this licence server stand-in only ever
 * refuses, so only the refusal is declared.
 */
public interface LicenseCheckerCallback {

    void dontAllow(int reason);
}
