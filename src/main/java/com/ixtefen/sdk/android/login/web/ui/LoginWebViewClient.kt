package com.ixtefen.sdk.android.login.web.ui

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.web.model.WebAuthConfig
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError

/**
 * Watches the sign-in page: a navigation to the redirect URI ends the page and goes to
 * [Callback.handleRedirectUri]; a failed page load goes to [Callback.onReceivedError].
 */
open class LoginWebViewClient(
    private val webAuthConfig: WebAuthConfig,
    private val callback: Callback,
) : WebViewClient() {

    interface Callback {
        fun handleRedirectUri(url: String)
        fun onReceivedError(error: MSDKError)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        catchRedirect(request.url.toString())

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = catchRedirect(url)

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Sub-resources may fail without spoiling the sign-in page.
        if (request.isForMainFrame) {
            callback.onReceivedError(CommonError.NETWORK_EXCEPTION withCauseMessage error.description?.toString())
        }
    }

    private fun catchRedirect(url: String): Boolean =
        url.startsWith(webAuthConfig.redirectUri).also { if (it) callback.handleRedirectUri(url) }
}
