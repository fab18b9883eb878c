/*
 * Connects the Facebook SDK to the shared share-component framework for the FACEBOOK platform
 * type. When a platform type matches, the configured Graph API version and debug flag are pushed
 * into the Facebook SDK. When the component is created, the SDK's executor is set to the default
 * thread pool. Each share request's content type picks one handler, and sharing to friends always
 * goes to a new FacebookShareToFriendsHandler.
 */
package com.ixtefen.sdk.android.share.facebook

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResultCaller
import com.facebook.FacebookSdk
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.component.PlatformComponent
import com.ixtefen.sdk.android.executor.MSDKThreadPools
import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.share.ShareComponent
import com.ixtefen.sdk.android.share.facebook.handler.FacebookImageContentHandler
import com.ixtefen.sdk.android.share.facebook.handler.FacebookReelsContentHandler
import com.ixtefen.sdk.android.share.facebook.handler.FacebookShareToFriendsHandler
import com.ixtefen.sdk.android.share.facebook.handler.FacebookStoryContentHandler
import com.ixtefen.sdk.android.share.facebook.handler.FacebookTextContentHandler
import com.ixtefen.sdk.android.share.facebook.handler.FacebookVideoContentHandler
import com.ixtefen.sdk.android.share.facebook.handler.MessengerTextContentHandler
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareImageContent
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareReelsContent
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareStoryContent
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareVideoContent
import com.ixtefen.sdk.android.share.facebook.model.MessengerShareTextContent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.handler.ShareToFriendsHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareTextContent

/**
 * Facebook share component.
 */
internal class FacebookShareComponent : ShareComponent() {

    /**
     * The SDK settings are applied as a side effect only when the base match passes, and the base
     * result is returned unchanged, so the settings are re-applied on every matching call.
     */
    override fun match(platformType: Int): Boolean {
        return super.match(platformType).also {
            if (it) {
                FacebookSdk.setGraphApiVersion(MSDK.configs.facebookGraphApiVersion)
                FacebookSdk.setIsDebugEnabled(MSDK.configs.enableDebug)
            }
        }
    }

    /**
     * FACEBOOK is the only platform type listed here.
     */
    override val supportPlatformTypes: IntArray =
        intArrayOf(PlatformType.FACEBOOK)

    override fun create(context: Context): PlatformComponent {
        // The executor is set on every create call, before the base class builds the component.
        FacebookSdk.setExecutor(MSDKThreadPools.default)

        return super.create(context)
    }

    override fun buildShareContentHandler(
        platformType: Int,
        content: ShareContent,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): ShareContentHandler<*>? {
        // Branches are tested top to bottom, and the first type check that passes picks the
        // handler. Content of any other type gets null.
        return when (content) {
            is ShareTextContent -> {
                // Each branch builds a new handler bound to the given activity and result caller,
                // so a handler is never reused across requests.
                FacebookTextContentHandler(activity, activityResultCaller)
            }
            is FacebookShareImageContent -> {
                FacebookImageContentHandler(activity, activityResultCaller)
            }
            is FacebookShareVideoContent -> {
                FacebookVideoContentHandler(activity, activityResultCaller)
            }
            is FacebookShareStoryContent -> {
                FacebookStoryContentHandler(activity, activityResultCaller)
            }
            is MessengerShareTextContent -> {
                MessengerTextContentHandler(activity, activityResultCaller)
            }
            is FacebookShareReelsContent -> {
                FacebookReelsContentHandler(activity, activityResultCaller)
            }
            else -> null
        }
    }

    /**
     * A new friends handler is built for each call, using only the activity.
     */
    override fun buildShareToFriendsHandler(activity: Activity): ShareToFriendsHandler {
        return FacebookShareToFriendsHandler(activity)
    }
}
