/*
 * Unit tests that run single transceiver tasks directly through executeTask, without the manager's
 * loop. They cover ping output parsing, HTTP, UDP and traceroute probes, the DNS and cloud-query
 * auto tasks, log upload and the signal pipe. Each test reads the task's status, errorCode and
 * result map afterwards. Cloud URLs in ConfigConsts are static, so a test needing the network sets
 * them itself before running its task.
 */
package com.tencent.gcloud.transceivertool.command;

import static com.tencent.gcloud.transceivertool.TransceiverManagerTest.msg;
import static com.tencent.gcloud.transceivertool.TransceiverManagerTest.reports;
import static com.tencent.gcloud.transceivertool.TransceiverManagerTest.useServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.command.AutoTask.AutoDnsTask;
import com.tencent.gcloud.transceivertool.command.AutoTask.AutoInitTask;
import com.tencent.gcloud.transceivertool.command.DetectNet.BoceTask;
import com.tencent.gcloud.transceivertool.command.DetectNet.HttpBoceTask;
import com.tencent.gcloud.transceivertool.command.DetectNet.PingTask;
import com.tencent.gcloud.transceivertool.command.DetectNet.TracertTask;
import com.tencent.gcloud.transceivertool.command.Pipeline.SignalPipeTask;
import com.tencent.gcloud.transceivertool.command.TransferFile.TransferFileTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.util.CosSigUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import cloudconfig.CloudConfigServer;

@RunWith(RobolectricTestRunner.class)
public class NetCommandTaskTest {
    /**
     * getInstance returns the shared singleton, so every test here works on the same manager and
     * its fields.
     */
    private final TransceiverManager manager = TransceiverManager.getInstance();

    /**
     * Runs before every test so that whichever test runs first still finds the manager
     * initialised.
     */
    @Before
    public void initOnce() {
        // the first init of the process wins; later ones return at once
        manager.init("openid", "appid", RuntimeEnvironment.getApplication());
    }

    /**
     * Binding to port 0 picks a free port. The socket closes on return, so requests to the URL
     * find nothing listening.
     */
    private static String closedPortUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pingLossComesFromTheReceivedCount() throws Exception {
        // parseDetailFromPing is private, so it is reached through reflection.
        Method parse = PingTask.class.getDeclaredMethod("parseDetailFromPing", String.class);
        parse.setAccessible(true);
        // From "10 transmitted, 8 received", rece_pkg is 8.0 and the loss is (10 − 8) / 10 × 100 =
        // 20.0. avg_rtt is the second rtt value, 2.5.
        Map<String, String> result = (Map<String, String>) parse.invoke(new PingTask("ping", 1, "ping", new HashMap<>()),
                "--- 127.0.0.1 ping statistics ---\n10 packets transmitted, 8 received, 20% packet loss, time 9012ms\n"
                        + "rtt min/avg/max/mdev = 1.5/2.5/3.5/0.5 ms\n");
        assertEquals("8.0", result.get("rece_pkg"));
        assertEquals("20.0", result.get("pkg_loss_rate"));
        assertEquals("2.5", result.get("avg_rtt"));
    }

    @Test
    public void failedHttpGetOrPostFailsTheTask() throws Exception {
        // A closed port yields no HTTP response for either method. The task must end FAILED with
        // ERROR_HTTP_RESP_NULL and report dst_md5 as "-1".
        for (String method : new String[] {"get", "post"}) {
            HttpBoceTask task = new HttpBoceTask("httpboce", 1, "httpboce", new HashMap<>(msg("type", "1",
                    "url", closedPortUrl() + "/probe_file", "method", method, "md5", CosSigUtil.getUUID(),
                    "rangeStart", "0", "rangeEnd", "9", "headInfo", "{}")));
            task.executeTask();
            assertEquals(method, TaskStatus.FAILED.getKey(), task.status);
            assertEquals(method, ErrorCode.ERROR_HTTP_RESP_NULL.getKey(), task.errorCode);
            assertEquals("-1", task.result.get("dst_md5"));
        }
    }

