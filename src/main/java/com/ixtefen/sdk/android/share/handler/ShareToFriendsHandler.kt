/*
 * Contract for sending game requests, either to the given friend uids or as an open invite, with
 * each method reporting its outcome through the callback.
 */
package com.ixtefen.sdk.android.share.handler

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.share.model.GameRequestParams

internal interface ShareToFriendsHandler {

    fun shareGameMessageToFriends(gameRequestParams: GameRequestParams, friendUidList: List<String>, callback: Callback<String>)

    fun inviteFriends(gameRequestParams: GameRequestParams, callback: Callback<String>)

}
