package com.ixtefen.sdk.android.model

import android.webkit.URLUtil
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

open class ApiHost(
    val testHost: String = "",
    val devHost: String = testHost,
    val productionHost: ApiProductionHost,
    val overrideHost: () -> String = { "" }
) {

    fun baseUrl(): String = with(overrideHost()) {
        takeIf { it.isNotEmpty() } ?: MSDK.configs.environment.getDomain()
    }.let { domain ->
        if (URLUtil.isNetworkUrl(domain)) domain else "https://$domain"
    }.takeIf {
        // A domain with a path or odd suffix fails this check, and baseUrl then returns an empty
        // string. A port is allowed, and so is an IPv4 address such as this machine's.
        VALID_HOST_REGEX.containsMatchIn(it)
    }.orEmpty()

    private fun MSDK.Environment.getDomain(): String = when (this) {
        MSDK.Environment.DEV -> devHost
        MSDK.Environment.TEST -> testHost
        MSDK.Environment.PRODUCTION -> productionHost.domain()
    }

    @JacocoExcludeGenerated
    override fun toString(): String =
        """
                Test domain: $testHost
                Dev domain: $devHost
                Production domain: ${productionHost.host}
               """.trimIndent()

    companion object {
        private val VALID_HOST_REGEX =
            "^(https?://)([\\w.-]+)\\.([a-z]{2,}|\\d{1,3})(:\\d{1,5})?(/?)$".toRegex(RegexOption.IGNORE_CASE)
    }
}