    @Test
    public void udpProbeCountsTheEchoes() throws Exception {
        // The server's UDP port echoes each of the three packets, so all three count as received.
        try (CloudConfigServer server = new CloudConfigServer()) {
            BoceTask task = new BoceTask("boce", 1, "boce", new HashMap<>(msg("type", "1", "host", "127.0.0.1",
                    "method", "udp", "port", String.valueOf(server.udpPort()), "count", "3", "v4v6", "v4")));
            task.executeTask();
            assertEquals("3", task.result.get("rece_pkg"));
        }
        // Only tcp and udp appear as valid methods in these tests; "sctp" is rejected as an
        // invalid task parameter.
        BoceTask invalid = new BoceTask("boce", 2, "boce", new HashMap<>(msg("type", "1", "host", "127.0.0.1",
                "method", "sctp", "port", "1")));
        invalid.executeTask();
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), invalid.errorCode);
    }

    @Test
    public void tracertProbesTheLastAllowedHop() {
        // With maxHops 1 toward loopback, the first and only hop is the target itself.
        TracertTask task = new TracertTask("tracert", 1, "tracert", new HashMap<>(msg("type", "1",
                "host", "127.0.0.1", "count", "1", "maxHops", "1", "v4v6", "v4")));
        task.executeTask();
        assertTrue(task.result.get("trace_info"), task.result.get("trace_info").startsWith("1 127.0.0.1 "));
    }

    @Test
    public void autoDnsAsksForTheV6AddressOnV6Networks() throws Exception {
        try (CloudConfigServer server = new CloudConfigServer()) {
            useServer(server);
            // netprottype "6" marks a v6 network, which makes the DNS task query /getip; the log
            // line checked below proves the request was made.
            manager.netprottype = "6";
            manager.randomUrl = "localhost";
            AutoDnsTask task = new AutoDnsTask("dns", 1, "dns", new HashMap<>());
            task.executeTask();
            assertEquals(TaskStatus.DONE.getKey(), task.status);
        }
        boolean asked = false;
        // Any LOG_TAG item containing the getip reply is enough, so the flags are ORed over all
        // items.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ConfigConsts.LOG_TAG)) {
            asked |= item.msg.contains("getip response:127.0.0.1");
        }
        assertTrue(asked);
    }

    @Test
    public void cloudQueryRetriesWithoutAnswerAndFailsOnABadOne() throws Exception {
        // Nothing listens here. Each of the first MAX_EXECUTE_COUNT runs ends in REDO to be
        // retried, and the run after them ends in DISCARD.
        ConfigConsts.RELEASE_CLOUDCONFIG_URL = closedPortUrl() + "/probe_server";
        AutoInitTask task = new AutoInitTask("sdk", 0, "sdk", new HashMap<>());
        for (int run = 0; run < ConfigConsts.MAX_EXECUTE_COUNT; run++) {
            task.executeTask();
            assertEquals(TaskStatus.REDO.getKey(), task.status);
        }
        task.executeTask();
        assertEquals(TaskStatus.DISCARD.getKey(), task.status);

        try (CloudConfigServer server = new CloudConfigServer()) {
            // /getip answers with an address rather than a config, so parsing fails and the task
            // ends FAILED with ERROR_DATA_INIT_PARSE instead of being retried.
            ConfigConsts.RELEASE_CLOUDCONFIG_URL = server.url() + "/getip";
            AutoInitTask parse = new AutoInitTask("sdk", 0, "sdk", new HashMap<>());
            parse.executeTask();
            assertEquals(TaskStatus.FAILED.getKey(), parse.status);
            assertEquals(ErrorCode.ERROR_DATA_INIT_PARSE.getKey(), parse.errorCode);
        }
    }

    @Test
    public void logFileIsZippedAndUploadedThroughTdm() throws Exception {
        // logPath is relative to the external files dir. authCodes ";;code" contains the task's
        // authCode "code", and url "tdm" routes the upload to reportBinary 20014.
        File log = new File(manager.getExFileDir(), "enqlogs/game.log");
        log.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("game log line\n".getBytes("UTF-8"));
        }
        Map<String, String> upload = msg("type", "1", "logPath", "enqlogs/game.log", "authCode", "code",
                "authCodes", ";;code", "url", "tdm", "destName", "game.zip");
        TransferFileTask task = new TransferFileTask("log", 1, "log", upload);
        task.executeTask();
        assertEquals(ErrorCode.SUCCESS.getKey(), task.errorCode);
        assertTrue(reports(), reports().matches("(?s).*reportBinary 20014 game\\.zip \\d+ bytes.*"));
        // The zip is built under enqtask and must be gone once the upload finishes.
        assertFalse(new File(manager.getExFileDir(), "enqtask/game.zip").exists());

        // The same map is reused with a path that climbs out of the log dir, and the task refuses
        // it with ERROR_PRIVATE_FILE.
        upload.put("logPath", "../enqlogs/game.log");
        TransferFileTask outside = new TransferFileTask("log", 2, "log", upload);
        outside.executeTask();
        assertEquals(ErrorCode.ERROR_PRIVATE_FILE.getKey(), outside.errorCode);
    }

    @Test
    public void signalsOpenAndCloseTheSdkLogMode() {
        // SDK_OPEN_LOG creates the debug log file and SDK_CLOSE_LOG deletes it, so the file's
        // existence tracks the mode.
        File debugLog = new File(manager.getExFileDir(), ConfigConsts.DEBUG_LOG_FILE);
        new SignalPipeTask("signal", 1, "signal", msg("type", "1", "signal", ConfigConsts.SDK_OPEN_LOG)).executeTask();
        assertTrue(debugLog.exists());
        new SignalPipeTask("signal", 2, "signal", msg("type", "1", "signal", ConfigConsts.SDK_CLOSE_LOG)).executeTask();
        assertFalse(debugLog.exists());
    }
}
