/*
 * Wraps the platform PackageManager for the host application held by MSDK.application: package,
 * application and component metadata, version and label, signing certificates, intent resolution
 * and component enabled state. Calls that take flags use the flag-object overload on Android 13
 * and above and the int overload below it. Lookups by name turn a NameNotFoundException into null,
 * which callers then see as null, an empty string or zero instead of an exception. The private
 * getPackageInfo feeds the version and signature methods, and getApplicationInfo feeds
 * metaDataBundle and isPackageInstalled. Nothing is cached, so every call queries the
 * PackageManager again.
 */
package com.ixtefen.sdk.android.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.content.pm.Signature
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle

import androidx.core.content.pm.PackageInfoCompat

import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.log.Logger

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

internal object PackageManagerUtils {
    /**
     * Returns null when the package is not installed or not visible to this app; flags default to
     * 0, so only basic fields such as versionName are filled.
     */
    private fun getPackageInfo(
        packageName: String,
        flags: Int = 0,
    ): PackageInfo? {
        return try {
            val packageManager = MSDK.application.packageManager
            // The int-flag overloads are deprecated from API 33, so the newer branch wraps the
            // same bits as a long in PackageInfoFlags.
            if (BuildEnv.Version.isAndroid13orAbove()) {
                packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(flags.toLong())
                )
            } else {
                packageManager.getPackageInfo(packageName, flags)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * Looks up an activity declared in the host app's own package by class name; GET_META_DATA by
     * default so metaData holds its manifest meta-data entries; null when no such activity is
     * declared.
     */
    fun getActivityInfo(
        activityName: String,
        flags: Int = PackageManager.GET_META_DATA
    ): ActivityInfo? {
        return try {
            val packageManager = MSDK.application.packageManager
            val componentName = ComponentName(MSDK.application.packageName, activityName)
            if (BuildEnv.Version.isAndroid13orAbove()) {
                packageManager.getActivityInfo(
                    componentName,
                    PackageManager.ComponentInfoFlags.of(flags.toLong())
                )
            } else {
                packageManager.getActivityInfo(componentName, flags)
            }

        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * The icon comes from the host app's own package; null only if that lookup fails.
     */
    fun getAppIcon(): Drawable? {
        val application = MSDK.application
        return try {
            application.packageManager.getApplicationIcon(application.packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * Reads the manifest label through the app's own ApplicationInfo from the Context, so no
     * package lookup and no NameNotFoundException handling are involved.
     */
    fun getAppName(): String {
        val application = MSDK.application
        val applicationInfo = application.applicationInfo
        return applicationInfo.loadLabel(application.packageManager).toString()
    }

    /**
     * Empty string when the version name is missing, as decided in getPackageVersion.
     */
    fun getAppVersion(): String {
        val packageName = MSDK.application.packageName
        return getPackageVersion(packageName)
    }

    fun getApplicationInfo(
        packageName: String,
        flags: Int = 0
    ): ApplicationInfo? {
        return try {
            val packageManager = MSDK.application.packageManager
            if (BuildEnv.Version.isAndroid13orAbove()) {
                packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.ApplicationInfoFlags.of(flags.toLong())
                )
            } else {
                packageManager.getApplicationInfo(packageName, flags)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * Re-read on every access and never null: both a failed lookup and a manifest with no
     * meta-data give an empty Bundle, so callers can read keys directly; changes to a returned
     * Bundle are not kept between calls.
     */
    val metaDataBundle: Bundle
        get() = getApplicationInfo(MSDK.application.packageName, PackageManager.GET_META_DATA)?.metaData
            ?: Bundle()

    fun getPackageVersion(packageName: String): String {
        val packageInfo = getPackageInfo(packageName)
        return packageInfo?.versionName ?: ""
    }

    /**
     * PackageInfoCompat.getLongVersionCode combines versionCodeMajor (high 32 bits) with
     * versionCode (low 32 bits), e.g. major 1 and code 5 give 4294967301; 0 when the package is
     * not found.
     */
    fun getPackageVersionCode(packageName: String): Long {
        val packageInfo = getPackageInfo(packageName)
        return packageInfo?.let { PackageInfoCompat.getLongVersionCode(it) } ?: 0
    }

    /**
     * Same lookup rule as getActivityInfo, for a content provider declared in the host app's
     * package.
     */
    fun getProviderInfo(
        providerName: String,
        flags: Int = PackageManager.GET_META_DATA
    ): ProviderInfo? {
        return try {
            val packageManager = MSDK.application.packageManager
            val componentName = ComponentName(MSDK.application.packageName, providerName)
            if (BuildEnv.Version.isAndroid13orAbove()) {
                packageManager.getProviderInfo(
                    componentName,
                    PackageManager.ComponentInfoFlags.of(flags.toLong())
                )
            } else {
                packageManager.getProviderInfo(componentName, flags)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * Same lookup rule as getActivityInfo, for a service declared in the host app's package.
     */
    fun getServiceInfo(
        serviceName: String,
        flags: Int = PackageManager.GET_META_DATA
    ): ServiceInfo? {
        return try {
            val packageManager = MSDK.application.packageManager
            val componentName = ComponentName(MSDK.application.packageName, serviceName)
            if (BuildEnv.Version.isAndroid13orAbove()) {
                packageManager.getServiceInfo(
                    componentName,
                    PackageManager.ComponentInfoFlags.of(flags.toLong())
                )
            } else {
                packageManager.getServiceInfo(componentName, flags)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * Returns the SHA-1 digest of the first certificate from getSignatures as uppercase hex byte
     * pairs joined by colons, or an empty string when there are no signatures or the digest fails.
     */
    fun getSignatureFingerprint(): String {
        return try {
            val signs = getSignatures(MSDK.application)
            if (signs.isNullOrEmpty()) return ""
            val cert = signs[0].toByteArray()
            val md = MessageDigest.getInstance("SHA1")
            val publicKey = md.digest(cert)
            val hexString = StringBuilder()
            for (i in publicKey.indices) {
                // Masking with 0xFF maps a negative byte into 0..255, e.g. byte -1 becomes 255 and
                // prints as ff rather than ffffffff.
                val appendString = Integer.toHexString(0xFF and publicKey[i].toInt())
                if (hexString.isNotEmpty()) hexString.append(":")
                // Pads single-digit values, so 0x0A prints as 0a; a 20-byte SHA-1 digest yields 20
                // pairs and 19 colons, 59 characters, uppercased to e.g. 0A:FF:...
                if (appendString.length == 1) hexString.append("0")
                hexString.append(appendString)
            }
            hexString.toString().uppercase(LocaleUtils.locale)
        } catch (e: NoSuchAlgorithmException) {
            Logger.w(e, false)
            ""
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.w(e, false)
            ""
        }
    }

    /**
     * The context only supplies the default package name; the lookup itself goes through
     * getPackageInfo and MSDK.application. Returns null when the package is not found or carries
     * no signing data.
     */
    fun getSignatures(
        context: Context,
        packageName: String = context.packageName
    ): Array<out Signature>? {
        // From Android 9 the certificates come from SigningInfo requested with
        // GET_SIGNING_CERTIFICATES; older versions read the deprecated signatures array requested
        // with GET_SIGNATURES.
        return if (BuildEnv.Version.isAndroid9orAbove()) {
            val packageInfo =
                getPackageInfo(packageName, flags = PackageManager.GET_SIGNING_CERTIFICATES)

            val signingInfo = packageInfo?.signingInfo
            // Even with one signer the history can hold several certificates when the key was
            // rotated, so the array length is not a signer count.
            if (signingInfo == null) {
                null
            } else if (signingInfo.hasMultipleSigners()) {
                // Multiple signers, use the array of signers
                signingInfo.apkContentsSigners
            } else {
                // Only one signer, use the history
                signingInfo.signingCertificateHistory
            }
        } else {
            val packageInfo =
                getPackageInfo(packageName, flags = PackageManager.GET_SIGNATURES)
            packageInfo?.signatures
        }
    }

    /**
     * True only if a matching activity belongs to the host app's own package; an intent handled
     * only by other apps gives false.
     */
    fun hasActivity(
        intent: Intent,
        flags: Int = 0
    ): Boolean {
        val packageManager = MSDK.application.packageManager
        // This method compares SDK_INT with TIRAMISU (API 33) directly instead of going through
        // BuildEnv.Version.
        val activities = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.queryIntentActivities(
                intent,
                PackageManager.ResolveInfoFlags.of(flags.toLong())
            )
        } else {
            packageManager.queryIntentActivities(intent, flags)
        }
        return activities.any { it.activityInfo.packageName == MSDK.application.packageName }
    }

    /**
     * Same rule as hasActivity for services: only resolvers in the host app's package count.
     */
    fun hasService(intent: Intent, flags: Int = 0): Boolean {
        val packageManager = MSDK.application.packageManager
        val services = if (BuildEnv.Version.isAndroid13orAbove()) {
            packageManager.queryIntentServices(
                intent,
                PackageManager.ResolveInfoFlags.of(flags.toLong())
            )
        } else {
            packageManager.queryIntentServices(intent, flags)
        }

        return services.any { it.serviceInfo.packageName == MSDK.application.packageName }
    }

    /**
     * True when any activity in any package would handle the intent with no flags; when several
     * apps match, resolveActivity may return the system chooser, which still counts as valid.
     */
    fun isIntentValid(intent: Intent): Boolean {
        val resolveInfo = resolveActivity(intent)
        return resolveInfo != null
    }

    /**
     * False for a missing package and also for an installed but disabled one, since it reads
     * ApplicationInfo.enabled.
     */
    fun isPackageInstalled(packageName: String): Boolean {
        return getApplicationInfo(packageName)?.enabled ?: false
    }

    fun resolveActivity(intent: Intent, flags: Int = 0): ResolveInfo? {
        val packageManager = MSDK.application.packageManager
        return if (BuildEnv.Version.isAndroid13orAbove()) {
            packageManager.resolveActivity(
                intent,
                PackageManager.ResolveInfoFlags.of(flags.toLong())
            )
        } else {
            packageManager.resolveActivity(intent, flags)
        }
    }

    /**
     * Enabling sets COMPONENT_ENABLED_STATE_DEFAULT, which restores the manifest's android:enabled
     * value instead of forcing enabled, so a component declared disabled stays disabled;
     * DONT_KILL_APP keeps the process alive after the change.
     */
    fun setComponentEnable(
        componentName: ComponentName,
        isEnabled: Boolean
    ) {
        MSDK.application.packageManager.setComponentEnabledSetting(
            componentName, if (isEnabled) {
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
            } else {
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            }, PackageManager.DONT_KILL_APP
        )
    }
}
