/*
 * Turns event response objects into read-only public models. The secondary constructors map each
 * response config to a Config in list order and flatten its extra info into a JSON string with
 * toJsonString. Both classes define equality and hash codes over every field, so events compare by
 * content. Config lists are equal only when they hold equal elements in the same order.
 */
package com.ixtefen.sdk.android.payment.model

import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse
import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse.Event.ExtraInfo.Companion.toJsonString

class LessIsMoreEvent private constructor(
    val id: Long,
    val type: String,
    val startTime: Long,
    val endTime: Long,
    val region: String,
    val config: List<Config>
) {
    class Config private constructor(
        val itemId: Long,
        val rebateId: Long,
        val price: Double,
        val extraInfo: String
    ) {
        /**
         * Stores extraInfo as a string, so equality compares the JSON text rather than a
         * structured object.
         */
        internal constructor(config: LessIsMoreEventsResponse.Event.Config) : this(
            config.itemId,
            config.rebateId,
            config.price,
            config.extraInfo.toJsonString()
        )

        /**
         * Two configs are equal when itemId, rebateId, price and extraInfo all match and both are
         * exactly Config.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Config

            if (itemId != other.itemId) return false
            if (rebateId != other.rebateId) return false
            if (price != other.price) return false
            if (extraInfo != other.extraInfo) return false

            return true
        }

        /**
         * Combines the same four fields that equals compares, keeping equal configs at equal
         * hashes.
         */
        override fun hashCode(): Int {
            var result = itemId.hashCode()
            result = 31 * result + rebateId.hashCode()
            result = 31 * result + price.hashCode()
            result = 31 * result + extraInfo.hashCode()
            return result
        }
    }

    internal constructor(event: LessIsMoreEventsResponse.Event) : this(
        event.id,
        event.type,
        event.startTime,
        event.endTime,
        event.region,
        event.config.map { Config(it) }
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LessIsMoreEvent

        if (id != other.id) return false
        if (type != other.type) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (region != other.region) return false
        // List equality compares elements pairwise with Config.equals and is sensitive to order.
        if (config != other.config) return false

        return true
    }

    /**
     * Uses the same six fields as equals, with the usual multiply-by-31 folding.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + region.hashCode()
        result = 31 * result + config.hashCode()
        return result
    }
}
