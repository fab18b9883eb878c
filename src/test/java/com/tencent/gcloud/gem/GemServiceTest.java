/*
 * Drives the gem package's session calls, event reports and config reads, and judges them by what
 * they log. log() gathers one tag's messages so that asserts can search the SDK's "GSDK" tag and
 * the engine's "UE4" tag. The session test first sets up a GameActivity and a loopback UDP echo
 * socket as the game server. The remaining tests check parsing and calls that must fail quietly or
 * fall back to defaults.
 */
package com.tencent.gcloud.gem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.evrivel.ue4.GameActivity;
import com.tencent.gcloud.gem.config.GCloudCoreRemoteConfigProvider;
import com.tencent.gcloud.gem.log.GCloudLogNode;
import com.tencent.gcloud.gem.platform.Platform;
import com.tencent.gcloud.gem.report.GCloudCoreReporter;
import com.tencent.gcloud.gem.rsp.RspInfoPublisher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GemServiceTest {

    /**
     * Joins each message logged under the tag, one per line and in log order. The result is empty
     * if nothing was logged under the tag.
     */
    private static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** The engine's session from the game screen: init, user, start against its game server, events, probes, end. */
    @Test
    public void qualitySessionRunsAsTheEngineCallsIt() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 binds a free port. Closing the socket at the end of the try makes receive throw,
        // which ends the echo thread.
        try (DatagramSocket gameServer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            Thread echo = new Thread(() -> {
                byte[] buffer = new byte[512];
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        gameServer.receive(packet);
                        // Sends each datagram back unchanged to its sender, so the speed probe
                        // gets replies.
                        gameServer.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                    }
                } catch (Exception closed) {
                    // the test closed the socket
                }
            });
            echo.start();
            String port = String.valueOf(gameServer.getLocalPort());

            IGemService gem = new GemService();
            gem.init(context, "1000", true, 3);
            gem.setUserName(1, "player");
            gem.addCustomParamsInLogin(Collections.singletonMap("zone", "7"));
            gem.start("127.0.0.1", port, "token");
            gem.setEvent(2, true, "fence", false, false);
            gem.setPayEvent(1, 2, false, "pay");
            gem.reportEvent("custom", new HashMap<>());
            assertTrue(Integer.parseInt(gem.detectUdpSpeed()) >= 0);
            // Level 21 of scale 50 is 42 percent, which getBatteryLevel is expected to read from
            // the sticky broadcast.
            context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
            assertEquals(42, gem.getBatteryLevel(context));
            gem.end();
        }

        String log = log("GSDK");
        String engine = log("UE4");
        // each call's monitor info goes out through the reporter as a "monitor" event, to the engine with its fields
        assertTrue(log, log.contains("GCloudCoreReporter.reportEvent(monitor)"));
        assertTrue(log, log.contains("GSDK.setPayEvent(1,2,pay) -> true"));
        assertFalse(log, log.contains("token: 0\n"));
        // (?s) lets .* cross lines. The pattern wants an environment 3 monitor report whose line
        // holds 110102=setPayEvent.
        assertTrue(engine, engine.matches("(?s).*report monitor \\(environment 3\\):[^\n]* 110102=setPayEvent[ \n].*"));
        // the session's [Rsp] line reaches the engine's callback
        assertTrue(log, log.matches("(?s).*rspInfo: 127\\.0\\.0\\.1_\\d+_\\d+\n.*"));
        assertFalse(log, log.contains("GSDKLogCallback failed"));
        assertTrue(engine, engine.matches("(?s).*GSDKLogCallback: 127\\.0\\.0\\.1_\\d+_\\d+\n.*"));
    }

    @Test
    public void onlyWholeRspLinesArePublished() {
        com.tencent.gsdk.utils.a_2.setDebug(true);
        RspInfoPublisher publisher = new RspInfoPublisher();
        // A line is published only if it starts with "[Rsp]" and has three underscore parts.
        // "a_b_c" passes, "a_b" has two parts, the "x" prefix fails the start check, and null is
        // ignored without a throw.
        publisher.onLog("[Rsp]a_b_c");
        publisher.onLog("[Rsp]a_b");
        publisher.onLog("x[Rsp]d_e_f");
        publisher.onLog(null);
        String log = log("GSDK");
        assertTrue(log, log.contains("rspInfo: a_b_c"));
        assertFalse(log, log.contains("rspInfo: a_b\n"));
        assertFalse(log, log.contains("d_e_f"));
    }

    /** With or without the engine's library: config defaults, no event without a name, no throw. */
    @Test
    public void engineCallsFallBackQuietly() {
        GCloudCoreRemoteConfigProvider config = new GCloudCoreRemoteConfigProvider();
        // Each getter hands back the given default for a key with no remote value.
        assertEquals(7, config.getInt("key", 7));
        assertEquals("def", config.getString("key", "def"));
        assertTrue(config.getBool("key", true));
        new GCloudLogNode().println(android.util.Log.WARN, "tag", "message", new Exception());
        // An empty event name makes reportEvent return false.
        assertFalse(GCloudCoreReporter.reportEvent(3, "", new HashMap<>()));
    }

    @Test
    public void platformIsNotUnity() {
        // Platform.get() picks the implementation, and here it must not be the Unity one.
        assertFalse(Platform.get().getClass().getName().contains("Unity"));
    }

    @Test
    public void emptyNumericValueFailsTheReport() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // Even with the game activity set up, an empty string for errorCode makes the report
        // return false.
        assertFalse(GCloudCoreReporter.reportEvent(3, "monitor", Collections.singletonMap("errorCode", "")));
    }
}
