/*
 * Carries the settings for a share dialog and moves them through a Parcel. writeToParcel and
 * createFromParcel must visit the fields in the same order. Each nullable field that is not itself
 * Parcelable is written as a flag int (0 for null, 1 for present) followed by its value, and the
 * reader consumes the flag before deciding whether to read more.
 */
package com.ixtefen.sdk.android.share.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
data class ShareDialogParams(
    val text: ShareTextContent? = null,
    val logoRes: Int,
    val sendButtonColorRes: Int,
    val sendButtonStringRes: Int,
    val enableEditText: Boolean? = true,
    val maxCharCount: Int? = null,
    val imageUri: Uri? = null,
    val videoUri: Uri? = null
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ShareDialogParams> {
        override fun createFromParcel(parcel: Parcel): ShareDialogParams {
            // Kotlin evaluates these named arguments in the order written, which matches the write
            // order; reordering them would misread the stream.
            return ShareDialogParams(
                text = if (parcel.readInt() == 0) null else ShareTextContent.createFromParcel(parcel),
                logoRes = parcel.readInt(),
                sendButtonColorRes = parcel.readInt(),
                sendButtonStringRes = parcel.readInt(),
                enableEditText = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                maxCharCount = if (parcel.readInt() == 0) null else parcel.readInt(),
                imageUri = parcel.readParcelable(ShareDialogParams::class.java.classLoader),
                videoUri = parcel.readParcelable(ShareDialogParams::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<ShareDialogParams?>  = Array<ShareDialogParams?>(size) { null }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        if (text == null) {
            writeInt(0)
        } else {
            writeInt(1)
            text.writeToParcel(this, flags)
        }
        writeInt(logoRes)
        writeInt(sendButtonColorRes)
        writeInt(sendButtonStringRes)
        if (enableEditText == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(if (enableEditText) 1 else 0)
        }
        if (maxCharCount == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(maxCharCount)
        }
        writeParcelable(imageUri, flags)
        writeParcelable(videoUri, flags)
    }
}
