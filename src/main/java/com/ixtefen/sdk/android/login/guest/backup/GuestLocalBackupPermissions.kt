/*
 * Declares one asynchronous permission request; the callback receives true when permission is
 * granted.
 */
package com.ixtefen.sdk.android.login.guest.backup

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
interface GuestLocalBackupPermissions {

    fun requestPermissions(callback: (Boolean) -> Unit)
}
