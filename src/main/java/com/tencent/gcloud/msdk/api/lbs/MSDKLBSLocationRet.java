/*
 * Carries a location result's latitude and longitude beside the common result fields.
 */
package com.tencent.gcloud.msdk.api.lbs;

import com.tencent.gcloud.msdk.api.MSDKRet;

/** A location result (observer 1201). */
public class MSDKLBSLocationRet extends MSDKRet {
    public double latitude;
    public double longitude;

    /**
     * Uses method ID 0.
     */
    public MSDKLBSLocationRet(int retCode) {
        super(0, retCode);
    }

    public MSDKLBSLocationRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }
}
