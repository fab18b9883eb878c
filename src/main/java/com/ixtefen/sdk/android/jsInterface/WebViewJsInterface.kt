/*
 * Bridge named msdkWebView. close posts closeWindow to the view's queue and reports true through
 * JsCallback; onInitializeFailed posts the front-end load error handler.
 */
package com.ixtefen.sdk.android.jsInterface

import android.webkit.JavascriptInterface
import com.ixtefen.sdk.android.webview.InternalWebView

internal class WebViewJsInterface(private val webView: InternalWebView) : JsInterface {

    override val name: String = "msdkWebView"

    @JavascriptInterface
    fun close(messageId: String, callbackFunctionName: String) {
        webView.post { webView.closeWindow() }
        // Runs right after posting, so true is reported before closeWindow has actually run.
        JsCallback(webView, callbackFunctionName, messageId).onResult(true)
    }

    @Suppress("Unused")
    @JavascriptInterface
    fun onInitializeFailed() {
        webView.post { webView.onFrontEndLoadError() }
    }
}
