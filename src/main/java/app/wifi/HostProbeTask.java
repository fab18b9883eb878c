/*
 * Attempts a TCP connection to port 7 on each address in an inclusive integer range, one at a time
 * with a 300 ms timeout, and discards every outcome.
 */
package app.wifi;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class HostProbeTask implements Runnable {
	private int startAddr;
	private int endAddr;

	public HostProbeTask(int start, int end) {
		startAddr = start;
		endAddr = end;
	}

	@Override
	public void run() {
		int addrVal;
		for (addrVal = startAddr; addrVal <= endAddr; ++addrVal) {
			Socket sock = new Socket();

			try {
				sock.setTcpNoDelay(true);
				// The minimal two's-complement bytes come out in big-endian order; a value that
				// needs fewer than four bytes makes getByAddress throw, and that address is
				// skipped.
				byte[] addrBytes = BigInteger.valueOf((long) addrVal).toByteArray();
				InetAddress addr = InetAddress.getByAddress(addrBytes);
				sock.connect(new InetSocketAddress(addr, 7), 300);
			} catch (IOException e) {
				;
			} finally {
				try {
					sock.close();
				} catch (IOException e) {
					;
				}
			}
		}
	}
}
