/*
 * Tests the GarenaFriend plug-in's share, message and friend-query calls on each sub channel it
 * handles. request builds the request with its sub channel in extra_json_. When the plug-in opens
 * a share screen, startNext launches it, and answer or gameRequestDialog plays the other app or
 * the Facebook dialog returning a result to that screen. The observer's result then gives the
 * outcome. The last test covers requests that are answered without opening anything.
 */
package com.fenvitix.friend

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import com.facebook.FacebookException
import com.facebook.FacebookOperationCanceledException
import com.facebook.internal.NativeProtocol
import com.facebook.share.model.GameRequestContent
import com.facebook.internal.FacebookInitProvider
import com.fenvitix.GameRun
import com.fenvitix.api.friend.INTLFriendReqInfo
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.share.installApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GarenaFriendTest {

    /**
     * The sub channel is set before init runs, so a block that assigns extra_json_ replaces it, as
     * the GameFriends request does to add fbObjectId.
     */
    private fun request(type: Int, subChannel: String, init: INTLFriendReqInfo.() -> Unit = {}) = INTLFriendReqInfo().apply {
        type_ = type
        extra_json_ = """{"subChannel":"$subChannel"}"""
        init()
    }

    private fun GameRun.friend() = plugin<GarenaFriend>(GarenaFriend::class.java.name)

    /** The app the share screen [proxy] sent to answers [resultCode]; gives what it was sent. */
    private fun GameRun.answer(proxy: Activity, resultCode: Int): Intent {
        // Takes the intent the share screen started for a result and feeds resultCode back with no
        // data, so the plug-in can go only by the code.
        val sent = shadowOf(proxy).nextStartedActivityForResult
        shadowOf(proxy).receiveResult(sent.intent, resultCode, null)
        return sent.intent
    }

    @Test
    fun lineTextShareReachesLineAndReportsItsResult() {
        GameRun().use { run ->
            installApp(run.game.application, "jp.naver.line.android", "text/plain")
            run.friend().share(run.params(201, "l1"), request(10001, "Line") { description_ = "Come play"; link_ = "https://game.example" })

            val sent = run.answer(run.startNext(), Activity.RESULT_OK)
            assertEquals("jp.naver.line.android", sent.`package`)
            // The description and the link are joined by a newline in EXTRA_TEXT.
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Come play\nhttps://game.example"))
            val heard = run.await("l1")
            assertEquals(201 to 0, heard.observerId to heard.result.ret_code_)
        }
    }

    @Test
    fun lineImageMessageSendsASavedCopy() {
        GameRun().use { run ->
            installApp(run.game.application, "jp.naver.line.android", "image/*")
            run.guestLogin()
            val shot = File(run.game.cacheDir, "shot.png")
            // A real 4 by 4 PNG is written to the cache directory for the plug-in to send.
            shot.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            run.friend().sendMessage(run.params(202, "l2"), request(10002, "Line") { image_path_ = shot.path })

            // The send starts later, not during the call, so the test waits for the started
            // activity.
            awaitMain { shadowOf(run.game).peekNextStartedActivity() != null }
            val sent = run.answer(run.startNext(), Activity.RESULT_OK)
            val stream = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString()
            // The stream points under garena-line-share, not at the cache file, so a copy is what
            // was sent.
            assertTrue(stream, stream.contains("/garena-line-share/"))
            val heard = run.await("l2")
            // Message results arrive on observer 201, like shares, and method_id_ 202 tells them
            // apart.
            assertEquals(Triple(201, 202, 0), Triple(heard.observerId, heard.result.method_id_, heard.result.ret_code_))
        }
    }

    /** The game-request screen the plug-in opened shows Facebook's dialog, which ends as [values] or [error] say. */
    private fun GameRun.gameRequestDialog(values: Bundle?, error: FacebookException?): GameRequestContent {
        val screen = startNext()
        // The screen starts the dialog for a result; the test answers with a protocol result
        // intent built from values or error, as the dialog would.
        val dialog = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(dialog.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog.intent, values, error))
        awaitMain { screen.isFinishing }
        // Returns the content the plug-in put in the screen's intent, so tests can check what the
        // dialog was asked to show.
        return screen.intent.getParcelableExtra("EXTRA_CONTENT_KEY")!!
    }

    @Test
    fun facebookInviteAndGameFriendRequestGoThroughTheGameRequestDialog() {
        GameRun().use { run ->
            val app = MSDK.application
            // The Facebook SDK initializes from this content provider; Robolectric doesn't create
            // providers on its own, so it is created here.
            Robolectric.buildContentProvider(FacebookInitProvider::class.java)
                .create(app.packageManager.getProviderInfo(ComponentName(app, FacebookInitProvider::class.java), 0))
            // Android grants the manifest's INTERNET at install; the Facebook SDK checks it.
            shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET)
            val friend = run.friend()

            friend.sendMessage(run.params(202, "f1"), request(10003, "Facebook") { title_ = "Join"; description_ = "Come play" })
            // A request id and a recipient make the invite succeed with 0. The invite's message
            // comes from description_, not title_.
            val invite = run.gameRequestDialog(Bundle().apply { putString("request", "r1"); putString("to[0]", "9001") }, null)
            assertEquals("Come play", invite.message)
            assertEquals(Triple(201, 202, 0), run.await("f1").let { Triple(it.observerId, it.result.method_id_, it.result.ret_code_) })

            friend.sendMessage(run.params(202, "f2"), request(10000, "GameFriends") {
                description_ = "Help me"; user_ = "9001,9002"; extra_json_ = """{"subChannel":"GameFriends","fbObjectId":"obj-7"}"""
            })
            // A cancelled dialog gives 2. The recipients are the comma-separated user_ field,
            // split in order.
            val toFriends = run.gameRequestDialog(null, FacebookOperationCanceledException())
            assertEquals(listOf("9001", "9002"), toFriends.recipients)
            assertEquals(2, run.await("f2").result.ret_code_)
        }
    }

    @Test
    fun requestsTheChannelCannotServeAreAnsweredAtOnce() {
        GameRun().use { run ->
            val friend = run.friend()
            val line = run.params(201, "r3")
            // An empty request has no sub channel and is answered 11.
            friend.share(run.params(201, "r1"), INTLFriendReqInfo())
            friend.share(run.params(201, "r2"), request(10001, "Twitter"))
            friend.share(line, request(10001, "Line") { link_ = "https://game.example" })
            installApp(run.game.application, "jp.naver.line.android", "text/plain")
            friend.share(run.params(201, "r4"), request(10001, "Line") { link_ = "game.example" })
            friend.sendMessage(run.params(202, "r5"), request(10002, "Line") { image_path_ = "/sdcard/shot.png" })
            friend.sendMessage(run.params(202, "r6"), request(10001, "Facebook") { link_ = "https://game.example" })
            friend.sendMessage(run.params(202, "r7"), request(10001, "GameFriends"))
            friend.queryFriends(run.params(203, "r8"), 0, 10, false)

            // In call order: r1, an empty request, gets 11; r2, on Twitter, gets 7; r3, on Line
            // before it is installed, gets 15; r4, a link without a scheme, gets 11; r5, an image
            // path the test never wrote, gets 7; r6, a Facebook message of type 10001, gets 15;
            // r7, a GameFriends message of type 10001, gets 7; r8, the friend query, gets 7.
            assertEquals(
                listOf(11, 7, 15, 11, 7, 15, 7, 7),
                (1..8).map { run.await("r$it").result.ret_code_ },
            )
            // The friend query is answered on observer 202 with method 203, unlike shares and
            // messages, which arrive on 201.
            assertEquals(202 to 203, run.await("r8").let { it.observerId to it.result.method_id_ })
        }
    }
}
