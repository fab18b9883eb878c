package com.ixtefen.sdk.android.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import android.webkit.WebView
import com.ixtefen.sdk.android.exts.startActivitySafely
import java.net.URL

open class WebViewUrlLoader : WebViewUrlCallback {

    private var externalUrlCallback: WebViewUrlCallback? = null

    fun setExternalUrlCallback(callback: WebViewUrlCallback) = apply {
        externalUrlCallback = callback
    }

    /**
     * Host and path are compared ignoring case, and a URL that java.net.URL cannot parse counts as
     * no match.
     */
    private fun isPlayStoreAddress(url: String) = runCatching {
        val uri = URL(url)
        uri.host.equals("play.google.com", true) && uri.path.equals("/store/apps/details", true)
    }.getOrElse { false }

    private fun openPlayStore(context: Context, url: String): Boolean {
        val playStoreId = runCatching { Uri.parse(url).getQueryParameter("id") }.getOrElse { "" }
        if (playStoreId.isNullOrEmpty()) {
            return false
        }

        val intent = Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse("market://details?id=$playStoreId"))
        return context.startActivitySafely(intent)
    }

    override fun shouldOverrideUrlLoading(
        webView: WebView,
        url: String,
    ): Boolean {
        val context = webView.context
        if (URLUtil.isNetworkUrl(url)) {
            if (isPlayStoreAddress(url) && openPlayStore(context, url)) {
                return true
            }
            // else: deliver event to external handler
            externalUrlCallback?.let {
                return it.shouldOverrideUrlLoading(webView, url)
            }
        } else {
            if (url.startsWith("intent://", true)) {
                val intent = runCatching { Intent.parseUri(url, Intent.URI_INTENT_SCHEME) }.getOrNull()
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // Clearing the component and selector makes the intent resolve only by its
                    // action, data and categories, not by a target named inside the URI.
                    intent.component = null
                    intent.selector = null
                    return context.startActivitySafely(intent)
                }
            } else {
                val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))
                return context.startActivitySafely(intent)
            }
        }

        return super.shouldOverrideUrlLoading(webView, url)
    }
}
