/*
 * Base class for platform components that supply login handlers. Each subclass must build an auth
 * handler for a platform type. The un-auth, token-owner and token-refresher builders return null
 * unless a subclass overrides them. LoginProxyActivity is declared as the only deeplink receiver.
 * LoginCoreInitializer is listed as an initializer dependency, so it must be initialized before
 * any login component.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.component.BasePlatformComponent
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginTokenOwner
import com.ixtefen.sdk.android.login.handler.LoginTokenRefresher
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.ixtefen.sdk.android.login.ui.LoginProxyActivity
import androidx.startup.Initializer
import kotlin.reflect.KClass

internal abstract class LoginComponent : BasePlatformComponent() {

    protected override fun buildDeeplinkReceivers(): Set<KClass<*>> = setOf(LoginProxyActivity::class)

    abstract fun buildAuthHandler(platformType: Int, activity: Activity, activityResultCaller: ActivityResultCaller): LoginAuthHandler?

    open fun buildUnAuthHandler(platformType: Int, activity: Activity): LoginUnAuthHandler? {
        return null
    }

    open fun buildTokenOwner(platformType: Int, activity: Activity): LoginTokenOwner? {
        return null
    }

    open fun buildTokenRefresher(platformType: Int, activity: Activity): LoginTokenRefresher? {
        return null
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(LoginCoreInitializer::class.java)
    }
}
