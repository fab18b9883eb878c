/*
 * Gson body of an events reply, carrying a version string and a list of events, with error
 * handling inherited from HandleErrorResponse. Each event has an id, type, region, a start and end
 * time and a list of per-item configs. A config may hold an ExtraInfo, which can be serialized
 * back to JSON.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.toJsonOrElse
import com.ixtefen.sdk.android.gson.GsonFactory
import com.ixtefen.sdk.android.login.model.HandleErrorResponse
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class LessIsMoreEventsResponse : HandleErrorResponse() {

    @SerializedName("version")
    val version: String = ""

    @SerializedName("events")
    val events: List<Event> = emptyList()

    @JacocoExcludeGenerated
    class Event {

        @SerializedName("id")
        var id: Long = 0
            private set

        @SerializedName("type")
        val type: String = ""

        @SerializedName("region")
        val region: String = ""

        // start_time and end_time are kept as the raw Long values from the JSON, with no unit
        // conversion here.
        @SerializedName("start_time")
        var startTime: Long = 0
            private set

        @SerializedName("end_time")
        var endTime: Long = 0
            private set

        // The JSON key configs maps to config, which stays empty when the key is absent.
        @SerializedName("configs")
        val config: List<Config> = emptyList()

        class Config {
            @SerializedName("extra_info")
            var extraInfo: ExtraInfo? = null
                private set

            @SerializedName("item_id")
            var itemId: Long = 0
                private set

            // Price is held as a Double and stays 0.0 when the key is absent.
            @SerializedName("price")
            var price: Double = 0.0
                private set

            @SerializedName("rebate_id")
            var rebateId: Long = 0
                private set
        }

        class ExtraInfo {
            @SerializedName("diamond_num")
            var diamondNum: Int = 0
                private set

            @SerializedName("price_tier")
            var priceTier: Int = 0
                private set

            @SerializedName("tier_diamond_min")
            var tierDiamondMin: Int = 0
                private set

            companion object {
                /**
                 * Because this is a member extension of the companion, code outside ExtraInfo must
                 * import it from ExtraInfo.Companion to call it. It serializes with the shared
                 * GsonFactory.gson and passes "{}" as the fallback to toJsonOrElse.
                 */
                fun ExtraInfo?.toJsonString(): String {
                    return GsonFactory.gson.toJsonOrElse(this, "{}")
                }
            }
        }
    }
}
