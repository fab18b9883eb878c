package msdkaccount;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account service of com.tencent.gcloud.msdk (a sign-in service, not rebuilt), on
 * 127.0.0.1. It keeps Passport accounts in memory and answers JSON {"ret":0,...} or {"ret":code,"msg":...}:
 * POST /auth/channel {channel,pluginData} gives the openid of that channel's credentials;
 * POST /auth/passport {type login|register, account, password, verifyCode} signs in or registers;
 * POST /account/verifycode {account} "sends" a code (printed, and kept for verifyCode());
 * POST /account/resetpassword {account, password, verifyCode}; GET /twitter/login is a page that
 * answers a Twitter web sign-in through TwitterWebLogin.onResult. Run: java msdkaccount.MSDKAccountServer [port].
 */
public class MSDKAccountServer {
    private final HttpServer server;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public MSDKAccountServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to the account (what the user would read in the mail or SMS). */
    public String verifyCode(String account) {
        return codes.get(account);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        String type = "application/json";
        try {
            if (path.equals("/twitter/login")) {
                type = "text/html";
                String answer = new JSONObject().put("oauth_token", token()).put("oauth_token_secret", token())
                        .put("user_id", String.valueOf(1000 + random.nextInt(9000))).put("screen_name", "player").toString();
                out = ("<html><head><title>Twitter sign-in</title></head><body><button onclick='TwitterWebLogin.onResult("
                        + JSONObject.quote(answer) + ")'>Sign in</button></body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                out = answer(path, new JSONObject(read(exchange.getRequestBody()))).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            out = ("{\"ret\":400,\"msg\":" + JSONObject.quote("bad request: " + e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws Exception {
        String account = request.optString("account");
        switch (path) {
            case "/auth/channel":
                if (request.optString("pluginData").isEmpty()) return refuse(11, "no channel credentials");
                return signedIn(request.getString("channel") + ":" + request.getString("pluginData"));
            case "/account/verifycode":
                if (account.isEmpty()) return refuse(11, "no account");
                String code = String.valueOf(100000 + random.nextInt(900000));
                codes.put(account, code);
                System.out.println("MSDKAccountServer: verification code for " + account + " is " + code);
                return new JSONObject().put("ret", 0).put("msg", "verification code sent");
            case "/account/resetpassword":
                if (!passwords.containsKey(account)) return refuse(1002, "no such account");
                if (!codeMatches(account, request)) return refuse(1003, "wrong verification code");
                passwords.put(account, request.getString("password"));
                return new JSONObject().put("ret", 0).put("msg", "password reset");
            case "/auth/passport":
                if ("register".equals(request.optString("type"))) {
                    if (passwords.containsKey(account)) return refuse(1001, "account exists");
                    if (!codeMatches(account, request)) return refuse(1003, "wrong verification code");
                    passwords.put(account, request.getString("password"));
                } else if (!request.optString("password").equals(passwords.get(account))) {
                    return refuse(1004, "wrong account or password");
                }
                return signedIn("Passport:" + account);
            default:
                return refuse(404, "no such path " + path);
        }
    }

    private boolean codeMatches(String account, JSONObject request) {
        String code = codes.get(account);
        return code != null && code.equals(String.valueOf(request.opt("verifyCode"))) && codes.remove(account) != null;
    }

    private JSONObject signedIn(String identity) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(identity.getBytes(StandardCharsets.UTF_8));
        StringBuilder openid = new StringBuilder();
        for (int i = 0; i < 8; i++) openid.append(String.format("%02x", digest[i]));
        return new JSONObject().put("ret", 0).put("msg", "success").put("openid", openid.toString()).put("token", token());
    }

    private static JSONObject refuse(int ret, String msg) throws Exception {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.size() == 0 ? "{}" : bytes.toString("UTF-8");
    }

    public static void main(String[] args) throws Exception {
        MSDKAccountServer server = new MSDKAccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 18733);
        System.out.println("MSDKAccountServer on 127.0.0.1:" + server.port());
    }
}
