package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;

/** What a sign-in plug-in reports under observer 106: the channel, its openid, its sign-in data and extra JSON. */
public class INTLAuthPluginResult extends INTLResult {
    public String channel_ = "";
    public int channelid_;
    public String channel_openid_ = "";
    public String plugin_data_ = "";
    public String extra_json_ = "";

    public INTLAuthPluginResult(int methodId) {
        super(methodId, 0);
    }

    @Override
    public String toString() {
        return super.toString() + "{channel_=" + channel_ + ", channelid_=" + channelid_ + ", channel_openid_=" + channel_openid_
                + ", plugin_data_=" + plugin_data_ + ", extra_json_=" + extra_json_ + "}";
    }
}
