/*
 * Stand-in for Google Play Billing's Purchase (com.android.billingclient:billing 7.x, not served):
 * a purchase record of PlayStore, read from its JSON, with PlayStore's signature of that JSON.
 */
package com.android.billingclient.api

import org.json.JSONException
import org.json.JSONObject

class Purchase @Throws(JSONException::class) constructor(val originalJson: String, val signature: String) {

    annotation class PurchaseState {
        companion object {
            const val UNSPECIFIED_STATE = 0
            const val PURCHASED = 1
            const val PENDING = 2
        }
    }

    private val json = JSONObject(originalJson)

    val orderId: String? get() = json.optString("orderId").ifEmpty { null }

    /**
     * Only productIds is read here; the library also takes a lone productId.
     */
    val products: List<String>
        get() = json.optJSONArray("productIds")?.let { ids -> List(ids.length()) { ids.getString(it) } }.orEmpty()

    val quantity: Int get() = json.optInt("quantity", 1)

    val isAcknowledged: Boolean get() = json.optBoolean("acknowledged")

    /**
     * Here this is the raw JSON number, 0 when absent; the library turns 4 into PENDING and any
     * other value into PURCHASED.
     */
    @PurchaseState
    val purchaseState: Int get() = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE)

    val purchaseTime: Long get() = json.optLong("purchaseTime")

    val purchaseToken: String get() = json.optString("purchaseToken")

    val accountIdentifiers: AccountIdentifiers?
        get() {
            val accountId = json.optString("obfuscatedAccountId").ifEmpty { null }
            val profileId = json.optString("obfuscatedProfileId").ifEmpty { null }
            return if (accountId == null && profileId == null) null else AccountIdentifiers(accountId, profileId)
        }

    override fun equals(other: Any?) =
        other is Purchase && other.originalJson == originalJson && other.signature == signature

    override fun hashCode() = originalJson.hashCode()

    override fun toString() = "Purchase. Json: $originalJson"
}

class AccountIdentifiers internal constructor(val obfuscatedAccountId: String?, val obfuscatedProfileId: String?)
