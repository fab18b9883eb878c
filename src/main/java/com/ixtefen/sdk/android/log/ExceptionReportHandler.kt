/*
 * Receives a Throwable through e; ExceptionReporter passes its reports here.
 */
package com.ixtefen.sdk.android.log

interface ExceptionReportHandler {
    fun e(e: Throwable)
}
