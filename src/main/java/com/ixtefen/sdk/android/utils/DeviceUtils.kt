/*
 * Reports free disk space and free memory as display strings, and copies text to the clipboard
 * with a toast. Disk figures come from a new StatFs on the data directory on each call, and memory
 * figures from a new ActivityManager.MemoryInfo on each call. Each display method reads one
 * snapshot and passes it to both the absolute helper and the percent helper, so the two numbers
 * agree.
 */
package com.ixtefen.sdk.android.utils

import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.os.Environment
import android.os.StatFs
import android.text.format.Formatter
import android.widget.Toast
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * This is a utility class to obtain information about current device.
 */
internal object DeviceUtils {

    private fun getFreeDiskSpace(statistics: StatFs): Long {
        // Bytes free equal available blocks times block size, e.g. 1000 blocks of 4096 bytes give
        // 4096000.
        return statistics.availableBlocksLong * statistics.blockSizeLong
    }

    private fun getFreeDiskSpacePercent(statistics: StatFs): Float {
        // Percent of blocks available, e.g. 250 of 1000 blocks gives 25.0; converting to Float
        // first keeps the division from truncating to zero.
        return statistics.availableBlocksLong.toFloat() / statistics.blockCountLong * 100f
    }

    private val diskSpaceStat: StatFs
        get() = StatFs(Environment.getDataDirectory().path)

    private fun getFreeMemory(info: ActivityManager.MemoryInfo = memoryInfo): Long {
        return info.availMem
    }

    private fun getFreeMemoryPercent(info: ActivityManager.MemoryInfo = memoryInfo): Float {
        return info.availMem.toFloat() / info.totalMem * 100f
    }

    private val memoryInfo: ActivityManager.MemoryInfo
        get() = ActivityManager.MemoryInfo().also {
            (MSDK.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(
                    it
            )
        }

    fun copyTextToClipboard(label: String, content: CharSequence) {
        // Doc says this method could throw SecurityException
        // "SecurityException – if your application is not in the foreground of the current
        // input method."
        MSDK.application.apply {
            val clipData = ClipData.newPlainText(label, content)
            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // runCatching keeps a SecurityException from escaping; the failure is reported in the
            // toast instead.
            val result = runCatching {
                clipboardManager.setPrimaryClip(clipData)
            }
            val resId: Int
            val message: String
            if (result.isSuccess) {
                resId = R.string.copy_to_clipboard
                message = getString(resId)
            } else {
                resId = R.string.copy_to_clipboard_failed
                // The exception's message, or empty text if it has none, fills the string's format
                // argument.
                message = getString(resId, result.exceptionOrNull()?.message.orEmpty())
            }
            // switch to the main dispatcher as this may be called from another thread
            GlobalScope.launch(Dispatchers.Main.immediate) {
                Toast.makeText(this@apply, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    @get:JacocoExcludeGenerated
    val cpuCount: Int
        get() = Runtime.getRuntime().availableProcessors()

    /**
     * Result reads as the short file size followed by the percent in parentheses, e.g. "1.2 GB
     * (25.00%)".
     */
    fun getFreeDiskSpaceDisplay(): String = diskSpaceStat.run {
            val freeDiskSpace = getFreeDiskSpace(this).run {
                Formatter.formatShortFileSize(MSDK.application, this)
            }
            // Two decimals in LocaleUtils.locale, so the decimal separator follows that locale,
            // e.g. 25.0 becomes 25.00 or 25,00.
            val percent = String.format(
                    LocaleUtils.locale,
                    "%.2f",
                    getFreeDiskSpacePercent(this)
            )
            "$freeDiskSpace ($percent%)"
        }

    fun getFreeMemoryDisplay(): String = memoryInfo.run {
            val free = getFreeMemory(this).run {
                Formatter.formatShortFileSize(MSDK.application, this)
            }
            val percent = String.format(
                    LocaleUtils.locale,
                    "%.2f",
                    getFreeMemoryPercent(this)
            )
            "$free ($percent%)"
        }

    @get:JacocoExcludeGenerated
    val maxMemory: Int
        /**
         * @return max memory size in kb.
         */
        get() = (Runtime.getRuntime().maxMemory() / 1024).toInt()

    val isTablet: Boolean
        get() = (MSDK.application.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

}
