/*
 * Rebuilds a Retrofit so that its OkHttp client passes through a DataDome interceptor and cookie
 * jar. It can also run a service call on the IO dispatcher through that rebuilt client, where a
 * captcha cancel cancels the call. When the object is first used, its init registers activity
 * callbacks that restyle the captcha screen's WebView.
 */
package com.ixtefen.sdk.android.datadome

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import co.datadome.sdk.CaptchaActivity
import co.datadome.sdk.R
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.http.UserAgentInterceptor
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.runCatchingError
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Manager for APIs protected by DataDome services.
 */
internal object DataDomeApiManager {

    @JacocoExcludeGenerated
    fun buildDataDomeRetrofit(
        retrofit: Retrofit,
        listener: OnDataDomeListener?,
        userAgent: String = ""
    ): Retrofit {
        // The cast throws ClassCastException if the Retrofit's call factory is not an
        // OkHttpClient.
        val client = retrofit.callFactory() as OkHttpClient
        // Each call builds a new DataDome, so every rebuilt Retrofit gets its own SDK instance.
        val interceptor = DataDome(listener = listener).interceptor()
        // The DataDome interceptor is listed first, so it runs ahead of the user-agent
        // interceptor.
        val interceptors = if (userAgent.isNotEmpty()) {
            listOf(interceptor, UserAgentInterceptor(userAgent))
        } else {
            listOf(interceptor)
        }

        return retrofit
            .newBuilder()
            .callFactory(
                client.newBuilder()
                    .cookieJar(interceptor.getDataDomeCookieJar(client.cookieJar))
                    .apply {
                        // These are appended after any interceptors the client already has.
                        interceptors().addAll(interceptors)
                    }.build()
            ).build()
    }

    suspend inline fun <reified T, reified R> request(
        retrofit: Retrofit,
        crossinline block: suspend (T) -> R
    ): Result<R> = runCatchingError {
        coroutineScope {
            async(MSDKDispatchers.IO) {
                // On cancel, the async job is cancelled with USER_CANCELLED as the cause. await()
                // then throws a CancellationException, which reaches runCatchingError.
                buildDataDomeRetrofit(retrofit, object : OnDataDomeListener {
                    override fun onCancelled() {
                        this@async.cancel("DataDome captcha cancelled", CommonError.USER_CANCELLED)
                    }
                }).create(T::class.java).run { block(this) }
            }.await()
        }
    }

    const val FORCE_USER_AGENT = "BLOCKUA"

    // Makes the captcha WebView transparent once the captcha activity is created.
    init {
        // The proxy's handler does nothing, so it stands in for every callback method, and the
        // delegating object overrides only the post-create hook.
        val callback = Proxy.newProxyInstance(
            Application.ActivityLifecycleCallbacks::class.java.classLoader,
            arrayOf(Application.ActivityLifecycleCallbacks::class.java),
            InvocationHandler { _, _, _ -> }) as Application.ActivityLifecycleCallbacks
        MSDK.application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks by callback {

            override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
                super.onActivityPostCreated(activity, savedInstanceState)
                if (activity is CaptchaActivity) {
                    // findViewById can return null, so each styling call is skipped if the WebView
                    // is missing.
                    val webView = activity.findViewById<WebView>(R.id.webview)
                    webView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    webView?.setBackgroundColor(0)
                    webView?.setBackgroundResource(android.R.color.transparent)
                }
            }
        })
    }
}
