/*
 * Holds a process-wide list of providers, each building JsInterface objects for a given
 * InternalWebView. Duplicates are kept, remove drops the first match, and providers() returns the
 * same mutable list, not a copy.
 */
package com.ixtefen.sdk.android.jsInterface

import com.ixtefen.sdk.android.webview.InternalWebView

internal object JsInterfaceRegistry {

    private val jsInterfaceProvider = mutableListOf<JsInterfaceProvider>()

    public fun registerProvider(vararg providers: JsInterfaceProvider) {
        jsInterfaceProvider.addAll(providers)
    }
    public fun unregisterProvider(provider: JsInterfaceProvider) {
        jsInterfaceProvider.remove(provider)
    }

    public fun providers(): List<JsInterfaceProvider> = jsInterfaceProvider

    public fun interface JsInterfaceProvider {
        public fun provide(webView: InternalWebView): List<JsInterface>
    }
}
