/*
 * Receives console messages from the WebView's JavaScript and returns a Boolean.
 */
package com.ixtefen.sdk.android.webview

import android.webkit.ConsoleMessage

interface WebViewConsoleCallback {
    fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean
}
