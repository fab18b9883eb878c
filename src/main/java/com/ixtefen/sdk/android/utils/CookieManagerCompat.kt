/*
 * Wraps the platform cookie store so that each call quietly does nothing when it cannot be
 * obtained. The nested observer flushes cookies to storage whenever its lifecycle owner resumes.
 */
package com.ixtefen.sdk.android.utils

import android.webkit.CookieManager
import android.webkit.WebView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * This is a helper class for sync & set [CookieManager].
 */
internal object CookieManagerCompat : DefaultLifecycleObserver {

    /**
     * Looked up again on every access; any exception yields null, so callers skip the action.
     */
    private val cookieManager: CookieManager? get() = try { CookieManager.getInstance() } catch (exception: Exception) { null }

    fun acceptCookie(accept: Boolean) {
        cookieManager?.setAcceptCookie(accept)
    }

    fun acceptThirdPartyCookies(webView: WebView, accept: Boolean) {
        cookieManager?.setAcceptThirdPartyCookies(webView, accept)
    }

    fun removeAllCookies() {
        cookieManager?.removeAllCookies(null)
    }

    fun sync() {
        cookieManager?.flush()
    }

    class LifecycleObserver : DefaultLifecycleObserver {

        override fun onResume(owner: LifecycleOwner) {
            sync()
        }

    }

}
