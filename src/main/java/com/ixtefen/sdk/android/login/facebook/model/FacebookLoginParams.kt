/*
 * Carries the Facebook permissions a login request asks for, passing 3 to LoginParams. Over a
 * Parcel the list is written as a count and then one constant name per permission.
 * createFromParcel must read them in that same order. Each permission is rebuilt with valueOf, so
 * a name that matches no constant throws.
 */
package com.ixtefen.sdk.android.login.facebook.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.model.LoginParams

/**
 *
 * Request params for Facebook login.
 *
 * @property permissions List of required permission to fetch
 */
@JacocoExcludeGenerated
class FacebookLoginParams(
    val permissions: List<FacebookPermission> = emptyList()
) : LoginParams(3) {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FacebookLoginParams> =
            object : Parcelable.Creator<FacebookLoginParams> {
                override fun createFromParcel(parcel: Parcel): FacebookLoginParams {
                    val permissionSize = parcel.readInt()
                    val permissions = ArrayList<FacebookPermission>(permissionSize)
                    repeat(permissionSize) {
                        // valueOf matches the constant name written by writeToParcel, such as
                        // "EMAIL", not the value string such as "email".
                        permissions.add(FacebookPermission.valueOf(parcel.readString()!!))
                    }
                    return FacebookLoginParams(
                        permissions = permissions
                    )
                }

                override fun newArray(size: Int): Array<FacebookLoginParams?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The size goes first so the reader knows how many strings follow; an empty list writes
        // just 0 and reads back as an empty list.
        dest.writeInt(permissions.size)
        permissions.forEach { permission -> dest.writeString(permission.name) }
    }
}
