/*
 * Requests Wi-Fi scans while connected, at most once per configured interval. When the matching
 * scan-results broadcast arrives, it describes the connected access point, counts nearby access
 * points whose channels overlap it, and posts both to native code. scanWifi sets scanning before
 * starting a scan and the receiver clears it, so only broadcasts that follow this object's own
 * request are processed. Each accepted scanWifi call also queues a subnet host scan on a single
 * worker thread.
 */
package app.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Pair;

import monitor.ScanControl;

import com.perfsight.gpm.cloudcontrol.APMCCStrategy;
import com.perfsight.gpm.jni.GPMNativeHelper;
import com.perfsight.gpm.utils.Log;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class WifiScanMonitor implements ScanControl {
	/**
	 * Volatile flags: the receiver reads them, while scanWifi, pauseScan and resumeScan write
	 * them.
	 */
	private volatile boolean enabled = true;
	private volatile boolean scanning = false;
	/**
	 * Seconds between scans, compared against wall-clock seconds in scanWifi; 0 disables scanning.
	 */
	private int scanInterval;
	private final WifiManager wifiManager;

	Context context = null;
	private long lastScanTime = 0;

	private ExecutorService executor;

        {
	    // A single worker runs subnet scans one after another, so a new scan waits behind any scan
	    // still running.
	    executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
	        @Override
		public Thread newThread(Runnable r) {
		    return new Thread(r, "APM-Scanner");
		}
	    });
	}

	BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (!enabled) {
				return;
			}

			if (wifiManager == null) {
				return;
			}

			String action = intent.getAction();
			if (!action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				return;
			}

			if (!scanning) {
				return;
			}

			// Cleared before the resultsUpdated check, so a broadcast with stale results still
			// uses up the pending request.
			scanning = false;

			boolean resultUpdated = true;

			// the "resultsUpdated" extra is only read from API 23 on
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				resultUpdated = intent.getBooleanExtra("resultsUpdated", false);
			}
			if (!resultUpdated) {
				return;
			}

			try {
				WifiInfo info = wifiManager.getConnectionInfo();
				if (info == null) {
					return;
				}

				WifiApInfo apInfo = new WifiApInfo(info);

				List aps = (List) Class.forName("com.perfsight.gpm.apm.WifiHelper").getMethod("getScanResultsByJar", WifiManager.class).invoke(null, wifiManager);

				if (aps == null) {
					return;
				}

				// If no scan result matches the BSSID, update never runs. The AP then has no
				// channel ranges, so the interference count stays 0 and the band stays
				// GHZ_UNKNOWN.
				for (Iterator it = aps.iterator(); it.hasNext(); ) {
					ScanResult ap = (ScanResult) it.next();
					if (ap.BSSID.equals(apInfo.getBssid())) {
						apInfo.update(ap);
					}
				}

				int interferedChannelCount = 0;
				for (Iterator it = aps.iterator(); it.hasNext(); ) {
					ScanResult ap = (ScanResult) it.next();
					if (!ap.BSSID.equals(apInfo.getBssid()) && isInterfering(apInfo.getChannelRanges(), WifiApInfo.buildChannelRanges(ap))) {
						++interferedChannelCount;
					}
				}
				Log.debug("wifi interference " + interferedChannelCount);

				// The band is sent as its ordinal: 0 for unknown, 1 for 2.4 GHz, 2 for 5 GHz.
				GPMNativeHelper.postWifiInfo(
						apInfo.getGateway(),
						apInfo.getBand().ordinal(),
						apInfo.getLinkSpeed(),
						apInfo.getRssi(),
						apInfo.getChannelWidth().getWidthMhz(), interferedChannelCount);
			} catch (Exception e) {
				;
			}
		}
	};

	/**
	 * Registers the receiver at construction, so onDestroy must be called to unregister it.
	 */
	public WifiScanMonitor(Context context, APMCCStrategy config) {
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		scanInterval = config.getWifiScanInterval();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		this.context.registerReceiver(scanResultReceiver, intentFilter);
	}

	private boolean isWifiConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}

			NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return info != null && info.isConnectedOrConnecting();
		} catch (Exception e) {
			Log.info(e.getMessage());
		}

		return false;
	}

	private Object convertIp(int ipAddress, Class t) throws UnknownHostException {
		int ipv = ipAddress;
		if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
			ipv = Integer.reverseBytes(ipv);
		}
		byte[] ipBytes = BigInteger.valueOf(ipv).toByteArray();
		if (t.isInstance("")) {
			return t.cast(InetAddress.getByAddress(ipBytes).getHostAddress());
		}

		return t.cast(new BigInteger(InetAddress.getByAddress(ipBytes).getAddress()).intValue());
	}

	private int getPrefixLength(String ipAddress) {
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		if (dhcpInfo == null) {
			return 0;
		}

		int prefix = Integer.bitCount(dhcpInfo.netmask);
		if (prefix >= 4 && prefix <= 32) {
			return prefix;
		}

		try {
			InetAddress ip = InetAddress.getByName(ipAddress);
			NetworkInterface netIf = NetworkInterface.getByInetAddress(ip);
			if (netIf == null) {
				return 0;
			}

			List ifAddrs = netIf.getInterfaceAddresses();

			for (Iterator it = ifAddrs.iterator(); it.hasNext(); ) {
				InterfaceAddress ifaddr = (InterfaceAddress) it.next();
				InetAddress ifip = ifaddr.getAddress();
				if (ip != null && ip.equals(ifip)) {
					return ifaddr.getNetworkPrefixLength();
				}
			}
		} catch (SocketException ex) {
		} catch (UnknownHostException uex) {
		}

		return prefix;
	}

	/**
	 * Treats ranges as half-open, so ranges that only touch do not overlap. (2402, 2422) against
	 * (2422, 2442) gives false, while against (2407, 2427) it gives true. An empty list on either
	 * side gives false.
	 */
	private boolean isInterfering(List apRanges, List channelRanges) {
		for (Iterator it = apRanges.iterator(); it.hasNext(); ) {
			Pair range = (Pair) it.next();
			int startFreq = (Integer) range.first;
			int endFreq = (Integer) range.second;
			for (Iterator it2 = channelRanges.iterator(); it2.hasNext(); ) {
				Pair r = (Pair) it2.next();
				int start = (Integer) r.first;
				int end = (Integer) r.second;

				if (startFreq <= start) {
					if (endFreq > start) {
						return true;
					}
				} else if (startFreq < end) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void pauseScan() {
		enabled = false;
	}

	@Override
	public void resumeScan() {
		enabled = true;
	}

	/**
	 * The guards run in order: no manager or zero interval, no Wi-Fi connection, too little time
	 * since the last accepted call, then no connection info. For example, interval 30, last 1000
	 * and now 1020 is rejected.
	 */
	public void scanWifi() {
		if (wifiManager == null || scanInterval == 0) {
			return;
		}
		if (!isWifiConnected()) {
			Log.info("Can not scan wifi info, no connect");
			return;
		}

		long now = System.currentTimeMillis() / 1000;
		if (now < lastScanTime + scanInterval) {
			Log.info("Failed to scan wifi info, too often");
			return;
		}

		WifiInfo info = null;
		try {
			info = wifiManager.getConnectionInfo();
		} catch (Exception e) {
			Log.debug(e.getMessage());
		}
		if (info == null) {
			return;
		}

		// Set before the scan starts so the receiver accepts the resulting broadcast; the interval
		// timer restarts even if the scan then fails.
		scanning = true;
		lastScanTime = now;

		Log.debug("scan wifi");
		boolean started;
		try {
			// Starts the scan through a helper class found by reflection. If that call throws, no
			// subnet scan is queued, while a false result is only logged.
			started = ((Boolean) (Class.forName("com.perfsight.gpm.apm.WifiHelper").getMethod("startScanByJar", WifiManager.class).invoke(null, wifiManager))).booleanValue();
		} catch (Exception e) {
			return;
		}
		if (!started) {
			try {
				Log.info("failed to scan wifi");
			} catch (Exception e) {
				Log.warn("scan wifi " + e.getMessage());
			}
		}

		final WifiInfo finalInfo = info;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The converted device address goes to getPrefixLength to find the interface,
					// and its int form is the base of the scanned subnet.
					String gateway = (String) convertIp(finalInfo.getIpAddress(), String.class);
					int baseIp = (Integer) convertIp(finalInfo.getIpAddress(), Integer.class);
					int prefixLength = getPrefixLength(gateway);
					SubnetHostScanner scanner = new SubnetHostScanner(baseIp, prefixLength);
					scanner.scan();
				} catch (Exception e) {
				}
			}
		});
	}

	// this will free receiver and shut down the worker thread
	@Override
	public void onDestroy() {
		if (context != null && scanResultReceiver != null) {
			try {
				context.unregisterReceiver(scanResultReceiver);
			} catch (Exception e) {
				Log.error("unregister error: " + e.getMessage());
			}
		}
		// shutdown lets a queued or running subnet scan finish rather than interrupting it.
		executor.shutdown();
	}
}
