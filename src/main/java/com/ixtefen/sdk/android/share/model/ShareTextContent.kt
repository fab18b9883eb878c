/*
 * Holds the text, link and hashtags for a share, created through Builder or from a Parcel. The
 * Parcel writes and reads the three fields in the same order. fullContent joins them into one
 * message.
 */
package com.ixtefen.sdk.android.share.model

import android.os.Parcel
import android.os.Parcelable

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.utils.ShareUtils

@JacocoExcludeGenerated
class ShareTextContent private constructor(
    val content: String,
    val link: String,
    val hashtags: Array<out String>
) : ShareContent {

    companion object CREATOR : Parcelable.Creator<ShareTextContent> {
        override fun createFromParcel(parcel: Parcel): ShareTextContent {
            return ShareTextContent(
                content = parcel.readString(),
                link = parcel.readString(),
                hashtags = parcel.createStringArray()
            )
        }

        override fun newArray(size: Int): Array<ShareTextContent?>  = Array<ShareTextContent?>(size) { null }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(content)
        writeString(link)
        writeStringArray(hashtags)
    }

    @JacocoExcludeGenerated
    class Builder {
        private var content: String = ""
        private var link: String = ""
        private var hashtags: Array<out String> = arrayOf()

        fun build() = ShareTextContent(content, link, hashtags)

        fun content(content: String) = apply { this.content = content }

        fun hashtags(vararg hashtags: String) = apply { this.hashtags = hashtags }

        fun link(link: String) = apply { this.link = link }
    }
}

/**
 * Joins the content, the link and each hashtag after ShareUtils.formatHashtag, drops empty strings
 * and puts one item per line. For example, with content "Hi", an empty link and hashtags "a" and
 * "b", the result is "Hi" followed by the two formatted tags, each on its own line.
 */
internal inline fun ShareTextContent.fullContent(): String =
    listOf(content, link).plus(hashtags.map(ShareUtils::formatHashtag)).filter(String::isNotEmpty).joinToString("\n")

/**
 * The content is invalid only when all three parts are empty, so a single hashtag is enough to
 * make it valid.
 */
fun ShareTextContent.isInvalid(): Boolean {
    return content.isEmpty() && link.isEmpty() && hashtags.isEmpty()
}
