package com.fenvitix

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.webkit.WebView
import backend.BackendServer
import com.fenvitix.api.INTLBaseParams
import com.fenvitix.api.INTLResult
import com.fenvitix.api.INTLSDK
import com.fenvitix.api.auth.INTLAuth
import com.fenvitix.auth.GarenaAuth
import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.login.AccountManagerInternal
import com.ixtefen.sdk.android.login.web.R
import com.ixtefen.sdk.android.login.web.ui.LoginWebAuthActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.HttpURLConnection
import java.net.URL

/**
 * The game's part in a plug-in test: the SDK started with its backend stand-in as a new process
 * has it, a game activity on a working network, the plug-in framework initialized with it, and
 * every result the game's observer hears. Plug-ins are built as the framework builds them.
 */
class GameRun : AutoCloseable {
    companion object {
        const val GUEST = """{"subChannel":"Guest"}"""
        const val GARENA = """{"subChannel":"Garena"}"""
    }

    class Heard(val observerId: Int, val result: INTLResult, val seqId: String)

    val server: BackendServer = SdkStart.startWithBackend()
    val game: Activity
    val heard = mutableListOf<Heard>()

    init {
        AccountManagerInternal.activeSession = null
        INTLAuth.keepAuthResult(INTLAuth.OBSERVER_LOGOUT, null)
        // A device on a working network reports it as validated internet; Robolectric's does not.
        val connectivity = com.ixtefen.sdk.android.MSDK.application.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        INTLSDK.initialize(game)
        INTLSDK.setObserver { observerId, result, seqId -> heard += Heard(observerId, result, seqId) }
    }

    /** A plug-in built by class name with the call's sequence id (its first start sets the SDK's configs, so the SDK is pointed here again). */
    @Suppress("UNCHECKED_CAST")
    fun <T> plugin(className: String, seqId: String = "seq-start"): T =
        (Class.forName(className).getConstructor(String::class.java).newInstance(seqId) as T).also { server.connectSdk() }

    fun params(methodId: Int, seqId: String, extraJson: String = "") = INTLBaseParams().apply {
        method_id_ = methodId
        seq_id_ = seqId
        extra_json_ = extraJson
    }

    /** What the observer heard for the call [seqId], once it has. */
    fun await(seqId: String): Heard {
        awaitMain { heard.any { it.seqId == seqId } }
        return heard.single { it.seqId == seqId }
    }

    /** Signs in as a guest through GarenaAuth, as the game does first. */
    fun guestLogin(seqId: String = "seq-guest"): Heard {
        plugin<GarenaAuth>(GarenaAuth::class.java.name).login(params(101, seqId, GUEST), "")
        startNext()
        return await(seqId)
    }

    /** Starts the activity that [from] last asked for, as Android would. */
    fun startNext(from: Activity = game): Activity {
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** The user signs in as [account] on the sign-in page that the sign-in screen [proxy] opened. */
    fun webSignIn(proxy: Activity, account: String) {
        val page = shadowOf(proxy).nextStartedActivityForResult
        val web = Robolectric.buildActivity(LoginWebAuthActivity::class.java, page.intent).setup().get()
        val webView = web.findViewById<WebView>(R.id.webview)
        awaitMain { shadowOf(webView).lastLoadedUrl != null }
        val connection = URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("account=$account".toByteArray()) }
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, connection.getHeaderField("Location"))
        awaitMain { web.isFinishing }
        shadowOf(proxy).receiveResult(page.intent, shadowOf(web).resultCode, shadowOf(web).resultIntent)
    }

    override fun close() = server.close()
}
