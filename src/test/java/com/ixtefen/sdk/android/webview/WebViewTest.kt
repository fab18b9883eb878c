/*
 * Exercises the SDK's web layer inside a ComponentActivity. It covers WebViewCore's back-press
 * interception and script calls, BaseWebDialog's JavaScript bridges, InternalWebView's full-screen
 * video handling, WebViewUrlLoader's routing of links out of the page, and CustomTabsManager's
 * sign-in flow against a fake browser service. Helpers fake installed apps by registering
 * activities and intent filters with the shadow package manager. idle runs queued main-looper work
 * so that posted UI steps finish before the asserts. JUnit builds a new instance for each test, so
 * every test gets a freshly started app and activity from the fields.
 */
package com.ixtefen.sdk.android.webview

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsSessionToken
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.jsInterface.MSDKJsInterface
import com.ixtefen.sdk.android.jsInterface.WebViewJsInterface
import com.ixtefen.sdk.android.model.MSDKError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewTest {

    private val app = SdkStart.start()
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
    private val activity = controller.get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Registers a fake activity for the action, category and optional scheme, so intents of that
     * kind resolve and start. CATEGORY_DEFAULT is always added so that implicit starts match. The
     * component name joins action and scheme, giving each call a distinct one.
     */
    private fun handle(action: String, category: String, scheme: String? = null): ComponentName {
        val component = ComponentName("com.example.handler", "Handler$action$scheme")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(action).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(category)
            scheme?.let { addDataScheme(it) }
        })
        return component
    }

    private class PageDialog(activity: Activity) : BaseWebDialog(activity) {
        val page: InternalWebView get() = webView
    }

    @Test
    fun aWebViewMadeInOnCreateHandlesBackAndScriptsBeforeItIsAttached() {
        // As the web sign-in screen does from its onCreate.
        val web = WebViewCore(activity)
        // Interception is turned on before the view is attached to any window, and the back press
        // below is still expected to reach the activity and finish it.
        web.interceptBackPressed(true)
        web.evaluateJavascript("start()", null)

        assertEquals("start()", shadowOf(web).lastEvaluatedJavascript)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theSdkWebDialogAnswersThePageAndClosesWhenThePageAsks() {
        val dialog = PageDialog(activity)
        dialog.show()
        val web = shadowOf(dialog.page)

        (web.getJavascriptInterface("msdk") as MSDKJsInterface).getApiVersion("m1", "onApi")
        // The bridge answers by calling the page's named callback with the request id and the
        // version, here 1.
        assertTrue(web.lastEvaluatedJavascript.contains("onApi('m1', 1);"))

        var failed = false
        dialog.page.setOnFrontEndLoadErrorCallback { failed = true }
        val bridge = web.getJavascriptInterface("msdkWebView") as WebViewJsInterface
        // An init failure should fire the front-end load error callback. close should answer the
        // page with true and dismiss the dialog once idle runs the posted work.
        bridge.onInitializeFailed()
        bridge.close("m2", "onClose")
        idle()

        assertTrue(failed)
        assertTrue(web.lastEvaluatedJavascript.contains("onClose('m2', true);"))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun fullScreenVideoEndsWhenThePageReportsItsEnd() {
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val web = InternalWebView(activity)
        container.addView(web)
        val events = mutableListOf<String>()
        web.setOnPlayVideoListener(object : OnPlayVideoListener {
            override fun onEnterFullscreen() { events += "enter" }
            override fun onExitFullscreen() { events += "exit" }
        })
        val video = FrameLayout(activity)
        var hidden = false

        // Entering full screen moves the video view into the activity's content container and sets
        // FLAG_FULLSCREEN. It also injects a script that listens for the video's 'ended' event.
        web.webChromeClient.onShowCustomView(video) { hidden = true }
        assertSame(container, video.parent)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("addEventListener('ended'"))

        (shadowOf(web).getJavascriptInterface("WebViewVideoPlayHandler") as VideoPlayController.VideoPlayHandler).onPlayVideoCompleted()
        // The handler call above stands for the injected script reporting the end. The exit is
        // posted, and after idling it removes the view, calls the custom view callback, fires exit
        // and clears the flag.
        idle()

        assertNull(video.parent)
        assertTrue(hidden)
        assertEquals(listOf("enter", "exit"), events)
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    @Test
    fun pageLinksLeaveTheWebViewByKind() {
        val web = WebViewCore(activity)
        val loader = WebViewUrlLoader()
        val playLink = "https://play.google.com/store/apps/details?id=com.example.game"

        // Without a store app a Play link stays a web page.
        assertFalse(loader.shouldOverrideUrlLoading(web, playLink))
        handle(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market")
        assertTrue(loader.shouldOverrideUrlLoading(web, playLink))
        assertEquals("market://details?id=com.example.game", shadowOf(activity).nextStartedActivity.dataString)

        // Other web links go to the external callback when there is one.
        assertFalse(loader.shouldOverrideUrlLoading(web, "https://game.example/news"))
        // The callback decides for plain web links, and its true for "/news" makes the loader
        // report the link as handled.
        loader.setExternalUrlCallback(object : WebViewUrlCallback {
            override fun shouldOverrideUrlLoading(webView: WebView, url: String) = url.endsWith("/news")
        })
        assertTrue(loader.shouldOverrideUrlLoading(web, "https://game.example/news"))

        // An intent link opens only a browsable activity, never the component it names.
        handle(Intent.ACTION_VIEW, Intent.CATEGORY_BROWSABLE, "lmjx")
        assertTrue(loader.shouldOverrideUrlLoading(web, "intent://open#Intent;scheme=lmjx;component=com.other/.Private;end"))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals("lmjx://open", opened.dataString)
        assertNull(opened.component)
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE))

        // Any other scheme goes to the app that views it.
        assertFalse(loader.shouldOverrideUrlLoading(web, "mailto:help@game.example"))
        handle(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "mailto")
        assertTrue(loader.shouldOverrideUrlLoading(web, "mailto:help@game.example"))
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    /** The device's browser side of Custom Tabs, which Robolectric lacks. */
    class Browser : CustomTabsService() {
        /**
         * Keeps the token from newSession so the test can fire navigation events through the
         * client's callback.
         */
        var session: CustomTabsSessionToken? = null
        override fun warmup(flags: Long) = true
        override fun newSession(sessionToken: CustomTabsSessionToken) = true.also { session = sessionToken }
        override fun mayLaunchUrl(s: CustomTabsSessionToken, u: Uri?, e: Bundle?, o: List<Bundle>?) = false
        override fun extraCommand(commandName: String, args: Bundle?): Bundle? = null
        override fun updateVisuals(s: CustomTabsSessionToken, b: Bundle?) = false
        override fun requestPostMessageChannel(s: CustomTabsSessionToken, u: Uri) = false
        override fun postMessage(s: CustomTabsSessionToken, m: String, e: Bundle?) = RESULT_FAILURE_DISALLOWED
        override fun validateRelationship(s: CustomTabsSessionToken, r: Int, o: Uri, e: Bundle?) = false
        override fun receiveFile(s: CustomTabsSessionToken, u: Uri, p: Int, e: Bundle?) = false
    }

    @Test
    fun customTabsOpenTheSignInPageAndReportTheRedirectOrTheCancel() {
        // With no browser offering Custom Tabs, support is false. The next lines add a browsable
        // http handler and, in the same package, a service for the Custom Tabs connection action.
        assertFalse(CustomTabsManager.isSupport(activity))
        val browserPage = handle(Intent.ACTION_VIEW, Intent.CATEGORY_BROWSABLE, "http")
        val tabs = ComponentName(browserPage.packageName, "Tabs")
        shadowOf(app.packageManager).addServiceIfNotPresent(tabs)
        shadowOf(app.packageManager).addIntentFilterForService(tabs, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        val browser = Browser()
        // Binding to the tabs component returns this Browser's binder, so the client's connection
        // reaches newSession in this process.
        shadowOf(app).setComponentNameAndServiceForBindService(tabs, browser.onBind(Intent()))
        assertTrue(CustomTabsManager.isSupport(activity))

        val heard = mutableListOf<String>()
        val listener = object : CustomTabsManager.Listener {
            override fun onError(error: MSDKError) { heard += "error" }
            override fun onDeepLinkTrigger(deepLink: String) { heard += deepLink }
            override fun onCanceled() { heard += "cancel" }
        }
        // open returns SUCCESS at once. The tab activity starts after idle, carrying the session
        // extra that ties it to the Browser's token.
        assertEquals(Result.SUCCESS, CustomTabsManager(activity).open(url = "https://accounts.example/auth", listener = listener))
        idle()
        val tab = shadowOf(activity).nextStartedActivity
        assertEquals("https://accounts.example/auth", tab.dataString)
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"))

        // the deep-link screen hands its new intent on, as LoginProxyActivity.onNewIntent does
        CustomTabsManager.onNewIntent(activity, Intent(Intent.ACTION_VIEW, Uri.parse("lmjx://auth?code=1")))
        // The abort comes after the deep link was handed on, so the listener hears the link rather
        // than a cancel.
        browser.session!!.callback!!.onNavigationEvent(CustomTabsCallback.NAVIGATION_ABORTED, null)
        idle()
        assertEquals(listOf("lmjx://auth?code=1"), heard)

        // Closed without a redirect: a cancel.
        CustomTabsManager(activity).open(url = "https://accounts.example/auth", listener = listener)
        idle()
        browser.session!!.callback!!.onNavigationEvent(CustomTabsCallback.NAVIGATION_ABORTED, null)
        idle()
        assertEquals(listOf("lmjx://auth?code=1", "cancel"), heard)
    }

    @Test
    fun backIsLeftAloneWhenInterceptionTurnedOnTwiceIsTurnedOff() {
        val web = WebViewCore(activity)
        // Two enables followed by one disable must leave no enabled back callback, so repeated
        // enables do not stack.
        web.interceptBackPressed(true)
        web.interceptBackPressed(true)
        web.interceptBackPressed(false)

        assertFalse(activity.onBackPressedDispatcher.hasEnabledCallbacks())
    }
}
