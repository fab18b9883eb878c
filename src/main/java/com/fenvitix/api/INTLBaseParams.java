package com.fenvitix.api;

/** What the framework hands a plug-in with each call: the call's sequence id, its method id, the channel and extra JSON. */
public class INTLBaseParams {
    public String seq_id_ = "";
    public int method_id_;
    public String channel_ = "";
    public String extra_json_ = "";

    @Override
    public String toString() {
        return "seq_id_=" + seq_id_ + ", method_id_=" + method_id_ + ", channel_=" + channel_ + ", extra_json_=" + extra_json_;
    }
}
