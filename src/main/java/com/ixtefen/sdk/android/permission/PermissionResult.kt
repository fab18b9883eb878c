/*
 * Pairs a permission name with its grant state; the Int constructor treats any code other than
 * PackageManager.PERMISSION_GRANTED as denied.
 */
package com.ixtefen.sdk.android.permission

import android.content.pm.PackageManager
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PermissionResult(
        val name: String,
        val isGranted: Boolean,
) : Parcelable {
    constructor(name: String, permissionGrantResult: Int) : this(
        name,
        permissionGrantResult == PackageManager.PERMISSION_GRANTED
    )
}
