package cloudconfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the network diagnosis's cloud-config server (a server that commands devices) and the
 * probe targets it names, all on 127.0.0.1 and free ports:
 * POST /probe_server hands out the queued tasks once, with the asker's address as "ip";
 * GET /probe_redis?domain=... and GET /getip answer the asker's address (this machine is its own
 * resolver); /probe_file serves 1024 numbered bytes, honouring Range with 206; and a TCP and a UDP
 * echo port answer the TCP/UDP probes. Tasks may target this machine only.
 */
public final class CloudConfigServer implements AutoCloseable {
    private static final List<String> LOOPBACK = Arrays.asList("127.0.0.1", "localhost");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d+)");

    private final HttpServer mHttp;
    private final ServerSocket mTcpEcho;
    private final DatagramSocket mUdpEcho;
    private JSONArray mTasks = new JSONArray();
    private long mNextTaskId = 1;

    public CloudConfigServer() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        mHttp = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        mHttp.createContext("/probe_server", this::handleTasks);
        mHttp.createContext("/probe_redis", this::handleAddress);
        mHttp.createContext("/getip", this::handleAddress);
        mHttp.createContext("/probe_file", this::handleFile);
        mHttp.start();
        mTcpEcho = new ServerSocket(0, 10, loopback);
        mUdpEcho = new DatagramSocket(0, loopback);
        daemon(this::tcpEcho);
        daemon(this::udpEcho);
    }

    /** Base URL of the HTTP paths, e.g. http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public int tcpPort() {
        return mTcpEcho.getLocalPort();
    }

    public int udpPort() {
        return mUdpEcho.getLocalPort();
    }

    /** Queues a task for the next query; its "host" or http(s) "url" must name this machine. */
    public synchronized long addTask(String name, Map<String, String> msg) throws IOException {
        String host = String.valueOf(msg.get("url")).matches("https?://.*") ? new URL(msg.get("url")).getHost() : msg.get("host");
        if (null != host && !LOOPBACK.contains(host)) {
            throw new IllegalArgumentException("task target is not this machine: " + host);
        }
        long taskId = mNextTaskId++;
        try {
            mTasks.put(new JSONObject().put("taskID", taskId).put("name", name).put("msg", new JSONObject(msg)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return taskId;
    }

    private void handleTasks(HttpExchange exchange) throws IOException {
        String request = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JSONArray tasks;
        synchronized (this) {
            tasks = mTasks;
            mTasks = new JSONArray();
        }
        JSONObject answer = new JSONObject();
        try {
            boolean valid = new JSONObject(request).optString("appid").length() > 0;
            answer.put("code", valid ? 0 : 1)
                    .put("message", valid ? "ok" : "appid missing")
                    .put("ip", exchange.getRemoteAddress().getAddress().getHostAddress())
                    .put("task", valid ? tasks : new JSONArray());
        } catch (JSONException e) {
            send(exchange, 400, e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void handleAddress(HttpExchange exchange) throws IOException {
        send(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8));
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        readAll(exchange.getRequestBody());
        byte[] file = new byte[1024];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) i;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = null == range ? null : RANGE.matcher(range);
        if (null == matcher || !matcher.matches()) {
            send(exchange, 200, file);
            return;
        }
        int start = Integer.parseInt(matcher.group(1));
        int end = Math.min(Integer.parseInt(matcher.group(2)), file.length - 1);
        if (start > end) {
            send(exchange, 416, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        send(exchange, 206, Arrays.copyOfRange(file, start, end + 1));
    }

    private void tcpEcho() {
        while (!mTcpEcho.isClosed()) {
            try {
                Socket socket = mTcpEcho.accept();
                daemon(() -> {
                    try (Socket peer = socket) {
                        InputStream in = peer.getInputStream();
                        OutputStream out = peer.getOutputStream();
                        byte[] buffer = new byte[1024];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    } catch (IOException ignored) {
                    }
                });
            } catch (IOException ignored) {
            }
        }
    }

    private void udpEcho() {
        byte[] buffer = new byte[2048];
        while (!mUdpEcho.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                mUdpEcho.receive(packet);
                mUdpEcho.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
            } catch (IOException ignored) {
            }
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "cloudconfig");
        thread.setDaemon(true);
        thread.start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, 0 == body.length ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        mHttp.stop(0);
        try {
            mTcpEcho.close();
        } catch (IOException ignored) {
        }
        mUdpEcho.close();
    }
}
