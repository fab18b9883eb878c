/*
 * Holds the settings for a web authorization page and builds its full URL from them. toAuthUrl
 * appends a query string to the base url. That query combines the stored params with grant flags
 * chosen by the login scenario, the redirect URI and the code response type. The config is
 * Parcelable so it can be passed between Android components. Its fields are written and read in
 * one fixed order.
 */
package com.ixtefen.sdk.android.login.web.model

import android.os.Parcel
import android.os.Parcelable

import com.ixtefen.sdk.android.exts.toUrlParams
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.model.LoginParams

import java.util.LinkedHashMap

class WebAuthConfig(
    val url: String,
    val redirectUri: String,
    private val params: Map<String, String>,
    val enableBackButton: Boolean = false,
    val enableCloseButton: Boolean = false,
    val includeUserAgent: Boolean = false,
    val captureGamePattern: Boolean = false,
) : Parcelable {


    /**
     * Works on a copy, so the stored params never change between calls. Keys set below replace any
     * same-named entries from params.
     */
    private fun toUrlParams(params: LoginParams): String {
        val map = this.params.toMutableMap()

        val loginScenario = LoginScenario.from(params)

        // For example, any scenario other than NORMAL gets create_grant=false and grant=true, and
        // login_scenario is set to that scenario's value.
        if (loginScenario == LoginScenario.NORMAL) {
            map["create_grant"] = "true"
        } else {
            map["create_grant"] = "false"
            map["grant"] = "true"
        }
        map["login_scenario"] = loginScenario.value

        // These are set after the copied params, so they override entries with the same keys.
        map["redirect_uri"] = redirectUri
        map["response_type"] = WebAuthResponseType.CODE
        return map.toUrlParams()
    }

    fun toAuthUrl(loginParams: LoginParams): String {
        // Plain concatenation: no separator is added here between url and the query.
        return url + toUrlParams(loginParams)
    }

    override fun describeContents(): Int = 0

    /**
     * The write order must match createFromParcel: url, redirectUri, entry count, key/value pairs,
     * then the four flags as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(redirectUri)

        // The count goes before the pairs so the reader knows how many key/value reads to make.
        dest.writeInt(params.size)
        params.forEach {
            dest.writeString(it.key)
            dest.writeString(it.value)
        }
        // Booleans are stored as ints, and the reader treats any nonzero value as true.
        dest.writeInt(if (enableBackButton) 1 else 0)
        dest.writeInt(if (enableCloseButton) 1 else 0)
        dest.writeInt(if (includeUserAgent) 1 else 0)
        dest.writeInt(if (captureGamePattern) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<WebAuthConfig> {
        override fun createFromParcel(parcel: Parcel): WebAuthConfig {
            return WebAuthConfig(
                url = parcel.readString()!!,
                redirectUri = parcel.readString()!!,
                params = LinkedHashMap<String, String>().also { params ->
                    repeat(parcel.readInt()) {
                        // The key is read before its value, matching the write order. The
                        // LinkedHashMap keeps the entries in the order they were written.
                        params[parcel.readString()!!] = parcel.readString()!!
                    }
                },
                enableBackButton = parcel.readInt() != 0,
                enableCloseButton = parcel.readInt() != 0,
                includeUserAgent = parcel.readInt() != 0,
                captureGamePattern = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<WebAuthConfig?> {
            return arrayOfNulls(size)
        }
    }
}
