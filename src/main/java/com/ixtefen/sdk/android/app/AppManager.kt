package com.ixtefen.sdk.android.app

import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.utils.PackageManagerUtils

/**
 * Manage registered app and queries for app installation.
 */
object AppManager {
    /**
     * Return the package name of the installed app specified by [appType],
     * or an empty string if none is installed.
     */
    fun getInstalledPackageName(appType: Int): String {
        // Array order sets preference: the first installed package wins. For example, for 3 with
        // both Facebook apps present, the main app is returned. Unknown types give an empty array
        // and so "".
        val packageNames = when (appType) {
            PlatformType.WHATSAPP -> arrayOf(PackageConstants.WHATSAPP, PackageConstants.WHATSAPP_BUSINESS)
            PlatformType.FACEBOOK -> arrayOf(PackageConstants.FACEBOOK, PackageConstants.FACEBOOK_LITE)
            PlatformType.LINE -> arrayOf(PackageConstants.LINE)
            PlatformType.VK -> arrayOf(PackageConstants.VK)
            PlatformType.TWITTER -> arrayOf(PackageConstants.TWITTER)
            PlatformType.TELEGRAM -> arrayOf(PackageConstants.TELEGRAM)
            PlatformType.INSTAGRAM -> arrayOf(PackageConstants.INSTAGRAM)
            PlatformType.TIKTOK -> arrayOf(PackageConstants.TIKTOK_TRILL, PackageConstants.TIKTOK_MUSICALLY)
            else -> emptyArray()
        }

        val packageName = packageNames.find { PackageManagerUtils.isPackageInstalled(it) }
        // If nothing is installed, find gives null and the result is "".
        return if (packageName.isNullOrEmpty()) "" else packageName
    }

    /**
     * Return the app version for app specified by [appType].
     */
    fun getInstalledVersion(appType: Int): String {
        val packageName = getInstalledPackageName(appType)
        // An empty name means not installed, so the result is "" for the version and 0 for the
        // code.
        return if (packageName.isNotEmpty()) {
            PackageManagerUtils.getPackageVersion(packageName)
        } else ""
    }

    /**
     * Return the app version code for app specified by [appType].
     */
    fun getInstalledVersionCode(appType: Int): Long {
        val packageName = getInstalledPackageName(appType)
        return if (packageName.isNotEmpty()) {
            PackageManagerUtils.getPackageVersionCode(packageName)
        } else 0
    }

    /**
     * Return `true` if app specified by [appType] is installed, `false` otherwise.
     */
    fun isInstalled(appType: Int): Boolean {
        // Each call queries the package manager again; nothing is cached.
        return getInstalledPackageName(appType).isNotEmpty()
    }
}
