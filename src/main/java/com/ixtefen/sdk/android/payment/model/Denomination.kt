/*
 * Describes one purchasable denomination (points, price, promo figures and optional subscription
 * terms) and moves it across Android Parcels. The copy method swaps selected pricing fields and
 * marks the copy localized whenever a price is supplied. writeToParcel and
 * Creator.createFromParcel must keep the same field order. The nested Subscription is written
 * inline after an int presence flag. A Subscription can also be built from pricing response data;
 * when that data lacks subscription info, the status is NONE and the timestamps are 0.
 */
package com.ixtefen.sdk.android.payment.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.payment.api.response.PricingResponse

@JacocoExcludeGenerated
class Denomination(
    val name: String,
    val itemId: String,
    val appPoints: Int,
    val iconUrl: String,
    val price: String,
    val isPromo: Boolean,
    val promoPoints: Int,
    val oneTimePromoPoints: Int,
    val rebateCardId: Long,
    val appItemId: Long,
    val pointName: String,
    val subscription: Subscription? = null,
    val priceCode: String = "",
    val eventId: String = "",
    val microPrice: Long = MICRO_PRICE_DEFAULT_VALUE,
    val localized: Boolean = false,
) : Parcelable {

    /** Returns a copy with the given values replaced; passing a price marks the copy as localized. */
    @JvmOverloads
    fun copy(
        name: String? = null,
        price: String? = null,
        priceCode: String? = null,
        eventId: String? = null,
        microPrice: Long? = null,
    ): Denomination {
        // A null argument means keep the current value, so copy cannot clear a field. For example,
        // copy(price = "1.99") yields localized = true, while copy(name = "x") keeps this
        // instance's localized flag.
        return Denomination(
            name ?: this.name,
            itemId,
            appPoints,
            iconUrl,
            price ?: this.price,
            isPromo,
            promoPoints,
            oneTimePromoPoints,
            rebateCardId,
            appItemId,
            pointName,
            subscription,
            priceCode ?: this.priceCode,
            eventId ?: this.eventId,
            microPrice ?: this.microPrice,
            if (price != null) true else localized
        )
    }

    data class Subscription(
        val period: Int,
        val status: Status,
        val lastPaymentTime: Long,
        val introPrice: String,
        val introCurrencyAmount: Double,
        val introCycle: Int,
        val onHoldSince: Long,
        val gracePeriodExpiryTime: Long
    ) : Parcelable {
        /**
         * Each constant carries an int code, and of() looks constants up by that code.
         */
        enum class Status(val value: Int) {
            NONE(-1),
            ACTIVE(0),
            EXPIRED(1),
            CANCELLED(2),
            REVOKED(3),
            TRANSFERRED(4),
            SCHEDULED(5);

            companion object {
                /**
                 * Any code that matches no constant, or a null code, falls back to NONE; for
                 * example, of(7) and of(null) both return NONE.
                 */
                fun of(integer: Int?): Status =
                    values().find { it.value == integer } ?: NONE
            }
        }

        /**
         * When info is null, the status resolves to NONE and lastPaymentTime, onHoldSince and
         * gracePeriodExpiryTime all become 0. The period and intro pricing always come from sub.
         */
        internal constructor(sub: PricingResponse.Channel.Sub, info: PricingResponse.SubscriptionInfo?) : this(
            sub.period,
            Status.of(info?.status),
            info?.lastPaymentTime ?: 0L,
            sub.introPrice,
            sub.introCurrencyAmount,
            sub.introCycle,
            info?.onHoldSince ?: 0L,
            info?.gracePeriodExpire ?: 0L,
        ) {}

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(period)
            // The status is stored by constant name and restored with Status.valueOf, so a name
            // not present in the enum makes reading throw.
            dest.writeString(status.name)
            dest.writeLong(lastPaymentTime)
            dest.writeString(introPrice)
            dest.writeDouble(introCurrencyAmount)
            dest.writeInt(introCycle)
            dest.writeLong(onHoldSince)
            dest.writeLong(gracePeriodExpiryTime)
        }

        class Creator : Parcelable.Creator<Subscription> {
            override fun createFromParcel(parcel: Parcel): Subscription {
                // Reads the eight values in exactly the order writeToParcel wrote them; reordering
                // either side corrupts every later field.
                return Subscription(
                    parcel.readInt(),
                    Status.valueOf(parcel.readString()!!),
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readDouble(),
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<Subscription?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Subscription> = Creator()
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(itemId)
        dest.writeInt(appPoints)
        dest.writeString(iconUrl)
        dest.writeString(price)
        // Booleans are stored as ints, 1 for true and 0 for false, and read back as nonzero for
        // true.
        dest.writeInt(if (isPromo) 1 else 0)
        dest.writeInt(promoPoints)
        dest.writeInt(oneTimePromoPoints)
        dest.writeLong(rebateCardId)
        dest.writeLong(appItemId)
        dest.writeString(pointName)
        // The flag (0 absent, 1 present) tells the reader whether the Subscription fields follow
        // inline.
        subscription.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                it.writeToParcel(dest, flags)
            }
        }
        dest.writeString(priceCode)
        dest.writeString(eventId)
        dest.writeLong(microPrice)
        dest.writeInt(if (localized) 1 else 0)
    }

    class Creator : Parcelable.Creator<Denomination> {
        override fun createFromParcel(parcel: Parcel): Denomination {
            // Mirrors writeToParcel field by field. A presence flag of 0 yields a null
            // subscription; any other value delegates to Subscription.CREATOR, which continues
            // reading from the same position.
            return Denomination(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else Subscription.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Denomination?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Sentinel used when no micro price is supplied.
         */
        const val MICRO_PRICE_DEFAULT_VALUE = -1L
        /**
         * Count of micro units in one whole price unit.
         */
        const val MICRO_PRICE_UNIT = 1_000_000

        @JvmField
        val CREATOR: Parcelable.Creator<Denomination> = Creator()
    }

    /**
     * True exactly when subscription terms are attached.
     */
    val isSubscription: Boolean
        get() = subscription != null
}
