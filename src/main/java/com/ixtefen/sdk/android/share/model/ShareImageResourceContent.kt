/*
 * Represents an image to share by an Android resource id, which is stored as a single int in a
 * Parcel.
 */
package com.ixtefen.sdk.android.share.model

import android.os.Parcel
import android.os.Parcelable

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class ShareImageResourceContent internal constructor(
    val imageRes: Int
) : CacheableShareContent(), ShareImageContent {

    /**
     * Zero is treated as no resource, so an id of 0 makes the content invalid; any other value,
     * even a negative one, passes.
     */
    override fun isInvalid() = imageRes == 0

    companion object CREATOR : Parcelable.Creator<ShareImageResourceContent> {
        override fun createFromParcel(parcel: Parcel): ShareImageResourceContent {
            return ShareImageResourceContent(parcel.readInt())
        }

        override fun newArray(size: Int): Array<ShareImageResourceContent?> = Array<ShareImageResourceContent?>(size) { null }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(imageRes)
    }
}
