/*
 * Both functions look for the channel whose channelId equals MetaDataProvider.paymentPlatformId as
 * a string. One returns that channel in a list with rebate items removed, and the other wraps it
 * in a Result.
 */
package com.ixtefen.sdk.android.payment.ext

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.payment.PaymentError
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.utils.MetaDataProvider

internal fun List<PaymentChannel>.filterOutRebateItems(): List<PaymentChannel> {
    return this.find { it.channelId == MetaDataProvider.paymentPlatformId.toString() }
        ?.let { listOf(it.copy(denominations = it.items.filterNot { it.rebateCardId != 0L })) }
        .orEmpty()
}

internal fun List<PaymentChannel>.pickPaymentChannelByPlatformId(): Result<PaymentChannel> {
    return (find { it.channelId == MetaDataProvider.paymentPlatformId.toString() }?.let { Result.Success(it) }
        ?: Result.Failure(PaymentError.Platform.PAYMENT_CHANNEL_NOT_FOUND))
}
