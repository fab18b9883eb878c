/*
 * Selects which web email login page to request; the value is sent as the content parameter.
 */
package com.ixtefen.sdk.android.login.garena.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 *
 * @property value Web login page
 */
@JacocoExcludeGenerated
@Suppress("unused")
enum class EmailLoginWebTitle(val value: String) {
    LOGIN("login"),
    CONNECT("connect")
}
