/*
 * Drives ShareManager from a bare game Activity through the ShareProxyActivity it starts, under
 * Robolectric. The share helper checks that the first started activity is the proxy and builds
 * that proxy with the same intent. The proxy's handler then starts a target app or chooser for
 * result; awaitStartedForResult waits for it, and the test answers with receiveResult. Every
 * callback result is appended to results, so tests read outcomes in arrival order. installApp
 * registers a package with an activity whose intent filter matches a given action and MIME type,
 * so share-target queries find it.
 */
package com.ixtefen.sdk.android.share

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.IntentSender
import android.os.Looper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.component.PlatformComponentManager
import com.ixtefen.sdk.android.exts.registerLocalBroadcast
import com.ixtefen.sdk.android.share.model.SystemShareTextContent
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.PlatformError
import com.ixtefen.sdk.android.share.model.ShareImageFileContent
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.system.SystemShareComponent
import com.ixtefen.sdk.android.share.ui.ShareProxyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareManagerTest {

    /**
     * JUnit creates a new test-class instance for each test method, so this list starts empty in
     * every test.
     */
    private val results = mutableListOf<Result<String>>()

    /** The game's activity shares as GarenaFriend does; the proxy screen it starts is run here. */
    private fun share(platform: Int, content: com.ixtefen.sdk.android.share.model.ShareContent): Activity {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShareManager(game).share(platform, content) { results += it }
        // nextStartedActivity removes the intent it returns, so it has to be the very first start
        // the manager made.
        val proxyIntent = shadowOf(game).nextStartedActivity
        assertEquals(ShareProxyActivity::class.java.name, proxyIntent.component!!.className)
        // Robolectric does not launch started activities by itself; the proxy and its handler run
        // only once built here with the captured intent.
        return Robolectric.buildActivity(ShareProxyActivity::class.java, proxyIntent).setup().get()
    }

    @Test
    fun lineTextShareGoesToLineAndReportsItsResult() {
        installApp(SdkStart.start(), "jp.naver.line.android", "text/plain")

        // Platform 6 targets the package installed above. The text is the content, the link and
        // "#lmjx" on three lines, as the EXTRA_TEXT check below expects.
        val proxy = share(6, ShareTextContent.Builder().content("Come play").link("https://game.example").hashtags("lmjx").build())

        val sent = awaitStartedForResult(proxy)
        // The send intent is explicit, naming the target package.
        assertEquals("jp.naver.line.android", sent.`package`)
        assertEquals("Come play\nhttps://game.example\n#lmjx", sent.getStringExtra(Intent.EXTRA_TEXT))
        // RESULT_OK with no data must be reported as Result.SUCCESS, after which the proxy
        // finishes.
        shadowOf(proxy).receiveResult(sent, Activity.RESULT_OK, null)
        awaitMain { results.isNotEmpty() }
        assertEquals(Result.SUCCESS, results.single())
        assertTrue(proxy.isFinishing)
        // The share components started lazily from the manifest.
        assertTrue(PlatformComponentManager.getComponents<ShareComponent>(ShareComponent::class).any { it is SystemShareComponent })
    }

    @Test
    fun lineImageShareSendsTheFileAsASharedUri() {
        val app = SdkStart.start()
        installApp(app, "jp.naver.line.android", "image/*")
        // The image sits under cacheDir/msdk, a path the SDK's file provider can serve.
        val image = File(app.cacheDir, "msdk/shot.png").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }

        val proxy = share(6, ShareImageFileContent(image.path))

        val sent = awaitStartedForResult(proxy)
        // The file provider publishes cacheDir under the msdk_cache segment, so
        // cacheDir/msdk/shot.png becomes .../msdk_cache/msdk/shot.png in the shared URI.
        assertEquals("content://com.ixtefen.game.lmjx.msdk.fileprovider/msdk_cache/msdk/shot.png", sent.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString())
        assertEquals("image/png", sent.type)
        // Without the read-grant flag, the receiving app could not open the content URI.
        assertTrue(sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun systemSheetSharesTextThroughAChooserAndRelaysTheChoice() {
        val app = SdkStart.start()
        // The device's share sheet.
        val sheetActivity = ComponentName("android", "com.android.internal.app.ChooserActivity")
        // Robolectric resolves activity starts, so an activity answering ACTION_CHOOSER with the
        // DEFAULT category must exist, or the chooser start fails.
        shadowOf(app.packageManager).addActivityIfNotPresent(sheetActivity)
        shadowOf(app.packageManager).addIntentFilterForActivity(sheetActivity, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val chosen = mutableListOf<String?>()
        // Listens on a local broadcast whose action is the string value of EXTRA_CHOSEN_COMPONENT
        // and records the package name the SDK relays in extra_package_name.
        app.registerLocalBroadcast(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                chosen += intent.getStringExtra("extra_package_name")
            }
        }, IntentFilter(Intent.EXTRA_CHOSEN_COMPONENT))

        // Platform -1 selects the device share sheet.
        val proxy = share(-1, SystemShareTextContent.Builder().previewTitle("Lmjx").setContent("Come play").build())

        val sheet = awaitStartedForResult(proxy)
        assertEquals(Intent.ACTION_CHOOSER, sheet.action)
        // The text intent is wrapped inside the chooser as EXTRA_INTENT; the preview title travels
        // in its EXTRA_TITLE.
        val target = sheet.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Come play", target.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Lmjx", target.getStringExtra(Intent.EXTRA_TITLE))
        // The sheet tells the app which target the user picked (through the sender it was given), then returns.
        val extras = sheet.extras!!
        // Exactly one extra of the chooser must be an IntentSender; single() fails if there are
        // none or several. Sending it with EXTRA_CHOSEN_COMPONENT set reports the pick.
        extras.keySet().map { @Suppress("DEPRECATION") extras.get(it) }.filterIsInstance<IntentSender>().single().sendIntent(
            app, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("jp.naver.line.android", "Share")), null, null
        )
        // Runs the queued broadcast so chosen is filled before the sheet's result comes in.
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet returns RESULT_CANCELED, yet the expected outcome below is SUCCESS.
        shadowOf(proxy).receiveResult(sheet, Activity.RESULT_CANCELED, null)
        awaitMain { results.isNotEmpty() }

        assertEquals(listOf("jp.naver.line.android"), chosen)
        assertEquals(Result.SUCCESS, results.single())
    }

    @Test
    fun lineShareFailsWithoutTheAppOrContent() {
        SdkStart.start()
        // With no content at all, the share fails as INVALID_PARAMETERS.
        share(6, ShareTextContent.Builder().build())
        awaitMain { results.size == 1 }
        // With content but no target package installed, the share fails as APP_NOT_INSTALLED.
        share(6, ShareTextContent.Builder().content("hi").build())
        awaitMain { results.size == 2 }

        assertEquals(CommonError.INVALID_PARAMETERS, (results[0] as Result.Failure).error)
        assertEquals(CommonError.APP_NOT_INSTALLED, (results[1] as Result.Failure).error)
    }

    @Test
    fun tiktokAndUnknownPlatformsHaveNoHandler() {
        SdkStart.start()
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Platform -2 is called directly rather than through share(), so no proxy start is
        // expected for it; its failure is the first result.
        ShareManager(game).share(-2, ShareTextContent.Builder().content("hi").build()) { results += it }
        // An unknown platform still starts the proxy, then fails as INVALID_PARAMETERS.
        share(42, ShareTextContent.Builder().content("hi").build())
        awaitMain { results.size == 2 }

        val tiktok = (results[0] as Result.Failure).error
        assertEquals(CommonError.UNSUPPORTED_OPERATION, tiktok)
        // The UNSUPPORTED_OPERATION error carries a cause whose message names the missing share
        // handler.
        assertTrue(tiktok.errorCause.message!!.contains("Share Handler not found"))
        assertEquals(CommonError.INVALID_PARAMETERS, (results[1] as Result.Failure).error)
    }

    @Test
    fun aProxyScreenThatCannotStartIsReported() {
        val app = SdkStart.start()
        // With the proxy activity removed from the package manager, starting it cannot resolve.
        shadowOf(app.packageManager).removeActivity(ComponentName(app, ShareProxyActivity::class.java))
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()

        ShareManager(game).share(6, ShareTextContent.Builder().content("hi").build()) { results += it }

        // Read right after share returns, with no awaitMain, so this failure is delivered before
        // share returns.
        assertEquals(PlatformError.CANNOT_START_ACTIVITY, (results.single() as Result.Failure).error)
    }
}

