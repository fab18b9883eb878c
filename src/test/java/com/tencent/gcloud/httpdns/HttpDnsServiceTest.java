package com.tencent.gcloud.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.evrivel.ue4.GameActivity;
import com.tencent.gcloud.httpdns.config.GCloudCoreRemoteConfigProvider;
import com.tencent.gcloud.httpdns.report.GCloudCoreReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsServiceTest {

    private static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** The engine's part from the game screen: init, open id, a lookup; the lookup is reported and its test line sent. */
    @Test
    public void resolvesAsTheEngineCallsIt() {
        Robolectric.buildActivity(GameActivity.class).setup();
        IHttpDnsService dns = new HttpDnsService();
        dns.init(RuntimeEnvironment.getApplication(), "appId", true, 1);
        assertTrue(dns.setOpenId("openid"));

        assertEquals("127.0.0.1;0", dns.getAddrByName("localhost"));

        String log = log("HTTPDNS");
        String engine = log("UE4");
        assertTrue(log, log.contains("GCloudCoreReporter.reportEvent(monitor)"));
        assertFalse(log, log.contains("token: 0\n"));
        assertTrue(engine, engine.matches("(?s).*report monitor \\(environment 3\\):[^\n]* 110102=getAddrByName[ \n].*"));
        // the test line reaches the engine's receiver
        assertTrue(log, log.contains("testLog: localhost:127.0.0.1;0"));
        assertFalse(log, log.contains("Send message OnTestLog failed"));
        assertTrue(engine, engine.contains("OnTestLog: localhost:127.0.0.1;0\n"));
    }

    @Test
    public void unresolvedNamesAndEmptyOpenIdFail() {
        HttpDnsService dns = new HttpDnsService();
        // The longer init overload, with key and channel, runs here without any activity set up.
        dns.init(RuntimeEnvironment.getApplication(), "key", "appId", "channel", true, Log.DEBUG);
        assertEquals("0;0", dns.getAddrByName("unknown-host.invalid"));
        assertFalse(dns.setOpenId(""));
    }

    /** With or without the engine's library: config defaults, no event without its fields, no throw. */
    @Test
    public void engineCallsFallBackQuietly() {
        GCloudCoreRemoteConfigProvider config = new GCloudCoreRemoteConfigProvider();
        assertEquals(5L, config.getLong("key", 5L));
        assertEquals("def", config.getString("key", "def"));
        // A null field map makes the report return false rather than throw.
        assertFalse(GCloudCoreReporter.reportEvent(3, "monitor", null));
    }

    @Test
    public void emptyNumericValueFailsTheReport() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // Even with the game activity set up, an empty errorCode makes the report return false.
        assertFalse(GCloudCoreReporter.reportEvent(3, "monitor", Collections.singletonMap("errorCode", "")));
    }
}
