/*
 * Loads the "nbsdk" native library once when the class initialises, logging first and only
 * printing any load failure, so the class still loads. Native calls are static, and getsInstance
 * lazily creates one shared instance under the class lock.
 */
package com.tencent.up.nbsdk.jni;

import com.tencent.up.common.util.Logger;

public class JNIManager {
	public static JNIManager sInstance = null;
	static{
		try {
			Logger.log("nbsdk_so", "load library!");
			System.loadLibrary("nbsdk");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static synchronized JNIManager getsInstance() {
		if (sInstance == null) {
			sInstance = new JNIManager();
		}
		return sInstance;
	}

	public static native void openActionResult(String key, String value);

	public static native void reportClose();

	public static native void reportEvent(String key, String value);

}
