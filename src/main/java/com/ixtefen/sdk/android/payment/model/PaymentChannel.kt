/*
 * Describes one payment channel: its display details plus the denominations it offers, created
 * either from explicit values or from a pricing response channel.
 */
package com.ixtefen.sdk.android.payment.model

import com.ixtefen.sdk.android.payment.api.response.PricingResponse

class PaymentChannel(
    val channelId: String,
    val name: String,
    val iconUrl: String,
    val description: String,
    val flag: Int,
    val items: List<Denomination>,
) {
    /**
     * Takes every display field from the response channel's info block, so only the denomination
     * list is supplied separately.
     */
    internal constructor(
        channel: PricingResponse.Channel,
        denominations: List<Denomination>,
    ) : this(
        channelId = channel.id,
        name = channel.info.name,
        iconUrl = channel.info.icon,
        description = channel.info.description,
        flag = channel.info.flag,
        items = denominations
    )

    /**
     * Builds a new channel that keeps all details but uses the given denominations.
     */
    fun copy(denominations: List<Denomination>): PaymentChannel {
        return PaymentChannel(
            channelId = channelId,
            name = name,
            iconUrl = iconUrl,
            description = description,
            flag = flag,
            items = denominations,
        )
    }
}
