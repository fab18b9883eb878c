/*
 * Sends Facebook game requests by building a GameRequestContent from the caller's parameters and
 * passing it, with the callback, to FacebookFriendsProxyActivity.start. Open invites carry only a
 * title and message. Targeted messages also carry metadata and an explicit recipient list.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import com.facebook.share.model.GameRequestContent
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.facebook.ui.FacebookFriendsProxyActivity
import com.ixtefen.sdk.android.share.handler.ShareToFriendsHandler
import com.ixtefen.sdk.android.share.model.GameRequestParams

internal class FacebookShareToFriendsHandler(private val activity: Activity) : ShareToFriendsHandler {

    override fun inviteFriends(gameRequestParams: GameRequestParams, callback: Callback<String>) {
        // No recipients or data are set here, so the request is addressed to no particular
        // friends.
        val gameRequestContent = GameRequestContent.Builder()
            .setTitle(gameRequestParams.title)
            .setMessage(gameRequestParams.message)
            .build()

        FacebookFriendsProxyActivity.start(
            activity = activity,
            gameRequestContent = gameRequestContent,
            callback = callback
        )
    }

    override fun shareGameMessageToFriends(
        gameRequestParams: GameRequestParams,
        friendUidList: List<String>,
        callback: Callback<String>
    ) {
        // A non-empty list is required. For example, an empty friendUidList reports
        // INVALID_PARAMETERS at once and starts no activity.
        if (friendUidList.isNotEmpty()) {
            val builder = GameRequestContent.Builder()
                .setTitle(gameRequestParams.title)
                .setMessage(gameRequestParams.message)
                .setData(gameRequestParams.metaData)
                .setRecipients(friendUidList)

            FacebookFriendsProxyActivity.start(
                activity = activity,
                gameRequestContent = builder.build(),
                callback = callback
            )
        } else {
            callback.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
        }
    }
}
