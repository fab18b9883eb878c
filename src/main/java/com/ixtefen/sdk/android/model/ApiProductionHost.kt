package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.http.BackupHostProvider
import com.ixtefen.sdk.android.utils.MetaDataProvider

class ApiProductionHost(
    val host: String,
    val backupHost: String = "",
    val appIdPrefix: Boolean = true
) {

    /**
     * Returns null unless the hostname is this host's domain and a backup host is configured.
     */
    fun backupHostProvider() = BackupHostProvider { hostname ->
        if (hostname == domain() && backupHost.isNotEmpty()) buildDomain(backupHost) else null
    }

    fun domain(): String = buildDomain(host = host)

    /**
     * With a non-empty appId "123", this yields "123.host"; otherwise host is used as is.
     */
    private fun buildDomain(host: String): String = if (appIdPrefix) {
        val appId = MetaDataProvider.appId
        if (appId.isNotEmpty()) "$appId.$host" else host
    } else {
        host
    }
}
