/*
 * Holds the Android package names that AppManager checks for each platform. Where a platform has
 * two, such as WhatsApp and WhatsApp Business, AppManager returns the first one in its array order
 * that is installed.
 */
package com.ixtefen.sdk.android.app

internal object PackageConstants {
    const val WHATSAPP = "com.whatsapp"
    const val WHATSAPP_BUSINESS = "com.whatsapp.w4b"
    const val FACEBOOK = "com.facebook.katana"
    const val FACEBOOK_LITE = "com.facebook.lite"
    const val LINE = "jp.naver.line.android"
    const val VK = "com.vkontakte.android"
    const val TWITTER = "com.twitter.android"
    const val INSTAGRAM = "com.instagram.android"
    const val TELEGRAM = "org.telegram.messenger"
    const val TIKTOK_TRILL = "com.ss.android.ugc.trill"
    const val TIKTOK_MUSICALLY = "com.zhiliaoapp.musically"
}
