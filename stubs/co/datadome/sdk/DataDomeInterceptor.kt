/*
 * Stand-in for the DataDome SDK's OkHttp interceptor (the SDK is not served). It sends the stored
 * datadome cookie, keeps the one a response sets, and answers a captcha response (403 with a JSON
 * "url") by showing CaptchaActivity, retrying the request once the captcha is solved.
 */
package co.datadome.sdk

import android.app.Application
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject

class DataDomeInterceptor(
    private val application: Application,
    private val sdk: DataDomeSDK.Builder,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(withCookie(chain.request()))
        keepCookie(response.headers("Set-Cookie"))
        val captchaUrl = captchaUrl(response) ?: return response
        return when (CaptchaActivity.show(application, captchaUrl, sdk)) {
            CaptchaActivity.Outcome.SOLVED -> {
                sdk.listener?.onCaptchaSuccess()
                response.close()
                chain.proceed(withCookie(chain.request()))
            }
            CaptchaActivity.Outcome.CANCELLED -> response.also { sdk.listener?.onCaptchaCancelled() }
            CaptchaActivity.Outcome.DISMISSED -> response.also { sdk.listener?.onCaptchaDismissed() }
        }
    }

    /** Wraps [cookieJar] so the datadome cookie it holds or receives stays in step with the SDK. */
    fun getDataDomeCookieJar(cookieJar: CookieJar): CookieJar = object : CookieJar {
        override fun loadForRequest(url: HttpUrl): List<Cookie> =
            cookieJar.loadForRequest(url).filter { it.name != DataDomeSDK.COOKIE_NAME } +
                listOfNotNull(Cookie.parse(url, sdk.cookieWithAttributes))

        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            cookies.firstOrNull { it.name == DataDomeSDK.COOKIE_NAME }?.let { sdk.setCookie(it.toString()) }
            cookieJar.saveFromResponse(url, cookies)
        }
    }

    private fun withCookie(request: okhttp3.Request) = request.newBuilder().apply {
        if (!sdk.bypassAcceptHeader) header("Accept", "application/json")
        val cookie = sdk.cookieValue
        if (cookie.isNotEmpty()) {
            val others = request.header("Cookie")?.split("; ")?.filter { !it.startsWith("${DataDomeSDK.COOKIE_NAME}=") }.orEmpty()
            header("Cookie", (others + cookie).joinToString("; "))
        }
    }.build()

    private fun keepCookie(setCookies: List<String>) {
        setCookies.firstOrNull { it.startsWith("${DataDomeSDK.COOKIE_NAME}=") }?.let(sdk::setCookie)
    }

    private fun captchaUrl(response: Response): String? {
        if (response.code != 403) return null
        val body = runCatching { response.peekBody(64 * 1024).string() }.getOrNull() ?: return null
        return runCatching { JSONObject(body).optString("url") }.getOrNull()?.takeIf { it.isNotEmpty() }
    }
}
