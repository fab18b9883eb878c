/*
 * Builds login handlers, refreshers and token owners by asking each registered LoginComponent in
 * turn. Every lookup returns the first non-null result a component builds.
 */
package com.ixtefen.sdk.android.login.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.component.PlatformComponentManager
import com.ixtefen.sdk.android.login.LoginComponent

internal object LoginHandlersFactory {
    /**
     * Each component is asked for one handler per supported type. Types for which it builds
     * nothing are skipped, and the list is ordered by component and then by type.
     */
    fun getUnAuthHandlers(activity: Activity): List<LoginUnAuthHandler> =
        PlatformComponentManager.getComponents<LoginComponent>(LoginComponent::class)
            .flatMap { it.supportPlatformTypes.asSequence().mapNotNull { types -> it.buildUnAuthHandler(types, activity) } }
            .toList()

    /**
     * Only components returned for this type are tried, in order. The first component that builds
     * a handler wins, and the result is null if none does.
     */
    fun getUnAuthHandler(activity: Activity, type: Int): LoginUnAuthHandler? =
        PlatformComponentManager.getComponents<LoginComponent>(type, LoginComponent::class)
            .firstNotNullOfOrNull {
                it.buildUnAuthHandler(type, activity)
            }

    fun getAuthHandler(
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
        type: Int,
    ): LoginAuthHandler? =
        PlatformComponentManager.getComponents<LoginComponent>(type, LoginComponent::class)
            .firstNotNullOfOrNull {
                it.buildAuthHandler(type, activity, activityResultCaller)
            }

    fun getTokenRefresher(
        activity: Activity,
        type: Int,
    ): LoginTokenRefresher? =
        PlatformComponentManager.getComponents<LoginComponent>(type, LoginComponent::class)
            .firstNotNullOfOrNull {
                it.buildTokenRefresher(type, activity)
            }

    fun getTokenOwner(activity: Activity, type: Int): LoginTokenOwner? =
        PlatformComponentManager.getComponents<LoginComponent>(type, LoginComponent::class)
            .firstNotNullOfOrNull {
                it.buildTokenOwner(type, activity)
            }
}
