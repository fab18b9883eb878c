package com.ixtefen.sdk.android.http

/**
 * Return null when [host] has no backup.
 */
fun interface BackupHostProvider {
    /**
     * return resolved backup host for [host]
     */
    fun getBackupHost(host: String): String?
}
