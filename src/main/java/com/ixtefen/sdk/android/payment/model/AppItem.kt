/*
 * Plain holder for an app item's id and its name, description and icon strings.
 */
package com.ixtefen.sdk.android.payment.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class AppItem(
    val id: Long,
    val info: Info,
) {
    class Info(
        val name: String,
        val desc: String,
        val icon: String,
    )
}
