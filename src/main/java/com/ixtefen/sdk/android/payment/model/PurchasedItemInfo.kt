package com.ixtefen.sdk.android.payment.model

import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse

/**
 * Data class which contains purchased item info
 * @property itemSku item id
 * @property itemName item name
 * @property itemIconUrl item icon url
 * @property appPointAmount app point amount
 * @property isPromotion true if item is promotion
 */
class PurchasedItemInfo(
    val itemSku: String,
    val itemName: String,
    val itemIconUrl: String,
    val appPointAmount: Int,
    val isPromotion: Boolean
) {
    /**
     * isPromotion is taken from the response's isFree flag.
     */
    internal constructor(itemSku: String, response: CommitPaymentResponse) : this(
        itemSku = itemSku,
        itemName = response.itemName,
        itemIconUrl = response.itemIconUrl,
        appPointAmount = response.appPointAmount,
        isPromotion = response.isFree
    )
}
