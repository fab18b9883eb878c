/*
 * Sets up ApiHost with fixed test, dev, production and backup hosts. ApiHost.baseUrl prefers
 * MSDK.configs.overrideHost whenever it is non-empty.
 */
package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.MSDK

class CommonApiHost : ApiHost(
    testHost = "test.service-host.example",
    devHost = "dev.service-host.example",
    productionHost = ApiProductionHost(
        host = "service-host.example",
        backupHost = "backup-host.example"
    ),
    overrideHost = {
        MSDK.configs.overrideHost
    }
)
