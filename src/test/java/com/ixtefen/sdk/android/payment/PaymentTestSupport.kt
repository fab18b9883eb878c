/*
 * Shared fixtures for the payment tests. ShadowPlayServices replaces GoogleApiAvailability's check
 * so that Play services count as present. Shop.open resets PlayBilling, starts the SDK against a
 * BackendServer, marks the active network as validated internet, creates an activity and logs a
 * guest in, and it fails unless that login ends with TOKEN_AVAILABLE. await turns a callback into
 * a value by polling the main looper until the setter has run.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import backend.BackendServer
import com.android.billingclient.api.PlayBilling
import com.google.android.gms.common.GoogleApiAvailability
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.utils.SecurityUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkCapabilities

/** A device with Google Play services (Robolectric has none): they answer SUCCESS. */
@Implements(GoogleApiAvailability::class)
class ShadowPlayServices {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = 0
}

/** The game's screen, its server and player, signed in as a guest, as a purchase needs. */
class Shop(val server: BackendServer, val activity: Activity) : AutoCloseable {
    /**
     * This is the MD5 of the last login's openId joined with the package name, the id that
     * PlayBilling.own tags this player's purchases with. The !! throws when there is no login
     * record or openId.
     */
    val accountId: String get() = SecurityUtils.md5(AccountManager.getLastLoginRecord()!!.openId!! + MSDK.application.packageName).unwrap()

    /**
     * Paths are matched exactly after the /api/msdk/v2/ prefix, in the order the requests arrived.
     */
    fun calls(path: String) = server.received.filter { it.path == "/api/msdk/v2/$path" }

    override fun close() {
        // PlayBilling is reached as a single shared object, so it is reset here and again in open.
        PlayBilling.reset()
        server.close()
    }

    companion object {
        /** Starts the SDK from the manifest against the backend stand-in and signs a new guest in. */
        fun open(): Shop {
            PlayBilling.reset()
            val server = SdkStart.startWithBackend()
            // Gives the active network internet and validated capabilities, so any code that reads
            // them sees a connected device.
            val connectivity = MSDK.application.getSystemService(ConnectivityManager::class.java)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            var seen: LoginSessionStatus? = null
            var failure: MSDKError? = null
            // Platform 4 is this guest login. The listener keeps only the latest status and error.
            AccountManager(activity).login(4, object : OnLoginListener {
                override fun onSessionStatusChanged(status: LoginSessionStatus, error: MSDKError?) {
                    seen = status
                    failure = error
                }
            })
            // Android starts the sign-in screen the SDK asks for.
            val signIn = shadowOf(activity).nextStartedActivity
            Robolectric.buildActivity(Class.forName(signIn.component!!.className).asSubclass(Activity::class.java), signIn).setup()
            // Either final status ends the wait, so a failed login does not wait out the limit.
            awaitMain { seen == LoginSessionStatus.TOKEN_AVAILABLE || seen == LoginSessionStatus.CLOSED_WITH_ERROR }
            // The check fails with the last status and the error's stack trace.
            check(seen == LoginSessionStatus.TOKEN_AVAILABLE) { "guest sign-in: $seen ${failure?.stackTraceToString()}" }
            return Shop(server, activity)
        }
    }
}

/** Waits on the main looper for a callback's value. */
fun <T> await(block: (set: (T) -> Unit) -> Unit): T {
    // Unset marks that no value has arrived yet, so a callback that delivers null still ends the
    // wait.
    var value: Any? = Unset
    block { value = it }
    awaitMain(20_000) { value !== Unset }
    @Suppress("UNCHECKED_CAST")
    return value as T
}

/**
 * A private sentinel, compared by identity only.
 */
private object Unset
