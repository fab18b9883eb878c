/*
 * Checks the coroutine extension that starts an activity for a result and suspends until that
 * result comes back. Each test builds a ComponentActivity and launches the call on
 * Dispatchers.Main.immediate. It feeds results through the activity's Robolectric shadow, then
 * pumps the main looper with awaitMain until the coroutines finish. One test shows that two
 * pending requests from one activity are each matched to their own intent. The other shows that an
 * intent nothing resolves fails at once and is never started.
 */
package com.ixtefen.sdk.android.exts

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.model.CommonError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityExtsTest {

    @Test
    fun twoActivitiesStartedForResultFromOneActivityEachGetTheirOwnResult() {
        SdkStart.start()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val results = arrayOfNulls<Result<String>>(2)
        val view = Intent(Intent.ACTION_VIEW)
        val send = Intent(Intent.ACTION_SEND)
        // Without this resolve info the package manager finds no handler for either intent, so
        // neither would be started.
        shadowOf(activity.packageManager).addResolveInfoForIntent(view, android.content.pm.ResolveInfo())
        shadowOf(activity.packageManager).addResolveInfoForIntent(send, android.content.pm.ResolveInfo())

        GlobalScope.launch(Dispatchers.Main.immediate) { results[0] = activity.startActivityWithResult(view) }
        GlobalScope.launch(Dispatchers.Main.immediate) { results[1] = activity.startActivityWithResult(send) }
        val started = listOf(shadowOf(activity).nextStartedActivityForResult, shadowOf(activity).nextStartedActivityForResult)
        // Results arrive in reverse launch order. Matching them by arrival instead of by request
        // would give the cancel to the VIEW call and fail the asserts below.
        shadowOf(activity).receiveResult(started.single { it.intent.action == Intent.ACTION_SEND }.intent, Activity.RESULT_CANCELED, null)
        shadowOf(activity).receiveResult(started.single { it.intent.action == Intent.ACTION_VIEW }.intent, Activity.RESULT_OK, null)
        awaitMain { results.all { it != null } }

        // RESULT_OK becomes Result.SUCCESS and RESULT_CANCELED becomes a USER_CANCELLED failure.
        assertEquals(Result.SUCCESS, results[0])
        assertEquals(Result.Failure(CommonError.USER_CANCELLED), results[1])
    }

    @Test
    fun anIntentNothingHandlesIsNotStarted() {
        SdkStart.start()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var result: Result<String>? = null

        GlobalScope.launch(Dispatchers.Main.immediate) { result = activity.startActivityWithResult(Intent("no.such.ACTION")) }
        awaitMain { result != null }

        assertEquals(-1000, result!!.getErrorInfo().code)
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
    }
}
