package com.tencent.itlogin.log;

import android.util.Log;

import com.tencent.itlogin.util.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * SDK日志：按级别输出到logcat，并缓存，flush时追加写入持久目录下的itlogin.log。
 */
public class Logger {

	private static final String TAG = "ITLogin";
	private static final String LOG_FILE = "itlogin.log";
	/** Lines below this android.util.Log level are dropped; setLevel changes it. */
	private static byte level = Log.INFO;
	private static final StringBuilder buffer = new StringBuilder();

	public static void setLevel(byte l) {
		level = l;
	}

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		if (Log.DEBUG < level) {
			return;
		}
		Log.d(tag, msg);
		synchronized (buffer) {
			buffer.append(tag).append('\t').append(msg).append('\n');
		}
	}

	public static void logWithTag(String tag, String msg) {
		log(tag, msg);
	}

	/**
	 * Appends the buffered lines to the log file and empties the buffer; on a write error the lines
	 * stay for the next flush.
	 */
	public static void flush() {
		synchronized (buffer) {
			if (buffer.length() == 0) {
				return;
			}
			String dir = FileUtil.getFullPath(FileUtil.PERSIST_DIR);
			FileUtil.createDir(dir);
			try (FileWriter writer = new FileWriter(new File(dir, LOG_FILE), true)) {
				writer.write(buffer.toString());
				buffer.setLength(0);
			} catch (IOException e) {
				Log.w(TAG, "flush failed: " + e.getMessage());
			}
		}
	}
}
