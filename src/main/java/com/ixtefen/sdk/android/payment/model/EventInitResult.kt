/*
 * Exposes only the event transaction id taken from an event init response.
 */
package com.ixtefen.sdk.android.payment.model

import com.ixtefen.sdk.android.payment.api.response.EventInitResponse

class EventInitResult internal constructor(response: EventInitResponse) {
    val eventTransactionId: String = response.eventTransactionId
}
