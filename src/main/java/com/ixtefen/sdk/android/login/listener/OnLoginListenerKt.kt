/*
 * Shorthand that reports a session failure to the listener as CLOSED_WITH_ERROR with the given
 * error.
 */
@file:JvmName("OnLoginListenerKt")

package com.ixtefen.sdk.android.login.listener

import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.model.MSDKError

fun OnLoginListener.onSessionStatusChanged(error: MSDKError) = onSessionStatusChanged(LoginSessionStatus.CLOSED_WITH_ERROR, error)
