/*
 * Plugs Facebook into the login module. It declares support for the FACEBOOK platform type and, on
 * each successful match, applies the Graph API version and debug flag from MSDK.configs. It sets
 * the SDK executor at creation and builds the Facebook auth handler, token owner, token refresher
 * and unauth handler for an activity.
 */
package com.ixtefen.sdk.android.login.facebook

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResultCaller
import com.facebook.FacebookSdk
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.component.PlatformComponent
import com.ixtefen.sdk.android.executor.MSDKThreadPools
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.login.LoginComponent
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginTokenOwner
import com.ixtefen.sdk.android.login.handler.LoginTokenRefresher
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.ixtefen.sdk.android.model.PlatformType

/**
 * <p>This is the login module component for Facebook</p>
 *
 */
internal class FacebookLoginComponent : LoginComponent() {

    override val supportPlatformTypes: IntArray = intArrayOf(PlatformType.FACEBOOK)

    override fun match(platformType: Int): Boolean {
        // Settings are applied only when the base match returns true, and MSDK.configs is read
        // again on every such match.
        return super.match(platformType).also { matched ->
            if (matched) {
                FacebookSdk.setGraphApiVersion(MSDK.configs.facebookGraphApiVersion)
                FacebookSdk.setIsDebugEnabled(MSDK.configs.enableDebug)
            }
        }
    }

    override fun create(context: Context): PlatformComponent {
        // The SDK executor is set before the base create runs.
        FacebookSdk.setExecutor(MSDKThreadPools.default)
        return super.create(context)
    }

    override fun buildAuthHandler(
        platformType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): LoginAuthHandler {
        // platformType is ignored; each call returns a new handler for the given activity and
        // result caller.
        return FacebookAuthHandler(activity, activityResultCaller)
    }

    override fun buildTokenOwner(platformType: Int, activity: Activity): LoginTokenOwner {
        return FacebookTokenOwner()
    }

    override fun buildTokenRefresher(platformType: Int, activity: Activity): LoginTokenRefresher {
        // The refresher is given the activity's lifecycleScope to run in.
        return FacebookTokenRefresher(activity.lifecycleScope)
    }

    override fun buildUnAuthHandler(platformType: Int, activity: Activity): LoginUnAuthHandler {
        return FacebookUnAuthHandler()
    }
}
