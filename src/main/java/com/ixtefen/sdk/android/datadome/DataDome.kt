/*
 * Wraps one DataDomeSDK instance, configured once at construction from the application, an
 * optional listener and an optional starting cookie. Callers then take an OkHttp interceptor bound
 * to that instance, read its current cookie, or pass events and touch input to it.
 */
package com.ixtefen.sdk.android.datadome

import android.view.MotionEvent
import co.datadome.sdk.DataDomeEvent
import co.datadome.sdk.DataDomeInterceptor
import co.datadome.sdk.DataDomeSDK
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.log.Logger

internal class DataDome(
    bypassAcceptHeader: Boolean = false,
    listener: OnDataDomeListener? = null,
    cookie: String = ""
) {

    private val dataDomeSDK = DataDomeSDK
        .with(MSDK.application, "YOUR_DATADOME_CLIENT_KEY", MSDK.versionName)
        .listener(listener?.let { DataDomeListener(listener) })
        .bypassAcceptHeader(bypassAcceptHeader)
        .activateDatadomeLogger(Logger.isDebugLogEnabled)
        .backBehaviour(DataDomeSDK.BackBehaviour.GO_BACK)
        .also {
            // An empty cookie leaves the SDK's own cookie alone, and a non-empty one seeds it.
            if (cookie.isNotEmpty()) {
                it.setCookie(cookie)
            }
        }

    val cookie: String
        get() = dataDomeSDK.cookieWithAttributes

    fun interceptor() = DataDomeInterceptor(MSDK.application, dataDomeSDK)

    fun trackEvent(event: DataDomeEvent?) {
        dataDomeSDK.logEvent(event)
    }

    fun trackTouchEvent(event: MotionEvent) {
        dataDomeSDK.handleTouchEvent(event)
    }
}
