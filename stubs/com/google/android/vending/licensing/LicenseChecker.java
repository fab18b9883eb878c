package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for Google Play licensing's checker (a licence server cannot be had): it always refuses,
 * whatever key and salt it is given.
 */
public class LicenseChecker {

    public static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, byte[] salt, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }
}
