/*
 * A Robolectric shadow of ApplicationPackageManager that answers the ComponentInfoFlags overloads,
 * present from API 33, by turning the flags into an int and calling the int overload the base
 * shadow already implements. Both overloads are handled the same way, so lookups made with either
 * flag form return the same info.
 */
package com.ixtefen.sdk.android

import android.app.ApplicationPackageManager
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager

/**
 * Robolectric answers the Android 13 forms of getProviderInfo / getActivityInfo (ComponentInfoFlags)
 * with UnsupportedOperationException; a device answers them as the int forms do.
 */
@Implements(value = ApplicationPackageManager::class, isInAndroidSdk = false)
class ShadowComponentInfoPackageManager : ShadowApplicationPackageManager() {

    /**
     * flags.value is a Long, and toInt keeps its low 32 bits.
     */
    @Implementation(minSdk = 33)
    protected fun getProviderInfo(component: ComponentName, flags: PackageManager.ComponentInfoFlags): ProviderInfo =
        getProviderInfo(component, flags.value.toInt())

    @Implementation(minSdk = 33)
    protected fun getActivityInfo(component: ComponentName, flags: PackageManager.ComponentInfoFlags): ActivityInfo =
        getActivityInfo(component, flags.value.toInt())
}
