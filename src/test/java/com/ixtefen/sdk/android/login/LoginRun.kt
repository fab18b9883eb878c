package com.ixtefen.sdk.android.login

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.support.customtabs.ICustomTabsCallback
import android.support.customtabs.ICustomTabsService
import android.webkit.WebView
import backend.BackendServer
import com.facebook.internal.FacebookInitProvider
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.ui.LoginProxyActivity
import com.ixtefen.sdk.android.login.web.R
import com.ixtefen.sdk.android.login.web.ui.LoginWebAuthActivity
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.utils.InternalEventBus
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.HttpURLConnection
import java.net.URL

/**
 * The host's part in a sign-in test: the SDK started with its backend stand-in as a new process
 * would have it, the game's activity, a working network, and Android starting each activity the
 * SDK asks for.
 */
class LoginRun : AutoCloseable {
    val server: BackendServer = SdkStart.startWithBackend()
    val game: Activity
    val accountManager: AccountManager

    init {
        AccountManagerInternal.activeSession = null
        val app = com.ixtefen.sdk.android.MSDK.application
        // No Play services here: their ad id service cannot be bound (the Facebook SDK asks for it).
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        // The Facebook SDK's own start provider, as its AAR declares it.
        val facebookInit = app.packageManager.getProviderInfo(ComponentName(app, FacebookInitProvider::class.java), 0)
        Robolectric.buildContentProvider(FacebookInitProvider::class.java).create(facebookInit)
        // A device on a working network reports it as validated internet; Robolectric's does not.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        accountManager = AccountManager(game)
    }

    /** Starts the activity that [from] last asked for, as Android would. */
    fun <T : Activity> startNext(from: Activity = game): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Logs in as a guest, as the game does, and gives the outcome. */
    fun guestLogin(): Pair<LoginSessionStatus, MSDKError?> {
        val statuses = Statuses()
        accountManager.login(4, statuses)
        startNext<LoginProxyActivity>()
        return statuses.await()
    }

    /** In the running sign-in, the user signs in on the sign-in page as [account]. */
    fun signInOnWebPage(account: String) {
        val proxy = startNext<LoginProxyActivity>().get()
        val page = shadowOf(proxy).nextStartedActivityForResult
        val web = Robolectric.buildActivity(LoginWebAuthActivity::class.java, page.intent).setup().get()
        val webView = web.findViewById<WebView>(R.id.webview)
        awaitMain { shadowOf(webView).lastLoadedUrl != null }
        // The page redirects to gop<appId>://auth/; the web view's client catches it.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, signInOnPage(shadowOf(webView).lastLoadedUrl, account))
        awaitMain { web.isFinishing }
        shadowOf(proxy).receiveResult(page.intent, shadowOf(web).resultCode, shadowOf(web).resultIntent)
    }

    /** The SDK events sent from now on. */
    fun events(): List<Int> = mutableListOf<Int>().also { events ->
        InternalEventBus.register(object : InternalEventBus.Observer {
            override fun onEvent(event: Int) = InternalEventBus.EventResult.CONTINUE.also { events += event }
        })
    }

    /** Installs a browser that serves Custom Tabs: its tab service only opens sessions. */
    fun installBrowser() {
        val browser = "org.example.browser"
        val packageManager = shadowOf(game.packageManager)
        packageManager.addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = browser; name = "Browser" } },
        )
        val serviceIntent = Intent("android.support.customtabs.action.CustomTabsService").setPackage(browser)
        packageManager.addResolveInfoForIntent(
            serviceIntent,
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = browser; name = "TabService" } },
        )
        shadowOf(game.application).setComponentNameAndServiceForBindServiceForIntent(
            serviceIntent, ComponentName(browser, "TabService"), TabService(),
        )
    }

    private class TabService : ICustomTabsService.Stub() {
        override fun warmup(flags: Long) = true
        override fun newSession(callback: ICustomTabsCallback) = true
        override fun newSessionWithExtras(callback: ICustomTabsCallback, extras: Bundle?) = true
        override fun mayLaunchUrl(callback: ICustomTabsCallback, url: Uri?, extras: Bundle?, others: List<Bundle>?) = true
        override fun extraCommand(name: String, args: Bundle?): Bundle? = null
        override fun updateVisuals(callback: ICustomTabsCallback, bundle: Bundle?) = false
        override fun requestPostMessageChannel(callback: ICustomTabsCallback, origin: Uri) = false
        override fun requestPostMessageChannelWithExtras(callback: ICustomTabsCallback, origin: Uri, extras: Bundle?) = false
        override fun postMessage(callback: ICustomTabsCallback, message: String, extras: Bundle?) = 0
        override fun validateRelationship(callback: ICustomTabsCallback, relation: Int, origin: Uri, extras: Bundle?) = false
        override fun receiveFile(callback: ICustomTabsCallback, uri: Uri, purpose: Int, extras: Bundle?) = false
        override fun isEngagementSignalsApiAvailable(callback: ICustomTabsCallback, extras: Bundle?) = false
        override fun setEngagementSignalsCallback(callback: ICustomTabsCallback, engagementSignalsCallback: IBinder, extras: Bundle?) = false
    }

    override fun close() = server.close()
}

/** What a user does on the sign-in page at [pageUrl]: posts an account name; gives the redirect. */
fun signInOnPage(pageUrl: String, account: String): String {
    val connection = URL(pageUrl).openConnection() as HttpURLConnection
    connection.instanceFollowRedirects = false
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.outputStream.use { it.write("account=$account".toByteArray()) }
    return connection.getHeaderField("Location").also { connection.disconnect() }
}

/** Calls [call] with a callback and waits for its result, running the main looper meanwhile. */
fun <T> awaitResult(call: (Callback<T>) -> Unit): Result<T> {
    var result: Result<T>? = null
    call(Callback { result = it })
    awaitMain { result != null }
    return result!!
}

/** Records each status a login reports. */
class Statuses : OnLoginListener {
    val seen = mutableListOf<Pair<LoginSessionStatus, MSDKError?>>()

    override fun onSessionStatusChanged(status: LoginSessionStatus, error: MSDKError?) {
        seen += status to error
    }

    /** Waits for the first status after OPENING. */
    fun await(): Pair<LoginSessionStatus, MSDKError?> {
        awaitMain { seen.any { it.first != LoginSessionStatus.OPENING } }
        return seen.first { it.first != LoginSessionStatus.OPENING }
    }
}
