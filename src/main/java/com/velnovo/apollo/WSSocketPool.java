/*
 * Manages TLS connections keyed by caller-chosen integer ids, returning integer status codes
 * instead of throwing. connect builds a socket factory from a fresh TLS context, opens the socket
 * with host-name checking, wraps it in a WSSocket whose reader thread starts at once, and only
 * then stores it under the id. send, recv and close look the id up and return -21 when it is
 * unknown. Other codes show where a step failed: -11 to -13 during connect, -22 on a write error,
 * -23 on a close error or interrupted receive, and -33 when the caller's buffer is too small. On
 * success, send returns the byte count, recv returns the count or 0 when nothing is queued, and
 * close and connect return 0.
 */
package com.velnovo.apollo;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.HashMap;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class WSSocketPool {
    private static String LOGTAG = "WSSocketPool";
    /**
     * Reusing a cid in connect replaces the stored entry without closing the previous socket.
     */
    private HashMap< Integer, WSSocket> mSockets = new HashMap<>();

    public WSSocketPool() {
    }

    public int close(int cid) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("close  cid:").append(cid);
        // The entry stays in the map after closing, so send and recv still find this cid.
        WSSocket socket = mSockets.get(cid);
        if (socket == null) {
            return -21;
        }
        try {
            socket.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return -23;
        }
        return 0;
    }

    public int connect(int cid, String host, int port) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("connect  cid:").append(cid).append(" host:").append(host.toString()).append(" port:").append(port);
        SocketFactory scf;
        try {
            scf = this.getSocketFactory();
        }
        catch (CertificateException | IOException ex) {
            ex.printStackTrace();
            return -11;
        }

        SSLSocket socket;
        try {
            // createSocket connects to host:port; the TLS handshake itself runs on the first read
            // or write.
            socket = (SSLSocket) scf.createSocket(host, port);
            SSLParameters sslParams = socket.getSSLParameters();
            // "HTTPS" identification makes the handshake also check that the server certificate
            // matches host.
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(sslParams);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return -12;
        }

        WSSocket wsSocket = new WSSocket();
        try {
            // On failure the raw socket is closed here, so no open socket is left behind.
            wsSocket.init(socket);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            try {
                socket.close();
            }
            catch (IOException closeEx) {
                closeEx.printStackTrace();
            }
            return -13;
        }

        // The socket is registered only once init has succeeded and its reader thread is running.
        mSockets.put(cid, wsSocket);
        return 0;
    }

    public SSLSocketFactory getSocketFactory() throws CertificateException, IOException {
        SSLContext _sslContext = null;
        try {
            // A new context is built on every call; the method returns null if it cannot be
            // created or initialised.
            _sslContext = SSLContext.getInstance("TLS");
            // default trust managers validate the server's certificate chain
            _sslContext.init(null, null, new SecureRandom());
        }
        catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        catch (KeyManagementException ex) {
            ex.printStackTrace();
        }
        return _sslContext != null ? _sslContext.getSocketFactory() : null;
    }

    public int recv(int cid, byte[] pBuffer) {
        WSSocket socket = mSockets.get(cid);
        if (socket == null) {
            return -21;
        }

        try {
            byte[] buff = socket.read();
            int recvlen = 0;
            if (buff != null) {
                // A queued chunk longer than pBuffer gives -33, e.g. a 1024-byte chunk into a
                // 512-byte buffer.
                if (pBuffer.length < buff.length) {
                    return -33;
                }

                System.arraycopy(buff, 0, pBuffer, 0, buff.length);
                recvlen = buff.length;
            }
            // recvlen stays 0 when no chunk was queued, so 0 means no data yet rather than an
            // error.
            return recvlen;
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        // Reached only when the queue take was interrupted.
        return -23;
    }

    public int send(int cid, byte[] sendBuffer) {
        WSSocket socket = mSockets.get(cid);
        if (socket == null) {
            return -21;
        }
        try {
            socket.writeBytes(sendBuffer);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return -22;
        }

        // write either sends the whole array or throws, so the full length is reported.
        return sendBuffer.length;
    }
}
