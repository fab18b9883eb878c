/*
 * Holds the pricing payload that Gson reads and turns it into the SDK's payment models.
 * toPaymentChannelList keeps only the channels whose id equals the configured payment platform id
 * and hands each one to toDenominationList. toDenominationList builds one Denomination per SKU,
 * using calcPromo for bonus points, createSubscription for subscription state and the rebates list
 * for filtering and naming. Every field starts at an empty or zero default, which stays in place
 * when the payload leaves the key out.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.payment.model.Denomination
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.google.gson.annotations.SerializedName
import kotlin.math.ceil

internal open class PricingResponse {

    @SerializedName("app")
    val app = App()

    @SerializedName("promos")
    val promos = emptyList<Promo>()

    @SerializedName("subscriptions")
    val subscriptions = emptyMap<String, Map<String, SubscriptionInfo>>()

    @SerializedName("channels")
    val channels = emptyList<Channel>()

    @SerializedName("rebates")
    val rebates = emptyList<RebateOptionItem>()

    @SerializedName("app_items")
    val appItems = emptyList<PaymentAppItem>()

    @JacocoExcludeGenerated
    class App {

        @SerializedName("point_name")
        val pointName = ""

        @SerializedName("point_icon")
        val pointIcon = ""
    }

    @JacocoExcludeGenerated
    class Promo {
        @SerializedName("id")
        val id = 0L

        @SerializedName("app_point_bonus")
        val appPointBonus = 0.0

        @SerializedName("is_one_time_promo")
        val isOneTimePromo = false

        @SerializedName("is_on_all_items")
        val isOnAllItems = false

        @SerializedName("target_items")
        val targetItems = emptyMap<String, Set<String>>()

        /**
         * targetItems maps a channel id to the item ids the promo covers, so this is false when
         * the channel has no entry.
         */
        fun hasItem(channelId: String, itemId: String): Boolean {
            return targetItems[channelId]?.contains(itemId) ?: false
        }
    }

    @JacocoExcludeGenerated
    class SubscriptionInfo {
        @SerializedName("status")
        val status = -1

        @SerializedName("last_payment_time")
        val lastPaymentTime = 0L

        @SerializedName("on_hold_since")
        val onHoldSince = 0L

        @SerializedName("grace_period_expire")
        val gracePeriodExpire = 0L
    }

    @JacocoExcludeGenerated
    class Channel {
        @SerializedName("id")
        val id = ""

        @SerializedName("info")
        val info = Info()

        @SerializedName("items")
        val items = emptyList<Sku>()

        class Info {
            @SerializedName("channel_id")
            val channelId = ""

            @SerializedName("name")
            val name = ""

            @SerializedName("description")
            val description = ""

            @SerializedName("icon")
            val icon = ""

            @SerializedName("flag")
            val flag = 0

            @SerializedName("priority")
            val priority = 0
        }

        class Sku {
            @SerializedName("id")
            val id = ""

            @SerializedName("name")
            val name = ""

            @SerializedName("app_point_amount")
            val appPointAmount = 0

            @SerializedName("price")
            val price = ""

            @SerializedName("currency_amount")
            val currencyAmount = 0.0

            @SerializedName("currency")
            val currency = ""

            /**
             * A null value marks a SKU without a subscription, and createSubscription then returns
             * null.
             */
            @SerializedName("subscription")
            val subscription = null as Sub?

            @SerializedName("rebate_card_id")
            val rebateCardId = 0L

            @SerializedName("app_item_id")
            val appItemId = 0L
        }

        class Sub {
            @SerializedName("period")
            val period = 0

            @SerializedName("intro_price")
            val introPrice = ""

            @SerializedName("intro_currency_amount")
            val introCurrencyAmount = 0.0

            @SerializedName("intro_cycle")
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

        @SerializedName("id")
        val id = 0L

        @SerializedName("info")
        val info = Info()

        @SerializedName("user")
        val user = User()

        /**
         * The model constructors take positional arguments whose order differs from the field
         * order here, so keep each argument matched to its parameter.
         */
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
            @SerializedName("name")
            val name = ""

            @SerializedName("description")
            val desc = ""

            @SerializedName("rebate_days")
            val rebateDays = 0

            @SerializedName("rebate_amount")
            val rebateAmount = 0
        }

        internal class User {
            @SerializedName("owned")
            val owned = false

            @SerializedName("remaining_days")
            val remainingDays = 0

            @SerializedName("valid_to_purchase")
            val validToPurchase = false

            @SerializedName("valid_to_redeem")
            val validToRedeem = false
        }
    }

    /**
     * Adds up bonus points from every promo that names this SKU in this channel or covers all
     * items, and returns zero totals when no promo matches.
     */
    private fun calcPromo(channel: Channel, sku: Channel.Sku): PromoInfo {
        var promoTotalAmount = 0
        var oneTimePromoAmount = 0

        promos.forEach { promo ->
            if (promo.hasItem(
                    channel.id,
                    sku.id
                ) || promo.isOnAllItems
            ) {
                // The bonus is a percentage of the SKU's points, rounded up for each promo: 150
                // points at 10.5 gives 15.75, which becomes 16.
                val promoAmount =
                    ceil(sku.appPointAmount * promo.appPointBonus / 100f).toInt()
                promoTotalAmount += promoAmount
                if (promo.isOneTimePromo) {
                    // A one-time promo counts toward both the total and the one-time share.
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

        // The status entry for the SKU can be absent, and Denomination.Subscription then gets null
        // for it.
        return sku.subscription?.let { sub ->
            Denomination.Subscription(sub, subInfo?.get(sku.id))
        }
    }

    private fun toDenominationList(channel: Channel): List<Denomination> {
        val logo = app

        // Null when the payload has no subscriptions for this channel.
        val subInfo = subscriptions[channel.id]
        // If two rebates share an id, the later one wins.
        val rebateItemMap = rebates.associateBy { it.id }

        return channel.items.asSequence()
            .filter { rebateItemMap[it.rebateCardId]?.user?.validToPurchase ?: true }
            .map { sku ->
                val promoInfo = calcPromo(channel, sku)

                val promoTotalAmount = promoInfo.promoTotalAmount
                val oneTimePromoAmount = promoInfo.oneTimePromoAmount

                val subscription = createSubscription(sku, subInfo)

                // The rebate's name, when one matches, replaces the SKU's own name.
                val rebateName = rebateItemMap[sku.rebateCardId]?.info?.name
                    ?: sku.name

                Denomination(
                    name = rebateName,
                    itemId = sku.id,
                    appPoints = sku.appPointAmount,
                    iconUrl = logo.pointIcon,
                    price = sku.price,
                    isPromo = promoTotalAmount > 0,
                    promoPoints = promoTotalAmount,
                    oneTimePromoPoints = oneTimePromoAmount,
                    rebateCardId = sku.rebateCardId,
                    appItemId = sku.appItemId,
                    pointName = logo.pointName,
                    subscription = subscription,
                    priceCode = sku.currency,
                    microPrice = (sku.currencyAmount * 1_000_000).toLong(),
                )
            }.toList()
    }

    /**
     * Compares each channel id as a string with the platform id; channels sharing that id are all
     * kept, and no match gives an empty list.
     */
    fun toPaymentChannelList(): List<PaymentChannel> {

        return channels.asSequence()
            .filter { it.id == MetaDataProvider.paymentPlatformId.toString() }
            .map { channel -> PaymentChannel(channel, toDenominationList(channel)) }
            .toList()
    }

    @JacocoExcludeGenerated
    internal class PaymentAppItem {
        @SerializedName("id")
        var id = 0L

        @SerializedName("info")
        var info = Info()

        class Info(
            @SerializedName("name")
            val name: String = "",

            @SerializedName("description")
            val desc: String = "",

            @SerializedName("icon")
            val icon: String = ""
        )
    }
}
