package com.ixtefen.sdk.android.payment.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * Data class which contains pricing event info
 * @property denomination a list of denomination
 * @property events a list of events
 * @property localizeResult an [LocalizeResult] enum
 */
@JacocoExcludeGenerated
data class PricingEventInfo(
    val denomination: List<Denomination>,
    val events: List<PricingEvent>,
    val localizeResult: LocalizeResult = LocalizeResult.NOT_SPECIFIED
)
