/*
 * Declares an empty abstract type that has no fields, constructors or methods.
 */
package com.velnovo.apollo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLSocket;

public class WSSocket implements Runnable {
    private DataOutputStream outputStream;
    private DataInputStream inputStream;
    /**
     * Capacity 128 chunks; once full, put in run blocks the reader thread until read drains an
     * entry.
     */
    private LinkedBlockingQueue<byte[]> msgQueue = new LinkedBlockingQueue<>(128);

    private static String LOGTAG = "WSSocket";

    private SSLSocket socket;

    public WSSocket() {
    }

    public void close() throws IOException {
        socket.close();
    }

    public void init(SSLSocket csocket) throws IOException {
        socket = csocket;
        // The 500 ms timeout makes the blocking read in run wake up periodically; the timeout
        // exception is swallowed and the loop simply reads again.
        socket.setSoTimeout(500);
        outputStream = new DataOutputStream(socket.getOutputStream());
        inputStream = new DataInputStream(socket.getInputStream());
        // The thread starts only after both streams are set, because run returns at once if
        // inputStream is still null.
        new Thread(this).start();
    }

    /**
     * Returns null before init or when nothing is queued, otherwise the oldest chunk; chunk
     * boundaries follow the socket reads, not any message framing.
     */
    public final byte[] read() throws InterruptedException {
        if (inputStream == null) {
            return null;
        }

        if (msgQueue.size() == 0) {
            return null;
        }

        return msgQueue.take();
    }

    @Override
    public void run() {
        if (inputStream == null) {
            return;
        }
        while (true) {
            try {
                // A fresh buffer each pass lets the queued copy be trimmed to the bytes read, e.g.
                // 300 bytes read yields a 300-byte array.
                byte readBuf[] = new byte[1024];
                int readc = 0;
                    readc = inputStream.read(readBuf);
                if (readc < 0) {
                    // end of stream: the peer closed the connection
                    break;
                }
                if (readc > 0) {
                    msgQueue.put(Arrays.copyOfRange(readBuf, 0, readc));
                }
            }
            catch (java.net.SocketTimeoutException ex) {

            }
            catch (InterruptedException ex) {

            }
            catch (IOException ex) {
                // Any other I/O error, including the socket being closed through close, ends the
                // loop and the thread.
                break;
            }
        }
    }

    /**
     * Writes the whole array at once; does nothing if init has not run.
     */
    public final void writeBytes(byte[] data) throws IOException {
        if (outputStream == null) {
            return;
        }
        outputStream.write(data, 0, data.length);
    }
}
