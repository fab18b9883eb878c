/*
 * Optional hooks for web content permission prompts and file chooser requests; every method has a
 * default body, so implementers override only what they need, and the file chooser hook returns
 * false unless overridden.
 */
package com.ixtefen.sdk.android.webview

import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
interface WebViewInteractionCallback {

    fun onPermissionRequest(request: PermissionRequest) = Unit

    fun onPermissionRequestCanceled(request: PermissionRequest) = Unit

    fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams,
    ): Boolean = false
}
