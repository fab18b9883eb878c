/*
 * Asks several BackupHostProvider instances in list order and returns the first non-null backup
 * host, or null when none of them knows the host.
 */
package com.ixtefen.sdk.android.http

internal class BackupHostFinder(private val providers: List<BackupHostProvider>) :
    BackupHostProvider {

    override fun getBackupHost(host: String): String? {
        providers.forEach {
            val backup = it.getBackupHost(host)
            if (backup != null) {
                return backup
            }
        }
        return null
    }
}
