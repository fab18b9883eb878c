/*
 * Attaches cookies from every CookieStorage to outgoing requests and passes Set-Cookie values from
 * responses back to all storages. The Cookie header is built before the request proceeds. Saving
 * happens after the response arrives, tagged with a platform number read from the JSON response
 * body.
 */
package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.bodyToString
import com.ixtefen.sdk.android.exts.safeHeader
import com.ixtefen.sdk.android.gson.GsonFactory
import okhttp3.Cookie
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import com.google.gson.annotations.SerializedName

internal class CookiesInterceptor(
    private val cookieStorages: List<CookieStorage>,
) : Interceptor {

    /**
     * this works similar to [okhttp3.CookieJar], but it's simpler and more restrictive
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val url = originalRequest.url
        // Cookies from all storages are merged in list order and joined as name=value pairs, so
        // a=1 and b=2 become "a=1; b=2".
        val cookieValue = cookieStorages.asSequence().flatMap {
            it.getCookies(url)
        }.map {
            "${it.name}=${it.value}"
        }.joinToString(separator = "; ")
        // With no stored cookies, the original request is sent untouched.
        val response = chain.proceed(
            if (cookieValue.isNotEmpty()) originalRequest.newBuilder()
                .safeHeader("Cookie", cookieValue).build() else originalRequest
        )
        saveCookiesIfHave(originalRequest, response)
        return response
    }

    @JacocoExcludeGenerated
    private class CookieResponse(@SerializedName("platform") val platform: Int = 0)

    private fun saveCookiesIfHave(originalRequest: Request, response: Response) {
        /**
         * Each Set-Cookie header is parsed against the request URL and values that fail to parse
         * are dropped, so storages can receive an empty list.
         */
        val cookies = response.headers("Set-Cookie")
        if (cookies.isNotEmpty()) {
            val cookiesList = arrayListOf<Cookie>()
            cookies.forEach {
                val cookie = Cookie.parse(originalRequest.url, it)
                if (cookie != null) {
                    cookiesList.add(cookie)
                }
            }
            val gson = GsonFactory.gson
            val responseBodyString = response.bodyToString()
            // the platform is optional in the body; an empty or unparsable body leaves it unset
            val cookieResponse = if (responseBodyString.isNullOrEmpty()) null else try {
                gson.fromJson(responseBodyString, CookieResponse::class.java)
            } catch (e: Exception) {
                null
            }
            // Every storage gets the same list and platform; when no platform value was parsed,
            // the platform passed is 0.
            cookieStorages.forEach {
                it.saveCookies(cookiesList, cookieResponse?.platform ?: 0)
            }
        }
    }
}
