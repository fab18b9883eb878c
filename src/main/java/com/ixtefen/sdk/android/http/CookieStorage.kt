package com.ixtefen.sdk.android.http

import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * Cookies from every storage are joined into one header, and every storage is given each saved
 * batch.
 */
interface CookieStorage {
    /**
     * Called by [CookiesInterceptor] to get cookie headers for a server
     * [url] is the server url
     */
    fun getCookies(url: HttpUrl): List<Cookie>

    /**
     * Called by [CookiesInterceptor] to save cookies from Set-Cookie Header
     *
     * [cookies] the cookies response by server
     * [platform] the platformId you use to distinguish marketplaces
     */
    fun saveCookies(cookies: List<Cookie>, platform: Int)

    /**
     * Called by the sdk when it needs to clear all the cookies of all platforms
     */
    fun clearCookies()
}
