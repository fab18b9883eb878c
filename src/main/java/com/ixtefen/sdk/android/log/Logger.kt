/*
 * Formats SDK log entries and sends them down two paths. While debug logging is enabled, each
 * entry goes to a lazily created file logger tagged with the SDK version. Debug, warning and error
 * entries are also forwarded to the optional reportHandler, and d and w can opt out of that.
 * String messages get a stack-frame location and thread prefix, and in production the values after
 * known credential keys are masked.
 */
package com.ixtefen.sdk.android.log

import android.annotation.SuppressLint
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.LogMessage
import java.io.PrintWriter
import java.io.StringWriter

object Logger {

    private val FLAG = "com.ixtefen.msdk[${MSDK.versionName}]"
    private val STRIP_TOKENS_REGEX =
        Regex("(token=|client_secret=|app_key=|access_token=|code=)\\S*", RegexOption.IGNORE_CASE)

    /**
     * When null, entries stay local.
     */
    var reportHandler: ReportHandler? = null

    /**
     * Built on the first entry written while debug logging is on.
     */
    private val fileLogger: FileLogger by lazy {
        FileLogger()
    }

    @JvmStatic
    @JvmOverloads
    fun d(log: String, enableReport: Boolean = true) {
        val logMessage = buildFormattedMessage(log)
        log(LogMessage(logMessage, LogMessage.Severity.DEBUG))
        if (enableReport) {
            reportHandler?.d(logMessage)
        }
    }

    @JvmStatic
    fun e(log: String) {
        val logMessage = buildFormattedMessage(log)
        log(LogMessage(logMessage, LogMessage.Severity.ERROR))
        reportHandler?.e(logMessage)
    }

    @JvmStatic
    @SuppressLint("LongLogTag")
    @JacocoExcludeGenerated
    fun e(e: Throwable) {
        val stackTrace = e.stackTrace
        // If the throwable's stack has a frame whose method is named e, that frame becomes a
        // single at-line; otherwise the full printed stack is used. Either way, this text is
        // neither prefixed nor masked.
        val std = stackTrace.firstOrNull { it.methodName == "e" }
        val trace = std
            ?.run {
                val clzName = className.substringAfterLast(".")
                "at $className.$methodName($clzName.java:$lineNumber)"
            } ?: StringWriter().also { sw ->
            PrintWriter(sw).use { pw ->
                e.printStackTrace(pw)
            }
        }.toString()
        log(LogMessage(trace, LogMessage.Severity.ERROR))
        reportHandler?.e(trace)
    }

    @JvmStatic
    fun i(log: String) {
        val logMessage = buildFormattedMessage(log)
        log(LogMessage(logMessage, LogMessage.Severity.INFO))
    }

    @JvmStatic
    fun w(log: String, enableReport: Boolean = true) {
        val logMessage = buildFormattedMessage(log)
        log(LogMessage(logMessage, LogMessage.Severity.WARNING))
        if (enableReport) {
            reportHandler?.w(logMessage)
        }
    }

    @JvmStatic
    fun w(e: Throwable, enableReport: Boolean = true) {
        // A null message becomes an empty string, and buildFormattedMessage gives an empty entry
        // no prefix.
        val msg = e.message ?: ""
        w(msg, enableReport)
    }

    /**
     * Read on every call, so changing enableDebug applies to the next entry.
     */
    val isDebugLogEnabled: Boolean
        get() = MSDK.configs.enableDebug


    private fun log(message: LogMessage) {
        if (isDebugLogEnabled) {
            when (message.severity) {
                LogMessage.Severity.ERROR -> message.message
                LogMessage.Severity.INFO -> message.message
                LogMessage.Severity.DEBUG -> message.message
                LogMessage.Severity.WARNING -> message.message
            }
            logToFile(message)
        }
    }

    private fun logToFile(message: LogMessage) {
        fileLogger.logToFile(FLAG, message)
    }

    @JacocoExcludeGenerated
    private fun buildFormattedMessage(message: String): String {
        if (message.isEmpty()) return ""

        val logMessage = StringBuilder()
        logMessage.append(generateLineInfo())
        logMessage.append(getThreadInfo())

        return try {
            logMessage.append(stripTokens(message))
        } catch (e: Exception) {
            logMessage.append(message)
        }.toString()
    }

    // Strip tokens in the production environment
    private fun stripTokens(message: String): String {
        // The key is kept and the text up to the next whitespace becomes six asterisks, so
        // 'access_token=abc123 ok' becomes 'access_token=****** ok'.
        return if (MSDK.configs.environment == MSDK.Environment.PRODUCTION) {
            message.replace(STRIP_TOKENS_REGEX) {
                "${it.groupValues[1]}******"
            }
        } else {
            message
        }
    }

    private fun generateLineInfo(): String {
        val callStack = Thread.currentThread().stackTrace
        val caller = callStack.find {
            // Takes the first frame on the stack that belongs to this object and whose method is
            // one of the four level names; with none, the location prefix is empty.
            it.className == javaClass.name && it.methodName in setOf("e", "w", "i", "d")
        } ?: return ""
        val clzName = caller.className.substringAfterLast(".")
        // Yields a prefix such as 'd(Logger.java:42): '.
        return "${caller.methodName}($clzName.java:${caller.lineNumber}): "
    }

    private fun getThreadInfo(): String {
        val thread = Thread.currentThread()
        return "[thread_id:${thread.id} name=${thread.name}] "
    }

    /**
     * Logger calls d, e and w on it with text that is already formatted.
     */
    interface ReportHandler {
        fun d(message: String)
        fun e(message: String)
        fun i(message: String)
        fun w(message: String)
    }
}
