package com.tencent.gcloud.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.tencent.gcloud.httpdns.config.GCloudCoreRemoteConfigProvider;
import com.tencent.gcloud.httpdns.report.GCloudCoreReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsServiceTest {

    private static String dnsLog() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HTTPDNS")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** The engine's part: init, open id, a lookup; the lookup is reported and its test line sent. */
    @Test
    public void resolvesAsTheEngineCallsIt() {
        IHttpDnsService dns = new HttpDnsService();
        dns.init(RuntimeEnvironment.getApplication(), "appId", true, 1);
        assertTrue(dns.setOpenId("openid"));

        assertEquals("127.0.0.1;0", dns.getAddrByName("localhost"));

        String log = dnsLog();
        assertTrue(log, log.contains("GCloudCoreReporter.reportEvent(monitor)"));
        assertTrue(log, log.contains("testLog: localhost:127.0.0.1;0"));
        // the engine's receiver is native and absent here: the failure is caught and logged
        assertTrue(log, log.contains("Send message OnTestLog failed"));
    }

    @Test
    public void unresolvedNamesAndEmptyOpenIdFail() {
        HttpDnsService dns = new HttpDnsService();
        dns.init(RuntimeEnvironment.getApplication(), "key", "appId", "channel", true, Log.DEBUG);
        assertEquals("0;0", dns.getAddrByName("unknown-host.invalid"));
        assertFalse(dns.setOpenId(""));
    }

    /** Without the engine's library every native call is caught: defaults, no report, no throw. */
    @Test
    public void missingEngineLibraryFallsBackQuietly() {
        GCloudCoreRemoteConfigProvider config = new GCloudCoreRemoteConfigProvider();
        assertEquals(5L, config.getLong("key", 5L));
        assertEquals("def", config.getString("key", "def"));
        assertFalse(GCloudCoreReporter.reportEvent(3, "monitor", Collections.singletonMap("duration", "4")));
        assertFalse(GCloudCoreReporter.reportEvent(3, "monitor", null));
    }
}
