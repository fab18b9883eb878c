/*
 * Reports build and device facts: whether the host app is marked debuggable, and the device's API
 * level compared against fixed Android release thresholds. Every value is read live from the
 * platform on each access, so nothing is cached and the version checks need no setup.
 */
package com.ixtefen.sdk.android

import android.content.pm.ApplicationInfo
import android.os.Build

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
object BuildEnv {

    // Reads the installed app's debuggable manifest flag. It needs MSDK.application to be set,
    // so reading it before MSDKInitializer.create throws.
    val isDebuggable: Boolean
        get() = (MSDK.application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    @JacocoExcludeGenerated
    object Version {
        const val ANDROID_5 = 21
        const val ANDROID_6 = 23
        const val ANDROID_8 = 26
        const val ANDROID_9 = 28
        const val ANDROID_10 = 29
        const val ANDROID_11 = 30
        const val ANDROID_12 = 31
        const val ANDROID_13 = 33

        /**
         * Read from Build.VERSION.SDK_INT on every call, and each isAndroid check below compares
         * it with one of the constants above; for example, API 30 makes isAndroid11orAbove true
         * and isAndroid12orAbove false.
         */
        val sdkInt: Int
            get() = Build.VERSION.SDK_INT

        val releaseName: String get() = Build.VERSION.RELEASE

        fun isAndroid5Above(): Boolean = sdkInt > ANDROID_5
        fun isAndroid6orAbove(): Boolean = sdkInt >= ANDROID_6
        fun isAndroid8orAbove(): Boolean = sdkInt >= ANDROID_8
        fun isAndroid9orAbove(): Boolean = sdkInt >= ANDROID_9
        fun isAndroid10orAbove(): Boolean = sdkInt >= ANDROID_10
        fun isAndroid11orAbove(): Boolean = sdkInt >= ANDROID_11
        fun isAndroid12orAbove(): Boolean = sdkInt >= ANDROID_12
        fun isAndroid13orAbove(): Boolean = sdkInt >= ANDROID_13
    }
}
