/*
 * Single-method callback reporting whether logout succeeded; being a fun interface, it accepts
 * lambda implementations.
 */
package com.ixtefen.sdk.android.login.listener

fun interface OnLogoutListener {
    fun onLogout(success: Boolean)
}
