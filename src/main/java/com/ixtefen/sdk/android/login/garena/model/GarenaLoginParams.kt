/*
 * Garena login request carrying only an optional page title, passing 1 to WebLoginParams. Its
 * Parcel form is that single string. CREATOR always builds a plain GarenaLoginParams, so an open
 * subclass that adds fields needs its own writeToParcel and CREATOR.
 */
package com.ixtefen.sdk.android.login.garena.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.web.model.WebLoginParams

/**
 * Request params for Garena login.
 *
 * @property pageTitle Title of this login page
 */
@JacocoExcludeGenerated
open class GarenaLoginParams(
    override val pageTitle: String? = null,
) : WebLoginParams(pageTitle, 1) {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GarenaLoginParams> =
            object : Parcelable.Creator<GarenaLoginParams> {
                override fun createFromParcel(parcel: Parcel): GarenaLoginParams {
                    return GarenaLoginParams(parcel.readString())
                }

                override fun newArray(size: Int): Array<GarenaLoginParams?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null title is written as null and read back as null by createFromParcel.
        dest.writeString(pageTitle)
    }
}
