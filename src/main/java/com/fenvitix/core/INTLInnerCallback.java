package com.fenvitix.core;

import com.fenvitix.api.INTLResult;

/** An asynchronous answer inside the framework: onNotify with the data, or onResult with the failure. */
public abstract class INTLInnerCallback<T> {
    protected final String seqId;

    public INTLInnerCallback() {
        this("");
    }

    public INTLInnerCallback(String seqId) {
        this.seqId = seqId;
    }

    public abstract void onResult(INTLResult result);

    public abstract void onNotify(T data);
}
