/*
 * Supplies the OAuth API hosts for test, dev and production, where production has a backup host;
 * the override lambda reads the configured override host when called.
 */
package com.ixtefen.sdk.android.login.api

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.model.ApiHost
import com.ixtefen.sdk.android.model.ApiProductionHost

class OAuthApiHost : ApiHost(
    testHost = "testconnect.sdkvendor.example",
    devHost = "devconnect.sdkvendor.example",
    productionHost = ApiProductionHost(
        host = "connect.sdkvendor.example",
        backupHost = "connect.apigateway.example",
    ),
    overrideHost = { MSDK.configs.overrideOAuthHost }
)
