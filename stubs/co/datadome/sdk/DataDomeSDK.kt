/*
 * Stand-in for the DataDome bot-protection SDK (not served). DataDome is an outside protection
 * service: this keeps its cookie, sends it with each request, and when a response asks for a
 * captcha it shows the captcha page in CaptchaActivity and retries once it is solved. Events and
 * touches are only logged; nothing is sent anywhere.
 */
package co.datadome.sdk

import android.app.Application
import android.content.Context
import android.util.Log
import android.view.MotionEvent

object DataDomeSDK {
    enum class BackBehaviour { GO_BACK, BLOCKED, GO_BACKGROUND }

    @JvmStatic
    fun with(application: Application, clientKey: String, version: String): Builder =
        Builder(application, clientKey, version)

    class Builder internal constructor(
        internal val application: Application,
        internal val clientKey: String,
        internal val version: String,
    ) {
        internal var listener: DataDomeSDKListener? = null
        internal var bypassAcceptHeader = false
        internal var loggerEnabled = false
        internal var backBehaviour = BackBehaviour.GO_BACK

        private val preferences = application.getSharedPreferences("co.datadome.sdk", Context.MODE_PRIVATE)

        fun listener(listener: DataDomeSDKListener?) = apply { this.listener = listener }
        fun bypassAcceptHeader(bypass: Boolean) = apply { bypassAcceptHeader = bypass }
        fun activateDatadomeLogger(enabled: Boolean) = apply { loggerEnabled = enabled }
        fun backBehaviour(behaviour: BackBehaviour) = apply { backBehaviour = behaviour }

        /** The whole Set-Cookie value, e.g. "datadome=abc; Max-Age=31536000; Path=/". */
        fun setCookie(cookie: String) {
            preferences.edit().putString(COOKIE_KEY, cookie).apply()
        }

        val cookieWithAttributes: String
            get() = preferences.getString(COOKIE_KEY, "").orEmpty()

        /** "name=value" of the stored cookie, or "" when there is none. */
        internal val cookieValue: String
            get() = cookieWithAttributes.substringBefore(';').trim()

        fun logEvent(event: DataDomeEvent?) {
            if (loggerEnabled && event != null) Log.d(TAG, "event ${event.name}: ${event.message}")
        }

        fun handleTouchEvent(event: MotionEvent) {
            if (loggerEnabled) Log.d(TAG, "touch ${event.actionMasked}")
        }
    }

    internal const val COOKIE_NAME = "datadome"
    private const val COOKIE_KEY = "cookie"
    private const val TAG = "DataDome"
}
