package com.fenvitix.api.extend;

import com.fenvitix.api.INTLResult;

/** The result of an extend call: the channel and the extend method it answers. */
public class INTLExtendResult extends INTLResult {
    public String channel_;
    public String extend_method_name_;

    public INTLExtendResult(int methodId, int retCode, String channel, String extendMethodName) {
        super(methodId, retCode);
        channel_ = channel;
        extend_method_name_ = extendMethodName;
    }

    @Override
    public String toString() {
        return super.toString() + "{channel_=" + channel_ + ", extend_method_name_=" + extend_method_name_ + "}";
    }
}
