/*
 * Login component that claims the Garena and email platform types and serves both through a single
 * web-based auth handler.
 */
package com.ixtefen.sdk.android.login.garena

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.login.LoginComponent
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.model.PlatformType

internal class GarenaLoginComponent : LoginComponent() {

    // Garena account login and email login platform types
    override val supportPlatformTypes: IntArray = intArrayOf(
        PlatformType.GARENA,
        PlatformType.EMAIL
    )

    override fun buildAuthHandler(
        platformType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): LoginAuthHandler {
        // The platformType is not used here; both types get a GarenaWebAuthHandler, which branches
        // later on the login params' own platform type.
        return GarenaWebAuthHandler(activity, activityResultCaller)
    }
}
