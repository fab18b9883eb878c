/*
 * Flattens a parsed recommended-server response into a public data class of country, country code
 * and server.
 */
package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * This class is used to wrap [RecommendedServerResponse] response
 */
@JacocoExcludeGenerated
data class RecommendedServerInfo(
    val country: String,
    val countryCode: String,
    val recommendedServer: String,
) {
    /**
     * Lifts the nested location fields to the top level, and only code in this module can call it.
     */
    internal constructor(response: RecommendedServerResponse) : this(
        country = response.location.country,
        countryCode = response.location.countryCode,
        recommendedServer = response.recommendedServer,
    )
}
