/*
 * Passes throwables to reportHandler, or drops them while it is null.
 */
package com.ixtefen.sdk.android.log

internal object ExceptionReporter {
    var reportHandler: ExceptionReportHandler? = null

    @JvmStatic
    fun e(e: Throwable) {
        reportHandler?.e(e)
    }
}
