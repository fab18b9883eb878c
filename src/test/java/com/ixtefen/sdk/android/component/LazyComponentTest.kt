/*
 * Checks that a platform component marked lazy in the startup provider's metadata is created on
 * first request and then shared. The test adds a metadata entry naming ShareLikeComponent with the
 * lazy marker string before SdkStart runs the provider, then asks PlatformComponentManager for it
 * by platform number and by class.
 */
package com.ixtefen.sdk.android.component

import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.startup.InitializationProvider
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.SdkStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LazyComponentTest {

    /** A platform component as the sign-in and share parts declare them. */
    internal class ShareLikeComponent : BasePlatformComponent() {
        /**
         * Platforms 3 and 6 are served, so the lookup for 6 below finds the component and the one
         * for 8 does not.
         */
        override val supportPlatformTypes = intArrayOf(3, 6)
    }

    @Test
    fun lazyComponentsOfTheStartupProviderStartWhenFirstAskedFor() {
        val app = RuntimeEnvironment.getApplication()
        val pm = app.packageManager
        // The provider info is edited and written back to the package manager before start, since
        // start reads it again to create the provider.
        val provider = pm.getProviderInfo(ComponentName(app, InitializationProvider::class.java), PackageManager.GET_META_DATA)
        provider.metaData.putString(ShareLikeComponent::class.java.name, app.getString(R.string.msdk_startup_lazily))
        shadowOf(pm).addOrUpdateProvider(provider)
        SdkStart.start()

        val forLine = PlatformComponentManager.getComponents<PlatformComponent>(6, ShareLikeComponent::class).toList()
        val forFacebook = PlatformComponentManager.getComponent<PlatformComponent>(ShareLikeComponent::class)

        assertEquals(1, forLine.size)
        // assertSame shows that the lookups by platform and by class return one instance, so the
        // component is created once.
        assertSame(forLine.single(), forFacebook)
        assertEquals(0, PlatformComponentManager.getComponents<PlatformComponent>(8, ShareLikeComponent::class).count())
    }
}
