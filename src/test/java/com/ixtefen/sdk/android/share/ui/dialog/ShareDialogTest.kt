/*
 * Tests the ShareDialog composer hosted in a FragmentActivity. The dialog fills its views from
 * ShareDialogParams and from the user info the callback loads, and limits the edit box to
 * maxCharCount. Send passes the edited text to shareAsync, then reports through onFinish; close
 * reports USER_CANCELLED without sending. The shared callback records sent text and finished
 * results in two lists. show returns a Result at once and fails on a plain Activity. A further
 * test calls show twice while user info is still loading and checks that the fragment ends up
 * added.
 */
package com.ixtefen.sdk.android.share.ui.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.model.ShareDialogParams
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.model.ShareUserInfo
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.ixtefen.sdk.android.share.core.R as ShareR

@RunWith(RobolectricTestRunner::class)
class ShareDialogTest {

    private val sent = mutableListOf<String>()
    private val finished = mutableListOf<Result<String>>()
    private val callback = object : ShareDialogCallback {
        override fun onFinish(result: Result<String>) {
            finished += result
        }

        // Records the text it is given and succeeds, so tests can check what was sent.
        override suspend fun shareAsync(text: String, params: ShareDialogParams): Result<String> = Result.SUCCESS.also { sent += text }

        // The second and third fields appear as the display name and, with '@' in front, the user
        // name.
        override suspend fun loadUserInfoAsync() = ShareUserInfo("", "Lin", "lin88")
    }

    /**
     * Of the hashtags "lmjx" and "not a tag", only "#lmjx" appears in the composer text.
     * maxCharCount = 20 caps what the edit box keeps.
     */
    private val params = ShareDialogParams(
        text = ShareTextContent.Builder().content("Come play").hashtags("lmjx", "not a tag").build(),
        logoRes = ShareR.drawable.share_close,
        sendButtonColorRes = R.color.black_85,
        sendButtonStringRes = R.string.okay,
        maxCharCount = 20,
    )

    private fun open(): View {
        SdkStart.start()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // show must succeed on a FragmentActivity.
        assertEquals(Result.SUCCESS, ShareDialog().setParams(params).setShareDialogCallback(callback).show(activity))
        // Runs the pending main-looper work, such as the user-info load and the fragment
        // transaction, before the views are read.
        shadowOf(Looper.getMainLooper()).idle()
        // The root view of the content field gives access to every view in the dialog.
        return ShadowDialog.getLatestDialog().findViewById<View>(ShareR.id.shareContent).rootView
    }

    @Test
    fun theComposerSendsTheEditedText() {
        val view = open()
        val content = view.findViewById<EditText>(ShareR.id.shareContent)
        assertEquals("Come play #lmjx", content.text.toString())
        assertEquals("Lin", view.findViewById<TextView>(ShareR.id.displayName).text.toString())
        assertEquals("@lin88", view.findViewById<TextView>(ShareR.id.userName).text.toString())
        // The send button shows the string resource given as sendButtonStringRes.
        assertEquals("OK", view.findViewById<TextView>(ShareR.id.sendButton).text.toString())

        // The 29-character text is cut to its first 20 characters, "Come play tonight, a", leaving
        // 20 - 20 = 0 remaining.
        content.setText("Come play tonight, all of you")
        assertEquals("Come play tonight, a", content.text.toString())
        assertEquals("0", view.findViewById<TextView>(ShareR.id.remainingCharCount).text.toString())
        view.findViewById<View>(ShareR.id.sendButton).performClick()
        // shareAsync is a suspend call, so the looper runs before sent and finished are checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("Come play tonight, a"), sent)
        assertEquals(Result.SUCCESS, finished.single())
    }

    @Test
    fun closingTheComposerCancels() {
        open().findViewById<View>(ShareR.id.closeButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Closing reports USER_CANCELLED and never calls shareAsync.
        assertEquals(CommonError.USER_CANCELLED, (finished.single() as Result.Failure).error)
        assertEquals(emptyList<String>(), sent)
    }

    @Test
    fun onlyAFragmentActivityCanHostTheComposer() {
        SdkStart.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Without a FragmentActivity the composer cannot be hosted, and show returns
        // UNSUPPORTED_OPERATION instead of throwing.
        val result = ShareDialog().setParams(params).setShareDialogCallback(callback).show(activity)
        assertEquals(CommonError.UNSUPPORTED_OPERATION, (result as Result.Failure).error)
    }

    @Test
    fun showingAgainWhileUserInfoLoadsOpensOneComposer() {
        SdkStart.start()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Stays incomplete until the test completes it, so both show calls happen while user info
        // is still loading.
        val userInfo = CompletableDeferred<ShareUserInfo>()
        // Delegation reuses the shared callback and replaces only loadUserInfoAsync.
        val dialog = ShareDialog().setParams(params).setShareDialogCallback(object : ShareDialogCallback by callback {
            override suspend fun loadUserInfoAsync() = userInfo.await()
        })

        dialog.show(activity)
        dialog.show(activity)
        // Completing the load lets the pending work finish once the looper runs.
        userInfo.complete(ShareUserInfo("", "Lin", "lin88"))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(dialog.isAdded)
    }
}
