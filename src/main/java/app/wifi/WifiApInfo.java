/*
 * Holds the connected access point's BSSID, link speed, gateway guess, frequency, signal and
 * channel width. It turns a channel's centre frequency and width into (start, end) MHz pairs used
 * for overlap checks. The constructor fills connection data from WifiInfo, and update copies radio
 * data from the matching ScanResult and appends its ranges. buildChannelRanges applies the same
 * range rules to any other scan result.
 */
package app.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.util.Pair;

import com.perfsight.gpm.utils.Log;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class WifiApInfo {
	public enum ChannelWidth {
		MHZ_20(20),
		MHZ_40(40),
		MHZ_80(80),
		MHZ_160(160),
		MHZ_80_PLUS(80),
		MHZ_320(320),
		MHZ_UNKNOWN(-1);

		private final int widthMhz;
		/**
		 * Half the width in MHz, which rangeOf adds to and subtracts from a centre frequency;
		 * 80+80 keeps 80, and callers build two 80 MHz ranges for it.
		 */
		private final int halfWidthMhz;

		ChannelWidth(int widthMhz) {
			this.widthMhz = widthMhz;
			halfWidthMhz = widthMhz / 2;
		}

		public int getHalfWidthMhz() { return halfWidthMhz; }

		public int getWidthMhz() {
			return widthMhz;
		}
	}

	public enum WifiBand {
		GHZ_UNKNOWN,
		GHZ2_4,
		GHZ5
	}

	private String bssid;
	private int linkSpeed;
	private String gateway;
	private int frequency = 0;
	private int centerFreq0 = 0;
	private int centerFreq1 = 0;
	private int rssi = 0;
	private List channelRanges;

	private WifiBand band = WifiBand.GHZ_UNKNOWN;
	private ChannelWidth channelWidth = ChannelWidth.MHZ_UNKNOWN;


	/**
	 * Returns an empty list below API 23 or for an unknown width. A 20 MHz channel is centred on
	 * the primary frequency and wider channels on centerFreq0, while 80+80 yields two 80 MHz
	 * ranges around centerFreq0 and centerFreq1.
	 */
	public static List buildChannelRanges(ScanResult result) {
		List channelRanges = new ArrayList();
		if (Build.VERSION.SDK_INT < 23) {
			return channelRanges;
		}

		ChannelWidth channelWidth = channelWidthOf(result.channelWidth);

		switch (channelWidth) {
			case MHZ_20:
				channelRanges.add(rangeOf(result.frequency, channelWidth));
				break;
			case MHZ_40:
			case MHZ_80:
			case MHZ_160:
			case MHZ_320:
				channelRanges.add(rangeOf(result.centerFreq0, channelWidth));
				break;
			case MHZ_80_PLUS:
				channelRanges.add(rangeOf(result.centerFreq0, ChannelWidth.MHZ_80));
				channelRanges.add(rangeOf(result.centerFreq1, ChannelWidth.MHZ_80));
				break;
			case MHZ_UNKNOWN:
				break;
		}

		return channelRanges;
	}

	/**
	 * Maps the platform width constant to the enum; any value this switch lacks becomes
	 * MHZ_UNKNOWN.
	 */
	private static ChannelWidth channelWidthOf(int channel) {
		switch (channel) {
			case ScanResult.CHANNEL_WIDTH_320MHZ:
				return ChannelWidth.MHZ_320;
			case ScanResult.CHANNEL_WIDTH_20MHZ:
				return ChannelWidth.MHZ_20;
			case ScanResult.CHANNEL_WIDTH_40MHZ:
				return ChannelWidth.MHZ_40;
			case ScanResult.CHANNEL_WIDTH_80MHZ:
				return ChannelWidth.MHZ_80;
			case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
				return ChannelWidth.MHZ_80_PLUS;
			case ScanResult.CHANNEL_WIDTH_160MHZ:
				return ChannelWidth.MHZ_160;
		}
		return ChannelWidth.MHZ_UNKNOWN;
	}

	/**
	 * The bytes are reversed on little-endian hosts so the int is in network order before
	 * conversion; any failure gives "ERROR".
	 */
	private static String intToIp(int ipAddress) {
		try {
			byte[] ipParts = BigInteger.valueOf(ByteOrder.LITTLE_ENDIAN.equals(ByteOrder.nativeOrder())
					? Integer.reverseBytes(ipAddress)
					: ipAddress)
					.toByteArray();
			InetAddress address = InetAddress.getByAddress(ipParts);
			return address.getHostAddress();
		} catch (Exception e) {
			return "ERROR";
		}
	}

	/**
	 * Example: 40 MHz centred on 5190 gives (5170, 5210).
	 */
	private static Pair rangeOf(int frequency, ChannelWidth channelWidth) {
		Integer start = frequency - channelWidth.getHalfWidthMhz();
		Integer end = frequency + channelWidth.getHalfWidthMhz();
		return new Pair(start, end);
	}

	/**
	 * Appends without clearing, so each call to update adds another set of ranges to the list.
	 */
	private void updateChannelRanges() {
		switch (channelWidth) {
			case MHZ_20:
				channelRanges.add(rangeOf(frequency, channelWidth));
				break;
			case MHZ_40:
			case MHZ_80:
			case MHZ_160:
			case MHZ_320:
				channelRanges.add(rangeOf(centerFreq0, channelWidth));
				break;
			case MHZ_80_PLUS:
				channelRanges.add(rangeOf(centerFreq0, ChannelWidth.MHZ_80));
				channelRanges.add(rangeOf(centerFreq1, ChannelWidth.MHZ_80));
				break;
			case MHZ_UNKNOWN:
				break;
		}
	}

	/**
	 * The BSSID comes from a helper class found by reflection, falling back to "NA" when the class
	 * is missing or the call fails.
	 */
	WifiApInfo(WifiInfo info) {
		{
			try {
				Class<?> c = Class.forName("com.perfsight.gpm.apm.WifiHelper");
				Method method = c.getMethod("getBSSIDByJar", WifiInfo.class);
				bssid = (String) method.invoke(null, info);
			} catch (Exception e) {
				Log.warn(e.getMessage());
				bssid = "NA";
			}
		}

		linkSpeed = info.getLinkSpeed();

		String gatewayIp = intToIp(info.getIpAddress());
		gateway = gatewayIp.substring(0, gatewayIp.lastIndexOf(".") + 1) + "1";
		channelRanges = new ArrayList();
	}

	public void update(ScanResult result) {
		frequency = result.frequency;
		// Anything above 5000 MHz counts as 5 GHz (for example 5180); 2412 counts as 2.4 GHz.
		band = frequency > 5000 ? WifiBand.GHZ5 : WifiBand.GHZ2_4;
		rssi = result.level;

		if (Build.VERSION.SDK_INT >= 23) {
			centerFreq0 = result.centerFreq0;
			centerFreq1 = result.centerFreq1;
			channelWidth = channelWidthOf(result.channelWidth);
			updateChannelRanges();
		}

		Log.debug(String.format("wifi ino %d %d %d %d MHZ %d dBm %d Mbps  %s %s",
				frequency,
				centerFreq0,
				centerFreq1,
				channelWidth.getWidthMhz(),
				rssi,
				linkSpeed,
				bssid,
				gateway
		));
	}

	public String getBssid() {
		return bssid;
	}

	public String getGateway() {
		return gateway;
	}

	public int getRssi() {
		return rssi;
	}

	/**
	 * Returns the live list, not a copy, so callers see ranges added by later updates.
	 */
	public List getChannelRanges() {
		return channelRanges;
	}

	public int getLinkSpeed() {
		return linkSpeed;
	}

	public WifiBand getBand() {
		return band;
	}

	public ChannelWidth getChannelWidth() {
		return channelWidth;
	}

}
