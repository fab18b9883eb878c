package com.ixtefen.sdk.android.share.facebook.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent

/**
 * Facebook story content. This may contain
 * [FacebookShareStoryContent.backgroundVideo] or [FacebookShareStoryContent.backgroundImage] as background.
 * Also this may contain a sticker image on top of the background.
 *
 * @property backgroundVideo the background video of the story.
 * @property backgroundImage the background image of the story.
 * @property sticker the sticker of the story.
 * @property topBackgroundColor the top background color.
 * @property bottomBackgroundColor the bottom background color.
 */
@JacocoExcludeGenerated
class FacebookShareStoryContent private constructor(
    val backgroundVideo: ShareVideoContent?,
    val backgroundImage: ShareImageContent?,
    val sticker: ShareImageContent?,
    val topBackgroundColor: String?,
    val bottomBackgroundColor: String?
) : ShareContent {

    override fun describeContents(): Int = 0

    /**
     * The order is three parcelables (video, image, sticker) followed by two strings (top, bottom
     * colour). The Creator must read them in this same order, and any null is written and read
     * back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeParcelable(backgroundVideo, flags)
            writeParcelable(backgroundImage, flags)
            writeParcelable(sticker, flags)
            writeString(topBackgroundColor)
            writeString(bottomBackgroundColor)
        }
    }

    /**
     * Nothing here requires a background. Video and image may both be set, or both may be left
     * null, and build() still succeeds.
     */
    @JacocoExcludeGenerated
    class Builder {
        private var backgroundVideo: ShareVideoContent? = null
        private var backgroundImage: ShareImageContent? = null
        private var sticker: ShareImageContent? = null
        private var topBackgroundColor: String? = null
        private var bottomBackgroundColor: String? = null

        /**
         * Set the content of story background video.
         *
         * @param video the story background video
         * @return this Builder
         */
        fun backgroundVideo(video: ShareVideoContent): Builder {
            backgroundVideo = video
            return this
        }

        /**
         * Set the content of story background image.
         *
         * @param image the story background image
         * @return this Builder
         */
        fun backgroundImage(image: ShareImageContent): Builder {
            backgroundImage = image
            return this
        }

        /**
         * Set the content of story sticker.
         *
         * @param sticker the story sticker
         * @return this Builder
         */
        fun sticker(sticker: ShareImageContent): Builder {
            this.sticker = sticker
            return this
        }

        /**
         * Optional. Set the top background color.
         *
         * @param color the color
         * @return this Builder
         */
        fun topBackgroundColor(color: String): Builder {
            topBackgroundColor = color
            return this
        }

        /**
         * Optional. Set the bottom background color.
         *
         * @param color the color
         * @return this Builder
         */
        fun bottomBackgroundColor(color: String): Builder {
            bottomBackgroundColor = color
            return this
        }

        /**
         * Any field never set is passed as null.
         */
        fun build(): FacebookShareStoryContent {
            return FacebookShareStoryContent(
                backgroundVideo = backgroundVideo,
                backgroundImage = backgroundImage,
                sticker = sticker,
                topBackgroundColor = topBackgroundColor,
                bottomBackgroundColor = bottomBackgroundColor
            )
        }
    }

    class Creator : Parcelable.Creator<FacebookShareStoryContent> {
        /**
         * Each read matches the write order in writeToParcel. Reordering either side would shift
         * every later field.
         */
        override fun createFromParcel(parcel: Parcel): FacebookShareStoryContent {
            return FacebookShareStoryContent(
                backgroundVideo = parcel.readParcelable(FacebookShareStoryContent::class.java.classLoader),
                backgroundImage = parcel.readParcelable(FacebookShareStoryContent::class.java.classLoader),
                sticker = parcel.readParcelable(FacebookShareStoryContent::class.java.classLoader),
                topBackgroundColor = parcel.readString(),
                bottomBackgroundColor = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FacebookShareStoryContent?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FacebookShareStoryContent> = Creator()
    }
}
