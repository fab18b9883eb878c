/*
 * Holds nine device identifiers and properties as plain strings, each with a getter and setter.
 * Nothing is validated, so any field stays null until it is set. ApiClient.create reads every
 * getter into a form field and sends a null value as an empty string.
 */
package com.tencent.itlogin.deviceinfo;

/**
 * 终端信息快照（DeviceMem采集并复制）。
 */
public class DeviceInfos {
	/**
	 * Sent as the device_id form field; the other fields go out as android_id, model,
	 * manufacturer, brand, os_version, imsi, sim_serial and mac.
	 */
	private String deviceId;
	private String androidId;
	private String model;
	private String manufacturer;
	private String imsi;
	private String osVersion;
	private String macAddress;
	private String simSerial;
	private String brand;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getSimSerial() {
		return simSerial;
	}

	public void setSimSerial(String simSerial) {
		this.simSerial = simSerial;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}
}
