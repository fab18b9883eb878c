/*
 * Gathers device identifiers and storage figures. The constructor fills the public fields marked
 * with DeviceAnnotation by reflection, asking TDataMaster for each annotation key, then stores an
 * XID from TGPAHelper and turns the MAC string into a 48-bit number. Storage queries give (total,
 * available) pairs in MiB from StatFs, either for the data directory or for the first removable
 * volume found through StorageManager. The QIMEI and Android ID getters report empty values as
 * "NA".
 */
package com.tencent.gcloud.apm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.tencent.gcloud.apm.HawkLogger;
import com.tencent.gcloud.apm.Pair;
import com.tencent.gcloud.apm.share.TGPAHelper;
import com.tencent.tdm.TDataMaster;
import com.tencent.tdm.device.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceInfoHelper {

	@DeviceAnnotation("AndroidID")
	public String mAndroidId = "";

	@DeviceAnnotation("DeviceID")
	public String mDeviceId = "";

	@DeviceAnnotation("MacAddr")
	public String mMacAddr = "";

	@DeviceAnnotation("QIMEI")
	public String mQIMEI = "";

	private String mTGPAXid = "";

	private long mMacAddrLongValue = 0;

	/**
	 * initDeviceInfo must run before the MAC parse, because the parse reads mMacAddr, which is
	 * empty until then and would parse to 2.
	 */
	public DeviceInfoHelper(Context context) {

		initDeviceInfo();

		mTGPAXid = TGPAHelper.getXid();

		getPkgVersionInfo(context);

		try {
			// A part that is not hexadecimal makes parseMacAddr throw NumberFormatException, which
			// is swallowed here so the value stays 0; "AA:BB:CC:DD:EE:FF" gives 0xAABBCCDDEEFF,
			// but "AA:BB:CC:DD:EE:GG" leaves 0.
			mMacAddrLongValue = DeviceInfoHelper.parseMacAddr(mMacAddr);
		} catch (Exception e) {

		}
	}

	// Status 0 and 1 mean the value is usable
	private String getTDMValueString(String keystring) {
		DeviceInfo deviceInfo = TDataMaster.getInstance().getStringDeviceInfo(keystring);
		return ((deviceInfo.status == 0 || deviceInfo.status == 1) ? ((String) deviceInfo.value)
				: "");
	}

	private long getTDMValueLong(String keystring) {
		DeviceInfo deviceInfo = TDataMaster.getInstance().getLongDeviceInfo(keystring);
		return ((deviceInfo.status == 0 || deviceInfo.status == 1) ? ((Long) deviceInfo.value).longValue()
				: 0);
	}

	private void initDeviceInfo() {
		// getFields lists only public fields, so the private mTGPAXid and mMacAddrLongValue are
		// never set here; each annotation's value is the key passed to TDataMaster.
		for (Field f : DeviceInfoHelper.class.getFields()) {
			if (f.isAnnotationPresent(DeviceAnnotation.class)) {
				DeviceAnnotation fa = f.getAnnotation(DeviceAnnotation.class);
				final String key = fa.value();
				final String valueType = f.getType().getName();

				try {

					// Type names are compared as strings: a primitive long field reports "long",
					// and anything else, including all four current String fields, takes the
					// string lookup.
					if (valueType.equals("long")) {
						f.set(this, getTDMValueLong(key));
						// The log line queries TDataMaster a second time rather than reusing the
						// value just stored.
						HawkLogger.d(key + "  " + getTDMValueLong(key));
					} else {
						f.set(this, getTDMValueString(key));
						HawkLogger.d(key + "  " + getTDMValueString(key));
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					HawkLogger.e("Dynamic set value failed: " + f.getName());

				}
			}
		}
	}

	@SuppressLint("NewApi")
	private Pair<Long, Long> getPathSz(File dirPath) {
		if (dirPath == null) {
			return new Pair<Long, Long>(0L, 0L);
		}
		final String sPath = dirPath.getPath();
		StatFs stat = new StatFs(sPath);

		long blockSize = 0, blockCount = 0, availCount = 0;
		// The long-returning StatFs getters exist from API 18; older releases use the int getters,
		// whose results widen into the long locals.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = stat.getBlockSizeLong();
			blockCount = stat.getBlockCountLong();
			availCount = stat.getAvailableBlocksLong();
		} else {
			blockSize = stat.getBlockSize();
			blockCount = stat.getBlockCount();
			availCount = stat.getAvailableBlocks();
		}
		// The products are taken in long, so large volumes do not overflow int, and shifting right
		// by 20 gives whole MiB: 1,000,000 blocks of 4096 bytes are 4,096,000,000 bytes, which
		// becomes 3906.
		long avail = (availCount * blockSize) >> 20;
		long total = (blockCount * blockSize) >> 20;
		return new Pair<Long, Long>(total, avail);
	}

	/**
	 * Returns true if /proc/mounts lists a vold block device that is not a secure, asec, obb,
	 * device-mapper or tmpfs mount; an unreadable file or a read error gives false.
	 */
	private boolean checkMountStat() {
		BufferedReader bufferedReader = null;
		try {
			try {
				bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
			} catch (Exception e) {
				HawkLogger.e("checkMountStat1" + e.getMessage());

				return false;
			}
			if (bufferedReader == null) {
				if (bufferedReader != null)
					try {
						bufferedReader.close();
					} catch (IOException e) {
						HawkLogger.e("checkMountStat2" + e.getMessage());
					}
				return false;
			}
			try {
				String strLine;
				while (null != (strLine = bufferedReader.readLine())) {
					// A line must mention vfat or /mnt to be checked further, so for example an
					// ext4 mount under /storage is ignored.
					if (!strLine.contains("vfat") && !strLine.contains("/mnt"))
						continue;
					if (strLine.contains("/dev/block/vold") && !strLine.contains("/mnt/secure")
							&& !strLine.contains("/mnt/asec") && !strLine.contains("/mnt/obb")
							&& !strLine.contains("/dev/mapper") && !strLine.contains("tmpfs"))
						return true;

				}
			} catch (Exception e) {
				HawkLogger.e("checkMountStat1" + e.getMessage());

				return false;
			}
		} finally {
			if (bufferedReader != null)
				try {
					bufferedReader.close();
				} catch (IOException e) {
					HawkLogger.e("checkMountStat2" + e.getMessage());
				}
		}
		return false;
	}

	// Returns the path of the first removable storage volume, found via reflection
	@SuppressWarnings("rawtypes")
	private String getExtendedMemoryPath(Context context) {
		//外存的路径
		String externalSdStorageDirectory = null;

		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

		if (sm == null) {
			return null;
		}
		try {
			// All StorageManager and StorageVolume access goes through reflection; a missing class
			// or method, or a call that throws, is caught below and leads to null.
			final Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
			if (storageVolumeClazz == null)
			{
				return null;
			}
			final Method getVolumeList = sm.getClass().getMethod("getVolumeList");//class<StorageManager>
			if (getVolumeList == null)
			{
				return null;
			}
			final Method getPath = storageVolumeClazz.getMethod("getPath");//class<StorageVolume>
			if (getPath == null)
			{
				return null;
			}
			final Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
			if (isRemovable == null)
			{
				return null;
			}

			final Object result = getVolumeList.invoke(sm);
			if (result == null)
			{
				return null;
			}

			for (int i = 0, length = Array.getLength(result); i < length; i++) {
				final Object storageVolumeElement = Array.get(result, i);
				if (storageVolumeElement == null)
				{
					continue;
				}
				final Object path = getPath.invoke(storageVolumeElement);
				final Object removable = isRemovable.invoke(storageVolumeElement);
				if (path == null)
				{
					continue;
				}
				if (removable == null)
				{
					continue;
				}
				final String pathStr = String.valueOf(path);
				// The boxed result of isRemovable is turned into text and parsed, so only the text
				// "true" counts, and the first removable volume in list order wins.
				final boolean bRemovable = Boolean.parseBoolean(String.valueOf(removable));
				if (bRemovable) {
					return pathStr;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// externalSdStorageDirectory is never assigned, so reaching this line returns null.
		return externalSdStorageDirectory;
	}

	//内存存储通过Environment.getDataDirectory()目录来判断
	//外存存储通过getExtendedMemoryPath获取当前的externalSdStorageDirectory
	@SuppressLint("NewApi")
	public Pair<Long, Long> GetInternalFlashSz(Context context) {
		//内部空间的获取
		File f = Environment.getDataDirectory();
		if (f == null) {
			new Pair<Long, Long>(0l, 0l);
		}
		return getPathSz(f);
	}

	public Pair<Long, Long> getExternalFlashSz(Context context) {

		// Sentinel pairs mark failures: (1,1) when no suitable mount is listed, (2,2) when no
		// removable volume path is found, and (3,3) when creating the File throws.
		if (!checkMountStat()) {
			return new Pair<Long, Long>(1L, 1L);
		}

		String sPath = getExtendedMemoryPath(context);

		if (sPath == null) {
			return new Pair<Long, Long>(2L, 2L);
		}

		HawkLogger.d("ExternalFlashSz is :" + sPath);
		File file = null;
		try {
			file = new File(sPath);
		} catch (Exception e) {
			//没有外部存储器属异常状态,统计此部分错误
			HawkLogger.e("ExternalMem error: " + e.getMessage());
			return new Pair<Long, Long>(3L, 3L);
		}
		return getPathSz(file);
	}

	// 获取当前版本名/版本号
	public static Pair<String, Integer> getPkgVersionInfo(Context context) {

		// Every failure path, including a lookup that throws NameNotFoundException or a null
		// versionName, returns ("N/A", -1).
		if (context == null || context.getApplicationInfo() == null) {
			return new Pair<String, Integer>("N/A", -1);
		}

		PackageManager mPackageManager = context.getPackageManager();
		if (mPackageManager == null) {
			return new Pair<String, Integer>("N/A", -1);
		}
		PackageInfo mPackageInfo = null;

		try {
			mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (mPackageInfo == null || mPackageInfo.versionName == null) {
			return new Pair<String, Integer>("N/A", -1);
		}

		return new Pair<String, Integer>(mPackageInfo.versionName, mPackageInfo.versionCode);
	}

	public static long parseMacAddr(String macAddr) {
		long macAddrLongVal = 0L;

		// A null address yields 0, and a string that does not split into exactly six
		// colon-separated parts yields 2; for example, the empty default "" splits into one part.
		if (macAddr == null) {
			return macAddrLongVal;
		}

		String[] macAddrVal = macAddr.toUpperCase().split(":");

		if (macAddrVal == null || macAddrVal.length != 6) {
			macAddrLongVal = 2;
			return macAddrLongVal;
		}

		// Integer.parseInt with radix 16 throws NumberFormatException for an empty or non-hex
		// part, and nothing here catches it.
		int i1 = Integer.parseInt(macAddrVal[0], 16);
		int i2 = Integer.parseInt(macAddrVal[1], 16);
		int i3 = Integer.parseInt(macAddrVal[2], 16);
		int i4 = Integer.parseInt(macAddrVal[3], 16);
		int i5 = Integer.parseInt(macAddrVal[4], 16);
		int i6 = Integer.parseInt(macAddrVal[5], 16);

		// Each part is masked to its low byte and shifted into place, first part highest:
		// "01:02:03:04:05:06" gives 0x010203040506, and a part such as "1FF" keeps only 0xFF.
		macAddrLongVal = ((i1 & 0xffl) << 40) | ((i2 & 0xffl) << 32)
				| ((i3 & 0xffl) << 24) | ((i4 & 0xffl) << 16) | ((i5 & 0xffl) << 8) | (i6 & 0xffl);
		return macAddrLongVal;
	}

	public long getMacAddrLongValue() {
		return mMacAddrLongValue;
	}

	public String getQimei() {
		return (mQIMEI != null && !mQIMEI.equals("")) ? mQIMEI : "NA";
	}

	public String getAndroidId() {
		return (mAndroidId != null && !mAndroidId.equals("")) ? mAndroidId : "NA";
	}
}
