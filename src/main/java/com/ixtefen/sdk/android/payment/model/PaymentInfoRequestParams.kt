/*
 * Carries the parameters of a payment info request and lets them be passed as a Parcelable.
 * Callers fill the mutable Builder and call build, which turns the rebateId setting into a rebate
 * ID list and two flags and normalizes the region. The constructor is private, so build and
 * createFromParcel are the only ways to get an instance. writeToParcel and createFromParcel must
 * handle the fields in exactly the same order.
 */
package com.ixtefen.sdk.android.payment.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.utils.LocaleUtils
import java.util.Locale

class PaymentInfoRequestParams private constructor(
    val serverId: Long,
    val roleId: Long,
    val locale: Locale,
    val localizeProductPrice: Boolean,
    val itemIds: List<String>,
    val appItemIds: List<String>,
    val rebateIds: List<String>,
    val region: String,
    val isOfferPersonalized: Boolean,
    val topupLimit: Int?,
    val filterNonRebateOptions: Boolean,
    val requireRebateCardsInfo: Boolean,
) : Parcelable {
    class Builder {
        var serverId: Long = 0
        var roleId: Long = 0
        var locale: Locale = LocaleUtils.locale
        var localizeProductPrice = false
        var itemIds: List<String> = emptyList()
        var appItemIds: List<String> = emptyList()
        /**
         * A value of 0 sets filterNonRebateOptions and -1 sets requireRebateCardsInfo; any other
         * value is used as a rebate ID when rebateIds is empty.
         */
        var rebateId: Long = 0
        var rebateIds: List<String> = emptyList()
        var region: String = ""
        var isOfferPersonalized = false
        var topupLimit: Int? = null

        fun build(): PaymentInfoRequestParams {
            // Example: with rebateIds empty and rebateId 42 the list becomes ["42"], while with
            // rebateId 0 or -1 an empty list stays empty.
            val rebateIds = if (rebateIds.isEmpty() && rebateId != 0L && rebateId != -1L) {
                // Fall back to the single rebateId when no rebateIds are given.
                listOf(rebateId.toString())
            } else {
                rebateIds
            }
            // The two flags below depend only on rebateId and not on rebateIds, so the default
            // rebateId of 0 sets filterNonRebateOptions even when rebateIds were given.
            return PaymentInfoRequestParams(
                serverId = serverId,
                roleId = roleId,
                locale = locale,
                localizeProductPrice = localizeProductPrice,
                itemIds = itemIds,
                appItemIds = appItemIds,
                rebateIds = rebateIds,
                region = region.ifEmpty {
                    LocaleUtils.locale.country
                }.uppercase(locale),
                isOfferPersonalized = isOfferPersonalized,
                topupLimit = topupLimit,
                filterNonRebateOptions = rebateId == 0L,
                requireRebateCardsInfo = rebateId == -1L,
            )
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeLong(serverId)
            writeLong(roleId)
            // Locale is written as a Serializable and cast back to Locale on read.
            writeSerializable(locale)
            writeInt(if (localizeProductPrice) 1 else 0)
            writeStringList(itemIds)
            writeStringList(appItemIds)
            writeStringList(rebateIds)
            writeString(region)
            writeInt(if (isOfferPersonalized) 1 else 0)
            // A presence marker precedes the optional top-up limit.
            if (topupLimit == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(topupLimit)
            }
            writeInt(if (filterNonRebateOptions) 1 else 0)
            writeInt(if (requireRebateCardsInfo) 1 else 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<PaymentInfoRequestParams> {
        override fun createFromParcel(parcel: Parcel): PaymentInfoRequestParams {
            // Reads the fields in the same order and with the same types as writeToParcel;
            // reordering either side would shift every later value.
            return PaymentInfoRequestParams(
                serverId = parcel.readLong(),
                roleId = parcel.readLong(),
                locale = parcel.readSerializable() as Locale,
                localizeProductPrice = parcel.readInt() != 0,
                itemIds = parcel.createStringArrayList()!!,
                appItemIds = parcel.createStringArrayList()!!,
                rebateIds = parcel.createStringArrayList()!!,
                region = parcel.readString()!!,
                isOfferPersonalized = parcel.readInt() != 0,
                topupLimit = if (parcel.readInt() == 0) null else parcel.readInt(),
                filterNonRebateOptions = parcel.readInt() != 0,
                requireRebateCardsInfo = parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<PaymentInfoRequestParams?> {
            return arrayOfNulls(size)
        }
    }
}
