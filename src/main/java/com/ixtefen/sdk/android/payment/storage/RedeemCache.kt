package com.ixtefen.sdk.android.payment.storage

import androidx.core.content.edit
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.getCryptoSharedPreferences
import com.ixtefen.sdk.android.exts.getStorageNamePrefix

/**
 * The time of the last redeem, kept in preferences so that every instance sees the same one: a
 * redeem is asked of the server at most once between two of its daily resets.
 */
internal class RedeemCache {

    private val pref = MSDK.application.getCryptoSharedPreferences(
        "${MSDK.getStorageNamePrefix("com.ixtefen.android.msdk")}.RedeemCachePreference"
    )

    /** True when no redeem was made since the server's last reset. */
    val isOkForRedeem: Boolean
        get() = RedeemCacheUtil.isPassThroughResetSinceLastRedeem(pref.getLong(KEY_LAST_REDEEM_TIME, 0))

    fun setRedeemTime() {
        pref.edit { putLong(KEY_LAST_REDEEM_TIME, RedeemCacheUtil.getCurrentTimeInMillis()) }
    }

    fun clearRedeemCache() {
        pref.edit { remove(KEY_LAST_REDEEM_TIME) }
    }

    private companion object {
        const val KEY_LAST_REDEEM_TIME = "KEY_LAST_REDEEM_TIME"
    }
}
