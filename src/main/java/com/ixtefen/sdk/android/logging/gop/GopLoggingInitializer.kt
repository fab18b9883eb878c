/*
 * Sets up remote logging when the app starts, through androidx.startup. It sends Logger reports to
 * GopLogger and registers the test and production hosts for ApiHostType.GOP_LOGGING. It also
 * passes the config and report paths to HttpClientManager.addFilterLoggingApi. Because
 * dependencies names MSDKInitializer, that initializer runs first.
 */
package com.ixtefen.sdk.android.logging.gop

import android.content.Context
import com.ixtefen.sdk.android.MSDKInitializer
import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.HttpClientManager
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.logging.gop.api.GopLoggingApi
import com.ixtefen.sdk.android.model.ApiHost
import com.ixtefen.sdk.android.model.ApiProductionHost
import androidx.startup.Initializer

class GopLoggingInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        Logger.reportHandler = GopLogger

        ApiHostManager.addHost(
            ApiHostType.GOP_LOGGING,
            ApiHost(
                testHost = LOGGING_TEST_HOST,
                productionHost = ApiProductionHost(LOGGING_PRODUCTION_HOST)
            )
        )

        // Both paths come from the same constants GopLoggingApi posts to, so the registered filter
        // always matches the requests it sends.
        HttpClientManager.addFilterLoggingApi(
            GopLoggingApi.GET_CONFIG_API,
            GopLoggingApi.REPORT_API
        )
    }

    /**
     * androidx.startup runs every listed initializer before create here, so MSDK setup is in place
     * when the host and filter are added.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(MSDKInitializer::class.java)
    }

    companion object {
        private const val LOGGING_TEST_HOST = "tracker.test.logs.example"
        private const val LOGGING_PRODUCTION_HOST = "tracker.logs.example"
    }

}
