package com.ixtefen.sdk.android.webview

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.onBackPressed
import com.ixtefen.sdk.android.exts.openExternalBrowser
import com.ixtefen.sdk.android.http.HttpClientManager
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.utils.CookieManagerCompat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A customized webview with lifecycle callback handling
 */
@JacocoExcludeGenerated
open class WebViewCore : WebView {
    /**
     * The context when it is an Activity (a wrapped context leaves it null), from construction
     * until the view is detached.
     */
    private var activity: Activity? = context as? Activity
    private lateinit var internalWebChromeClient: InternalWebChromeClient

    /**
     * Console callback that can intercept console log
     */
    var consoleCallback: WebViewConsoleCallback? = null

    /**
     * Core webview callback for interacting with user touch events
     */
    open var interactionCallback: WebViewInteractionCallback? = null

    /**
     * JavaScript callback
     */
    open var jsCallback: WebViewJsCallback? = null

    /**
     * Loading callback
     */
    open var loadCallback: WebViewLoadCallback? = null

    private var onBackPressedCallback: OnBackPressedCallback? = null

    private fun init() {
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        // Cookies, including third-party ones, are accepted so pages keep their sessions.
        CookieManagerCompat.acceptCookie(true)
        CookieManagerCompat.acceptThirdPartyCookies(this, true)
        // Transparent, so the container shows through until the page paints.
        setBackgroundColor(Color.TRANSPARENT)

        internalWebChromeClient = InternalWebChromeClient(this)
        webChromeClient = internalWebChromeClient
        webViewClient = InternalWebViewClient(this)
    }

    override fun getWebChromeClient(): WebChromeClient {
        // Always reports the internal client, even if another one is assigned later.
        return internalWebChromeClient
    }

    /**
     * Override [evaluateJavascript] to run on main thread
     *
     * @param script JavaScript script to be evaluated
     * @param resultCallback callback receiving JavaScript return value after code is executed
     */
    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
        // With no activity (not an Activity context, or after detach) the script is dropped. Main.immediate
        // runs it at once when already on the main thread.
        activity?.getLifecycleScope()?.launch(Dispatchers.Main.immediate) {
            super.evaluateJavascript(script, resultCallback)
        }
    }

    /**
     * When set to true enable back press handling. When user press back button, it will: 1. go back in the history; 2. finish [activity] if there is no more history
     *
     * @param enable set to true to enable back press handling, otherwise false
     */
    fun interceptBackPressed(enable: Boolean) {
        if (enable) {
            // Goes back in history first and finishes the activity only when there is none left.
            onBackPressedCallback?.remove()
            onBackPressedCallback = (activity as? ComponentActivity)?.onBackPressed {
                if (canGoBack()) goBack() else activity?.finish()
            }
        } else {
            // Only unregisters the callback, so it stops handling back press.
            onBackPressedCallback?.remove()
        }
    }

    /**
     * Load the [url] in an external app that can handle the intent
     *
     * @param url target url for loading
     */
    fun loadUrlByExternalBrowser(url: String): Boolean {
        val result = activity?.openExternalBrowser(url)
        // True only when the intent was opened; it is false with no activity or on failure.
        return result is Result.Success
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        activity = context as? Activity
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching from an Activity destroys the WebView, so this instance must not be reused
        // afterwards.
        if (activity != null) {
            stopLoading()
            clearCache(false)
            destroy()
        }
        activity = null
    }

    constructor(context: Context) : super(context) {
        settings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptEnabled = true
            domStorageEnabled = true
            setDisplayZoomControls(false)
            // Appends the SDK agent to the default, for example "<default>; <sdk agent>", so
            // servers can recognise SDK traffic.
            userAgentString = "$userAgentString; ${HttpClientManager.getUserAgent()}"
        }
        // Runs after settings so the clients are installed on a fully configured view.
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        settings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptEnabled = true
            domStorageEnabled = true
            setDisplayZoomControls(false)
            userAgentString = "$userAgentString; ${HttpClientManager.getUserAgent()}"
        }
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        settings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptEnabled = true
            domStorageEnabled = true
            setDisplayZoomControls(false)
            userAgentString = "$userAgentString; ${HttpClientManager.getUserAgent()}"
        }
        init()
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
        settings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptEnabled = true
            domStorageEnabled = true
            setDisplayZoomControls(false)
            userAgentString = "$userAgentString; ${HttpClientManager.getUserAgent()}"
        }
        init()
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, privateBrowsing: Boolean
    ) : super(
        context, attrs, defStyleAttr, privateBrowsing
    ) {
        settings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptEnabled = true
            domStorageEnabled = true
            setDisplayZoomControls(false)
            userAgentString = "$userAgentString; ${HttpClientManager.getUserAgent()}"
        }
        init()
    }
}
