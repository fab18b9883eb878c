/*
 * Exposes the MSDKDnsResolver singleton through IHttpDnsService. The constructor installs the
 * platform message channel and attaches three log nodes to the resolver. Either init overload
 * forwards its settings and then attaches the shared remote config provider. Each getAddrByName
 * call is timed, and its result is reported as a "monitor" event before it is returned unchanged.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

import com.tencent.gcloud.httpdns.config.GCloudCoreRemoteConfigProvider;
import com.tencent.gcloud.httpdns.log.GCloudLogNode;
import com.tencent.gcloud.httpdns.platform.IMessageChannelConfig;
import com.tencent.gcloud.httpdns.platform.Platform;
import com.tencent.gcloud.httpdns.report.GCloudCoreReporter;
import com.tencent.gcloud.httpdns.test.TestLogPublisher;
import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.msdk.dns.base.log.AndroidLogNode;
import com.tencent.msdk.dns.core.config.IRemoteConfigProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * the httpdns based dns resolve service
 */
public final class HttpDnsService implements IHttpDnsService{

    /**
     * A single provider instance shared by every HttpDnsService, handed to the resolver after each
     * init.
     */
    private static IRemoteConfigProvider sRemoteConfigProvider = new GCloudCoreRemoteConfigProvider();

    public HttpDnsService() {
        // The anonymous config only supplies fixed values: the test JniWrapper class and the Unity
        // game object name "HTTPDNSCallbackGameObj".
        Platform.install(new IMessageChannelConfig() {
            @Override
            public Class<?> getJniClass() {
                return com.tencent.gcloud.httpdns.test.JniWrapper.class;
            }

            @Override
            public String getUnityGameObjectName() {
                return "HTTPDNSCallbackGameObj";
            }
        });
        // The resolver is a process-wide singleton, so these nodes sit on the same instance that
        // every caller resolves through.
        MSDKDnsResolver.getInstance().addLogNode(new AndroidLogNode());
        MSDKDnsResolver.getInstance().addLogNode(new GCloudLogNode());
        MSDKDnsResolver.getInstance().addLogNode(new TestLogPublisher());
    }

    @Override
    public String getAddrByName(String hostname) {
        long startTime = System.currentTimeMillis();

        String addrByName = MSDKDnsResolver.getInstance().getAddrByName(hostname);

        // The measured span covers only the resolver call, in wall-clock milliseconds, not the
        // building of the report below.
        long endTime = System.currentTimeMillis();
        Map<String, String> monitor = new HashMap<String, String>();
        monitor.put("componentName", "HTTPDNS");
        monitor.put("componentVersion", "1.0.05.43");
        monitor.put("methodName", "getAddrByName");
        monitor.put("methodParams", hostname);
        String resultCode;
        // Only the exact string "0;0" yields resultCode "0". Any other result gives "1", and so
        // does null, because "0;0".equals(null) is false.
        if ("0;0".equals(addrByName)) {
            resultCode = "0";
        } else {
            resultCode = "1";
        }
        monitor.put("resultCode", resultCode);
        monitor.put("resultData", addrByName);
        monitor.put("methodType", "1");
        monitor.put("duration", String.valueOf(endTime - startTime));
        // The event goes out synchronously on the caller's thread, before the address string is
        // returned.
        GCloudCoreReporter.reportEvent(3, "monitor", monitor);
        return addrByName;
    }

    @Override
    public void init(Context context, String appKey, String appId, String channel, boolean enableLog, int loglevel) {
        MSDKDnsResolver.getInstance().init(context, appKey, appId, channel, enableLog, loglevel);
        // The provider is set after init, so the resolver is already initialised when it receives
        // it. The other overload keeps the same order.
        MSDKDnsResolver.getInstance().setRemoteConfigProvider(sRemoteConfigProvider);
    }

    @Override
    public void init(Context context, String appId, boolean enableLog, int dnsid) {
        MSDKDnsResolver.getInstance().init(context, appId, enableLog, dnsid);
        MSDKDnsResolver.getInstance().setRemoteConfigProvider(sRemoteConfigProvider);
    }

    @Override
    public boolean setOpenId(String openId) {
        // Returns whatever boolean the resolver's WGSetDnsOpenId reports, without changing it.
        return MSDKDnsResolver.getInstance().WGSetDnsOpenId(openId);
    }
}
