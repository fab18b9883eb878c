/*
 * Runs Google sign-in in a browser Custom Tab and reports the outcome through the inherited
 * callback. authorize first checks that Custom Tabs are available and that some activity can
 * receive the redirect URL. If either check fails, it returns an UNSUPPORTED_OPERATION failure
 * without opening anything. Otherwise it builds the authorization URL from a WebAuthConfig and the
 * login params, then opens it. The tab's listener turns a returned deep link into a result through
 * LoginWebAuthHandler, and maps cancel and error to failures. Coroutines launched here run in the
 * activity's lifecycleScope.
 */
package com.ixtefen.sdk.android.login.google

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.login.LoginConstants
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.web.LoginWebAuthHandler
import com.ixtefen.sdk.android.login.web.model.WebAuthConfig
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import com.ixtefen.sdk.android.webview.CustomTabsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class GoogleWebAuthHandler(private val activity: Activity) :
    LoginAuthHandler(activity), LoginUnAuthHandler, CoroutineScope by activity.lifecycleScope {
    private val customTabsManager = CustomTabsManager(activity)

    /**
     * The extra query parameters carry the app id from MetaDataProvider and a fixed platform
     * value; toAuthUrl combines them with the login params into the URL that the tab opens.
     */
    private fun createWebAuthConfig(): WebAuthConfig {
        return WebAuthConfig(
            LoginConstants.WEB_AUTH_URL, LoginConstants.REDIRECT_URL, mapOf(
                "client_id" to MetaDataProvider.appId,
                "platform" to "8",
            )
        )
    }

    /**
     * Builds the same kind of intent a browser fires for a deep link: VIEW on the redirect URL
     * with the DEFAULT and BROWSABLE categories. A false result means no manifest entry could
     * catch the redirect, so the login could never complete.
     */
    private fun hasRedirectUriIntentFilter(): Boolean {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(LoginConstants.REDIRECT_URL)
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
        }
        return PackageManagerUtils.hasActivity(intent)
    }

    override fun authorize(loginParams: LoginParams) {
        if (!CustomTabsManager.isSupport(activity)) {
            callback?.onResult(
                Result.Failure(
                    CommonError.UNSUPPORTED_OPERATION withCauseMessage "Custom tabs is not supported."
                )
            )
            return
        }
        if (!hasRedirectUriIntentFilter()) {
            callback?.onResult(
                Result.Failure(
                    CommonError.UNSUPPORTED_OPERATION withCauseMessage "Missing configuration in AndroidManifest"
                )
            )
            return
        }

        customTabsManager.open(
            url = createWebAuthConfig().toAuthUrl(loginParams),
            listener = object : CustomTabsManager.Listener {
                override fun onDeepLinkTrigger(deepLink: String) {
                    // Main.immediate skips a redispatch when already on the main thread, so the
                    // callback always receives the parsed result on the main thread even if
                    // handleRedirectUri suspends.
                    launch(Dispatchers.Main.immediate) {
                        val result =
                            LoginWebAuthHandler.handleRedirectUri(deepLink, loginParams.platformType)
                        callback?.onResult(result)
                    }
                }

                override fun onCanceled() {
                    callback?.onResult(Result.Failure(CommonError.USER_CANCELLED withCauseMessage null))
                }

                override fun onError(error: MSDKError) {
                    callback?.onResult(Result.Failure(error withCauseMessage null))
                }
            }
        )
    }

    /**
     * There is nothing to revoke for this login, so sign-out always reports success.
     */
    override suspend fun unAuthorize() = true
}
