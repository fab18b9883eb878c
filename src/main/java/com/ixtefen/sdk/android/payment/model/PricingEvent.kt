package com.ixtefen.sdk.android.payment.model

import androidx.core.util.ObjectsCompat

import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse

/**
 * Data class which contains event info
 * @property id event id
 * @property type event type
 * @property startTime start time
 * @property endTime end time
 * @property availableTimes available times
 * @property totalTimes total times
 * @property status event status
 * @property items items list
 */
data class PricingEvent(
        val id: Int,
        val type: String,
        val startTime: Long,
        val endTime: Long,
        val availableTimes: Int,
        val totalTimes: Int,
        val status: Int,
        val items: IntArray
) {
    /**
     * Constructor with eventPricingResponse
     * @param event [EventPricingResponse.Event]
     */
    internal constructor(event: EventPricingResponse.Event) : this(
            event.id,
            event.type,
            event.startTime,
            event.endTime,
            event.availableTimes,
            event.totalTimes,
            event.status,
            event.items
    )

    /**
     * Overridden because IntArray uses identity equality by default, so the generated equals would
     * treat two events with equal item arrays as different.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (javaClass != other?.javaClass) {
            return false
        }

        other as PricingEvent
        if (id != other.id) return false
        if (type != other.type) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (availableTimes != other.availableTimes) return false
        if (totalTimes != other.totalTimes) return false
        if (status != other.status) return false
        // Compares the arrays element by element, in order.
        if (!items.contentEquals(other.items)) return false
        return true
    }

    /**
     * Hashes items by content so events that are equal under equals also share a hash code.
     */
    override fun hashCode(): Int {
        return ObjectsCompat.hash(id, type, startTime, endTime, availableTimes, totalTimes, status) * 31 +
                items.contentHashCode()
    }
}
