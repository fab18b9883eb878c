/*
 * Checks that after SDK start an exception passed to ExceptionReporter produces a Sentry event,
 * and that the beforeSend callback the SDK installs tags events with the app id and adds an
 * environment breadcrumb.
 */
package com.ixtefen.sdk.android.analytics.sentry

import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.log.ExceptionReporter
import io.sentry.Hint
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.protocol.SentryId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SentryInitializerTest {

    @Test
    fun reportedExceptionsGoToSentryWithTheAppTags() {
        SdkStart.start()

        ExceptionReporter.e(IllegalStateException("boom"))

        assertNotEquals(SentryId.EMPTY_ID, Sentry.getLastEventId())
        // A blank event is run through the configured beforeSend to see exactly what the SDK adds.
        val event = Sentry.getCurrentScopes().options.beforeSend!!.execute(SentryEvent(), Hint())!!
        assertEquals("100067", event.getTag("appID"))
        assertEquals("msdk: Env: PRODUCTION", event.breadcrumbs!!.last().let { "${it.category}: ${it.message}" })
    }
}
