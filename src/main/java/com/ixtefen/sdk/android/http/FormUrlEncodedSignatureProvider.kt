/*
 * Signs a request with an HMAC-SHA256 digest, keyed with the app key from MetaDataProvider, of the
 * request's parameters rendered as one sorted string by parametersToSortedString.
 */
package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.exts.parametersToSortedString
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.utils.SecurityUtils
import okhttp3.Request

internal class FormUrlEncodedSignatureProvider : SignatureProvider {
    override fun getSignature(request: Request): String {
        val queryStringParams = request.parametersToSortedString()
        return SecurityUtils.hmacSha256Digest(MetaDataProvider.getAppKey(), queryStringParams)
    }
}
