package com.tencent.gcloud.httpdns;

import android.content.Context;

/**
 * The HTTP DNS API the game engine calls; HttpDnsService implements it.
 */
public interface IHttpDnsService {
    String getAddrByName(String hostname);

    void init(Context context, String appKey, String appId, String channel, boolean enableLog, int loglevel);

    void init(Context context, String appId, boolean enableLog, int dnsid);

    boolean setOpenId(String openId);
}
