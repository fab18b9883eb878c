package com.tencent.msdk.dns;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.msdk.dns.base.log.DnsLog;
import com.tencent.msdk.dns.base.log.ILogNode;
import com.tencent.msdk.dns.core.config.IRemoteConfigProvider;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Stand-in for the HTTP DNS SDK's resolver (the served io.github.dnspod artifacts tried hold no
 * such API). It resolves through the system resolver and answers "ipv4;ipv6", "0" standing for a
 * family with no address (so "0;0" when the name does not resolve); each answer is also written as
 * a "[Test]" log line for the debug page.
 */
public final class MSDKDnsResolver {
    private static final MSDKDnsResolver sInstance = new MSDKDnsResolver();

    private volatile String mOpenId;
    private volatile IRemoteConfigProvider mRemoteConfigProvider;

    private MSDKDnsResolver() {}

    public static MSDKDnsResolver getInstance() {
        return sInstance;
    }

    public void addLogNode(ILogNode logNode) {
        DnsLog.addLogNode(logNode);
    }

    public void init(Context context, String appKey, String appId, String channel, boolean enableLog, int logLevel) {
        DnsLog.setLogLevel(enableLog ? logLevel : Integer.MAX_VALUE);
        DnsLog.d("init appId=%s channel=%s", appId, channel);
    }

    public void init(Context context, String appId, boolean enableLog, int dnsId) {
        init(context, null, appId, String.valueOf(dnsId), enableLog, Log.VERBOSE);
    }

    public void setRemoteConfigProvider(IRemoteConfigProvider provider) {
        mRemoteConfigProvider = provider;
    }

    public boolean WGSetDnsOpenId(String openId) {
        if (TextUtils.isEmpty(openId)) {
            return false;
        }
        mOpenId = openId;
        return true;
    }

    public String getAddrByName(String domain) {
        String ipv4 = "0";
        String ipv6 = "0";
        if (!TextUtils.isEmpty(domain)) {
            try {
                for (InetAddress address : InetAddress.getAllByName(domain)) {
                    if (address instanceof Inet4Address && "0".equals(ipv4)) {
                        ipv4 = address.getHostAddress();
                    } else if (address instanceof Inet6Address && "0".equals(ipv6)) {
                        ipv6 = address.getHostAddress();
                    }
                }
            } catch (Exception e) {
                DnsLog.e(e, "getAddrByName(%s) failed", domain);
            }
        }
        String addrs = ipv4 + ";" + ipv6;
        DnsLog.d("[Test]%s:%s", domain, addrs);
        return addrs;
    }
}
