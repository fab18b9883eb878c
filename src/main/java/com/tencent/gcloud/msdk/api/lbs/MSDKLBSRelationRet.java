/*
 * Adds nothing to the common result fields and only types the nearby-players result.
 */
package com.tencent.gcloud.msdk.api.lbs;

import com.tencent.gcloud.msdk.api.MSDKRet;

/** A nearby-players result (observer 1202). */
public class MSDKLBSRelationRet extends MSDKRet {
    /**
     * Uses method ID 0.
     */
    public MSDKLBSRelationRet(int retCode) {
        super(0, retCode);
    }

    public MSDKLBSRelationRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }
}
