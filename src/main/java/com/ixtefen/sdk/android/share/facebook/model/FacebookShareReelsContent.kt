package com.ixtefen.sdk.android.share.facebook.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent

/**
 * Facebook Reels content.
 *
 * to share on Facebook Reels, you need to provide a video.
 * You can also optionally add a sticker image.
 */
@JacocoExcludeGenerated
class FacebookShareReelsContent private constructor(
    val video: ShareVideoContent,
    val sticker: ShareImageContent?
) : ShareContent {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            // The video is written before the sticker, and createFromParcel reads them in the same
            // order.
            writeParcelable(video, flags)
            // A missing sticker is written as a null parcelable and comes back as null.
            writeParcelable(sticker, flags)
        }
    }

    class Creator : Parcelable.Creator<FacebookShareReelsContent> {
        override fun createFromParcel(parcel: Parcel): FacebookShareReelsContent {
            return FacebookShareReelsContent(
                video = parcel.readParcelable(FacebookShareReelsContent::class.java.classLoader),
                sticker = parcel.readParcelable(FacebookShareReelsContent::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<FacebookShareReelsContent?> = arrayOfNulls(size)
    }

    @JacocoExcludeGenerated
    class Builder {
        /**
         * lateinit: calling build() before video() throws UninitializedPropertyAccessException.
         */
        private lateinit var video: ShareVideoContent
        private var sticker: ShareImageContent? = null

        /**
         * Set the content of reels video.
         *
         * @param video [ShareVideoContent] to be shared
         * @return this Builder
         */
        fun video(video: ShareVideoContent): Builder {
            this.video = video
            return this
        }

        /**
         * Set the content of reels sticker.
         *
         * @param sticker the reels sticker to be shared
         * @return this Builder
         */
        fun sticker(sticker: ShareImageContent): Builder {
            this.sticker = sticker
            return this
        }

        fun build(): FacebookShareReelsContent {
            return FacebookShareReelsContent(video, sticker)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FacebookShareReelsContent> = Creator()
    }
}
