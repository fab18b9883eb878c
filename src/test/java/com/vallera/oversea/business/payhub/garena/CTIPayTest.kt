/*
 * Runs the pay channel and product lookup classes, both loaded by class name, inside a GameRun
 * session whose server records each request it receives. pay builds the channel, initializes it
 * with a model and a main-looper handler, calls pay and waits up to 20 seconds for exactly one
 * handler message. products does the same for the product callback's string answer. Each test
 * opens its GameRun with use so the run is closed afterwards, and most sign in as a guest first.
 */
package com.vallera.oversea.business.payhub.garena

import android.os.Handler
import android.os.Looper
import com.fenvitix.GameRun
import com.ixtefen.game.lmjx.R
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.model.CommonError
import com.vallera.oversea.api.request.CTIGameRequest
import com.vallera.oversea.business.IGetProduct
import com.vallera.oversea.business.pay.CTIPayBaseChannel
import com.vallera.oversea.business.pay.CTIPayModel
import com.vallera.oversea.comm.GlobalData
import com.vallera.oversea.newapi.CTIPayNewAPI
import com.vallera.oversea.newapi.params.BillingFlowParams
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.annotation.Config
import com.ixtefen.sdk.android.payment.ShadowPlayServices
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The pay channel as the pay framework runs it; Play Billing's stand-in answers unpaid. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class])
class CTIPayTest {
    /** One message the channel sent to the pay framework's handler: what, error type, object. */
    data class Outcome(val what: Int, val errorType: String?, val info: Any?)

    /** The pay framework's part: the channel built by name, handed the request and a handler, then paid. */
    private fun GameRun.pay(type: String, extras: String): Outcome {
        /**
         * The API singleton is initialized with this run's game on every pay call, before the
         * channel is built.
         */
        CTIPayNewAPI.singleton().init(game)
        /**
         * The cast fails if the named class is not a CTIPayBaseChannel.
         */
        val channel = Class.forName("com.vallera.oversea.business.payhub.garena.CTIPay").getConstructor().newInstance() as CTIPayBaseChannel
        val outcomes = mutableListOf<Outcome>()
        /**
         * Each message is recorded with its what, the msgErrCode string from its data bundle and
         * its obj; returning true marks it handled.
         */
        val handler = Handler(Looper.getMainLooper()) { outcomes += Outcome(it.what, it.data.getString("msgErrCode"), it.obj); true }
        /**
         * type is the order type, diamond_60 the item, and extras the key=value string holding
         * server, role, channel and region values.
         */
        channel.init(CTIPayModel(BillingFlowParams(type, "diamond_60", BillingFlowParams.Extra(extras))), handler)
        channel.pay(game, JSONObject())
        /**
         * awaitMain stops waiting after 20000 ms; single() then fails if no message or more than
         * one arrived.
         */
        awaitMain(20_000) { outcomes.isNotEmpty() }
        return outcomes.single()
    }

    private fun GameRun.products(request: CTIGameRequest?): String {
        val product = Class.forName("com.vallera.oversea.business.payhub.garena.CTIProductInfo").getConstructor().newInstance() as IGetProduct
        val answers = mutableListOf<String>()
        // A null request sends an empty HashMap through the map overload instead; the last test
        // expects ret -3 from it.
        if (request == null) product.getProductInfo(game, HashMap(), { answers += it }) else product.getProductInfo(game, request, { answers += it })
        awaitMain(20_000) { answers.isNotEmpty() }
        return answers.single()
    }

    @Test
    fun payWithAChannelBuysItsItemThroughPlayAndEndsUnpaid() {
        GameRun().use { run ->
            run.guestLogin()
            val outcome = run.pay("save", "serverId=3&roleId=42&garena_channelid=1&local=en_US&region=TW&gameData=order-7")
            // What 3031 with the user-cancelled code and an empty object is how the unpaid
            // purchase comes back.
            assertEquals(Outcome(3031, CommonError.USER_CANCELLED.code.toString(), ""), outcome)
            // The channel asked the server once for the item's pricing and once for its
            // eligibility, each time by item id diamond_60.
            val pricing = run.server.received.single { it.path == "/api/msdk/v2/info/pricing" }.query
            assertEquals("diamond_60", pricing["for_item_ids"])
            assertEquals("diamond_60", run.server.received.single { it.path == "/api/msdk/v2/pay/eligibility" }.query["item_id"])
        }
    }

    @Test
    fun productListGivesEveryChannelsItems() {
        GameRun().use { run ->
            run.guestLogin()
            // serverId and roleId are also set globally, and the last test shows the lookup checks
            // them.
            GlobalData.singleton().serverId = "3"
            GlobalData.singleton().roleId = "42"
            val answer = JSONObject(run.products(CTIGameRequest().apply { extras = "serverId=3&roleId=42&local=en_US" }))
            assertEquals("0", answer.getString("ret"))
            val items = answer.getJSONArray("productInfo")
            val ids = (0 until items.length()).map { items.getJSONObject(it).getString("itemId") }
            // Five items come back, in this order.
            assertEquals(listOf("diamond_60", "diamond_300", "monthly_card", "dragon_bundle", "vip_monthly"), ids)
            val card = items.getJSONObject(2)
            // The monthly card at index 2 carries 7001 as both rebate id and rebate card id, and a
            // price string of $4.99.
            assertEquals(listOf(7001, 7001, "$4.99"), listOf(card.getInt("rebateId"), card.getInt("rebateCardId"), card.getString("price")))
            assertEquals(5001, items.getJSONObject(3).getInt("app_item_id"))
        }
    }

    @Test
    fun withoutAChannelThePurchasePageIsAskedForAndThisAppHasNone() {
        GameRun().use { run ->
            run.guestLogin()
            val outcome = run.pay("save", "serverId=1&roleId=2&local=en_US")
            // With no channel id in the extras, the result is unsupported-operation, with its
            // message as the object.
            assertEquals(Outcome(3031, CommonError.UNSUPPORTED_OPERATION.code.toString(), CommonError.UNSUPPORTED_OPERATION.message), outcome)
        }
    }

    @Test
    fun payRefusesOrdersItCannotPlace() {
        GameRun().use { run ->
            // Only "save" and "bg" orders go without a rebate card.
            assertEquals(Outcome(3031, "4013", "rebateId is null"), run.pay("event", "serverId=1&roleId=2&garena_channelid=1"))
            // No server id: the failure carries the pay error text's resource.
            assertEquals(Outcome(3031, "3031", R.string.unipay_pay_error_tip), run.pay("save", "roleId=2"))
        }
    }

    @Test
    fun productListNeedsThePlayersServerAndARequest() {
        GameRun().use { run ->
            GlobalData.singleton().serverId = ""
            // An empty global serverId makes the lookup answer with a plain message, not JSON.
            assertEquals("serverId or roleId is null , init must give it value", run.products(CTIGameRequest()))
            assertEquals("-3", JSONObject(run.products(null)).getString("ret"))
            GlobalData.singleton().serverId = "3"
            GlobalData.singleton().roleId = "42"
            // A non-numeric serverId gives ret -3, the same as a null request.
            assertEquals("-3", JSONObject(run.products(CTIGameRequest().apply { extras = "serverId=three&roleId=42" })).getString("ret"))
        }
    }
}
