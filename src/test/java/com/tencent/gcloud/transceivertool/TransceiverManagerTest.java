/*
 * Runs the transceiver tool end to end under Robolectric. The test initialises the
 * TransceiverManager singleton and points its cloud URLs at a local CloudConfigServer. It then
 * queues probe, log and signal tasks there, starts the manager, and polls until the signal report
 * appears. Reports are read back from Robolectric's log for tag TDataMaster, one per line, and
 * each is found by its " ENQ_<event> " marker. The static helpers msg, reports and useServer are
 * also used by NetCommandTaskTest.
 */
package com.tencent.gcloud.transceivertool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.util.CosSigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import cloudconfig.CloudConfigServer;

@RunWith(RobolectricTestRunner.class)
public class TransceiverManagerTest {

    /**
     * Pairs arguments as key, value: msg("a","1","b","2") gives {a=1, b=2}. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    public static Map<String, String> msg(String... keyValues) {
        Map<String, String> msg = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            msg.put(keyValues[i], keyValues[i + 1]);
        }
        return msg;
    }

    /** The reports the TDM stand-in received, one line each. */
    public static String reports() {
        // Joins the message of every TDataMaster log item in logged order, ending each with '\n',
        // so report can always find a line end.
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TDataMaster")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    static String report(String text, String event) {
        // Spaces on both sides keep an event from matching another whose name merely starts with
        // it. The result runs from the marker to the end of its line, or is "" when the event
        // never reported, which makes the later contains checks fail.
        int at = text.indexOf(" ENQ_" + event + " ");
        return at < 0 ? "" : text.substring(at, text.indexOf('\n', at));
    }

    /** Points the SDK's cloud hosts at the stand-in (init has already made them https URLs). */
    public static void useServer(CloudConfigServer server) {
        // These are static fields. They must be set after init, which per the doc comment has
        // already rewritten them, and before start sends requests.
        ConfigConsts.RELEASE_CLOUDCONFIG_URL = server.url() + "/probe_server";
        ConfigConsts.RELEASE_LDNS_HOST_URL = server.url() + "/probe_redis";
        ConfigConsts.RELEASE_V6IP_HOST_URL = server.url() + "/getip";
        ConfigConsts.MAX_SLEEPTIME = 0;
    }

    /** The engine's part: init, callback, start; the tasks pulled from the config server run. */
    @Test
    public void diagnosisRunsTheCloudTasks() throws Exception {
        TransceiverManager manager = TransceiverManager.getInstance();
        // refreshNetworkInfo fills netaccesstype; under Robolectric's default network it reads
        // "mobile".
        manager.init("openid", "appid", RuntimeEnvironment.getApplication());
        manager.refreshNetworkInfo();
        assertEquals("mobile", manager.netaccesstype);
        final StringBuilder signals = new StringBuilder();
        // The callback's return value 7 comes back in the signal report as signal_result=7, and
        // its argument is collected for the check at the end.
        manager.registerCallback(info -> {
            signals.append(info);
            return 7;
        });
        try (CloudConfigServer server = new CloudConfigServer()) {
            useServer(server);
            manager.randomUrl = "localhost";
            server.addTask("ping", msg("type", "1", "host", "127.0.0.1", "count", "3", "v4v6", "v4"));
            server.addTask("tracert", msg("type", "1", "host", "127.0.0.1", "count", "2", "v4v6", "v4"));
            server.addTask("boce", msg("type", "1", "host", "127.0.0.1", "method", "tcp",
                    "port", String.valueOf(server.tcpPort()), "count", "3", "v4v6", "v4"));
            // Range 0–99 asks for the first 100 bytes of /probe_file. The check below expects a
            // 206 reply and the MD5 of bytes 0..99. The md5 parameter is a fresh UUID.
            server.addTask("httpboce", msg("type", "1", "url", server.url() + "/probe_file", "method", "get",
                    "md5", CosSigUtil.getUUID(), "rangeStart", "0", "rangeEnd", "99", "headInfo", "{}"));
            // The file is written under the manager's external files dir, at the same relative
            // path that the log task's logPath names.
            File log = new File(manager.getExFileDir(), "enqlogs/game.log");
            log.getParentFile().mkdirs();
            Files.write(log.toPath(), "game log line\n".getBytes(StandardCharsets.UTF_8));
            server.addTask("log", msg("type", "1", "logPath", "enqlogs/game.log", "authCode", "code",
                    "authCodes", ";;code", "url", "tdm", "destName", "game.zip"));
            server.addTask("signal", msg("type", "1", "signal", "custom"));
            // Six tasks are queued above, so the cap is raised to let a single query carry all of
            // them.
            ConfigConsts.MAX_TASK_NUM = 6; // one query takes five tasks by default

            // Polls every 100 ms for the report of the signal task, queued last. The 40 s cap
            // makes a stalled run end at the asserts instead of hanging.
            assertEquals(0, manager.start());
            long deadline = System.currentTimeMillis() + 40000;
            while (!reports().contains("ENQ_signal") && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
            // Stopped inside the try, so the manager halts before the server closes.
            manager.stop();
        }

        String reports = reports();
        // The sdk report is the cloud query itself; response_code=0 means it succeeded.
        assertTrue(reports, report(reports, "sdk").contains("response_code=0"));
        assertEquals("127.0.0.1", manager.localDns4);
        String ping = report(reports, "ping");
        assertTrue(ping, ping.contains("send_pkg=3.0") && ping.contains("rece_pkg=3.0") && ping.contains("pkg_loss_rate=0.0"));
        String trace = report(reports, "tracert");
        // Expects one hop entry: hop 1, the loopback address, then digits, dots and spaces, closed
        // by ';'.
        assertTrue(trace, trace.matches(".*trace_info=1 127\\.0\\.0\\.1 [0-9. ]+;.*"));
        String boce = report(reports, "boce");
        assertTrue(boce, boce.contains("send_pkg=3") && boce.contains("rece_pkg=3"));
        // The expected body: byte i holds the value i for i in 0..99.
        byte[] range = new byte[100];
        for (int i = 0; i < range.length; i++) {
            range[i] = (byte) i;
        }
        String httpboce = report(reports, "httpboce");
        assertTrue(httpboce, httpboce.contains("dst_httpcode=206") && httpboce.contains("dst_md5=" + CosSigUtil.md5(range)));
        // (?s) lets .* cross the newlines between report lines; 20014 and the byte count follow
        // the zip name.
        assertTrue(reports, reports.matches("(?s).*reportBinary 20014 game\\.zip \\d+ bytes.*"));
        assertEquals("{\"signalpipe\":\"custom\"}", signals.toString());
        assertTrue(reports, report(reports, "signal").contains("signal_result=7"));
    }
}
