/*
 * Parcelable share content that names a video by an Android resource ID. The ID is its only state
 * and the single Int written to and read from the parcel, so writeToParcel and CREATOR must stay
 * in step.
 */
package com.ixtefen.sdk.android.share.model

import android.os.Parcel
import android.os.Parcelable

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class ShareVideoResourceContent(val videoRes: Int) :
    CacheableShareContent(),
    ShareVideoContent {
    /**
     * Zero is never a valid resource ID, so it marks the content invalid.
     */
    override fun isInvalid() = videoRes == 0

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(videoRes)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShareVideoResourceContent> {
            override fun createFromParcel(source: Parcel): ShareVideoResourceContent {
                return ShareVideoResourceContent(source.readInt())
            }

            override fun newArray(size: Int): Array<out ShareVideoResourceContent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
