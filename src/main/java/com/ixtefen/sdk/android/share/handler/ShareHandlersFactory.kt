/*
 * Looks up the share components registered for a platform and returns the handler from the first
 * component that builds a non-null one.
 */
package com.ixtefen.sdk.android.share.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.component.PlatformComponentManager
import com.ixtefen.sdk.android.share.ShareComponent
import com.ixtefen.sdk.android.share.model.ShareContent

internal object ShareHandlersFactory {

    /**
     * Returns null when no component builds a content handler. The cast to ShareContentHandler<T>
     * is unchecked, so the type argument itself is not verified.
     */
    fun <T : ShareContent> getShareContentHandler(activity: Activity, activityResultCaller: ActivityResultCaller, platformType: Int, content: T): ShareContentHandler<T>? =
        PlatformComponentManager.getComponents<ShareComponent>(platformType = platformType, componentClass = ShareComponent::class).firstNotNullOfOrNull {
            it.buildShareContentHandler(platformType, content, activity, activityResultCaller)
        } as? ShareContentHandler<T>

    /**
     * Returns null when no component registered for platformId supplies a friends handler.
     */
    fun getShareToFriendsHandler(activity: Activity, platformId: Int): ShareToFriendsHandler? =
        PlatformComponentManager.getComponents<ShareComponent>(platformId, ShareComponent::class).firstNotNullOfOrNull {
            it.buildShareToFriendsHandler(activity)
        }

}
