package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.payment.model.Denomination
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.utils.MetaDataProvider
import json.JsonKey
import kotlin.math.ceil

/**
 * Parsed pricing payload; every field has a default, so a key absent from the JSON leaves an empty
 * list or map rather than null.
 */
internal open class PricingResponse {

    @JsonKey("app")
    val app = App()

    @JsonKey("promos")
    val promos = emptyList<Promo>()

    /**
     * Keyed first by channel id, then by SKU id.
     */
    @JsonKey("subscriptions")
    val subscriptions = emptyMap<String, Map<String, SubscriptionInfo>>()

    @JsonKey("channels")
    val channels = emptyList<Channel>()

    @JsonKey("rebates")
    val rebates = emptyList<RebateOptionItem>()

    @JsonKey("app_items")
    val appItems = emptyList<PaymentAppItem>()

    @JacocoExcludeGenerated
    class App {

        @JsonKey("point_name")
        val pointName = ""

        @JsonKey("point_icon")
        val pointIcon = ""
    }

    @JacocoExcludeGenerated
    class Promo {
        @JsonKey("id")
        val id = 0L

        @JsonKey("app_point_bonus")
        val appPointBonus = 0.0

        @JsonKey("is_one_time_promo")
        val isOneTimePromo = false

        @JsonKey("is_on_all_items")
        val isOnAllItems = false

        @JsonKey("target_items")
        val targetItems = emptyMap<String, Set<String>>()

        /**
         * A channel absent from targetItems yields false rather than failing.
         */
        fun hasItem(channelId: String, itemId: String): Boolean {
            return targetItems[channelId]?.contains(itemId) ?: false
        }
    }

    @JacocoExcludeGenerated
    class SubscriptionInfo {
        @JsonKey("status")
        val status = -1

        @JsonKey("last_payment_time")
        val lastPaymentTime = 0L

        @JsonKey("on_hold_since")
        val onHoldSince = 0L

        @JsonKey("grace_period_expire")
        val gracePeriodExpire = 0L
    }

    @JacocoExcludeGenerated
    class Channel {
        @JsonKey("id")
        val id = ""

        @JsonKey("info")
        val info = Info()

        @JsonKey("items")
        val items = emptyList<Sku>()

        class Info {
            @JsonKey("channel_id")
            val channelId = ""

            @JsonKey("name")
            val name = ""

            @JsonKey("description")
            val description = ""

            @JsonKey("icon")
            val icon = ""

            @JsonKey("flag")
            val flag = 0

            @JsonKey("priority")
            val priority = 0
        }

        class Sku {
            @JsonKey("id")
            val id = ""

            @JsonKey("name")
            val name = ""

            @JsonKey("app_point_amount")
            val appPointAmount = 0

            @JsonKey("price")
            val price = ""

            @JsonKey("currency_amount")
            val currencyAmount = 0.0

            @JsonKey("currency")
            val currency = ""

            @JsonKey("subscription")
            val subscription = null as Sub?

            @JsonKey("rebate_card_id")
            val rebateCardId = 0L

            @JsonKey("app_item_id")
            val appItemId = 0L
        }

        class Sub {
            @JsonKey("period")
            val period = 0

            @JsonKey("intro_price")
            val introPrice = ""

            @JsonKey("intro_currency_amount")
            val introCurrencyAmount = 0.0

            @JsonKey("intro_cycle")
            val introCycle = 0
        }
    }

    @JacocoExcludeGenerated
    private data class PromoInfo(
        val promoTotalAmount: Int = 0,
        val oneTimePromoAmount: Int = 0
    )

    @JacocoExcludeGenerated
    internal class RebateOptionItem {

        @JsonKey("id")
        val id = 0L

        @JsonKey("info")
        val info = Info()

        @JsonKey("user")
        val user = User()

        fun convertToModelData(): com.ixtefen.sdk.android.payment.model.RebateOptionItem {

            return com.ixtefen.sdk.android.payment.model.RebateOptionItem(
                id = id,
                info = com.ixtefen.sdk.android.payment.model.RebateOptionItem.Info(
                    info.name,
                    info.desc,
                    info.rebateDays,
                    info.rebateAmount
                ),
                user = com.ixtefen.sdk.android.payment.model.RebateOptionItem.User(
                    user.owned,
                    user.validToPurchase,
                    user.validToRedeem,
                    user.remainingDays
                )
            )
        }

