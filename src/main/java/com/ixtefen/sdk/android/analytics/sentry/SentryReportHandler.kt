/*
 * Forwards reported exceptions to Sentry. Release builds always send them, while debuggable builds
 * send them only when debug logging is on.
 */
package com.ixtefen.sdk.android.analytics.sentry

import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.log.ExceptionReportHandler
import com.ixtefen.sdk.android.log.Logger
import io.sentry.Sentry

class SentryReportHandler : ExceptionReportHandler {
    override fun e(e: Throwable) {
        if (!BuildEnv.isDebuggable || Logger.isDebugLogEnabled) {
            Sentry.captureException(e)
        }
    }
}
