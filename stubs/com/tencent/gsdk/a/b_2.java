/*
 * Records a game's calls to a quality-monitoring API and times round trips to its server. The
 * init, user-name and custom-parameter overloads fill one insertion-ordered session map, which the
 * no-argument overload that ends the session reports as its result data before clearing the server
 * address. Starting stores address and token under the class lock, then sends the token once over
 * UDP and waits for any reply within a timeout from the registered config (1000 ms by default),
 * giving elapsed milliseconds or -1. The init, session, event and probe calls each pass through
 * one helper that logs them and, if an observer is set, hands it a record of the call.
 */
package com.tencent.gsdk.a;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.tencent.gsdk.utils.h.c_2;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game engine's quality SDK facade (outside code, not served; kept under the short
 * names the code calls). It keeps the session the game opens, probes the game server over UDP for
 * the round trip, writes each call through the SDK's log and hands it to the monitor observer; a
 * started session's probe result is logged as an "[Rsp]ip_port_rttMs" line.
 */
public final class b_2 {
    private static final String TAG = "GSDK";
    private static volatile d_2 sObserver;
    private static com.tencent.gsdk.utils.d.a_2 sConfig;
    private static final Map<String, String> sSession = new LinkedHashMap<>();
    private static String sIp;
    private static int sPort = -1;
    private static String sToken = "";

    private b_2() {}

    public static void a(c_2 logNode) {
        com.tencent.gsdk.utils.a_2.setNode(logNode);
    }

    public static void a(com.tencent.gsdk.utils.d.a_2 configProvider) {
        sConfig = configProvider;
    }

    public static void a(d_2 observer) {
        sObserver = observer;
    }

    public static void a(com.tencent.gsdk.utils.a_2.a_3 logObserver) {
        com.tencent.gsdk.utils.a_2.setObserver(logObserver);
    }

    /** init with a report channel. */
    public static synchronized void a(Context context, String appId, boolean debug, int channel, int reportChannel) {
        com.tencent.gsdk.utils.a_2.setDebug(debug);
        sSession.clear();
        sSession.put("appId", appId);
        sSession.put("channel", String.valueOf(channel));
        sSession.put("reportChannel", String.valueOf(reportChannel));
        call(true, "init", appId + "," + channel + "," + reportChannel, null != context && null != appId && !appId.isEmpty(), "");
    }

    /** init reporting through the SDK's own beacon channel. */
    public static void a(Context context, String appId, boolean debug, int channel) {
        a(context, appId, debug, channel, 0x01);
    }

    public static synchronized void a(int openIdType, String openIdName) {
        sSession.put("userName", openIdType + ":" + openIdName);
        call(true, "setUserName", openIdType + "," + openIdName, true, "");
    }

    public static synchronized void a(int openIdType, String openIdName, String testKey) {
        sSession.put("userName", openIdType + ":" + openIdName);
        sSession.put("testKey", testKey);
        call(true, "setUserNameWithQuality", openIdType + "," + openIdName + "," + testKey, true, "");
    }

    /** start: the session's server. */
    public static void a(String ip, String port, String token) {
        a(ip, port, token, "", "", "");
    }

    /** start with the quality tags. */
    public static void a(String ip, String port, String token, String rspBytesTag, String reqBytesTag, String udpHeadSize) {
        synchronized (b_2.class) {
            sIp = ip;
            sToken = null == token ? "" : token;
            try {
                sPort = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                sPort = -1;
            }
            sSession.put("tags", rspBytesTag + "," + reqBytesTag + "," + udpHeadSize);
        }
        long rtt = probe();
        call(false, "start", ip + "," + port, rtt >= 0, String.valueOf(rtt));
        com.tencent.gsdk.utils.a_2.a("[Rsp]" + ip + "_" + port + "_" + rtt);
    }

    /** end: closes the session and writes its summary. */
    public static synchronized void a() {
        call(true, "end", "", null != sIp, sSession.toString());
        sIp = null;
        sPort = -1;
    }

    public static void a(int op, boolean sync, String fenceKey, boolean asyncRqt, boolean asyncBcn) {
        call(sync, "setEvent", op + "," + fenceKey + "," + asyncRqt + "," + asyncBcn, true, "");
    }

    public static void a(int eventId, int paySource, boolean asyncRqt, String payMsg) {
        call(!asyncRqt, "setPayEvent", eventId + "," + paySource + "," + payMsg, true, "");
    }

    public static void a(String fenceKey, String eventName) {
        call(true, "reportEvent", fenceKey + "," + eventName, null != eventName && !eventName.isEmpty(), "");
    }

    public static void a(String key, Map<String, String> params) {
        call(true, "reportEvent", key + "," + params, null != params, "");
    }

    /** addCustomParamsInLogin. */
    public static synchronized void a(Map<String, String> params) {
        sSession.putAll(params);
        call(true, "addCustomParamsInLogin", params.toString(), true, "");
    }

    /** addCustomParamsInGame. */
    public static synchronized void b(Map<String, String> params) {
        sSession.putAll(params);
        call(true, "addCustomParamsInGame", params.toString(), true, "");
    }

    /** addCustomParamsInLogin. */
    public static synchronized void b(String value) {
        sSession.put("loginParams", value);
        call(true, "addCustomParamsInLogin", value, true, "");
    }

    /** addCustomParamsInGame. */
    public static synchronized void c(String value) {
        sSession.put("gameParams", value);
        call(true, "addCustomParamsInGame", value, true, "");
    }

    /** detectInTimeout: probes the session's server once and reports the outcome. */
    public static void b() {
        long rtt = probe();
        call(false, "detectInTimeout", "", rtt >= 0, String.valueOf(rtt));
    }

    /** detectUdpSpeed: the round trip to the session's server in ms, -1 when it does not answer. */
    public static String c() {
        String rtt = String.valueOf(probe());
        call(true, "detectUdpSpeed", "", !"-1".equals(rtt), rtt);
        return rtt;
    }

    /** The battery level in percent, -1 when the system does not tell it. */
    public static int a(Context context) {
        Intent battery = null == context ? null
                : context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = null == battery ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = null == battery ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    private static long probe() {
        String ip;
        int port;
        byte[] token;
        synchronized (b_2.class) {
            ip = sIp;
            port = sPort;
            token = sToken.getBytes(StandardCharsets.UTF_8);
        }
        if (null == ip || port <= 0) {
            return -1;
        }
        int timeout = null == sConfig ? 1000 : sConfig.getInt("GSDK.UdpTimeoutMs", 1000);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            long begin = System.nanoTime();
            socket.send(new DatagramPacket(token, token.length, new InetSocketAddress(ip, port)));
            socket.receive(new DatagramPacket(new byte[512], 512));
            return (System.nanoTime() - begin) / 1000000;
        } catch (Exception e) {
            com.tencent.gsdk.utils.a_2.a("udp probe to " + ip + ":" + port + " failed: " + e);
            return -1;
        }
    }

    private static void call(boolean sync, String method, String params, boolean ok, String data) {
        com.tencent.gsdk.utils.a_2.a(TAG + "." + method + "(" + params + ") -> " + ok);
        d_2 observer = sObserver;
        if (null != observer) {
            a_2 info = new a_2();
            info.b = sync;
            info.c = method;
            info.d = params;
            info.e = ok;
            info.f = data;
            observer.onEvent(info);
        }
    }
}
