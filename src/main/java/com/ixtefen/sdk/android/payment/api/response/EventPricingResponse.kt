/*
 * Gson body of an event pricing reply: a legacy result code and a list of raw events, which
 * callers read as PricingEvent objects through pricingEvents.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.LegacyResponseCode
import com.ixtefen.sdk.android.payment.model.PricingEvent
import com.google.gson.annotations.SerializedName

internal class EventPricingResponse : PricingResponse() {

    @LegacyResponseCode
    @SerializedName("result")
    val code: Int = -1000

    @SerializedName("events")
    val events: List<Event> = emptyList()

    /**
     * Recomputed on every read, so each access builds new PricingEvent wrappers from events.
     */
    val pricingEvents: List<PricingEvent>
        get() = events.map { PricingEvent(it) }

    @JacocoExcludeGenerated
    class Event {
        @SerializedName("id")
        val id: Int = -1

        @SerializedName("type")
        val type: String = ""

        /**
         * Read as a JSON array of integers; it stays an empty array when items is absent.
         */
        @SerializedName("items")
        val items: IntArray = intArrayOf()

        @SerializedName("start_time")
        var startTime: Long = 0

            private set

        @SerializedName("end_time")
        var endTime: Long = 0
            private set

        @SerializedName("status")
        var status: Int = 0
            private set

        @SerializedName("total_times")
        var totalTimes: Int = 0
            private set

        @SerializedName("available_times")
        var availableTimes: Int = 0
            private set
    }
}
