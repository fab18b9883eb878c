/*
 * Batches entries forwarded by Logger into per-minute tasks and uploads each batch to the GOP
 * logging API when remote logging is enabled. report adds each entry to the task whose window
 * covers the current time, creating a task if none does, while holding the lock on the task list.
 * Each task's coroutine waits until the next whole minute and removes the task. It then checks the
 * cached or freshly fetched config and sends the text.
 */
package com.ixtefen.sdk.android.logging.gop

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingStatus
import com.ixtefen.sdk.android.onSuccess
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.log.LogMetadataFactory
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.log.LoginMetadata
import com.ixtefen.sdk.android.logging.gop.api.GopLoggingApi
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingConfig
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingMetadata
import com.ixtefen.sdk.android.model.PlatformType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

object GopLogger : Logger.ReportHandler {

    /**
     * Written by fetchConfig on IO coroutines and read by others. Once set it is never cleared, so
     * later checks skip the network.
     */
    @Volatile
    internal var config: GopLoggingConfig? = null
        private set

    private var parametersProvider: ParametersProvider? = null
    private val tasks = CopyOnWriteArrayList<LoggingTask>()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

    private suspend fun isEnable(): Boolean {
        config?.run {
            return enable
        }
        // With no provider, a null uid or a failed call, config stays null and this returns false,
        // so the next task's check tries again.
        fetchConfig()
        return config?.enable ?: false
    }

    private suspend fun fetchConfig() {
        val uid = parametersProvider?.uid ?: return
        GopLoggingApi.getConfig(uid)
            .onSuccess {
                config = GopLoggingConfig(
                    enable = it.data.status == GopLoggingStatus.ENABLE,
                    reason = it.data.reason
                )
            }
    }

    fun setParametersProvider(provider: ParametersProvider) {
        this.parametersProvider = provider
    }

    @JacocoExcludeGenerated
    private fun report(message: String) = synchronized(tasks) {
        val currentTimeMillis = System.currentTimeMillis()
        val loginMetadata = LogMetadataFactory.create<LoginMetadata>()
        val task = tasks.find {
            // Windows are inclusive. A task started at 10:15:42.300 ends at 10:16:00.000, so an
            // entry at 10:15:59.999 joins it and one at 10:16:00.001 starts a new task.
            currentTimeMillis >= it.startTime && currentTimeMillis <= it.endTime
        }?.also {
            it.updateLoginMetadata(loginMetadata)
        } ?: run {
            val newTask = LoggingTask(
                metadata = GopLoggingMetadata(
                    openId = loginMetadata?.openId,
                    loginPlatform = PlatformType.getName(loginMetadata?.loginPlatformType),
                    loginPlatformAppInstalled = if (loginMetadata?.loginPlatformAppInstalled == true) 1 else 0,
                ),
            ).also {
                tasks.add(it)
            }
            newTask
        }
        task.addMessage("${dateFormat.format(Date(currentTimeMillis))} $message\n")
    }

    override fun d(message: String) {
        report("D $message")
    }

    override fun e(message: String) {
        report("E $message")
    }

    override fun i(message: String) {
        report("I $message")
    }

    override fun w(message: String) {
        report("W $message")
    }

    /**
     * A task that collects logs until the start of the next minute and then reports them to GOP if enabled.
     */
    @JacocoExcludeGenerated
    private class LoggingTask(
        metadata: GopLoggingMetadata
    ) {

        val startTime = System.currentTimeMillis()

        val endTime = Calendar.getInstance().apply {
            timeInMillis = startTime
            add(Calendar.MINUTE, 1)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        private var metadata: GopLoggingMetadata = metadata
        /**
         * Appends run under the tasks lock, and the task leaves the list under that lock before
         * the buffer is read, so nothing is added after sending.
         */
        private val messages = StringBuffer()

        init {
            GlobalScope.launch(MSDKDispatchers.IO) {
                // Waits for the rest of the window, from 1 ms up to 60000 ms.
                delay(endTime - startTime)
                synchronized(tasks) { tasks.remove(this@LoggingTask) }
                // A disabled or unknown config drops the batch.
                if (!isEnable()) return@launch
                // Metadata is read at send time, so login details refreshed by later entries in
                // the window are included.
                GopLoggingApi.report(
                    metadata = this@LoggingTask.metadata,
                    startTime = startTime,
                    log = messages.toString(),
                )
            }
        }

        fun addMessage(message: String) {
            messages.append(message)
        }

        fun updateLoginMetadata(loginMetadata: LoginMetadata?) {
            loginMetadata ?: return
            metadata = metadata.copy(
                openId = loginMetadata.openId,
                loginPlatform = PlatformType.getName(loginMetadata.loginPlatformType),
                loginPlatformAppInstalled = if (loginMetadata.loginPlatformAppInstalled) 1 else 0
            )
        }
    }

    interface ParametersProvider {
        val uid: ULong?
    }
}
