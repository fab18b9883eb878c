/*
 * Carries the identifiers and options for one purchase request and can cross process or component
 * boundaries as a Parcelable. Instances are immutable and made only through Builder, which takes
 * the item and event ids in its constructors and fills in the rest. build normalizes the region,
 * and newBuilder copies an instance back into a Builder for edits. writeToParcel and Creator must
 * read and write fields in the same order.
 */
package com.ixtefen.sdk.android.payment.model

import android.os.Parcel
import android.os.Parcelable

import com.ixtefen.sdk.android.utils.LocaleUtils

import java.util.Locale

/**
 * Data class which contains info for purchase
 * @property serverId server id
 * @property roleId character id
 * @property locale user locale
 * @property isOfferPersonalized true if is personalized, else false
 * @property itemId item id
 * @property eventId event id
 * @property region default locale.country
 * @property topupLimit topup limit
 * @property gameData game data
 */
class PurchaseRequestParams private constructor(
    val serverId: Long,
    val roleId: Long,
    val locale: Locale,
    val isOfferPersonalized: Boolean,
    val itemId: String,
    val eventId: String,
    val region: String,
    val eventTxnId: String,
    val topupLimit: Int?,
    val gameData: String?
) : Parcelable {
    fun newBuilder(): Builder = Builder(this)

    /**
     * Overwrites six fields from the PaymentInfoRequestParams. itemId, eventId, eventTxnId and
     * gameData keep this instance's values.
     */
    fun newBuilder(params: PaymentInfoRequestParams): Builder =
        newBuilder().apply {
            serverId = params.serverId
            roleId = params.roleId
            locale = params.locale
            isOfferPersonalized = params.isOfferPersonalized
            topupLimit = params.topupLimit
            region = params.region
        }

    /**
     * This write order must exactly match the argument order in Creator.createFromParcel.
     * Reordering either side makes every later field read the wrong bytes.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeLong(serverId)
            writeLong(roleId)
            // Locale is written as Serializable and cast back to Locale on read.
            writeSerializable(locale)
            // Stored as 1 or 0, and the reader treats any non-zero value as true.
            writeInt(if (isOfferPersonalized) 1 else 0)
            writeString(itemId)
            writeString(eventId)
            writeString(region)
            writeString(eventTxnId)
            // presence flag followed by the value
            if (topupLimit == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(topupLimit)
            }
            // gameData may be null. Unlike the other strings, it is read back without orEmpty, so
            // null survives the round trip.
            writeString(gameData)
        }
    }

    override fun describeContents(): Int = 0

    class Builder {
        var serverId = 0L
        var roleId = 0L
        /**
         * Captured when the builder is created, and used later by build to uppercase the region.
         */
        var locale = LocaleUtils.locale
        var isOfferPersonalized = false
        var itemId: String
        var eventId: String
        var eventTxnId = ""
            /**
             * Only code in this module can set it. Builder(params) carries it over so that edits
             * keep the transaction id.
             */
            internal set
        /**
         * An empty region is replaced at build time by the country of LocaleUtils.locale, then
         * uppercased with this builder's locale. For example, "us" becomes "US".
         */
        var region = ""
        var topupLimit: Int? = null
        var gameData: String? = null

        constructor(denomination: Denomination) : this(denomination.itemId, denomination.eventId)

        /**
         * The event id defaults to an empty string.
         */
        constructor(itemId: String) : this(itemId, "")

        constructor(itemId: String, eventId: String) {
            this.itemId = itemId
            this.eventId = eventId
        }

        constructor(params: PurchaseRequestParams) : this(params.itemId, params.eventId) {
            serverId = params.serverId
            roleId = params.roleId
            locale = params.locale
            isOfferPersonalized = params.isOfferPersonalized
            eventTxnId = params.eventTxnId
            region = params.region
            topupLimit = params.topupLimit
            gameData = params.gameData
        }

        /**
         * Function to get custom purchase request params
         * @return purchase request params
         */
        fun build(): PurchaseRequestParams = PurchaseRequestParams(
            serverId,
            roleId,
            locale,
            isOfferPersonalized,
            itemId,
            eventId,
            region
                .ifEmpty { LocaleUtils.locale.country }
                .uppercase(locale),
            eventTxnId,
            topupLimit,
            gameData
        )
    }

    class Creator : Parcelable.Creator<PurchaseRequestParams> {
        /**
         * Kotlin evaluates arguments left to right, which keeps the reads in write order. Null
         * strings become empty for the four id fields. For topupLimit, a 0 flag gives null, and
         * otherwise the next int is read.
         */
        override fun createFromParcel(parcel: Parcel): PurchaseRequestParams = PurchaseRequestParams(
            parcel.readLong(),
            parcel.readLong(),
            parcel.readSerializable() as Locale,
            parcel.readInt() != 0,
            parcel.readString().orEmpty(),
            parcel.readString().orEmpty(),
            parcel.readString().orEmpty(),
            parcel.readString().orEmpty(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<PurchaseRequestParams>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PurchaseRequestParams> = Creator()
    }
}
