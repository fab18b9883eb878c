/*
 * Holds one or more images and an optional hashtag for a Facebook share, and makes them
 * Parcelable. writeToParcel writes the image count, then each image, then the hashtag. Creator
 * reads them back in exactly that order. Outside the class, Builder is the way to make an
 * instance, since the constructor is private.
 */
package com.ixtefen.sdk.android.share.facebook.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent

/**
 *
 * Facebook image content
 *
 * @property images array of [ShareImageContent] to be shared.
 * @property hashtag the hashtag to be shared
 *
 */
@JacocoExcludeGenerated
class FacebookShareImageContent private constructor(
    val images: Array<out ShareImageContent>,
    val hashtag: String?
) : ShareContent {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            val size = images.size
            // The count comes first so createFromParcel knows how many images to read. For
            // example, two images are written as 2, image, image, hashtag.
            writeInt(size)
            for (i in 0 until size) {
                writeParcelable(images[i], flags)
            }
            writeString(hashtag)
        }
    }

    class Creator : Parcelable.Creator<FacebookShareImageContent> {

        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): FacebookShareImageContent {
            return FacebookShareImageContent(
                images = arrayOfNulls<ShareImageContent>(parcel.readInt()).apply {
                    for (i in indices) {
                        this[i] = parcel.readParcelable(FacebookShareImageContent::class.java.classLoader)
                    }
                } as Array<ShareImageContent>,
                hashtag = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FacebookShareImageContent?> = arrayOfNulls(size)
    }

    @JacocoExcludeGenerated
    class Builder {
        private var images: Array<out ShareImageContent> = emptyArray()
        private var hashtag: String? = null

        /**
         * Sets the images to be shared.
         *
         * @param images the images
         * @return this Builder
         */
        fun images(vararg images: ShareImageContent): Builder {
            // The vararg array is stored as given, so a second images() call replaces the images
            // instead of adding to them.
            this.images = images
            return this
        }

        /**
         * Sets the hashtag to be shared.
         *
         * @param hashtag the hashtag
         * @return this Builder
         */
        fun hashtag(hashtag: String): Builder {
            this.hashtag = hashtag
            return this
        }

        /**
         * Without an images() call the content has an empty array; without hashtag() it has a null
         * hashtag.
         */
        fun build(): FacebookShareImageContent {
            return FacebookShareImageContent(images, hashtag)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FacebookShareImageContent> = Creator()
    }
}
