/*
 * Stores payment data as strings in one SharedPreferences file obtained from
 * getCryptoSharedPreferences and named with the SDK storage prefix. Each kind of data has its own
 * key prefix: product types, billing info per account and product, game data per item, and the
 * event config with its version. Values that are not plain strings are kept as Gson JSON, and the
 * readers fall back to empty or default values when a key is missing or its JSON fails to parse.
 */
package com.ixtefen.sdk.android.payment.storage

import android.content.SharedPreferences
import androidx.core.content.edit
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.getCryptoSharedPreferences
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.exts.toJsonOrEmpty
import com.ixtefen.sdk.android.gson.GsonFactory
import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse
import com.ixtefen.sdk.android.payment.storage.vo.TransactionVO
import com.ixtefen.sdk.android.runCatchingErrorBlocking
import com.google.gson.annotations.SerializedName

internal class PaymentCache {

    private val sharedPref: SharedPreferences = MSDK.application.getCryptoSharedPreferences(SP_NAME)

    /**
     * Returns an empty string for a product that has no saved type.
     */
    fun getProductType(productId: String): String = sharedPref.getString(KEY_PRODUCT_TYPE_PREFIX + productId, "")!!

    /**
     * First write wins: once a type is stored for a product, later calls leave it unchanged.
     */
    fun saveProductType(productId: String, productType: String) {
        val key = KEY_PRODUCT_TYPE_PREFIX + productId
        if (!sharedPref.contains(key)) sharedPref.edit {
            putString(key, productType)
        }
    }

    /**
     * The key joins accountId and productId with an underscore, matching the lookup below even
     * though the parameters arrive in the other order; an empty JSON string skips the write.
     */
    fun saveBillingInfoByTransactionKey(productId: String, accountId: String, currency: String, region: String, priceMicro: Long) {
        val vo = TransactionVO(accountId, currency, region, priceMicro)
        val json = GsonFactory.gson.toJsonOrEmpty(vo)
        if (json.isNotEmpty()) sharedPref.edit {
            putString(KEY_CURRENCY + accountId + "_" + productId, json)
        }
    }

    /**
     * A missing key reads as "{}"; a parse failure, a null result or a record that fails isValid
     * for this accountId all give a default TransactionVO.
     */
    fun getBillingInfoByTransactionKey(accountId: String, productId: String): TransactionVO {
        val json = sharedPref.getString(KEY_CURRENCY + accountId + "_" + productId, "{}")
        val vo = json.takeIf { !it.isNullOrEmpty() }?.let {
            try {
                GsonFactory.gson.fromJson(it, TransactionVO::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return if (vo != null && vo.isValid(accountId)) vo else TransactionVO()
    }

    /**
     * Null or empty game data stores nothing; otherwise the item's record is replaced, with no
     * order id yet.
     */
    fun saveGameData(itemId: String, gameData: String?, transactionKey: String) {
        if (gameData.isNullOrEmpty()) return
        val json = GameDataRecord(transactionKey, gameData).toJson()
        sharedPref.edit {
            putString(KEY_GAME_DATA + itemId, json)
        }
    }

    fun getGameDataRecord(itemId: String): GameDataRecord? {
        val json = sharedPref.getString(KEY_GAME_DATA + itemId, null) ?: return null
        return runCatching { GsonFactory.gson.fromJson(json, GameDataRecord::class.java) }.getOrNull()
    }

    /**
     * Does nothing if no readable record exists; otherwise rewrites it with the order id set,
     * keeping the transaction key and data.
     */
    fun updateGameData(itemId: String, orderId: String) {
        val gameDataRecord = getGameDataRecord(itemId) ?: return
        gameDataRecord.orderId = orderId
        sharedPref.edit {
            putString(KEY_GAME_DATA + itemId, gameDataRecord.toJson())
        }
    }

    fun clearGameData(itemId: String) {
        sharedPref.edit {
            remove(KEY_GAME_DATA + itemId)
        }
    }

    fun saveEventConfig(response: LessIsMoreEventsResponse) {
        runCatchingErrorBlocking {
            val json = GsonFactory.gson.toJson(response)
            sharedPref.edit {
                putString(KEY_EVENT_CONFIG, json)
            }
        }
    }

    /**
     * The stored events are returned only when the saved config's version equals the requested
     * one; a missing, unreadable or mismatched config yields an empty list.
     */
    fun getEventConfig(version: String): List<LessIsMoreEventsResponse.Event> {
        val json = sharedPref.getString(KEY_EVENT_CONFIG, "{}")
        val config = json.takeIf { !it.isNullOrEmpty() }?.let {
            try {
                GsonFactory.gson.fromJson(it, LessIsMoreEventsResponse::class.java)
            } catch (e: Exception) {
                null
            }
        }
        if (config == null || config.version != version)
            return emptyList()
        return config.events
    }

    var eventConfigVersion: String
        get() = sharedPref.getString(KEY_EVENT_CONFIG_VERSION, "")!!
        set(value) {
            sharedPref.edit {
                putString(KEY_EVENT_CONFIG_VERSION, value)
            }
        }

    companion object {
        private const val KEY_PRODUCT_TYPE_PREFIX = "PRODUCT_TYPE_"
        private const val KEY_CURRENCY = "KEY_CURRENCY_AND_REGION_"
        private const val KEY_GAME_DATA = "KEY_GAME_DATA"
        private const val KEY_EVENT_CONFIG = "KEY_EVENT_CONFIG"
        private const val KEY_EVENT_CONFIG_VERSION = "KEY_EVENT_CONFIG_VERSION"

        private val SP_NAME: String
            get() = "${MSDK.getStorageNamePrefix("com.ixtefen.android.msdk")}.PayCachePreference"
    }

    data class GameDataRecord(
        @SerializedName("account")
        var transactionKey: String = "",
        @SerializedName("data")
        var gameData: String = "",
        @SerializedName("order_id")
        var orderId: String? = null
    ) {
        fun toJson() = GsonFactory.gson.toJson(this)
    }
}
