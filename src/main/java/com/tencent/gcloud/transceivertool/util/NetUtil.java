/*
 * Gathers facts about the device's network and runs echo probes against a host. getNetworkState
 * and getNetworkProtocol describe the active link and the IP families in use, and getIPByLocalDns
 * resolves a name. The two send methods time a connection and then count request-and-answer
 * rounds, giving each time as a millisecond string built by millis. The lookup and probe methods
 * catch failures raised while talking to the network, log them and return what they collected so
 * far. Probes block the calling thread for up to MAX_SOCKTIME per TCP connect and per read.
 */
package com.tencent.gcloud.transceivertool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;

/**
 * Network facts and the TCP/UDP probes of BoceTask.
 */
public final class NetUtil {
    private NetUtil() {}

    /** The active network: "wifi", "mobile" or "other", "none" without one. */
    public static String getNetworkState(Context context) {
        // A null context or a missing service falls through to "none" instead of throwing.
        ConnectivityManager manager = null == context ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null == manager ? null : manager.getActiveNetworkInfo();
        if (null == info || !info.isConnected()) {
            return "none";
        }
        // getType is the legacy connection type; any type other than wifi and mobile, such as
        // ethernet, reports "other".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    /** "4" and/or "6" for each IP family a non-loopback interface holds a routable address of. */
    public static String getNetworkProtocol() {
        boolean v4 = false;
        boolean v6 = false;
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress() || address.isLinkLocalAddress()) {
                        continue;
                    }
                    v4 |= address instanceof Inet4Address;
                    v6 |= address instanceof Inet6Address;
                }
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[NetUtil.getNetworkProtocol] " + e);
        }
        // The result is "", "4", "6" or "46"; an exception part-way through keeps the families
        // already found.
        return (v4 ? "4" : "") + (v6 ? "6" : "");
    }

    /** The host's addresses from the system resolver; empty when it does not resolve. */
    public static ArrayList<String> getIPByLocalDns(String host) {
        ArrayList<String> ips = new ArrayList<>();
        try {
            // getAllByName also accepts a literal IP, which comes back unchanged as the single
            // entry.
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.add(address.getHostAddress());
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[NetUtil.getIPByLocalDns] " + host + ": " + e);
        }
        return ips;
    }

    /**
     * Sends content count times over one TCP connection, each time waiting for the echo.
     * @return the connect time in ms, then "send;recv" in ms per round ("0" recv: no answer); empty
     * when the connection fails
     */
    public static ArrayList<String> sendTCPClient(String ip, String port, int count, String content) {
        ArrayList<String> rounds = new ArrayList<>();
        // content must not be null, since this runs outside the try; its UTF-8 length sets how
        // many bytes each round waits to read back.
        byte[] payload = content.getBytes(StandardCharsets.UTF_8);
        try (Socket socket = new Socket()) {
            long begin = System.nanoTime();
            socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), ConfigConsts.MAX_SOCKTIME);
            // The first entry is the connect time, so a list of size count + 1 means every round
            // ran; a failure part-way through leaves fewer entries.
            rounds.add(millis(begin));
            socket.setSoTimeout(ConfigConsts.MAX_SOCKTIME);
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            // Each round reads back exactly payload.length bytes whatever they contain; they are
            // not compared with what was sent.
            byte[] buffer = new byte[payload.length];
            for (int i = 0; i < count; i++) {
                long sendBegin = System.nanoTime();
                out.write(payload);
                out.flush();
                String send = millis(sendBegin);
                String recv = "0";
                try {
                    int read = 0;
                    // Partial reads are gathered until the buffer is full; end of stream (n < 0)
                    // stops the loop early, and the round then records "0".
                    while (read < buffer.length) {
                        int n = in.read(buffer, read, buffer.length - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                    // recv is measured from sendBegin, so it includes the send time: send "0.120"
                    // with recv "35.400" means the answer arrived 35.4 ms after writing began.
                    recv = read == buffer.length ? millis(sendBegin) : "0";
                } catch (java.net.SocketTimeoutException e) {
                    recv = "0";
                }
                rounds.add(send + ";" + recv);
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[NetUtil.sendTCPClient] " + ip + ":" + port + " " + e);
        }
        return rounds;
    }

    /**
     * Sends content count times as UDP datagrams, each time waiting for the answer.
     * @return as sendTCPClient, the connect time being the socket's set-up
     */
    public static ArrayList<String> sendUDPClient(String ip, String port, int count, String content) {
        ArrayList<String> rounds = new ArrayList<>();
        byte[] payload = content.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            long begin = System.nanoTime();
            // Connecting a datagram socket sends nothing; it only fixes the peer, so this time is
            // local set-up, and afterwards the socket receives only packets from that peer.
            socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)));
            rounds.add(millis(begin));
            socket.setSoTimeout(ConfigConsts.MAX_SOCKTIME);
            for (int i = 0; i < count; i++) {
                long sendBegin = System.nanoTime();
                socket.send(new DatagramPacket(payload, payload.length));
                String send = millis(sendBegin);
                String recv;
                try {
                    // Any datagram from the peer counts as the answer; its content is not checked,
                    // and anything past 2048 bytes is cut off.
                    socket.receive(new DatagramPacket(new byte[2048], 2048));
                    recv = millis(sendBegin);
                } catch (java.net.SocketTimeoutException e) {
                    recv = "0";
                }
                rounds.add(send + ";" + recv);
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[NetUtil.sendUDPClient] " + ip + ":" + port + " " + e);
        }
        return rounds;
    }

    /** Milliseconds since begin, with microseconds, never "0" for a done step. */
    private static String millis(long begin) {
        // Nanoseconds are cut to whole microseconds, raised to at least 1, then shown as
        // milliseconds with three decimals: 1,234,567 ns gives "1.234", and 400 ns gives "0.001".
        // A timed step therefore never reads "0", the value the probes keep for no answer.
        return String.format(Locale.US, "%.3f", Math.max(1, (System.nanoTime() - begin) / 1000) / 1000.0);
    }
}
