/*
 * Stand-in backend paths of the SDK core: device ids, remote-log switch and log upload, and the
 * DataDome edge in front of the protected calls (a client whose User-Agent is BLOCKUA and that
 * holds no datadome cookie gets the captcha, whose page hands out the cookie).
 */
package backend

import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.TimeUnit

object CoreRoutes : Routes {
    /** Seconds a device id lives before the SDK should refresh it. */
    const val DEVICE_ID_LIFETIME = 86_400L

    override fun register(server: BackendServer) {
        server.filter { request ->
            val challenged = request.header("User-Agent") == "BLOCKUA" && "datadome" !in request.cookies
            if (!challenged || request.path == "/captcha") null
            else BackendResponse.json(mapOf("url" to "${server.baseUrl}/captcha"), 403)
        }
        server.route("GET", "/captcha") {
            val cookie = "datadome=${UUID.randomUUID()}; Max-Age=31536000; Path=/"
            BackendResponse.html(
                "<button onclick=\"DataDomeCaptcha.solved('$cookie')\">I am not a robot</button>"
            )
        }
        server.route("POST", "/device/api/v1/android/device-id:generate") { request ->
            val fingerprint = request.json.getAsJsonObject("fingerprint_data")
                ?: return@route BackendResponse.error(400, "error_params")
            if (!request.bodySigned()) return@route BackendResponse.error(401, "invalid_signature")
            deviceId(fingerprint.toString())
        }
        server.route("POST", "/device/api/v1/android/device-id:refresh") { request ->
            val deviceId = request.json.get("device_id")?.asString.orEmpty()
            if (deviceId.isEmpty() || request.json.get("fingerprint_data") == null) {
                return@route BackendResponse.error(400, "error_params")
            }
            if (!request.bodySigned()) return@route BackendResponse.error(401, "invalid_signature")
            deviceIdData(deviceId)
        }
        server.route("POST", "/api/msdk/v2/info/log/requirements") { request ->
            when {
                !request.formSigned() -> BackendResponse.error(401, "invalid_signature")
                request.form["app_id"] != server.appId -> BackendResponse.json(mapOf("status" to 0, "reason" to "unknown app"))
                request.form["uid"].isNullOrEmpty() -> BackendResponse.json(mapOf("status" to 0, "reason" to "no user"))
                else -> BackendResponse.json(mapOf("status" to 1, "reason" to "uid ${request.form["uid"]} is sampled"))
            }
        }
        server.route("POST", "/api/log/msdk_report") { request ->
            if (request.form["log"].isNullOrEmpty() || request.form["timestamp"] == null) {
                BackendResponse.error(400, "error_params")
            } else {
                BackendResponse.json(mapOf("received" to request.form["log"]!!.lines().count { it.isNotBlank() }))
            }
        }
    }

    /** The same fingerprint always gets the same id. */
    private fun deviceId(fingerprint: String): BackendResponse {
        val digest = MessageDigest.getInstance("SHA-256").digest(fingerprint.toByteArray())
        return deviceIdData("d" + digest.take(12).joinToString("") { "%02x".format(it) })
    }

    private fun deviceIdData(deviceId: String) = BackendResponse.data(
        mapOf(
            "device_id" to deviceId,
            "next_refresh_time" to TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + DEVICE_ID_LIFETIME,
        )
    )
}
