/*
 * Email login request that adds an optional web page title to the page title inherited from
 * WebLoginParams, passing 13 as its code. Over a Parcel both strings are written webTitle first,
 * then pageTitle. createFromParcel reads them in that same order, so reordering either side
 * silently swaps the two fields.
 */
package com.ixtefen.sdk.android.login.garena.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.web.model.WebLoginParams

/**
 * Request parameters for email login.
 *
 * @property webTitle Title of web login page
 * @property pageTitle Title of this login page
 */
@JacocoExcludeGenerated
class EmailLoginParams @JvmOverloads constructor(
    val webTitle: String? = null,
    override val pageTitle: String? = null
) : WebLoginParams(pageTitle, 13) {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EmailLoginParams> =
            object : Parcelable.Creator<EmailLoginParams> {
                override fun createFromParcel(parcel: Parcel): EmailLoginParams {
                    return EmailLoginParams(
                        webTitle = parcel.readString(),
                        pageTitle = parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<EmailLoginParams?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null webTitle is written and read back as null, so the handler's "login" fallback
        // still applies after parcelling.
        dest.writeString(webTitle)
        dest.writeString(pageTitle)
    }
}
