/*
 * Gathers device identifiers into one static snapshot shared by every instance, and hands callers
 * copies of it. gatherDeviceInfo must run first: it fills or refreshes the snapshot from
 * DeviceManager under lockObj. getDeviceInfo reads the snapshot under the same lock and throws
 * while it is still empty. The phone-state permission decides which fields get real values and
 * which are blanked.
 */
package com.tencent.itlogin.deviceinfo;

import android.content.Context;
import android.os.Build;

import com.tencent.itlogin.log.Logger;
import com.tencent.itlogin.util.PermissionUtil;

public class DeviceMem {

	private        Context        context    = null;
	private        DeviceManager  devMgr     = null;
	/**
	 * Static, so each instance writes into the same snapshot; it stays null until the first
	 * gatherDeviceInfo call, and all access goes through lockObj.
	 */
	private static DeviceInfos    deviceInfos = null;
	private static Object         lockObj     = new Object();
	private static final String TAG = "DeviceMem";

	public DeviceMem(Context context) {
		// The manager gets the application context, while the context passed in is kept separately
		// for the permission check.
		devMgr = new DeviceManager(context.getApplicationContext());
		this.context = context;
	}
	
	
	public static DeviceMem getInstance(Context context){
		// Builds a new instance on every call; only the static snapshot is shared between them.
		return new DeviceMem(context);
	}
	
	public static DeviceInfos getDeviceInfo(){
		synchronized (lockObj) {
			if(deviceInfos==null){
				// Calling this before any gatherDeviceInfo fails here instead of returning empty
				// data.
				throw new RuntimeException("InvalidOperation"); 
			}
			
			// Returns a field-by-field copy so callers cannot change the shared snapshot; a field
			// added to DeviceInfos must also be copied here or it will never reach callers.
			DeviceInfos deviceInfo = new DeviceInfos();
			deviceInfo.setDeviceId(deviceInfos.getDeviceId());			
			deviceInfo.setAndroidId(deviceInfos.getAndroidId());
            deviceInfo.setModel(deviceInfos.getModel());
            deviceInfo.setManufacturer(deviceInfos.getManufacturer());
            deviceInfo.setImsi(deviceInfos.getImsi());
            deviceInfo.setOsVersion(deviceInfos.getOsVersion());
            deviceInfo.setMacAddress(deviceInfos.getMacAddress());
            deviceInfo.setSimSerial(deviceInfos.getSimSerial());
            deviceInfo.setBrand(deviceInfos.getBrand());
			return deviceInfo;
		}
	}

	public void gatherDeviceInfo() {
		synchronized (lockObj) {
			// An existing snapshot is reused, so a later call overwrites its fields in place.
			if(deviceInfos==null){
				deviceInfos = new DeviceInfos();
			}
			Logger.log(TAG, "gatherDeviceInfo sdk :" + Build.VERSION.SDK_INT);

			// 判断是否有READ_PHONE_STATE 权限
			if (PermissionUtil.hasReadPhoneState(context)) {
				// The permission is checked again on each call, so granting or revoking it between
				// calls changes what the next gather stores.
				devMgr.setPhoneStateGranted(true);
			} else {
				devMgr.setPhoneStateGranted(false);
			}

			if (devMgr.isPhoneStateGranted()) {
				deviceInfos.setDeviceId(devMgr.getDeviceId());
				deviceInfos.setAndroidId(devMgr.getAndroidId());
				deviceInfos.setModel(devMgr.getModel());
				deviceInfos.setManufacturer(devMgr.getManufacturer());
				deviceInfos.setImsi(devMgr.getImsi());
				deviceInfos.setOsVersion(devMgr.getOsVersion());
				deviceInfos.setMacAddress(devMgr.getMacAddress());
				deviceInfos.setSimSerial(devMgr.getSimSerial());
				deviceInfos.setBrand(devMgr.getBrand());
			} else {
				// 无权限时以androidId代替deviceId，并清空需要权限的字段
				deviceInfos.setDeviceId(devMgr.getAndroidId());
				deviceInfos.setAndroidId(devMgr.getAndroidId());
				deviceInfos.setModel(devMgr.getModel());
				deviceInfos.setManufacturer(devMgr.getManufacturer());
				deviceInfos.setImsi("");
				deviceInfos.setOsVersion(devMgr.getOsVersion());
				deviceInfos.setMacAddress(devMgr.getMacAddress());
				deviceInfos.setSimSerial("");
				deviceInfos.setBrand(devMgr.getBrand());
			}
		}
	}
}
