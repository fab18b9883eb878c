/*
 * Stand-in backend paths of sign-in and account binding (the OAuth host, a sign-in service that
 * cannot be had): guest register and grant, the Facebook, Google and sign-in-page token exchanges,
 * token inspect, refresh and logout, the available platforms, guest swap and the bound-account
 * info, and the recommended server (COMMON host, signed). It keeps accounts, sessions and codes in
 * memory per server; every answer is computed from them and the request. The sign-in page
 * (/universal/oauth, /universal/email/login) is a form: posting an account name back to it
 * redirects to the page's redirect_uri with a one-time code (error=access_denied when "deny" is
 * posted instead).
 */
package backend

import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

object LoginRoutes : Routes {
    /** Seconds an access token lives. */
    const val TOKEN_LIFETIME = 7 * 86_400L

    /** The platforms this app offers (Garena, Facebook, guest, Google, email). */
    val PLATFORMS = listOf(1, 3, 4, 8, 13)

    override fun register(server: BackendServer) = Accounts(server).register()

    private class Account(val openId: String, val platform: Int, val createTime: Long) {
        /** platform -> the account's id on it, for each platform bound to this account */
        val bound = ConcurrentHashMap<Int, String>()
    }

    private class Session(val accessToken: String, val refreshToken: String, val account: Account, val platform: Int, val expiry: Long)

    private class Accounts(private val server: BackendServer) {
        private val nextId = AtomicLong(8_000_000_000L)
        private val guests = ConcurrentHashMap<String, String>() // uid -> password digest
        private val accounts = ConcurrentHashMap<String, Account>() // "platform:external id" -> account
        private val sessions = ConcurrentHashMap<String, Session>() // access token -> session
        private val codes = ConcurrentHashMap<String, Pair<String, String>>() // code -> (identity, redirect uri)

        private fun now() = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())

