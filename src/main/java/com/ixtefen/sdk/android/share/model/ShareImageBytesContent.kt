/*
 * Wraps raw image bytes as image content that can be shared, and sends it through a Parcel as a
 * single byte array.
 */
package com.ixtefen.sdk.android.share.model

import android.os.Parcel
import android.os.Parcelable

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class ShareImageBytesContent internal constructor(
    val imageData: ByteArray
) : CacheableShareContent(), ShareImageContent {

    companion object CREATOR : Parcelable.Creator<ShareImageBytesContent> {
        override fun createFromParcel(parcel: Parcel): ShareImageBytesContent {
            return ShareImageBytesContent(parcel.createByteArray())
        }

        override fun newArray(size: Int): Array<ShareImageBytesContent?> = Array<ShareImageBytesContent?>(size) { null }
    }

    /**
     * The content is invalid when the array holds no bytes, so a zero-length image is rejected
     * while any non-empty array passes.
     */
    override fun isInvalid() = imageData.isEmpty()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByteArray(imageData)
    }
}
