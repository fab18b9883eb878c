package com.ixtefen.sdk.android.share.facebook.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent

/**
 * Facebook video content
 *
 * @property video [ShareVideoContent] to be shared. This is required.
 * @property hashtag the hashtag to be shared.
 */
@JacocoExcludeGenerated
class FacebookShareVideoContent private constructor(
    val video: ShareVideoContent,
    val hashtag: String?
) : ShareContent {

    override fun describeContents(): Int = 0

    /**
     * The video comes first, then the hashtag. createFromParcel reads them in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeParcelable(video, flags)
            // A null hashtag is written as a null string and restored as null.
            writeString(hashtag)
        }
    }

    class Creator : Parcelable.Creator<FacebookShareVideoContent> {
        override fun createFromParcel(parcel: Parcel): FacebookShareVideoContent {
            return FacebookShareVideoContent(
                video = parcel.readParcelable(FacebookShareVideoContent::class.java.classLoader),
                hashtag = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FacebookShareVideoContent?> = arrayOfNulls(size)
    }

    @JacocoExcludeGenerated
    class Builder {
        /**
         * lateinit: calling build() before video() throws UninitializedPropertyAccessException, so
         * the video is required.
         */
        private lateinit var video: ShareVideoContent
        private var hashtag: String? = null

        /**
         * Set the content of video
         *
         * @param video [ShareVideoContent] to be shared.
         * @return this Builder.
         */
        fun video(video: ShareVideoContent): Builder {
            this.video = video
            return this
        }

        /**
         * Sets the hashtag to be shared.
         *
         * @param hashtag the hashtag
         * @return this Builder
         */
        fun hashtag(hashtag: String): Builder {
            // Never calling hashtag() leaves it null.
            this.hashtag = hashtag
            return this
        }

        fun build(): FacebookShareVideoContent {
            return FacebookShareVideoContent(video, hashtag)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FacebookShareVideoContent> = Creator()
    }
}
