package com.tencent.itlogin.util;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储上的SDK持久目录。
 */
public class FileUtil {

	public static final String PERSIST_DIR = "itlogin";

	/** The path of relativePath under the external storage root. */
	public static String getFullPath(String relativePath) {
		return new File(Environment.getExternalStorageDirectory(), relativePath).getPath();
	}

	/** True when the directory exists afterwards. */
	public static boolean createDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}
}
