package com.ixtefen.sdk.android

import android.content.pm.ApplicationInfo
import android.os.Build

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
object BuildEnv {

    fun isDebuggable(): Boolean {
        // Reads the installed app's debuggable manifest flag. It needs MSDK.application to be set,
        // so calling it before MSDKInitializer.create throws.
        return (MSDK.application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    @JacocoExcludeGenerated
    object Version {
        /**
         * These are API levels compared with Build.VERSION.SDK_INT. For example, on API 30
         * isAndroid11orAbove() is true and isAndroid12orAbove() is false.
         */
        const val ANDROID_5 = 21
        const val ANDROID_6 = 23
        const val ANDROID_8 = 26
        const val ANDROID_9 = 28
        const val ANDROID_10 = 29
        const val ANDROID_11 = 30
        const val ANDROID_12 = 31
        const val ANDROID_13 = 33

        fun getSdkInt(): Int {
            return Build.VERSION.SDK_INT
        }

        val releaseName: String get() = Build.VERSION.RELEASE

        fun isAndroid5Above(): Boolean = getSdkInt() > ANDROID_5
        fun isAndroid6orAbove(): Boolean = getSdkInt() >= ANDROID_6
        fun isAndroid8orAbove(): Boolean = getSdkInt() >= ANDROID_8
        fun isAndroid9orAbove(): Boolean = getSdkInt() >= ANDROID_9
        fun isAndroid10orAbove(): Boolean = getSdkInt() >= ANDROID_10
        fun isAndroid11orAbove(): Boolean = getSdkInt() >= ANDROID_11
        fun isAndroid12orAbove(): Boolean = getSdkInt() >= ANDROID_12
        fun isAndroid13orAbove(): Boolean = getSdkInt() >= ANDROID_13
    }
}
