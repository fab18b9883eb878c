/*
 * Gson body of an event init reply, which adds the event transaction id to the base result code;
 * the id is empty when absent.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class EventInitResponse : PaymentBaseResponse() {
    @SerializedName("event_txn_id")
    val eventTransactionId: String = ""
}
