/*
 * Signs a request with an HMAC-SHA256 digest of its body text, keyed with the app key from
 * MetaDataProvider.
 */
package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.exts.bodyToString
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.utils.SecurityUtils
import okhttp3.Request

internal class BodySignatureProvider : SignatureProvider {
    override fun getSignature(request: Request): String {
        return SecurityUtils.hmacSha256Digest(MetaDataProvider.getAppKey(), request.bodyToString())
    }
}
