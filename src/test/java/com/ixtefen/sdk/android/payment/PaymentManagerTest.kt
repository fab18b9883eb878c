/*
 * Tests each public PaymentManager job as a game's pay channel calls it, on a Shop: an SDK started
 * from the manifest, a backend whose received requests can be inspected, and a signed-in guest.
 * Buyer collects the event-init and purchase callbacks. purchase fills fixed request fields, calls
 * PaymentManager.purchase and waits for the outcome. PlayBilling decides whether the Play purchase
 * is paid and what Play owns, so each test checks both the callback result and which backend paths
 * were called.
 */
package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.PlayBilling
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.model.EventInitResult
import com.ixtefen.sdk.android.payment.model.LocalizeResult
import com.ixtefen.sdk.android.payment.model.PaymentExtraInfo
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.TransactionInfo
import com.ixtefen.sdk.android.utils.InternalEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

/**
 * The final purchase callback: the transaction result together with its step and eligibility
 * details.
 */
typealias Outcome = Pair<Result<TransactionInfo>, PaymentExtraInfo>

/** A purchase callback as the pay channel passes one; it also keeps the event init result. */
class Buyer : PaymentManager.EventCallback {
    // Both fields stay null until their callback runs, which lets waitFor poll them.
    var init: Result<EventInitResult>? = null
    var outcome: Outcome? = null

    override fun onResult(result: Result<TransactionInfo>, extraInfo: PaymentExtraInfo) {
        outcome = result to extraInfo
    }

    override fun onInitResult(result: Result<EventInitResult>) {
        init = result
    }
}

/**
 * Polls awaitMain with a limit of 20_000 until the getter gives a non-null value, then reads it
 * again. The second read relies on the value staying set.
 */
fun <T : Any> waitFor(value: () -> T?): T {
    com.ixtefen.sdk.android.awaitMain(20_000) { value() != null }
    return value()!!
}

/**
 * Server 3, role 42, region TW and gameData order-7 are set before build(), so a test's block can
 * override any of them, as one test sets gameData to order-8.
 */
fun Shop.purchase(itemId: String, eventId: String = "", build: PurchaseRequestParams.Builder.() -> Unit = {}): Outcome {
    val params = PurchaseRequestParams.Builder(itemId, eventId).apply {
        serverId = 3
        roleId = 42
        region = "TW"
        gameData = "order-7"
        build()
    }.build()
    // The Buyer is passed to purchase, and its outcome is then polled until onResult has filled
    // it.
    return Buyer().also { PaymentManager.purchase(activity, params, it) }.let { waitFor { it.outcome } }
}

/**
 * The cast is unchecked, so calling this on a Success throws ClassCastException. Tests call it
 * only where a failure is expected.
 */
fun Result<*>.code() = (this as Result.Failure).error.code

