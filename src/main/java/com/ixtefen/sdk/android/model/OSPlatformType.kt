/*
 * Integer codes that identify the iOS and Android platforms.
 */
package com.ixtefen.sdk.android.model

object OSPlatformType {
    const val IOS = 1
    const val ANDROID = 2
}
