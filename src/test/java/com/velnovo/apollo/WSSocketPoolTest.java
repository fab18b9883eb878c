package com.velnovo.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * WSSocketPool against a TLS echo server on this machine, its key made by the JDK's keytool. The
 * JDK's own TLS provider runs it (Conscrypt's default trust ignores the JVM's trust-store setting).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WSSocketPoolTest {
    /**
     * One password guards the key store and its private key, and is also given as the trust-store
     * password, since the same file serves both sides.
     */
    private static final String PASSWORD = "changeit";
    private static File sKeyStore;
    private SSLServerSocket mServer;
    /**
     * The trust-store property's value before startEchoServer replaced it, or null when it was
     * unset, so stopEchoServer can restore it.
     */
    private String mTrustStore;

    /**
     * Static and synchronized, so keytool runs at most once per JVM however many tests ask; later
     * calls return the same file.
     */
    private static synchronized File keyStore() throws Exception {
        if (null == sKeyStore) {
            File dir = Files.createTempDirectory("wssocket").toFile();
            File file = new File(dir, "server.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "server", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
            // A keytool failure stops the test here rather than at the later key-store load.
            assertEquals(0, keytool.waitFor());
            sKeyStore = file;
        }
        return sKeyStore;
    }

    @Before
    public void startEchoServer() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // The server needs only key managers; null trust managers and a null random make JSSE use
        // its defaults.
        context.init(kmf.getKeyManagers(), null, null);
        mServer = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // Serves one peer at a time: it echoes each read until the peer closes its side (read
        // gives -1), then accepts the next. Once mServer is closed, accept throws, the catch
        // swallows it and the loop condition ends the thread.
        Thread echo = new Thread(() -> {
            while (!mServer.isClosed()) {
                try (Socket peer = mServer.accept()) {
                    InputStream in = peer.getInputStream();
                    OutputStream out = peer.getOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        // Flushing each chunk sends the echo at once instead of waiting for more
                        // input.
                        out.flush();
                    }
                } catch (Exception closed) {
                    // the peer left or the test closed the server
                }
            }
        });
        // A daemon thread blocked in accept or read cannot keep the JVM alive after the tests.
        echo.setDaemon(true);
        echo.start();
        // the pool's default trust managers read the trust store the JVM is given
        mTrustStore = System.setProperty("javax.net.ssl.trustStore", keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
    }

    @After
    public void stopEchoServer() throws Exception {
        mServer.close();
        if (null == mTrustStore) {
            System.clearProperty("javax.net.ssl.trustStore");
        } else {
            System.setProperty("javax.net.ssl.trustStore", mTrustStore);
        }
        // The password property is cleared rather than restored, whatever it held before.
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    /**
     * Polls recv every 10 ms for up to 5 s while it returns 0. A positive result gives that many
     * bytes. A negative one comes back as a one-byte array holding the code, so recv giving -33
     * yields {-33}. Reaching the deadline yields {0}.
     */
    private static byte[] receive(WSSocketPool pool, int cid, int size) throws Exception {
        byte[] buffer = new byte[size];
        long deadline = System.currentTimeMillis() + 5000;
        int length = 0;
        while (0 == length && System.currentTimeMillis() < deadline) {
            length = pool.recv(cid, buffer);
            Thread.sleep(10);
        }
        return length <= 0 ? new byte[] {(byte) length} : java.util.Arrays.copyOf(buffer, length);
    }

    /** The engine's part: connect an id, send, read the answer back, close. */
    @Test
    public void echoesOverTls() throws Exception {
        WSSocketPool pool = new WSSocketPool();
        assertEquals(0, pool.connect(1, "127.0.0.1", mServer.getLocalPort()));
        byte[] hello = "hello".getBytes(StandardCharsets.UTF_8);
        assertEquals(hello.length, pool.send(1, hello));
        assertEquals("hello", new String(receive(pool, 1, 1024), StandardCharsets.UTF_8));
        assertEquals(0, pool.close(1));
    }

    @Test
    public void errorsComeBackAsCodes() throws Exception {
        WSSocketPool pool = new WSSocketPool();
        // Id 9 was never connected, so send, recv and close each give -21.
        assertEquals(-21, pool.send(9, new byte[1]));
        assertEquals(-21, pool.recv(9, new byte[1]));
        assertEquals(-21, pool.close(9));
        int closedPort;
        // Binding port 0 and closing at once leaves a port with most likely no listener, so the
        // connect is refused and gives -12.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(-12, pool.connect(2, "127.0.0.1", closedPort));

        assertEquals(0, pool.connect(3, "127.0.0.1", mServer.getLocalPort()));
        assertEquals(6, pool.send(3, "abcdef".getBytes(StandardCharsets.UTF_8)));
        // a queued chunk larger than the caller's buffer is refused
        assertEquals(-33, receive(pool, 3, 2)[0]);
        pool.close(3);
    }

    @Test
    public void untrustedServerIsRefused() throws Exception {
        // With no trust-store property, the JDK's default trust uses its bundled CA certificates,
        // which do not hold this self-signed one.
        System.clearProperty("javax.net.ssl.trustStore");
        WSSocketPool pool = new WSSocketPool();
        // connect still gives 0 with an untrusted server; the failure reaches the caller only at
        // the first send, as -22.
        assertEquals(0, pool.connect(4, "127.0.0.1", mServer.getLocalPort()));
        assertTrue(pool.send(4, new byte[] {1}) == -22);
    }
}
