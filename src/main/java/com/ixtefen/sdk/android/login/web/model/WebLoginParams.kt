/*
 * Login parameters for web login that add an optional page title to the platform type. The class
 * is Parcelable: it writes the title, then the platform type, and reads them back in that order.
 */
package com.ixtefen.sdk.android.login.web.model

import android.os.Parcel
import android.os.Parcelable

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.model.LoginParams

@JacocoExcludeGenerated
open class WebLoginParams(
    open val pageTitle: String? = null,
    override val platformType: Int,
) : LoginParams(platformType) {

    /**
     * Lets callers pass only the platform type, leaving pageTitle null.
     */
    constructor(platformType: Int) : this(null, platformType)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeString accepts null, so a missing title comes back as null from readString.
        dest.writeString(pageTitle)
        dest.writeInt(platformType)
    }

    companion object CREATOR : Parcelable.Creator<WebLoginParams> {
        override fun createFromParcel(parcel: Parcel): WebLoginParams {
            return WebLoginParams(
                pageTitle = parcel.readString(),
                platformType = parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<WebLoginParams?> {
            return arrayOfNulls(size)
        }
    }
}
