/*
 * Keeps the application context of whatever context init receives, replacing any earlier one.
 */
package com.tencent.itlogin.util;

import android.content.Context;

/**
 * 保存SDK使用的Application Context。
 */
public class SdkContext {

	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}
}