/** What [screen] starts for a result once its handler's background work is done. */
internal fun awaitStartedForResult(screen: Activity): Intent {
    // Polls until the next for-result start is not another ShareProxyActivity; peek leaves that
    // entry in place for the return line to take.
    awaitMain { shadowOf(screen).peekNextStartedActivityForResult()?.intent?.component?.className != ShareProxyActivity::class.java.name }
    return shadowOf(screen).nextStartedActivityForResult.intent
}

/** An app that takes [action] (ACTION_SEND by default) of [type], as LINE or the Facebook app does. */
internal fun installApp(app: Application, packageName: String, type: String, action: String = Intent.ACTION_SEND) {
    val pm = shadowOf(app.packageManager)
    // getPackageInfo throws for an unknown package, so the package is installed only on the first
    // call. Later calls for the same package just add another activity and filter.
    if (runCatching { app.packageManager.getPackageInfo(packageName, 0) }.isFailure) pm.installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName; enabled = true }
    })
    // The activity is named after the package plus the action, so each action gets its own
    // component within one package.
    val component = ComponentName(packageName, "$packageName.$action")
    pm.addActivityIfNotPresent(component)
    // Implicit activity starts require CATEGORY_DEFAULT, so the filter needs it along with the
    // action and data type.
    pm.addIntentFilterForActivity(component, IntentFilter(action).apply { addDataType(type); addCategory(Intent.CATEGORY_DEFAULT) })
}
