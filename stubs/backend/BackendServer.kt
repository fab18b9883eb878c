/*
 * Stand-in for the SDK's backend servers (COMMON service host, OAuth sign-in host, GOP logging
 * host, MSHOP, PUSH), which are game, sign-in and billing services that cannot be had. One JDK
 * HTTP server on a free 127.0.0.1 port answers each path the SDK calls, computed from the
 * request; signed calls are checked against the app key. Each area adds its paths in its own
 * file: an object implementing Routes, registered with one line in ROUTES below.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.model.ApiHost
import com.ixtefen.sdk.android.model.ApiProductionHost
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** A group of paths, registered on a server when it is built. */
fun interface Routes {
    fun register(server: BackendServer)
}

/** Answers one path; gives null to fall through (404). */
fun interface Route {
    fun answer(request: BackendRequest): BackendResponse?
}

class BackendServer(val appId: String, val appKey: String) : AutoCloseable {

    companion object {
        /** Every area's paths: one line each. */
        val ROUTES: List<Routes> = listOf(
            CoreRoutes,
            LoginRoutes,
            PaymentRoutes,
        )
    }

    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = mutableMapOf<String, Route>()
    private val filters = mutableListOf<Route>()

    /** Every request received, oldest first, for callers that check what the SDK sent. */
    val received = CopyOnWriteArrayList<BackendRequest>()

    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}"

    init {
        ROUTES.forEach { it.register(this) }
        http.executor = Executors.newCachedThreadPool { Thread(it, "backend-stand-in").apply { isDaemon = true } }
        http.createContext("/") { exchange -> exchange.use { serve(it) } }
    }

    /** Answers [method] [path]; a path may end in "*" to take every path under it. */
    fun route(method: String, path: String, route: Route) {
        routes["$method $path"] = route
    }

    /** Runs before the routes on every request; a non-null answer wins. */
    fun filter(route: Route) {
        filters += route
    }

    fun start(): BackendServer = apply { http.start() }

    override fun close() = http.stop(0)

    /**
     * Points the SDK here: the COMMON and OAuth hosts through MSDKConfigs, the GOP logging host
     * (fixed in the code) through its ApiHost setting.
     */
    fun connectSdk() {
        MSDK.setConfigs(MSDK.configs.newBuilder().overrideHost(baseUrl).overrideOAuthHost(baseUrl).build())
        ApiHostManager.addHost(
            ApiHostType.GOP_LOGGING,
            ApiHost(productionHost = ApiProductionHost("127.0.0.1", appIdPrefix = false), overrideHost = { baseUrl }),
        )
    }

    private fun serve(exchange: HttpExchange) {
        val request = BackendRequest(this, exchange)
        received += request
        val response = filters.firstNotNullOfOrNull { it.answer(request) }
            ?: findRoute(request.method, request.path)?.answer(request)
            ?: BackendResponse.error(404, "not_found")
        response.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.responseHeaders.add("Content-Type", response.contentType)
        val bytes = response.body.toByteArray()
        exchange.sendResponseHeaders(response.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun findRoute(method: String, path: String): Route? =
        routes["$method $path"] ?: routes.entries.firstOrNull { (key, _) ->
            key.endsWith("*") && "$method $path".startsWith(key.dropLast(1))
        }?.value

    /** Hex HMAC-SHA256 of [message] with the app key, as the SDK signs its calls. */
    fun sign(message: String): String = Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec(appKey.toByteArray(), "HmacSHA256"))
        doFinal(message.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}

class BackendRequest internal constructor(private val server: BackendServer, exchange: HttpExchange) {
    val method: String = exchange.requestMethod
    val path: String = exchange.requestURI.path
    val query: Map<String, String> = parseForm(exchange.requestURI.rawQuery.orEmpty())
    val headers: Map<String, String> = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(", ") }
    val body: String = exchange.requestBody.readBytes().toString(Charsets.UTF_8)

    fun header(name: String): String? = headers[name.lowercase()]

    val cookies: Map<String, String>
        get() = header("Cookie").orEmpty().split(";").map { it.trim() }.filter { "=" in it }
            .associate { it.substringBefore("=") to it.substringAfter("=") }

    /** The fields of a form body (values decoded). */
    val form: Map<String, String> by lazy { parseForm(body) }

    /** The JSON body, or an empty object. */
    val json: JsonObject by lazy { runCatching { JsonParser.parseString(body).asJsonObject }.getOrElse { JsonObject() } }

    /** The signature of "Authorization: Signature <hex>". */
    private val signature: String get() = header("Authorization").orEmpty().removePrefix("Signature ").trim()

    /** True when the JSON body is signed with the app key. */
    fun bodySigned(): Boolean = signature.isNotEmpty() && signature == server.sign(body)

    /** True when the form fields, sorted by name, are signed with the app key. */
    fun formSigned(): Boolean = signature.isNotEmpty() &&
        signature == server.sign(form.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" })

    private fun parseForm(text: String): Map<String, String> =
        text.split("&").filter { "=" in it }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
}

class BackendResponse(
    val status: Int,
    val body: String,
    val headers: List<Pair<String, String>> = emptyList(),
    val contentType: String = "application/json; charset=utf-8",
) {
    companion object {
        private val gson = Gson()

        fun json(value: Any, status: Int = 200, headers: List<Pair<String, String>> = emptyList()) =
            BackendResponse(status, gson.toJson(value), headers)

        /** The SDK's usual envelope: {"code":0,"data":...}. */
        fun data(data: Any) = json(mapOf("code" to 0, "data" to data))

        fun error(status: Int, error: String, code: Int = status) =
            json(mapOf("code" to code, "error" to error, "error_detail" to error), status)

        fun html(text: String) = BackendResponse(200, text, contentType = "text/html; charset=utf-8")
    }
}
