/*
 * Passes each request through unchanged. When the response code is in the 500–599 range, it
 * reports an IllegalStateException to ExceptionReporter that describes the URL, both bodies and
 * the cookie names on each side.
 */
package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.exts.bodyToString
import com.ixtefen.sdk.android.log.ExceptionReporter
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class FailedRequestInterceptor : Interceptor {

    private fun logEvent(request: Request, response: Response) {
        val responseCode = response.code
        val isReport = responseCode in 500..599// only report if code between 5xx
        if (isReport) {
            val url = request.url.toString()
            // Cookie headers are cut down to names, so "a=1; b=2" is reported as "a; b", because
            // the split on ";" keeps the space before b.
            val cookie = cookieNames(request.header("Cookie"))
            val requestBody = request.bodyToString()
            // A missing Set-Cookie header is reported as null.
            val setCookie = cookieNames(response.header("Set-Cookie"))
            val responseBody = response.bodyToString()
            ExceptionReporter.e(
                IllegalStateException(
                    "Request $url with Cookie - $cookie and Body - $requestBody, it responds code $responseCode with Set-Cookie - $setCookie and Body - $responseBody"
                )
            )
        }

    }

    // cookie values carry session data, so only their names are reported
    private fun cookieNames(header: String?): String? =
        header?.split(";")?.joinToString(";") { it.substringBefore("=") }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // Reporting happens after the response arrives, and the same response object is returned
        // to the caller.
        val response = chain.proceed(originalRequest)
        logEvent(originalRequest, response)
        return response
    }


}
