/*
 * Derives a signature string from an OkHttp request for AuthorizationInterceptor.
 */
package com.ixtefen.sdk.android.http

import okhttp3.Request

interface SignatureProvider {
    fun getSignature(request: Request): String
}
