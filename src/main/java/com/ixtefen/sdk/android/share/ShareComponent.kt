/*
 * Base class that each platform's share support extends. It registers ShareProxyActivity as its
 * only deeplink receiver and requires subclasses to supply a content handler per platform and
 * content. Its friends handler falls back to an unsupported one unless overridden.
 */
package com.ixtefen.sdk.android.share

import android.app.Activity

import androidx.activity.result.ActivityResultCaller

import com.ixtefen.sdk.android.component.BasePlatformComponent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.handler.ShareToFriendsHandler
import com.ixtefen.sdk.android.share.handler.UnSupportedShareToFriendsHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.ui.ShareProxyActivity

import kotlin.reflect.KClass

internal abstract class ShareComponent : BasePlatformComponent() {

    /**
     * Final, so no subclass can change which receiver is registered.
     */
    protected final override fun buildDeeplinkReceivers(): Set<KClass<*>> {
        return setOf(
            ShareProxyActivity::class
        )
    }

    /**
     * A null return means the platform cannot share this content.
     */
    abstract fun buildShareContentHandler(
        platform: Int,
        content: ShareContent,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): ShareContentHandler<*>?

    open fun buildShareToFriendsHandler(activity: Activity): ShareToFriendsHandler {
        return UnSupportedShareToFriendsHandler()
    }
}
