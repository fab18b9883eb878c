package com.ixtefen.sdk.android.payment.model

import com.android.billingclient.api.a0_2

/**
 * Picks the pricing phase with the smallest d(); minBy throws if the phase list is empty.
 */
internal fun a0_2.e_2.getMinPricingPhase(): a0_2.c_2 =
    this.e().a().minBy { it.d() }
