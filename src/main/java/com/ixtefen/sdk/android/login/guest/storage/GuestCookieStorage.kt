/*
 * Keeps guest session cookies in login shared preferences as one newline-joined string under a
 * single key. Cookies are saved only for the guest platform type. They are returned only for URLs
 * that contain one of the security API entries; every other URL gets an empty list.
 */
package com.ixtefen.sdk.android.login.guest.storage

import com.ixtefen.sdk.android.http.CookieStorage
import com.ixtefen.sdk.android.http.SecurityApiRegistry
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.model.PlatformType
import okhttp3.Cookie
import okhttp3.HttpUrl

internal class GuestCookieStorage : CookieStorage {

    private val _storage: LoginSharedPref = LoginSharedPref.build()

    private val storage: LoginSharedPref
        get() = _storage

    override fun clearCookies() {
        storage.write(GUEST_COOKIE_KEY, "")
    }

    override fun getCookies(url: HttpUrl): List<Cookie> {
        val isSecurity = SecurityApiRegistry.apiSet().any {
            url.toString().contains(it)
        }

        return if (isSecurity) {
            val cookieString = storage.read(GUEST_COOKIE_KEY) // get guest cookies string
            // Each stored line is parsed against the requested URL, and lines that Cookie.parse
            // rejects are skipped.
            cookieString.split("\n").mapNotNull {
                Cookie.parse(url, it)
            }
        } else {
            emptyList()
        }
    }

    override fun saveCookies(cookies: List<Cookie>, type: Int) {
        if (type == PlatformType.GUEST) {
            // store cookies
            val str = cookies.joinToString("\n") { it.toString() }
            storage.write(GUEST_COOKIE_KEY, str)
        }
    }

    companion object {
        private const val GUEST_COOKIE_KEY = "KEY_MSDK_TOKEN_SESSION"
    }
}
