/*
 * Sets up the guest login component at app startup and connects its login pieces to shared SDK
 * registries. Its create step registers the component, the login security APIs, a log-metadata
 * builder based on the active token, the guest UID provider for the logger, an OAuth API host and
 * a guest cookie store. It then hands off to the base component's create.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import android.content.Context

import androidx.activity.result.ActivityResultCaller
import androidx.startup.Initializer

import com.ixtefen.sdk.android.MSDKInitializer
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.component.PlatformComponent
import com.ixtefen.sdk.android.component.PlatformComponentManager
import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.HttpClientManager
import com.ixtefen.sdk.android.http.SecurityApiRegistry
import com.ixtefen.sdk.android.log.LogMetadataFactory
import com.ixtefen.sdk.android.log.LoginMetadata
import com.ixtefen.sdk.android.logging.gop.GopLogger
import com.ixtefen.sdk.android.login.api.LoginApi
import com.ixtefen.sdk.android.login.api.OAuthApiHost
import com.ixtefen.sdk.android.login.guest.GuestAuthHandler
import com.ixtefen.sdk.android.login.guest.storage.GuestCookieStorage
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.model.PlatformType

internal class LoginCoreInitializer : LoginComponent() {

    /**
     * androidx.startup runs this only after MSDKInitializer has finished, so the core SDK is ready
     * before these registrations.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(MSDKInitializer::class.java)

    override val supportPlatformTypes = intArrayOf(PlatformType.GUEST)

    /**
     * Guest is the only supported platform, so platformType is ignored and a guest handler is
     * always returned.
     */
    @JacocoExcludeGenerated
    override fun buildAuthHandler(
        platformType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): LoginAuthHandler {
        // launch and login in Guest
        return GuestAuthHandler(activity)
    }

    override fun create(context: Context): PlatformComponent {
        PlatformComponentManager.register(this)
        SecurityApiRegistry.register(LoginApi.securityApis())
        LogMetadataFactory.addBuilder(object : LogMetadataFactory.Builder<LoginMetadata> {
            override fun dataClass() = LoginMetadata::class
            override fun build(): LoginMetadata? {
                // The metadata is rebuilt from the active token each time build is called.
                return when (val currentToken = obtainActiveToken()) {
                    is Result.Success -> {
                        val token = currentToken.data
                        // Despite its name, this holds the login platform type. It is used both as
                        // a metadata field and as the key for the install check.
                        val uid = AccountManager.getLoginPlatformType()
                        LoginMetadata(
                            token.openId ?: "",
                            token.accessToken,
                            uid,
                            AppManager.isInstalled(uid)
                        )
                    }
                    is Result.Failure -> {
                        // With no active token, no login metadata is produced.
                        null
                    }
                }
            }
        })
        // From here on, the logger gets a UID only during guest logins.
        GopLogger.setParametersProvider(GuestUidParametersProvider)
        ApiHostManager.addHost(ApiHostType.OAUTH, OAuthApiHost())

        HttpClientManager.addCookieStorage(GuestCookieStorage())
        // The base create runs last, after every registration above is in place.
        return super.create(context)
    }
}
