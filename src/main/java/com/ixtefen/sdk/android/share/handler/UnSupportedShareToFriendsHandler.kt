/*
 * Fallback friends handler that fails every request at once. Both methods ignore their parameters
 * and report UNSUPPORTED_OPERATION, with a null cause message, through the callback.
 */
package com.ixtefen.sdk.android.share.handler

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.model.GameRequestParams

internal class UnSupportedShareToFriendsHandler: ShareToFriendsHandler {

    override fun shareGameMessageToFriends(
        gameRequestParams: GameRequestParams,
        friendUidList: List<String>,
        callback: Callback<String>
    ) {
        callback.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)))
    }

    override fun inviteFriends(
        gameRequestParams: GameRequestParams,
        callback: Callback<String>
    ) {
        callback.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)))
    }

}
