/*
 * Stores guest uid and password through a local backup that is chosen by Android version:
 * GuestDefaultLocalBackup on Android 11 and above, GuestLegacyLocalBackup below. Every storage and
 * permission call is forwarded unchanged to that backup. A nested parser converts the stored map
 * to and from JSON nested under one object key. findBackAccount first requests permissions and,
 * only if they are granted, asks the backup for an account and maps its environment-keyed entries
 * to a GuestAccount.
 */
package com.ixtefen.sdk.android.login.guest.storage

import android.app.Activity
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.gson.GsonFactory
import com.ixtefen.sdk.android.login.guest.backup.GuestDefaultLocalBackup
import com.ixtefen.sdk.android.login.guest.backup.GuestLegacyLocalBackup
import com.ixtefen.sdk.android.login.guest.backup.GuestLocalBackup
import com.ixtefen.sdk.android.login.guest.backup.GuestLocalBackupPermissions
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.storage.PersistentStorage
import com.ixtefen.sdk.android.storage.StorageAsync
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The implementation for storing and retrieving Guest Account data using a [GuestLocalBackup].
 */
internal class GuestPersistentStorage(
    activity: Activity,
    private val localBackup: GuestLocalBackup = if (BuildEnv.Version.isAndroid11orAbove()) {
        GuestDefaultLocalBackup(activity, GuestDataParser())
    } else {
        GuestLegacyLocalBackup(activity, GuestDataParser())
    },
) : BaseGuestStorage(), GuestLocalBackupPermissions, StorageAsync {

    private class GuestDataParser : PersistentStorage.Parser {

        /**
         * Expects a JSON object with a "guest_account_info" member. Malformed JSON, a missing
         * member, or a nested object or array value is caught and turns into an empty map instead
         * of an exception.
         */
        override fun parse(content: String): Map<String, String> {
            return runCatching {
                JsonParser
                    .parseString(content)
                    .asJsonObject
                    .getAsJsonObject(GUEST_ACCOUNT_INFO_JSON_KEY)
                    .entrySet()
                    .asSequence()
                    .map { (key, value) -> key to value.asString }
                    .toMap()
            }.getOrDefault(emptyMap())
        }

        /**
         * Example: a map of "k" to "v" becomes {"guest_account_info":{"k":"v"}}; any serialization
         * failure yields an empty string.
         */
        override fun format(map: Map<String, String>): String {
            return runCatching {
                val gson = GsonFactory.gson
                val jsonData = gson.toJsonTree(map)
                val obj = JsonObject()
                obj.add(GUEST_ACCOUNT_INFO_JSON_KEY, jsonData)
                gson.toJson(obj)
            }.getOrDefault("")
        }
    }

    /**
     * Removes the backed up GuestAccount
     */
    override fun deleteAccount() = clear()

    /**
     * This function will find the back account with permission request
     * returns [Result] of [GuestAccount]
     */
    fun findBackAccount(callback: Callback<GuestAccount>) {
        requestPermissions {
            // Grant or deny of the permission request
            if (!it) { // Denied
                // A denial ends the flow here, so the backup is never queried and the callback is
                // invoked exactly once.
                callback.onResult(Result.Failure(CommonError.USER_DENIED_REQUEST.withCauseMessage(null)))
                return@requestPermissions
            }
            // Granted
            localBackup.findBackAccount { result ->
                val mappedResult = when (result) {
                    is Result.Success -> {
                        val map = result.data
                        // A missing uid or password entry becomes an empty string, so a success
                        // result can still carry a blank account.
                        val username = map[UIDKey] ?: ""
                        val password = map[passwordKey] ?: ""
                        Result.Success(GuestAccount(username, password))
                    }

                    is Result.Failure -> result
                }
                // return the result
                callback.onResult(mappedResult)
            }
        }
    }

    //region interface implementation
    override fun read(callback: Callback<Map<String, String>>) {
        localBackup.read(callback)
    }

    override fun write(key: String, value: String, callback: Callback<String>) {
        localBackup.write(key, value, callback)
    }

    override fun read(key: String, callback: Callback<String>) {
        localBackup.read(key, callback)
    }

    override fun write(map: Map<String, String>, callback: Callback<String>) {
        localBackup.write(map, callback)
    }

    // Wipes the whole backup. deleteAccount routes here instead of removing only the two
    // credential keys as the base class does.
    override fun clear() {
        localBackup.clear()
    }

    override fun delete(vararg keys: String) {
        localBackup.delete(*keys)
    }

    override fun requestPermissions(callback: (Boolean) -> Unit) {
        localBackup.requestPermissions(callback)
    }
    //endregion

    private companion object {
        private const val GUEST_ACCOUNT_INFO_JSON_KEY = "guest_account_info"
    }
}
