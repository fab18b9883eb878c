/*
 * Wraps a body-level HttpLoggingInterceptor that writes through Logger.d, reading the debug flag
 * on every request so changing it takes effect without rebuilding clients.
 */
package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.log.Logger
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * This interceptor prints headers & bodies if debug is enabled in the MSDK configs, but excludes [filterLoggingApis] list
 */
class LoggingInterceptor(private val filterLoggingApis: Set<String>) : Interceptor {
    private val interceptor: HttpLoggingInterceptor by lazy {
        HttpLoggingInterceptor { message ->
            Logger.d("OkHttp:$message", false)
        }.setLevel(HttpLoggingInterceptor.Level.BODY)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        return when {
            !MSDK.configs.enableDebug -> {
                chain.proceed(request)
            }
            // Plain substring match on the whole URL, query included, so a registered fragment
            // skips logging for every URL that contains it anywhere.
            filterLoggingApis.any { request.url.toString().contains(it) } -> {
                chain.proceed(request)
            }
            else -> {
                interceptor.intercept(chain)
            }
        }
    }

}
