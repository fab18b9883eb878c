/*
 * Runs Facebook sharing through ShareManager on platform 3, using the real Facebook SDK under
 * Robolectric. Each test instance starts the SDK through its FacebookInitProvider and clears the
 * access token. share() calls ShareManager and launches the screen it started. The dialog that
 * screen starts for result is answered with NativeProtocol result intents built by completeDialog.
 * Web-dialog shares are checked through the params bundle the SDK packs into the dialog intent.
 * Story and reel shares need the Facebook app package, which installApp registers. Results append
 * to one list, so tests compare them in arrival order.
 */
package com.ixtefen.sdk.android.share.facebook

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookOperationCanceledException
import com.facebook.FacebookSdk
import com.facebook.internal.FacebookInitProvider
import com.facebook.internal.NativeProtocol
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.PlatformError
import com.ixtefen.sdk.android.share.facebook.ui.FacebookFriendsProxyActivity
import com.ixtefen.sdk.android.share.ShareManager
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareImageContent
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareReelsContent
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareStoryContent
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareVideoContent
import com.ixtefen.sdk.android.share.facebook.model.MessengerShareTextContent
import com.ixtefen.sdk.android.share.awaitStartedForResult
import com.ixtefen.sdk.android.share.installApp
import com.ixtefen.sdk.android.share.model.ShareImageFileContent
import com.ixtefen.sdk.android.share.model.ShareVideoFileContent
import com.ixtefen.sdk.android.share.model.GameRequestParams
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareTextContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class FacebookShareTest {

    /**
     * Runs once per test, since JUnit makes a new instance for each test method.
     */
    private val app = SdkStart.start()
    private val results = mutableListOf<Result<String>>()
    private val game: Activity

    init {
        // Android grants the manifest's INTERNET permission at install.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET)
        // The Facebook SDK's own start provider, as its AAR declares it.
        val info = app.packageManager.getProviderInfo(ComponentName(app, FacebookInitProvider::class.java), 0)
        Robolectric.buildContentProvider(FacebookInitProvider::class.java).create(info)
        // The current access token is static SDK state, so a token left by another test is
        // cleared; tests that need a signed-in player call signIn.
        AccessToken.setCurrentAccessToken(null)
        // The activity every share and invite starts from.
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** A player who signed in with Facebook earlier. */
    private fun signIn() = AccessToken.setCurrentAccessToken(
        AccessToken("fb-token", FacebookSdk.getApplicationId(), "10001", listOf("public_profile"), null, null,
            AccessTokenSource.WEB_VIEW, Date(System.currentTimeMillis() + 3_600_000), null, null)
    )

    /** Starts the screen [from] asked for, as Android would. */
    private fun startNext(from: Activity): Activity {
        // Removes the started intent from the queue, so each call launches the next screen in
        // start order.
        val intent = shadowOf(from).nextStartedActivity
        // The class is loaded from the intent's component name, so one helper launches whichever
        // proxy the manager picked.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** What Facebook's web dialog answers when the user completes it. */
    private fun completeDialog(screen: Activity, answer: Bundle) {
        val dialog = awaitStartedForResult(screen)
        // createProtocolResultIntent packs answer as the dialog's result for that request; the
        // null error makes it a successful completion.
        shadowOf(screen).receiveResult(dialog, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog, answer, null))
    }

    private fun share(content: ShareContent): Activity {
        // Platform 3 selects the Facebook handler.
        ShareManager(game).share(3, content) { results += it }
        return startNext(game)
    }

    @Test
    fun aSignedInPlayerSharesALinkOnFacebook() {
        signIn()
        val proxy = share(ShareTextContent.Builder().content("Come play").link("game.example/event").build())

        // peek leaves the dialog entry queued so completeDialog can still take it. The SDK's
        // arguments hold the share fields in a params bundle, where the content becomes quote.
        val params = NativeProtocol.getMethodArgumentsFromIntent(shadowOf(proxy).peekNextStartedActivityForResult()!!.intent)!!.getBundle("params")!!
        assertEquals("http://game.example/event", params.getString("link"))
        assertEquals("Come play", params.getString("quote"))
        // A postId in the answer marks the post as made.
        completeDialog(proxy, Bundle().apply { putString("postId", "p1") })
        awaitMain { results.isNotEmpty() }

        assertEquals(Result.SUCCESS, results.single())
    }

    @Test
    fun aHashtagShareSendsNoLink() {
        signIn()
        // As GarenaFriend's hashtag share builds it.
        val proxy = share(ShareTextContent.Builder().content("Come play").hashtags("lmjx").link("").build())

        // A blank link leaves the link param out entirely, and the hashtag gets a leading '#'.
        val params = NativeProtocol.getMethodArgumentsFromIntent(awaitStartedForResult(proxy))!!.getBundle("params")!!
        assertEquals(null, params.getString("link"))
        assertEquals("#lmjx", params.getString("hashtag"))
    }

    @Test
    fun sharingSignsInFirstAndACancelledSignInEndsTheShare() {
        // No signIn here, so no access token is set.
        val proxy = share(ShareTextContent.Builder().content("Come play").link("https://game.example").build())

        // Without a token, the proxy first starts the SDK's FacebookActivity for login.
        val signIn = shadowOf(proxy).nextStartedActivityForResult
        assertEquals("com.facebook.FacebookActivity", signIn.intent.component!!.className)
        // Cancelling that login ends the share as USER_CANCELLED, with no dialog started.
        shadowOf(proxy).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        awaitMain { results.isNotEmpty() }

        assertEquals(CommonError.USER_CANCELLED, (results.single() as Result.Failure).error)
    }

    @Test
    fun withoutTheFacebookAppsOnlyWebSharesRun() {
        signIn()
        val image = ShareImageFileContent(File(app.cacheDir, "msdk/shot.png").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1)) }.path)
        val video = ShareVideoFileContent(File(app.cacheDir, "msdk/clip.mp4").apply { writeBytes(byteArrayOf(1)) }.path)
        // A photo share with a hashtag still runs as a web dialog when no Facebook app is
        // installed.
        val photo = share(FacebookShareImageContent.Builder().images(image).hashtag("lmjx").build())
        val photoParams = NativeProtocol.getMethodArgumentsFromIntent(awaitStartedForResult(photo))!!.getBundle("params")!!
        assertEquals("#lmjx", photoParams.getString("hashtag"))
        // The image goes in the media list as a file-provider content URI under the msdk_cache
        // segment.
        assertTrue(photoParams.toString().contains("media=[content://com.ixtefen.game.lmjx.msdk.fileprovider/msdk_cache/msdk/shot.png]"))
        // The video, story, reel and Messenger shares all need an app that is not installed.
        // Waiting for result i before the next share keeps results in this list's order; the photo
        // dialog above is never answered, so it adds no result.
        listOf(
            FacebookShareVideoContent.Builder().video(video).build(),
            FacebookShareStoryContent.Builder().backgroundImage(image).build(),
            FacebookShareReelsContent.Builder().video(video).build(),
            MessengerShareTextContent.Builder().link("https://game.example").build(),
        ).forEachIndexed { i, it -> share(it); awaitMain { results.size > i } }

        assertEquals(
            listOf(CommonError.APP_NOT_INSTALLED, CommonError.APP_NOT_INSTALLED, CommonError.APP_NOT_INSTALLED, CommonError.APP_NOT_INSTALLED),
            results.map { (it as Result.Failure).error }
        )
    }

    @Test
    fun storiesAndReelsGoToTheFacebookApp() {
        installApp(app, "com.facebook.katana", "image/*", "com.facebook.stories.ADD_TO_STORY")
        installApp(app, "com.facebook.katana", "video/*", "com.facebook.reels.SHARE_TO_REEL")
        val image = ShareImageFileContent(File(app.cacheDir, "msdk/bg.png").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1)) }.path)
        val video = ShareVideoFileContent(File(app.cacheDir, "msdk/clip.mp4").apply { writeBytes(byteArrayOf(1)) }.path)

        val story = share(FacebookShareStoryContent.Builder().backgroundImage(image).topBackgroundColor("#112233").build())
        val storyIntent = awaitStartedForResult(story)
        // The top colour is passed through as given, and the story type follows the background
        // file's extension.
        assertEquals("#112233", storyIntent.getStringExtra("top_background_color"))
        assertEquals("image/png", storyIntent.type)
        // The story intent carries the SDK's application id under the platform extra.
        assertEquals(FacebookSdk.getApplicationId(), storyIntent.getStringExtra("com.facebook.platform.extra.APPLICATION_ID"))
        // RESULT_OK with no data completes the story share as SUCCESS.
        shadowOf(story).receiveResult(storyIntent, Activity.RESULT_OK, null)
        awaitMain { results.size == 1 }

        val reel = share(FacebookShareReelsContent.Builder().video(video).build())
        val reelIntent = awaitStartedForResult(reel)
        assertEquals("com.facebook.reels.SHARE_TO_REEL", reelIntent.action)
        // The reel's video is sent as the intent data, not as an extra.
        assertTrue(reelIntent.dataString!!.endsWith("clip.mp4"))

        // A story with no background image and the colour "blue" is rejected. The reel above is
        // never answered, so this is the second result.
        share(FacebookShareStoryContent.Builder().topBackgroundColor("blue").build())
        awaitMain { results.size == 2 }
        assertEquals(listOf(Result.SUCCESS, Result.Failure(CommonError.INVALID_PARAMETERS)), results)
    }

    @Test
    fun invitesAndGameMessagesGoThroughTheGameRequestDialog() {
        // One manager serves all four invite and message calls.
        val share = ShareManager(game)
        share.inviteFriends(3, GameRequestParams.Builder().title("Join").message("Come play").build()) { results += it }
        // The game-request dialog answers with a request id and recipients keyed to[0], to[1] and
        // so on.
        completeDialog(startNext(game), Bundle().apply { putString("request", "r1"); putString("to[0]", "20002") })
        awaitMain { results.size == 1 }

        val request = GameRequestParams.Builder().title("Gift").message("For you").metaData("gift:1").build()
        share.shareGameMessageToFriends(3, request, listOf("20002")) { results += it }
        val proxy = startNext(game)
        val dialog = awaitStartedForResult(proxy)
        val params = NativeProtocol.getMethodArgumentsFromIntent(dialog)!!.getBundle("params")!!
        // The single friend id becomes the to param, and metaData becomes data.
        assertEquals("20002", params.getString("to"))
        assertEquals("gift:1", params.getString("data"))
        // The player closes the dialog.
        shadowOf(proxy).receiveResult(dialog, Activity.RESULT_CANCELED, NativeProtocol.createProtocolResultIntent(dialog, null, FacebookOperationCanceledException()))
        // A FacebookOperationCanceledException in the result intent must map to USER_CANCELLED.
        awaitMain { results.size == 2 }

        // An empty friend list fails as INVALID_PARAMETERS before anything starts; no awaitMain is
        // needed.
        share.shareGameMessageToFriends(3, request, emptyList()) { results += it }
        // Removing the friends proxy makes the next invite fail to start its screen, reported as
        // CANNOT_START_ACTIVITY.
        shadowOf(app.packageManager).removeActivity(ComponentName(app, FacebookFriendsProxyActivity::class.java))
        share.inviteFriends(3, request) { results += it }

        assertEquals(
            listOf(Result.SUCCESS, Result.Failure(CommonError.USER_CANCELLED), Result.Failure(CommonError.INVALID_PARAMETERS),
                Result.Failure(PlatformError.CANNOT_START_ACTIVITY)),
            results
        )
    }
}
