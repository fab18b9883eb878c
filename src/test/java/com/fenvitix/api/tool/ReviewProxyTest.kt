/*
 * Checks that ReviewProxy passes review requests to the review API and reports each task's outcome
 * through its static helpers. One test uses the device's own review manager, which fails because
 * there is no Play Store, and checks that both listener kinds hear that failure. The other uses
 * the library's FakeReviewManager, whose request succeeds, and passes its result on to
 * launchReviewFlow.
 */
package com.fenvitix.api.tool

import android.app.Activity
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.model.ReviewErrorCode
import com.google.android.play.core.review.testing.FakeReviewManager
import com.ixtefen.sdk.android.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReviewProxyTest {
    /**
     * A set-up activity serves both as the context for the manager and as the activity the flow
     * launches from.
     */
    private val game = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The game asks Play for a review; this device has no Play Store, and the game hears why. */
    @Test
    fun reviewRequestReachesPlayAndReportsItsFailure() {
        val task = ReviewProxy.requestReviewFlow(ReviewProxy.getReviewManager(game))
        val completed = mutableListOf<Any>()
        val failures = mutableListOf<Exception>()
        ReviewProxy.addOnCompleteListener(task) { completed += it }
        ReviewProxy.addOnFailureListener(task) { failures += it }
        // Waits until both the complete listener and the failure listener have been called before
        // asserting.
        awaitMain { completed.isNotEmpty() && failures.isNotEmpty() }

        // The complete listener receives the task itself, and the failure listener receives the
        // same exception object that getException returns.
        assertSame(task, completed.single())
        assertFalse(ReviewProxy.isSuccessful(task))
        assertEquals(ReviewErrorCode.PLAY_STORE_NOT_FOUND, (ReviewProxy.getException(task) as ReviewException).errorCode)
        assertSame(failures.single(), ReviewProxy.getException(task))
    }

    /** With a review manager that grants a review (Play's own test manager), the flow is launched. */
    @Test
    fun aGrantedReviewIsLaunched() {
        val manager = FakeReviewManager(game)
        val request = ReviewProxy.requestReviewFlow(manager)
        assertTrue(ReviewProxy.isSuccessful(request))
        // getResult of the granted request is the review info that the launch takes.
        val launched = ReviewProxy.launchReviewFlow(manager, game, ReviewProxy.getResult(request))
        val done = mutableListOf<Any?>()
        ReviewProxy.addOnSuccessListener(launched) { done += it }
        awaitMain { done.isNotEmpty() }
        assertTrue(ReviewProxy.isSuccessful(launched))
    }
}
