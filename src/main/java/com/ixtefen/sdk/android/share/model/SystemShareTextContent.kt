/*
 * Holds text to send through the system share sheet, with a preview title and an optional preview
 * image, and carries it across a Parcel. The Builder collects the values from literal strings or
 * from string resource IDs, which are resolved through the application context at call time, and
 * build() may be called at any point. writeToParcel and CREATOR share one field order: title,
 * image, content.
 */
package com.ixtefen.sdk.android.share.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.StringRes

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class SystemShareTextContent(val previewTitle: String, val previewImage: ShareImageContent?, val sharingContent: String) :
    ShareContent {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(previewTitle)
        // A null image is allowed, because writeParcelable records the null and readParcelable
        // returns null for it.
        dest.writeParcelable(previewImage, flags)
        dest.writeString(sharingContent)
    }

    @JacocoExcludeGenerated
    class Builder {
        /**
         * Unset values stay as empty strings and a null image, so build() never fails for missing
         * fields.
         */
        private var previewTitle: String = ""
        private var previewImage: ShareImageContent? = null
        private var sharingContent: String = ""

        fun previewTitle(title: String): Builder {
            this.previewTitle = title
            return this
        }

        fun previewTitle(@StringRes previewContentId: Int): Builder {
            this.previewTitle = MSDK.application.getString(previewContentId)
            return this
        }

        fun previewImage(previewImage: ShareImageContent): Builder {
            this.previewImage = previewImage
            return this
        }

        fun setContent(content: String): Builder {
            this.sharingContent = content
            return this
        }

        fun setContent(@StringRes sharingContentId: Int): Builder {
            this.sharingContent = MSDK.application.getString(sharingContentId)
            return this
        }

        fun build(): SystemShareTextContent =
            SystemShareTextContent(
                previewTitle = previewTitle,
                previewImage = previewImage,
                sharingContent = sharingContent,
            )
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SystemShareTextContent> {
            override fun createFromParcel(source: Parcel): SystemShareTextContent {
                return SystemShareTextContent(
                    previewTitle = source.readString()!!,
                    previewImage = source.readParcelable(SystemShareTextContent::class.java.classLoader),
                    sharingContent = source.readString()!!,
                )
            }

            override fun newArray(size: Int): Array<out SystemShareTextContent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
