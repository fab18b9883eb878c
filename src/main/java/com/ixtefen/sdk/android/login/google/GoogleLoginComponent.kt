/*
 * Declares Google as the only supported platform type and builds the Google auth, token and
 * sign-out handlers; each build method ignores its platformType argument.
 */
package com.ixtefen.sdk.android.login.google

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.login.LoginComponent
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginTokenOwner
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.ixtefen.sdk.android.model.PlatformType

/**
 * Login Component for Google.
 */
internal class GoogleLoginComponent : LoginComponent() {
    override val supportPlatformTypes: IntArray =
        intArrayOf(PlatformType.GOOGLE)

    override fun buildAuthHandler(
        platformType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): LoginAuthHandler =
        GoogleAuthHandler(activity, activityResultCaller)

    override fun buildTokenOwner(platformType: Int, activity: Activity): LoginTokenOwner =
        GoogleTokenOwner()

    /**
     * Uses the Activity constructor, which builds its own client; without Play services that
     * client is null, and sign-out reports success without doing anything.
     */
    override fun buildUnAuthHandler(platformType: Int, activity: Activity): LoginUnAuthHandler =
        GoogleUnAuthHandler(activity)
}
