/*
 * Represents a video to share by its file path string, which is the only value carried through a
 * Parcel.
 */
package com.ixtefen.sdk.android.share.model

import android.os.Parcel
import android.os.Parcelable

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class ShareVideoFileContent internal constructor(
    val filePath: String
) : ShareVideoContent {

    /**
     * An empty path marks the content invalid; any non-empty string passes without further checks
     * here.
     */
    override fun isInvalid() = filePath.isEmpty()

    companion object CREATOR : Parcelable.Creator<ShareVideoFileContent> {
        override fun createFromParcel(parcel: Parcel): ShareVideoFileContent {
            return ShareVideoFileContent(parcel.readString())
        }

        override fun newArray(size: Int): Array<ShareVideoFileContent?> = Array<ShareVideoFileContent?>(size) { null }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(filePath)
    }
}
