/*
 * Routes share and friend requests made from one Activity to platform handlers. TikTok shares run
 * in place through a handler from ShareHandlersFactory; every other platform goes through
 * ShareProxyActivity. Friend operations look up a friends handler on each call. When no handler is
 * found, the callback gets an UNSUPPORTED_OPERATION failure instead of being left uncalled.
 */
package com.ixtefen.sdk.android.share

import android.app.Activity

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.activity.UnSupportedActivityResultCaller
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.share.handler.ShareHandlersFactory
import com.ixtefen.sdk.android.share.model.GameRequestParams
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.ui.ShareProxyActivity

class ShareManager(private val activity: Activity) {

    /**
     * The platform value alone picks the path: for example, TIKTOK shares in place, while any
     * other value starts the proxy activity.
     */
    fun share(platform: Int, content: ShareContent, callback: Callback<String>) {
        if (platform == PlatformType.TIKTOK) {
            shareToTiktok(content, callback)
        } else {
            // Use UI proxy activity.
            ShareProxyActivity.share(activity, platform, content, callback)
        }
    }

    /**
     * This path has no proxy activity, so the handler gets a result caller that does not support
     * activity results.
     */
    private fun shareToTiktok(content: ShareContent, callback: Callback<String>) {
        val shareContentHandler = ShareHandlersFactory.getShareContentHandler(
            activity = activity,
            activityResultCaller = UnSupportedActivityResultCaller(), // [NOTE] Do not support.
            platformType = PlatformType.TIKTOK,
            content = content
        )

        // The failure carries a cause message, unlike the friend paths below, which pass null.
        if (shareContentHandler == null) {
            callback.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Share Handler not found")))
            return
        }

        // The callback is set before share() so the handler has somewhere to report its result.
        shareContentHandler.callback = callback
        shareContentHandler.share(content)
    }


    fun inviteFriends(platform: Int, gameRequestParams: GameRequestParams, callback: Callback<String>) {
        // A new lookup happens on every call; nothing is cached between invites.
        val friendsHandler = ShareHandlersFactory.getShareToFriendsHandler(activity, platform)
        if (friendsHandler != null) {
            friendsHandler.inviteFriends(gameRequestParams, callback)
        } else {
            callback.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)))
        }
    }

    fun shareGameMessageToFriends(
        platform: Int,
        gameRequestParams: GameRequestParams,
        friendUidList: List<String>,
        callback: Callback<String>
    ) {
        val friendsHandler = ShareHandlersFactory.getShareToFriendsHandler(activity, platform)
        if (friendsHandler != null) {
            friendsHandler.shareGameMessageToFriends(gameRequestParams, friendUidList, callback)
        } else {
            callback.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)))
        }
    }
}
