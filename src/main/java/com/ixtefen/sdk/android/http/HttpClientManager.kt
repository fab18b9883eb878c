/*
 * Holds process-wide registries of backup host providers, cookie storages and URL fragments to
 * keep out of logs, and builds OkHttp clients from one lazily created base client with a shared
 * dispatcher and disk cache. buildClient copies that base client and installs a fixed interceptor
 * chain that is handed these registries, with caller interceptors placed just before logging.
 * autoSwitchHost resolves a URL's host through system DNS and, when that does not succeed, swaps
 * in a host from backupHostFinder. The copy-on-write collections let registration happen from any
 * thread while requests read them.
 */
package com.ixtefen.sdk.android.http

import android.content.Context
import android.telephony.TelephonyManager
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.deviceId.DeviceFingerprint
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.executor.MSDKThreadPools
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.LocaleUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.withContext
import okhttp3.Cache
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient

object HttpClientManager {

    private val backupHostProviders: MutableList<BackupHostProvider> = CopyOnWriteArrayList()
    internal val backupHostFinder = BackupHostFinder(backupHostProviders)

    private val cookieStorages: MutableList<CookieStorage> = CopyOnWriteArrayList()

    private val filterLoggingApis: MutableSet<String> = CopyOnWriteArraySet()

    /**
     * Runs the blocking system DNS lookup on the IO dispatcher; the value is true only when at
     * least one address comes back, and a throwing lookup is left to runCatchingError.
     */
    internal suspend fun checkHostConnectivity(host: String) = withContext(MSDKDispatchers.IO) {
        return@withContext runCatchingError {
            val result = Dns.SYSTEM.lookup(host)
            return@runCatchingError result.isNotEmpty()
        }
    }

    fun addBackupHostProvider(provider: BackupHostProvider) {
        backupHostProviders.add(provider)
    }

    @JacocoExcludeGenerated
    fun addCookieStorage(storage: CookieStorage) {
        cookieStorages.add(storage)
    }

    @JacocoExcludeGenerated
    fun addFilterLoggingApi(vararg apis: String) {
        filterLoggingApis.addAll(apis)
    }

    // Returns the url unchanged if its host resolves, otherwise the url with its host replaced by a backup host.
    suspend fun autoSwitchHost(url: String): Result<String> {
        return runCatchingError {
            val httpUrl = url.toHttpUrlOrNull()
                ?: throw CommonError.INVALID_PARAMETERS.withCauseMessage("Parse url failed")
            val host = httpUrl.host
            val connectivity = checkHostConnectivity(host)
            // Anything other than a successful, non-empty lookup takes the backup branch;
            // newBuilder keeps scheme, port, path and query, so only the host changes.
            return@runCatchingError if (connectivity is Result.Success && connectivity.data) {
                url
            } else {
                val result = backupHostFinder.getBackupHost(host)
                    ?: throw CommonError.INVALID_PARAMETERS.withCauseMessage("Backup host not found")
                httpUrl.newBuilder().host(result).build().toString()
            }
        }
    }

    @JacocoExcludeGenerated
    fun sharedClient() = defaultClient.newBuilder().build()

    @JacocoExcludeGenerated
    private val defaultClient by lazy {
        // MSDK.application must be available on first access; the cache is capped at 10 * 1024 *
        // 1024 = 10,485,760 bytes.
        val cache = Cache(File(MSDK.application.cacheDir, "msdk_http_cache"), 10L * 1024 * 1024) // 10 MiB
        return@lazy OkHttpClient.Builder()
            .dispatcher(Dispatcher(MSDKThreadPools.default))
            .cache(cache)
            .build()
    }

    @JacocoExcludeGenerated
    internal fun buildClient(vararg interceptors: Interceptor) =
        defaultConfigs(defaultClient.newBuilder(), *interceptors)

    @JacocoExcludeGenerated
    private fun defaultConfigs(
        client: OkHttpClient.Builder,
        vararg interceptors: Interceptor,
    ): OkHttpClient.Builder {
        client.run {
            readTimeout(60L, TimeUnit.SECONDS)
            connectTimeout(60L, TimeUnit.SECONDS)
            // Clearing both lists first makes the chain below exactly what this method installs,
            // whatever the copied builder held.
            interceptors().clear()
            networkInterceptors().clear()
            addInterceptor(UserAgentInterceptor(getUserAgent()))
            addInterceptor(CookiesInterceptor(cookieStorages))
            addInterceptor(BackupHostInterceptor(backupHostFinder))
            addInterceptor(FailedRequestInterceptor())
            // Application interceptors run in insertion order, so caller interceptors see the
            // request after user agent, cookies and host switching, and logging, added last,
            // records it as they left it.
            interceptors.forEach {
                client.addInterceptor(it)
            }
            addInterceptor(LoggingInterceptor(filterLoggingApis))
        }
        return client
    }

    /**
     * The label is "unknown" only for PHONE_TYPE_NONE and empty otherwise or without a telephony
     * service; trimEnd drops the trailing space, so device "Phone" with extra "" in an en-US
     * locale gives "<prefix>/<version>(Phone;Android <release>;en;us;)".
     */
    fun getUserAgent(extra: String = ""): String {
        val phoneTypeLabel =
            (MSDK.application.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.let {
                when (it.phoneType) {
                    TelephonyManager.PHONE_TYPE_NONE -> "unknown"
                    else -> ""
                }
            } ?: ""
        return String.format(
            LocaleUtils.locale,
            "%s/%s(%s;%s;%s;%s;%s)",
            "GarenaMSDK",
            MSDK.versionName,
            "${DeviceFingerprint.deviceName} $phoneTypeLabel".trimEnd(),
            "Android ${BuildEnv.Version.releaseName}".trim(),
            LocaleUtils.locale.language,
            LocaleUtils.locale.country.lowercase(),
            extra
        )
    }
}
