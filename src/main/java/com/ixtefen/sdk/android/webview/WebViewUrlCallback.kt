package com.ixtefen.sdk.android.webview

import android.webkit.WebView

/**
 * Decides where a URL opened in the web view goes.
 */
interface WebViewUrlCallback {
    /**
     * Return true when the URL was handled elsewhere and the web view must not load it.
     */
    fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean = false
}
