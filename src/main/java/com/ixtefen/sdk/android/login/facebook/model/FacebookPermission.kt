/*
 * Lists the Facebook permissions a login may request, each paired with its permission identifier
 * string.
 */
package com.ixtefen.sdk.android.login.facebook.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 *
 * @property value Permission identifier
 */
@JacocoExcludeGenerated
enum class FacebookPermission(val value: String) {
    PROFILE("public_profile"),
    EMAIL("email"),
    FRIENDS("user_friends")
}
