/*
 * Builds the web auth configuration for Garena and email logins, which the inherited
 * LoginWebAuthHandler uses to launch LoginWebAuthActivity through the given result caller.
 * createWebAuthConfig picks a branch by the params' platform type. Email goes to the OAuth host's
 * universal email login page with app id, locale, source and content values. Any other type goes
 * to the fixed web auth URL with client id and locale. Both branches redirect to the same
 * REDIRECT_URL.
 */
package com.ixtefen.sdk.android.login.garena

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.login.LoginConstants
import com.ixtefen.sdk.android.login.garena.model.EmailLoginParams
import com.ixtefen.sdk.android.login.garena.model.EmailLoginWebTitle
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.unwrap
import com.ixtefen.sdk.android.login.web.LoginWebAuthHandler
import com.ixtefen.sdk.android.login.web.model.WebAuthConfig
import com.ixtefen.sdk.android.login.web.ui.LoginWebAuthActivity
import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider

/**
 *
 * Web authentication handler for Garena login.
 * It will extend [LoginWebAuthHandler] thus it will trigger the web auth process.
 *
 * @constructor
 *
 * @param activity The activity that starts the web auth process.
 * @param activityResultCaller Caller used to launch the web auth activity and receive its result.
 */
internal class GarenaWebAuthHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : LoginWebAuthHandler(
    activity = activity,
    targetActivityClass = LoginWebAuthActivity::class,
    activityResultCaller = activityResultCaller
) {

    override fun createWebAuthConfig(loginParams: LoginParams): WebAuthConfig {
        return if (loginParams.platformType == PlatformType.EMAIL) {
            val params = loginParams.unwrap()
            // If the unwrapped params are not EmailLoginParams, the title is null and the email
            // page falls back to the login content.
            val emailWebTitle = (params as? EmailLoginParams)?.webTitle
            createEmailWebAuthConfig(emailWebTitle)
        } else {
            createGarenaWebAuthConfig()
        }
    }

    private fun createEmailWebAuthConfig(webTitle: String?): WebAuthConfig {
        val baseUrl = "${ApiHostManager.getHost(ApiHostType.OAUTH).baseUrl()}/universal/email/login?"
        val redirectUrl = LoginConstants.REDIRECT_URL
        val requestParams = mapOf(
            "app_id" to MetaDataProvider.appId,
            "locale" to LocaleUtils.convertToString(LocaleUtils.locale),
            "source" to MetaDataProvider.channelSource.toString(),
            "content" to (webTitle ?: EmailLoginWebTitle.LOGIN.value)
        )
        // Only the email flow turns on includeUserAgent and captureGamePattern; the Garena config
        // leaves both at their WebAuthConfig defaults.
        return WebAuthConfig(
            url = baseUrl,
            redirectUri = redirectUrl,
            params = requestParams,
            includeUserAgent = true,
            captureGamePattern = true
        )
    }

    private fun createGarenaWebAuthConfig(): WebAuthConfig {
        val baseUrl = LoginConstants.WEB_AUTH_URL
        val redirectUrl = LoginConstants.REDIRECT_URL
        // The Garena flow sends the app id under client_id instead of app_id, and sends no source
        // or content.
        val requestParams = mapOf(
            "client_id" to MetaDataProvider.appId,
            "locale" to LocaleUtils.convertToString(LocaleUtils.locale)
        )

        return WebAuthConfig(
            url = baseUrl,
            redirectUri = redirectUrl,
            params = requestParams
        )
    }
}
