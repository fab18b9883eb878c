/*
 * Bridge named msdk whose getApiVersion answers through JsCallback with the constant version 1,
 * echoing the caller's message id and callback name.
 */
package com.ixtefen.sdk.android.jsInterface

import android.webkit.JavascriptInterface
import com.ixtefen.sdk.android.webview.InternalWebView

internal class MSDKJsInterface(private val webView: InternalWebView) : JsInterface {

    override val name: String = "msdk"

    @JavascriptInterface
    fun getApiVersion(messageId: String, callbackFunctionName: String) {
        JsCallback(webView, callbackFunctionName, messageId).onResult(API_VERSION)
    }

    companion object {

        private const val API_VERSION = 1
    }
}
