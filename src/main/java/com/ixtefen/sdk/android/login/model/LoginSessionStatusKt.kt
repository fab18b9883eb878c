/*
 * Only TOKEN_AVAILABLE counts as a successful login; every other status does not.
 */
@file:JvmName("LoginSessionStatusKt")

package com.ixtefen.sdk.android.login.model

internal fun LoginSessionStatus.isLoginSuccess() = this == LoginSessionStatus.TOKEN_AVAILABLE
