/*
 * Appends timestamped log lines to one file per day under the SDK cache directory and prunes old
 * files. Each logToFile call starts a coroutine on the IO dispatcher. Under one Mutex, the
 * coroutine creates the directory, writes the line and then trims the directory. The writes go
 * through a TextFile that the factory builds for the current day's file. When a file is new, it
 * starts with a header built from buildSystemInfo.
 */
package com.ixtefen.sdk.android.log

import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.deviceId.DeviceFingerprint
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.getMSDKCacheDir
import com.ixtefen.sdk.android.exts.wordCase
import com.ixtefen.sdk.android.model.LogMessage
import com.ixtefen.sdk.android.security.TextFile
import com.ixtefen.sdk.android.security.TextFileFactory
import com.ixtefen.sdk.android.utils.DeviceUtils
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.NetworkUtils

import java.io.File
import java.text.SimpleDateFormat

import kotlin.coroutines.resume

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class FileLogger {
    /**
     * Both date formats are used only in the constructor or while holding locker, which matters
     * because SimpleDateFormat instances are not thread-safe.
     */
    private val fileNameFormat = SimpleDateFormat("yyyy-MM-dd", LocaleUtils.locale)
    private val tagTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", LocaleUtils.locale)
    private val locker = Mutex()
    /**
     * Declared after the formats because property initializers run in order and getLogFile reads
     * fileNameFormat.
     */
    private var logFile: File = getLogFile()
    private var cryptoTextFile: TextFile = TextFileFactory.createTextFile(logFile, true)

    @JacocoExcludeGenerated
    private suspend fun clearExpiredLogFile(dir: File) {
        if (!dir.exists()) {
            return
        }
        suspendCancellableCoroutine { continuation ->
            val files = dir.listFiles()
            // Elvis binds tighter than >, so a missing listing counts as 0. This counts every
            // entry in the directory, not only log files.
            if (files?.size ?: 0 > MAX_LOGS_COUNT) {
                files?.apply {
                    // Sorted oldest first, so the loop deletes the first size minus 168 entries.
                    // For example, 170 entries lose their two oldest.
                    sortBy { it.lastModified() }
                    // An exception stops the deletion loop partway, and it is swallowed.
                    try {
                        repeat(size - MAX_LOGS_COUNT) { index ->
                            if (get(index).exists()) {
                                get(index).delete()
                            }
                        }
                    } catch (ignore: Exception) {
                        // Failures while deleting old log files are ignored
                    }
                }
            }
            // The block runs synchronously, so resuming here just completes the suspension unless
            // the coroutine was cancelled.
            if (continuation.isActive) {
                continuation.resume(Unit)
            }
        }
    }

    private fun getLogDir(): String {
        val cacheDir = getMSDKCacheDir(MSDK.application)
        return "${cacheDir.absolutePath}/logs"
    }

    @JacocoExcludeGenerated
    private fun getLogFile() = File(getLogDir(), "${fileNameFormat.format(System.currentTimeMillis())}$LOG_FILE_EXTENSION")

    @JacocoExcludeGenerated
    private fun walkLogFiles(path: String) = File(path).walk()

    @JacocoExcludeGenerated
    private suspend fun writeLogToFile(line: String) {
        val newLogFile = getLogFile()
        // Rotates to a new file when the date part of the name changes, rebuilding the TextFile
        // for it.
        if (logFile.name != newLogFile.name) {
            logFile = newLogFile
            cryptoTextFile = TextFileFactory.createTextFile(logFile, true)
        }
        val textBuilder = StringBuilder()
        // The header goes in only when neither the TextFile nor the plain file exists yet, which
        // means once per new file.
        if (!cryptoTextFile.exists() && !logFile.exists()) {
            textBuilder.append(buildSystemInfo().map {
                "${it.key}: ${it.value}\n"
            }.joinToString(""))
        }
        val logText = textBuilder.append("$line\n").toString()
        cryptoTextFile.writeTextAsync(logText, false)
    }

    /**
     * mapOf keeps insertion order, so the header lines appear as "key: value" in the order listed
     * here.
     */
    fun buildSystemInfo(): Map<String, String> {
        val locale = LocaleUtils.locale
        return mapOf(
            "MSDK version" to MSDK.versionName,
            "Environment" to MSDK.configs.environment.name.wordCase(),
            "OS" to "Android ${BuildEnv.Version.releaseName} (API ${BuildEnv.Version.sdkInt})",
            "Device Id" to DeviceIdManager.getLegacyDeviceId().toString(),
            "UUID" to DeviceFingerprint.getRandomUUID(),
            "Device" to DeviceFingerprint.deviceName,
            "Brand" to DeviceFingerprint.brandName,
            "Lang" to locale.displayLanguage,
            "Locale" to LocaleUtils.convertToString(LocaleUtils.locale),
            "Country" to locale.displayCountry,
            "Network" to NetworkUtils.getNetworkName(),
            "Free Memory" to DeviceUtils.getFreeMemoryDisplay(),
            "Free Disk Space" to DeviceUtils.getFreeDiskSpaceDisplay(),
        )
    }

    fun getLogFiles(): List<File> {
        return walkLogFiles(getLogDir()).filter {
            val fileExtension = it.extension
            // Keeps entries whose non-empty extension appears inside ".log". For example, a.log
            // passes because its extension is "log".
            fileExtension.isNotEmpty() && LOG_FILE_EXTENSION.contains(fileExtension)
        }.toList()
    }

    @JacocoExcludeGenerated
    fun logToFile(tag: String, log: LogMessage) {
        // Fire-and-forget: it returns at once, and the mutex keeps concurrent calls from
        // interleaving their writes and pruning.
        GlobalScope.launch(MSDKDispatchers.IO) {
            locker.withLock {
                val dir = File(getLogDir())
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                val currentTime = tagTimeFormat.format(System.currentTimeMillis())
                val line = "$currentTime $tag ${log.severity} ${log.message}"
                writeLogToFile(line)
                // Pruning runs after the write, so the current file is counted among the 168 kept.
                clearExpiredLogFile(dir)
            }
        }
    }

    companion object {
        private const val LOG_FILE_EXTENSION = ".log"
        private const val MAX_LOGS_COUNT = 168
    }
}
