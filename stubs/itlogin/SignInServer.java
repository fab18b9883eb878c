package itlogin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the employee sign-in service (a sign-in service cannot be had): the code's fixed
 * URLs https://sso.example/get_ckey and https://api.example/api/user/keepalive.php reach it on
 * 127.0.0.1:443 through stubs/hosts. It serves TLS with the key store named by -Dstubs.tls.keystore
 * (made by keytool during the build for both host names); the tests and the start make HTTPS trust
 * it with the socket factory ensureStarted returns.
 * get_ckey trades a sign-in code for a new key bound to the app and device; keepalive accepts only
 * a key it issued for the same app and device. Answers: {status_id, msg, key, device_id}.
 */
public final class SignInServer {

    public static final int PORT = 443;
    private static SSLSocketFactory trusting;
    private final Map<String, String> keys = new HashMap<>();
    private final Map<String, Integer> devices = new HashMap<>();

    /** Starts the server once for this JVM; answers a socket factory that trusts it. */
    public static synchronized SSLSocketFactory ensureStarted() throws Exception {
        if (trusting != null) {
            return trusting;
        }
        String path = System.getProperty("stubs.tls.keystore");
        char[] password = System.getProperty("stubs.tls.password", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        SignInServer service = new SignInServer();
        https.createContext("/get_ckey", service::getCkey);
        https.createContext("/api/user/keepalive.php", service::keepAlive);
        https.start();
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trust.getTrustManagers(), null);
        trusting = client.getSocketFactory();
        return trusting;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8")) {
            for (String pair : scanner.useDelimiter("\\A").hasNext() ? scanner.next().split("&") : new String[0]) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return form;
    }

    private synchronized void getCkey(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String client = form.getOrDefault("appid", "") + "/" + form.getOrDefault("device_id", "");
        if (form.getOrDefault("appid", "").isEmpty()) {
            answer(exchange, 1001, "system key missing, check manifest.xml", "", 0);
        } else if (form.getOrDefault("token", "").isEmpty()) {
            answer(exchange, 1002, "params not complete", "", 0);
        } else {
            String key = UUID.randomUUID().toString();
            keys.put(key, client);
            devices.putIfAbsent(client, devices.size() + 1);
            answer(exchange, 0, "", key, devices.get(client));
        }
    }

    private synchronized void keepAlive(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String client = form.getOrDefault("appid", "") + "/" + form.getOrDefault("device_id", "");
        if (client.equals(keys.get(form.getOrDefault("token", "")))) {
            answer(exchange, 0, "", "", devices.get(client));
        } else {
            answer(exchange, 1003, "key expired or not found, please relogin", "", 0);
        }
    }

    private static void answer(HttpExchange exchange, int status, String msg, String key, int device) throws IOException {
        byte[] body;
        try {
            body = new JSONObject().put("status_id", status).put("msg", msg).put("key", key).put("device_id", device)
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