        internal class Info {
            @JsonKey("name")
            val name = ""

            @JsonKey("description")
            val desc = ""

            @JsonKey("rebate_days")
            val rebateDays = 0

            @JsonKey("rebate_amount")
            val rebateAmount = 0
        }

        internal class User {
            @JsonKey("owned")
            val owned = false

            @JsonKey("remaining_days")
            val remainingDays = 0

            @JsonKey("valid_to_purchase")
            val validToPurchase = false

            @JsonKey("valid_to_redeem")
            val validToRedeem = false
        }
    }

    /**
     * Promos stack: every matching promo adds its own bonus, and one-time bonuses are counted in
     * the total as well as separately.
     */
    private fun calcPromo(channel: Channel, sku: Channel.Sku): PromoInfo {
        var promoTotalAmount = 0
        var oneTimePromoAmount = 0

        // A promo that both targets this SKU and covers all items is still counted once, because
        // the two tests are joined by OR.
        promos.forEach { promo ->
            if (promo.hasItem(
                    channel.id,
                    sku.id
                ) || promo.isOnAllItems
            ) {
                // Each promo is rounded up on its own, e.g. 150 points at a 5.0 bonus gives 7.5,
                // which becomes 8.
                val promoAmount =
                    ceil(sku.appPointAmount * promo.appPointBonus / 100f).toInt()
                promoTotalAmount += promoAmount
                if (promo.isOneTimePromo) {
                    oneTimePromoAmount += promoAmount
                }
            }
        }
        return PromoInfo(promoTotalAmount, oneTimePromoAmount)
    }

    private fun createSubscription(
        sku: Channel.Sku,
        subInfo: Map<String, SubscriptionInfo?>?
    ): Denomination.Subscription? {

        // Null for non-subscription SKUs; subscription state may be null when the channel or SKU
        // has no entry.
        return sku.subscription?.let { sub ->
            Denomination.Subscription(sub, subInfo?.get(sku.id))
        }
    }

    private fun toDenominationList(channel: Channel): List<Denomination> {
        val logo = app

        val subInfo = subscriptions[channel.id]
        // If rebate ids repeat, the last entry wins.
        val rebateItemMap = rebates.associateBy { it.id }

        // SKUs are dropped only when their rebate card is listed and not valid to purchase; SKUs
        // with an unlisted card are kept.
        return channel.items.asSequence()
            .filter { rebateItemMap[it.rebateCardId]?.user?.validToPurchase ?: true }
            .map { sku ->
                val promoInfo = calcPromo(channel, sku)

                val promoTotalAmount = promoInfo.promoTotalAmount
                val oneTimePromoAmount = promoInfo.oneTimePromoAmount

                val subscription = createSubscription(sku, subInfo)

                // A listed rebate card's name replaces the SKU name.
                val rebateName = rebateItemMap[sku.rebateCardId]?.info?.name
                    ?: sku.name

                // Any promo bonus marks the SKU as best value; price micros truncate toward zero,
                // e.g. 1.5 gives 1_500_000.
                Denomination(
                    name = rebateName,
                    paymentItemId = sku.id,
                    spendPoints = sku.appPointAmount,
                    pointsLogoUrl = logo.pointIcon,
                    price = sku.price,
                    isBestValue = promoTotalAmount > 0,
                    promoAmount = promoTotalAmount,
                    oneTimePromoAmount = oneTimePromoAmount,
                    rebateId = sku.rebateCardId,
                    appItemId = sku.appItemId,
                    pointName = logo.pointName,
                    subscription = subscription,
                    currencyCode = sku.currency,
                    priceAmountMicros = (sku.currencyAmount * 1_000_000).toLong(),
                )
            }.toList()
    }

    fun toPaymentChannelList(): List<PaymentChannel> {

        // Only channels whose id equals the configured platform id are kept, so the result can be
        // empty.
        return channels.asSequence()
            .filter { it.id == MetaDataProvider.getPaymentPlatformId().toString() }
            .map { channel -> PaymentChannel(channel, toDenominationList(channel)) }
            .toList()
    }

    @JacocoExcludeGenerated
    internal class PaymentAppItem {
        @JsonKey("id")
        var id = 0L

        @JsonKey("info")
        var info = Info()

        class Info(
            @JsonKey("name")
            val name: String = "",

            @JsonKey("description")
            val desc: String = "",

            @JsonKey("icon")
            val icon: String = ""
        )
    }
}