/** Each job of PaymentManager, called as the game's pay channel calls it; Play answers unpaid unless a test pays. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class])
class PaymentManagerTest {

    @Test
    fun purchaseEndsUnpaidWhenTheBuyerBacksOut() {
        Shop.open().use { shop ->
            val (result, extra) = shop.purchase("diamond_60")

            assertEquals(CommonError.USER_CANCELLED.code, result.code())
            // A purchase the buyer backs out of ends at step 4, after eligibility passed. The paid
            // purchase in the next test reaches step 7.
            assertEquals(4, extra.paymentStep)
            assertTrue(extra.paymentEligibility!!.eligible)
            assertEquals(1, shop.calls("pay/eligibility").size)
            // Nothing is committed, and Play is left owning nothing.
            assertTrue(shop.calls("pay/google/commit").isEmpty() && PlayBilling.owned().isEmpty())
        }
    }

    @Test
    fun paidPurchaseIsCommittedWithItsGameDataAndConsumed() {
        Shop.open().use { shop ->
            PlayBilling.pay()
            val (result, extra) = shop.purchase("diamond_300")

            val info = (result as Result.Success).data
            assertEquals(330, info.appPoints) // with the first-purchase promo
            assertEquals("300 Diamonds", info.name)
            assertEquals(7, extra.paymentStep)
            val commit = shop.calls("pay/google/commit").single().form
            // The commit form carries the builder's gameData, serverId and roleId as strings.
            assertEquals(listOf("order-7", "3", "42"), listOf(commit["game_data"], commit["app_server_id"], commit["app_role_id"]))
            // An empty owned list shows the purchase was consumed after the commit.
            assertTrue(PlayBilling.owned().isEmpty())
        }
    }

    @Test
    fun eventPurchaseInitsTheEventAndCancelsItWhenThePurchaseFails() {
        Shop.open().use { shop ->
            val buyer = Buyer()
            val params = PurchaseRequestParams.Builder("event_pack", "9101").apply {
                serverId = 3
                roleId = 42
                topupLimit = 1 // below its price
            }.build()
            // payEventInit reports the init through onInitResult and the purchase through
            // onResult, so both Buyer fields are filled.
            PaymentManager.payEventInit(shop.activity, params, buyer)

            val (result, _) = waitFor { buyer.outcome }
            val txn = (buyer.init as Result.Success).data.eventTransactionId
            // Event transaction ids start with E, and the same id is sent to pay/event/cancel once
            // the purchase fails.
            assertTrue(txn.startsWith("E"))
            assertEquals(PaymentError.PAYMENT_NOT_ELIGIBLE.code, result.code())
            assertEquals(txn, shop.calls("pay/event/cancel").single().form["event_txn_id"])
        }
    }

    @Test
    fun channelListHasTheAppsChannelWithPlayPrices() {
        Shop.open().use { shop ->
            val params = PaymentInfoRequestParams.Builder().apply { serverId = 3; roleId = 42; localizeProductPrice = true }.build()
            val info = await { set -> PaymentManager.getChannelList(shop.activity, params) { set(it) } }.unwrap()

            // single() also asserts that exactly one channel is returned.
            val items = info.channels.single().items.associateBy { it.itemId }
            assertEquals("1", info.channels.single().channelId)
            assertEquals(setOf("diamond_60", "diamond_300", "dragon_bundle", "vip_monthly"), items.keys) // no rebate card
            assertEquals(LocalizeResult.SUCCEED, info.localizeResult)
            assertEquals(30, items.getValue("diamond_300").promoPoints)
            assertEquals("$2.99", items.getValue("vip_monthly").price) // the base plan's, not the free week's
            // With localizeProductPrice on, every item carries a localized price in USD.
            assertTrue(items.values.all { it.localized && it.priceCode == "USD" })
        }
    }

    @Test
    fun eventPricingAppItemsRebateOptionsAndEventConfigs() {
        Shop.open().use { shop ->
            val params = PaymentInfoRequestParams.Builder().apply { serverId = 3; roleId = 42 }.build()
            val pricing = await { set -> PaymentManager.getEventsPricing(shop.activity, params) { set(it) } }.unwrap()
            assertEquals(listOf("event_pack"), pricing.denomination.map { it.itemId })
            assertEquals(listOf(9101 to 2), pricing.events.map { it.id to it.availableTimes })

            // Items and rebate cards are looked up by id for server 3 and role 42 under Locale.US.
            val items = await { set -> PaymentManager.getAppItems(shop.activity, 3, 42, Locale.US, listOf("5001")) { set(it) } }.unwrap()
            assertEquals(listOf("Dragon Skin"), items.map { it.info.name })

            val rebates = await { set -> PaymentManager.getRebateOptions(shop.activity, 3, 42, Locale.US, listOf("7001")) { set(it) } }.unwrap()
            assertEquals(listOf(true to false), rebates.map { it.user.validToPurchase to it.user.owned })

            repeat(2) { // the second answer holds only the version: the events come from the cache
                // Both rounds must give the same event list, although the second request sends the
                // version learned from the first.
                val events = await { set -> PaymentManager.loadEventConfigs(shop.activity, "tw", true) { set(it) } }.unwrap()
                assertEquals(listOf(8001L to "TW"), events.map { it.id to it.region })
            }
            assertTrue(shop.calls("info/event/config").last().query["version"]!!.startsWith("v"))
        }
    }

    @Test
    fun redeemOncePerServerDayAndAgainAfterLogout() {
        Shop.open().use { shop ->
            PlayBilling.pay()
            // monthly_card is bought first so that there is a rebate card to redeem.
            assertTrue(shop.purchase("monthly_card").first.isSuccess)

            val first = await { set -> PaymentManager.redeemAll(shop.activity, 3, 42) { set(it) } }.unwrap()
            // The first redeem collects 100 points and leaves 29 days on the card.
            assertEquals(100, first.totalRedeemed)
            assertEquals(29, first.redeemList.single().remainingDays)
            val again = await { set -> PaymentManager.redeem(shop.activity, 7001, 3, 42) { set(it) } }
            assertEquals(PaymentError.REDEEM_LIMIT_REACHED.code, again.code()) // from the cache, not asked
            // Only one redeem request ever reached the backend.
            assertEquals(1, shop.calls("rebates/redeem").size)

            InternalEventBus.sendEvent(2) // logout
            // After logout the cache no longer answers, so the backend is asked and replies
            // ALREADY_REDEEMED.
            val asked = await { set -> PaymentManager.redeem(shop.activity, 7001, 3, 42) { set(it) } }
            assertEquals(PaymentError.ALREADY_REDEEMED.code, asked.code())
            // Card id 0 is rejected as INVALID_PARAMETERS.
            val invalid = await { set -> PaymentManager.redeem(shop.activity, 0, 3, 42) { set(it) } }
            assertEquals(CommonError.INVALID_PARAMETERS.code, invalid.code())
        }
    }

    @Test
    fun inventoryScanCommitsAndConsumesWhatPlayHolds() {
        Shop.open().use { shop ->
            PlayBilling.own(shop.activity, "diamond_60", shop.accountId, "3#42")

            val scan = await { set -> PaymentManager.scanPurchaseInventory(shop.activity, 3, 42) { set(it) } }.unwrap()

            // The scan commits that purchase for 60 points and then consumes it.
            assertEquals(listOf("diamond_60" to 60), scan.succeedPurchases.map { it.itemSku to it.appPointAmount })
            assertTrue(scan.failedPurchases.isEmpty() && PlayBilling.owned().isEmpty())
        }
    }

    @Test
    fun purchasePageReportsThatNoPaymentUiModuleIsThere() {
        Shop.open().use { shop ->
            assertTrue(PaymentModuleRegistry.paymentMediator is GooglePaymentMediator) // set by the manifest's start
            val buyer = Buyer()
            // Without a payment UI module, showPurchasePage answers the buyer before returning, so
            // outcome is read with no wait.
            PaymentManager.showPurchasePage(shop.activity, "Diamond", PaymentInfoRequestParams.Builder().build(), buyer)

            val failure = (buyer.outcome!!.first as Result.Failure).error
            assertEquals(CommonError.UNSUPPORTED_OPERATION.code, failure.code)
            assertTrue(failure.cause!!.message!!.contains("Payment UI module is not found"))
        }
    }
}
