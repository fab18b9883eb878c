/*
 * Gson target for the recommended-server JSON, where @SerializedName maps its snake_case keys onto
 * these fields.
 */
package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class RecommendedServerResponse {
    /**
     * If the key is absent, the default empty Location stays, so its fields read as empty strings.
     */
    @SerializedName("location")
    var location: Location = Location()

    @SerializedName("recommended_server")
    var recommendedServer: String = ""

    @JacocoExcludeGenerated
    internal class Location {
        @SerializedName("country_code")
        var countryCode: String = ""

        @SerializedName("country")
        var country: String = ""
    }
}
