/*
 * Converts server app items into the SDK's AppItem model one for one, in list order, copying the
 * id and the info's name, description and icon.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.payment.model.AppItem

internal fun List<PricingResponse.PaymentAppItem>.toAppItems(): List<AppItem> {
    return map {
        val item = it
        val info = item.info
        AppItem(
            id = item.id,
            info = AppItem.Info(
                name = info.name,
                desc = info.desc,
                icon = info.icon
            )
        )
    }
}
