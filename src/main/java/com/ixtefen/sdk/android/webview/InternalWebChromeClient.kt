/*
 * Every event follows one pattern: the matching callback is read from the WebViewCore when the
 * event happens, so a callback swapped in later takes effect, and a fallback runs when it is null.
 * Custom-view, console and permission events fall back to WebChromeClient's own handling. Alert,
 * confirm and the file chooser return false, telling WebView the event was not handled. A
 * cancelled permission request with no callback is ignored. Only the custom-view listener is
 * stored here.
 */
package com.ixtefen.sdk.android.webview

import android.net.Uri
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Hands the page's chrome events to the callbacks set on [WebViewCore] and full-screen video to
 * the [OnCustomViewListener]; without a callback the default behaviour stays.
 */
internal class InternalWebChromeClient(private val webViewCore: WebViewCore) : WebChromeClient() {

    interface OnCustomViewListener {
        fun onShowCustomView(view: View, callback: CustomViewCallback)
        fun onHideCustomView()
    }

    /**
     * Null leaves full-screen video to WebChromeClient's default.
     */
    private var onCustomViewListener: OnCustomViewListener? = null

    fun setOnCustomViewListener(listener: OnCustomViewListener?) {
        onCustomViewListener = listener
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // The listener's call returns Unit, never null, so super runs only when no listener is
        // set.
        onCustomViewListener?.onShowCustomView(view, callback) ?: super.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        onCustomViewListener?.onHideCustomView() ?: super.onHideCustomView()
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean =
        webViewCore.consoleCallback?.onConsoleMessage(consoleMessage) ?: super.onConsoleMessage(consoleMessage)

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean =
        webViewCore.jsCallback?.onJsAlert(view, url, message, result) ?: false

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean =
        webViewCore.jsCallback?.onJsConfirm(view, url, message, result) ?: false

    override fun onPermissionRequest(request: PermissionRequest) {
        webViewCore.interactionCallback?.onPermissionRequest(request) ?: super.onPermissionRequest(request)
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest) {
        webViewCore.interactionCallback?.onPermissionRequestCanceled(request)
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams,
    ): Boolean = webViewCore.interactionCallback?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: false
}
