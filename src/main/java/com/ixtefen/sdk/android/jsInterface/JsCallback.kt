/*
 * Runs a JavaScript snippet in the web view that calls a page-side callback with a quoted message
 * id and a result, guarded by a host condition. Calling hostWhiteList before onResult replaces the
 * default always-true guard with checks on window.location.host.
 */
package com.ixtefen.sdk.android.jsInterface

import android.webkit.ValueCallback
import com.ixtefen.sdk.android.exts.toJsonOrEmpty
import com.ixtefen.sdk.android.gson.GsonFactory
import com.ixtefen.sdk.android.webview.WebViewCore

public class JsCallback(
    private val webViewCore: WebViewCore,
    private val callbackFunctionName: String,
    private val messageId: String
) {

    /**
     * Guard expression placed in the snippet's if; stays "true" unless hostWhiteList gets at least
     * one host.
     */
    private var condition = "true"

    /**
     * Wraps the id as a single-quoted JS string literal, escaping its backslashes and single quotes.
     */
    private fun messageIdPart() = "'${messageId.replace("\\", "\\\\").replace("'", "\\'")}'"
    /**
     * Strings become single-quoted literals with backslash, quote, CR and newline escaped; numbers
     * and booleans are written raw, so 5 gives 5. Any other object is serialized to JSON and that
     * text serialized again, producing a JSON string literal holding the object's JSON.
     */
    private fun resultPart(result: Any) = when (result) {
        is String -> "'${result.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")}'"
        is Number, is Boolean -> result.toString()
        else -> GsonFactory.gson.toJsonOrEmpty(GsonFactory.gson.toJsonOrEmpty(result))
    }

    public fun hostWhiteList(vararg whiteListUrl: String): JsCallback {
        if (whiteListUrl.isNotEmpty()) {
            condition = whiteListUrl.joinToString(
                separator = " || "
            ) { host ->
                val quoted = "'${host.replace("\\", "\\\\").replace("'", "\\'")}'"
                // A leading dot matches any host ending with that text, dot included; otherwise
                // the host must equal the text or end with a dot plus it.
                if (host.startsWith(".")) {
                    "window.location.host.endsWith($quoted)"
                } else {
                    "(window.location.host === $quoted || window.location.host.endsWith('.' + $quoted))"
                }
            }
        }
        return this
    }

    public fun onResult(result: Any, callback: ValueCallback<String>? = null) {
        // With no function name nothing is evaluated and the ValueCallback is never invoked.
        if (callbackFunctionName.isEmpty()) {
            return
        }
        val resultStr = resultPart(result)
        val message = messageIdPart()
        val js = """
            if (${condition}) {
                ${callbackFunctionName}(${message}, ${resultStr});
            }
        """.trimIndent()
        webViewCore.evaluateJavascript(js, callback)
    }
}
