package com.ixtefen.sdk.android.webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Hands each URL the page opens to the web view's [WebViewCore.loadCallback].
 */
internal class InternalWebViewClient(private val webViewCore: WebViewCore) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        webViewCore.loadCallback?.shouldOverrideUrlLoading(view, request.url.toString()) ?: false
}
