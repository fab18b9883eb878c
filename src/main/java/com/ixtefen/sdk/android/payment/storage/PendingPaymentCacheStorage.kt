/*
 * Throttles commits of pending payments by storing, for each pending key, the wall-clock time of
 * its last commit in a preferences file obtained from getCryptoSharedPreferences.
 * needCommitPending compares the time since that stamp with an interval read from the same file,
 * which defaults to 24 hours, so it stays true until updatePendingCommitTime stamps the key. In
 * the DEV environment the interval is fixed at 50 seconds.
 */
package com.ixtefen.sdk.android.payment.storage

import android.content.SharedPreferences
import android.text.format.DateUtils
import androidx.core.content.edit
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.getCryptoSharedPreferences
import com.ixtefen.sdk.android.exts.getStorageNamePrefix

class PendingPaymentCacheStorage {

    private val pref: SharedPreferences = MSDK.application.getCryptoSharedPreferences(getFileName())

    /**
     * The time interval between commits of a pending purchase.
     */
    fun getPendingCommitRequestCacheDurationMs(): Long {
        // In DEV, any interval stored by setPendingCommitRequestCacheDurationMs is ignored.
        return if (MSDK.configs.environment == MSDK.Environment.DEV) {
            // in dev, use a short cache duration
            50 * DateUtils.SECOND_IN_MILLIS
        } else {
            pref.getLong(KEY_PENDING_COMMIT_REQUEST_INTERVAL, DEFAULT_PENDING_COMMIT_REQUEST_INTERVAL)
        }
    }

    /**
     * @param key: the key for identifying the pending.
     *
     * @return `true` if more than [getPendingCommitRequestCacheDurationMs] has passed since its last [updatePendingCommitTime].
     */
    fun needCommitPending(key: String): Boolean {
        // A key that was never stamped reads 0, so it always needs a commit. A key stamped 10
        // hours ago under the 24-hour default gives 36,000,000 ms, which is not above 86,400,000,
        // so the result is false.
        return System.currentTimeMillis() - getPendingCommitTime(key) > getPendingCommitRequestCacheDurationMs()
    }

    fun setPendingCommitRequestCacheDurationMs(durationMs: Long) {
        pref.edit {
            putLong(KEY_PENDING_COMMIT_REQUEST_INTERVAL, durationMs)
        }
    }

    fun updatePendingCommitTime(key: String) {
        pref.edit {
            putLong(key, System.currentTimeMillis())
        }
    }

    private fun getFileName(): String {
        return "${MSDK.getStorageNamePrefix("com.ixtefen.android.msdk")}.PendingPayCachePreference"
    }

    private fun getPendingCommitTime(pendingKey: String): Long {
        return pref.getLong(pendingKey, 0)
    }


    companion object {
        private const val KEY_PENDING_COMMIT_REQUEST_INTERVAL = "KEY_PENDING_COMMIT_REQUEST_INTERVAL"
        private const val DEFAULT_PENDING_COMMIT_REQUEST_INTERVAL = 24 * DateUtils.HOUR_IN_MILLIS
    }
}
