/*
 * Tests the rules beneath the PaymentManager calls. priceListRules parses a hand-written pricing
 * JSON with GsonFactory and checks the channel list it maps to. The reset test moves the JVM
 * default time zone and restores it in finally. The purchase tests use Shop and PlayBilling to
 * seed owned purchases and cached game data before buying. The last test calls transactionRecord
 * directly on the main dispatcher from two activities.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.android.billingclient.api.PlayBilling
import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.gson.GsonFactory
import com.ixtefen.sdk.android.payment.api.response.PricingResponse
import com.ixtefen.sdk.android.payment.model.Denomination
import com.ixtefen.sdk.android.payment.storage.PendingPaymentCacheStorage
import com.ixtefen.sdk.android.payment.storage.RedeemCacheUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.SimpleTimeZone
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** The rules the payment jobs rest on: prices and promos, the redeem reset, pending and owned purchases. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class])
class PaymentRulesTest {

    @Test
    fun priceListRules() {
        // The SDK is started without a backend, because only parsing and mapping run here.
        SdkStart.start()
        // Promo 1 is one-time and targets only item a in channel 1. Promo 2 applies to every item.
        // Cards 7 and 8 back items b and c.
        val json = """{"app":{"point_name":"Gem","point_icon":"gem.png"},
            "promos":[{"id":1,"app_point_bonus":5.0,"is_one_time_promo":true,"target_items":{"1":["a"]}},
                      {"id":2,"app_point_bonus":2.5,"is_on_all_items":true}],
            "subscriptions":{"1":{"s":{"status":2,"last_payment_time":9}}},
            "channels":[{"id":"1","info":{"name":"Play"},"items":[
                {"id":"a","name":"A","app_point_amount":150,"currency_amount":1.5,"currency":"USD"},
                {"id":"b","name":"B","app_point_amount":10,"rebate_card_id":7},
                {"id":"c","name":"C","rebate_card_id":8},
                {"id":"s","name":"S","subscription":{"period":30}}]},
              {"id":"2","items":[{"id":"x"}]}],
            "rebates":[{"id":7,"info":{"name":"Card Seven"},"user":{"valid_to_purchase":true}},
                       {"id":8,"user":{"valid_to_purchase":false}}]}"""

        val channels = GsonFactory.gson.fromJson(json, PricingResponse::class.java).toPaymentChannelList()

        val items = channels.single().items.associateBy { it.itemId } // only the app's channel
        assertEquals(setOf("a", "b", "s"), items.keys) // a card the player may not buy is left out
        val a = items.getValue("a")
        // promoPoints of 12 is the sum of both promos (8 + 4), while oneTimePromoPoints of 8 is
        // promo 1 alone, 5% of 150.
        assertEquals(listOf(12, 8), listOf(a.promoPoints, a.oneTimePromoPoints)) // each promo rounded up: 7.5 -> 8, 3.75 -> 4
        // microPrice is currency_amount times 1_000_000, so 1.5 gives 1_500_000. The point name
        // comes from the app block.
        assertEquals(1_500_000L to "Gem", a.microPrice to a.pointName)
        // Item b takes the name of card 7. Its 10 points get only promo 2: 2.5% of 10 is 0.25,
        // which rounds up to 1.
        assertEquals("Card Seven" to 1, items.getValue("b").name to items.getValue("b").promoPoints)
        // Subscription status 2, recorded for s in channel 1, maps to CANCELLED.
        assertEquals(Denomination.Subscription.Status.CANCELLED, items.getValue("s").subscription!!.status)
    }

    @Test
    fun redeemResetIsTheServersUtcHourWhateverTheDevicesZone() {
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        // todayReset is UTC midnight of today plus the reset hour. With now at 10:00 UTC and a
        // reset hour of 12, todayReset is 12:00 today, which is still ahead, so lastReset is 12:00
        // yesterday.
        val todayReset = now - now % day + RedeemCacheUtil.SERVER_RESET_HOUR * 3_600_000L
        val lastReset = if (todayReset <= now) todayReset else todayReset - day
        val utcHour = (now % day / 3_600_000).toInt()
        val original = TimeZone.getDefault()
        // a zone whose hour sits on the other side of the reset hour than UTC's
        TimeZone.setDefault(SimpleTimeZone(((if (utcHour < 19) 19 else 18) - utcHour) * 3_600_000, "device"))
        try {
            // Midway between the last reset and now, no reset has passed, so the answer is false.
            // An hour before the last reset, one has passed since, so the answer is true.
            assertFalse(RedeemCacheUtil.isPassThroughResetSinceLastRedeem((lastReset + now) / 2))
            assertTrue(RedeemCacheUtil.isPassThroughResetSinceLastRedeem(lastReset - 3_600_000))
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(original)
        }
    }

    @Test
    fun pendingPurchaseKeepsItsGameDataForItsCommit() {
        Shop.open().use { shop ->
            val pending = PlayBilling.own(shop.activity, "diamond_60", shop.accountId, "3#42", Purchase.PurchaseState.PENDING)
            // an earlier try left its game data, tagged with the pending order
            PaymentModuleRegistry.paymentMediator.paymentCache.run {
                saveGameData("diamond_60", "order-7", shop.accountId)
                updateGameData("diamond_60", pending.orderId!!)
            }

            // The new attempt with order-8 stops at step 1, because Play still holds the pending
            // order.
            val (result, extra) = shop.purchase("diamond_60") { gameData = "order-8" }
            assertEquals(PaymentError.PENDING_TRANSACTION.code, result.code())
            assertEquals(1, extra.paymentStep)

            val scan = await { set -> PaymentManager.scanPurchaseInventory(shop.activity, 3, 42) { set(it) } }.unwrap()
            // The scan sends the pending purchase to commit but still reports it as failed with
            // PENDING_TRANSACTION.
            assertEquals(listOf(PaymentError.PENDING_TRANSACTION.code), scan.failedPurchases.map { it.error.code })
            // The commit carries the game data saved for the pending order, not the order-8 of the
            // new attempt.
            assertEquals("order-7", shop.calls("pay/google/commit").single().form["game_data"])
            assertEquals(listOf(pending), PlayBilling.owned()) // not consumed while pending
            assertFalse(PendingPaymentCacheStorage().needCommitPending(pending.purchaseToken)) // not committed again at once
        }
    }

    @Test
    fun alreadyOwnedItemIsCommittedForItsOwnerOnly() {
        Shop.open().use { shop ->
            PlayBilling.own(shop.activity, "diamond_300", "another-player", "3#42")
            assertEquals(PaymentError.INVALID_ACCOUNT_IDENTIFIER.code, shop.purchase("diamond_300").first.code())
            assertTrue(shop.calls("pay/google/commit").isEmpty())

            PlayBilling.own(shop.activity, "diamond_60", shop.accountId, "3#42")
            // This player's owned diamond_60 is committed and consumed by the purchase, while the
            // other player's diamond_300 stays owned.
            val (result, _) = shop.purchase("diamond_60")
            assertEquals(60, (result as Result.Success).data.appPoints)
            assertEquals(listOf("diamond_300"), PlayBilling.owned().flatMap { it.products })
        }
    }

    @Test
    fun anEarlierScreenClosingKeepsTheNewerPurchaseOfTheSameAccount() {
        Shop.open().use { shop ->
            val record = PaymentModuleRegistry.paymentMediator.transactionRecord
            val earlier = Robolectric.buildActivity(Activity::class.java).setup()
            // beginPurchaseTransaction runs in a coroutine on the main dispatcher, and its Result
            // is handed to await.
            fun begin(activity: Activity, item: String) = await<Result<String>> { set ->
                GlobalScope.launch(Dispatchers.Main) { set(record.beginPurchaseTransaction(activity, 3, 42, item, Buyer())) }
            }.unwrap()
            begin(earlier.get(), "diamond_60")
            val key = begin(shop.activity, "diamond_300")

            // Destroying the earlier screen must not drop the newer transaction, so finishing with
            // the newer key still gives diamond_300.
            earlier.destroy()
            assertEquals("diamond_300", record.finishTransaction(key)?.itemId)
        }
    }
}
