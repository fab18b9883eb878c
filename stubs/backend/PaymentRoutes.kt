/*
 * Stand-in backend paths of payment (the COMMON host's /api/msdk/v2/, a billing service that cannot
 * be had): the price list of the app's payment channels with its promo, rebate cards and app items,
 * rebate options, purchase eligibility, the commit of a Google Play purchase, the timed events
 * (config, pricing, init, cancel) and the daily redeem of rebate cards. Each call is signed with the
 * app key and carries a signed-in player's access token, checked with the sign-in paths' token
 * inspect. Players' orders, cards and event transactions are kept in memory per server; every answer
 * is computed from them and the request. A commit is taken only for a purchase signed with the app's
 * Play licence key (the Play Billing stand-in's).
 */
package backend

import com.android.billingclient.api.PlayStore
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLEncoder
import java.security.Signature
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object PaymentRoutes : Routes {
    /** The payment channel of Google Play billing (the app's com.ixtefen.sdk.payment.platformId). */
    const val GOOGLE_PLAY = "1"
    private const val WEB_SHOP = "2"

    /** The server's daily reset of rebate card redeems, an hour of the UTC day. */
    const val RESET_HOUR_UTC = 19

    private const val DAY = 86_400L

    /** A product of a channel; [appItem] is the game item it gives, [card] the rebate card, [days] a subscription's period. */
    private class Sku(val id: String, val name: String, val points: Int, val usd: Double, val card: Long = 0, val appItem: Long = 0, val days: Int = 0)

    private class Card(val id: Long, val name: String, val days: Int, val dailyPoints: Int)

    private class Event(val id: Int, val type: String, val skus: List<Sku>, val start: Long, val end: Long, val times: Int)

    private val CARD = Card(7001, "Monthly Card", 30, 100)
    private val CHANNELS = mapOf(
        GOOGLE_PLAY to listOf(
            Sku("diamond_60", "60 Diamonds", 60, 0.99),
            Sku("diamond_300", "300 Diamonds", 300, 4.99),
            Sku("monthly_card", "Monthly Card", 300, 4.99, card = CARD.id),
            Sku("dragon_bundle", "Dragon Bundle", 0, 1.99, appItem = 5001),
            Sku("vip_monthly", "VIP Monthly", 0, 2.99, days = 30),
        ),
        WEB_SHOP to listOf(Sku("web_diamond_60", "60 Diamonds", 60, 0.99)),
    )
    private val APP_ITEMS = mapOf(5001L to "Dragon Skin", 5002L to "Phoenix Mount")

    /** The promo: 10 % more diamonds on the first 300 diamonds a player buys. */
    private const val PROMO_SKU = "diamond_300"
    private const val PROMO_BONUS = 10.0

    override fun register(server: BackendServer) = Shop(server).register()

    private class Player {
        val credited = ConcurrentHashMap<String, Map<String, Any>>() // Play order id -> the commit's answer
        val bought = ConcurrentHashMap.newKeySet<String>()
        var spentUsd = 0.0
        var cardDays = 0
        var lastRedeem = 0L // seconds
        var vipUntil = 0L
        var vipPaid = 0L
        val eventTxns = ConcurrentHashMap<String, Int>() // open event transaction -> event id
    }

    private class Shop(private val server: BackendServer) {
        private val started = now()
        private val players = ConcurrentHashMap<String, Player>()
        private val events = listOf(
            Event(9101, "limited_time", listOf(Sku("event_pack", "Phoenix Pack", 120, 2.99, appItem = 5002)), started - DAY, started + 7 * DAY, 2),
        )

        private fun now() = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())

        /** A product sold through Google Play: in its channel or in an event. */
        private fun playSku(id: String?) = (CHANNELS.getValue(GOOGLE_PLAY) + events.flatMap { it.skus }).firstOrNull { it.id == id }

        private fun icon(name: String) = "${server.baseUrl}/icons/$name.png"

        private fun price(usd: Double) = "$%.2f".format(usd)

        /** The sign-in service's answer on the token: its player's open id, or null. */
        private fun openId(accessToken: String?): String? {
            if (accessToken.isNullOrEmpty()) return null
            val url = URL("${server.baseUrl}/oauth/token/inspect?token=${URLEncoder.encode(accessToken, "UTF-8")}")
            val connection = url.openConnection(Proxy.NO_PROXY) as HttpURLConnection
            return runCatching {
                val body = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                JsonParser.parseString(body).asJsonObject.get("open_id")?.asString
            }.getOrNull().also { connection.disconnect() }
        }

        private fun BackendRequest.params() = if (method == "GET") query else form

        private fun BackendRequest.signed(): Boolean {
            val signature = header("Authorization").orEmpty().removePrefix("Signature ").trim()
            return signature.isNotEmpty() &&
                signature == server.sign(params().toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" })
        }

        /** Runs [answer] for the player of a signed call with a live token, else answers the error. */
        private fun player(request: BackendRequest, answer: (Player, Map<String, String>) -> BackendResponse): BackendResponse {
            val params = request.params()
            val openId = openId(params["access_token"])
            return when {
                !request.signed() -> BackendResponse.error(401, "invalid_signature")
                params["app_id"]?.let { it != server.appId } == true -> BackendResponse.json(mapOf("result" to 1, "error" to "error_app_id"))
                openId == null || params["open_id"]?.let { it != openId } == true ->
                    BackendResponse.json(mapOf("result" to 1, "error" to "error_token"))
                else -> answer(players.getOrPut(openId) { Player() }, params)
            }
        }

        private fun ids(value: String?) = value.orEmpty().split(",").filter { it.isNotEmpty() }

        private fun redeemable(player: Player) = player.cardDays > 0 && player.lastRedeem <= lastReset()

        private fun lastReset(): Long {
            val today = now() - now() % DAY + TimeUnit.HOURS.toSeconds(RESET_HOUR_UTC.toLong())
            return if (today <= now()) today else today - DAY
        }

        private fun card(player: Player) = mapOf(
            "id" to CARD.id,
            "info" to mapOf("name" to CARD.name, "description" to "${CARD.dailyPoints} diamonds a day", "rebate_days" to CARD.days, "rebate_amount" to CARD.dailyPoints),
            "user" to mapOf(
                "owned" to (player.cardDays > 0),
                "remaining_days" to player.cardDays,
                "valid_to_purchase" to (player.cardDays == 0),
                "valid_to_redeem" to redeemable(player),
            ),
        )

        private fun appItem(id: Long) = mapOf(
            "id" to id,
            "info" to mapOf("name" to APP_ITEMS[id].orEmpty(), "description" to "A game item", "icon" to icon("item_$id")),
        )

        private fun sku(sku: Sku) = mapOfNotNull(
            "id" to sku.id,
            "name" to sku.name,
            "app_point_amount" to sku.points,
            "price" to price(sku.usd),
            "currency_amount" to sku.usd,
            "currency" to "USD",
            "subscription" to if (sku.days > 0) mapOf("period" to sku.days, "intro_price" to "", "intro_currency_amount" to 0.0, "intro_cycle" to 0) else null,
            "rebate_card_id" to sku.card,
            "app_item_id" to sku.appItem,
        )

        private fun channel(id: String, skus: List<Sku>) = mapOf(
            "id" to id,
            "info" to mapOf(
                "channel_id" to id,
                "name" to if (id == GOOGLE_PLAY) "Google Play" else "Web Shop",
                "description" to "",
                "icon" to icon("channel_$id"),
                "flag" to 0,
                "priority" to id.toInt(),
            ),
            "items" to skus.map { sku(it) },
        )

        /** The price list the player sees, narrowed to the asked items, rebate cards or app items. */
        private fun pricing(player: Player, params: Map<String, String>, channels: Map<String, List<Sku>> = CHANNELS): Map<String, Any> {
            val itemIds = ids(params["for_item_ids"])
            val cardIds = ids(params["for_rebate_ids"]).map { it.toLong() }
            val appItemIds = ids(params["for_app_item_ids"]).map { it.toLong() }
            val shown = channels.mapValues { (_, skus) ->
                skus.filter { sku ->
                    (itemIds.isEmpty() || sku.id in itemIds) &&
                        (cardIds.isEmpty() || sku.card in cardIds) &&
                        (appItemIds.isEmpty() || sku.appItem in appItemIds)
                }
            }
            val vipStatus = if (player.vipUntil > now()) 0 else 1
            return mapOf(
                "app" to mapOf("point_name" to "Diamond", "point_icon" to icon("diamond")),
                "promos" to if (PROMO_SKU in player.bought) emptyList() else listOf(
                    mapOf(
                        "id" to 1, "app_point_bonus" to PROMO_BONUS, "is_one_time_promo" to true, "is_on_all_items" to false,
                        "target_items" to mapOf(GOOGLE_PLAY to listOf(PROMO_SKU)),
                    )
                ),
                "subscriptions" to if (player.vipPaid == 0L) emptyMap() else mapOf(
                    GOOGLE_PLAY to mapOf(
                        "vip_monthly" to mapOf("status" to vipStatus, "last_payment_time" to player.vipPaid, "on_hold_since" to 0, "grace_period_expire" to 0),
                    )
                ),
                "channels" to shown.filterValues { it.isNotEmpty() }.map { (id, skus) -> channel(id, skus) },
                "rebates" to if (shown.values.flatten().any { it.card == CARD.id }) listOf(card(player)) else emptyList(),
                "app_items" to shown.values.flatten().filter { it.appItem != 0L }.map { appItem(it.appItem) },
            )
        }

        /** True when the purchase data is signed with the app's Play licence key. */
        private fun playSigned(data: String, signature: String): Boolean = runCatching {
            Signature.getInstance("SHA256withRSA").run {
                initVerify(PlayStore.licenseKey)
                update(data.toByteArray())
                verify(Base64.getDecoder().decode(signature))
            }
        }.getOrDefault(false)

        private fun commit(player: Player, params: Map<String, String>): BackendResponse {
            val data = params["purchase_data"].orEmpty()
            if (!playSigned(data, params["data_signature"].orEmpty())) {
                return BackendResponse.json(mapOf("result" to 1, "error" to "error_signature"))
            }
            val purchase: JsonObject = JsonParser.parseString(data).asJsonObject
            val orderId = purchase.get("orderId").asString
            val sku = playSku(purchase.getAsJsonArray("productIds")[0].asString)
            val profile = "${params["app_server_id"]}#${params["app_role_id"]}"
            return when {
                sku == null -> BackendResponse.json(mapOf("result" to 2000, "error" to "error_item"))
                purchase.get("obfuscatedAccountId").asString.isEmpty() || purchase.get("obfuscatedProfileId").asString != profile ->
                    BackendResponse.json(mapOf("result" to 1, "error" to "error_account"))
                purchase.get("purchaseState").asInt != 1 -> BackendResponse.json(mapOf("result" to 3, "error" to "error_pending"))
                else -> BackendResponse.json(player.credited.getOrPut(orderId) { credit(player, sku) })
            }
        }

        /** Gives the player what [sku] buys; the answer is kept for the order, so a repeated commit gets it again. */
        private fun credit(player: Player, sku: Sku): Map<String, Any> {
            val bonus = if (sku.id == PROMO_SKU && player.bought.add(sku.id)) Math.ceil(sku.points * PROMO_BONUS / 100).toInt() else 0
            player.bought += sku.id
            player.spentUsd += sku.usd
            if (sku.card != 0L) player.cardDays += CARD.days
            if (sku.days > 0) {
                player.vipPaid = now()
                player.vipUntil = maxOf(player.vipUntil, now()) + sku.days * DAY
            }
            return mapOf(
                "result" to 0,
                "txn_id" to "T" + UUID.randomUUID().toString().replace("-", "").take(16),
                "app_point_amount" to sku.points + bonus,
                "is_free_item" to false,
                "rebate_card_id" to sku.card,
                "remaining_days" to when {
                    sku.card != 0L -> player.cardDays
                    sku.days > 0 -> ((player.vipUntil - now()) / DAY).toInt()
                    else -> 0
                },
                "item_name" to sku.name,
                "item_icon" to icon(sku.id),
            )
        }

        private fun eligibility(player: Player, params: Map<String, String>): BackendResponse {
            val sku = playSku(params["item_id"])
            val limit = params["topup_limit"]?.toDoubleOrNull()
            val left = limit?.let { it - player.spentUsd } ?: 0.0
            val reason = when {
                sku == null -> "unknown_item"
                params["local_currency"] != "USD" -> "currency_not_supported"
                params["user_region"].orEmpty().length != 2 -> "region_not_supported"
                limit != null && sku.usd > left -> "topup_limit_exceeded"
                else -> ""
            }
            return BackendResponse.json(
                mapOf("result" to 0, "eligibility" to reason.isEmpty(), "eligibility_reason" to reason, "total_limit_in_local_currency" to left)
            )
        }

        private fun redeem(player: Player, params: Map<String, String>): BackendResponse {
            val cardId = params["rebate_card_id"]?.toLongOrNull()
            return when {
                (cardId != null && cardId != CARD.id) || player.cardDays == 0 -> BackendResponse.json(mapOf("result" to 1, "error" to "error_not_available"))
                !redeemable(player) -> BackendResponse.json(mapOf("result" to 1, "error" to "error_already_redeemed"))
                else -> {
                    player.cardDays -= 1
                    player.lastRedeem = now()
                    BackendResponse.json(
                        mapOf(
                            "result" to 0,
                            "total_redeemed" to CARD.dailyPoints,
                            "redeemed" to listOf(mapOf("rebate_card_id" to CARD.id, "app_point_amount" to CARD.dailyPoints, "remaining_days" to player.cardDays)),
                        )
                    )
                }
            }
        }

        private fun available(player: Player, event: Event) = event.times - player.eventTxns.values.count { it == event.id }

        private fun eventPricing(player: Player, params: Map<String, String>): BackendResponse {
            val channel = params["for_channel_id"].orEmpty()
            val running = events.filter { now() in it.start..it.end }
            val body = pricing(player, params, mapOf(channel to running.flatMap { it.skus })).toMutableMap()
            body["result"] = 0
            body["events"] = running.map { event ->
                mapOf(
                    "id" to event.id, "type" to event.type, "items" to event.skus.map { it.appItem },
                    "start_time" to event.start, "end_time" to event.end, "status" to 1,
                    "total_times" to event.times, "available_times" to available(player, event),
                )
            }
            return BackendResponse.json(body)
        }

        private fun eventInit(player: Player, params: Map<String, String>): BackendResponse {
            val event = events.firstOrNull { it.id.toString() == params["event_id"] && now() in it.start..it.end }
            return when {
                event == null || event.skus.none { it.id == params["item_id"] } || available(player, event) <= 0 ->
                    BackendResponse.json(mapOf("result" to 4002, "error" to "error_not_eligible"))
                else -> {
                    val txn = "E" + UUID.randomUUID().toString().replace("-", "").take(16)
                    player.eventTxns[txn] = event.id
                    BackendResponse.json(mapOf("result" to 0, "event_txn_id" to txn))
                }
            }
        }

        /** The timed events of a region; a client holding the current version gets no events again. */
        private fun eventConfig(params: Map<String, String>): BackendResponse {
            val region = params["region"].orEmpty().uppercase()
            val configs = listOf(
                lessIsMore(8001, region, started - DAY, started + 14 * DAY, 1.99),
                lessIsMore(8002, region, started - 30 * DAY, started - 16 * DAY, 0.99),
            )
            val version = "v" + Integer.toHexString(configs.toString().hashCode())
            return when {
                params["app_id"] != server.appId -> BackendResponse.json(mapOf("error" to "error_app_id"))
                region.length != 2 -> BackendResponse.json(mapOf("error" to "error_region"))
                params["version"] == version -> BackendResponse.json(mapOf("version" to version, "events" to emptyList<Any>()))
                else -> BackendResponse.json(mapOf("version" to version, "events" to configs))
            }
        }

        private fun lessIsMore(id: Long, region: String, start: Long, end: Long, usd: Double) = mapOf(
            "id" to id, "type" to "less_is_more", "region" to region, "start_time" to start, "end_time" to end,
            "configs" to listOf(
                mapOf("item_id" to 5002, "price" to usd, "rebate_id" to CARD.id, "extra_info" to mapOf("diamond_num" to 120, "price_tier" to 1, "tier_diamond_min" to 100)),
            ),
        )

        fun register() {
            server.route("GET", "/api/msdk/v2/info/pricing") { request -> player(request) { player, params -> BackendResponse.json(pricing(player, params)) } }
            server.route("GET", "/api/msdk/v2/info/rebates") { request ->
                player(request) { player, params ->
                    val asked = ids(params["for_rebate_ids"])
                    BackendResponse.json(mapOf("rebates" to if (asked.isEmpty() || CARD.id.toString() in asked) listOf(card(player)) else emptyList()))
                }
            }
            server.route("GET", "/api/msdk/v2/info/app-items") { request ->
                player(request) { _, params ->
                    val asked = ids(params["for_app_item_ids"]).map { it.toLong() }
                    BackendResponse.json(mapOf("app_items" to APP_ITEMS.keys.filter { asked.isEmpty() || it in asked }.map { appItem(it) }))
                }
            }
            server.route("GET", "/api/msdk/v2/pay/eligibility") { request -> player(request, ::eligibility) }
            server.route("POST", "/api/msdk/v2/pay/google/commit") { request -> player(request, ::commit) }
            server.route("POST", "/api/msdk/v2/rebates/redeem") { request -> player(request, ::redeem) }
            server.route("GET", "/api/msdk/v2/info/event/pricing") { request -> player(request, ::eventPricing) }
            server.route("POST", "/api/msdk/v2/pay/event/init") { request -> player(request, ::eventInit) }
            server.route("POST", "/api/msdk/v2/pay/event/cancel") { request ->
                player(request) { player, params ->
                    if (player.eventTxns.remove(params["event_txn_id"].orEmpty()) == null) BackendResponse.json(mapOf("result" to 4003, "error" to "error_event_txn"))
                    else BackendResponse.json(mapOf("result" to 0))
                }
            }
            server.route("GET", "/api/msdk/v2/info/event/config") { request ->
                if (!request.signed()) BackendResponse.error(401, "invalid_signature") else eventConfig(request.query)
            }
        }
    }

    private fun mapOfNotNull(vararg pairs: Pair<String, Any?>): Map<String, Any> =
        pairs.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
}
