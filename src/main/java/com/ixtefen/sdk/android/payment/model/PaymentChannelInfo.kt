/*
 * Groups the request parameters with the resulting payment channels and a localization result as
 * one value.
 */
package com.ixtefen.sdk.android.payment.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
data class PaymentChannelInfo(
    val requestParams: PaymentInfoRequestParams,
    val channels: List<PaymentChannel>,
    val localizeResult: LocalizeResult,
)
