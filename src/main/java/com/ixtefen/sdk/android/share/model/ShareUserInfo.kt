/*
 * Holds a user's avatar URL, display name and name so they can pass between components in a
 * Parcel.
 */
package com.ixtefen.sdk.android.share.model

import android.os.Parcel
import android.os.Parcelable

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class ShareUserInfo(
    val avatarUrl: String,
    val displayName: String,
    val name: String
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ShareUserInfo> {
        /**
         * Fields are read in the order writeToParcel writes them: avatarUrl, displayName, then
         * name. Because all three are strings, swapping the order would not fail but would
         * silently mix up the values.
         */
        override fun createFromParcel(parcel: Parcel): ShareUserInfo {
            return ShareUserInfo(
                avatarUrl = parcel.readString(),
                displayName = parcel.readString(),
                name = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ShareUserInfo?> = Array<ShareUserInfo?>(size) { null }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(avatarUrl)
        dest.writeString(displayName)
        dest.writeString(name)
    }
}
