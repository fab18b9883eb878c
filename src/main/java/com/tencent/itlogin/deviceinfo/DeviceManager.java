/*
 * Reads device identifiers from Android system services and Build constants. The Secure-setting
 * and Wi-Fi getters turn null into an empty string, and the Build getters return the constants as
 * they are. The three telephony identifiers go through phoneValue, which yields empty unless
 * setPhoneStateGranted(true) was called first, and which swallows any exception the system throws.
 * The grant flag is only a stored boolean that this class never checks against the system, so the
 * caller must set it, for example from PermissionUtil.hasReadPhoneState.
 */
package com.tencent.itlogin.deviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.concurrent.Callable;

/**
 * 读取终端信息。设备号、IMSI与SIM序列号需要READ_PHONE_STATE权限，由调用方先设置是否已授权。
 */
@SuppressLint({"HardwareIds", "MissingPermission"})
public class DeviceManager {

	private final Context context;
	// False by default, so every telephony identifier is empty until a caller sets it.
	private boolean phoneStateGranted;

	public DeviceManager(Context context) {
		this.context = context;
	}

	public boolean isPhoneStateGranted() {
		return phoneStateGranted;
	}

	public void setPhoneStateGranted(boolean granted) {
		phoneStateGranted = granted;
	}

	// Looked up on every call; if the service is null, the lambda's NullPointerException is caught
	// in phoneValue and gives an empty string.
	private TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** Empty when the permission is not granted or the system refuses the identifier (Android 10 on). */
	private String phoneValue(Callable<String> read) {
		if (!phoneStateGranted) {
			return "";
		}
		try {
			String value = read.call();
			return value == null ? "" : value;
		} catch (Exception e) {
			return "";
		}
	}

	public String getDeviceId() {
		return phoneValue(() -> telephony().getDeviceId());
	}

	public String getImsi() {
		return phoneValue(() -> telephony().getSubscriberId());
	}

	public String getSimSerial() {
		return phoneValue(() -> telephony().getSimSerialNumber());
	}

	public String getAndroidId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public String getMacAddress() {
		// Asks the application context for the Wi-Fi service; a null manager, null connection info
		// or null address each give an empty string.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getBrand() {
		return Build.BRAND;
	}
}
