/*
 * Optional hooks for JavaScript alert and confirm dialogs raised by a web view; both default to
 * returning false, so implementers override only the dialogs they handle.
 */
package com.ixtefen.sdk.android.webview

import android.webkit.JsResult
import android.webkit.WebView
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
interface WebViewJsCallback {

    fun onJsAlert(
        webView: WebView,
        url: String,
        message: String,
        result: JsResult,
    ): Boolean = false

    fun onJsConfirm(
        webView: WebView,
        url: String,
        message: String,
        result: JsResult,
    ): Boolean = false
}
