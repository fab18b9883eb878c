/*
 * Extends WebViewCore with SDK wiring. Every constructor attaches the JavaScript interfaces from
 * all registered providers. When the chrome client is an InternalWebChromeClient and the context
 * is an Activity, a constructor also attaches a VideoPlayController for custom-view video. Callers
 * hook in through chainable setters: closeWindow and onFrontEndLoadError fire the stored close and
 * load-error listeners. setUrlCallback wraps the current load callback so that only URL overriding
 * is replaced. The video listener and container setters do nothing when no controller was created.
 */
package com.ixtefen.sdk.android.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.jsInterface.JsCallback
import com.ixtefen.sdk.android.jsInterface.JsInterfaceRegistry
import com.ixtefen.sdk.android.log.Logger

@JacocoExcludeGenerated
internal class InternalWebView : WebViewCore {

    private var onFrontEndLoadErrorCallback: OnFrontEndLoadErrorCallback? = null
    /**
     * Stays null when addVideoPlayController returns early.
     */
    private var videoPlayController: VideoPlayController? = null
    private var onWindowCloseListener: OnWindowCloseListener? = null

    constructor(context: Context) : super(context) {
        addJavascriptInterfaces()

        addVideoPlayController()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addJavascriptInterfaces()

        addVideoPlayController()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addJavascriptInterfaces()

        addVideoPlayController()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        addJavascriptInterfaces()

        addVideoPlayController()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        privateBrowsing: Boolean
    ) : super(context, attrs, defStyleAttr, privateBrowsing) {
        addJavascriptInterfaces()

        addVideoPlayController()
    }

    @SuppressLint("JavascriptInterface")
    private fun addJavascriptInterfaces() {
        // A provider may supply several objects for this view, and page scripts see each one under
        // its own name.
        JsInterfaceRegistry.providers()
            .asSequence()
            .flatMap { it.provide(this) }
            .forEach {
                addJavascriptInterface(it, it.name)
            }
    }

    private fun addVideoPlayController() {
        // Uses whichever chrome client is installed at this point. Without an
        // InternalWebChromeClient or an Activity context, no controller is created.
        val webChromeClient = webChromeClient as? InternalWebChromeClient ?: return
        val activity = context as? Activity ?: return
        webChromeClient.setOnCustomViewListener(VideoPlayController(activity, this).also { videoPlayController = it })
    }

    fun closeWindow() {
        onWindowCloseListener?.onClose()
    }

    /**
     * Reading never yields null: when no callback is set, an empty one is returned, which the
     * non-null assertion in setUrlCallback relies on.
     */
    override var loadCallback: WebViewLoadCallback?
        get() = super.loadCallback ?: object : WebViewLoadCallback {}
        set(value) {
            super.loadCallback = value
        }

    fun jsCallback(callbackFunctionName: String, messageId: String): JsCallback {
        return JsCallback(this, callbackFunctionName, messageId)
    }

    /**
     * With no callback registered, the event is only logged.
     */
    fun onFrontEndLoadError() {
        if (onFrontEndLoadErrorCallback != null) {
            onFrontEndLoadErrorCallback?.onFrontEndLoadError()
        } else {
            Logger.i("onLoadErrorCallback is null")
        }
    }

    fun pauseVideo() {
        // Pauses the first video element on the page and ignores the script's result.
        val pauseVideoJS = "document.querySelector('video').pause();"
        evaluateJavascript(pauseVideoJS, null)
    }

    fun setOnFrontEndLoadErrorCallback(callback: OnFrontEndLoadErrorCallback): InternalWebView {
        onFrontEndLoadErrorCallback = callback
        return this
    }

    fun setOnPlayVideoListener(listener: OnPlayVideoListener): InternalWebView = apply {
        videoPlayController?.setOnPlayVideoListener(listener)
    }

    fun setOnWindowCloseListener(listener: OnWindowCloseListener): InternalWebView = apply {
        onWindowCloseListener = listener
    }

    fun setUrlCallback(callback: WebViewUrlCallback): InternalWebView {
        // A URL callback that is also a load callback becomes the delegate. Otherwise the current
        // load callback is kept, so its handlers for other events stay in place.
        val current = callback as? WebViewLoadCallback ?: loadCallback!!
        loadCallback = UrlCallbackProxy(current, callback)
        return this
    }

    fun setWebViewContainer(container: ViewGroup?): InternalWebView = apply {
        videoPlayController?.setWebViewContainer(container)
    }

    fun interface OnFrontEndLoadErrorCallback {
        fun onFrontEndLoadError()
    }

    fun interface OnWindowCloseListener {
        fun onClose()
    }

    /**
     * Forwards every load-callback method to the wrapped callback except shouldOverrideUrlLoading,
     * which goes to the URL callback.
     */
    private class UrlCallbackProxy constructor(
        callback: WebViewLoadCallback,
        private val urlCallback: WebViewUrlCallback
    ) : WebViewLoadCallback by callback {

        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            return urlCallback.shouldOverrideUrlLoading(webView, url)
        }
    }
}
