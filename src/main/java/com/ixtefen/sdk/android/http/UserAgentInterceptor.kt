package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.exts.safeHeader
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends every request with [userAgent] as its User-Agent header.
 */
internal class UserAgentInterceptor(private val userAgent: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().safeHeader("User-Agent", userAgent).build())
}
