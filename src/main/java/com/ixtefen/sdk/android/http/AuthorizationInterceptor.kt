/*
 * Adds an Authorization header of the form "Signature <value>" to each request, using the injected
 * SignatureProvider, before the request moves down the chain.
 */
package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.exts.safeHeader
import okhttp3.Interceptor
import okhttp3.Response

internal class AuthorizationInterceptor(
    private val signatureProvider: SignatureProvider,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // If signing throws, the request is still sent, with an empty value after the prefix.
        val signature = try {
            signatureProvider.getSignature(originalRequest)
        } catch (e: Exception) {
            ""
        }
        return chain.proceed(
            originalRequest.newBuilder().safeHeader("Authorization", "Signature $signature").build()
        )

    }
}
