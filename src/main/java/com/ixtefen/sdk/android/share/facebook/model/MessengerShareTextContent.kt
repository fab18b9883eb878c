package com.ixtefen.sdk.android.share.facebook.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.model.ShareContent

/**
 * Create and send messages with a link
 *
 *
 * @property link a link to be shared
 */
@JacocoExcludeGenerated
class MessengerShareTextContent private constructor(
    val link: String
) : ShareContent {

    override fun describeContents(): Int = 0

    /**
     * A single string, read back by createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(link)
        }
    }

    class Creator : Parcelable.Creator<MessengerShareTextContent> {

        override fun createFromParcel(parcel: Parcel): MessengerShareTextContent {
            return MessengerShareTextContent(
                link = parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<MessengerShareTextContent?> = arrayOfNulls(size)
    }


    @JacocoExcludeGenerated
    class Builder {
        /**
         * The default is "". Building without link() yields an empty link, which
         * MessengerTextContentHandler rejects with INVALID_PARAMETERS.
         */
        private var link: String = ""

        /**
         * Set a link to be shared
         *
         * @param link a link. Must not be empty.
         * @return this Builder
         */
        fun link(link: String): Builder {
            this.link = link
            return this
        }

        /**
         * No validation happens here. Emptiness is only checked when the content is shared.
         */
        fun build(): MessengerShareTextContent {
            return MessengerShareTextContent(link)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessengerShareTextContent> = Creator()
    }


}
