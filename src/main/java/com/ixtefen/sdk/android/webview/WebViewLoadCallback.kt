package com.ixtefen.sdk.android.webview

/**
 * Loading callback of [WebViewCore], asked by its web view client for each URL the page opens.
 */
interface WebViewLoadCallback : WebViewUrlCallback
