package com.ixtefen.sdk.android.component

import android.content.Context
import androidx.startup.Initializer
import com.ixtefen.sdk.android.jsInterface.JsInterface
import com.ixtefen.sdk.android.jsInterface.JsInterfaceRegistry
import com.ixtefen.sdk.android.utils.ReflectUtils
import com.ixtefen.sdk.android.webview.InternalWebView
import kotlin.reflect.KClass

/**
 * The component that provide [com.ixtefen.sdk.android.jsInterface.JsInterface] to call
 * from webview
 */
internal interface JsInterfaceComponent : Initializer<Unit> {

    /**
     * Return the set of [JsInterface] classes represents and will be constructed by MSDK.
     */
    val jsInterfaces: Set<KClass<*>>

    /**
     * Register and support interaction from web to Android
     * @param context: can be application context
     */
    override fun create(context: Context) {
        // Each call of the provider builds new interface instances bound to the given web view.
        JsInterfaceRegistry.registerProvider(JsInterfaceRegistry.JsInterfaceProvider { webView ->
            jsInterfaces.mapNotNull {
                // Classes that cannot be built with an InternalWebView argument give null and are
                // dropped by mapNotNull.
                ReflectUtils.newInstanceOrNull(
                    it.java,
                    mapOf(InternalWebView::class.java to webView)
                ) as JsInterface?
            }
        })
    }
}
