/*
 * Picks a SharedPreferences-backed store for each login scenario and keeps one auth token in it as
 * JSON. Callers build instances through the companion factories, which choose the file name.
 * saveToken and token then write and read the same prefixed key in that file.
 */
package com.ixtefen.sdk.android.login.storage

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.exts.toJsonOrEmpty
import com.ixtefen.sdk.android.gson.GsonFactory
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginScenarioCarrier
import com.ixtefen.sdk.android.storage.SharedPrefStorage
import com.ixtefen.sdk.android.storage.Storage
import com.google.gson.Gson

internal class LoginSharedPref private constructor(name: String) :
    Storage by SharedPrefStorage(name) {

    companion object {

        /**
         * Params carrying a LoginScenario get that scenario's file, and any other params, or null,
         * get the default token cache.
         */
        fun build(params: LoginParams? = null): LoginSharedPref {
            return if (params is LoginScenarioCarrier) {
                build(params.loginScenario)
            } else {
                LoginSharedPref(DEFAULT_FILE_NAME)
            }
        }

        fun build(loginScenario: LoginScenario): LoginSharedPref {
            return when (loginScenario) {
                LoginScenario.NORMAL -> LoginSharedPref(BIND_CACHE_FILE_NAME)
                LoginScenario.APP_PLATFORM_BIND -> LoginSharedPref(PLATFORM_BIND_CACHE_FILE_NAME)
                LoginScenario.ACCOUNT_SWAP -> LoginSharedPref(ACCOUNT_SWAP_CACHE_FILE_NAME)
                // GUEST_SWAP shares the NORMAL bind file, so tokens saved in either scenario
                // overwrite each other.
                LoginScenario.GUEST_SWAP -> LoginSharedPref(BIND_CACHE_FILE_NAME)
            }
        }

        // ======================
        // Filename of each sp
        // ======================

        private val DEFAULT_FILE_NAME: String
            get() = "${MSDK.getStorageNamePrefix()}.token_cache"

        /**
         * These names are getters, so MSDK's storage prefix is read again on each access rather
         * than once.
         */
        private val BIND_CACHE_FILE_NAME: String
            get() = "${MSDK.getStorageNamePrefix()}.bind_token"

        private val PLATFORM_BIND_CACHE_FILE_NAME: String
            get() = "${MSDK.getStorageNamePrefix()}.app_platform_bind_token"

        private val ACCOUNT_SWAP_CACHE_FILE_NAME: String
            get() = "${MSDK.getStorageNamePrefix()}.account_swap_token"

        //
        // Keys
        //
        private val TOKEN_KEY: String
            get() = "${MSDK.getStorageNamePrefix()}.token"
    }

    /**
     * A null token deletes the stored key instead of writing an empty value.
     */
    fun saveToken(token: AuthToken?) {
        if (token == null) {
            delete(TOKEN_KEY)
        } else {
            write(TOKEN_KEY, GsonFactory.gson.toJsonOrEmpty(token))
        }
    }

    val token: AuthToken?
        get() {
            val gson: Gson = GsonFactory.gson
            val tokenJson = read(TOKEN_KEY)
            // Missing, empty or unparsable JSON all yield null rather than an exception.
            val token = if (tokenJson.isNotEmpty()) {
                try {
                    gson.fromJson(tokenJson, AuthToken::class.java)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
            // A parsed token goes through updateFromV4Cache, and that result is what callers
            // receive.
            return token?.updateFromV4Cache()
        }
}
