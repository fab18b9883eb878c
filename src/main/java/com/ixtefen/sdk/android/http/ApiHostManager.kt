/*
 * Keeps a process-wide map from each ApiHostType to its ApiHost. Adding a host also registers a
 * backup host provider with HttpClientManager, so host lookup and backup resolution use the same
 * registrations.
 */
package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.model.ApiHost
import com.ixtefen.sdk.android.model.ApiProductionHost
import com.ixtefen.sdk.android.model.CommonApiHost
import java.util.concurrent.ConcurrentHashMap

object ApiHostManager {
    private val hosts = ConcurrentHashMap<ApiHostType, ApiHost>()

    fun addHost(type: ApiHostType, apiHost: ApiHost) {
        hosts[type] = apiHost
        val productionHost = apiHost.productionHost
        // Only a non-empty backup host registers a provider; adding the same type again replaces
        // its map entry.
        if (productionHost.backupHost.isNotEmpty()) {
            HttpClientManager.addBackupHostProvider(productionHost.backupHostProvider())
        }
    }

    fun addProductionHost(type: ApiHostType, productionHost: ApiProductionHost) {
        addHost(type, ApiHost(productionHost = productionHost))
    }

    fun getHost(type: ApiHostType): ApiHost {
        // An unregistered type gets a new CommonApiHost on each call.
        return hosts[type] ?: CommonApiHost()
    }

    fun getProductionHosts(): List<ApiProductionHost> {
        return hosts.values.map { it.productionHost }
    }
}
