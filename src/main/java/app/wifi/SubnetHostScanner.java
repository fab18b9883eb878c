/*
 * Probes every address of a subnet from several threads, then reads the kernel neighbor table and
 * posts the number of usable entries to native code. scan checks that the table can be reached and
 * splits the host range into per-thread HostProbeTask batches. It waits up to two minutes for them
 * and only then calls readArpTable, so the table is read after the connection attempts.
 */
package app.wifi;

import android.os.Build;
import android.util.Pair;

import com.perfsight.gpm.jni.GPMNativeHelper;
import com.perfsight.gpm.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SubnetHostScanner {
	private int baseAddress;
	private int prefixLength;

	public SubnetHostScanner(int baseAddress, int prefixLength) {
		this.baseAddress = baseAddress;
		this.prefixLength = prefixLength;
	}

	/**
	 * Collects (IP, MAC) pairs from `ip neighbor` on API 29 and above, or from /proc/net/arp below
	 * it, but only their count leaves the method. A non-zero exit or any exception ends it without
	 * posting.
	 */
	private void readArpTable() {
		List arpTable = new ArrayList();
		BufferedReader br = null;

		try {
			if (Build.VERSION.SDK_INT >= 29) {
				Process arpProcess = Runtime.getRuntime().exec("ip neighbor");
				arpProcess.waitFor();
				if (arpProcess.exitValue() != 0) {
					return;
				}
				br = new BufferedReader(new InputStreamReader(arpProcess.getInputStream(), "UTF-8"));
				while (true) {
					String line = br.readLine();
					if (line == null) {
						break;
					}

					String[] parts = line.split("\\s+");
					// Lines with five or fewer fields are skipped because the MAC is read from
					// index 4 and the state from the last field.
					if (parts.length <= 4) {
						continue;
					}
					String ip = parts[0];

					InetAddress address = InetAddress.getByName(ip);
					if (address.isLinkLocalAddress() || address.isLoopbackAddress()) continue;

					String mac = parts[4];
					String state = parts[parts.length - 1];

					if ("FAILED".equals(state) || "INCOMPLETE".equals(state))continue;

					arpTable.add(new Pair(ip, mac));
				}
			} else {
				br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/net/arp"), "UTF-8"));
				// skip the header line
				br.readLine();
				while (true) {
					String line = br.readLine();
					if (line == null) {
						break;
					}

					String[] parts = line.split("\\s+");
					String ip = parts[0];
					String flag = parts[2];
					String mac = parts[3];

					if ("0x0".equals(flag) || "00:00:00:00:00:00".equals(mac)) continue;

					arpTable.add(new Pair(ip, mac));
				}
			}

			Log.debug("Wifi GetScanResult " + arpTable.size());

			GPMNativeHelper.postWifiHosts(arpTable.size());
		} catch (Exception e) {
			if (br == null) {
			} else {
				try {
					br.close();
				} catch (IOException ex) {
				}
			}
			return;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	public void scan() {
		Log.debug("wifi info, begin scan host");

		// On API 29 and above the check only runs `ip neighbor` to see that it exits with status
		// zero. An IOException or interruption is logged and the scan still goes on.
		if (Build.VERSION.SDK_INT >= 29) {
			try {
				Process arpProcess = Runtime.getRuntime().exec("ip neighbor");
				arpProcess.waitFor();
				arpProcess.destroy();
				if (arpProcess.exitValue() != 0) {
					Log.warn("Unable to access ARP entries");
					return;
				}
			} catch (IOException | InterruptedException e) {
				Log.error(e.getMessage());
			}
		} else {
			File arpFile = new File("/proc/net/arp");
			if (!arpFile.exists()) {
				Log.warn("Unable to find ARP table");
				return;
			}
			if (!arpFile.canRead()) {
				Log.warn("Unable to find ARP table");
			}
		}


		int hostBits = 32 - prefixLength;
		int hosts = (int) Math.pow(2.0D, (double) hostBits) - 2;
		int netmask = -1 >> 32 - prefixLength << 32 - prefixLength;
		int start = (baseAddress & netmask) + 1;
		ExecutorService taskExecutor = Executors.newCachedThreadPool();
		int threadCount = hostBits;
		// There is one thread per host bit. For prefix 24, hosts is 254, giving eight threads and
		// a batch of 32. The first batch ends at start + 30, covering .1 to .31, and the seven
		// later batches take 32 each, ending at .255.
		int batchSize = (int) Math.ceil((double) hosts / (double) threadCount);
		int end = start + batchSize - 2;

		for (int i = 0; i < threadCount; ++i) {
			taskExecutor.execute(new HostProbeTask(start, end));
			start = end + 1;
			end = start + batchSize - 1;
		}

		taskExecutor.shutdown();

		try {
			taskExecutor.awaitTermination(2L, TimeUnit.MINUTES);
			taskExecutor.shutdownNow();
		} catch (InterruptedException e) {
			;
		}

		readArpTable();
	}
}
