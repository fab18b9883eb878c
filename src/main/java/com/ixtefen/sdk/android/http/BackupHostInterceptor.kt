/*
 * Retries a request once on a backup host when the first attempt fails with a socket timeout or an
 * unknown host. The replacement host comes from BackupHostFinder.
 */
package com.ixtefen.sdk.android.http

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Response

internal class BackupHostInterceptor(private val backupHostFinder: BackupHostFinder) :
    Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        try {
            return chain.proceed(originalRequest)
        } catch (e: Exception) {
            // Other exceptions, and a host with no backup, rethrow the original exception
            // unchanged.
            val hasBackup = e is SocketTimeoutException || e is UnknownHostException
            if (hasBackup) {
                val originalUrl = originalRequest.url
                val originalHost = originalUrl.host
                val backupHost = backupHostFinder.getBackupHost(
                    originalHost
                )
                    ?: throw e

                val url =
                    originalUrl.newBuilder().host(backupHost)
                        .build() // now we will have https://backupHost/originalPathAndQueryParam
                val redirectedRequest = originalRequest.newBuilder().url(url).build()
                return chain.proceed(redirectedRequest)
            }
            throw e
        }
    }


}
