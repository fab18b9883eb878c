package com.tencent.gcloud.msdk.core;

import com.tencent.gcloud.msdk.api.MSDKRet;

/** An asynchronous answer inside the SDK: onNotify with the data, or onResult with the error. */
public abstract class MSDKInnerCallback<T> {
    public final String seqID;

    public MSDKInnerCallback() {
        this("");
    }

    public MSDKInnerCallback(String seqID) {
        this.seqID = seqID;
    }

    public abstract void onNotify(T data);

    public abstract void onResult(MSDKRet ret);
}
