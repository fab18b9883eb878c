/*
 * Holds intent-extra keys and URLs for the login flow. REDIRECT_URL and WEB_AUTH_URL are getters,
 * so each read rebuilds them from the current app id or the OAUTH host.
 */
package com.ixtefen.sdk.android.login

import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.utils.MetaDataProvider

internal object LoginConstants {

    val REDIRECT_URL: String
        get() = "gop" + MetaDataProvider.appId + "://auth/"

    const val EXTRA_LOGIN_PARAMS_KEY = "EXTRA_LOGIN_PARAMS_KEY"

    const val RESULT_TOKEN_KEY = "RESULT_TOKEN_KEY"

    const val RESULT_ERROR = "RESULT_ERROR"

    val WEB_AUTH_URL
        get() = ApiHostManager.getHost(ApiHostType.OAUTH).baseUrl() + "/universal/oauth?"

}
