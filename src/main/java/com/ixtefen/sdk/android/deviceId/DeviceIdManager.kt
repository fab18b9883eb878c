/*
 * Supplies the SDK's device id. It is generated by DeviceIdApi and cached as DeviceIdResponse JSON
 * in a preference store, under a key chosen by the configured environment. getDeviceId fills the
 * cache on first use, and refreshDeviceId later replaces the cached response once its refresh time
 * has passed. Both hold one Mutex, so only one coroutine at a time reads, calls the API and writes
 * the cache. getLegacyDeviceId works separately: it derives a Long from hashes of the Android ID
 * and IMEI and keeps it in a different store.
 */
package com.ixtefen.sdk.android.deviceId

import android.content.SharedPreferences
import androidx.core.content.edit
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.deviceId.api.DeviceIdApi
import com.ixtefen.sdk.android.deviceId.api.DeviceIdResponse
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.getCryptoSharedPreferences
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.exts.toJsonOrEmpty
import com.ixtefen.sdk.android.gson.GsonFactory
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object DeviceIdManager {

    /**
     * Production uses "deviceId", and every other environment shares "deviceId.sandbox", so ids
     * from different environments are kept under separate keys.
     */
    private const val DEVICE_ID_KEY = "deviceId"
    private const val DEVICE_ID_SANDBOX_KEY = "deviceId.sandbox"

    /**
     * kotlinx Mutex is not reentrant, so code holding it must not call getDeviceId or
     * refreshDeviceId, or it will wait forever.
     */
    private val deviceIdMutex = Mutex()

    /**
     * Returns an empty DeviceIdResponse when nothing is stored or the JSON fails to parse. Callers
     * treat that as having no cached id.
     */
    @JacocoExcludeGenerated
    private fun getCachedDeviceIdData(): DeviceIdResponse {
        val sp = getDeviceIdSp()
        val deviceIdJson = sp.getString(getDeviceIdKey(), "") ?: ""
        val gson = GsonFactory.gson

        return try {
            if (deviceIdJson.isEmpty()) DeviceIdResponse() else
                gson.fromJson(
                    deviceIdJson,
                    DeviceIdResponse::class.java
                )
        } catch (e: Exception) {
            DeviceIdResponse()
        }
    }

    private fun getDeviceIdKey(): String {
        return when (MSDK.configs.environment) {
            MSDK.Environment.PRODUCTION -> DEVICE_ID_KEY
            else -> DEVICE_ID_SANDBOX_KEY
        }
    }

    @JacocoExcludeGenerated
    private fun getDeviceIdSp(): SharedPreferences {
        // This store name ends in ".SERVICE_PREF", so it never matches the plain "SERVICE_PREF"
        // store that getLegacyDeviceId uses.
        return MSDK.application.getCryptoSharedPreferences(MSDK.getStorageNamePrefix() + ".SERVICE_PREF")
    }

    /**
     * Computes a polynomial string hash with multiplier 31 over the character codes, and Long
     * overflow wraps silently. For "a" (code 97), the result is 31 * 1125899906842573 + 97 =
     * 34902897112119860. An empty string returns the starting value.
     */
    @JacocoExcludeGenerated
    private fun hash(str: String): Long {
        var hash = 1125899906842573L
        val len = str.length

        for (i in 0 until len) {
            hash = 31 * hash + str[i].code
        }
        return hash
    }

    @JacocoExcludeGenerated
    private fun hashId(id: String): Long {
        // An empty id gets a random Int from a new UUID's hashCode, widened to Long, so it differs
        // on every call. Only the persisted legacy id keeps the result stable.
        return if (id.isEmpty()) UUID.randomUUID().hashCode().toLong() else hash(id)
    }

    @JacocoExcludeGenerated
    private fun saveDeviceIdData(response: DeviceIdResponse) {
        val sp = getDeviceIdSp()
        sp.edit {
            val json = GsonFactory.gson.toJsonOrEmpty(response)
            putString(getDeviceIdKey(), json)
        }
    }

    /**
     * The lock is held across the network call, so a concurrent caller waits and then finds the
     * filled cache instead of generating a second id. Because withLock is inline, the returns
     * inside it exit getDeviceId and still release the lock.
     */
    suspend fun getDeviceId(): String {
        deviceIdMutex.withLock {
            val cachedDeviceId = getCachedDeviceIdData().deviceId.orEmpty()

            if (cachedDeviceId.isNotEmpty()) {
                return cachedDeviceId
            }

            val result = withContext(MSDKDispatchers.IO) {
                DeviceIdApi.generateDeviceId()
            }

            // On failure nothing is cached and "" is returned, so the next call tries to generate
            // an id again.
            return when (result) {
                is Result.Success -> {
                    saveDeviceIdData(result.data)
                    result.data.deviceId.orEmpty()
                }

                is Result.Failure -> ""
            }
        }
    }

    fun getLegacyDeviceId(): Long {
        val context = MSDK.application

        val pref = context.getCryptoSharedPreferences("SERVICE_PREF")
        val savedDeviceId = pref.getLong("DEVICE_ID", -1L)
        // The default -1 means no id is stored. A stored 0 also fails this check and is
        // recomputed.
        if (savedDeviceId > 0L) {
            return savedDeviceId
        }
        val fingerprint = DeviceFingerprint
        val androidId = fingerprint.getAndroidId(context)
        val imei = fingerprint.getImei(context)

        // The Android ID hash is multiplied by 31 and the IMEI hash is added, with Long overflow
        // wrapping. abs then drops the sign before the value is stored.
        val deviceId = 31 * hashId(androidId) + hashId(imei)
        val absDeviceId = abs(deviceId)

        pref.edit {
            putLong("DEVICE_ID", absDeviceId)
        }
        return absDeviceId
    }

    /**
     * Calls the refresh API only once the cached nextRefreshTimeInSeconds is at or before the
     * current epoch second. When no id is cached, it returns without a network call.
     */
    suspend fun refreshDeviceId() {
        deviceIdMutex.withLock {
            val deviceIdData = getCachedDeviceIdData()
            // The millisecond-to-second conversion truncates, for example 5_999 ms becomes 5 s. So
            // a stored time of 5 is already due at that moment.
            if (deviceIdData.nextRefreshTimeInSeconds <= TimeUnit.MILLISECONDS.toSeconds(
                    System.currentTimeMillis()
                )
            ) {
                val deviceId = deviceIdData.deviceId.orEmpty()
                if (deviceId.isEmpty()) return

                val result = withContext(MSDKDispatchers.IO) {
                    DeviceIdApi.refreshDeviceId(deviceId)
                }
                // Success overwrites the whole cached response, including the next refresh time.
                // Failure leaves the old cache as it is, so the next call tries again.
                return when (result) {
                    is Result.Success -> {
                        saveDeviceIdData(result.data)
                    }

                    is Result.Failure -> Unit
                }
            }
        }
    }
}
