/*
 * Stand-in for the DataDome SDK's captcha screen (the SDK is not served): a WebView showing the
 * captcha page. The page reports a solved captcha by calling DataDomeCaptcha.solved(cookie);
 * back leaves the page (GO_BACK: history first) and cancels.
 */
package co.datadome.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class CaptchaActivity : Activity() {

    enum class Outcome { SOLVED, CANCELLED, DISMISSED }

    private lateinit var webView: WebView
    private var outcome = Outcome.DISMISSED

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this).apply {
            id = R.id.webview
            settings.javaScriptEnabled = true
            addJavascriptInterface(object {
                @JavascriptInterface
                fun solved(cookie: String) = runOnUiThread { solve(cookie) }
            }, "DataDomeCaptcha")
        }
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
    }

    internal fun solve(cookie: String) {
        pending?.sdkCookie?.invoke(cookie)
        outcome = Outcome.SOLVED
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (behaviour() == DataDomeSDK.BackBehaviour.GO_BACK && webView.canGoBack()) {
            webView.goBack()
            return
        }
        if (behaviour() == DataDomeSDK.BackBehaviour.BLOCKED) return
        outcome = Outcome.CANCELLED
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) pending?.finish(outcome)
    }

    private fun behaviour() = pending?.backBehaviour ?: DataDomeSDK.BackBehaviour.GO_BACK

    private class Pending(val backBehaviour: DataDomeSDK.BackBehaviour, val sdkCookie: (String) -> Unit) {
        private val done = CountDownLatch(1)
        @Volatile var outcome = Outcome.DISMISSED

        fun finish(result: Outcome) {
            outcome = result
            done.countDown()
        }

        fun await(): Outcome = if (done.await(10, TimeUnit.MINUTES)) outcome else Outcome.DISMISSED
    }

    companion object {
        private const val EXTRA_URL = "url"
        @Volatile private var pending: Pending? = null

        /** Shows the captcha and blocks the calling (network) thread until the screen closes. */
        @Synchronized
        internal fun show(context: Context, url: String, sdk: DataDomeSDK.Builder): Outcome {
            val request = Pending(sdk.backBehaviour, sdk::setCookie).also { pending = it }
            context.startActivity(
                Intent(context, CaptchaActivity::class.java)
                    .putExtra(EXTRA_URL, url)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            return request.await().also { pending = null }
        }
    }
}
