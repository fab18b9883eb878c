package com.ixtefen.sdk.android.login

import android.app.Activity

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.flatMap
import com.ixtefen.sdk.android.map
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.login.api.ServerRecommendationApi
import com.ixtefen.sdk.android.login.model.RecommendedServerInfo

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manager that handles login location operations such as the recommended server.
 */
object LoginLocationManager {

    /**
     * Gets the recommended server info for the active login
     * and delivers it to the callback on the main thread.
     */
    @JvmStatic
    fun getRecommendedServer(
        activity: Activity,
        locale: Locale,
        callback: Callback<RecommendedServerInfo>
    ) {
        // The token lookup and network request run off the main thread on MSDKDispatchers.IO,
        // inside the activity's lifecycle scope.
        activity.getLifecycleScope().launch(MSDKDispatchers.IO) {
            val result: Result<RecommendedServerInfo> = obtainActiveToken().flatMap { token ->
                val guestUID = AccountManagerInternal.getGuestUIDIfLogin()
                ServerRecommendationApi.getRecommendedServer(token, guestUID, locale).map {
                    RecommendedServerInfo(it)
                }
            }
            // Both success and failure results reach the callback, only after switching to
            // Dispatchers.Main, so callers may touch UI directly.
            withContext(Dispatchers.Main) {
                callback.onResult(result)
            }
        }
    }

}
