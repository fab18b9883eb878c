package com.ixtefen.sdk.android.login.listener

import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.model.MSDKError

/**
 * A typical listener for login session status.
 */
interface OnLoginListener {

    /**
     * Called when the session is updated to a new status.
     *
     * @param status the new session status.
     */
    fun onSessionStatusChanged(status: LoginSessionStatus, error: MSDKError? = null)
}