        private fun digest(text: String) =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).take(12).joinToString("") { "%02x".format(it) }

        private fun account(platform: Int, externalId: String): Account = accounts.getOrPut("$platform:$externalId") {
            Account(nextId.getAndIncrement().toString(), platform, now()).also { it.bound[platform] = externalId }
        }

        private fun grant(account: Account, platform: Int): Map<String, Any> {
            val session = Session(UUID.randomUUID().toString(), UUID.randomUUID().toString(), account, platform, now() + TOKEN_LIFETIME)
            sessions[session.accessToken] = session
            return tokenJson(session)
        }

        private fun tokenJson(session: Session) = mapOf(
            "platform" to session.platform,
            "access_token" to session.accessToken,
            "refresh_token" to session.refreshToken,
            "open_id" to session.account.openId,
            "main_active_platform" to session.account.platform,
            "expiry_time" to session.expiry,
            "create_time" to session.account.createTime,
        )

        private fun session(accessToken: String?): Session? =
            sessions[accessToken.orEmpty()]?.takeIf { it.expiry > now() }

        /** OAuth's answer to a bad token request. */
        private fun tokenError(error: String) = BackendResponse.json(mapOf("error" to error), 400)

        private fun clientOk(request: BackendRequest) =
            request.form["client_id"] == server.appId && request.form["client_secret"] == server.appKey

        /** A platform token exchange: the platform's user is known by the token it issued. */
        private fun exchange(request: BackendRequest, platform: Int, tokenField: String): BackendResponse {
            val userToken = request.form[tokenField]
            return when {
                !clientOk(request) -> tokenError("invalid_client")
                userToken.isNullOrEmpty() || request.form["device_id"].isNullOrEmpty() -> tokenError("error_params")
                else -> BackendResponse.json(grant(account(platform, digest(userToken)), platform))
            }
        }

        private fun signInPage(request: BackendRequest, platform: Int, clientField: String): BackendResponse {
            val redirect = request.query["redirect_uri"].orEmpty()
            if (request.query[clientField] != server.appId || redirect.isEmpty() || request.query["response_type"] != "code") {
                return BackendResponse.error(400, "invalid_request")
            }
            val name = request.form["account"]
            return when {
                request.method == "GET" -> BackendResponse.html(
                    "<form method=\"post\"><input name=\"account\"><button>Sign in</button>" +
                        "<button name=\"account\" value=\"deny\">Cancel</button></form>"
                )
                name.isNullOrEmpty() -> BackendResponse.error(400, "error_params")
                name == "deny" -> redirect(redirect, "error=access_denied")
                else -> {
                    val code = UUID.randomUUID().toString()
                    codes[code] = "$platform:$name" to redirect
                    redirect(redirect, "code=$code")
                }
            }
        }

        private fun redirect(uri: String, query: String) =
            BackendResponse(302, "", listOf("Location" to uri + (if ("?" in uri) "&" else "?") + query))

        fun register() {
            server.route("POST", "/api/v2/oauth/guest:register") { request ->
                val password = request.json.get("password")?.asString.orEmpty()
                when {
                    request.json.get("app_id")?.asString != server.appId -> BackendResponse.json(mapOf("code" to 1, "error" to "error_app_id"))
                    password.isEmpty() -> BackendResponse.json(mapOf("code" to 1, "error" to "error_params"))
                    else -> {
                        val uid = nextId.getAndIncrement().toString()
                        guests[uid] = digest(password)
                        BackendResponse.data(mapOf("uid" to uid.toBigInteger()))
                    }
                }
            }
            server.route("POST", "/api/v2/oauth/guest/token:grant") { request ->
                val uid = request.json.get("uid")?.asBigInteger?.toString().orEmpty()
                val password = request.json.get("password")?.asString.orEmpty()
                when {
                    request.json.get("client_id")?.asString != server.appId -> BackendResponse.json(mapOf("code" to 1, "error" to "error_app_id"))
                    guests[uid] == null || guests[uid] != digest(password) -> BackendResponse.json(mapOf("code" to 1, "error" to "auth_error"))
                    else -> BackendResponse.data(grant(account(4, uid), 4))
                }
            }
            server.route("POST", "/oauth/token/facebook/exchange") { exchange(it, 3, "facebook_access_token") }
            server.route("POST", "/oauth/token/google/exchange") { exchange(it, 8, "google_access_token") }
            server.route("GET", "/universal/oauth") { signInPage(it, it.query["platform"]?.toIntOrNull() ?: 1, "client_id") }
            server.route("POST", "/universal/oauth") { signInPage(it, it.query["platform"]?.toIntOrNull() ?: 1, "client_id") }
            server.route("GET", "/universal/email/login") { signInPage(it, 13, "app_id") }
            server.route("POST", "/universal/email/login") { signInPage(it, 13, "app_id") }
            server.route("POST", "/oauth/token/exchange") { request ->
                val (identity, redirect) = codes.remove(request.form["code"].orEmpty()) ?: return@route tokenError("invalid_grant")
                val platform = identity.substringBefore(":").toInt()
                when {
                    !clientOk(request) -> tokenError("invalid_client")
                    request.form["redirect_uri"] != redirect || request.form["grant_type"] != "authorization_code" -> tokenError("invalid_request")
                    else -> BackendResponse.json(grant(account(platform, identity.substringAfter(":")), platform))
                }
            }
            server.route("GET", "/oauth/token/inspect") { request ->
                val session = sessions[request.query["token"].orEmpty()]
                when {
                    session == null -> BackendResponse.json(mapOf("error" to "error_token"))
                    session.expiry <= now() -> BackendResponse.json(mapOf("error" to "invalid_grant"))
                    else -> BackendResponse.json(tokenJson(session))
                }
            }
            server.route("POST", "/oauth/token") { request ->
                val old = sessions.values.firstOrNull { it.refreshToken == request.form["refresh_token"] }
                if (old == null || request.form["grant_type"] != "refresh_token") return@route tokenError("invalid_grant")
                sessions.remove(old.accessToken)
                BackendResponse.json(grant(old.account, old.platform))
            }
            server.route("GET", "/oauth/logout") { request ->
                val session = sessions.remove(request.query["access_token"].orEmpty())
                    ?: return@route BackendResponse.error(401, "error_token")
                sessions.values.removeIf { it.refreshToken == request.query["refresh_token"] && it.account === session.account }
                BackendResponse.json(mapOf("result" to 0))
            }
            server.route("GET", "/api/v1/login/platforms") { request ->
                if (request.query["app_id"] != server.appId) BackendResponse.json(mapOf("code" to 1, "error" to "error_app_id"))
                else BackendResponse.data(mapOf("platforms" to PLATFORMS))
            }
            server.route("POST", "/api/v1/oauth/guest/swap:exchange_session") { request ->
                val platformSession = session(request.json.get("access_token")?.asString)
                val guest = accounts.values.firstOrNull { it.openId == request.json.get("open_id")?.asString && it.platform == 4 }
                when {
                    request.json.get("app_id")?.asString != server.appId -> BackendResponse.json(mapOf("code" to 1, "error" to "error_params"))
                    platformSession == null -> BackendResponse.json(mapOf("code" to 1, "error" to "error_token"))
                    guest == null -> BackendResponse.json(mapOf("code" to 1, "error" to "error_open_id"))
                    else -> {
                        // The platform's user now signs in to the guest's account.
                        val platform = platformSession.platform
                        val externalId = platformSession.account.bound.getValue(platform)
                        accounts["$platform:$externalId"] = guest
                        guest.bound[platform] = externalId
                        sessions.remove(platformSession.accessToken)
                        BackendResponse.data(grant(guest, platform))
                    }
                }
            }
            server.route("GET", "/bind/app/platform/info/get") { request ->
                val account = session(request.query["access_token"])?.account
                    ?: return@route BackendResponse.json(mapOf("error" to "error_token"))
                BackendResponse.json(
                    mapOf(
                        "bounded_accounts" to account.bound.keys.sorted().map { platform ->
                            mapOf(
                                "uid" to account.openId.toBigInteger(),
                                "platform" to platform,
                                "create_time" to account.createTime,
                                "user_info" to mapOf("gender" to 0, "nickname" to "player ${account.openId}", "email" to "", "icon" to ""),
                            )
                        },
                        "available_platforms" to PLATFORMS.filter { it != 4 && !account.bound.containsKey(it) },
                        "error" to "",
                    )
                )
            }
            server.route("POST", "/api/msdk/v2/info/server/recommendation") { request ->
                val country = Locale.forLanguageTag(request.form["locale"].orEmpty().replace('_', '-')).country
                when {
                    !request.formSigned() -> BackendResponse.error(401, "invalid_signature")
                    session(request.form["access_token"])?.account?.openId != request.form["open_id"] -> BackendResponse.error(401, "error_token")
                    else -> BackendResponse.json(
                        mapOf(
                            "location" to mapOf("country_code" to country, "country" to Locale("", country).getDisplayCountry(Locale.ENGLISH)),
                            "recommended_server" to "lmjx-" + country.lowercase().ifEmpty { "global" },
                        )
                    )
                }
            }
        }
    }
}
